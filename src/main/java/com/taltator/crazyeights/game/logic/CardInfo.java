/*
 * Serializable record of a card's suit, rank, deck and renderableJokerIndex, all held in public
 * mutable fields.
 */
package com.taltator.crazyeights.game.logic;

import java.io.Serializable;

public final class CardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public CardSuit suit;
    public CardRank rank;
    public CardDeckNumber deckNumber;
    public int renderableJokerIndex;

}
