/*
 * Plays a shuffle animation on a stack of cards. Each card's y position is lifted along a sine
 * curve and then settled back to its stacked height. Card i starts timeOffset * i seconds after
 * card 0, so the action lasts duration plus the stagger of the last card. Only renderable y
 * positions change, never the list order. At the end every card snaps to index * stackingDistance,
 * and the action removes itself and runs the callback.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.Utils;

import java.util.List;

public final class ActionShuffleDeck extends GameObject {

	private final List<Card> cards;
	private final float stackingDistance;
	private final float maxPosition;
	private final float duration;
	private final float timeOffset;
	private final float timeEnd;
	private float timeElapsed;
	private float[] cardRandomization;
	private boolean animationFinished;
	private Runnable onActionFinished;

	public ActionShuffleDeck(List<Card> cards, float cardStackingDistance,
			float blobShape, float durationSeconds) {
		this.cards = cards;
		int size = cards.size();
		stackingDistance = cardStackingDistance;
		// The peak lift grows with the stack size, scaled by blobShape.
		maxPosition = size * cardStackingDistance * blobShape;
		duration = durationSeconds;
		animationFinished = false;
		timeElapsed = 0f;
		// The stagger between cards is 1% of the duration. For example, with 52 cards and 1.5 s,
		// the offset is 0.015 s and timeEnd is 1.5 + 0.015 * 51 = 2.265 s.
		timeOffset = duration / 100f;
		timeEnd = duration + timeOffset * (size - 1);
		cardRandomization = new float[size];
		for (int i = 0; i < size; i++) {
			// Each card gets a random value in [0, 1) that sets the frequency of its wobble.
			cardRandomization[i] = Utils.random();
		}
	}

	public static ActionShuffleDeck makeDefault(List<Card> cards) {
		float stackingDistance = gameContext.resources
				.getFloatFromFixedPoint(R.integer.scene_deck_stacking_distance_z_fp);
		// Uses a blobShape of 1.5 and a duration of 1.5 seconds, with the stacking distance read
		// from a fixed-point integer resource.
		return new ActionShuffleDeck(cards, stackingDistance, 1.5f, 1.5f);
	}

	@Override
	public void update(float timeDeltaSeconds) {

		if (!animationFinished) {
			int cardIndex = 0;
			float blobThickness = stackingDistance * 15f;
			for (Card card : cards) {
				Renderable renderable = card.renderable;
				// Higher cards in the stack get a larger amplitude.
				float amplitude = maxPosition + .5f * stackingDistance
						* cardIndex;
				// Each card's animation starts slightly later than the one below.
				float time = (timeElapsed - timeOffset * cardIndex) / duration;
				// A card whose time is still negative has not started yet and keeps its current y.
				if (time >= 1f) {
					renderable.position.y = cardIndex * stackingDistance;
				} else if (time >= 0f) {
					// Sine-based offset from the stacked position, plus a
					// per-card random wobble.
					float sin0 = (float) Math.sin(Utils.PI * time);
					float sin1 = (float) Math.sin(Utils.PI * 2f * time);
					renderable.position.y = cardIndex * stackingDistance
							+ (sin0 * 0.75f + (sin1 * sin1) * .25f)
							* amplitude + sin0 * blobThickness
							* (float) Math.sin(10f * Utils.PI * time
									* cardRandomization[cardIndex]);
				}
				cardIndex++;
			}
		}

		// Checked even after the animation ends, so removal is requested once the elapsed time
		// passes timeEnd.
		if (timeElapsed >= timeEnd) {
			int cardIndex = 0;
			for (Card card : cards) {
				Renderable renderable = card.renderable;
				// Put cards back in their stacked positions.
				renderable.position.y = cardIndex * stackingDistance;
				cardIndex++;
			}
			animationFinished = true;
			gameContext.logic.requestRemoval(this);
			if (onActionFinished != null) {
				onActionFinished.run();
			}
		}

		// The time advances after the checks, so the first update evaluates time 0.
		timeElapsed += timeDeltaSeconds;
	}

	public void setOnActionFinished(Runnable runnable) {
		onActionFinished = runnable;
	}
}
