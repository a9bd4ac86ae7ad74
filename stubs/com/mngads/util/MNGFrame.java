// Stand-in for the Bluestack (MNG Ads) SDK: a banner's frame after a resize, in dp.
package com.mngads.util;

public class MNGFrame {
}
