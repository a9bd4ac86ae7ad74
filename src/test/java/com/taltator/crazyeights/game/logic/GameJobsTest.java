package com.taltator.crazyeights.game.logic;

import static com.taltator.crazyeights.game.logic.GameDriver.save;
import static com.taltator.crazyeights.game.logic.GameDriver.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.crazyeights.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's jobs on the game screen, run as the player runs them. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    private static int icon(GameDriver g, int id) {
        return shadowOf(((ImageView) g.activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheSplashWithProgressThenTheDealtGame() throws Exception {
        GameDriver g = new GameDriver();
        TextView progress = g.activity.findViewById(R.id.progress);
        assertTrue(g.activity.findViewById(R.id.layout_splash).isShown());
        g.waitFor("progress", () -> progress.getText().toString().matches(".* [1-9][0-9]?%"));
        assertTrue(g.activity.findViewById(R.id.layout_splash).isShown());
        g.waitFor("the splash to go", () -> !g.activity.findViewById(R.id.layout_splash).isShown() && g.turn() != null);
        assertEquals(5, g.hands().get(0).cards.size());
        int cards = g.deck().getSize() + g.pile().getSize();
        for (Hand h : g.hands()) cards += h.cards.size();
        assertEquals(52, cards);
        assertEquals(4, g.hands().size());
        g.finish();
    }

    @Test
    public void aDraggedLegalCardIsPlayedAnIllegalOneSpringsBackAndADropCanBeUndone() throws Exception {
        save(state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "9H KS 3S", "4C 5C", "4S 5S", "4H 5H"));
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        g.drag(g.inHand(0, "KS"), 0.5f);
        g.waitFor("spring back", g::isSettled);
        assertEquals("9H KS 3S", g.hand(0));
        assertEquals("7H", g.top());
        g.drag(g.inHand(0, "9H"), 0.5f);
        g.waitFor("the drop", () -> g.isSettled() && g.goal() == Turn.Goal.END_TURN);
        assertEquals("KS 3S", g.hand(0));
        assertEquals("9H", g.top());
        g.undo();
        g.waitFor("the card back in hand", () -> g.isSettled() && g.hands().get(0).cards.size() == 3);
        assertEquals("7H", g.top());
        g.finish();
    }

    @Test
    public void aRestoredGameShowsItsDirectionOfPlay() throws Exception {
        GameState gs = state(0, Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, "3C 7H", "4D 5D 6D", "9H KS 3S", "4C 5C", "4S 5S", "4H 5H");
        gs.turnIsOrderClockwise = false;
        save(gs);
        GameDriver g = new GameDriver();
        g.waitForPlayerTurn();
        assertTrue(g.activity.findViewById(R.id.image_direction).isShown());
        assertEquals(R.drawable.hud_icon_direction_counterclockwise, icon(g, R.id.image_direction));
        g.finish();
    }
}
