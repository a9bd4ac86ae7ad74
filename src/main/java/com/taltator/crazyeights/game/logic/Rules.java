/*
 * Holds one game's rule set as public fields that load fills from GameSettings, each read with a
 * setting key and its default resource. The ranks of the special cards are parsed from strings,
 * and each matching use flag is derived from its rank rather than read as a setting. Fields keep
 * Java defaults until load runs, and each later load overwrites every field.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.GameSettings;

public final class Rules {
	
	public boolean autopass;
	public int numberOfPlayers;
	public int dealCards;
	public CardSet cardSet;
	public int winningScore;
	public boolean easymode;
	public CardRank wishCard;
	public CardRank followCard;
	public CardRank loseTurnCard;
	public CardRank drawTwoCard;
	public CardRank changeDirectionCard;
	/**
	 * Set only in load, true when the matching rank parsed to something other than
	 * CardRank.UNDEFINED; assigning a rank afterwards does not update these five flags.
	 */
	public boolean useWishCard;
	public boolean useFollowCard;
	public boolean useLoseTurnCard;
	public boolean useDrawTwoCard;
	public boolean useChangeDirectionCard;
	public boolean useJoker;
	public boolean discardAfterDraw;
	public boolean discardAfterDrawTwo;
	public boolean drawOneAfterDrawTwo;
	public boolean loseTurnOnLoseTurn;
	public boolean wishOnWish;
	public boolean followNeed;
	public boolean pairs;
	public boolean multidrop;
	
	public void load(GameSettings settings) {
		autopass = settings.getBoolean(R.string.setting_key_autopass, R.bool.setting_default_autopass);
		// Numeric settings are stored as strings and parsed with Integer.parseInt, which throws
		// NumberFormatException on a non-numeric value.
		numberOfPlayers = Integer.parseInt(settings.getString(R.string.setting_key_number_of_players, R.string.setting_default_number_of_players));
		dealCards = Integer.parseInt(settings.getString(R.string.setting_key_deal_cards, R.string.setting_default_deal_cards));
		cardSet = CardSet.parse(settings.getString(R.string.setting_key_card_set, R.string.setting_default_card_set));
		winningScore = Integer.parseInt(settings.getString(R.string.setting_key_winning_score, R.string.setting_default_winning_score));
		// Any difficulty string other than exactly "hard", letter case included, gives easy mode.
		easymode = !settings.getString(R.string.setting_key_difficulty, R.string.setting_default_difficulty).equals("hard");
		
		// A rank that parses to UNDEFINED switches that special card off through the use flags
		// below.
		wishCard = CardRank.parse(settings.getString(R.string.setting_key_wish_card, R.string.setting_default_wish_card));
		followCard = CardRank.parse(settings.getString(R.string.setting_key_follow_card, R.string.setting_default_follow_card));
		loseTurnCard = CardRank.parse(settings.getString(R.string.setting_key_lose_turn_card, R.string.setting_default_lose_turn_card));
		drawTwoCard = CardRank.parse(settings.getString(R.string.setting_key_draw_two_card, R.string.setting_default_draw_two_card));
		changeDirectionCard = CardRank.parse(settings.getString(R.string.setting_key_change_direction_card, R.string.setting_default_change_direction_card));
		
		useWishCard = wishCard != CardRank.UNDEFINED;
		useFollowCard = followCard != CardRank.UNDEFINED;
		useLoseTurnCard = loseTurnCard != CardRank.UNDEFINED;
		useDrawTwoCard = drawTwoCard != CardRank.UNDEFINED;
		useChangeDirectionCard = changeDirectionCard != CardRank.UNDEFINED;
		
		// useJoker is a setting of its own and does not depend on any rank field.
		useJoker = settings.getBoolean(R.string.setting_key_use_joker, R.bool.setting_default_use_joker);
		discardAfterDraw = settings.getBoolean(R.string.setting_key_discard_after_draw, R.bool.setting_default_discard_after_draw);
		discardAfterDrawTwo = settings.getBoolean(R.string.setting_key_discard_after_draw_two, R.bool.setting_default_discard_after_draw_two);
		drawOneAfterDrawTwo = settings.getBoolean(R.string.setting_key_draw_one_after_draw_two, R.bool.setting_default_draw_one_after_draw_two);
		loseTurnOnLoseTurn = settings.getBoolean(R.string.setting_key_lose_turn_on_lose_turn, R.bool.setting_default_lose_turn_on_lose_turn);
		wishOnWish = settings.getBoolean(R.string.setting_key_wish_on_wish, R.bool.setting_default_wish_on_wish);
		followNeed = settings.getBoolean(R.string.setting_key_follow_need, R.bool.setting_default_follow_need);
        multidrop = settings.getBoolean(R.string.setting_key_multidrop, R.bool.setting_default_multidrop);
        pairs = settings.getBoolean(R.string.setting_key_pairs, R.bool.setting_default_pairs);

	}

}
