// Stand-in for Ogury's consent SDK (Choice Manager): the result of asking or editing consent.
package com.ogury.cm;

import com.ogury.core.OguryError;

public interface OguryConsentListener {
    void onComplete(OguryChoiceManager.Answer answer);

    void onError(OguryError error);
}
