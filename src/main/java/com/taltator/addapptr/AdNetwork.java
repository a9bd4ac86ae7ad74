/*
 * Lists the ad networks that can be mediated, each tied to a fixed reporting name. AdProvider
 * passes the constant itself to its enable, SDK and consent checks, and into its log lines.
 */
package com.taltator.addapptr;

/**
 * The ad networks the SDK mediates.
 */
public enum AdNetwork {
    ADCOLONY("AdColony"),
    ADMOB("AdMob"),
    ADX("AdX"),
    AMAZONHB("AmazonHB"),
    APPLOVIN("AppLovin"),
    APPLOVINMAX("AppLovinMax"),
    APPNEXUS("AppNexus"),
    BLUESTACK("Bluestack"),
    CRITEOSDK("CriteoSDK"),
    DFP("DFP"),
    DFPDIRECT("DFPDirect"),
    EMPTY("Empty"),
    FACEBOOK("Facebook"),
    FEEDAD("FeedAd"),
    GENERICVAST("GenericVAST"),
    HUAWEI("Huawei"),
    INMOBI("InMobi"),
    OGURY("Ogury"),
    PUBNATIVE("PubNative"),
    RUBICON("Rubicon"),
    SMAATO("Smaato"),
    SMARTAD("SmartAd"),
    SMARTADSERVERDIRECT("SmartAdServerDirect"),
    SPOTX("SpotX"),
    TEADS("Teads"),
    UNITYADS("UnityAds"),
    VUNGLE("Vungle"),
    YOC("YOC");

    /**
     * Set once per constant by the constructor and never changed, so getReportingName always
     * returns the string written next to the constant.
     */
    private final String reportingName;

    AdNetwork(String reportingName) {
        this.reportingName = reportingName;
    }

    /**
     * @return the name under which the network appears in reports and rules
     */
    public String getReportingName() {
        return reportingName;
    }
}
