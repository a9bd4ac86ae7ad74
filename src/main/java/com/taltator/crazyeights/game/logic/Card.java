/*
 * A game card with a suit, a rank and a deck number, which owns a renderable and an animator that
 * moves it. makeRenderable must run before animate or isAnimating, because it creates the
 * renderable, tweener and animator and resolves the front and back meshes. animate sets a
 * three-point path through a raised midpoint and registers the animator with game logic. When the
 * animator finishes, it removes itself and clears the shadow. Static counters hand out transfer
 * indices as holders change.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.Mesh;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.RenderableTransformationTweener;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

public final class Card extends GameObject {

	/**
	 * Total vertical travel, in scene units, above which a shadow is drawn during the move.
	 */
	private static final float DRAW_SHADOW_MOVE_DISTANCE_Y_THRESHOLD = .2f;

	// Transfer indices count up while cards are moving and reset once no
	// card is in transfer anymore.
	public int transferIndex;
	/**
	 * These counters are shared by all cards. They count the cards with a pending transfer and
	 * hold the next index to hand out.
	 */
	private static int transferCardsInTransfer = 0;
	private static int transferNextFreeIndex = 0;

	public boolean canAnimate;
	public Renderable renderable;
	public int renderableJokerIndex;
	public CardSuit suit;
	public CardRank rank;
	public CardDeckNumber deckNumber;
	private CardHolder holder;
	private TweenerAnimator tweenerAnimator;
	private RenderableTransformationTweener tweener;

	public Card(CardInfo cardInfo, CardHolder holder) {
		this(cardInfo.suit, cardInfo.rank, cardInfo.deckNumber, holder);
	}

	public Card(CardSuit suit, CardRank rank, CardDeckNumber deckNumber,
			CardHolder holder) {
		this.suit = suit;
		this.rank = rank;
		this.deckNumber = deckNumber;
		this.holder = holder;
		canAnimate = true;
	}

	/**
	 * When no card is in transfer, numbering restarts. For example, three setHolder calls in a row
	 * give indices 0, 1 and 2, and the count drops as each card's animation finishes.
	 */
	private static int getNextAvailableTransferIndex() {
		if (transferCardsInTransfer <= 0) {
			transferCardsInTransfer = 0;
			transferNextFreeIndex = 0;
		}
		transferCardsInTransfer++;
		return transferNextFreeIndex++;
	}

	public void makeRenderable(int jokerIndex) {

		renderableJokerIndex = jokerIndex;
		renderable = new Renderable();

		tweener = new RenderableTransformationTweener(renderable);
		tweenerAnimator = new TweenerAnimator(tweener);
		tweenerAnimator.setOnAnimationFinished(new Runnable() {
			@Override
			public void run() {
				renderable.drawShadow = false;
				// The animator leaves game logic once it finishes, and the card releases its
				// transfer slot.
				gameContext.logic.requestRemoval(tweenerAnimator);
				transferCardsInTransfer--;
				transferIndex = 0;
			}
		});

		// Look up the front mesh by its generated name.
		String frontMeshName = gameContext.resources.getCardMeshName(suit, rank,
				jokerIndex);
		int meshId = gameContext.resources.getMeshIdByName(frontMeshName);
		// An id of 0 means the generated mesh name did not resolve.
		if (meshId == 0) {
			throw new RuntimeException(String.format("Mesh id name `%s` not found.",
					frontMeshName));
		}
		// The back face texture depends on which deck the card belongs to.
		int backMeshId = deckNumber == CardDeckNumber.FIRST_DECK ? R.id.mesh_card_backface_deck_one
				: R.id.mesh_card_backface_deck_two;

		renderable.drawFlat = false;
		renderable.isTwoSided = true;
		renderable.mesh = getMesh(meshId);
		renderable.meshBack = getMesh(backMeshId);
		renderable.depthSortInfo = new DepthSortInfo(gameContext.grabber, this, 0);
	}

	private Mesh getMesh(int meshId) {
		Mesh ret = gameContext.resources.getMesh(meshId);
		if (ret == null) {
			throw new RuntimeException(String.format("Mesh id %d not loaded!",
					meshId));
		}
		return ret;
	}

	public void animate(Vec3 target, Quaternion targetRotation,
			float midPointRatio, float midPointHeight, float duration) {
		if (canAnimate) {
			Vec3 midPosition = ObjectPool.vec3.acquire();
			Quaternion midRotation = ObjectPool.quaternion.acquire();

			// The midpoint is start + (target - start) * ratio, raised by midPointHeight. For
			// example, going from (0,0,0) to (2,0,0) with ratio 0.5 and height 0.3 gives (1, 0.3,
			// 0).
			midPosition.set(target);
			midPosition.subtract(renderable.position);
			midPosition.multiply(midPointRatio);
			midPosition.add(renderable.position);
			midPosition.add(0f, midPointHeight, 0f);
			tweener.setPosition(renderable.position, midPosition, target);

			// Prevent 360 degree flip due to dot product of quaternion being negative.
			float orientationTest = Utils.quaternionAxisDot(targetRotation, renderable.rotation);
			if( orientationTest < 0f ) {
				// This negates the caller's targetRotation in place. The negated quaternion stands
				// for the same orientation.
				targetRotation.multiply(-1f);
			}
			
			// The rotation midpoint is a plain component-wise average of the start and target,
			// with no normalization.
			midRotation.set(targetRotation);
			midRotation.subtract(renderable.rotation);
			midRotation.multiply(0.5f);
			midRotation.add(renderable.rotation);
			tweener.setRotation(renderable.rotation, midRotation, targetRotation);

			// The duration is scaled by the global game speed multiplier.
			tweenerAnimator.setDuration(GameLogic.globalGameSpeedMultiplier * duration);
			tweenerAnimator.start();

			// The animator is removed from logic when it finishes animating.
			gameContext.logic.requestAdditionEnsureSingle(tweenerAnimator);

			// Enable shadow on card temporarily
			if (Utils.abs(renderable.position.y - midPosition.y)
					+ Utils.abs(midPosition.y - target.y) > DRAW_SHADOW_MOVE_DISTANCE_Y_THRESHOLD) {
				// For example, a start y of 0, a midpoint y of 0.3 and a target y of 0 give 0.3 +
				// 0.3 = 0.6, which exceeds 0.2, so the shadow is drawn.
				renderable.drawShadow = true;
			}

			ObjectPool.vec3.release(midPosition);
			ObjectPool.quaternion.release(midRotation);
		}
	}

	public boolean isAnimating() {
		// The result becomes false once the tweener animator reports that it has finished.
		return !tweenerAnimator.hasFinished();
	}

	public void setHolder(CardHolder holder) {
		this.holder = holder;
		// Each holder change takes a transfer index and raises the count of cards in transfer.
		transferIndex = getNextAvailableTransferIndex();
	}

	public CardHolder getHolder() {
		return holder;
	}

	@Override
	public String toString() {
		// Full card name including deck number
		return String.format("Card (%s, %s, %s)", deckNumber.toString(),
				suit.toString(), rank.toString());
	}

	public String toShortString() {
		// Compact form: rank followed by suit.
		return String.format("%s%s", rank.toShortString(), suit.toShortString());
	}
	
	/**
	 * The snapshot also keeps the joker render index, so the card can be rebuilt with the same
	 * front mesh.
	 */
	public CardInfo toCardInfo() {
		CardInfo cardInfo = new CardInfo();
		cardInfo.suit = suit;
		cardInfo.rank = rank;
		cardInfo.deckNumber = deckNumber;
		cardInfo.renderableJokerIndex = renderableJokerIndex;
		return cardInfo;
	}

}
