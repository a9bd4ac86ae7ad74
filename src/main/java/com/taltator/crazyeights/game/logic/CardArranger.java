package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Vec3;

import java.util.List;

/**
 * Lays out the cards of one holder in table space. makeRoomForNumCards adds empty slots, so the
 * fan is centred as if that many more cards were already present.
 */
public interface CardArranger {

    /**
     * Arrange card player holds in his hand.
     *
     * @param duration animation duration
     */
    void arrange(List<Card> cards, int makeRoomForNumCards, float duration);

    /**
     * Same as {@link #arrange(List, int, float)} but changes gameobjects positions immediately with no animations.
     */
    void arrangeWithoutAnimation(List<Card> cards, int makeRoomForNumCards);

    /**
     * Computes the position and rotation of the card with the given index. The results are stored in the passed in objects.
     *
     * @param cardIndex index of a card for which we want to calculate the position and rotation vectors
     * @param cardCount offset for calculating the middle of the deck
     * @param outPosition vector where the position will be stored
     * @param outRotation quaternion where rotation of the card will be stored
     */
    void getPositionRotationCardIndex(int cardIndex, int cardCount, Vec3 outPosition, Quaternion outRotation);

    /**
     * Transformation matrix from table space to player's hand / ai player's played area
     *
     * @return transformation matrix
     */
    float[] getTransformationMatrix();

    /**
     * @return angle between adjacent cards
     */
    float getAngleBetweenCards();

    /**
     * Scroll offset applied on top of the fan layout. Arrangers that do not scroll may ignore it.
     */
    void setScroll(float amount);
}
