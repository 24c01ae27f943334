/*
 * Exposes one asynchronous query, the Firebase Analytics app instance ID for the current
 * activity's application context, and reports it through IT.onPluginRetCallback under code 1301.
 */
package com.fenvitix.extend;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class FirebaseExtend {
    /**
     * The constructor only logs; the class holds no state.
     */
    public FirebaseExtend(final String seqID) {
        INTLLog.i("[ " + seqID + "] Firebase Extend initialize");
    }

    /**
     * Returns null; the instance ID arrives through the callback, a failure as ret_code_ -1 with
     * the error's message.
     */
    public String getInstanceIDAsync(String params, final String seqID) {
        // Both listeners share one result object. The complete listener fills it only for a
        // successful task, and the failure listener changes the code to -1, so a failed task is
        // reported once, not twice.
        final INTLExtendResult result = new INTLExtendResult(1301, 0, "Firebase", "getInstanceIDAsync");
        FirebaseAnalytics.getInstance(INTLSDK.getActivity().getApplicationContext())
                .getAppInstanceId()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // failures are reported by the failure listener
                        if (!task.isSuccessful()) {
                            return;
                        }
                        INTLLog.i("[ " + seqID + "] INTLFirebase getInstanceID is: " + task.getResult());
                        // The ID goes in ret_msg_, with ret_code_ left at 0.
                        result.ret_msg_ = task.getResult();
                        IT.onPluginRetCallback(1301, result, seqID);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                result.ret_code_ = -1;
                result.ret_msg_ = e.getMessage();
                IT.onPluginRetCallback(1301, result, seqID);
            }
        });
        return null;
    }
}
