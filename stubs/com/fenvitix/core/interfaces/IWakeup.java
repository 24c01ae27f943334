// Stand-in for the INTL SDK core's wake-up interface (outside code, not in the tree): INTLSDK
// hands an observer each intent that starts or returns to the game.
package com.fenvitix.core.interfaces;

import android.content.Intent;

public interface IWakeup {
    void notifyReceiveIntent(Intent intent);
}
