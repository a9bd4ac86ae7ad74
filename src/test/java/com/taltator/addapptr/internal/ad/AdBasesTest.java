/*
 * Tests the shared behaviour of the Ad base classes through the EmptyBanner and EmptyFullscreen
 * adapters, and the ViewableImpressionTracker on its own. Each ad's listener callbacks are
 * recorded as strings in an AdapterTestBase.Recorder, and the whole ordered list is compared, so
 * both missing and extra events fail. Timed behaviour is driven by idling the Robolectric main
 * looper for a set duration. prepare, which wires both listeners, is also used by other tests in
 * this package.
 */
package com.taltator.addapptr.internal.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.taltator.addapptr.internal.ad.banners.EmptyBanner;
import com.taltator.addapptr.internal.ad.fullscreens.EmptyFullscreen;
import com.taltator.addapptr.internal.module.ViewableImpressionTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdBasesTest {

    /**
     * Generic in the ad's type so callers keep the concrete adapter and can chain load on the
     * result.
     */
    static <T extends Ad> T prepare(T ad, AdapterTestBase.Recorder recorder) {
        ad.setLoadListener(recorder);
        ad.setInteractionListener(recorder);
        return ad;
    }

    @Test
    public void bannerReportsOneLoadResultAndClickResumesOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdapterTestBase.Recorder recorder = new AdapterTestBase.Recorder();
        EmptyBanner banner = prepare(new EmptyBanner(), recorder);

        // The rest of the sequence pokes at the guards: a failure after a successful load, a
        // double resume and a click after unload.
        banner.load(activity, "key", null);
        banner.notifyListenerThatAdFailedToLoad("late");
        assertNotNull(banner.getBannerView());
        banner.notifyListenerPauseForAd();
        banner.notifyListenerThatAdWasClicked();
        banner.pause();
        banner.resume(activity);
        banner.resume(activity);
        banner.unload();
        banner.notifyListenerThatAdWasClicked();

        // Only five of the calls leave an event. The failure reported after "loaded" is dropped,
        // resume runs twice yet gives a single "resume", and the click after unload records
        // nothing.
        assertEquals(List.of("loaded", "empty", "pause", "clicked", "resume"), recorder.events);
    }

    @Test
    public void fullscreenShowRunsTheWholeCycleAndCountsViewableAfterOneSecond() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdapterTestBase.Recorder recorder = new AdapterTestBase.Recorder();
        EmptyFullscreen fullscreen = prepare(new EmptyFullscreen(), recorder);

        fullscreen.load(activity, "key", null);
        // showInternal yields "pause" and "shown", and resume adds "resume". Idling 1100 ms then
        // passes the one-second threshold, so "viewable" comes last.
        fullscreen.showInternal();
        fullscreen.resume(activity);
        // 1100 ms rather than exactly 1000, so a check scheduled right at one second has surely
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(List.of("loaded", "empty", "pause", "shown", "resume", "viewable"), recorder.events);
    }

    @Test
    public void viewableImpressionTrackerCountsAfterPauseAndResume() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // This view is never attached to a window, so the override makes it claim its whole
        // 100x100 area is visible on screen.
        View view = new View(activity) {
            @Override
            public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
                r.set(0, 0, 100, 100);
                return true;
            }
        };
        view.layout(0, 0, 100, 100);
        List<String> events = new ArrayList<>();
        ViewableImpressionTracker tracker = new ViewableImpressionTracker(new ViewableImpressionTracker.Delegate() {
            @Override public void onViewableImpressionDetected() { events.add("viewable"); }
            @Override public boolean hasExpired() { return false; }
        }, view);

        // Pause and resume happen before any time passes. The single "viewable" after 1500 ms
        // shows that tracking restarts after resume and is counted once.
        tracker.pause();
        tracker.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals(List.of("viewable"), events);
    }
}
