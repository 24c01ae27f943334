/*
 * Acts as a trampoline for links whose scheme starts with "intl". It parses the link's encoded
 * query into a Bundle with SchemeLifeCycleObserver.parseUrl2Bundle and marks the Bundle with
 * FROM_INTL_SCHEME_ACTIVITY. It then stores the link in the static SCHEME_URI and starts the game
 * activity with those extras. Every path ends in finish(), so this activity does not stay on
 * screen.
 */
package com.fenvitix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.MetaDataUtils;

public class SchemeActivity extends Activity {

    public final static String FROM_INTL_SCHEME_ACTIVITY = "fromShemeActivity";
    public static final String SCHEME;
    /**
     * Static, so it keeps the last link that led to a launch even after this activity has
     * finished.
     */
    public static Uri SCHEME_URI;

    static {
        SCHEME = "intl";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INTLLog.e("SchemeActivity is onStart");
        Intent intent = getIntent();

        if (intent != null) {

            Uri uri = intent.getData();

            if (uri != null) {
                String scheme = uri.getScheme();
                INTLLog.i("Uri from scheme is : " + scheme);
                // A prefix test, so schemes such as "intl" and "intl2" both pass; an empty or null
                // scheme is rejected.
                if (!EmptyUtils.isEmpty(scheme) && scheme.startsWith(SCHEME)) {
                    try {
                        Bundle bundle = SchemeLifeCycleObserver.parseUrl2Bundle(uri.getEncodedQuery());

                        bundle.putString(FROM_INTL_SCHEME_ACTIVITY, "true");
                        INTLLog.i(bundle.toString());

                        // 优先使用Game的入口
                        String gameClassName = MetaDataUtils.readFromAppLN(
                                this, "INTL_GAME_ACTIVITY_CLASS_NAME", "");
                        Intent startIntent;
                        if (EmptyUtils.isNonEmpty(gameClassName)) {
                            INTLLog.i("Use game's startActivity : " + gameClassName);
                            startIntent = new Intent();
                            startIntent.setClassName(this, gameClassName);
                        } else {
                            final PackageManager pm = this.getPackageManager();
                            String packageName = this.getPackageName();
                            INTLLog.i("Use packageName : " + packageName);
                            startIntent = pm.getLaunchIntentForPackage(packageName);
                        }

                        // getLaunchIntentForPackage can return null; in that case nothing is
                        // started and SCHEME_URI keeps its previous value, but the activity still
                        // finishes.
                        if (startIntent != null) {
                            startIntent.putExtras(bundle);
                            SCHEME_URI = uri;
                            INTLLog.i("SCHEME_URI is : " + uri.toString());
                            this.startActivity(startIntent);
                        }
                        finish();
                    } catch (Exception e) {
                        finish();
                        INTLLog.e("SchemeActivity get startActivity catch error: " + e.getMessage());
                    }
                } else {
                    INTLLog.e("scheme fail for Uri : " + scheme + ", SCHEME : " + SCHEME);
                    finish();
                }
            } else {
                finish();
            }
        } else {
            INTLLog.e("form scheme intent is null");
            finish();
        }
    }
}
