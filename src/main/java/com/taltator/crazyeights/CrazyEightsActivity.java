/*
 * Hosts the card game screen. It builds the shared lock, resources, view and game thread, then
 * restores a saved game or starts a new one. Every click, touch, scroll and settings result is
 * wrapped in a Runnable and passed to gameLogic.runOnUpdateThread, so game state changes only
 * there; the game-started callback goes the other way, back through runOnUiThread. The game is
 * serialized to private storage on each pause and read back on create. The application's ad
 * placements are reloaded and the banner attached on resume, then stopped and detached on pause.
 */
package com.taltator.crazyeights;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.BannerPlacementLayout;
import com.taltator.crazyeights.game.Game;
import com.taltator.crazyeights.game.GameResources;
import com.taltator.crazyeights.game.GameView;
import com.taltator.crazyeights.game.ThreadLocker;
import com.taltator.crazyeights.game.logic.GameLogic;
import com.taltator.crazyeights.game.logic.GameState;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class CrazyEightsActivity extends Activity implements View.OnTouchListener, AATKit.Delegate {
	
    private static final String SAVE_GAME_FILENAME = "gamestate";	// file name for saved game
    private static final String TAG = "CrazyEights";				// tag used for logging
    
    /**
     * Request code given to the settings screen so onActivityResult can tell its result apart from
     * any other.
     */
    private static final int REQUEST_SHOW_SETTINGS = 1;
    
    /**
     * Set once in onCreate and used by every later lifecycle callback, so all of those assume
     * onCreate has already run.
     */
    private Game game;
    private GameView gameView;
    private GameLogic gameLogic;
    private GameResources gameResources;    
    private ThreadLocker locker;
    
    @Override
    public void onCreate(Bundle bundle) {
    	super.onCreate(bundle);
    	Log.d(TAG, "onCreate");
    	setContentView(R.layout.game);
    	
    	// this is the main thread
        String packageName = getPackageName();
        // One lock is shared by the renderer and the game, so it must exist before either is
        // built.
        locker = new ThreadLocker();
    	gameResources = new GameResources(packageName, getResources());
    	
    	// view
    	gameView = (GameView) (findViewById(R.id.gameView));
    	// The renderer gets the lock and resources before Game is constructed around the same
    	// view.
    	gameView.createRenderer(locker, gameResources);
    	// get application instance
    	CrazyEightsApplication application = (CrazyEightsApplication) getApplication();
    	gameView.application = application;
    	// init game
    	game = new Game(gameView, locker, gameResources, this);

    	// game thread
        game.start();
        // Read after the thread is started; every listener bound below posts its work to this
        // object.
        gameLogic = game.getGameLogic();
        
        // bind view UI events to java code
        bindViewEvents();
        

        // Loading comes after the listeners are bound, so the game-started listener is already set
        // when the first game is requested. A null state, from a missing or unreadable file,
        // starts a new game.
        GameState gs = loadGame();
        if (gs == null) {
        	// no saved game, start one
        	gameLogic.requestNewGame();
        } else {
        	// continue saved game
        	gameLogic.requestLoadGame(gs);
        }    	

    	// initial loading progress text
		TextView tvProgress = findViewById(R.id.progress);    	
    	// Progress starts at 0%, with the localized message and the percentage joined into one
    	// string.
    	tvProgress.setText(getString(R.string.loading_dialog_message) + " 0%");    	
    }
    
	/** Applies listeners to all relevant UI events */
    private void bindViewEvents() {
        // view actions
        View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is copied into a final local because the Runnable runs later on the
				// update thread, and the game logic tells the buttons apart by this id alone.
				final int viewId = v.getId();
				
                gameLogic.runOnUpdateThread(new Runnable() {
                	@Override
                	public void run() {
                		gameLogic.onClick(viewId);
                	}
                });
			}
        };
        findViewById(R.id.button_new_game).setOnClickListener(ocl);
        findViewById(R.id.button_action).setOnClickListener(ocl);
        findViewById(R.id.button_sort).setOnClickListener(ocl);
        findViewById(R.id.button_play_again).setOnClickListener(ocl);
        findViewById(R.id.button_suit_spades).setOnClickListener(ocl);
        // setOnClickListener makes a view clickable, so clickable is turned off only after it; the
        // suit buttons keep the shared listener but start inactive.
        findViewById(R.id.button_suit_spades).setClickable(false);
        findViewById(R.id.button_suit_hearts).setOnClickListener(ocl);
        findViewById(R.id.button_suit_hearts).setClickable(false);
        findViewById(R.id.button_suit_diamonds).setOnClickListener(ocl);
        findViewById(R.id.button_suit_diamonds).setClickable(false);
        findViewById(R.id.button_suit_clubs).setOnClickListener(ocl);
        findViewById(R.id.button_suit_clubs).setClickable(false);
        
        // buttons
        findViewById(R.id.button_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Help and about share one HTML screen, which picks its page from the base name
				// passed as an extra.
				Intent intent = new Intent(CrazyEightsActivity.this, LocalizedHtmlActivity.class);
				intent.putExtra(LocalizedHtmlActivity.EXTRA_HTML_BASE_NAME, "help");
				startActivity(intent);
			}
		});
        
        findViewById(R.id.button_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CrazyEightsActivity.this, LocalizedHtmlActivity.class);
				intent.putExtra(LocalizedHtmlActivity.EXTRA_HTML_BASE_NAME, "about");
				startActivity(intent);
			}
		});
        
        findViewById(R.id.button_highscores).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				Intent intent = new Intent(CrazyEightsActivity.this, HighscoresActivity.class);
				startActivity(intent);
			}
		});
        
        findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(CrazyEightsActivity.this, SettingsActivity.class);
				// Started for a result so that onActivityResult receives the settings outcome.
				startActivityForResult(intent, REQUEST_SHOW_SETTINGS);
			}
		});
 
        findViewById(R.id.button_moregames).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String urlRedirectString;
				
				String packageName = getApplicationContext().getPackageName();
				// Packages whose name contains "amazon" open GMG_AMAZ_URL; every other package
				// opens GMG_PLAY_URL.
				if (packageName.contains("amazon")) {
					urlRedirectString = UrlConstants.GMG_AMAZ_URL;
				} else {
					urlRedirectString = UrlConstants.GMG_PLAY_URL;
				}
								
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRedirectString));
			    startActivity(marketIntent);
			}
		});
        
        // view touch events
        gameView.setOnTouchListener(this);
        
        // player's hand scroller
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final DragImageView cardsScroller = (DragImageView) findViewById(R.id.drag_hand);
        // A drag across the full screen width moves the scroll by 0.5. For example, on a 1080 px
        // wide screen a 540 px drag gives 540 × 0.5 / 1080 = 0.25.
        cardsScroller.setScrollScale(0.5f / metrics.widthPixels);
        
        // The scroll value, between 0 and 1, is forwarded to the update thread like every other
        // input.
        cardsScroller.setOnScrollListener(new DragImageView.OnScrollListener() {
			@Override
			public void onScroll(final float scroll) {
		        gameLogic.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						gameLogic.onPlayerHandScroll(scroll);
					}
				});
			}
        });
        
        // automatic scroller reset
        final Runnable resetScroller = new Runnable() {
			@Override
			public void run() {
		        cardsScroller.resetScroll();
				// scroll it a little to see that it scrolls
				cardsScroller.scrollTo(0.7f);
			}
		};
        
        // The listener may be called off the UI thread, so the view reset is posted with
        // runOnUiThread. It puts the hand at its default position and then at 0.7, so the player
        // sees that it moves.
        gameLogic.setOnGameStartedListener(new Runnable() {
			@Override
			public void run() {
				// make the operation run on the UI thread
				runOnUiThread(resetScroller);
			}
		});
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only the settings request is handled. Its resultCode carries both flags, which
    	// SettingsActivity decodes.
    	if (requestCode == REQUEST_SHOW_SETTINGS) {
    		final boolean reloadCardStyle = SettingsActivity.decodeResultIsReloadCards(resultCode);
    		final boolean restartGame = SettingsActivity.decodeResultIsRestartGame(resultCode);
    		
            gameLogic.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					gameLogic.onSettingsChanged(reloadCardStyle, restartGame);
				}
			});
    	}
    }
     
    @Override
    protected void onStart() {
		super.onStart();
    }

    @Override
    protected void onStop() {
		super.onStop();
    }
    
    @Override
	protected void onPause() {
    	CrazyEightsApplication cea = ((CrazyEightsApplication)getApplication());
    	if (CrazyEightsApplication.ADS_ENABLED) {
	        int bannerPlacementId = cea.getBannerPlacementId();
	       	AATKit.stopPlacementAutoReload(bannerPlacementId);
	       	// The banner is detached here so onResume can add it again, since addView throws for a
	       	// view that still has a parent.
	       	removePlacementView(bannerPlacementId);
	        int fullScreenPlacementId = cea.getFullscreenPlacementId();
	        AATKit.stopPlacementAutoReload(fullScreenPlacementId);
    	}
        AATKit.onActivityPause(this);
        // After the ads are stopped and AATKit is paused, the current state is saved, with a null
        // state deleting the save file, and then the game thread and view are paused.
        super.onPause();

        // pause game logic and save game
    	saveGame(gameLogic.getGameState());
         
        // pause thread and graphics
        game.onPause();
        gameView.onPause();
    }
       
    private void addPlacementView(int bannerPlacementId) {
        // The banner is sized to its content and pinned to the bottom centre of layout_ads.
        FrameLayout  mainLayout = (FrameLayout) findViewById(R.id.layout_ads);
    	View bannerView = AATKit.getPlacementView(bannerPlacementId);

        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER;
        mainLayout.addView(bannerView, bannerParams);
    } 
    
    private void removePlacementView(int bannerPlacementId) {
    	View bannerView = AATKit.getPlacementView(bannerPlacementId);

        // Detaches the banner only when it is attached; the parent is null before the first add or
        // after an earlier removal.
        if (null != bannerView.getParent()) {
          ViewGroup bannerContainer = (ViewGroup)bannerView.getParent();

          bannerContainer.removeView(bannerView);
        }
    }
    
    /**
     * Returns true only when the id is neither the fullscreen nor the banner id. For example, with
     * banner 0 and fullscreen 1, id 2 gives true and id 1 gives false. Each call also restarts
     * auto reload of the fullscreen placement.
     */
    boolean isThisPromoPlacementId(int placementId) {  	
    	CrazyEightsApplication cea = ((CrazyEightsApplication)getApplication());    	
    	int promoFullId = cea.getFullscreenPlacementId();
    	AATKit.startPlacementAutoReload(promoFullId);    	
    	int promoBannerId = ((CrazyEightsApplication)getApplication()).getBannerPlacementId();
    	return placementId != promoFullId && placementId != promoBannerId;
    }
    
    @Override
    protected void onResume() {
		super.onResume();
	    // Checked on every resume; any result other than SUCCESS shows the Play services error
	    // dialog.
	    int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
	    if (code != ConnectionResult.SUCCESS) {
	    	Dialog d = GoogleApiAvailability.getInstance().getErrorDialog(this, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this), 4);
	    	d.show();
	    }
        // AATKit resumes before the placements restart, the reverse of onPause, where the
        // placements stop first.
        AATKit.onActivityResume(this);

		CrazyEightsApplication cea = ((CrazyEightsApplication)getApplication());

    	if (CrazyEightsApplication.ADS_ENABLED) {
	        int promoFullId = cea.getFullscreenPlacementId();
	    	AATKit.startPlacementAutoReload(promoFullId);
	    	
	        int promoBannerId = ((CrazyEightsApplication)getApplication()).getBannerPlacementId();	        
	    	AATKit.startPlacementAutoReload(promoBannerId);
	    	
	    	// Pairs with removePlacementView in onPause.
	    	addPlacementView(promoBannerId);	    	
    	}	
    	
	    // resume graphics and logic
    	gameView.onResume();
    	// The game thread resumes after the view, the reverse of the order used in onPause.
    	game.onResume();
    }

    @Override
    protected void onDestroy() {

		// The game is stopped and released before the shared resources it uses are released.
		Log.d(TAG, "onDestroy");

        // stop the game and release its resources
    	game.stop();    	 
    	game.deinit();
    	
    	// release game resources
    	gameResources.deinit();
    	
    	// call superclass onDestroy()
    	super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	// Back sends the whole task to the background instead of finishing, so the activity and
    	// its running game survive.
    	moveTaskToBack(true);
    }
    
    /**
     * These fields are static, so they are shared by all instances. They start at 0, so the first
     * event's dx and dy are measured from the origin.
     */
    private static float lastTouchX;
    private static float lastTouchY;
    @Override
    public boolean onTouch(View v, MotionEvent event) {

    	final float x = event.getX();
    	final float y = event.getY();
    	// the move since the last event, taken before the last position is overwritten
    	final float dx = lastTouchX - x;
    	// Positive when the finger moves left or up. For example, a last x of 100 and a new x of
    	// 90 give dx = 10.
    	final float dy = lastTouchY - y;
    	lastTouchX = x;
    	lastTouchY = y;
    	
    	// Only down, up and move are forwarded. Other actions, such as cancel or extra-pointer
    	// events, are dropped but still consumed, because true is always returned.
    	final int action = event.getAction();
    	switch (action) {
    	case MotionEvent.ACTION_DOWN:
    	case MotionEvent.ACTION_UP:
            gameLogic.runOnUpdateThread(new Runnable() {
    			@Override
    			public void run() {
    		        gameLogic.onTouch(action, x, y);
    			}
    		});
    		break;
    	case MotionEvent.ACTION_MOVE:
            gameLogic.runOnUpdateThread(new Runnable() {
    			@Override
    			public void run() {
    		        gameLogic.onTouchMove(x, y, dx, dy);
    			}
    		});
    		break;
    	}
    	
    	return true;
    }
    
    // keeping game state
    
    private void saveGame(GameState gameState) {
    	Log.d(TAG, "Saving the game state.");
    	
    	try {
    		// A null state means no game is active. Deleting the file makes the next launch start
    		// a new game instead of restoring a finished one.
    		if (gameState == null) {
    			// if no game is active, remove the saved one
    			deleteFile(SAVE_GAME_FILENAME);
    		} else {
    			// if game is active - save its current game state; the file is closed also when writing fails
    			try (FileOutputStream fos = openFileOutput(SAVE_GAME_FILENAME, Context.MODE_PRIVATE)) {
    				// Writes the whole GameState object graph. Closing the object stream flushes
    				// its buffer before try-with-resources closes the file.
    				ObjectOutputStream oos = new ObjectOutputStream(fos);
    				oos.writeObject(gameState);

    				// cleanup
    				oos.close();
    			}
    		}
    	} catch (FileNotFoundException e) {
			Log.e(TAG, "Couldn't write to the internal storage.");
		} catch (IOException e) {
			Log.e(TAG, "Couldn't write the game state to the internal storage.");
		}
    }
    
    private GameState loadGame() {
    	Log.d(TAG, "Loading the game state.");
    	// Stays null unless the read succeeds, which makes onCreate request a new game.
    	GameState gameState = null;
    	
    	// the file is closed also when reading fails
    	try (FileInputStream fis = openFileInput(SAVE_GAME_FILENAME)) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			
			// read the saved game state
		    gameState = (GameState)ois.readObject();
		    
		    // cleanup
		    ois.close();
		} catch (FileNotFoundException e) {
			// A missing file is the normal case when nothing was saved, so it is only logged as a
			// warning.
			Log.w(TAG, "Couldn't read from the internal storage. Game wasn't saved?");
		} catch (IOException e) {
			Log.e(TAG, "Couldn't read the game state from the internal storage.");
		} catch (ClassNotFoundException e) {
			// Raised when a class named in the stored data cannot be resolved.
			Log.e(TAG, "Error while reading the game state.");
		}
    	
    	return gameState;
    }

    /**
     * Delegate callbacks that need no action are left empty.
     */
    @Override
    public void aatkitUnknownBundleId() {
    }

    @Override
    public void aatkitObtainedAdRules(boolean fromTheServer) {
    }

    @Override
    public void aatkitHaveAd(int placementId) {
    	
    }

    @Override
    public void aatkitNoAd(int placementId) {
    	CrazyEightsApplication cea = ((CrazyEightsApplication)getApplication());
    	// When ads are on and a placement that is neither the banner nor the fullscreen placement
    	// reports no ad, the fullscreen placement is shown in its place.
    	if (CrazyEightsApplication.ADS_ENABLED && isThisPromoPlacementId(placementId)) {
	        int placementIDToShow = cea.getFullscreenPlacementId();
	    	AATKit.showPlacement(placementIDToShow);
        }
    }

    @Override
    public void aatkitShowingEmpty(int placementId) {
    	
    }

    @Override
    public void aatkitPauseForAd(int placementId) { 
    	 
    }

    @Override
    public void aatkitResumeAfterAd(int placementId) {
    	
    }

    @Override
    public void aatkitUserEarnedIncentive(int placementId) {
    	
    }

    @Override
    public void aatkitHaveAdForPlacementWithBannerView(
                        final int placementId, BannerPlacementLayout placementLayout) {

    }

}
