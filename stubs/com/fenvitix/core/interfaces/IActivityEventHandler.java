// Stand-in for the INTL SDK core's activity event handler (outside code, not in the tree): a
// plugin subclasses it for the events it waits on; the rest do nothing.
package com.fenvitix.core.interfaces;

import android.content.Intent;

public abstract class IActivityEventHandler {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
