/*
 * Keeps one player's cards in a LinkedList whose order is the on-screen order, and after each add,
 * removal, swap or sort asks the arranger to lay them out again, animated or at once. makePlayer
 * and makeAi choose the arrangers for the human and AI seats. sortMethod makes sortAuto alternate
 * between rank-then-suit and suit-then-rank, and it falls back to the first whenever cards are
 * set, added or swapped.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.Vec3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class Hand extends GameObject implements CardHolder {
	public final LinkedList<Card> cards;
	public final CardArranger arranger;
	public final CardArranger arrangerOnTable;
	public final boolean isPlayer;
	private boolean isRevealingCards;

	private final static float ANIMATION_DURATION_DEFAULT = 1.5f;
	final static float ANIMATION_DURATION_ON_PICK_CARD = 0.33f;

	private final static int SORT_METHOD_DEFAULT = 0;
	/**
	 * 0 means the next sortAuto sorts by rank then suit; 1 means by suit then rank.
	 */
	private int sortMethod;

	private Hand(CardArranger arranger,
					CardArranger arrangerOnTable,
					boolean isPlayer) {
		cards = new LinkedList<Card>();
		this.arranger = arranger;
		this.arrangerOnTable = arrangerOnTable;
		this.isPlayer = isPlayer;
		isRevealingCards = false;
	}

	public static Hand makePlayer() {
		return new Hand(new CardArrangerPlayerHand(),
						CardArrangerHandOnTable.makeForPlayer(),
						true);
	}

	public static Hand makeAi(int aiIndex, int playersNum) {
		return new Hand(new CardArrangerAiHand(aiIndex, playersNum),
						CardArrangerHandOnTable.makeForAi(aiIndex, playersNum),
						false);
	}

	public void setCards(List<CardInfo> cardInfos) {
		cards.clear();
		for(CardInfo cardInfo : cardInfos) {
			Card card = new Card(cardInfo, this);
			card.makeRenderable(cardInfo.renderableJokerIndex);
			cards.add(card);
		}
		// Cards are placed instantly and the sort cycle restarts.
		arranger.arrangeWithoutAnimation(cards, 0);
		sortMethod = SORT_METHOD_DEFAULT;
	}

	public void addCard(Card card) {
		// Arranging before adding leaves one free slot at the end for the incoming card, which is
		// not moved here itself.
		arranger.arrange(cards, 1, ANIMATION_DURATION_DEFAULT);
		cards.add(card);
		card.setHolder(this);
		sortMethod = SORT_METHOD_DEFAULT;
	}

	public void giveCard(Card card) {
		Vec3 position = new Vec3();
		Quaternion rotation = new Quaternion();
		int numCards = cards.size();
		// The new card aims for slot numCards of numCards + 1, e.g. the fifth slot of five for a
		// hand of four.
		arranger.getPositionRotationCardIndex(numCards, numCards+1, position, rotation);
        card.animate(position, rotation, 0.5f, 2f, 1f);
        arranger.arrange(cards, 1, ANIMATION_DURATION_DEFAULT);
		cards.add(card);
		card.setHolder(this);
		sortMethod = SORT_METHOD_DEFAULT;
	}

	public void giveCardWithoutAnimation(Card card) {
		cards.add(card);
		card.setHolder(this);
		sortMethod = SORT_METHOD_DEFAULT;
	}

    /**
     * The caller supplies the slot and the total, e.g. slot i of 7 while dealing seven; the other
     * cards are not re-arranged.
     */
    public void giveCardsInBulk(Card card, int cardIndex, int cardCount) {
        Vec3 position = new Vec3();
        Quaternion rotation = new Quaternion();
        arranger.getPositionRotationCardIndex(cardIndex, cardCount, position, rotation);
        card.animate(position, rotation, 0.5f, 2f, 1f);
        cards.add(card);
        card.setHolder(this);
        sortMethod = SORT_METHOD_DEFAULT;
    }

	public Card pickCard(int index) {
		Card card;
		// An index at or past the end returns null without a new layout; a negative index reaches
		// LinkedList.remove, which throws.
		if (cards.size()>index) {
			card = cards.remove(index);
			arranger.arrange(cards, 0, ANIMATION_DURATION_ON_PICK_CARD);
		}
		else {
			card = null;
		}
		return card;
	}

	public Card pickCard(Card card) {
		// Removal uses equals; a card not in the hand returns null and leaves the layout as it is.
		boolean ok = cards.remove(card);
		if(ok)
			arranger.arrange(cards, 0, ANIMATION_DURATION_ON_PICK_CARD);
		else
			card = null;
		return card;
	}
	
	/**
	 * Unlike pickCard, this re-arranges even when the card was not present.
	 */
	public void removeCard(Card card) {
		cards.remove(card);
		arranger.arrange(cards, 0, ANIMATION_DURATION_ON_PICK_CARD);
	}


	public boolean swapCardPrevious(Card card) {
		int index = cards.indexOf(card);
		boolean moved = false;
		// Index 0 (already first) or -1 (not in the hand) leaves the order unchanged and returns
		// false.
		if (index>0) {
			cards.remove(index);
			cards.add(index-1, card);
			arranger.arrange(cards, 0, ANIMATION_DURATION_ON_PICK_CARD);
			sortMethod = SORT_METHOD_DEFAULT;
			moved = true;
		}
		return moved;
	}

	public boolean swapCardNext(Card card) {
		int index = cards.indexOf(card);
		boolean moved = false;
		if (index>=0 && index<cards.size()-1) {
			cards.remove(index);
			cards.add(index + 1, card);
			arranger.arrange(cards, 0, ANIMATION_DURATION_ON_PICK_CARD);
			sortMethod = SORT_METHOD_DEFAULT;
			moved = true;
		}
		return moved;
	}

	@Override
	public int getCardIndex(Card card) {
		return cards.indexOf(card);
	}

	public void setScroll(float scroll) {
		arranger.setScroll(scroll);
		arranger.arrangeWithoutAnimation(cards, 0);
	}

	/**
	 * True only when no card is animating, including for an empty hand.
	 */
	public boolean isMoveFinished() {
		boolean isFinished = true;
		for(Card card: cards) {
			if( !isFinished || card.isAnimating() ) {
				isFinished = false;
			}
		}
		return isFinished;
	}

	@Override
	public boolean isPlayer() {
		return isPlayer;
	}
	
	public void revealCards(Runnable onFinishCallback) {
		// A call while a reveal is running is ignored, and its callback never runs.
		if (!isRevealingCards) {
			isRevealingCards = true;
			// AI hands reveal with bend 2.2, the player's hand with 0.
			float bendUp = 2.2f;
			if (isPlayer)
				bendUp = 0.0f;
			final ActionRevealCards action = new ActionRevealCards(this, 0.2f, 1.0f, bendUp);
            gameContext.logic.requestAddition(action);
			action.setOnActionFinished(new Runnable() {
				@Override
				public void run() {
					isRevealingCards = false;
					if(onFinishCallback!=null)
						onFinishCallback.run();
				}
			});
		}
	}
		
	public void sort(Comparator<Card> comparator) {
		Collections.sort(cards, comparator);
		arranger.arrange(cards, 0, ANIMATION_DURATION_ON_PICK_CARD);
	}
	
	public void sortAuto() {
		if (sortMethod==SORT_METHOD_DEFAULT)
			sort(CardComparator.rankThenSuit);
		else
			sort(CardComparator.suitThenRank);
		// Flips between 0 and 1, so repeated calls alternate the two orders; sort called directly
		// leaves it unchanged.
		sortMethod = (sortMethod+1)%2;
	}
	
	public List<CardInfo> toCardInfoList() {
		ArrayList<CardInfo> list = new ArrayList<CardInfo>(cards.size());
		for (Card card: cards) {
			list.add(card.toCardInfo());
		}
		return list;
	}
	
	public void addCardsToRenderer(List<Renderable> renderList) {
		for (Card card: cards) {
			// Throws on a renderable already in the list, and the ones added before it stay in the
			// list.
			if (renderList.contains(card.renderable)) {
				throw new RuntimeException("Hand: card was already added to the renderer");
			}
			renderList.add(card.renderable);
		}
	}

    public void arrangeCards(int makeRoomForNumCards) {
        arranger.arrange(cards, makeRoomForNumCards, ANIMATION_DURATION_DEFAULT);
    }
}
