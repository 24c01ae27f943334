/*
 * Relays activity lifecycle callbacks to the shared Apollo.Instance for a host that calls these
 * methods itself, and also resumes and pauses NetInterfaceHelper alongside Apollo. Of the three
 * onCreate overloads, only the Activity form initializes Apollo and NetInterfaceHelper; the other
 * two do nothing.
 */
package com.elriren.apollo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ApolloAppLifecycleListener {

    private boolean bEnableRequestPermission = false;

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public void onStop()
    {
        Apollo.Instance.onStop();
    }

    public void onStart()
    {
        Apollo.Instance.onStart();
    }

    public void onResume()
    {
        Apollo.Instance.OnResume();

        NetInterfaceHelper.resume();
    }

    public void onPause()
    {
        Apollo.Instance.OnPause();

        NetInterfaceHelper.pause();
    }

    public void onDestroy()
    {
        Apollo.Instance.OnDestroy();

    }

    /**
     * Only forwards the result to Apollo, since this class has no superclass result handling.
     */
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        Apollo.Instance.OnActivityResult(requestCode, resultCode, data);


    }

    public void onCreate(Activity activity, Bundle bundle)
    {
        // Passes null as the second argument, as ApolloPlayerActivity does with its never-assigned
        // info field.
        Apollo.Instance.Initialize(activity, null);

        Intent intent = activity.getIntent();
        // Hands the intent that started the activity to Apollo; later intents reach it through
        // onNewIntent.
        Apollo.Instance.HandleCallback(intent);

        NetInterfaceHelper.init(activity);

    }

    public void onNewIntent(Intent intent)
    {
        Apollo.Instance.HandleCallback(intent);
    }

    public void onRequestPermissionsResult(
            int reqCode, String[] permisstions, int[] grantResults
    ) {

        new StringBuilder().append("onRequestPermissionsResult: ").append(reqCode);
    }


    private static final String TAG = "LifecycleListener";

    public void onRestart() {
        Apollo.Instance.onRestart();
    }

    public void onCreate(Context context)
    {

    }
    public void setEnableRequestPermission(boolean bEnable)
    {
        bEnableRequestPermission = bEnable;
    }
}
