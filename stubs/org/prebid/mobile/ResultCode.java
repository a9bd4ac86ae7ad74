// Stand-in for Prebid Mobile's ResultCode: how a demand fetch ended.
package org.prebid.mobile;

public enum ResultCode {
    SUCCESS,
    INVALID_CONFIG_ID
}
