// Stand-in for the INTL SDK core's lifecycle observer interface (outside code, not in the tree):
// INTLSDK hands each plugin observer the game activity's callbacks.
package com.fenvitix.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

public interface ILifeCycle {
    void onCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
