package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A table pile with discarded cards. The cards are discarded with a random offset and rotation to give an effect
 * of a pile of cards.
 * 
 *
 */
public final class DiscardPile extends GameObject implements CardHolder {

	/** Cards from bottom to top */
	private final LinkedList<Card> cards = new LinkedList<Card>();
	/**
	 * The transformation array holds the position in elements 0–2 and the Euler angles in 3–5. The
	 * rotation is kept as angles, not as a quaternion.
	 */
	private Vec3 basePosition = new Vec3();
	private Vec3 baseRotation = new Vec3();
	/** Whether the next top card gets new random factors */
	private boolean generateNewRandomPositionRotation;
	/** Factors for random drop: offsetX, offsetZ, angleY */
	private float[] randomPositionRotationFactors = new float[3] ;
	private final float stackingDistance;
	private final float randomAngle;
	private final float randomOffset;

	public DiscardPile() {
		stackingDistance = gameContext.resources.getFloatFromFixedPoint(R.integer.scene_deck_stacking_distance_z_fp);
		randomAngle = gameContext.resources.getFloatFromFixedPoint(R.integer.scene_discard_pile_random_angle_fp);
		randomOffset = gameContext.resources.getFloatFromFixedPoint(R.integer.scene_discard_pile_random_offset_fp);
		final float[] discardPileTransform = gameContext.resources.getFloatArrayFromFixedPoint(R.array.scene_discard_pile_transformation_fp);
		basePosition.set(discardPileTransform, 0);
		baseRotation.set(discardPileTransform, 3);
	}
	
	public static DiscardPile make (final List<CardInfo> cards) {
		final DiscardPile pile = new DiscardPile();
		for (final CardInfo info : cards) {
			final Card card = new Card(info, pile);
			card.makeRenderable(info.renderableJokerIndex);
			pile.generateNewRandomPositionRotation = true;
			// Each restored card gets fresh factors. It is placed before being added, so each sits
			// one stacking step above the last.
			pile.getPositionRotationNextTopCard(card.renderable.position, card.renderable.rotation);
			pile.cards.add(card);
		}
		return pile;
	}
	
	/**
	 * Puts a card in the discard pile and transitions it throughout.
	 * @param card Non-null card on table
	 */
	public void putCard (final Card card) {
		// Defaults used when no custom motion is needed.
		putCard(card, 0.5f, 2.4f, 1.f);
	}

	/**
	 * Puts a card in the discard pile and transitions it throughout.
	 * @param card Non-null card on table
	 */
	public void putCard (final Card card, final float moveFactor, final float bendFactor, float animDuration) {
		// Animated before the add, so cards.size() equals this card's index when its target is
		// computed.
		animateCard(card, moveFactor, bendFactor, animDuration);
		cards.add(card);
		card.setHolder(this);
		generateNewRandomPositionRotation = true; // next card will get a random factor
	}

	/**
	 * Top card is the last one in the pile 
	 * @return Card on top of the pile or null if pile is empty
	 */
	public Card pickTopCard () {
		Card card;
		if (cards.size() > 0) {
			// The picked card's factors stay stored. If it is put back next, it lands at the same
			// offset and angle.
			generateNewRandomPositionRotation = false; // the next card reuses the picked card's factors
			card = cards.removeLast();
		} else {
			card = null;
		}
		return card;
	}
	
	/**
	 * Fills position and rotation out parameters with values of where next card should go.
	 * New random offset/rotation factors are generated only when requested; otherwise the
	 * previous factors are reused.
	 * 
	 * @param outPosition Non-null Vec3 (initial values ignored)
	 * @param outRotation Non-null Quaternion (initial values ignored)
	 */
	public void getPositionRotationNextTopCard (Vec3 outPosition, Quaternion outRotation) {
		if (generateNewRandomPositionRotation) {
			// Each factor scales one of randomOffset, randomOffset and randomAngle below.
			randomPositionRotationFactors[0] = Utils.randomRange(1.f);
			randomPositionRotationFactors[1] = Utils.randomRange(1.f);
			randomPositionRotationFactors[2] = Utils.randomRange(1.f);
			generateNewRandomPositionRotation = false;
		}
		final int cardIndex = cards.size();
		final float offsetX = randomOffset * randomPositionRotationFactors[0];
		final float offsetZ = randomOffset * randomPositionRotationFactors[1];
		final float angleY = randomAngle * randomPositionRotationFactors[2];
		outPosition.set(basePosition);
		// For example, with 4 cards already in the pile the new card sits 4 * stackingDistance
		// above the base.
		outPosition.add(offsetX, cardIndex * stackingDistance, offsetZ);
		outRotation.setRotationEuler(baseRotation.x, baseRotation.y + angleY, baseRotation.z);
	}
	
	/**
	 * Transitions card into position for discard.
	 * @param card Card on table
	 */
	private void animateCard (final Card card, float bendCoefficient, float bendHeight, float duration) {
		final Vec3 position = ObjectPool.vec3.acquire();
		final Quaternion rotation = ObjectPool.quaternion.acquire();
		getPositionRotationNextTopCard(position, rotation);
		card.animate(position, rotation, bendCoefficient, bendHeight, duration);
		ObjectPool.vec3.release(position);
		ObjectPool.quaternion.release(rotation);
	}
	
	public boolean isMoveFinished() {
		// Only the top card is checked, and an empty pile counts as finished.
		return cards.size() == 0 ? true : !cards.getLast().isAnimating();
	}

	/**
	 * Return card on top of discard pile without transferring it.
	 * In case there is no card in discard pile, return null.
	 * 
	 * @return Top card or null if this pile has no even one card.
	 */
	public Card getTopCard() {
		return cards.isEmpty() ? null : cards.getLast();
	}

	/**
	 * Picks up all cards except the one on top.
	 * 
	 * @return Non-null list of cards that don't exist anymore in this discard pile (all but the card on top)
	 */
	public List<Card> pickAllCardsExceptTop() {
		List<Card> newList;
		// With 0 or 1 card nothing is removed, and the returned list is empty.
		if (cards.size() > 1) {
			final Card cardOnTop = cards.removeLast();
			// Copied before clear, so the returned list keeps the removed cards.
			newList = new LinkedList<Card>(cards);
			cards.clear();
			// The list is empty here, so the top card moves instantly, with no bend, to the base
			// height as index 0.
			animateCard(cardOnTop, 0.5f, 0.f, 0.f);
			cards.add(cardOnTop);
			// The next discarded card gets fresh factors instead of the top card's.
			generateNewRandomPositionRotation = true; // next card will get a random factor
		} else {
			newList = new LinkedList<Card>(); // empty
		}
		return newList;
	}

	public int getSize() {
		return cards.size();
	}

	@Override
	public int getCardIndex(Card card) {
		return cards.indexOf(card);
	}

	@Override
	public boolean isPlayer () {
		return false;
	}

	public List<CardInfo> toCardInfoList () {
		final ArrayList<CardInfo> list = new ArrayList<CardInfo>(cards.size());
		for (final Card card : cards) {
			list.add(card.toCardInfo());
		}
		return list;
	}

	/**
	 * Call once at beginning to add cards to the renderer.
	 * Only adds, does not remove since cards aren't deleted in the renderer, only in the deck.
	 * 
	 * @param renderList Non-null list of renderables
	 */
	public void addCardsToRenderer(final List<Renderable> renderList) {
		for (Card card : cards) {
			if (renderList.contains(card.renderable)) {
				throw new RuntimeException("DiscardPile: card was already added to the renderer");
			}
			renderList.add(card.renderable);
		}
	}

}
