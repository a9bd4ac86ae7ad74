/*
 * Deals cards one at a time from the deck into each hand, driven by per-frame update calls.
 * Starting with the hand after startingHandIndex, it gives each hand cardsPerPlayer cards with a
 * delay between cards, and visits every hand exactly once. When all hands have been served or the
 * deck returns no card, it removes itself from game logic and runs the optional finish callback.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;

import java.util.List;

public final class ActionDealCards extends GameObject {

	/**
	 * A zero delay means the next hand starts on the following update.
	 */
	private static final float NEXT_PLAYER_DELAY_SECONDS = 0.0f;
	private static final float DEAL_CARD_DELAY_SECONDS = 0.3f;

	private final int cardsPerPlayer;
	private final Deck deck;
	private final List<Hand> hands;

	private Hand currentHand;
	private int currentHandIndex;
	private int playersToGo;
	private float waitTimer;
	private int cardIndex;
	private boolean finished;
	private Runnable onActionFinished;

	public ActionDealCards(int startingHandIndex, int cardsPerPlayer,
			Deck deck, List<Hand> hands) {
		this.cardsPerPlayer = cardsPerPlayer;
		this.deck = deck;
		this.hands = hands;
		playersToGo = hands.size();
		currentHandIndex = startingHandIndex;
		waitTimer = 0f;
		cardIndex = 0;
		finished = false;
	}

	@Override
	public void update(float timeDeltaSeconds) {

		if (finished) {
			return;
		}

		if (waitTimer > 0f) {
			waitTimer -= timeDeltaSeconds;
		} else {
			boolean stateSet = false;
			// currentHand is null on the first ready update, so that update only selects the first
			// hand.
			if (cardIndex < cardsPerPlayer && currentHand != null) {
				stateSet = true;
				Card card = deck.pickCard();
				// A null card means the deck is empty. The action then ends even if some hands are
				// short of cards.
				if (card != null) {
					currentHand.giveCardsInBulk(card, cardIndex,
							cardsPerPlayer);
					gameContext.soundEffectsSystem
							.playEffect(R.raw.flip1);
					cardIndex++;
					waitTimer = DEAL_CARD_DELAY_SECONDS
							* GameLogic.globalGameSpeedMultiplier;
				} else {
					// Deck ran out of cards.
					finish();
				}
			}

			if (!stateSet) {
				if (playersToGo > 0) {
					// Wraps around the hand list. For example, with 4 hands and a start index of
					// 1, the order is 2, 3, 0, 1.
					currentHandIndex = (currentHandIndex + 1) % hands.size();
					currentHand = hands.get(currentHandIndex);
					playersToGo--;
					cardIndex = 0;
					waitTimer = NEXT_PLAYER_DELAY_SECONDS
							* GameLogic.globalGameSpeedMultiplier;
				} else {
					finish();
				}
			}
		}
	}

	private void finish() {
		finished = true;
		gameContext.logic.requestRemoval(this);
		if (onActionFinished != null) {
			onActionFinished.run();
		}
	}

	public void onActionFinished(Runnable runnable) {
		onActionFinished = runnable;
	}

}
