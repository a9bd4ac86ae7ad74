/*
 * Shows the stored current-game scores and total wins for each configured player, each list sorted
 * highest first, followed by two option rows that reset those values. onCreate builds the list
 * through fillList, which appends a category header and ranked rows from insertScoreItems and
 * insertWinsItems, then the option rows. Clicking a row passes its item id to showDialog.
 * onCreateDialog asks for confirmation only for the two option ids, and confirming calls
 * handleOptionClick, which overwrites all five stored keys of one kind and rebuilds the list.
 */
package com.taltator.crazyeights;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.crazyeights.game.GameSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class HighscoresActivity extends Activity
{
	private static final String TAG = "HighscoresActivity";
	private static final int ITEM_ID_UNDEFINED = -1;
	/**
	 * Option ids serve as list row ids and dialog ids at once, so they must stay distinct from
	 * each other and from ITEM_ID_UNDEFINED.
	 */
	private static final int OPTION_CLEAR_SCORE = 1;
	private static final int OPTION_CLEAR_TOTAL = 2;

	/**
	 * Indexed by player position; a player count above five, the length of both arrays, would
	 * throw when its keys are read.
	 */
	private static final int[] PREFERENCES_PLAYER_SCORE_KEY_ID = new int[] {
		R.string.game_state_key_score_player_1,
		R.string.game_state_key_score_player_2,
		R.string.game_state_key_score_player_3,
		R.string.game_state_key_score_player_4,
		R.string.game_state_key_score_player_5
	};

	private static final int[] PREFERENCES_PLAYER_WINS_KEY_ID = new int[] {
		R.string.game_state_key_wins_player_1,
		R.string.game_state_key_wins_player_2,
		R.string.game_state_key_wins_player_3,
		R.string.game_state_key_wins_player_4,
		R.string.game_state_key_wins_player_5
	};

	private GameSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.highscores);

		settings = new GameSettings(this);

		ListView listView = (ListView)findViewById(R.id.highscores_listView);
		fillList(listView);

		// Header and ranking rows carry id -1 and are built disabled; only the two option rows
		// carry an id that onCreateDialog handles.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View itemView, int position, long rowId) {
				showDialog((int)rowId);
			}
		});
	}

	/**
	 * Rebuilds the whole adapter from stored settings each time, so it can be called again after a
	 * reset to refresh the screen. The player count setting is stored as a string and must parse
	 * as an integer.
	 */
	private void fillList(ListView listView)
	{
		int playerCount = Integer.parseInt(settings.getString(
				R.string.setting_key_number_of_players, R.string.setting_default_number_of_players));
		Resources resources = getResources();
		String[] playerNames = resources.getStringArray(R.array.game_players_names);

		LinkedList<CustomListItem> itemData = new LinkedList<>();
		insertScoreItems(playerCount, playerNames, itemData);
		insertWinsItems(playerCount, playerNames, itemData);
		itemData.add(new HighscoresListCategory(ITEM_ID_UNDEFINED,
				resources.getString(R.string.highscores_options)));
		itemData.add(new HighscoresListItem(OPTION_CLEAR_SCORE,
				resources.getString(R.string.highscores_clear_current),
				android.R.layout.simple_list_item_checked, true));
		itemData.add(new HighscoresListItem(OPTION_CLEAR_TOTAL,
				resources.getString(R.string.highscores_clear_total),
				android.R.layout.simple_list_item_checked, true));

		ListAdapter items = new CustomListAdapter(itemData);
		listView.setAdapter(items);
	}

	private void insertScoreItems(int playerCount, String[] playerNames, LinkedList<CustomListItem> itemData)
	{
		Resources resources = getResources();
		ArrayList<ComparablePair<Integer, String>> playerScores = new ArrayList<>(5);

		for (int i = 0; i < playerCount; ++i)
		{
			int score = Integer.parseInt(settings.getString(
					PREFERENCES_PLAYER_SCORE_KEY_ID[i], R.string.game_state_default_score));

			ComparablePair<Integer, String> pair = new ComparablePair<Integer, String>(score, playerNames[i]);
			playerScores.add(pair);
		}

		// The sort is ascending and stable, so reversing gives highest first with tied players in
		// reverse seat order: scores A 10, B 30, C 10 become B 30, C 10, A 10.
		Collections.sort(playerScores);
		Collections.reverse(playerScores);

		// category
		itemData.add(new HighscoresListCategory(ITEM_ID_UNDEFINED,
				resources.getString(R.string.highscores_current_game)));

		// items
		for (ComparablePair<Integer, String> pair : playerScores)
		{
			// Rows read as name, dash, value, for example "B - 30".
			itemData.add(new HighscoresListItem(ITEM_ID_UNDEFINED, String.format("%s - %d", pair.data, pair.comparable),
					android.R.layout.simple_list_item_1, false));
		}
	}

	/**
	 * Same steps as insertScoreItems, but over the wins keys and under the total header.
	 */
	private void insertWinsItems(int playerCount, String[] playerNames, LinkedList<CustomListItem> itemData)
	{
		Resources resources = getResources();
		ArrayList<ComparablePair<Integer, String>> playerScores = new ArrayList<>(5);

		for (int i = 0; i < playerCount; ++i)
		{
			int wins = Integer.parseInt(settings.getString(
					PREFERENCES_PLAYER_WINS_KEY_ID[i], R.string.game_state_default_wins));

			ComparablePair<Integer, String> pair = new ComparablePair<Integer, String>(wins, playerNames[i]);
			playerScores.add(pair);
		}

		Collections.sort(playerScores);
		Collections.reverse(playerScores);

		// category
		itemData.add(new HighscoresListCategory(ITEM_ID_UNDEFINED,
				resources.getString(R.string.highscores_total)));

		for (ComparablePair<Integer, String> pair : playerScores)
		{
			itemData.add(new HighscoresListItem(ITEM_ID_UNDEFINED, String.format("%s - %d", pair.data, pair.comparable),
					android.R.layout.simple_list_item_1, false));
		}
	}

	/**
	 * Called once per dialog id by the managed-dialog mechanism behind showDialog, which caches
	 * the result; any other id, such as -1, falls through to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		String message;
		Resources resources = getResources();

		switch (id)
		{
			case OPTION_CLEAR_SCORE:
				message = resources.getString(R.string.highscores_question_clear_current);
				break;

			case OPTION_CLEAR_TOTAL:
				message = resources.getString(R.string.highscores_question_clear_total);
				break;

			default:
				return super.onCreateDialog(id);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(resources.getString(R.string.settings_warning));

		builder.setMessage(message);
		// The reset runs only from the positive button; cancel just dismisses.
		builder.setPositiveButton(
				resources.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handleOptionClick(id);
					}
				}
		);
		builder.setNegativeButton(
				resources.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}
		);

		return builder.create();
	}

	/**
	 * Writes every one of the five keys of the chosen kind, whatever the current player count,
	 * with commit so the values are stored before fillList reads them back.
	 */
	private void handleOptionClick(int optionId)
	{
		Resources resources = getResources();
		ListView list = (ListView)findViewById(R.id.highscores_listView);

		switch (optionId)
		{
			case OPTION_CLEAR_SCORE:
				String defaultScore = resources.getString(R.string.game_state_default_score);
				settings.getSharedPreferences().edit()
						.putString(resources.getString(R.string.game_state_key_score_player_1), defaultScore)
						.putString(resources.getString(R.string.game_state_key_score_player_2), defaultScore)
						.putString(resources.getString(R.string.game_state_key_score_player_3), defaultScore)
						.putString(resources.getString(R.string.game_state_key_score_player_4), defaultScore)
						.putString(resources.getString(R.string.game_state_key_score_player_5), defaultScore)
						.commit();
				fillList(list);
				break;

			case OPTION_CLEAR_TOTAL:
				String defaultWins = resources.getString(R.string.game_state_default_wins);
				settings.getSharedPreferences().edit()
						.putString(resources.getString(R.string.game_state_key_wins_player_1), defaultWins)
						.putString(resources.getString(R.string.game_state_key_wins_player_2), defaultWins)
						.putString(resources.getString(R.string.game_state_key_wins_player_3), defaultWins)
						.putString(resources.getString(R.string.game_state_key_wins_player_4), defaultWins)
						.putString(resources.getString(R.string.game_state_key_wins_player_5), defaultWins)
						.commit();
				fillList(list);
				break;

			default:
				break;
		}
	}

	/**
	 * Orders pairs by the comparable value alone; the data value plays no part, so pairs with
	 * equal values compare as equal.
	 */
	private class ComparablePair<T extends Comparable<T>, U> implements Comparable<ComparablePair<T, U>>
	{
		public T comparable;
		public U data;

		public ComparablePair(T comparable, U data)
		{
			this.comparable = comparable;
			this.data = data;
		}

		public int compareTo(ComparablePair<T, U> another) { return this.comparable.compareTo(another.comparable); }
	}

	/**
	 * One list row: a text inflated from the given layout, with enabled deciding whether it can be
	 * clicked and itemId the value returned by getItemId.
	 */
	private class HighscoresListItem implements CustomListItem
	{
		private final String text;
		private final int textViewLayoutResId;
		private final int itemId;
		private final boolean enabled;

		public HighscoresListItem(int itemId, String text, int textViewLayoutResId, boolean clickable)
		{
			this.text = text;
			this.textViewLayoutResId = textViewLayoutResId;
			this.itemId = itemId;
			this.enabled = clickable;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new view on every call rather than reusing convertView, and sets only the
			// text, so the layout must have a TextView at its root.
			TextView item = (TextView)View.inflate(HighscoresActivity.this, textViewLayoutResId, null);
			item.setText(text);
			return item;
		}

		@Override
		public boolean isEnabled()
		{
			return enabled;
		}

		@Override
		public long getItemId()
		{
			return itemId;
		}
	}

	/**
	 * Disabled section header drawn with the platform preference category layout.
	 */
	private class HighscoresListCategory extends HighscoresListItem
	{
		public HighscoresListCategory(int itemId, String text)
		{
			super(itemId, text, android.R.layout.preference_category, false);
		}
	}
}
