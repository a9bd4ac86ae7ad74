/*
 * Checks the game's ads end to end. A local ad server on the manifest's port is given placement
 * rules for the app's package. The activity is started, and the test waits for the fullscreen
 * placement to report an impression. It then checks that the banner sits in the activity's ad
 * layout while resumed and is detached after a pause. After each test the SDK is destroyed and the
 * server stopped.
 */
package com.taltator.crazyeights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitImpression;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import adserver.StandInAdServer;

/** The game's ads: the banner under the game, and the SDK hears the game's activity as its delegate. */
@RunWith(RobolectricTestRunner.class)
public class GameAdsTest {
    /**
     * Assigned inside the test, not in a setup method, so tearDown can stop the server the test
     * started.
     */
    private StandInAdServer server;

    @After
    public void tearDown() {
        // The SDK is destroyed before its server goes away, so nothing is left running into the
        // next test.
        AATKit.destroy();
        server.stop();
    }

    @Test
    public void theBannerShowsWhileTheGameIsResumedAndWhenThePromoHasNoAdTheGameShowsItsFullscreen() throws Exception {
        // the manifest points the SDK at this port; the promo's one network fails (an empty ad id)
        server = new StandInAdServer(8737);
        // The rules are keyed by the app's package name and cover two placements, the fullscreen
        // one the test listens to and the promo one.
        server.putRules("com.taltator.crazyeights.lite", "{\"rules\": ["
                + "{\"placement\": \"fullscreen\", \"type\": \"FULLSCREEN\", \"network\": \"EMPTY\", \"adId\": \"f\"},"
                + "{\"placement\": \"promo\", \"type\": \"FULLSCREEN\", \"network\": \"FACEBOOK\", \"adId\": \"\"}]}");
        Application application = RuntimeEnvironment.getApplication();
        ActivityController<CrazyEightsActivity> controller = Robolectric.buildActivity(CrazyEightsActivity.class).setup();
        List<AATKitImpression> impressions = new ArrayList<>();
        // The id comes from the application, so the listener is attached to the placement the app
        // created at startup rather than a new one.
        int fullscreen = ((CrazyEightsApplication) application).getFullscreenPlacementId();
        AATKit.setImpressionListener(fullscreen, impressions::add);
        // Real-time limit of 10 s for the ad to arrive.
        long end = System.currentTimeMillis() + 10000;
        while (impressions.isEmpty() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper by a second of virtual time so scheduled ad work
            // runs, then sleeps 10 ms so background threads can progress; the loop stops at the
            // first impression or at the deadline.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(10);
        }
        // Exactly one: a timeout gives zero, and a second fullscreen impression in that time also
        // fails.
        assertEquals(1, impressions.size());
        View banner = AATKit.getPlacementView(((CrazyEightsApplication) application).getBannerPlacementId());
        assertSame(controller.get().findViewById(R.id.layout_ads), banner.getParent());
        controller.pause();
        // A null parent after pause shows the activity removed the banner from its layout on
        // pause.
        assertNull(banner.getParent());
    }
}
