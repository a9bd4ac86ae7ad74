package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents/owns a group of cards on the table (a deck regardless of whether it is a real card deck
 * complete or incomplete).
 *
 */
public final class Deck extends GameObject implements CardHolder {

	/**
	 * The last element is the top card: pickCard and getTopCard read the end, and putCard appends.
	 */
	private final LinkedList<Card> cards = new LinkedList<Card>();
	private static final int MAX_JOKERS_PER_DECK = 2;
	private static final int JOKER_UNIQUE_GRAPHICS_CARDS_COUNT = 3;
	private boolean isShuffling = false;
	private Runnable onShuffleFinished;
	/** Whether we scheduled shuffling, but cards didn't yet start moving */
	private boolean isShuffleScheduled;

	/**
	 * Instances come only from makeSingle, makeDouble or make, which also stack the cards on the
	 * table.
	 */
	private Deck() {
	}

	/**
	 * Removes a card from the deck and returns it.
	 * 
	 * @return a card from the deck or null if the deck is empty
	 */
	public Card pickCard() {
		if (cards.isEmpty()) {
			return null;
		}

		return cards.removeLast();
	}

	/**
	 * Gets top card of the deck.
	 * 
	 * @return Card instance or null if the deck is empty
	 */
	public Card getTopCard () {
		if (cards.isEmpty()) {
			return null;
		}

		return cards.getLast();
	}

	/**
	 * Places card on the top of the deck.
	 */
	public void putCard(Card card) {
		final float dz = gameContext.resources.getFloatFromFixedPoint(R.integer.scene_deck_stacking_distance_z_fp);
		final float[] deckTransform = gameContext.resources.getFloatArrayFromFixedPoint(R.array.scene_deck_transformation_fp);
		final Vec3 position = ObjectPool.vec3.acquire();
		final Quaternion rotation = ObjectPool.quaternion.acquire();
		// The card's height slot is the count before it is added. With 10 cards and dz 0.01 it
		// lands 0.1 above the deck base.
		final int cardIndex = cards.size();
		position.x = deckTransform[0];
		position.y = deckTransform[1] + cardIndex * dz;
		position.z = deckTransform[2];
		rotation.setRotationEuler(deckTransform[3], deckTransform[4], deckTransform[5]);
		card.animate(position, rotation, 0.5f, 2.4f, 0.5f);
		// Added after the target is computed, so cardIndex above is this card's own index.
		cards.add(card);
		card.setHolder(this);
		ObjectPool.vec3.release(position);
		ObjectPool.quaternion.release(rotation);
	}

	private static void putInCards(Deck deck, CardRank cardMin, CardRank cardMax,
			CardDeckNumber deckNumber, boolean putInJokers) {
		// Put in cards and jokers
		for (final CardSuit suit : CardSuit.values()) {
			if (suit == CardSuit.UNDEFINED) {
				continue;
			}
			for (CardRank rank : CardRank.values()) {
				// Jokers are added separately by putInJokers, so the rank loop skips them.
				if (rank == CardRank.UNDEFINED || rank == CardRank.JOKER) {
					continue;
				}
				final int ordinal = rank.ordinal();
				if (ordinal < cardMin.ordinal()) {
					continue;
				}
				// values() follows declaration order, so every later rank is also above cardMax
				// and the loop can stop.
				if (ordinal > cardMax.ordinal()) {
					break;
				}
				final Card card = new Card(suit, rank, deckNumber, deck);
				card.makeRenderable(0);
				deck.cards.add(card);
			}
		}
		if (putInJokers) {
			putInJokers(deck, MAX_JOKERS_PER_DECK, deckNumber);
		}
	}

	private static void putInJokers(Deck deck, int jokersCount,
			CardDeckNumber deckNumber) {
		// Jokers get consecutive graphics indices starting at rand, so the two jokers of one set
		// use rand and rand + 1.
		int rand = Utils.randomInt(JOKER_UNIQUE_GRAPHICS_CARDS_COUNT);
		int max = rand + jokersCount;
		for (; rand < max; ++rand) {
			final Card card = new Card(CardSuit.UNDEFINED, CardRank.JOKER, deckNumber, deck);
			card.makeRenderable(rand);
			deck.cards.add(card);
		}
	}

	/**
	 * Creates a deck with cards from cardMin to cardMax (inclusive).
	 * 
	 * @return Deck instance
	 */
	public static Deck makeSingle(CardRank cardMin, CardRank cardMax, boolean hasJokers) {
		final Deck deck = new Deck();
		putInCards(deck, cardMin, cardMax, CardDeckNumber.FIRST_DECK, hasJokers);
		deck.stackCardsOnTable();
		return deck;
	}

	/**
	 * Creates a deck with two sets of cards from cardMin to cardMax (inclusive).
	 * 
	 * @return Deck instance
	 */
	public static Deck makeDouble(CardRank cardMin, CardRank cardMax, boolean hasJokers) {
		final Deck deck = new Deck();
		putInCards(deck, cardMin, cardMax, CardDeckNumber.FIRST_DECK, hasJokers);
		// Both sets honour hasJokers, so a double deck with jokers holds twice as many jokers. The
		// sets differ only by deckNumber.
		putInCards(deck, cardMin, cardMax, CardDeckNumber.SECOND_DECK, hasJokers);
		deck.stackCardsOnTable();
		return deck;
	}

	/**
	 * Creates deck from given card info list and stacks its cards on the table.
	 * @param cards Non-null list of cards
	 * @return deck object
	 */
	public static Deck make (final List<CardInfo> cards) {
		final Deck deck = new Deck();
		for (final CardInfo info : cards) {
			final Card card = new Card(info, deck);
			card.makeRenderable(info.renderableJokerIndex);
			deck.cards.add(card);
		}
		deck.stackCardsOnTable();
		return deck;
	}

	/**
	 * Shuffles the deck, waiting for all cards to become static before doing so.
	 */
	public void shuffle() {
		// A pending or running shuffle is not restarted. An empty deck is skipped because getFirst
		// below needs a card.
		if (isShuffling || cards.size() <= 0) {
			return;
		}

		isShuffling = true;

		// This helper polls every frame until no card is moving, then shuffles once.
		gameContext.logic.requestAddition(new GameObject() {
			@Override
			public void update(float timeDeltaSeconds) {
				if (areCardAnimationsFinished()) {
					// Shuffle
					Collections.shuffle(cards);
					// During the shuffle animation only the bottom card draws a shadow. The finish
					// callback turns it off again.
					final Card shadowCard = cards.getFirst();
					shadowCard.renderable.drawShadow = true;
					final ActionShuffleDeck action = ActionShuffleDeck.makeDefault(cards);
					action.setOnActionFinished(new Runnable() {

						@Override
						public void run() {
							// The flags clear only when the animation ends, so isMoveFinished
							// stays false throughout.
							isShuffling = false;
							isShuffleScheduled = false;
							shadowCard.renderable.drawShadow = false;
							if (onShuffleFinished != null) {
								onShuffleFinished.run();
								// Cleared after running so the callback fires at most once per
								// setOnShuffleFinished.
								onShuffleFinished = null;
							}
						}
					});
					// Removed, otherwise the shuffle would repeat on the next frame.
					gameContext.logic.requestRemoval(this);
					gameContext.logic.requestAddition(action);
					gameContext.soundEffectsSystem.playEffect(R.raw.shuffling);
				}
			}
		});
	}

	/**
	 * Stacks cards on the table so they don't penetrate each other.
	 */
	private void stackCardsOnTable() {
		// The first (bottom) card sits at the base height, and each following card sits dz higher.
		float z = 0.f;
		final float dz = gameContext.resources.getFloatFromFixedPoint(R.integer.scene_deck_stacking_distance_z_fp);
		final float[] deckTransform = gameContext.resources.getFloatArrayFromFixedPoint(R.array.scene_deck_transformation_fp);
		for (Card card: cards) {
			final Renderable renderable = card.renderable;
			renderable.position.x = deckTransform[0];
			renderable.position.y = deckTransform[1] + z;
			renderable.position.z = deckTransform[2];
			renderable.rotation.setRotationEuler(deckTransform[3], deckTransform[4], deckTransform[5]);
			z += dz;
		}
	}

	/**
	 * Sets a callback that gets called when shuffle of this deck finishes.
	 * 
	 * @param run Runnable that will be called once (at shuffle end)
	 */
	public void setOnShuffleFinished (final Runnable run) {
		onShuffleFinished = run;
	}

	public boolean isMoveFinished() {
		// The scheduled flag covers the gap before reshuffle's deferred actions start any card
		// moving.
		return !isShuffleScheduled && areCardAnimationsFinished();
	}

	private boolean areCardAnimationsFinished() {
		boolean finished = true;
		for (Card card: cards) {
			// Stops at the first card still animating.
			if (!(finished = finished && card.isAnimating() == false)) {
				return false;
			}
		}
		return finished;
	}

	public boolean isEmpty () {
		return cards.size() == 0;
	}

	public int getSize () {
		return cards.size();
	}

	/**
	 * Animates cards back to the deck and shuffles them.
	 * Can be used at any time because we only shuffle when all cards have been put back to deck.
	 * 
	 * @param addCards Cards to return in the deck
	 */
	public void reshuffle (final List<Card> addCards) {
		// Put cards back one after another
		float startDelay = 0.f;
		// Set before any deferred put runs, so isMoveFinished is false from this call on.
		isShuffleScheduled = true;
		for (final Card card : addCards) {
			gameContext.logic.requestAddition(new DeferredAction(startDelay) {
				@Override
				public void onAction() {
					putCard(card);
					// Resetting transferIndex stops DepthSortInfo from treating the card as in
					// transit.
					card.transferIndex = 0;
				}
			});
			// For example, 10 cards are put back at 0, 0.03 … 0.27 s, and the shuffle is scheduled
			// at 0.30 s.
			startDelay += 0.03f; // stacking delay
		}
		// Schedule shuffle
		gameContext.logic.requestAddition(new DeferredAction(startDelay) {
			@Override
			public void onAction() {
				// shuffle itself waits for all card animations to end, so late put-back animations
				// are still covered.
				shuffle();
			}
		});
	}

	@Override
	public int getCardIndex(Card card) {
		return cards.indexOf(card);
	}

	/**
	 * Call once at beginning to add cards to the renderer.
	 * Only adds, does not remove since cards aren't deleted in the renderer, only in the deck.
	 * 
	 * @param renderList Non-null list of renderables
	 */
	public void addCardsToRenderer(final List<Renderable> renderList) {
		for (Card card : cards) {
			// Throws on a renderable that is already listed. contains is a linear scan per card.
			if (renderList.contains(card.renderable)) {
				throw new RuntimeException("Deck: card was already added to the renderer");
			}
			renderList.add(card.renderable);
		}
	}

	@Override
	public boolean isPlayer() {
		return false;
	}

	/**
	 * The list goes from bottom to top, the same order make() rebuilds from.
	 */
	public List<CardInfo> toCardInfoList () {
		final ArrayList<CardInfo> list = new ArrayList<CardInfo>(cards.size());
		for (Card card : cards) {
			list.add(card.toCardInfo());
		}
		return list;
	}

}
