/*
 * Each test starts from a fresh Robolectric activity. load builds an ad with AdBuilder from an
 * AdConfig, attaches a Recorder as both of its listeners and loads it. It then idles the main
 * looper, so callbacks posted during loading have arrived before the recorder is returned. click
 * and show idle after acting too, so a test can assert on recorder.events straight away.
 */
package com.taltator.addapptr.internal.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.AdType;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.InternalAccess;
import com.taltator.addapptr.MediationType;
import com.taltator.addapptr.internal.AdBuilder;
import com.taltator.addapptr.internal.config.AdConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** What the network adapter tests share: an ad built by AdBuilder from a config as a placement builds it, and what it reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class AdapterTestBase {

    /**
     * Events keep the order of the callbacks. The ad field is set by load so a test can reach the
     * adapter AdBuilder chose. A reward is recorded as "reward" when null, otherwise as
     * "reward:name=value"; for example name coins with value 1 gives "reward:coins=1".
     */
    static class Recorder implements Ad.LoadListener, Ad.InteractionListener {
        final List<String> events = new ArrayList<>();
        Ad ad;

        @Override public void onAdLoaded(Ad ad) { events.add("loaded"); }
        @Override public void onAdFailedToLoad(Ad ad, String reason) { events.add("failed:" + reason); }
        @Override public void onAdShown(Ad ad) { events.add("shown"); }
        @Override public void onAdClicked(Ad ad) { events.add("clicked"); }
        @Override public void onPauseForAd(Ad ad) { events.add("pause"); }
        @Override public void onResumeAfterAd(Ad ad) { events.add("resume"); }
        @Override public void onShowingEmpty(Ad ad) { events.add("empty"); }
        @Override public void onUserEarnedIncentive(Ad ad, AATKitReward reward) {
            events.add(reward == null ? "reward" : "reward:" + reward.getName() + "=" + reward.getValue());
        }
        @Override public void onViewableImpression(Ad ad) { events.add("viewable"); }
        @Override public void onAdExpired(Ad ad) { events.add("expired"); }
    }

    Activity activity;

    @Before
    public void setUpActivity() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the ad for a config and loads it; the returned recorder holds what it reported. */
    Recorder load(AdNetwork network, AdType type, String adId, BannerSize size, MediationType mediation) throws Exception {
        // The same adId and size go both into the config and into the load call, and the placement
        // name is always "placement".
        AdConfig config = new AdConfig(type, network, adId, 1, 100, "placement", size, mediation, 1.0, false, null);
        Recorder recorder = new Recorder();
        Ad ad = recorder.ad = new AdBuilder().build(config);
        // The config and both listeners are set before load, so a failure an adapter reports
        // synchronously while loading is still recorded.
        ad.setConfig(config);
        ad.setLoadListener(recorder);
        ad.setInteractionListener(recorder);
        ad.load(activity, adId, size);
        idle();
        return recorder;
    }

    Recorder load(AdNetwork network, AdType type, String adId, BannerSize size) throws Exception {
        // Defaults to waterfall mediation; only callers that need another mediation type use the
        // five-argument form.
        return load(network, type, adId, size, MediationType.WATERFALL);
    }

    static void click(Ad banner) {
        ((BannerAd) banner).getBannerView().performClick();
        idle();
    }

    static void show(Ad fullscreen) {
        // The cast throws ClassCastException for an ad that is not a FullscreenAd, such as a
        // banner or native ad.
        InternalAccess.show((FullscreenAd) fullscreen);
        idle();
    }

    static List<String> list(String... events) {
        // Returns an immutable list for comparison with a Recorder's events; List.of rejects null
        // elements.
        return List.of(events);
    }
}
