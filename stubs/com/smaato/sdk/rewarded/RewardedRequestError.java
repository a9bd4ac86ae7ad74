// Stand-in for the Smaato SDK: a failed rewarded request.
package com.smaato.sdk.rewarded;

public class RewardedRequestError {
    private final RewardedError error;

    RewardedRequestError(RewardedError error) { this.error = error; }

    public RewardedError getRewardedError() { return error; }
}
