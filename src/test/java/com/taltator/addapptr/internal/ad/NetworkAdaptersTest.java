/*
 * Runs each network's adapters through AdapterTestBase: an ad is built and loaded for a network,
 * type, key and size, then clicked or shown. Every Recorder's full event list is compared in
 * order. Besides the success paths, keys with an empty or invalid part check the exact failure
 * reason each adapter reports. The APPNEXUS and PUBNATIVE tests first reconfigure ConsentHelper
 * with a default AATKitRuntimeConfiguration for the test's activity.
 */
package com.taltator.addapptr.internal.ad;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltator.addapptr.AATKitRuntimeConfiguration;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.AdType;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.MediationType;
import com.taltator.addapptr.internal.ConsentHelper;

import org.junit.Test;


/** Each network's adapters load, show and report through the network's SDK stand-in. */
public class NetworkAdaptersTest extends AdapterTestBase {

    @Test
    public void appNexusBannerInterstitialAndNativeAdReportThroughTheirSdk() throws Exception {
        ConsentHelper.INSTANCE.reconfigure(new AATKitRuntimeConfiguration(), activity);
        Recorder b = load(AdNetwork.APPNEXUS, AdType.BANNER, "1234", BannerSize.Banner320x53);
        ((ViewGroup) ((BannerAd) b.ad).getBannerView()).getChildAt(0).performClick();
        Recorder i = load(AdNetwork.APPNEXUS, AdType.FULLSCREEN, "5678", null);
        show(i.ad);
        Recorder n = load(AdNetwork.APPNEXUS, AdType.NATIVE, "9012", null);
        FrameLayout layout = new FrameLayout(activity);
        ((NativeAd) n.ad).attachToLayout(layout, null, null, null);
        layout.performClick();

        // A click shows up as "pause" then "clicked". A shown fullscreen gives "pause" then
        // "shown", with no "resume" following here.
        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown"), i.events);
        assertEquals(list("loaded", "pause", "clicked"), n.events);
    }

    @Test
    public void pubNativeBannerRewardedAndNativeAdReportThroughTheirSdk() throws Exception {
        ConsentHelper.INSTANCE.reconfigure(new AATKitRuntimeConfiguration(), activity);
        // For PUBNATIVE the part after the token is the zone. The later key "token:" has an empty
        // zone and fails with "No zone id".
        Recorder b = load(AdNetwork.PUBNATIVE, AdType.BANNER, "token:zone", BannerSize.Banner300x250);
        click(b.ad);
        Recorder v = load(AdNetwork.PUBNATIVE, AdType.REWARDED, "RewardedVideo:token:video", null);
        show(v.ad);
        Recorder n = load(AdNetwork.PUBNATIVE, AdType.NATIVE, "token:native", null);
        Recorder f = load(AdNetwork.PUBNATIVE, AdType.BANNER, "token:", BannerSize.Banner320x53);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        // The rewarded video runs the full cycle. Its reward is recorded as the plain "reward"
        // string, which AdapterTestBase.Recorder writes for a null reward.
        assertEquals(list("loaded", "pause", "shown", "reward", "resume"), v.events);
        // This native ad is neither attached nor clicked, so "loaded" is its only event.
        assertEquals(list("loaded"), n.events);
        assertEquals(list("failed:error code: No zone id"), f.events);
    }

    @Test
    public void oguryBannerIsClickedAndRewardedVideoRewards() throws Exception {
        Recorder b = load(AdNetwork.OGURY, AdType.BANNER, "asset:unit-1", BannerSize.Banner320x53);
        click(b.ad);
        Recorder v = load(AdNetwork.OGURY, AdType.REWARDED, "RewardedVideo:asset:unit-2", null);
        show(v.ad);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        // This network's reward arrives named "reward" with value 1, and no "resume" is recorded.
        assertEquals(list("loaded", "pause", "shown", "reward:reward=1", "resume"), v.events);
    }

    @Test
    public void smaatoBannerLoadsAndInterstitialShowsBesideARewardedVideoButAnEmptyAdSpaceFails() throws Exception {
        // A SMAATO key with an empty ad space before the colon (":pub") fails with
        // INVALID_REQUEST. The rewarded video loaded alongside it is never shown, so it records
        // only "loaded".
        Recorder b = load(AdNetwork.SMAATO, AdType.BANNER, "space:pub", BannerSize.Banner768x90);
        Recorder f = load(AdNetwork.SMAATO, AdType.BANNER, ":pub", BannerSize.Banner320x53);
        Recorder i = load(AdNetwork.SMAATO, AdType.FULLSCREEN, "space:pub", null);
        Recorder v = load(AdNetwork.SMAATO, AdType.REWARDED, "RewardedVideo:space:pub", null);
        show(i.ad);

        assertEquals(list("loaded"), b.events);
        assertEquals(list("failed:INVALID_REQUEST"), f.events);
        assertEquals(list("loaded", "pause", "shown"), i.events);
        assertEquals(list("loaded"), v.events);
    }

    @Test
    public void criteoBannerAndInterstitialLoadOnABid() throws Exception {
        // The CRITEOSDK key "publisher:" has an empty unit and gets no bid, so load fails with the
        // adapter's no-bid message.
        Recorder b = load(AdNetwork.CRITEOSDK, AdType.BANNER, "publisher:banner", BannerSize.Banner320x53);
        click(b.ad);
        Recorder i = load(AdNetwork.CRITEOSDK, AdType.FULLSCREEN, "publisher:unit", null);
        show(i.ad);
        Recorder none = load(AdNetwork.CRITEOSDK, AdType.FULLSCREEN, "publisher:", null);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown"), i.events);
        assertEquals(list("failed:No bid available from CriteoSDK"), none.events);
    }

    @Test
    public void feedAdBannerLoadsAndInterstitialCompletes() throws Exception {
        Recorder b = load(AdNetwork.FEEDAD, AdType.BANNER, "pub:feed", BannerSize.Banner320x53);
        Recorder i = load(AdNetwork.FEEDAD, AdType.REWARDED, "RewardedVideo:pub:inter", null);
        show(i.ad);

        assertEquals(list("loaded"), b.events);
        // The FEEDAD rewarded ad reports a null reward and no "resume" after it.
        assertEquals(list("loaded", "pause", "shown", "reward"), i.events);
    }

    @Test
    public void teadsBannerHoldsTheInReadViewAndReportsItsClick() throws Exception {
        // "84242" is accepted as a placement id while "0" is refused. With MultipleSizes the
        // custom size spans the display width at 16:9. For example, a width of 480 gives a height
        // of 480 * 9 / 16 = 270, with integer division truncating any remainder.
        Recorder b = load(AdNetwork.TEADS, AdType.BANNER, "84242", BannerSize.Banner300x250);
        ((ViewGroup) ((BannerAd) b.ad).getBannerView()).getChildAt(0).performClick();
        Recorder f = load(AdNetwork.TEADS, AdType.BANNER, "0", BannerSize.Banner300x250);
        Recorder m = load(AdNetwork.TEADS, AdType.BANNER, "84242", BannerSize.MultipleSizes);
        BannerAd.CustomSize size = ((BannerAd) m.ad).getCustomSize();
        int width = m.ad.getActivity().getResources().getDisplayMetrics().widthPixels;

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("failed:Invalid placement id 0"), f.events);
        assertEquals(list("loaded"), m.events);
        assertEquals(width, size.getWidth());
        assertEquals(width * 9 / 16, size.getHeight());
    }

    @Test
    public void smartAdServerBannerLoadsAndAuctionedRewardedVideoRewards() throws Exception {
        // The SMARTAD key is a base address followed by colon-separated ids. The same key,
        // prefixed with "RewardedVideo:", is loaded with auction mediation. Its reward value is
        // recorded as "1.0".
        String key = "https://ads.example:1234:page:5678";
        Recorder b = load(AdNetwork.SMARTAD, AdType.BANNER, key, BannerSize.Banner320x53);
        click(b.ad);
        Recorder v = load(AdNetwork.SMARTAD, AdType.REWARDED, "RewardedVideo:" + key, null, MediationType.AUCTION);
        show(v.ad);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward:coins=1.0"), v.events);
    }

    @Test
    public void bluestackBannerAndRewardedVideoAndOnePlacementInUseAtATime() throws Exception {
        // While v holds "RewardedVideo:app:video", a second ad on it fails. After v is unloaded
        // the same key loads again. Once the network was first set up with app key "app", a banner
        // keyed "other" fails.
        Recorder b = load(AdNetwork.BLUESTACK, AdType.BANNER, "app:slot", BannerSize.Banner320x53);
        click(b.ad);
        Recorder v = load(AdNetwork.BLUESTACK, AdType.REWARDED, "RewardedVideo:app:video", null);
        Recorder busy = load(AdNetwork.BLUESTACK, AdType.REWARDED, "RewardedVideo:app:video", null);
        show(v.ad);
        v.ad.unload();
        Recorder again = load(AdNetwork.BLUESTACK, AdType.REWARDED, "RewardedVideo:app:video", null);
        Recorder nat = load(AdNetwork.BLUESTACK, AdType.NATIVE, "app:native", null);
        Recorder otherKey = load(AdNetwork.BLUESTACK, AdType.BANNER, "other:slot", BannerSize.Banner320x53);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward:coins=1.0"), v.events);
        assertEquals(list("failed:Bluestack already used the same placementId."), busy.events);
        assertEquals(list("loaded"), again.events);
        assertEquals(list("loaded"), nat.events);
        assertEquals(list("failed:Bluestack already initialized with different app key."), otherKey.events);
    }

    @Test
    public void yocBannerAndInterstitialLoad() throws Exception {
        // Both YOC keys have three colon-separated parts; the slips test shows that two parts make
        // the fullscreen fail.
        Recorder b = load(AdNetwork.YOC, AdType.BANNER, "Banner:domain:spot", BannerSize.Banner300x250);
        click(b.ad);
        Recorder i = load(AdNetwork.YOC, AdType.FULLSCREEN, "app:domain:unit", null);
        show(i.ad);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown"), i.events);
    }

    @Test
    public void rubiconBannerAndInterstitialRunThroughTheirSdk() throws Exception {
        // The RUBICON key "pub:" has no app id and fails. The interstitial's cycle ends with
        // "resume".
        Recorder b = load(AdNetwork.RUBICON, AdType.BANNER, "pub:app", BannerSize.Banner768x90);
        click(b.ad);
        Recorder noApp = load(AdNetwork.RUBICON, AdType.BANNER, "pub:", BannerSize.Banner320x53);
        Recorder i = load(AdNetwork.RUBICON, AdType.FULLSCREEN, "pub:app", null);
        show(i.ad);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("failed:No app id"), noApp.events);
        assertEquals(list("loaded", "pause", "shown", "resume"), i.events);
    }
}
