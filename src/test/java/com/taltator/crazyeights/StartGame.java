package com.taltator.crazyeights;

import com.taltator.crazyeights.game.logic.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game in Robolectric: the application and the activity as Android creates them, the game thread, and the
 * GL stand-in playing the GL thread; prints what the screen shows once the cards are dealt.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        GameDriver game = new GameDriver();
        System.out.println(game.screen());
        game.waitFor("the deal", () -> game.isSettled() && game.shown(com.taltator.crazyeights.R.id.button_sort));
        game.run(5000);
        System.out.println(game.screen());
        game.finish();
    }
}
