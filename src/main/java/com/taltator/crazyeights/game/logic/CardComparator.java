/*
 * Supplies two orderings of cards built on the ordinal comparisons in CardSuit and CardRank. Each
 * ordering falls back to its second key only on a tie.
 */
package com.taltator.crazyeights.game.logic;

import java.util.Comparator;

public final class CardComparator {

    /**
     * Clubs sort before hearts whatever the ranks; two hearts then sort TWO before ACE.
     */
    public static final Comparator<Card> suitThenRank = new Comparator<Card>() {
        @Override
        public int compare(Card lhs, Card rhs) {
            int compSuit = CardSuit.compare(lhs.suit, rhs.suit);
            return (compSuit == 0) ? CardRank.compare(lhs.rank, rhs.rank) : compSuit;
        }
    };

    public static final Comparator<Card> rankThenSuit = new Comparator<Card>() {
        @Override
        public int compare(Card lhs, Card rhs) {
            int compRank = CardRank.compare(lhs.rank, rhs.rank);
            return (compRank == 0) ? CardSuit.compare(lhs.suit, rhs.suit) : compRank;
        }
    };

}
