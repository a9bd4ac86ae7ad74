/*
 * Tracks one card being dragged out of a hand. prepareGrab records the card's laid-out slot pose
 * and the touch point unprojected at that slot's depth; each update then turns the finger's offset
 * into a lifted, tilted drag pose and blends it toward a snap target through the shared tweener.
 * The snap target is the discard pile's next top-card pose for grab, or the card's own current
 * pose for grabFromPile. Tilting past the arranger's card spacing swaps the card with a neighbour
 * and rebases the start pose. release hands the card back to animate into its slot.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.RenderInfo;
import com.taltator.crazyeights.game.RenderableTransformationTweener;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

public final class Grab extends GameObject {
	
    // Quantities
    private RenderInfo renderInfo;
	/**
	 * Null while nothing is held; release clears it again.
	 */
	private Card card;
	private Hand hand;
	/**
	 * Depth of startPosition, used as the unprojection depth so every touch maps onto the plane of
	 * the card's slot.
	 */
	private float startDepth;
	private Vec3 startPosition;
	private Quaternion startRotation;
	private Vec3 dragPosition;
	private Quaternion dragRotation;
	/**
	 * Touch point at grab time in the arranger's space; update measures both the drag offset and
	 * the tilt angle against it.
	 */
	private Vec3 startTouch;
	private Vec3 snapToPosition;
	private Quaternion snapToRotation;
	/**
	 * Last blend phase computed by update: 0 until the lift passes snapToDragDistanceOffset, 1
	 * when the card sits fully on the snap target.
	 */
	private float snapToBlendPhase;
    private RenderableTransformationTweener snapToTweener;
	
	// Settings
	private final float dragDropMinDistance,
    					snapToDragDistanceOffset,
                        snapToDragTweenerPhaseMultiplier;
	
	public Grab(RenderInfo renderInfo,
                float minDragDistanceToDropCard,
                float snapDragOffset,
                float snapDragMultiplier) {
		    this.renderInfo = renderInfo;
			startPosition = new Vec3();
			startRotation = new Quaternion();
			dragPosition = new Vec3();
			dragRotation = new Quaternion();
			startTouch = new Vec3();
			snapToPosition = new Vec3();
			snapToRotation = new Quaternion();
            snapToTweener = new RenderableTransformationTweener();
			this.dragDropMinDistance = minDragDistanceToDropCard;
			this.snapToDragDistanceOffset = snapDragOffset;
			this.snapToDragTweenerPhaseMultiplier = snapDragMultiplier;
	}
	
	public boolean hasCard() {
		return card != null;
	}
	
	public boolean hasCard(Card card) {
		return this.card == card;
	}
	
	private void prepareGrab(Hand hand,
							 Card card,
							 float touchX,
							 float touchY) {
	    this.hand = hand;
		this.card = card;
		// Animations are re-enabled only in release; until then update sets the card's transform
		// through the tweener.
		card.canAnimate = false; // stop all animations
		card.renderable.drawShadow = true;
		hand.arranger.getPositionRotationCardIndex(hand.getCardIndex(card),
													hand.cards.size(),
													startPosition,
													startRotation);
		// startPosition must be filled before its depth is taken, and startDepth must be set
		// before unprojectTouch reads it.
		startDepth = renderInfo.getDepth(startPosition);
		unprojectTouch(touchX, touchY, startTouch);
	}
	
	public void grab(Hand hand,
					 Card card,
					 DiscardPile snapToPile,
					 float touchX,
					 float touchY) {
		prepareGrab(hand,
					card,
					touchX, touchY);
		snapToPile.getPositionRotationNextTopCard(snapToPosition, snapToRotation);
        snapToTweener.setTarget(card.renderable);
	}
	
	public void grabFromPile(Hand hand,
							 Card card,
							 float touchX,
							 float touchY) {
		prepareGrab(hand,
					card,
					touchX, touchY);
        // correct start touch.y to compensate the snap-phase shift and avoid jumps
        startTouch.y -= snapToDragDistanceOffset + computeInvertedSnapTransitionFuncMax() / snapToDragTweenerPhaseMultiplier;
		// With the y shift above, an unmoved finger gives dy minus the offset equal to 0.3766667 /
		// multiplier, so update starts at phase exactly 1 and the card stays on this pose instead
		// of jumping.
		snapToPosition.set(card.renderable.position);
		snapToRotation.set(card.renderable.rotation);
        snapToTweener.setTarget(card.renderable);
	}

    /**
     * Unprojects the screen touch through the hand arranger's transformation matrix at startDepth;
     * the pooled float[4] has to be released before returning.
     */
    private void unprojectTouch(float touchX, float touchY, Vec3 outTouch) {
        float[] vec4 = ObjectPool.float4.acquire();
        float[] mat = hand.arranger.getTransformationMatrix();
        Utils.unproject(renderInfo, mat, 0,
                        touchX, touchY,
                        startDepth,
                        vec4, 0);
        outTouch.set(vec4, 0);
        ObjectPool.float4.release(vec4);
    }
	
	public void update(float touchX, float touchY) {
		float dx, dy;
		Vec3 touch1 = ObjectPool.vec3.acquire();
		Vec3 touch2 = ObjectPool.vec3.acquire();
		touch1.set(startTouch);
		unprojectTouch(touchX, touchY, touch2);
		dx = touch2.x-touch1.x;
		dy = touch2.y-touch1.y;
		// Downward drags are clamped, so the card never sinks below its slot; an upward pull of dy
		// lifts it by dy in y and moves it by -dy in z.
		if (dy<0) {
			dy = 0;
		}
		dragPosition.set(startPosition);
		dragPosition.add(dx, dy, -dy);
		// Zeroing z and normalizing leaves two x-y directions from the arranger's origin; their
		// angle, signed by the x change, becomes the tilt about the eye direction.
		touch1.z = 0; touch2.z = 0;
		touch1.normalize(); touch2.normalize();
		float sign = (touch2.x-touch1.x < 0) ? -1 : 1;
		float dot = touch1.dot(touch2);
		float angRad = (float) Math.acos(dot);
		float angDeg = Utils.radiansToDegrees(angRad);
		// acos yields NaN when the dot falls outside [-1, 1], for example through rounding, and
		// that case is treated as no tilt.
		if (!Float.isNaN(angDeg))
			angDeg *= sign;
		else
			angDeg = 0;
		Quaternion quat = ObjectPool.quaternion.acquire();
		Vec3 eyeDir = renderInfo.getEyeDirection();
		quat.setRotationAxisAngle(angDeg,
                                    eyeDir.x, eyeDir.y, eyeDir.z);
		dragRotation.set(quat);
		dragRotation.multiply(startRotation);
		// A negative angle beyond one card spacing moves the card one slot earlier, a positive one
		// one slot later; at either end of the hand nothing moves and the grab start is kept.
		float thresholdAngle = hand.arranger.getAngleBetweenCards();
		if (angDeg<-thresholdAngle) {
			boolean swapped = hand.swapCardPrevious(card);
			if (swapped)
				changeGrabStart(touchX, touchY);
		}
		else if (angDeg>thresholdAngle) {
			boolean swapped = hand.swapCardNext(card);
			if (swapped)
				changeGrabStart(touchX, touchY);
		}
		updateSnapTo();
		// Only lift beyond the offset drives the blend, e.g. with multiplier 2 a lift of offset +
		// 0.1 gives input 0.2 and phase 1.3 * (1 - 0.11 / 0.3) ≈ 0.82.
		dy -= snapToDragDistanceOffset;
		snapToBlendPhase = 0.0f;
		if(dy>=0.0f) {
			snapToBlendPhase = computeSnapTransitionFunc(dy*snapToDragTweenerPhaseMultiplier);
		}
        snapToTweener.updateTransformation(snapToBlendPhase);
		ObjectPool.vec3.release(touch1);
		ObjectPool.vec3.release(touch2);
		ObjectPool.quaternion.release(quat);
	}
    /**
     * Curve 1.3 * (1 - 0.11 / (0.1 + x)) clamped to [0, 1], with x floored at 0.01: x ≤ 0.01 gives
     * 0, it rises steeply, and from x ≈ 0.3766667 on it is held at 1.
     */
    private float computeSnapTransitionFunc(float x) {
        return Utils.clamp(1 * 1.3f * (1 - 0.11f / (0.10f + ((x < 0.01f) ? 0.01f : x))), 0, 1);
    }

    /**
     * The input at which computeSnapTransitionFunc first reaches 1: solving 1.3 * (1 - 0.11 / (0.1
     * + x)) = 1 gives 0.1 + x ≈ 0.47667, so x ≈ 0.3766667.
     */
    private float computeInvertedSnapTransitionFuncMax() {
        return 0.3766667f;
    }
	
	/**
	 * After a swap moves the card to a new slot, startTouch shifts by the same amount as
	 * startPosition, so startPosition + (touch - startTouch) is unchanged and the card does not
	 * jump; startDepth follows the new slot.
	 */
	private void changeGrabStart(float touchX, float touchY) {
		Vec3 translation = ObjectPool.vec3.acquire();
		translation.set(startPosition);
		hand.arranger.getPositionRotationCardIndex(hand.getCardIndex(card),
												   hand.cards.size(),
												   startPosition,
												   startRotation);
		translation.subtract(startPosition);
		startDepth = renderInfo.getDepth(startPosition);
		startTouch.subtract(translation);
		updateSnapTo();
		ObjectPool.vec3.release(translation);
	}
	
	/**
	 * Builds the tweener path from the drag pose to the snap pose through a midpoint raised 0.5 in
	 * y, and a rotation path through the plain average of the two quaternions.
	 */
	private void updateSnapTo() {
		Vec3 vec = ObjectPool.vec3.acquire();
		Quaternion quat = ObjectPool.quaternion.acquire();
		vec.set(snapToPosition);
		vec.subtract(dragPosition);
		vec.multiply(0.5f);
		vec.add(dragPosition);
		vec.add(0.0f, 0.5f, 0.0f);
        snapToTweener.setPosition(dragPosition, vec, snapToPosition);
		float dot = Utils.quaternionAxisDot(snapToRotation, dragRotation);
		// q and -q are the same rotation; flipping snapToRotation when the dot is negative keeps
		// the averaged midpoint and the interpolation on the shorter arc.
		if(dot<0.0f)
			snapToRotation.multiply(-1.0f);
		quat.set(snapToRotation);
		quat.subtract(dragRotation);
		quat.multiply(0.5f);
		quat.add(dragRotation);
        snapToTweener.setRotation(dragRotation, quat, snapToRotation);
		ObjectPool.vec3.release(vec);
		ObjectPool.quaternion.release(quat);
	}
	
	/**
	 * Returns the held card or null; the card animates back to the last computed slot pose, which
	 * after swaps is its new slot.
	 */
	public Card release() {
		Card myCard = card;
		if (card!=null) {
			card.canAnimate = true;
			card.animate(startPosition, startRotation, 0.5f, 0.0f, Hand.ANIMATION_DURATION_ON_PICK_CARD); // duration same as picking cards
			card = null;
		}
		return myCard;
	}
	
	/**
	 * Measures the card's current offset from startPosition along the eye-up vector (eyeUp scaled
	 * by the dot product) in multiples of the mesh's Y size; taking the length drops the sign, so
	 * a downward offset counts like an upward one.
	 */
	private float getDragDistanceUp() {
		float dist = 0;
		if (card==null) {
			return dist;
		}
		Vec3 vec = ObjectPool.vec3.acquire();
		vec.set(card.renderable.position);
		vec.subtract(startPosition);
		Vec3 eyeUp = renderInfo.getEyeUp();
		float dot = vec.dot(eyeUp);
		vec.set(eyeUp);
		vec.multiply(dot);
		dist = vec.length()/card.renderable.mesh.meshData.getSizeY();
		ObjectPool.vec3.release(vec);
		return dist;
	}
	
	/**
	 * Without a held card the distance is 0, so this is true only when dragDropMinDistance ≤ 0.
	 */
	public boolean shouldDropCard() {
		float dragDist = getDragDistanceUp();
		return dragDist >= dragDropMinDistance;
	}

    public float getSnapToPhase() {
        return snapToBlendPhase;
    }
	
}
