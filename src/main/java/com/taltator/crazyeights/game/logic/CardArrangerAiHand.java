/*
 * Places an AI opponent's cards in 3D space. The constructor builds one fixed table-to-seat matrix
 * for the seat. Each card pose combines a per-card fan matrix with that seat matrix and splits the
 * product into a position and a rotation. Both arrange entry points walk the list in order, call
 * getPositionRotationCardIndex for each card, and then either animate the card or set its
 * renderable directly. Temporaries come from ObjectPool and are released before each method
 * returns.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.GameResources;
import android.opengl.Matrix;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

import java.util.List;

public final class CardArrangerAiHand implements CardArranger {

    /**
     * Table space to seat space; it is fixed after construction and shared by every pose
     * computation.
     */
    private final float[] transformationMatrix;
    private final float cardsFanRadius;
    private final float cardsFanAngle;
    private final float cardsStackingDistance;

    public CardArrangerAiHand(int aiIndex, int playersNum) {

        // Seats are counted from 1 here, so index 0 or below is rejected.
        if (aiIndex < 1) throw new IllegalArgumentException("AI player index must be greater than 0");

        transformationMatrix = new float[16];

        GameResources res = GameObject.gameContext.resources;
        cardsFanRadius = res.getFloatFromFixedPoint(R.integer.scene_player_ai_cards_fan_radius_fp);
        cardsFanAngle = res.getFloatFromFixedPoint(R.integer.scene_player_ai_cards_fan_angle_fp);
        cardsStackingDistance = res.getFloatFromFixedPoint(R.integer.scene_player_ai_cards_stacking_distance_fp);

        float tableOffsetZ = res.getFloatFromFixedPoint(R.integer.scene_player_ai_table_offset_z_fp);
        float tableRadius = res.getFloatFromFixedPoint(R.integer.scene_player_ai_table_radius_fp);
        // Seats are spaced evenly round the table: with 4 players, seat 1 turns -90 degrees and
        // seat 2 turns -180 degrees.
        float tableAngleOffset = -aiIndex * (360.0f / (float) playersNum);

        // Android Matrix calls post-multiply, so a card point is first turned 90 degrees about X,
        // then pushed out by the table radius, then turned to the seat angle, and finally shifted
        // by the Z offset.
        Matrix.setIdentityM(transformationMatrix, 0);
        Matrix.translateM(transformationMatrix, 0, 0, 0, tableOffsetZ);
        Matrix.rotateM(transformationMatrix, 0, tableAngleOffset, 0, 1, 0);
        Matrix.translateM(transformationMatrix, 0, 0, 0, tableRadius);
        Matrix.rotateM(transformationMatrix, 0, 90, 1, 0, 0);
    }

    @Override
    public void arrange(List<Card> cards, int makeRoomForNumCards, float duration) {
        arrange(cards, makeRoomForNumCards, true, duration);
    }

    @Override
    public void arrangeWithoutAnimation(List<Card> cards, int makeRoomForNumCards) {
        arrange(cards, makeRoomForNumCards, false, 0);
    }

    private void arrange(List<Card> cards, int makeRoomForNumCards, boolean withAnimation, float duration) {

        Vec3 pos = ObjectPool.vec3.acquire();
        Quaternion rot = ObjectPool.quaternion.acquire();

        int cardIndex = 0;
        // Extra slots are counted so the hand centers as if makeRoomForNumCards more cards were
        // present. Those slots lie past the last card and stay empty.
        int cardCount = cards.size() + makeRoomForNumCards;
        for (Card card : cards) {
            getPositionRotationCardIndex(cardIndex, cardCount, pos, rot);
            if (withAnimation) {
                card.animate(pos, rot, 0.5f, 0, duration);
            }
            else {
                card.renderable.position.set(pos);
                card.renderable.rotation.set(rot);
            }
            cardIndex++;
        }

        ObjectPool.vec3.release(pos);
        ObjectPool.quaternion.release(rot);
    }

    @Override
    public void getPositionRotationCardIndex(int cardIndex, int cardCount, Vec3 outPosition, Quaternion outRotation) {

        float index = 0;
        // Centers the index on the fan: 5 cards give -2 to 2, and 4 cards give -1.5, -0.5, 0.5,
        // 1.5. With a cardCount of 0 the card stays unrotated.
        if (cardCount > 0) index = ((float) cardIndex - ((float) (cardCount - 1) / 2.0f));

        float[] matAnim = ObjectPool.float16.acquire();
        float[] matFan = ObjectPool.float16.acquire();
        float[] result = ObjectPool.float4.acquire();

        // Turns the card about a pivot cardsFanRadius above its origin, then moves each later card
        // one cardsStackingDistance further along -Z.
        Matrix.setIdentityM(matAnim, 0);
        Matrix.translateM(matAnim, 0, 0, cardsFanRadius, 0);
        Matrix.rotateM(matAnim, 0, cardsFanAngle * index, 0, 0, 1);
        Matrix.translateM(matAnim, 0, 0, -cardsFanRadius, -cardIndex * cardsStackingDistance);

        // The seat matrix is on the left, so the fan is laid out in seat space first.
        Matrix.multiplyMM(matFan, 0, transformationMatrix, 0, matAnim, 0);

        Utils.matrixToTranslation(result, 0, matFan, 0);
        outPosition.set(result, 0);
        outRotation.setRotationMatrix(matFan, 0);

        ObjectPool.float16.release(matAnim);
        ObjectPool.float16.release(matFan);
        ObjectPool.float4.release(result);
    }

    @Override
    public float[] getTransformationMatrix() {
        return transformationMatrix;
    }

    @Override
    public float getAngleBetweenCards() {
        return cardsFanAngle;
    }

    /**
     * Scrolling has no effect on this layout.
     */
    @Override
    public void setScroll(float value) {}

}
