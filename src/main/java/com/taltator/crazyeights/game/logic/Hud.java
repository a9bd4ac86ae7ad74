/*
 * Drives the views layered over the game table (splash, loading progress, HUD icons, suit picker,
 * floating icons, score board and rate dialog) from game code that may run on any thread. Each
 * public method wraps its view work in a Runnable posted to one main-looper Handler, so changes
 * run on the UI thread in the order they were requested, and a show followed by a hide always ends
 * hidden. Views are looked up by id in the owning Activity only when the posted work runs, so that
 * Activity's layout must already hold those ids by then. The score text is the one piece built on
 * the calling thread; only its view update is posted.
 */
package com.taltator.crazyeights.game.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.GameView;

import java.util.List;

/**
 * The views over the game table. Callable from any thread: every view change is posted to the UI
 * thread, in call order. The action, sort and suit buttons are shown and enabled only while they
 * can act.
 */
public final class Hud {

	/** Set once a promo was not shown; from then on game starts show the fullscreen placement. */
	public static boolean anyPromoFailed = false;

	/**
	 * How long a floating icon stays before its removal runs; the delayed removal goes through the
	 * same main-thread handler.
	 */
	private static final long FLOATING_ICON_MILLIS = 1500;

	private final Activity activity;
	/**
	 * A single handler on the main looper keeps one FIFO queue, which is what keeps posted view
	 * changes in call order; floating-icon removals are queued here too.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Hud(GameView gameView) {
		// The game view must live in an Activity, otherwise this cast throws ClassCastException
		// when the Hud is created.
		activity = (Activity) gameView.getContext();
	}

	private void post(Runnable r) {
		handler.post(r);
	}

	/**
	 * Shown views become VISIBLE and enabled; hidden ones take hiddenVisibility and are disabled,
	 * so a hidden button cannot fire. GONE releases the view's layout space, while INVISIBLE keeps
	 * it so neighbouring views do not move.
	 */
	private void setShown(final int viewId, final boolean shown, final int hiddenVisibility) {
		post(new Runnable() {
			@Override
			public void run() {
				View v = activity.findViewById(viewId);
				v.setVisibility(shown ? View.VISIBLE : hiddenVisibility);
				v.setEnabled(shown);
			}
		});
	}

	/**
	 * Sets the drawable, visibility and enabled state in one posted step, so no frame is drawn
	 * between the image change and the view appearing.
	 */
	private void showImage(final int viewId, final int drawableResId) {
		post(new Runnable() {
			@Override
			public void run() {
				ImageView v = (ImageView) activity.findViewById(viewId);
				v.setImageResource(drawableResId);
				v.setVisibility(View.VISIBLE);
				v.setEnabled(true);
			}
		});
	}

	public void showSplashScreen() {
		setShown(R.id.layout_splash, true, View.GONE);
	}

	public void hideSplashScreen() {
		setShown(R.id.layout_splash, false, View.GONE);
	}

	/**
	 * Example: percent 42 shows the loading message followed by " 42%"; the value is shown as
	 * given, without clamping.
	 */
	public void setProgressValue(final int percent) {
		post(new Runnable() {
			@Override
			public void run() {
				TextView v = (TextView) activity.findViewById(R.id.progress);
				v.setText(activity.getString(R.string.loading_dialog_message) + " " + percent + "%");
			}
		});
	}

	public void showLoadingDialog() {
		setShown(R.id.loading, true, View.GONE);
	}

	public void hideLoadingDialog() {
		setShown(R.id.loading, false, View.GONE);
	}

	/** Offers to rate the game in the store; OK opens the game's store page. */
	public void showRateThisGameDialog() {
		post(new Runnable() {
			@Override
			public void run() {
				// The dialog needs an Activity context and is built inside the posted runnable on
				// the UI thread; Cancel has no listener and only dismisses the dialog.
				new AlertDialog.Builder(activity)
					.setTitle(R.string.rate_this_game_dialog_title)
					.setMessage(R.string.rate_this_game_dialog_message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The ACTION_VIEW intent uses a market: URI built from this app's own
							// package name, so it always points at this app.
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + activity.getPackageName())));
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
			}
		});
	}

	public void showActionIcon(int drawableResId) {
		showImage(R.id.button_action, drawableResId);
	}

	public void hideActionIcon() {
		// Hidden HUD icons use INVISIBLE rather than GONE, so the surrounding HUD keeps its
		// layout.
		setShown(R.id.button_action, false, View.INVISIBLE);
	}

	public void showSortIcon() {
		setShown(R.id.button_sort, true, View.INVISIBLE);
	}

	public void hideSortIcon() {
		setShown(R.id.button_sort, false, View.INVISIBLE);
	}

	public void showSuitIcon(CardSuit suit) {
		showImage(R.id.image_suit, suitIcon(suit));
	}

	public void hideSuitIcon() {
		setShown(R.id.image_suit, false, View.INVISIBLE);
	}

	/** Shows the four suit buttons and lets them be clicked. */
	public void showSuitSelectionLayout() {
		setSuitSelection(true);
	}

	public void hideSuitSelectionLayout() {
		setSuitSelection(false);
	}

	/**
	 * Only the direct children of the suit layout are toggled. Each child becomes clickable and
	 * enabled together with the layout's visibility, so a hidden picker accepts no choice.
	 */
	private void setSuitSelection(final boolean shown) {
		post(new Runnable() {
			@Override
			public void run() {
				ViewGroup layout = (ViewGroup) activity.findViewById(R.id.layout_suit_selection);
				layout.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
				for (int i = 0; i < layout.getChildCount(); i++) {
					layout.getChildAt(i).setClickable(shown);
					layout.getChildAt(i).setEnabled(shown);
				}
			}
		});
	}

	public void showDirectionIcon(boolean clockwise) {
		showImage(R.id.image_direction, clockwise ? R.drawable.hud_icon_direction_clockwise : R.drawable.hud_icon_direction_counterclockwise);
	}

	/** Shows the icon centred on the window position (origin top left), kept inside the layout, for a moment. */
	public void showFloatingIcon(final int drawableResId, final int windowX, final int windowY) {
		post(new Runnable() {
			@Override
			public void run() {
				final FrameLayout layout = (FrameLayout) activity.findViewById(R.id.layout_floating_icons);
				final ImageView icon = new ImageView(activity);
				icon.setImageResource(drawableResId);
				// The target point is in window coordinates, so the layout's own window offset is
				// subtracted to turn it into margins inside the layout.
				int[] origin = new int[2];
				layout.getLocationInWindow(origin);
				// The icon is sized to its drawable's intrinsic size, and subtracting half the
				// width and height centres it on the target point.
				int w = icon.getDrawable().getIntrinsicWidth();
				int h = icon.getDrawable().getIntrinsicHeight();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
				// Example: windowX 500, layout origin x 100 and a 64-pixel-wide drawable give 500
				// - 100 - 32 = 368, capped at layout width - 64. A point at windowX 20 gives -112,
				// which is raised to 0.
				lp.leftMargin = Math.max(0, Math.min(windowX - origin[0] - w / 2, layout.getWidth() - w));
				lp.topMargin = Math.max(0, Math.min(windowY - origin[1] - h / 2, layout.getHeight() - h));
				layout.addView(icon, lp);
				// Every call adds a new ImageView and queues its own removal, so several icons can
				// be on screen at once.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						layout.removeView(icon);
					}
				}, FLOATING_ICON_MILLIS);
			}
		});
	}

	/**
	 * Shows each player's total before the round; the winner's line adds the round's score.
	 */
	public void showScores(List<Hand> hands, int[] totalsBeforeRound, int winnerIndex, int roundScore) {
		// Runs on the caller's thread. The names array and totalsBeforeRound must have at least
		// hands.size() entries, or indexing goes out of bounds. A winnerIndex outside 0..size-1
		// adds no winner line.
		String[] names = activity.getResources().getStringArray(R.array.game_players_names);
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < hands.size(); i++) {
			text.append(names[i]).append(": ").append(totalsBeforeRound[i]);
			if (i == winnerIndex) {
				// Example: a winner with total 30 and roundScore 12 gets "30 + 12 = 42".
				text.append(" + ").append(roundScore).append(" = ").append(totalsBeforeRound[i] + roundScore);
			}
			text.append('\n');
		}
		// The trim drops the newline after the last player before the text is set.
		post(new Runnable() {
			@Override
			public void run() {
				((TextView) activity.findViewById(R.id.text_scores)).setText(text.toString().trim());
				activity.findViewById(R.id.layout_scores).setVisibility(View.VISIBLE);
				// Showing the scores also enables the play-again button.
				activity.findViewById(R.id.button_play_again).setEnabled(true);
			}
		});
	}

	public void hideScores() {
		setShown(R.id.layout_scores, false, View.GONE);
	}

	private static int suitIcon(CardSuit suit) {
		// CLUBS, DIAMONDS and HEARTS are matched by name, and every other suit takes the spades
		// icon; a null suit makes the switch throw NullPointerException.
		switch (suit) {
		case CLUBS:
			return R.drawable.hud_icon_suit_clubs;
		case DIAMONDS:
			return R.drawable.hud_icon_suit_diamonds;
		case HEARTS:
			return R.drawable.hud_icon_suit_hearts;
		default:
			return R.drawable.hud_icon_suit_spades;
		}
	}
}
