/*
 * Checks single adapters on edge cases: a key already in use by another banner, a manifest
 * meta-data switch, a key with too few parts, and query parsing. The adapters are driven directly
 * through AdBasesTest.prepare and a Recorder instead of being built by AdBuilder. Failures are
 * asserted as the exact reason text the adapter passes to its load listener.
 */
package com.taltator.addapptr.internal.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.taltator.addapptr.internal.ad.AdapterTestBase.Recorder;
import com.taltator.addapptr.internal.ad.banners.FeedAdBanner;
import com.taltator.addapptr.internal.ad.fullscreens.YOCFullscreen;
import com.taltator.addapptr.internal.ad.vast.GenericVastAd;
import com.taltator.crazyeights.game.logic.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** The adapters' own slips, each through the adapter as a placement drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterSlipsTest {

    @Test
    public void feedAdBannerReusesThePlacementAnotherBannerMadeActive() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Recorder first = new Recorder();
        // The looper is idled before the second banner loads, so the first banner's load has fully
        // finished when "publisher:reused" is reused.
        AdBasesTest.prepare(new FeedAdBanner(), first).load(activity, "publisher:reused", null);
        shadowOf(Looper.getMainLooper()).idle();
        Recorder second = new Recorder();

        AdBasesTest.prepare(new FeedAdBanner(), second).load(activity, "publisher:reused", null);

        // Each recorder holds just "loaded": the second banner succeeds on a key the first made
        // active, and the first sees no further event.
        assertEquals(List.of("loaded"), first.events);
        assertEquals(List.of("loaded"), second.events);
    }

    @Test
    public void feedAdBannerHidesTheSpinnerWhenTheManifestDisablesIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Writes the flag into the application meta-data of the package info Robolectric keeps,
        // before load, so it is present when the banner reads the manifest while loading.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("com.taltator.addapptr.feedad_disable_spinner", true);
        FeedAdBanner banner = AdBasesTest.prepare(new FeedAdBanner(), new Recorder());
        banner.load(activity, "publisher:spinner", null);

        assertEquals(false, GameDriver.get(banner.getBannerView(), "showLoadingIndicator"));
    }

    @Test
    public void yocFullscreenTellsTheListenerWhenTheKeyIsTooShort() {
        Recorder recorder = new Recorder();

        // "example.com:123" has only two colon-separated parts. load returns false and reports the
        // failure without any looper idle, so the report is synchronous.
        boolean started = AdBasesTest.prepare(new YOCFullscreen(), recorder)
                .load(Robolectric.setupActivity(Activity.class), "example.com:123", null);

        assertFalse(started);
        assertEquals(List.of("failed:adId doesn't have enough arguments."), recorder.events);
    }

    @Test
    public void genericVastSendsTheOnlyPairOfItsQuery() {
        // A query with a single "a=b" pair must come back as a one-entry map.
        assertEquals(Map.of("a", "b"), new GenericVastAd().getParamsMap("a=b"));
    }
}
