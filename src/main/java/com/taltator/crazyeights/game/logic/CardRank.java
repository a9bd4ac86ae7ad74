/*
 * Lists card ranks, each with a short display symbol and a score: face cards score 10, ACE scores
 * 11, and JOKER and UNDEFINED score 0.
 */
package com.taltator.crazyeights.game.logic;

public enum CardRank {

    UNDEFINED("?", 0),
    TWO("2", 2),
    THREE("3", 3),
    FOUR("4", 4),
    FIVE("5", 5),
    SIX("6", 6),
    SEVEN("7", 7),
    EIGHT("8", 8),
    NINE("9", 9),
    TEN("T", 10),
    JACK("J", 10),
    QUEEN("Q", 10),
    KING("K", 10),
    ACE("A", 11),
    JOKER("@", 0);

    private String shortName;
    private int score;

    CardRank(String shortName, int score) {
        this.shortName = shortName;
        this.score = score;
    }

    public String toShortString() {
        return shortName;
    }

    public int score() {
        return score;
    }

    /**
     * Accepts only lowercase English names, with none giving UNDEFINED; any other string throws
     * RuntimeException.
     */
    public static CardRank parse(String str) {
        if (str.equals("ace")) return ACE;
        else if (str.equals("two")) return TWO;
        else if (str.equals("three")) return THREE;
        else if (str.equals("four")) return FOUR;
        else if (str.equals("five")) return FIVE;
        else if (str.equals("six")) return SIX;
        else if (str.equals("seven")) return SEVEN;
        else if (str.equals("eight")) return EIGHT;
        else if (str.equals("nine")) return NINE;
        else if (str.equals("ten")) return TEN;
        else if (str.equals("jack")) return JACK;
        else if (str.equals("queen")) return QUEEN;
        else if (str.equals("king")) return KING;
        else if (str.equals("joker")) return JOKER;
        else if (str.equals("none")) return UNDEFINED;
        else throw new RuntimeException("CardRank: parse error");
    }

    /**
     * Uses declaration order, so UNDEFINED is lowest and JOKER is highest; TWO against ACE gives 1
     * - 13 = -12. Reordering the constants changes every sort.
     */
    public static int compare(CardRank lhs, CardRank rhs) {
        return lhs.ordinal() - rhs.ordinal();
    }
}
