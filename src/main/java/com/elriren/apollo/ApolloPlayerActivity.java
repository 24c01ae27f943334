/*
 * Runs the Unity player activity and forwards each lifecycle callback to Apollo.Instance after the
 * superclass handles it. onCreate initializes Apollo with this activity and passes the launching
 * intent to HandleCallback, and onNewIntent passes later intents the same way. NetInterfaceHelper
 * is set up in onCreate, then paused and resumed together with Apollo.
 */
package com.elriren.apollo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class ApolloPlayerActivity extends UnityPlayerActivity
{
    private static final String tag = "ApolloPlayerActivity";

    /**
     * Private and never assigned, so it stays null and onCreate passes null to Initialize.
     */
    private Object info;
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The superclass handles the result before Apollo receives it.
        super.onActivityResult(requestCode, resultCode, data);

        {
            Apollo.Instance.OnActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onConfigurationChanged (Configuration  newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so Apollo receives an activity whose base setup has already
        // run.
        Apollo.Instance.Initialize(this, info);
        Intent intent = this.getIntent();
        Apollo.Instance.HandleCallback(intent);

        NetInterfaceHelper.init(this);
    }

    public void onDestroy()
    {
        super.onDestroy();

        // Apollo is torn down after the superclass, the reverse of the setup order in onCreate.
        Apollo.Instance.OnDestroy();

    }
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        Apollo.Instance.HandleCallback(intent);
    }

    public void onPause()
    {
        super.onPause();

        Apollo.Instance.OnPause();

        NetInterfaceHelper.pause();
    }


    public void onRestart() {
        super.onRestart();
        Apollo.Instance.onRestart();
    }

    public void onResume()
    {
        super.onResume();


        Apollo.Instance.OnResume();

        NetInterfaceHelper.resume();

    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

    }

    public void onStart()
    {
        super.onStart();

        Apollo.Instance.onStart();
    }

    public void onStop()
    {
        super.onStop();

        Apollo.Instance.onStop();
    }
}
