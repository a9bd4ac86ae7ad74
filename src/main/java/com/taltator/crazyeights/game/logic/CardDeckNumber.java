/*
 * Marks which of two decks a card belongs to.
 */
package com.taltator.crazyeights.game.logic;

public enum CardDeckNumber {

    FIRST_DECK,
    SECOND_DECK;

}
