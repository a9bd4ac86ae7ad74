/*
 * Animates a hand's cards, one at a time, onto the slots given by its table arranger. Each card
 * starts animFlipInterval seconds after the previous one and travels through a midpoint raised by
 * animBendUp. Once every card has started and the hand reports its move as finished, the action
 * requests its own removal and runs the callback.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Vec3;

public class ActionRevealCards extends GameObject {

	private int cardIndex;
	private Hand hand;
	private Runnable onActionFinished;
	private float timeToNextCard;
	private float animBendUp;
	private float animDuration;
	private float animFlipInterval;

	public ActionRevealCards(Hand hand, float animFlipInterval,
			float animDuration, float animBendUp) {
		this.hand = hand;
		cardIndex = 0;
		this.animBendUp = animBendUp;
		this.animDuration = animDuration;
		this.animFlipInterval = animFlipInterval;
	}

	@Override
	public void update(float timeDeltaSeconds) {

		// timeToNextCard starts at 0, so the first card moves on the first update.
		if (timeToNextCard > 0f) {
			timeToNextCard -= timeDeltaSeconds;
		} else {

			int numCards = hand.cards.size();
			if (cardIndex < numCards) {
				Vec3 position = ObjectPool.vec3.acquire();
				Quaternion rotation = ObjectPool.quaternion.acquire();
				Card card = hand.cards.get(cardIndex);
				hand.arrangerOnTable.getPositionRotationCardIndex(cardIndex,
						numCards, position, rotation);
				// The midpoint ratio is 0.5, so the raised midpoint lies halfway along the path.
				card.animate(position, rotation, .5f, animBendUp, animDuration);
				cardIndex++;
				// No wait is set after the last card, so the following update goes straight to
				// checking whether the hand's move is finished.
				if (cardIndex < numCards) {
					timeToNextCard = animFlipInterval;
				}
				// The pooled vector and quaternion go back to the pool once animate has returned.
				ObjectPool.vec3.release(position);
				ObjectPool.quaternion.release(rotation);
			} else if (hand.isMoveFinished()) {
				gameContext.logic.requestRemoval(this);
				if (onActionFinished != null) {
					onActionFinished.run();
				}
			}
		}
	}

	public void setOnActionFinished(Runnable runnable) {
		onActionFinished = runnable;
	}

}
