/*
 * Robolectric tests that drive the game screen as a player would, through the GameDriver helper,
 * and check hands, pile, icons, preferences and started activities. Each test first writes its
 * settings and, when it needs a fixed position, a saved game state. Only then does it construct a
 * GameDriver, which starts the game from those stored values. It then waits for a condition, acts
 * by dragging, clicking or touching, and asserts on the result. The assertions show how a saved
 * state reads: the turn index and goal come first, then the pile, then the deck, then one hand per
 * player. The last card of the pile and of the deck is its top card.
 */
package com.taltator.crazyeights.game.logic;

import static com.taltator.crazyeights.game.logic.GameDriver.save;
import static com.taltator.crazyeights.game.logic.GameDriver.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.crazyeights.HighscoresActivity;
import com.taltator.crazyeights.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game's jobs on the game screen, run as the player runs them. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * JUnit runs this after every test, passed or failed, so GameDriver.finishAll also runs when
     * an assertion stops a test before its own finish call.
     */
    @After
    public void finish() throws InterruptedException {
        GameDriver.finishAll();
    }

    /**
     * Gives the resource id the ImageView's current drawable was loaded from, as Robolectric's
     * drawable shadow records it, so tests can compare icons with R.drawable ids.
     */
    private static int icon(GameDriver g, int id) {
        return shadowOf(((ImageView) g.activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts the sounds recorded by Robolectric's shadow of the SoundPool reached through the
     * activity's gameResources, soundSystem and soundPool fields; tests compare counts before and
     * after an action rather than absolute values.
     */
    private static int played(GameDriver g) {
        Object pool = GameDriver.get(GameDriver.get(GameDriver.get(g.activity, "gameResources"), "soundSystem"), "soundPool");
        return ((java.util.List<?>) GameDriver.get(shadowOf((android.media.SoundPool) pool), "playedSounds")).size();
    }

    /**
     * No state is saved here, so the game deals fresh with the default settings.
     */
    @Test
    public void startShowsTheSplashWithProgressThenTheDealtGame() throws Exception {
        GameDriver g = new GameDriver();
        TextView progress = g.activity.findViewById(R.id.progress);
        assertTrue(g.activity.findViewById(R.id.layout_splash).isShown());
        // Matches text ending in a space and a percentage from 1% to 99%, so it fails on 0% and on
        // 100%, and the splash must still be up while partial progress shows.
        g.waitFor("progress", () -> progress.getText().toString().matches(".* [1-9][0-9]?%"));
        assertTrue(g.activity.findViewById(R.id.layout_splash).isShown());
        g.waitFor("the splash to go", () -> !g.activity.findViewById(R.id.layout_splash).isShown() && g.turn() != null);
        assertEquals(5, g.hands().get(0).cards.size());
        // Every card lies in the deck, the pile or a hand, so 52 here means one full deck with
        // four players holding five cards each.
        int cards = g.deck().getSize() + g.pile().getSize();
        for (Hand h : g.hands()) cards += h.cards.size();
        assertEquals(52, cards);
        assertEquals(4, g.hands().size());
        g.finish();
    }

    @Test
    public void aDraggedLegalCardIsPlayedAnIllegalOneSpringsBackADropCanBeUndoneAndATouchOnTheDeckDraws() throws Exception {
        GameDriver.setting("autopass", false);
        // The top of the pile is 7H and the top of the deck is 6D; the player's hand is 9H KS 3S.
        save(state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "9H KS 3S", "4C 5C", "4S 5S", "4H 5H"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        // KS matches neither the suit nor the rank of 7H, so it springs back; 9H shares the suit
        // and is accepted.
        g.drag(g.inHand(0, "KS"), 0.5f);
        g.waitFor("spring back", g::isSettled);
        assertEquals("9H KS 3S", g.hand(0));
        assertEquals("7H", g.top());
        g.drag(g.inHand(0, "9H"), 0.5f);
        g.waitFor("the drop", () -> g.isSettled() && g.goal() == Turn.Goal.END_TURN);
        assertEquals("KS 3S", g.hand(0));
        assertEquals("9H", g.top());
        // Undo puts 9H back into the hand and 7H back on top of the pile, restoring three cards.
        g.undo();
        g.waitFor("the card back in hand", () -> g.isSettled() && g.hands().get(0).cards.size() == 3);
        assertEquals("7H", g.top());
        // The deck's top card is touched at its on-screen position, and a down followed by an up
        // counts as a tap that draws 6D, the last card of the deck string.
        float[] deck = g.whereIs(g.deck().getTopCard());
        g.touch(android.view.MotionEvent.ACTION_DOWN, deck[0], deck[1]);
        g.touch(android.view.MotionEvent.ACTION_UP, deck[0], deck[1]);
        g.waitFor("the card from the deck", () -> g.isSettled() && g.hand(0).contains("6D"));
        g.finish();
    }

    @Test
    public void aRestoredGameShowsItsDirectionOfPlay() throws Exception {
        GameState gs = state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "9H KS 3S", "4C 5C", "4S 5S", "4H 5H");
        // Only the saved direction flag differs from the default, so the counterclockwise icon
        // must come from the restored state.
        gs.turnIsOrderClockwise = false;
        save(gs);
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        assertTrue(g.activity.findViewById(R.id.image_direction).isShown());
        assertEquals(R.drawable.hud_icon_direction_counterclockwise, icon(g, R.id.image_direction));
        g.finish();
    }

    @Test
    public void theActionButtonDrawsThenPassesAndIsHiddenWhileItCantAct() throws Exception {
        // Neither KS nor 3S can follow 7H, so the action button starts as a draw.
        save(state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "KS 3S", "4C 5C", "4S 5S", "4H 5H"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        assertEquals(R.drawable.hud_icon_draw_1, icon(g, R.id.button_action));
        g.click(R.id.button_action);
        // After one draw the goal changes from draw to pass, and the hand gains 6D from the top of
        // the deck.
        g.waitFor("the draw", () -> g.isSettled() && g.goal() == Turn.Goal.DROP_MATCHING_CARD_OR_PASS);
        assertEquals("KS 3S 6D", g.hand(0));
        g.waitFor("the pass icon", () -> icon(g, R.id.button_action) == R.drawable.hud_icon_done);
        g.click(R.id.button_action);
        g.waitFor("the AI's turn", () -> !g.turn().isPlayerTurn());
        // Lets pending work run before the button's visibility is checked during the AI's turn.
        g.idle();
        assertFalse(g.shown(R.id.button_action));
        // The hand is unchanged, so passing drew no further card.
        assertEquals("KS 3S 6D", g.hand(0));
        g.finish();
    }

    @Test
    public void afterADrawTwoPenaltyTheNextPlayerStartsWithADraw() throws Exception {
        GameState gs = state(3, Turn.Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW, "3C 2H", "4D 5D 6D", "KS 3S", "4C 5C", "4S 5S", "9C 5C");
        // Player 3 owes two cards for the 2H on top of the pile.
        gs.turnNumOfCardsToDraw = 2;
        save(gs);
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        // Two cards in hand plus the two penalty cards gives four.
        assertEquals(4, g.hand(3).split(" ").length);
        // The penalty does not pass on: the human player then faces an ordinary goal and a
        // one-card draw icon.
        assertEquals(Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, g.goal());
        assertEquals(R.drawable.hud_icon_draw_1, icon(g, R.id.button_action));
        g.finish();
    }

    @Test
    public void aGameSavedAtTheFifthPlayerGoesOnInTurnOrderWithThreePlayersSet() throws Exception {
        GameDriver.setting("number_of_players", "3");
        GameDriver.setting("difficulty", "hard");
        // Five hands are saved although three players are set.
        save(state(4, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "KS 3S", "4C 9H", "4S 5S", "4H 5H", "9C 5C"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        assertEquals("4C", g.hand(1)); // Anna, the wrapped index, plays first
        // Player 1 plays 9H onto 7H, and player 2, with no heart or nine, draws 6D.
        assertEquals("4S 5S 6D", g.hand(2)); // then the third player draws
        g.finish();
    }

    @Test
    public void aDrawTwoKingDroppedToAPairMakesTheNextPlayerDrawTwoUnlessItIsTakenBack() throws Exception {
        GameDriver.setting("autopass", false);
        GameDriver.setting("pairs", true);
        GameDriver.setting("draw_two_card", "king");
        GameDriver.setting("number_of_players", "3");
        GameDriver.setting("difficulty", "hard");
        // Each round saves the same position, starts its own driver and finishes it before the
        // next round reads the save.
        for (boolean takeBack : new boolean[]{false, true}) {
            save(state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 5H", "4D 5D 6D 7D 9D", "QH KH 3S", "4C 4S", "9C 9S"));
            GameDriver g = new GameDriver();
            g.waitForPlayerTurn();
            // QH follows 5H by suit; with pairs on, KH then goes on top of it, and with the king
            // set as the draw-two card it is the card that counts.
            g.drag(g.inHand(0, "QH"), 0.5f);
            g.waitFor("the queen", () -> g.isSettled() && g.goal() == Turn.Goal.END_TURN);
            g.drag(g.inHand(0, "KH"), 0.5f);
            g.waitFor("the pair", () -> g.isSettled() && "KH".equals(g.top()));
            if (takeBack) {
                g.undo();
                g.waitFor("the king back in hand", () -> g.isSettled() && "QH".equals(g.top()));
            }
            g.click(R.id.button_action);
            g.waitFor("the others' turns", () -> !g.turn().isPlayerTurn());
            g.waitForPlayerTurn();
            // the king makes Anna draw two; taken back, the queen makes her miss her turn
            assertEquals(takeBack ? 2 : 4, g.hand(1).split(" ").length);
            // Player 2 cannot follow KH or QH with 9C 9S, draws one card and ends on three cards
            // either way.
            assertEquals(3, g.hand(2).split(" ").length);
            g.finish();
        }
    }

    @Test
    public void autopassEndsTheTurnWhenNoCardCanFollow() throws Exception {
        GameDriver.setting("autopass", true);
        // KS cannot follow 9H by suit or by rank.
        save(state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "9H KS", "4C 5C", "4S 5S", "4H 5H"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        // With autopass on, the turn ends by itself after 9H because no card in hand can follow,
        // so no action click is needed.
        g.drag(g.inHand(0, "9H"), 0.5f);
        g.waitFor("the next player", () -> !g.turn().isPlayerTurn());
        assertEquals("KS", g.hand(0));
        g.finish();
    }

    @Test
    public void aWishCardLetsThePlayerChooseTheSuitWithTheSuitButtonsOnly() throws Exception {
        save(state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "8C KS 3S", "4C 5C", "6C 7C", "4H 5H"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        // The suit buttons start out not clickable, so they take touches only while the choice is
        // open.
        assertFalse(g.activity.findViewById(R.id.button_suit_hearts).isClickable());
        g.drag(g.inHand(0, "8C"), 0.5f);
        g.waitFor("the suit choice", () -> g.isSettled() && g.goal() == Turn.Goal.CHOOSE_WISH_SUIT && g.shown(R.id.layout_suit_selection));
        // The action button stays hidden while a suit must be chosen, so the suit buttons are the
        // only way on.
        assertFalse(g.shown(R.id.button_action));
        g.click(R.id.button_suit_spades);
        g.waitFor("the next player", () -> !g.turn().isPlayerTurn());
        g.idle();
        // The chosen suit is read from the turn's wishedSuit field and also shows as the HUD suit
        // icon.
        assertEquals(CardSuit.SPADES, GameDriver.get(g.turn(), "wishedSuit"));
        assertEquals(R.drawable.hud_icon_suit_spades, icon(g, R.id.image_suit));
        assertFalse(g.activity.findViewById(R.id.layout_suit_selection).isShown());
        assertFalse(g.activity.findViewById(R.id.button_suit_hearts).isClickable());
        g.finish();
    }

    @Test
    public void aNewGameStartedDuringTheSuitChoiceTakesTheSuitButtonsAway() throws Exception {
        save(state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "8C KS 3S", "4C 5C", "6C 7C", "4H 5H"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        g.drag(g.inHand(0, "8C"), 0.5f);
        g.waitFor("the suit choice", () -> g.isSettled() && g.shown(R.id.layout_suit_selection));
        g.click(R.id.button_new_game);
        // Five cards in hand mark the new deal; the suit layout and its buttons must be gone even
        // though no suit was ever chosen.
        g.waitFor("the new deal", () -> g.isSettled() && g.hands().get(0).cards.size() == 5);
        assertFalse(g.activity.findViewById(R.id.layout_suit_selection).isShown());
        assertFalse(g.activity.findViewById(R.id.button_suit_spades).isClickable());
        g.finish();
    }

    @Test
    public void aHardOpponentPlaysAMatchingCardAndDrawsWithoutOne() throws Exception {
        GameDriver.setting("difficulty", "hard");
        GameDriver.setting("number_of_players", "3");
        // Player 1 moves first here, so the test checks its moves and player 2's moves before the
        // human's turn.
        save(state(1, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "KS 3S", "4C 9H", "4S 5S"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        assertEquals("4C", g.hand(1));
        assertEquals("4S 5S 6D", g.hand(2));
        assertEquals("9H", g.top());
        g.finish();
    }

    @Test
    public void sortOrdersTheHandAndTheScrollerTurnsItsFan() throws Exception {
        save(state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "KS 3S 9H 3H", "4C 5C", "4S 5S", "4H 5H"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        g.click(R.id.button_sort);
        // The first click sorts by rank, with 3H before 3S for the equal threes.
        g.waitFor("sorted", () -> g.hand(0).equals("3H 3S 9H KS"));
        g.click(R.id.button_sort);
        // The second click sorts by suit, hearts first, and by rank within each suit.
        g.waitFor("sorted by suit", () -> g.hand(0).equals("3H 9H 3S KS"));
        g.waitFor("the fan at rest", g::isSettled);
        float x = g.whereIs(g.inHand(0, "3H"))[0];
        View scroller = g.activity.findViewById(R.id.drag_hand);
        float y = scroller.getHeight() / 2f;
        // A drag from x 100 to x 250 across the middle of the hand scroller must move its scroll
        // position below zero while the finger is still down.
        scroller.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, y, 0));
        scroller.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 250, y, 0));
        assertTrue("the thumb follows the finger", scroller.getScrollX() < 0);
        scroller.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 250, y, 0));
        // After the finger lifts, the fan gets time to move, and 3H must end more than 20 pixels
        // from where it was before the drag.
        g.run(1500);
        assertTrue(Math.abs(g.whereIs(g.inHand(0, "3H"))[0] - x) > 20);
        g.finish();
    }

    @Test
    public void specialCardsFollowTheSettings() throws Exception {
        GameDriver.setting("autopass", false);
        // The seven is set as the draw-two card.
        GameDriver.setting("draw_two_card", "seven");
        GameDriver.setting("number_of_players", "3");
        GameDriver.setting("difficulty", "hard");
        save(state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D 8D", "7C KS", "4S 5S", "4D 9S"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        // 7C follows 7H by rank and makes the next player draw two.
        g.drag(g.inHand(0, "7C"), 0.5f);
        g.waitFor("the drop", () -> g.isSettled() && g.goal() == Turn.Goal.END_TURN);
        g.click(R.id.button_action);
        g.waitForPlayerTurn();
        // Player 1 draws 8D and then 6D from the deck 4D 5D 6D 8D, so they are appended in that
        // order.
        assertEquals("4S 5S 8D 6D", g.hand(1));
        g.finish();
    }

    @Test
    public void anAceTurnsTheDirectionAndAQueenMakesTheNextPlayerMissATurn() throws Exception {
        GameDriver.setting("autopass", false);
        GameDriver.setting("difficulty", "hard");
        save(state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "AH KS", "4C 5C", "4S 5S", "QH 9D"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        // AH follows 7H and reverses the order, so player 3 moves next.
        g.drag(g.inHand(0, "AH"), 0.5f);
        g.waitFor("the drop", () -> g.isSettled() && g.goal() == Turn.Goal.END_TURN);
        g.click(R.id.button_action);
        g.waitFor("the others' turns", () -> !g.turn().isPlayerTurn());
        g.waitForPlayerTurn();
        assertEquals(R.drawable.hud_icon_direction_counterclockwise, icon(g, R.id.image_direction));
        // Player 3 answers with QH, so player 2 misses a turn and keeps 4S 5S.
        assertEquals("QH", g.top());
        assertEquals("4S 5S", g.hand(2));
        // Player 1 has no heart or queen for QH and draws 6D.
        assertEquals("4C 5C 6D", g.hand(1));
        g.finish();
    }

    @Test
    public void theRoundEndsWithTheScoresKeptAndPlayAgainDealsANewRound() throws Exception {
        GameDriver.setting("autopass", false);
        GameDriver.setting("winning_score", "20");
        GameDriver.setting("score_player_1", "15");
        save(state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "9H", "4C 5C", "4S 5S", "4H 5H"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        // The pause is waited for until the game thread is in WAITING state, so the scores screen
        // changes the stored scores while the game thread is not running.
        g.controller.pause(); // the scores screen clears the current game's scores
        Thread game = (Thread) GameDriver.get(GameDriver.get(g.activity, "game"), "game");
        g.waitFor("the game's pause", () -> game.getState() == Thread.State.WAITING);
        ListView list = Robolectric.buildActivity(HighscoresActivity.class).setup().get().findViewById(R.id.highscores_listView);
        // The test clicks list item 11 and then confirms the dialog that opens.
        shadowOf(list).performItemClick(11);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameDriver.idle();
        // Resuming lets the game pick up the cleared scores before the round is played.
        g.controller.resume();
        g.waitForPlayerTurn();
        // 9H is the player's last card, so dropping it and ending the turn ends the round.
        g.drag(g.inHand(0, "9H"), 0.5f);
        g.waitFor("the drop", () -> g.isSettled() && g.goal() == Turn.Goal.END_TURN);
        g.click(R.id.button_action);
        g.waitFor("the scores", () -> g.shown(R.id.layout_scores));
        String scores = ((TextView) g.activity.findViewById(R.id.text_scores)).getText().toString();
        // The winner scores the cards left in the other hands: 4+5 three times gives 27, added to
        // a score of 0 because the stored 15 was cleared.
        assertTrue(scores, scores.startsWith("You: 0 + 27 = 27\nAnna: 0"));
        // 27 reaches the winning score of 20, so a win is counted and the stored running score
        // goes back to 0.
        assertEquals("1", GameDriver.pref("wins_player_1"));
        assertEquals("0", GameDriver.pref("score_player_1"));
        // The action and sort buttons are hidden while the scores are shown.
        assertFalse(g.shown(R.id.button_action));
        assertFalse(g.shown(R.id.button_sort));
        g.click(R.id.button_play_again);
        g.waitFor("the new round", () -> !g.shown(R.id.layout_scores) && g.turn() != null && g.hands().get(0).cards.size() == 5);
        g.finish();
    }

    @Test
    public void theGameIsSavedOnPauseAndGoesOnAtTheNextStartUnlessTheSaveCantBeRead() throws Exception {
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        String hand = g.hand(0);
        String top = g.top();
        g.finish();
        GameDriver again = new GameDriver();
        // The second driver starts with no new save, so its hand and top card can only come from
        // what the first driver stored.
        again.waitFor("the restored game", () -> again.turn() != null);
        assertEquals(hand, again.hand(0));
        assertEquals(top, again.top());
        again.finish();
        // Mode 0 is Context.MODE_PRIVATE; the file is overwritten with a single byte, so the saved
        // game can no longer be read.
        try (java.io.OutputStream out = org.robolectric.RuntimeEnvironment.getApplication().openFileOutput("gamestate", 0)) {
            out.write(1);
        }
        GameDriver fresh = new GameDriver();
        // An unreadable save leads to a fresh deal of five cards rather than a failed start.
        fresh.waitFor("a new game", () -> fresh.isSettled() && fresh.hands().get(0).cards.size() == 5);
        fresh.finish();
    }

    @Test
    public void newGameDealsByTheSettingsAndPlaysSoundUnlessMuted() throws Exception {
        GameDriver g = new GameDriver();
        g.waitFor("the deal", () -> g.isSettled() && g.shown(R.id.button_sort));
        // With the default settings, dealing plays at least one sound.
        assertTrue(played(g) > 0);
        GameDriver.setting("number_of_players", "3");
        GameDriver.setting("deal_cards", "7");
        GameDriver.setting("card_set", "seven_to_ace");
        GameDriver.setting("sound_effects_enabled", false);
        GameDriver.setting("speed", "fast");
        g.click(R.id.button_settings);
        // Hands the settings screen's intent back with result code 2, as the settings activity's
        // result would arrive.
        shadowOf(g.activity).receiveResult(shadowOf(g.activity).getNextStartedActivityForResult().intent, 2, null);
        g.waitFor("the new deal", () -> g.isSettled() && g.hands().size() == 3 && g.shown(R.id.button_sort));
        assertEquals(7, g.hands().get(0).cards.size());
        // The fast speed setting shows up as a global speed multiplier of 0.75.
        assertEquals(0.75f, GameLogic.globalGameSpeedMultiplier, 0f);
        int cards = g.deck().getSize() + g.pile().getSize();
        for (Hand h : g.hands()) cards += h.cards.size();
        // 32 is one deck of eight ranks, seven to ace, in four suits.
        assertEquals(32, cards);
        int before = played(g);
        g.click(R.id.button_new_game);
        g.waitFor("another deal", () -> g.isSettled() && g.shown(R.id.button_sort));
        // With sound effects off, the next deal adds no played sound.
        assertEquals(before, played(g));
        g.finish();
    }

    @Test
    public void aSixToAceDealTooBigForOneDeckGetsTwoSixToAceDecks() throws Exception {
        GameDriver.setting("number_of_players", "5");
        GameDriver.setting("deal_cards", "8");
        GameDriver.setting("card_set", "six_to_ace");
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn(); // no AI moves a card while the cards are counted
        int cards = g.deck().getSize() + g.pile().getSize();
        for (Hand h : g.hands()) cards += h.cards.size();
        // Five players with eight cards each need 40 cards, more than the 36 of one six-to-ace
        // deck of nine ranks, so two such decks give 72.
        assertEquals(72, cards);
        g.finish();
    }

    @Test
    public void aNewCardStyleIsLoadedBehindTheLoadingIndicator() throws Exception {
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        // The texture name on a hand card shows which card style is loaded.
        assertEquals("cards_french", g.hands().get(0).cards.get(0).renderable.mesh.textureSourceDrawable);
        GameDriver.setting("card_style", "international");
        g.click(R.id.button_settings);
        // Result code 3 is fed back after the card style setting changes, and the loading
        // indicator is then watched for.
        shadowOf(g.activity).receiveResult(shadowOf(g.activity).getNextStartedActivityForResult().intent, 3, null);
        View loading = g.activity.findViewById(R.id.loading);
        org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (!loading.isShown() && System.currentTimeMillis() < end) { // one UI task at a time: it is up for a frame
            if (main.isIdle()) Thread.sleep(2); else main.runOneTask();
        }
        assertTrue(loading.isShown());
        g.waitFor("the new style", () -> !loading.isShown());
        assertEquals("cards_international", g.hands().get(0).cards.get(0).renderable.mesh.textureSourceDrawable);
        g.finish();
    }

    @Test
    public void theMenuOpensHelpAboutScoresAndMoreGamesRateThisGameAndBack() throws Exception {
        // 31 minutes of stored play time is enough for the rate prompt to open at start.
        GameDriver.setting("total_time_played_millis", 31 * 60 * 1000L);
        GameDriver g = new GameDriver();
        g.waitFor("the rate prompt", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(g.activity.getString(R.string.rate_this_game_dialog_message),
            shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Showing the prompt moves the next prompt time to 90 minutes of play.
        assertEquals(90 * 60 * 1000L, android.preference.PreferenceManager.getDefaultSharedPreferences(g.activity)
            .getLong("next_rate_this_game_time_millis", 0));
        g.click(R.id.button_help);
        assertEquals("help", shadowOf(g.activity).getNextStartedActivity().getStringExtra("htmlBaseName"));
        g.click(R.id.button_info);
        assertEquals("about", shadowOf(g.activity).getNextStartedActivity().getStringExtra("htmlBaseName"));
        g.click(R.id.button_highscores);
        assertEquals(com.taltator.crazyeights.HighscoresActivity.class.getName(),
            shadowOf(g.activity).getNextStartedActivity().getComponent().getClassName());
        g.click(R.id.button_moregames);
        android.content.Intent more = shadowOf(g.activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, more.getAction());
        assertEquals("http://publisher.example/play", more.getDataString());
        // Back moves the task to the background instead of finishing the activity.
        g.activity.onBackPressed();
        assertTrue(shadowOf(g.activity).isTaskMovedToBack());
        assertFalse(g.activity.isFinishing());
        g.finish();
    }

    @Test
    public void aDeviceOfferingOpenGlEs2GetsTheGlEs2Renderer() throws Exception {
        android.content.pm.ConfigurationInfo info = new android.content.pm.ConfigurationInfo();
        // 0x20000 is version 2.0 in Android's encoding, with the major version in the upper 16
        // bits.
        info.reqGlEsVersion = 0x20000;
        android.app.ActivityManager am = (android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication()
            .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(info);
        GameDriver g = new GameDriver();
        assertTrue(g.view.getRenderInfo() instanceof com.taltator.crazyeights.game.GameRendererGL20);
        g.waitForPlayerTurn();
        g.finish();
    }

    @Test
    public void anEasyOpponentSometimesDrawsDespiteAMatchingCard() throws Exception {
        GameDriver.setting("number_of_players", "2");
        GameDriver.setting("difficulty", "easy");
        java.lang.reflect.Field random = com.taltator.crazyeights.game.Utils.class.getDeclaredField("random");
        random.setAccessible(true);
        ((java.util.Random) random.get(null)).setSeed(2); // with this seed the easy opponent's first choice is to draw
        save(state(1, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "KS 3S", "4C 9H"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        // 7H stays on top although 9H could follow it, so the easy opponent drew.
        assertEquals("7H", g.top());
        g.finish();
    }
}
