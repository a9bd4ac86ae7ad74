/*
 * Lists suits, each with a Unicode suit symbol, parses lowercase names and orders suits by
 * declaration.
 */
package com.taltator.crazyeights.game.logic;

public enum CardSuit {

    UNDEFINED("?"),
    CLUBS("\u2663"),
    DIAMONDS("\u2666"),
    HEARTS("\u2665"),
    SPADES("\u2660");

    private String shortName;

    CardSuit(String shortName) {
        this.shortName = shortName;
    }

    public String toShortString() {
        return shortName;
    }

    /**
     * No string maps to UNDEFINED; anything other than the four names throws RuntimeException.
     */
    public static CardSuit parse(String str) {
        if (str.equals("clubs")) return CLUBS;
        else if (str.equals("diamonds")) return DIAMONDS;
        else if (str.equals("hearts")) return HEARTS;
        else if (str.equals("spades")) return SPADES;
        else throw new RuntimeException("CardSuit: parse error");
    }

    /**
     * Order is UNDEFINED, CLUBS, DIAMONDS, HEARTS, SPADES, so CLUBS against SPADES gives -3.
     */
    public static int compare(CardSuit lhs, CardSuit rhs) {
        return lhs.ordinal() - rhs.ordinal();
    }

}
