package com.taltator.crazyeights.game.logic;

/**
 * Cards can be picked up and dropped. When multiple cards are stacked on top of each other,
 * this class decides which of them is rendered in front.
 *
 * Ordering is by z index first; if it's the same, the card holders, transfer order, height
 * and the grabbed cards decide.
 */
public final class DepthSortInfo {

	private int zIndex;
	private Grab grabber;
	private Card card;
	
	public DepthSortInfo(Grab grabber, Card card, int zIndex) {
		this.zIndex = zIndex;
		this.grabber = grabber;
		this.card = card;
	}
	
	/**
	 * Compares two sort info objects to establish which one should be rendered in front of the other.
	 * @param rhs
	 * @return Integer result of the compare operation (negative if "this" is smaller, 0 if same, positive if "this" is greater)
	 */
	public int compareTo(DepthSortInfo rhs) {
		// Also the result when holders differ and this holder is not a player, and when this card
		// is held by a grabber that is dropping.
		int result = -1;
		if (this.zIndex != rhs.zIndex) {
			result = this.zIndex - rhs.zIndex;
		} else {
			// Establish relation
			CardHolder hl = card.getHolder();
			CardHolder hr = rhs.card.getHolder();
			boolean hlIsPlayer = hl.isPlayer();
			boolean hrIsPlayer = hr.isPlayer();
			if (!hlIsPlayer && !hrIsPlayer) {
				// In a transit?
				final boolean bothCardsInTransfer = card.transferIndex > 0 &&
						rhs.card.transferIndex > 0;
				if (bothCardsInTransfer) {
					// Both cards in transit: the lower transfer index sorts first.
					result = card.transferIndex - rhs.card.transferIndex;
				} else {
					// Compare height
					result = getRelation(card.renderable.position.y - rhs.card.renderable.position.y);
				}
			} else {
				if (hl == hr) {
					// Check if we should drop one of the cards
					if (grabber.shouldDropCard()) {
						// No more ambiguity, one of the cards must be dropped on top
						if (grabber.hasCard(card)) {
							return result;
						}
						if (grabber.hasCard(rhs.card)) {
							return 1;
						}
					}
					// Same holder: order follows the position within that holder.
					result = hl.getCardIndex(card) - hr.getCardIndex(rhs.card);
				} else {
					// A player's card sorts after a card of a different holder.
					result = hlIsPlayer ? 1 : result;
				}
			}
		}
		return result;
	}
	
	private int getRelation(float rel) {
		// Sign of the height difference; equal heights give 0.
		return rel < 0.0f ? -1 : (rel > 0.0f ? 1 : 0);
	}
}
