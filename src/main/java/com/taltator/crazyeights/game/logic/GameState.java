package com.taltator.crazyeights.game.logic;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable state of the game: the cards in the deck, the discard pile and the hands,
 * plus the current turn state.
 * Also used to inflate the game to that state.
 *
 */
public final class GameState implements Serializable {

	private static final long serialVersionUID = 1L;
	public final ArrayList<CardInfo>[] hands;
	public final ArrayList<CardInfo> deck;
	public final ArrayList<CardInfo> pile;

	public int turnCurrentHandIndex;
	public boolean turnIsOrderClockwise;
	public CardSuit turnWishedSuit;
	public int turnNumOfCardsToDraw;
	public Turn.Goal turnGoal;

	@SuppressWarnings("unchecked")
	public GameState () {
		deck = new ArrayList<CardInfo>();
		pile = new ArrayList<CardInfo>();
		// There are always exactly 5 hand slots. A generic array cannot be created directly, hence
		// the raw array and the unchecked suppression.
		hands = new ArrayList[5];
		for (int i = 0; i < 5; i++) {
			hands[i] = new ArrayList<CardInfo>();
		}
		turnCurrentHandIndex = 0;
	}
}
