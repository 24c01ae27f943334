/*
 * Sets up CrashSight crash reporting for the process. initCrashsight is the entry point: it
 * records the ApplicationType and derives a bq id from the "IsHOKTest" manifest meta-data. It
 * gathers revision text, versionCode and an AAB marker through InitCrashsightParams, then calls
 * init. init picks the app id in resignValues, loads the native library and registers a callback
 * that adds extra text and binary data to each crash. It then starts CrashReport and pushes the
 * gathered values as user data. The singleton's fields carry this state between the calls, so
 * InitCrashsightParams must run before init fills the user data, and m_bInit blocks repeat setup.
 */
package com.welvatix.Helper;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.welvatix.Utils.LogWriter;
import com.tornenor.module_umi.Utils.UtilTools;
import com.uqm.crashsight.core.api.CrashSightPlatform;
import com.uqm.crashsight.core.api.crash.UQMCrash;
import com.uqm.crashsight.core.tools.NDKHelper;
import com.uqm.crashsight.core.tools.UQMLog;
import com.uqm.crashsight.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class CrashSightHelper {
    /**
     * Only matters when the bq id is 0, where resignValues picks a separate release app id for
     * each of the two non-default values.
     */
    public enum ApplicationType
    {
        HOKGlobal,
        GarneaTW,
        GarenaVT,
    };

    ApplicationType mCurrentType = ApplicationType.HOKGlobal;
    private String mAppId = "YOUR_CRASHSIGHT_APP_ID_DEFAULT";

    /**
     * Filled by parseSVNInfo from Config/Revision.txt; stays empty when that asset is missing.
     */
    private String mSVNNumber = "";
    private String mVersionCode = "";
    private boolean mIsAAB = false;
    private static CrashSightHelper instance;
    /**
     * Set after the first initCrashsight pass, even one that found no meta-data bundle and never
     * called init, so later calls return at once.
     */
    boolean m_bInit = false;

    private CrashSightHelper() {
    }

    public static CrashSightHelper getInstance() {
        if (instance == null) {
            instance = new CrashSightHelper();
        }
        return instance;
    }

    /**
     * Maps the bq id to mAppId: 0 gives the release id, switched by mCurrentType for GarneaTW and
     * GarenaVT; 2 and 3 have their own ids; 1 and any other value fall back to the default. For
     * example, no IsHOKTest meta-data gives bq 0, which with HOKGlobal gives the release id.
     */
    private void resignValues(int bqDefine) {
        if (bqDefine == 0) {
            mAppId = "YOUR_CRASHSIGHT_APP_ID_RELEASE";
            if (mCurrentType == ApplicationType.GarneaTW){
                mAppId = "YOUR_CRASHSIGHT_APP_ID_TW";
            }else if (mCurrentType == ApplicationType.GarenaVT){
                mAppId = "YOUR_CRASHSIGHT_APP_ID_VN";
            }
        } else if (bqDefine == 2) {
            mAppId = "YOUR_CRASHSIGHT_APP_ID_BQ2";
        } else if (bqDefine == 3) {
            mAppId = "YOUR_CRASHSIGHT_APP_ID_BQ3";
        } else {
            mAppId = "YOUR_CRASHSIGHT_APP_ID_DEFAULT";
        }
    }

    public void InitCrashsightParams(Context context) {
        // Errors here are logged, not thrown: a missing revision file leaves mSVNNumber empty, and
        // a failed package or asset lookup leaves mVersionCode or mIsAAB at their earlier values.
        if (!parseSVNInfo(context))
        {
            Log.e(TAG, "CrashSightHelper: get svn info failed");
        }
        //get version code
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            mVersionCode = String.valueOf(packageInfo.versionCode);

            //get isAAB
            String[] filesFilder = context.getAssets().list("");
            if (filesFilder != null){
                for (String file : filesFilder) {
                    if (file.equals("assetsInfo.json"))
                    {
                        mIsAAB = true;
                        break;
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException | IOException e) {
            e.printStackTrace();

            Log.e(TAG, "CrashSightHelper: " + e);
        }
    }
    public void init(boolean bDebug, int bqID) {
        // The app id and server URL are set first. Setup then stops without initializing
        // CrashReport if there is no current activity or the native library fails to load.
        resignValues(bqID);

        CrashReport.setServerUrl("https://android.crashsight.wetest.net/pb/async");
        Context context = CrashSightPlatform.getActivity();

        if (context == null) {
            UQMLog.e("CrashSight platform get activity failed.");
            return;
        }

        if (NDKHelper.loadSO()) {
            UQMLog.e("CrashSightCore.so is loaded successfully");
        } else {
            UQMLog.e("CrashSightCore.so is loaded failed");
            return;
        }
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(context);
        // The text hook adds the attachment message under "extmsg" to whatever the base
        // implementation returns. The binary hook supplies attachment bytes, or null when there
        // are none. Exceptions inside either hook are logged, so crash handling goes on.
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                Map<String, String> extraMessages = super.onCrashHandleStart(crashType, errorType, errorMessage,
                        errorStack);
                // The base result may be null, so an empty map is made to hold "extmsg".
                if (extraMessages == null) {
                    extraMessages = new HashMap<>();
                }

                try {
                    String extraMessage = UQMCrash.attachmentMessageForException(crashType);
                    if (!extraMessage.isEmpty()) {
                        UQMLog.d("CrashSight extra message report ok, message : " + extraMessage);
                        extraMessages.put("extmsg", extraMessage);
                    } else {
                        UQMLog.d("CrashSight extra message is empty");
                    }
                } catch (Exception e) {
                    UQMLog.e("onCrashHandleStart extra message report error, message : " + e.getMessage());
                }

                return extraMessages;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage,
                                                           String errorStack) {
                try {
                    byte[] extraBinaryMessage = UQMCrash.attachmentForException(crashType);
                    if (extraBinaryMessage != null && extraBinaryMessage.length > 0) {
                        UQMLog.d("CrashSight extraBinaryMessage data report ok");
                        return extraBinaryMessage;
                    } else {
                        UQMLog.d("CrashSight extraBinaryMessage data is empty");
                    }
                } catch (Exception e) {
                    UQMLog.e("onCrashHandleStart2GetExtraData exception, message : " + e.getMessage());
                }

                return null;
            }
        });

        // User data is attached only after initCrashReport and carries whatever
        // InitCrashsightParams stored earlier.
        CrashReport.initCrashReport(context, mAppId, bDebug, userStrategy);

        CrashReport.putUserData(context, "SVN", mSVNNumber);
        CrashReport.putUserData(context, "K#bqid", UtilTools.getBqID());
        CrashReport.putUserData(context, "versionCode", mVersionCode);
        CrashReport.putUserData(context, "isAAB", mIsAAB ? "1" : "0");
    }

    public void initCrashsight(Context context, ApplicationType applicationType)
    {
        try
        {
            if(m_bInit)
            {
                return;
            }

            mCurrentType = applicationType;
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (null != bundle) {
                // IsHOKTest sets the bq id: absent gives 0, a numeric value such as "3" gives 3,
                // and a value that is present but not numeric leaves 1. Debug mode is on only for
                // bq 1.
                Object hokTestValue = bundle.get("IsHOKTest");
                InitCrashsightParams(context);

                int bqid = 0;
                if (null != hokTestValue) {
                    bqid = 1;
                    try {
                        bqid = Integer.parseInt(hokTestValue.toString());
                    } catch (Exception e) {
                    }
                }

                boolean bDebug = bqid == 1;
                init(bDebug, bqid);
            }

            // Reached even when the bundle is null, in which case neither InitCrashsightParams nor
            // init ran.
            m_bInit = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogWriter.writeLog("onCreate: NameNotFoundException " + e);
        }

    }

    /**
     * The do-while(false) is a block that break can leave early; it returns true only when
     * Config/Revision.txt exists and is read. Lines are joined with no separator, so "12" and "34"
     * become "1234". The finally block closes the stream on every path.
     */
    public boolean parseSVNInfo(Context context) {
        InputStream inputStream = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            AssetManager assetManager = context.getAssets();
            do {
                String[] configFiles = assetManager.list("Config");
                if (configFiles == null) {
                    break;
                }
                boolean exists = false;
                for (String s : configFiles) {
                    if (s.equals("Revision.txt")) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    break;
                }
                String assetPath = "Config/Revision.txt";
                Log.e(TAG, "parseSVNInfo exists : " + assetPath);

                inputStream = context.getAssets().open(assetPath);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                mSVNNumber = stringBuilder.toString();

                return true;
            } while (false);
        } catch (IOException e) {
            Log.e(TAG, "parseSVNInfo: " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }
}
