// Stand-in for the Smart AdServer (Equativ) SDK: the format a bid is asked for.
package com.smartadserver.android.library.headerbidding;

public enum SASBiddingFormatType { BANNER, INTERSTITIAL, REWARDED_VIDEO }
