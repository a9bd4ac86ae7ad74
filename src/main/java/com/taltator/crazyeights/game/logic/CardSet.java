/*
 * Names the deck compositions a game can use, parses them from lowercase strings and reports their
 * card counts.
 */
package com.taltator.crazyeights.game.logic;

public enum CardSet {
    TWO_TO_ACE,
    SIX_TO_ACE,
    SEVEN_TO_ACE,
    TWO_TO_ACE_TWO_DECKS,
    SIX_TO_ACE_TWO_DECKS,
    SEVEN_TO_ACE_TWO_DECKS;

    /**
     * Four suits times ranks per suit times decks: seven to ace has 8 ranks, giving 32, or 64 with
     * two decks, and two to ace gives 52 or 104.
     */
    public int getCardCountNoJokers() {
        switch (this) {
            case SEVEN_TO_ACE:
                return 4 * 8;
            case SIX_TO_ACE:
                return 4 * 9;
            case TWO_TO_ACE:
                return 4 * 13;
            case SEVEN_TO_ACE_TWO_DECKS:
                return 2 * 4 * 8;
            case SIX_TO_ACE_TWO_DECKS:
                return 2 * 4 * 9;
            case TWO_TO_ACE_TWO_DECKS:
                return 2 * 4 * 13;
        }
        // No current constant reaches this line; a new constant without a case would count as 0
        // cards.
        return 0;
    }

    /**
     * Any string other than the six names throws RuntimeException.
     */
    public static CardSet parse(String str) {
        if (str.equals("two_to_ace")) return TWO_TO_ACE;
        else if (str.equals("six_to_ace")) return SIX_TO_ACE;
        else if (str.equals("seven_to_ace")) return SEVEN_TO_ACE;
        else if (str.equals("two_to_ace_two_decks")) return TWO_TO_ACE_TWO_DECKS;
        else if (str.equals("six_to_ace_two_decks")) return SIX_TO_ACE_TWO_DECKS;
        else if (str.equals("seven_to_ace_two_decks")) return SEVEN_TO_ACE_TWO_DECKS;
        else throw new RuntimeException("CardSet: parse error");
    }
}
