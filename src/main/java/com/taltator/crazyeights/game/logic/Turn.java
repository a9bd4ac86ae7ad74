/*
 * Runs the turns of a card game as a goal-driven state machine. Each hand in turn has a Goal, and
 * every move (drop, draw, pass, choose a suit) is turned into a bitmask of events. The first
 * Transition in a rule-dependent table that fits the current goal and event decides the next goal
 * and whether play passes to the next hand. Human input arrives through playCard, drawCardOrPass
 * and wishASuit, aiPlay picks moves for computer hands, and all of them end in performMove, which
 * applies the move and sets wait. update, called each frame, does nothing until hands, deck, pile
 * and deferred draws finish animating; then it runs the post-move hook, swaps in the staged goal,
 * advances the hand and runs the goal's init hook that drives the HUD.
 */
package com.taltator.crazyeights.game.logic;

import android.util.Log;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the turn state for one game; gameContext, used throughout for rules, HUD, sounds and game
 * logic, is inherited rather than declared here, and must be available at construction because the
 * constructor reads its rules.
 */
public final class Turn extends GameObject {
	
	private static final String TAG = "Turn";
	private static final boolean DEBUG = true;

	// events
	private static final int EVENT_DROPPED_CARD			 = 1 << 0;
	/**
	 * Each event is its own bit so one move can raise several at once; a hearts 9 with no special
	 * role dropped on a hearts 7 yields DROPPED_CARD, MATCHING_SUIT, MATCHING_SUIT_OR_RANK and
	 * NORMAL_CARD together.
	 */
	private static final int EVENT_DREW_CARD			 = 1 << 1;
	private static final int EVENT_PASSED				 = 1 << 2;
	private static final int EVENT_CHOSE_WISH_SUIT		 = 1 << 3;
	private static final int EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK = 1 << 4;
	private static final int EVENT_DROPPED_CARD_WITH_MATCHING_SUIT          = 1 << 5;
	private static final int EVENT_DROPPED_CARD_WITH_MATCHING_RANK          = 1 << 6;
	private static final int EVENT_DROPPED_WISH_CARD	 = 1 << 7;
	private static final int EVENT_DROPPED_LOSE_TURN_CARD= 1 << 8;
	private static final int EVENT_DROPPED_DRAW_TWO_CARD = 1 << 9;
	private static final int EVENT_DROPPED_FOLLOW_CARD	 = 1 << 10;
	private static final int EVENT_DROPPED_CHANGE_DIRECTION_CARD = 1 << 11;
	private static final int EVENT_DROPPED_JOKER         = 1 << 12;
	private static final int EVENT_DROPPED_NORMAL_CARD	 = 1 << 13;
	private static final int EVENT_DROPPED_CARD_WITH_WISHED_SUIT = 1 << 14;
	private static final int EVENT_DROPPED_CARD_TO_A_PAIR = 1 << 15;
	
	/**
	 * Entry i names flag 1 << i, so the order here must follow the bit positions of the constants
	 * above; eventToString walks it by index.
	 */
	private static final String eventFlagsNames[] = {
		"EVENT_DROPPED_CARD",
		"EVENT_DREW_CARD",
		"EVENT_PASSED",
		"EVENT_CHOSE_WISH_SUIT",
		"EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK",
		"EVENT_DROPPED_CARD_WITH_MATCHING_SUIT",
		"EVENT_DROPPED_CARD_WITH_MATCHING_RANK",
		"EVENT_DROPPED_WISH_CARD",
		"EVENT_DROPPED_LOSE_TURN_CARD",
		"EVENT_DROPPED_DRAW_TWO_CARD",
		"EVENT_DROPPED_FOLLOW_CARD",
		"EVENT_DROPPED_CHANGE_DIRECTION_CARD",
		"EVENT_DROPPED_JOKER",
		"EVENT_DROPPED_NORMAL_CARD",
		"EVENT_DROPPED_CARD_WITH_WISHED_SUIT",
		"EVENT_DROPPED_CARD_TO_A_PAIR"
	};
	
	// goals
	enum Goal {
		DROP_MATCHING_CARD_OR_DRAW,
		DROP_MATCHING_CARD_OR_PASS,
		/**
		 * Reached after a plain drop; from here a pass ends the turn, and the multidrop or pairs
		 * rules may allow more drops first.
		 */
		END_TURN,
		/**
		 * Entered after dropping a wish card; choosing a suit moves play to the next hand, whose
		 * goal becomes DROP_CARD_WITH_WISHED_SUIT_OR_DRAW.
		 */
		CHOOSE_WISH_SUIT,
		DROP_CARD_WITH_WISHED_SUIT_OR_DRAW,
		DROP_CARD_WITH_WISHED_SUIT_OR_PASS,
		DROP_NEXT_LOSE_TURN_OR_PASS,
		DROP_NEXT_DRAW_TWO_CARD_OR_DRAW,
	}
	
	// move
	static enum MoveType {
		DROP_CARD,
		DRAW_CARD,
		PASS,
		SET_WISH_SUIT
	}
	
	// transition
	static final class Transition {
		
		Goal currentGoal;
		/**
		 * A transition fits when all of these bits are set in the move's event; extra event bits
		 * don't matter.
		 */
		int eventMask;
		/**
		 * Null makes requestGoalChange fall back to Turn's stored goalToSetWhenNextGoalIsNull.
		 */
		Goal nextGoal;
		/**
		 * True hands play to the next hand once update applies the goal change.
		 */
		boolean proceedToNextPlayer;
		/**
		 * When non-null, replaces the stored goal that a later transition with a null nextGoal
		 * will use.
		 */
		Goal goalToSetWhenNextGoalIsNull;
		
		public Transition(Goal currentGoal, int eventMask, Goal nextGoal, boolean proceedToNextPlayer, Goal goalToSetWhenNextGoalIsNull) {
			this.currentGoal = currentGoal;
			this.eventMask = eventMask;
			this.nextGoal = nextGoal;
			this.proceedToNextPlayer = proceedToNextPlayer;
			this.goalToSetWhenNextGoalIsNull = goalToSetWhenNextGoalIsNull;
		}
		
	}
	
	// move
	static final class Move {
		
		MoveType type;
		/**
		 * Set only for DROP_CARD moves.
		 */
		Card card;
		/**
		 * Set only for SET_WISH_SUIT moves.
		 */
		CardSuit wishedSuit;
		
	}
	
	// goal sub-phase
	static enum SubGoal {
		/**
		 * processGoal runs INIT when a goal becomes current, MOVE for each move made under it, and
		 * DEINIT before it is left.
		 */
		INIT,
		MOVE,
		DEINIT
	}
	
	/**
	 * In easy mode aiPlay skips any playable card when Utils.randomInt(100) falls below this
	 * value.
	 */
	private static final int AI_EASYMODE_DRAW_PASS_PROBABILITY = 20; // % probability that ai will draw or pass even if a matching card is found
	/**
	 * Added to numOfCardsToDraw per draw-two card, and per joker that extends a pending penalty,
	 * so stacked penalties run 2, 4, 6 and so on.
	 */
	private static final int NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD = 2;
	
	private List<Hand> hands;
	/**
	 * Index into hands of the hand whose turn it is; constructor, proceedToNextTurn and loadState
	 * each set hand to hands.get of it right after.
	 */
	private int currentHandIndex;
	private Hand hand;
	private Deck deck;
	private DiscardPile pile;
	/**
	 * True steps currentHandIndex upward with wrap to 0, false steps it downward with wrap to the
	 * last hand.
	 */
	private boolean orderIsClockwise;

	private final List<Transition> transitions;
	private Goal goal;
	/**
	 * Goal staged by setGoal; update copies it into goal through performGoalChange once animations
	 * finish.
	 */
	private Goal newGoal;
	/**
	 * Starts null; setGoal throws if a transition with a null nextGoal falls back to it while it
	 * is still null.
	 */
	private Goal goalToSetWhenNextGoalIsNull;
	/**
	 * Set by setGoal, cleared by performGoalChange or initializeGoals; update treats it as the
	 * signal to switch goals.
	 */
	private boolean goalChanged;
	
	/**
	 * Set by applyMove when a draw couldn't finish in one go, after a reshuffle or from a short
	 * deck; update then replays lastMove instead of changing goal.
	 */
	private boolean requestToRepeatMove;
	private Move lastMove;
	private CardSuit wishedSuit = CardSuit.UNDEFINED;
	/**
	 * Undo stacks with the newest entry first; update pushes the goal being left before each goal
	 * change so performUndoMove can return to it.
	 */
	private LinkedList<Goal> goalHistory = new LinkedList<Goal>();
	/**
	 * Holds the stored fallback goal as it was before each requestGoalChange, so an undo can put
	 * it back.
	 */
	private LinkedList<Goal> goalToSetWhenNextGoalIsNullHistory = new LinkedList<Goal>();
	/**
	 * Every performed move is pushed, replayed draws included; isUndoMovePossible looks only at
	 * its head.
	 */
	private LinkedList<Move> moveHistory = new LinkedList<Move>();
	/**
	 * applyMove pushes the prior wished suit on every drop and suit choice, so undoMove and the
	 * HUD hooks can see what a drop consumed.
	 */
	private LinkedList<CardSuit> wishedSuitHistory = new LinkedList<CardSuit>();
	/**
	 * True between performUndoMove and the update that applies the restored goal, so update takes
	 * its undo branch.
	 */
	private boolean undoMove;
	private Move moveToUndo;
	/**
	 * Set by each performed or undone move; while true, new moves and undo are refused until
	 * update sees all animations done.
	 */
	private boolean wait;
	/**
	 * Set when the chosen transition passes play on; update advances the hand and clears it.
	 */
	private boolean nextTurnRequested;
	/**
	 * Cards still owed by the next draw; it carries over between turns, so a draw-two penalty
	 * reaches the following player, and it is saved with the game state.
	 */
	private int numOfCardsToDraw;
	/**
	 * Count of deferred bulk-draw actions not yet run; pendingMovesFinished waits until it reaches
	 * zero.
	 */
	private int numOfCardsCurrentlyBeingDrawn;
	/**
	 * Counts change-direction cards dropped this turn; finishTurn flips direction once for any
	 * count above zero.
	 */
	private int numOfDroppedChangeDirectionCards;
	/**
	 * Optional callback run each time play moves to another hand.
	 */
	private Runnable onNextHand;
	
	/**
	 * startHandIndex wraps by hand count, so 5 with 4 hands starts at hand 1; an empty hands list
	 * makes the modulo throw ArithmeticException. The transition table is built here from the
	 * current rules, so later rule changes don't reach this Turn.
	 */
	public Turn(List<Hand> hands, int startHandIndex, Deck deck, DiscardPile pile) {
		
		this.hands = hands;
		this.deck = deck;
		this.pile = pile;
		orderIsClockwise = true;
		nextTurnRequested = false;
		currentHandIndex = startHandIndex % hands.size();
		hand = hands.get(currentHandIndex);
		goal = Goal.DROP_MATCHING_CARD_OR_DRAW;
		transitions = prepareTransitions();
		
	}
	
	/**
	 * Runs INIT for the current goal, which loadState may have set, restores the direction and
	 * wished-suit icons, then empties the undo stacks for the first turn.
	 */
	public void start(boolean showDirectionIcon) {
		
		initializeGoals(goal);
		if (showDirectionIcon) {
			gameContext.hud.showDirectionIcon(orderIsClockwise);
		}
		if (wishedSuit != CardSuit.UNDEFINED) {
			gameContext.hud.showSuitIcon(wishedSuit);
		}
		
		beginTurn();
		
	}
	
	/**
	 * Called only from update when the game ends; runs DEINIT for the last goal and leaves goal
	 * null.
	 */
	private void end() {
		
		deinitializeGoals();
		gameContext.hud.hideSuitIcon();
		
	}
	
	@Override
	public void update(float timeDeltaSeconds) {
		
		// While any hand, pile, deck or bulk-draw animation runs, the frame does nothing; moves
		// have already applied their state, only their follow-up waits here.
		if (pendingMovesFinished()) {
			
			// wait marks a move made since the last settled frame; its post hook runs once, here,
			// before the goal logic below.
			if (wait) {
				if (!undoMove) {
					postMove(goal, lastMove);
				}
				else {
					postUndoMove(newGoal, moveToUndo);
				}
				wait = false;
			}
			
			// goal change needed?
			boolean changeGoal = goalChanged;
			// requestGoalChange pairs every turn request with setGoal, so a turn request with no
			// staged goal means the two went out of step.
			if (!changeGoal && nextTurnRequested) throw new RuntimeException("Requested turn change without proceeding to new goal.");
			if (changeGoal) {
				if (!undoMove) {
					// DEINIT runs while hand still points at the mover, so HUD cleanup such as
					// hiding the suit picker applies to the right player.
					performGoalDeinit();
					if (nextTurnRequested) {
						// The game ends only when a move both passes play on and leaves the mover
						// with no cards; a player who drops their last card into END_TURN wins
						// once they pass.
						boolean gameOver = hand.cards.size() == 0;
						if (gameOver) {
							end();
							gameContext.logic.onGameOver();
							return;
						}
						else {
							finishTurn();
						}
					}
					// The goal being left is pushed for undo before it is replaced; when the turn
					// changes, beginTurn below empties the stack again.
					goalHistory.addFirst(goal);
					performGoalChange();
					if (nextTurnRequested) {
						// The hand advances after finishTurn may have flipped direction, and
						// before INIT, so the new goal's HUD icons follow the new hand's isPlayer.
						proceedToNextTurn();
						nextTurnRequested = false;
						beginTurn();
					}
					performGoalInit();
					
					// check if we should pass automatically
					if (hand.isPlayer && gameContext.rules.autopass && shouldTryAutopass(goal)) {
						tryAutopass();
					}
				}
				else {
					// Undo branch: performUndoMove already staged the earlier goal and ran DEINIT,
					// and nothing is pushed to goalHistory here.
					performGoalChange();
					performGoalInit();
					undoMove = false;
					moveToUndo = null;
				}
			}
			// no need to change goal, just repeat last peformed move?
			else if (requestToRepeatMove) {
				performMove(lastMove);
				return;
			}
			
			// let AI do its work
			if (!hand.isPlayer) {
				aiPlay();
			}
			
		}
		
	}
	
	/**
	 * True once all three card containers have finished animating and every deferred card of a
	 * bulk draw has been handed over.
	 */
	private boolean pendingMovesFinished() {
		
		return hand.isMoveFinished() && pile.isMoveFinished() && deck.isMoveFinished() &&
			   numOfCardsCurrentlyBeingDrawn <= 0;
		
	}
	
	/**
	 * Scans hand.cards in order and drops the first card isMovePossible accepts, else draws or
	 * passes by goal; each goal in the first two groups has a draw or pass transition under every
	 * rule set, so the fallback move always finds one. The loop breaks right after a drop, so one
	 * call makes at most one move.
	 */
	private void aiPlay() {
		
		Move move = new Move();
		
		switch (goal) {
			case DROP_MATCHING_CARD_OR_DRAW:
			case DROP_CARD_WITH_WISHED_SUIT_OR_DRAW:
			case DROP_NEXT_DRAW_TWO_CARD_OR_DRAW: {
				// make a mistake on purpose
				boolean makeMistake = gameContext.rules.easymode && Utils.randomInt(100) < AI_EASYMODE_DRAW_PASS_PROBABILITY;
				boolean dropped;
				if (!makeMistake) {
					// look for a card that fits
					dropped = false;
					for (Card card : hand.cards) {
						move.type = MoveType.DROP_CARD;
		        		move.card = card;
			        	if (isMovePossible(move)) {
			        		performMove(move);
			        		dropped = true;
			        		break;
			        	}
					}
				}
				else {
					dropped = false;
				}
				// ... or draw
				if (!dropped) {
	        		move.type = MoveType.DRAW_CARD;
	        		performMove(move);
				}
    			break;
			}
			case DROP_MATCHING_CARD_OR_PASS:
			case DROP_CARD_WITH_WISHED_SUIT_OR_PASS:
			case DROP_NEXT_LOSE_TURN_OR_PASS:
			case END_TURN:
			{
				// make a mistake on purpose
				boolean makeMistake = gameContext.rules.easymode && Utils.randomInt(100) < AI_EASYMODE_DRAW_PASS_PROBABILITY;
				boolean dropped;
				if (!makeMistake) {
					// look for a card that fits
					dropped = false;
					for (Card card : hand.cards) {
						move.type = MoveType.DROP_CARD;
		        		move.card = card;
			        	if (isMovePossible(move)) {
			        		performMove(move);
			        		dropped = true;
			        		break;
			        	}
					}
				}
				else {
					dropped = false;
				}
				// ... or pass
				if (!dropped) {
	        		move.type = MoveType.PASS;
	        		performMove(move);
				}
    			break;
			}
			case CHOOSE_WISH_SUIT: {
    			move.type = MoveType.SET_WISH_SUIT;
    			// Picks a random suit without looking at the cards in hand.
    			move.wishedSuit = randomSuit();
    			performMove(move);
    			break;
			}
		}
		
	}

	/**
	 * Entry point for a human drop; an illegal card, or any card while wait is set, is ignored
	 * without feedback.
	 */
	public void playCard(Card card) {
		
		Move move = new Move();
		move.type = MoveType.DROP_CARD;
		move.card = card;
		if (isMovePossible(move)) {
			performMove(move);
		}
		
	}
	
	/**
	 * True only under one of the three *_OR_DRAW goals, the only ones with a draw transition, and
	 * while no move is waiting.
	 */
	public boolean canDrawCard() {
		
		Move move = new Move();
		move.type = MoveType.DRAW_CARD;
		return isMovePossible(move);
		
	}
	
	/**
	 * Human draw-or-done button: the *_OR_DRAW goals draw, the pass goals and END_TURN pass,
	 * CHOOSE_WISH_SUIT does nothing. It skips isMovePossible, relying on each listed goal having
	 * that fallback transition.
	 */
	public void drawCardOrPass() {
		
		Move move = new Move();
		
		switch (goal) {
			case DROP_MATCHING_CARD_OR_DRAW: {
        		move.type = MoveType.DRAW_CARD;
        		performMove(move);
    			break;
			}
			case DROP_CARD_WITH_WISHED_SUIT_OR_DRAW: {
        		move.type = MoveType.DRAW_CARD;
        		performMove(move);
    			break;
			}
			case DROP_NEXT_DRAW_TWO_CARD_OR_DRAW: {
        		move.type = MoveType.DRAW_CARD;
        		performMove(move);
    			break;
			}
			case DROP_MATCHING_CARD_OR_PASS: {
				move.type = MoveType.PASS;
				performMove(move);
    			break;
			}
			case DROP_CARD_WITH_WISHED_SUIT_OR_PASS: {
				move.type = MoveType.PASS;
				performMove(move);
    			break;
			}
			case DROP_NEXT_LOSE_TURN_OR_PASS: {
				move.type = MoveType.PASS;
				performMove(move);
    			break;
			}
			case END_TURN: {
				move.type = MoveType.PASS;
				performMove(move);
    			break;
			}
		}
		
	}
	
	/**
	 * Passes only if no card in hand is droppable and a pass transition exists; otherwise the
	 * choice is left to the player.
	 */
	private void tryAutopass() {
	
		Move move = new Move();
		boolean canDrop = false;
		for (Card card : hand.cards) {
    		move.type = MoveType.DROP_CARD;
    		move.card = card;
        	if (isMovePossible(move)) {
        		canDrop = true;
        		break;
        	}
		}
		if (!canDrop) {
    		move.type = MoveType.PASS;
    		if (isMovePossible(move)) {
    			performMove(move);
    		}
		}
		
	}
	
	/**
	 * Autopass is tried only in END_TURN; every other goal returns false.
	 */
	private boolean shouldTryAutopass(Goal goal) {
		
		boolean ok = false;
		
		switch (goal) {
			case DROP_MATCHING_CARD_OR_DRAW: {
				ok = false;
    			break;
			}
			case DROP_CARD_WITH_WISHED_SUIT_OR_DRAW: {
				ok = false;
    			break;
			}
			case DROP_NEXT_DRAW_TWO_CARD_OR_DRAW: {
				ok = false;
    			break;
			}
			case DROP_MATCHING_CARD_OR_PASS: {
				ok = false;
    			break;
			}
			case DROP_CARD_WITH_WISHED_SUIT_OR_PASS: {
				ok = false;
    			break;
			}
			case DROP_NEXT_LOSE_TURN_OR_PASS: {
				ok = false;
    			break;
			}
			case END_TURN: {
				ok = true;
    			break;
			}
			case CHOOSE_WISH_SUIT: {
				ok = false;
    			break;
			}
		}
		
		return ok;
		
	}
	
	/**
	 * Call only while goal is CHOOSE_WISH_SUIT: no legality check runs, and no other goal has a
	 * transition for this event, so requestGoalChange would throw.
	 */
	public void wishASuit(CardSuit suit) {
		
		Move move = new Move();
		move.type = MoveType.SET_WISH_SUIT;
    	move.wishedSuit = suit;
    	performMove(move);
		
	}
	
	/**
	 * Order is significant: isMovePossible and requestGoalChange both take the first row whose
	 * goal matches and whose mask bits are all in the event, so specific rows precede general
	 * ones. A matching lose-turn card raises DROPPED_CARD, MATCHING_SUIT_OR_RANK and
	 * LOSE_TURN_CARD, which fits both the lose-turn row and the plain matching row; the lose-turn
	 * row comes first, so the next player gets DROP_NEXT_LOSE_TURN_OR_PASS.
	 */
	private List<Transition> prepareTransitions() {
		
		// goal
		// (event
		// ->
		// nextGoal
		//, proceedToNextPlayer
		//, goalToSetWhenNextGoalIsNull)
		
		List<Transition> t = new ArrayList<Turn.Transition>();
		Rules rules = gameContext.rules;
		
		///// DROP_MATCHING_CARD_OR_DRAW

		t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_WISH_CARD,
			Goal.CHOOSE_WISH_SUIT, false, null));

		// The wish row above needs no match bit, so a wish card fits any top card; this row and
		// those after it need a suit or rank match.
		t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_LOSE_TURN_CARD,
			Goal.END_TURN, false, Goal.DROP_NEXT_LOSE_TURN_OR_PASS));

		t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_DRAW_TWO_CARD,
			Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));

		// With followNeed, a follow card keeps the same player in DROP_MATCHING_CARD_OR_DRAW, so
		// they must drop again or draw; without it they may also pass.
		if (rules.followNeed) {
			t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_FOLLOW_CARD,
				Goal.DROP_MATCHING_CARD_OR_DRAW, false, null));
		}
		else {
			t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_FOLLOW_CARD,
				Goal.DROP_MATCHING_CARD_OR_PASS, false, null));
		}

		t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_CHANGE_DIRECTION_CARD,
			Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));

		// Catch-all for a matching drop; it sits after the special-card rows so those win when
		// their bit is set.
		t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK,
			Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		
		// With discardAfterDraw the drawer may still drop or pass; without it the draw ends the
		// turn and the next player starts in DROP_MATCHING_CARD_OR_DRAW.
		if (rules.discardAfterDraw) {
			t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW, EVENT_DREW_CARD,
				Goal.DROP_MATCHING_CARD_OR_PASS, false, null));
		}
		else {
			t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW, EVENT_DREW_CARD,
				Goal.DROP_MATCHING_CARD_OR_DRAW, true, null));
		}

		///// DROP_MATCHING_CARD_OR_PASS
		
		t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_WISH_CARD,
			Goal.CHOOSE_WISH_SUIT, false, null));

		t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_LOSE_TURN_CARD,
			Goal.END_TURN, false, Goal.DROP_NEXT_LOSE_TURN_OR_PASS));

		t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_DRAW_TWO_CARD,
			Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));

		if (rules.followNeed) {
			t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_DRAW, false, null));
		}
		else {
			t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_PASS, false, null));
		}

		t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_CHANGE_DIRECTION_CARD,
			Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));

		t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK,
			Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		
		// Passing hands play on without touching the stored fallback goal.
		t.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS, EVENT_PASSED,
			Goal.DROP_MATCHING_CARD_OR_DRAW, true, null));
		
		///// END_TURN
		
		t.add(new Transition(Goal.END_TURN, EVENT_PASSED,
			null, true, null));
		
		// Multidrop lets the mover add cards of the top card's rank from END_TURN. The first row
		// needs NORMAL_CARD, so these rows don't take special cards of that rank; the second takes
		// a joker only when ranks match, meaning the top card is a joker too. Both leave the
		// stored fallback goal unchanged.
		if (rules.multidrop) {
			
			t.add(new Transition(Goal.END_TURN, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_RANK | EVENT_DROPPED_NORMAL_CARD,
				Goal.END_TURN, false, null));

			t.add(new Transition(Goal.END_TURN, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_RANK | EVENT_DROPPED_JOKER,
				Goal.END_TURN, false, null));
	
		}
		
		// With pairs, any card completing a king-queen pair may be added while in END_TURN; a
		// draw-two card among them makes the next player draw the two it adds.
		if (rules.pairs) {
			
			t.add(new Transition(Goal.END_TURN, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_TO_A_PAIR | EVENT_DROPPED_DRAW_TWO_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));
			t.add(new Transition(Goal.END_TURN, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_TO_A_PAIR,
				Goal.END_TURN, false, null));
	
		}

		///// CHOOSE_WISH_SUIT
		
		t.add(new Transition(Goal.CHOOSE_WISH_SUIT, EVENT_CHOSE_WISH_SUIT,
			Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, true, null));
		
		///// DROP_CARD_WITH_WISHED_SUIT_OR_DRAW
		
		if (rules.wishOnWish) {
			// Without wishOnWish no row in this goal accepts a wish card, since each other row
			// needs a role bit such as NORMAL_CARD or JOKER that a wish card's event never gets.
			t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_WISH_CARD,
				Goal.CHOOSE_WISH_SUIT, false, null));
		}
		
		// A joker fits regardless of the wished suit; the rows below all require the wished suit,
		// whatever the top card is.
		t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_JOKER,
			Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		
		t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_LOSE_TURN_CARD,
			Goal.END_TURN, false, Goal.DROP_NEXT_LOSE_TURN_OR_PASS));

		t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_DRAW_TWO_CARD,
			Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));

		if (rules.followNeed) {
			t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_DRAW, false, null));
		}
		else {
			t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_PASS, false, null));
		}

		t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_CHANGE_DIRECTION_CARD,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));

		t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_NORMAL_CARD,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));

		// Same choice as for DROP_MATCHING_CARD_OR_DRAW, but the wish stays in force for whoever
		// plays next.
		if (rules.discardAfterDraw) {
			t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, EVENT_DREW_CARD,
					Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS, false, null));
		}
		else {
			t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, EVENT_DREW_CARD,
					Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, true, null));
		}
		
		///// DROP_CARD_WITH_WISHED_SUIT_OR_PASS
		
		if (rules.wishOnWish) {
			t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_WISH_CARD,
					Goal.CHOOSE_WISH_SUIT, false, null));
		}
		
		t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_JOKER,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		
		t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_LOSE_TURN_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_LOSE_TURN_OR_PASS));

		t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_DRAW_TWO_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));

		if (rules.followNeed) {
			t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_DRAW, false, null));
		}
		else {
			t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_PASS, false, null));
		}

		t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_CHANGE_DIRECTION_CARD,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));

		t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_NORMAL_CARD,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		
		// Passing keeps the wish alive: the next player must still match it, since only a drop
		// clears wishedSuit.
		t.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS, EVENT_PASSED,
				Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, true, null));
		
		///// DROP_NEXT_LOSE_TURN_OR_PASS
		
		if (rules.loseTurnOnLoseTurn) {
			
			// With loseTurnOnLoseTurn the skipped player can answer with another lose-turn card or
			// a joker, passing the skip on; otherwise only the pass row below applies, and preMove
			// shows the lose-turn icon for it.
			t.add(new Transition(Goal.DROP_NEXT_LOSE_TURN_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_LOSE_TURN_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_LOSE_TURN_OR_PASS));
		
			t.add(new Transition(Goal.DROP_NEXT_LOSE_TURN_OR_PASS, EVENT_DROPPED_CARD | EVENT_DROPPED_JOKER,
				Goal.END_TURN, false, Goal.DROP_NEXT_LOSE_TURN_OR_PASS));
		
		}
		
		t.add(new Transition(Goal.DROP_NEXT_LOSE_TURN_OR_PASS, EVENT_PASSED,
			Goal.DROP_MATCHING_CARD_OR_DRAW, true, null));
		
		///// DROP_NEXT_DRAW_TWO_CARD_OR_DRAW

		t.add(new Transition(Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_DRAW_TWO_CARD,
			Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));

		// A joker answers a draw-two like another draw-two; applyMove adds two more cards for it
		// when at least two are already owed, so the count grows 2, 4, 6 and so on.
		t.add(new Transition(Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW, EVENT_DROPPED_CARD | EVENT_DROPPED_JOKER,
			Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));

		// After paying a draw-two penalty: with discardAfterDrawTwo the same player goes on, in
		// DROP_MATCHING_CARD_OR_DRAW if drawOneAfterDrawTwo allows one more draw, else in
		// DROP_MATCHING_CARD_OR_PASS; without it play passes on.
		if (rules.discardAfterDrawTwo) {
			if (rules.drawOneAfterDrawTwo) {
				t.add(new Transition(Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW, EVENT_DREW_CARD,
					Goal.DROP_MATCHING_CARD_OR_DRAW, false, null));
			}
			else {
				t.add(new Transition(Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW, EVENT_DREW_CARD,
					Goal.DROP_MATCHING_CARD_OR_PASS, false, null));
			}
		}
		else {
			t.add(new Transition(Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW, EVENT_DREW_CARD,
				Goal.DROP_MATCHING_CARD_OR_DRAW, true, null));
		}
		
		return t;
		
	}
	
	/**
	 * Returns false while a move is waiting; otherwise uses the same mask test as
	 * requestGoalChange, so a move accepted here also finds its transition there. Drop checks need
	 * a top card on the pile.
	 */
	private boolean isMovePossible(Move move) {
		
		if (wait) return false;
		
		boolean possible = false;
		int event = determineMoveEvent(move);
		for (Transition t : transitions) {
			if (t.currentGoal == goal && (t.eventMask & event) == t.eventMask) {
				possible = true;
				break;
			}
		}
		return possible;
		
	}
	
	/**
	 * Makes no legality check of its own; callers test isMovePossible first or rely on a goal's
	 * fallback transition. The Mau icon check runs last because it reads the nextTurnRequested
	 * that processGoal may have just set.
	 */
	private void performMove(Move move) {
		
		if (wait) return;
		
		processGoal(goal, SubGoal.MOVE, move);
		lastMove = move;

		moveHistory.addFirst(move);
		
		wait = true;
		showMauMauIconIfNeeded();
		
	}
	
	/**
	 * Only a drop from the current turn can be undone, since beginTurn empties moveHistory; a
	 * draw, pass or suit choice at the head of the stack blocks undo.
	 */
	public boolean isUndoMovePossible() {
		
		if (wait) return false;
		
		boolean possible = false;
		Move lastMove = moveHistory.peek();
		if (lastMove != null) {
			switch (lastMove.type) {
				case DROP_CARD:
					// only dropping a card can be undone
					possible = true;
					break;
				default:
					possible = false;
					break;
			}
		}
		return possible;
		
	}
	
	/**
	 * Call only after isUndoMovePossible returns true; popping an empty LinkedList throws
	 * NoSuchElementException. It stages the previous goal, runs DEINIT for the current one, fixes
	 * the suit icon while wishedSuit still holds its post-drop value, then returns the card;
	 * update finishes by applying the staged goal and running INIT.
	 */
	public void performUndoMove() {
		
		if (wait) return;
		
		Goal previousGoal = goalHistory.removeFirst();
		Move previousMove = moveHistory.removeFirst();
		goalToSetWhenNextGoalIsNull = goalToSetWhenNextGoalIsNullHistory.removeFirst();
		if (previousGoal != null) {
			setGoal(previousGoal);
			performGoalDeinit();
			preUndoMove(previousGoal, previousMove);
			undoMove(previousMove);
			wait = true;
			undoMove = true;
			moveToUndo = previousMove;
		}
		
	}
	
	/**
	 * Emptying these stacks at every turn start limits undo to the current player's own moves.
	 */
	private void beginTurn() {
		
		goalHistory.clear();
		goalToSetWhenNextGoalIsNullHistory.clear();
		moveHistory.clear();
		wishedSuitHistory.clear();
		
		if (DEBUG) Log.d(TAG, "Player " + hands.indexOf(hand) + " starts its turn. goal: " + goal);
		
	}
	
	/**
	 * Runs before the hand advances, so a flip decides who plays next. Any positive count flips
	 * once: two change-direction cards in one turn reverse direction a single time.
	 */
	private void finishTurn() {
		
		// direction icon
		if (numOfDroppedChangeDirectionCards > 0) {
			changeDirection();
			gameContext.hud.showDirectionIcon(orderIsClockwise);
			numOfDroppedChangeDirectionCards = 0;
		}
		
		// hiding old action icon. probably not the best place for this
		if (hand.isPlayer) {
			gameContext.hud.hideActionIcon();
		}
		
	}
	
	public boolean isPlayerTurn() {
		
		return hand.isPlayer;
		
	}
	
	private void requestNextTurn() {
		
		nextTurnRequested = true;
		
	}
	
	/**
	 * Steps one hand in the current direction with wraparound: with 4 hands, index 3 clockwise
	 * becomes 0 and index 0 counterclockwise becomes 3. The callback runs after hand is updated.
	 */
	private void proceedToNextTurn() {
		
		int handCount = hands.size();
		if (orderIsClockwise) {
			currentHandIndex++;
			if (currentHandIndex >= handCount) {
				currentHandIndex = 0;
			}
		}
		else {
			currentHandIndex--;
			if (currentHandIndex < 0) {
				currentHandIndex = handCount - 1;
			}
		}
		hand = hands.get(currentHandIndex);
		
		if (onNextHand != null) {
			onNextHand.run();
		}
		
	}
	
	private void changeDirection() {
		
		orderIsClockwise = !orderIsClockwise;
		
	}
	
	/**
	 * Sets the goal directly, with no staging and no DEINIT for a previous goal, then runs its
	 * INIT.
	 */
	private void initializeGoals(Goal startingGoal) {
		
		goal = startingGoal;
		goalChanged = false;
		performGoalInit();
		
	}
	
	private void deinitializeGoals() {
		
		performGoalDeinit();
		goal = null;
		
	}

	private void performGoalDeinit() {
		
		processGoal(goal, SubGoal.DEINIT, null);
		
	}
	
	/**
	 * Valid only after setGoal staged newGoal; clearing goalChanged stops update from switching
	 * again next frame.
	 */
	private void performGoalChange() {
		
		goal = newGoal;
		goalChanged = false;
		
		if (DEBUG) Log.d(TAG, "Player " + hands.indexOf(hand) + " changes goal. newGoal: " + newGoal);
		
	}
	
	private void performGoalInit() {
		
		processGoal(goal, SubGoal.INIT, null);
		
	}

	/**
	 * The event is computed before applyMove because it compares against the pile's top card and
	 * the wished suit, both of which a drop changes. While a draw still needs replaying no
	 * transition is looked up, so the goal changes only when the draw completes.
	 */
	private void processGoal(Goal goal, SubGoal subgoal, Move move) {
		
		int event;
		
		if (subgoal == SubGoal.INIT) {
			updateHud(goal, subgoal);
		}
		else if (subgoal == SubGoal.MOVE) {
			event = determineMoveEvent(move);
			preMove(goal, move);
			applyMove(move);
			if (!requestToRepeatMove) {
				requestGoalChange(goal, event);
			}
		}
		else if (subgoal == SubGoal.DEINIT) {
			updateHud(goal, subgoal);
		}
		
	}
	
	/**
	 * Stages a goal for update to apply; refusing null catches a fallback goal that was never set.
	 */
	private void setGoal(Goal newGoal) {
		
		if (newGoal == null) {
			throw new RuntimeException("Requested change to null goal.");
		}
		
		goalChanged = true;
		this.newGoal = newGoal;
		
	}
	
	/**
	 * Takes the first transition matching goal and event, throwing with readable flag names if
	 * none fits, then may request the next turn and stages either the transition's nextGoal or the
	 * stored fallback.
	 */
	private void requestGoalChange(Goal goal, int event) {
		
		Transition transition = null;
		for (Transition t : transitions) {
			if (t.currentGoal == goal && (t.eventMask & event) == t.eventMask) {
				transition = t;
				break;
			}
		}
		if (transition == null) throw new RuntimeException("Can't find matching transition. currentGoal: " + goal + ", event: " + eventToString(event));
		
		if (transition.proceedToNextPlayer) {
			requestNextTurn();
		}
		// This value is sticky. It is overwritten only by transitions that carry one, put back by an
		// undo, and never reset between turns. A later null nextGoal, such as END_TURN on pass,
		// falls back to whatever the last drop stored. For example, a lose-turn card sets
		// DROP_NEXT_LOSE_TURN_OR_PASS as the next player's goal.
		goalToSetWhenNextGoalIsNullHistory.addFirst(goalToSetWhenNextGoalIsNull);
		if (transition.goalToSetWhenNextGoalIsNull != null) {
			goalToSetWhenNextGoalIsNull = transition.goalToSetWhenNextGoalIsNull;
		}
		if (transition.nextGoal != null) {
			setGoal(transition.nextGoal);
		}
		else {
			setGoal(goalToSetWhenNextGoalIsNull);
		}
		
	}
	
	/**
	 * Special roles are exclusive and tested in a fixed order, wish, lose-turn, draw-two, follow,
	 * change-direction, joker, else normal, so if the rules give two roles the same rank the
	 * earlier wins. Match, wished-suit and pair bits are added independently: with pairs, a
	 * non-special hearts king on a hearts queen gives DROPPED_CARD, MATCHING_SUIT,
	 * MATCHING_SUIT_OR_RANK, NORMAL_CARD and CARD_TO_A_PAIR.
	 */
	private int determineMoveEvent(Move move) {
		
		int event = 0;
		
		switch (move.type) {
			case DROP_CARD: {
				event |= EVENT_DROPPED_CARD;
				boolean cardHasSameRankAsTopCard = cardHasSameRankAsTopCard(move.card);
				boolean cardHasSameSuitAsTopCard = cardHasSameSuitAsTopCard(move.card);
				if (cardHasSameRankAsTopCard) event |= EVENT_DROPPED_CARD_WITH_MATCHING_RANK;
				if (cardHasSameSuitAsTopCard) event |= EVENT_DROPPED_CARD_WITH_MATCHING_SUIT;
				if (cardHasSameRankAsTopCard || cardHasSameSuitAsTopCard) event |= EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK;
				if (cardIsWishCard(move.card)) event |= EVENT_DROPPED_WISH_CARD;
				else if (cardIsLoseturnCard(move.card)) event |= EVENT_DROPPED_LOSE_TURN_CARD;
				else if (cardIsDrawTwoCard(move.card)) event |= EVENT_DROPPED_DRAW_TWO_CARD;
				else if (cardIsFollowCard(move.card)) event |= EVENT_DROPPED_FOLLOW_CARD;
				else if (cardIsChangeDirectionCard(move.card)) event |= EVENT_DROPPED_CHANGE_DIRECTION_CARD;
				else if (cardIsJoker(move.card)) event |= EVENT_DROPPED_JOKER;
				else event |= EVENT_DROPPED_NORMAL_CARD;
				if (cardHasWishedSuit(move.card)) event |= EVENT_DROPPED_CARD_WITH_WISHED_SUIT;
				if (cardCreatesPairWithTopCard(move.card)) event |= EVENT_DROPPED_CARD_TO_A_PAIR;
				break;
			}
			case DRAW_CARD: {
				event |= EVENT_DREW_CARD;
				break;
			}
			case PASS: {
				event |= EVENT_PASSED;
				break;
			}
			case SET_WISH_SUIT: {
				event |= EVENT_CHOSE_WISH_SUIT;
				break;
			}
		}
		
		if (event == 0) {
			throw new RuntimeException("Event is 0.");
		}
		
		return event;
		
	}
	
	/**
	 * Drops: a draw-two adds 2 to the debt, a joker adds 2 only when at least 2 are owed, and the
	 * wished suit is saved then cleared. Draws: with nothing owed one card is drawn. With 4 owed
	 * and 3 in the deck: 3 drawn, 1 left, replay; then the deck is empty and the pile holds more
	 * than one card, so it reshuffles and replays; then 1 drawn, done. An empty deck with a
	 * one-card pile drops the debt.
	 */
	private void applyMove(Move move) {
		
		switch (move.type) {
			case DROP_CARD: {
				dropCard(move.card);
				if (cardIsDrawTwoCard(move.card)) {
					numOfCardsToDraw += NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD;
				}
				else if (cardIsJoker(move.card) && numOfCardsToDraw >= NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD) {
					numOfCardsToDraw += NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD;
				}
				else if (cardIsChangeDirectionCard(move.card)) {
					numOfDroppedChangeDirectionCards++;
				}
				wishedSuitHistory.addFirst(wishedSuit);
				if (wishedSuit != CardSuit.UNDEFINED) {
					wishedSuit = CardSuit.UNDEFINED;
				}
				break;
			}
			case DRAW_CARD: {
				if (numOfCardsToDraw == 0 && !requestToRepeatMove) {
					numOfCardsToDraw = 1;
				}
				boolean done = false;
				if (numOfCardsToDraw > 0) {
					if (deck.isEmpty()) {
						if (pile.getSize() > 1) { // as long as there is at least one card under the top card..
							reshuffleDeck();
							requestToRepeatMove = true;
						}
						else {
							numOfCardsToDraw = 0; // it's not likely that this will happen
							done = true;
						}
					}
					else {
						int cardsAvailable = deck.getSize();
						if (cardsAvailable - numOfCardsToDraw < 0) { // not enough?
							drawCards(cardsAvailable);
							numOfCardsToDraw -= cardsAvailable;
							requestToRepeatMove = true;
						}
						else {
							drawCards(numOfCardsToDraw);
							numOfCardsToDraw = 0;
							done = true;
						}
					}
				}
				else {
					done = true;
				}
				if (done) {
					requestToRepeatMove = false;
				}
				break;
			}
			case SET_WISH_SUIT: {
				wishedSuitHistory.addFirst(wishedSuit);
				wishedSuit = move.wishedSuit;
				if (DEBUG) Log.d(TAG, "Player " + hands.indexOf(hand) + " wishes a card with suit. wishedSuit: " + wishedSuit.toShortString());
				break;
			}
		}
		
	}
	
	/**
	 * Only the two penalty goals show a floating icon here, before applyMove clears
	 * numOfCardsToDraw; replayed draws skip it so the icon appears once per penalty.
	 */
	private void preMove(Goal goal, Move move) {
		
		switch (goal) {
			case DROP_MATCHING_CARD_OR_PASS:{
				// nothing
				break;
			}
			case DROP_CARD_WITH_WISHED_SUIT_OR_DRAW: {
				// nothing
				break;
			}
			case DROP_CARD_WITH_WISHED_SUIT_OR_PASS: {
				// nothing
				break;
			}
			case DROP_MATCHING_CARD_OR_DRAW:{
				// nothing
				break;
			}
			case END_TURN: {
				// nothing
				break;
			}
			case CHOOSE_WISH_SUIT: {
				// nothing
				break;
			}
			case DROP_NEXT_LOSE_TURN_OR_PASS: {
				switch (move.type) {
					case PASS: {
						showFloatingIcon(R.drawable.hud_icon_lose_turn);
						break;
					}
				}
				break;
			}
			case DROP_NEXT_DRAW_TWO_CARD_OR_DRAW:{
				switch (move.type) {
					case DRAW_CARD: {
						if (!requestToRepeatMove) {
							showFloatingIcon(iconResidForDrawTwo(numOfCardsToDraw));
						}
						break;
					}
				}
				break;
			}
		}
		
	}

	/**
	 * Runs in update once animations finish. A drop that consumed a wish, seen as a defined suit
	 * at the head of wishedSuitHistory and none now, hides the suit icon; a chosen suit is shown
	 * only after its move settled.
	 */
	private void postMove(Goal goal, Move move) {
		
		switch (move.type) {
			case DROP_CARD: {
				if (wishedSuitHistory.peek() != CardSuit.UNDEFINED && wishedSuit == CardSuit.UNDEFINED) {
					gameContext.hud.hideSuitIcon();
				}
				break;
			}
			case SET_WISH_SUIT: {
				gameContext.hud.showSuitIcon(wishedSuit);
				break;
			}
		}
		
	}
	
	/**
	 * Reverses applyMove: the card goes back, the debt and direction count drop the same way they
	 * rose, and the wished suit comes back from its stack. Joker example: 2 owed, the joker made
	 * it 4; undo sees 4 >= 2 and returns to 2.
	 */
	private void undoMove(Move move) {
		
		switch (move.type) {
			case DROP_CARD: {
				undoDropCard();
				if (cardIsDrawTwoCard(move.card)) {
					numOfCardsToDraw -= NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD;
				}
				else if (cardIsJoker(move.card) && numOfCardsToDraw >= NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD) {
					numOfCardsToDraw -= NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD;
				}
				else if (cardIsChangeDirectionCard(move.card)) {
					numOfDroppedChangeDirectionCards--;
				}
				wishedSuit = wishedSuitHistory.removeFirst();
				break;
			}
			case DRAW_CARD: {
				Log.w(TAG, "Attept to undo draw card.");
				break;
			}
			case SET_WISH_SUIT: {
				wishedSuit = wishedSuitHistory.removeFirst();
				break;
			}
		}
		
	}
	
	/**
	 * Runs before undoMove, while wishedSuit still shows the post-drop state, so the suit icon
	 * reappears when the undone drop had cleared a wish.
	 */
	private void preUndoMove(Goal goal, Move move) {
		
		switch (move.type) {
			case DROP_CARD: {
				if (wishedSuit == CardSuit.UNDEFINED && wishedSuitHistory.peek() != CardSuit.UNDEFINED) {
					gameContext.hud.showSuitIcon(wishedSuitHistory.peek());
				}
				break;
			}
			case SET_WISH_SUIT: {
				gameContext.hud.hideSuitIcon();
				break;
			}
		}
		
	}
	
	private void postUndoMove(Goal goal, Move move) {
		
		
		
	}
	
	/**
	 * Drives the HUD for the human hand only: INIT shows the goal's action icon, with the owed
	 * count for draw-two penalties, and CHOOSE_WISH_SUIT swaps the icon for the suit picker, which
	 * its DEINIT hides. AI hands change nothing here.
	 */
	private void updateHud(Goal goal, SubGoal phase) {
		
		switch (goal) {
			case DROP_MATCHING_CARD_OR_DRAW: {
				switch (phase) {
					case INIT: {
						if (hand.isPlayer) gameContext.hud.showActionIcon(R.drawable.hud_icon_draw_1);
						break;
					}
				}
				break;
			}
			case DROP_CARD_WITH_WISHED_SUIT_OR_DRAW: {
				switch (phase) {
					case INIT: {
						if (hand.isPlayer) gameContext.hud.showActionIcon(R.drawable.hud_icon_draw_1);
						break;
					}
				}
				break;
			}
			case DROP_NEXT_DRAW_TWO_CARD_OR_DRAW: {
				switch (phase) {
					case INIT: {
						if (hand.isPlayer) gameContext.hud.showActionIcon(iconResidForDrawTwo(numOfCardsToDraw));
						break;
					}
				}
				break;
			}
			case DROP_MATCHING_CARD_OR_PASS: {
				switch (phase) {
					case INIT: {
						if (hand.isPlayer) gameContext.hud.showActionIcon(R.drawable.hud_icon_done);
						break;
					}
				}
				break;
			}
			case DROP_CARD_WITH_WISHED_SUIT_OR_PASS: {
				switch (phase) {
					case INIT: {
						if (hand.isPlayer) gameContext.hud.showActionIcon(R.drawable.hud_icon_done);
						break;
					}
				}
				break;
			}
			case DROP_NEXT_LOSE_TURN_OR_PASS: {
				switch (phase) {
					case INIT: {
						if (hand.isPlayer) gameContext.hud.showActionIcon(R.drawable.hud_icon_lose_turn);
						break;
					}
				}
				break;
			}
			case END_TURN: {
				switch (phase) {
					case INIT: {
						if (hand.isPlayer) gameContext.hud.showActionIcon(R.drawable.hud_icon_done);
						break;
					}
				}
				break;
			}
			case CHOOSE_WISH_SUIT: {
				switch (phase) {
					case INIT: {
						if (hand.isPlayer) {
							gameContext.hud.hideActionIcon();
							gameContext.hud.showSuitSelectionLayout();
						}
						break;
					}
					case DEINIT: {
						if (hand.isPlayer) {
							gameContext.hud.hideSuitSelectionLayout();
						}
						break;
					}
				}
			}
		}
		
	}
	
	/**
	 * For the human hand the last two putCard arguments scale by 1 minus getSnapToPhase, so they
	 * reach 0 when that phase is 1.
	 */
	private void dropCard(Card card) {
		
		hand.pickCard(card);
		if (hand.isPlayer) {
			final float snapPhaseInv = 1f - gameContext.grabber.getSnapToPhase();
			pile.putCard(card, 0.7f, 1.5f * snapPhaseInv, 1f * snapPhaseInv);
		}
		else {
			pile.putCard(card);
		}
		gameContext.soundEffectsSystem.playEffect(R.raw.flip1);
		
		if (DEBUG) Log.d(TAG, "Player " + hands.indexOf(hand) + " drops a card. card: " + card.toShortString());
		
	}
	
	/**
	 * The pile's top card is the one the undone drop put there, since undo reaches only the latest
	 * move; the human hand takes it with addCard, AI hands with giveCard.
	 */
	private void undoDropCard() {
		
		Card topCard = pile.pickTopCard();
		if (hand.isPlayer) {
			hand.addCard(topCard);
		}
		else {
			hand.giveCard(topCard);
		}
		gameContext.soundEffectsSystem.playEffect(R.raw.flip2);
		
		if (DEBUG) Log.d(TAG, "Player " + hands.indexOf(hand) + " un-drops a card. card: " + topCard.toShortString());
		
	}
	
	private void drawCard() {
		
		Card card = deck.pickCard();
		hand.giveCard(card);
		gameContext.soundEffectsSystem.playEffect(R.raw.flip1);
		
		if (DEBUG) Log.d(TAG, "Player " + hands.indexOf(hand) + " draws a card. card: " + card.toShortString());
		
	}
	
	/**
	 * One card is drawn at once. Larger counts take all cards from the deck now but hand each over
	 * through a DeferredAction spaced by 0.3 times GameLogic.globalGameSpeedMultiplier, so at
	 * multiplier 1 three cards arrive at 0, 0.3 and 0.6. numOfCardsCurrentlyBeingDrawn holds
	 * update back until every action has run. Counts below 1 throw.
	 */
	private void drawCards(int count) {
		if (count == 1) {
			drawCard();
		}
		else {
	
			if (count < 1) throw new RuntimeException("Draw card with count <1.");
			
			final int finalCardCount = hand.cards.size() + count;
			final int firstCardIndex = hand.cards.size();
			final int lastCardIndex = firstCardIndex + count;
			float delay = 0;
			numOfCardsCurrentlyBeingDrawn = count;
			hand.arrangeCards(count);
			for (int i = firstCardIndex; i < lastCardIndex; i++) {
				final Card card = deck.pickCard();
				final int cardIndex = i;
				DeferredAction action = new DeferredAction(delay) {
					@Override
					public void onAction() {
						hand.giveCardsInBulk(card, cardIndex, finalCardCount);
						gameContext.soundEffectsSystem.playEffect(R.raw.flip1);
						numOfCardsCurrentlyBeingDrawn--;
						if (DEBUG) Log.d(TAG, "Player " + hands.indexOf(hand) + " draws a card. card: " + card.toShortString());
					}
				};
				gameContext.logic.requestAddition(action);
				delay += GameLogic.globalGameSpeedMultiplier * 0.3f;
			}
			
		}
		
	}
	
	/**
	 * Keeps the pile's top card so play continues on it, and shuffles the rest back into the deck.
	 */
	private void reshuffleDeck() {
		
		List<Card> usedCards = pile.pickAllCardsExceptTop();
		deck.reshuffle(usedCards);
		
		if (DEBUG) Log.d(TAG, "Player " + hands.indexOf(hand) + " reshuffles deck.");
		
	}
	
	/**
	 * Acts only when the move just made passes play on and the turn included a drop; one card left
	 * shows hud_icon_mau, an empty hand hud_icon_maumau.
	 */
	private void showMauMauIconIfNeeded() {
		if (!nextTurnRequested) return;
		
		boolean droppedAtLeastOneCard = false;
		for (Move move : moveHistory) {
			if (move.type == MoveType.DROP_CARD) {
				droppedAtLeastOneCard = true;
				break;
			}
		}
		if (!droppedAtLeastOneCard) return;
		
		if (hand.cards.size() == 1) {
			showFloatingIcon(R.drawable.hud_icon_mau);
		}
		else if (hand.cards.size() == 0) {
			showFloatingIcon(R.drawable.hud_icon_maumau);
		}
		
	}
	
	/**
	 * Counts from 2 to 28 in steps of 2 have their own icon; any other count, such as 30, falls
	 * back to the draw-two icon.
	 */
	private int iconResidForDrawTwo(int count) {
		
		int resid = R.drawable.hud_icon_draw_2;
		switch (count) {
			case 2:
				resid = R.drawable.hud_icon_draw_2;
				break;
			case 4:
				resid = R.drawable.hud_icon_draw_4;
				break;
			case 6:
				resid = R.drawable.hud_icon_draw_6;
				break;
			case 8:
				resid = R.drawable.hud_icon_draw_8;
				break;
			case 10:
				resid = R.drawable.hud_icon_draw_10;
				break;
			case 12:
				resid = R.drawable.hud_icon_draw_12;
				break;
			case 14:
				resid = R.drawable.hud_icon_draw_14;
				break;
			case 16:
				resid = R.drawable.hud_icon_draw_16;
				break;
			case 18:
				resid = R.drawable.hud_icon_draw_18;
				break;
			case 20:
				resid = R.drawable.hud_icon_draw_20;
				break;
			case 22:
				resid = R.drawable.hud_icon_draw_22;
				break;
			case 24:
				resid = R.drawable.hud_icon_draw_24;
				break;
			case 26:
				resid = R.drawable.hud_icon_draw_26;
				break;
			case 28:
				resid = R.drawable.hud_icon_draw_28;
				break;
		}
		
		return resid;
		
	}
	
	/**
	 * Borrows a float array from ObjectPool.float4 for the hand's window position and returns it
	 * once the icon is placed.
	 */
	private void showFloatingIcon(int iconResid) {
		
		float[] position = ObjectPool.float4.acquire();
		gameContext.logic.getHandWindowPosition(hand, position, 0);
		gameContext.hud.showFloatingIcon(iconResid, (int) position[0], (int) position[1]);
		ObjectPool.float4.release(position);
		
	}
	
	private boolean cardHasSameRankAsTopCard(Card card) {
		
		Card pileTopCard = pile.getTopCard();
		return card.rank == pileTopCard.rank;
		
	}
	
	/**
	 * A joker on either side counts as a suit match, so a joker goes on any card and any card goes
	 * on a joker through the MATCHING_SUIT_OR_RANK rows.
	 */
	private boolean cardHasSameSuitAsTopCard(Card card) {
		
		Card pileTopCard = pile.getTopCard();
		boolean ok;
		if (cardIsJoker(card) || cardIsJoker(pileTopCard)) {
			ok = true;
		}
		else {
			if (card.suit == pileTopCard.suit) {
				ok = true;
			}
			else {
				ok = false;
			}
		}
		
		return ok;
		
	}

	/**
	 * True only under the pairs rule, for the same suit and a king on a queen or a queen on a
	 * king.
	 */
	private boolean cardCreatesPairWithTopCard(Card card) {
		
		Card pileTopCard = pile.getTopCard();
		return gameContext.rules.pairs && card.suit == pileTopCard.suit &&
				((card.rank == CardRank.KING && pileTopCard.rank == CardRank.QUEEN) ||
				(card.rank == CardRank.QUEEN && pileTopCard.rank == CardRank.KING));
		
	}
		
	/**
	 * An UNDEFINED wish matches no card.
	 */
	private boolean cardHasWishedSuit(Card card) {
		
		return wishedSuit != CardSuit.UNDEFINED && wishedSuit == card.suit;
		
	}
	
	private boolean cardIsJoker(Card card) {
		
		return card.rank == CardRank.JOKER;
		
	}
	
	/**
	 * Each special role is off unless its rules flag is set, and then fits only the rank the rules
	 * assign.
	 */
	private boolean cardIsWishCard(Card card) {
		
		return gameContext.rules.useWishCard && card.rank == gameContext.rules.wishCard;
		
	}
	
	private boolean cardIsLoseturnCard(Card card) {
		
		return gameContext.rules.useLoseTurnCard && card.rank == gameContext.rules.loseTurnCard;
		
	}
	
	private boolean cardIsDrawTwoCard(Card card) {
		
		return gameContext.rules.useDrawTwoCard && card.rank == gameContext.rules.drawTwoCard;
		
	}
	
	private boolean cardIsFollowCard(Card card) {
		
		return gameContext.rules.useFollowCard && card.rank == gameContext.rules.followCard;
		
	}
	
	private boolean cardIsChangeDirectionCard(Card card) {
		
		return gameContext.rules.useChangeDirectionCard && card.rank == gameContext.rules.changeDirectionCard;
		
	}
	
	/**
	 * Maps Utils.randomInt(4) onto the four suits; SPADES is kept for any other value.
	 */
	private CardSuit randomSuit() {

		CardSuit cardSuit = CardSuit.SPADES;
		int num = Utils.randomInt(4);
		switch (num) {
			case 0:
				cardSuit = CardSuit.SPADES;
				break;
			case 1:
				cardSuit = CardSuit.HEARTS;
				break;
			case 2:
				cardSuit = CardSuit.DIAMONDS;
				break;
			case 3:
				cardSuit = CardSuit.CLUBS;
				break;
		}
		return cardSuit;
		
	}
	
	/**
	 * Joins the names of set bits with " | "; 5 gives EVENT_DROPPED_CARD | EVENT_PASSED, and bits
	 * from 16 up are ignored.
	 */
	private String eventToString(int event) {
		
		String msg = "";
		boolean firstFound = false;
		for (int bitIdx = 0; bitIdx < eventFlagsNames.length; bitIdx++) {
			int mask = 1<<bitIdx;
			if ((event & mask) == mask) {
				if (firstFound) {
					msg += " | ";
				}
				msg += eventFlagsNames[bitIdx];
				firstFound = true;
			}
		}
		
		return msg;
		
	}
	
	public void setOnNextHand(Runnable callback) {
		
		onNextHand = callback;
		
	}
	
	/**
	 * Stores only hand index, direction, goal, wished suit and owed cards; the fallback goal, undo
	 * stacks and change-direction count are not written.
	 */
	public void saveState(GameState state) {
		
		state.turnCurrentHandIndex = currentHandIndex;
		state.turnIsOrderClockwise = orderIsClockwise;
		state.turnGoal = goal;
		state.turnWishedSuit = wishedSuit;
		state.turnNumOfCardsToDraw = numOfCardsToDraw;
		
	}
	
	/**
	 * Restores what saveState wrote, wrapping the index by hand count; start then runs INIT and
	 * shows the suit icon from these loaded values.
	 */
	public void loadState(GameState state) {
		
		currentHandIndex = state.turnCurrentHandIndex % hands.size();
		hand = hands.get(currentHandIndex);
		orderIsClockwise = state.turnIsOrderClockwise;
		goal = state.turnGoal;
		wishedSuit = state.turnWishedSuit;
		numOfCardsToDraw = state.turnNumOfCardsToDraw;
		
	}

}
