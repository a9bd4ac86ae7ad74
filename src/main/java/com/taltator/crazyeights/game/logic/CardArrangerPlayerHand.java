/*
 * Fans the human player's hand. The constructor builds a fixed matrix from a translation and an
 * Euler rotation read from resources. Each card pose is a rotation about Z plus a fixed outward
 * offset, combined with that matrix. A scroll value set through setScroll shifts the whole fan in
 * every later pose computation. Arrange walks the list, skips cards that cannot animate while
 * keeping their slots, and animates or sets each remaining card.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import android.opengl.Matrix;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

import java.util.List;

public final class CardArrangerPlayerHand implements CardArranger {

    private final float[] transformationMatrix;
    private final float cardsFanAngle;
    /**
     * Scroll fraction set by setScroll; a value of 1 shifts the whole fan by half its total span.
     */
    private float scrollAmount;

    public CardArrangerPlayerHand() {

        scrollAmount = 0;
        cardsFanAngle = GameObject.gameContext.resources.getFloatFromFixedPoint(R.integer.scene_player_human_cards_fan_angle_fp);
        // Needs at least six values: the X, Y and Z translation, then three Euler angles in
        // degrees.
        float[] handTransformation = GameObject.gameContext.resources.getFloatArrayFromFixedPoint(R.array.scene_player_hand_transformation_fp);

        float[] translationMatrix = ObjectPool.float16.acquire();
        float[] rotationMatrix = ObjectPool.float16.acquire();

        Matrix.setIdentityM(translationMatrix, 0);
        Matrix.translateM(translationMatrix, 0, handTransformation[0], handTransformation[1], handTransformation[2]);

        Matrix.setRotateEulerM(rotationMatrix, 0, handTransformation[3], handTransformation[4], handTransformation[5]);

        transformationMatrix = new float[16];
        // Translation times rotation, so the hand is rotated about its own origin and then moved
        // into place.
        Matrix.multiplyMM(transformationMatrix, 0, translationMatrix, 0, rotationMatrix, 0);

        ObjectPool.float16.release(translationMatrix);
        ObjectPool.float16.release(rotationMatrix);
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
        int cardCount = cards.size() + makeRoomForNumCards;
        for (Card card: cards) {
            // Cards that cannot animate keep their current pose, yet cardIndex still advances so
            // the other cards stay in their own slots.
            if (card.canAnimate) {
                getPositionRotationCardIndex(cardIndex, cardCount, pos, rot);
                if (withAnimation) {
                    card.animate(pos, rot, 0.5f, 0, duration);
                }
                else {
                    card.renderable.position.set(pos);
                    card.renderable.rotation.set(rot);
                }
            }
            cardIndex++;
        }

        ObjectPool.vec3.release(pos);
        ObjectPool.quaternion.release(rot);
    }

    @Override
    public void getPositionRotationCardIndex(int baseCardIndex, int baseCardCount, Vec3 outPosition, Quaternion outRotation) {

        // Reverses the order so the first card in the list takes the last fan slot; with 3 cards,
        // base index 0 becomes 2.
        int cardIndex = baseCardCount - baseCardIndex - 1;
        int cardCount = baseCardCount;

        // Half the fan's span. With a fan angle of 5 and 4 cards, scrollAngle is 10 and the cards
        // sit at -7.5, -2.5, 2.5 and 7.5 degrees. A scroll of 1 moves them to 2.5 through 17.5.
        float scrollAngle = 0.5f * (cardsFanAngle * (float) cardCount);
        float anim = 0;
        if (cardCount > 0) anim = ((float) cardIndex - ((float) (cardCount - 1) / 2.0f));
        float fan = (cardsFanAngle * anim) + (scrollAmount * scrollAngle);

        float[] matAnim = ObjectPool.float16.acquire();
        float[] matFan = ObjectPool.float16.acquire();
        float[] result = ObjectPool.float4.acquire();

        // Rotates about the hand origin itself, then moves the card 6.28 out along the turned Y
        // axis. Each higher reversed index sits 0.01 lower in Z, so the first card in the list has
        // the lowest Z.
        Matrix.setRotateM(matAnim, 0, fan, 0, 0, 1);
        Matrix.translateM(matAnim, 0, 0, 6.28f, 1.5f - (float) cardIndex * 0.01f);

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

    @Override
    public void setScroll(float value) {
        this.scrollAmount = value;
    }
}
