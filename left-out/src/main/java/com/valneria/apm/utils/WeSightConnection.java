/*
 * Calls static CrashReport methods through reflection to read a backend device id and to set
 * trace, session and match UUIDs. Lookup or call failures are logged at debug level instead of
 * thrown.
 */
package com.valneria.apm.utils;

import com.uqm.crashsight.crashreport.CrashReport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeSightConnection {

    public static String GetCSDeviceId() {
        String csDeviceID = "";

        try {
            // Invoked with a null receiver, so the method must be public and static; on any caught
            // failure the empty string is returned.
            Method method = CrashReport.class.getMethod("getBackendDeviceId");
            csDeviceID = (String) (method.invoke(null));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            TApmLogger.d("GetCSDeviceId: " + e.getMessage());
        }
        return csDeviceID;
    }

    public static void setConnectionUUids(String trace, String session, String match) {
        try {
            // All three setters are looked up before any is invoked, so one missing method means
            // none is set; a failure mid-way leaves the earlier setters applied.
            Method method0 = CrashReport.class.getMethod("setTraceUUID", String.class);
            Method method1 = CrashReport.class.getMethod("setSessionUUID", String.class);
            Method method2 = CrashReport.class.getMethod("setMatchUUID", String.class);
            method0.invoke(null, trace);
            method1.invoke(null, session);
            method2.invoke(null, match);
        } catch (NoSuchMethodException e) {
            TApmLogger.d("set uuid error: " + e.getMessage());
        } catch (IllegalAccessException e) {
            TApmLogger.d("set uuid error: " + e.getMessage());
        } catch (InvocationTargetException e) {
            TApmLogger.d("set uuid error: " + e.getMessage());
        }
    }

}
