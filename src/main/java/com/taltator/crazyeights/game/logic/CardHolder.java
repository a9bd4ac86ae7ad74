/*
 * Contract for card owners: whether the owner is a player, and a given card's index among its
 * cards.
 */
package com.taltator.crazyeights.game.logic;

public interface CardHolder {
    boolean isPlayer();
    int getCardIndex(Card card);
}
