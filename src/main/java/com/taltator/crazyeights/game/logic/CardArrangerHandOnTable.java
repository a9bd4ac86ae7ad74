/*
 * Lays out a hand on the table, either for the human player or for an AI seat. It uses the same
 * seat-matrix and fan scheme as the AI hand, but mirrored. The seat matrix tilts cards -90 degrees
 * about X, the fan pivot lies below each card, and stacking runs along +Z. The two factories
 * choose the seat, a radius scale and the fan direction, while the private constructor reads the
 * shared AI layout resources. Each arrange call walks the list, computes each card's pose and
 * animates or sets it, then releases its pooled temporaries.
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

public final class CardArrangerHandOnTable implements CardArranger {

    private final float[] transformationMatrix;
    private final float cardsFanRadius;
    private final float cardsFanAngle;
    private final float cardsStackingDistance;
    /**
     * Sign of the fan rotation. The constructor sets it to 1 and only makeForPlayer flips it to
     * -1, which is why it is not final.
     */
    private float cardsFanAngleMultiplier;

    /**
     * Seat 0 of 1 gives a seat angle of 0. The radius is stretched by 1.2 and the fan runs the
     * opposite way.
     */
    public static CardArrangerHandOnTable makeForPlayer() {
        CardArrangerHandOnTable instance = new CardArrangerHandOnTable(0, 1, 1.2f);
        instance.cardsFanAngleMultiplier = -1f;
        return instance;
    }

    /**
     * No check is made on aiIndex here; the seat angle is -aiIndex * 360 / playersNum.
     */
    public static CardArrangerHandOnTable makeForAi(int aiIndex, int playersNum) {
        return new CardArrangerHandOnTable(aiIndex, playersNum, 1f);
    }

    private CardArrangerHandOnTable(int aiIndex, int playersNum, float tableRadiusMultiplier) {

        cardsFanAngleMultiplier = 1f;
        transformationMatrix = new float[16];

        GameResources res = GameObject.gameContext.resources;
        cardsFanRadius = res.getFloatFromFixedPoint(R.integer.scene_player_ai_cards_fan_radius_fp);
        cardsFanAngle = res.getFloatFromFixedPoint(R.integer.scene_player_ai_cards_fan_angle_fp);
        cardsStackingDistance = res.getFloatFromFixedPoint(R.integer.scene_player_ai_cards_stacking_distance_fp);

        float tableOffsetZ = res.getFloatFromFixedPoint(R.integer.scene_player_ai_table_offset_z_fp);
        float tableRadius = res.getFloatFromFixedPoint(R.integer.scene_player_ai_table_radius_fp);
        float tableAngleOffset = -aiIndex * (360.0f / (float) playersNum);

        // Post-multiplied like the AI hand's matrix, except that the radius is scaled and the tilt
        // about X is -90 degrees instead of 90.
        Matrix.setIdentityM(transformationMatrix, 0);
        Matrix.translateM(transformationMatrix, 0, 0, 0, tableOffsetZ);
        Matrix.rotateM(transformationMatrix, 0, tableAngleOffset, 0, 1, 0);
        Matrix.translateM(transformationMatrix, 0, 0, 0, tableRadius * tableRadiusMultiplier);
        Matrix.rotateM(transformationMatrix, 0, -90, 1, 0, 0);
    }

    @Override
    public void arrangeWithoutAnimation(List<Card> cards, int makeRoomForNumCards) {
        arrange(cards, makeRoomForNumCards, false, 0);
    }

    @Override
    public void arrange(List<Card> cards, int makeRoomForNumCards, float duration) {
        arrange(cards, makeRoomForNumCards, true, duration);
    }

    private void arrange(List<Card> cards, int makeRoomForNumCards, boolean withAnimation, float duration) {

        Vec3 pos = ObjectPool.vec3.acquire();
        Quaternion rot = ObjectPool.quaternion.acquire();

        int cardIndex = 0;
        // Counting extra slots centers the hand as if makeRoomForNumCards more cards followed the
        // last one.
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
        // Centered index: 3 cards give -1, 0, 1, and a zero count leaves the index at 0.
        if (cardCount > 0) index = ((float) cardIndex - ((float) (cardCount - 1) / 2.0f));

        float[] matAnim = ObjectPool.float16.acquire();
        float[] matFan = ObjectPool.float16.acquire();
        float[] result = ObjectPool.float4.acquire();

        // The pivot sits cardsFanRadius below the card origin, and each later card rises one
        // cardsStackingDistance along +Z. With the player multiplier of -1, a card at centered
        // index 1 turns by -cardsFanAngle instead of +cardsFanAngle.
        Matrix.setIdentityM(matAnim, 0);
        Matrix.translateM(matAnim, 0, 0, -cardsFanRadius, 0);
        Matrix.rotateM(matAnim, 0, cardsFanAngleMultiplier * cardsFanAngle * index, 0, 0, 1);
        Matrix.translateM(matAnim, 0, 0, cardsFanRadius, cardIndex * cardsStackingDistance);

        Matrix.multiplyMM(matFan, 0, transformationMatrix, 0, matAnim, 0);

        // Position comes from the combined matrix's translation and rotation from the same
        // combined matrix.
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
     * Scroll is ignored for cards laid on the table.
     */
    @Override
    public void setScroll(float value) {}
}
