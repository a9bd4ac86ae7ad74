package com.taltator.crazyeights;

import com.taltator.addapptr.AATKit;
import com.taltator.crazyeights.game.logic.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.StandInAdServer;

/**
 * Starts the game in Robolectric: the application and the activity as Android creates them, the game thread, and the
 * GL stand-in playing the GL thread; prints what the screen shows once the cards are dealt. The stand-in ads server
 * on the port the manifest names serves the app's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        StandInAdServer server = new StandInAdServer(8737);
        server.putRules("com.taltator.crazyeights.lite", "{\"rules\": ["
                + "{\"placement\": \"banner\", \"type\": \"BANNER\", \"network\": \"ADMOB\", \"adId\": \"banner-1\", \"bannerSize\": \"Banner320x53\"},"
                + "{\"placement\": \"fullscreen\", \"type\": \"FULLSCREEN\", \"network\": \"ADMOB\", \"adId\": \"fullscreen-1\"},"
                + "{\"placement\": \"promo\", \"type\": \"FULLSCREEN\", \"network\": \"ADMOB\", \"adId\": \"promo-1\"}]}");
        GameDriver game = new GameDriver();
        System.out.println(game.screen());
        game.waitFor("the deal", () -> game.isSettled() && game.shown(com.taltator.crazyeights.R.id.button_sort));
        game.run(5000);
        System.out.println(game.screen());
        System.out.println(AATKit.getDebugInfo());
        game.finish();
        server.stop();
    }
}
