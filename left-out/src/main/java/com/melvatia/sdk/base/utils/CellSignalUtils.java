/*
 * Gathers mobile-network state for the SDK: the serving cell's area code and cell id, signal
 * metrics (level, dBm, SINR, RSRP, RSRQ, CQI), SIM readiness, NR state and the gateway address.
 * The metrics live in static volatile fields that start at sentinel values and are written by a
 * PhoneStateListener that registerSignalListener installs. The load* accessors install that
 * listener while their value still looks unset, then return whatever is current. Cell identity is
 * cached in lastLacCid by parseLacCidFromCellInfos, which runs both on demand and on every
 * cell-info callback; fillDeviceCellInfo formats that identity with the operator code.
 * Registration only works on a thread with a Looper.
 */
package com.melvatia.sdk.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.melvatia.sdk.TaskRunner;
import com.melvatia.sdk.AppContext;
import com.melvatia.sdk.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CellSignalUtils {

    /**
     * -1 means no reading yet, and loadSignalLevel registers the listener while the value stays
     * below zero. updateSignalFromStrength clamps to 0..4, but the NR and LTE paths store the
     * framework level directly.
     */
    private static volatile int signalLevel = -1;
    /**
     * 0xFFFF (65535) is the "not read yet" marker that this field and the four below start with.
     * The loadSinr, loadRsrp, loadRsrq and loadCqi checks compare against it.
     */
    private static volatile int signalDbm = 0xFFFF;
    private static volatile int sinr = 0xFFFF;
    private static volatile int rsrp = 0xFFFF;
    private static volatile int rsrq = 0xFFFF;
    private static volatile int cqi = 0xFFFF;
    /**
     * Starts as an empty holder with cid -1, so the first getLacCidInfo call queries the modem. It
     * is read and replaced only through the synchronized getLastLacCid and setLastLacCid.
     */
    private static LacCidInfo lastLacCid = new LacCidInfo();
    /**
     * Set once the permission-less, signal-only listener has been installed, so repeated
     * registerSignalListener calls without permission don't stack further listeners.
     */
    private static boolean fallbackListening = false;
    /**
     * Set from the service state on each in-service callback. The value -1 means "no override",
     * and getEffectiveNrState then falls back to nrDisplayState.
     */
    private static int nrStateOverride = -1;
    /**
     * Holds 3 while display info reports an NR NSA override type, and -1 otherwise or before any
     * callback.
     */
    private static int nrDisplayState = -1;

    /**
     * A non-null value means the full listener has already been set up, so registerSignalListener
     * returns early. It is assigned before listen() is called, so a null TelephonyManager still
     * counts as registered.
     */
    @SuppressLint("StaticFieldLeak")
    private static MobileSignalListener signalListener;

    /**
     * Mutable holder for one cell identity. lac and cid stay -1 when unknown. cellInfoType is 7
     * for NR, 3 for LTE, 2 for WCDMA or CDMA and 1 for GSM. cellInfo keeps the source record so
     * refreshSignalStrengths can re-read its strength.
     */
    public static class LacCidInfo {
        public int lac = -1;
        public int cid = -1;
        public int cellInfoType = -1;
        public CellInfo cellInfo = null;

        @Override
        public String toString() {
            return "LacCid{" +
                    "lac=" + lac +
                    ", cid=" + cid + 
                    ", cellInfoType=" + cellInfoType +
                    ", cellInfo=" + cellInfo +
                    '}';
        }
    }

    /**
     * Returns the system TelephonyManager, scoped on Android N and later to the default data
     * subscription. If scoping throws, the unscoped manager is returned instead; the result is
     * null only when the service is missing.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.N) {
            try{
                int subId = SubscriptionManager.getDefaultDataSubscriptionId();
                telephonyManager = telephonyManager.createForSubscriptionId(subId);
            } catch (Throwable ex) {
                Logger.info("getTelephonyManager exception:" + ex.getMessage());
            }
        }
        return telephonyManager;
    }

    
    public static boolean isApi26OrHigher() {
        return DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.O;
    }

    
    /**
     * Uses the cached identity unless its cid is negative. Only then does it do the slower path:
     * an optional fresh update with a 100 ms wait, followed by parsing. Parsing refreshes the
     * cache on success and otherwise falls back to the cache, so the result is never null.
     */
    public static LacCidInfo getLacCidInfo(Context context, PermissionUtils.RequestType requestType) {
        LacCidInfo result = getLastLacCid();
        if (result == null || result.cid < 0) {
            List<CellInfo> allCellInfoList = getAllCellInfoWithTimeout(context, requestType);
            result = parseLacCidFromCellInfos(allCellInfoList, requestType);
        }
        return result;
    }

    // Returns "<ready SIM count>_<active SIM count>"
    public static String getSimCardSummary(Context context) {
        // Both counters stay -1 when there is no TelephonyManager or the API level is below 22,
        // which yields "-1_-1".
        int simState = -1;
        int simCount = -1;
        try {
            // Without the cell-info permission the counts can't be read. The code reports "-2_-2"
            // when the default SIM is ready and "0_0" otherwise.
            if (!PermissionUtils.hasCellInfoPermission(context)) {
                if (isSimCardReady(context)){
                    return "-2_-2";
                }
                return "0_0";
            }
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null &&
                    DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager manager = SubscriptionManager.from(context);
                simCount = manager.getActiveSubscriptionInfoCount();
                if (simCount > 0){
                    // Starts from the active count and subtracts one for each SIM that is not
                    // ready. For example, two active subscriptions with one not ready give "1_2".
                    simState = simCount;
                    List<SubscriptionInfo> subInfos
                            = manager.getActiveSubscriptionInfoList();
                    for (SubscriptionInfo subInfo : subInfos) {
                        if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.O) {
                            if (telephonyManager
                                    .getSimState(subInfo.getSimSlotIndex()) !=
                                    TelephonyManager.SIM_STATE_READY) {
                                --simState;
                            }
                        } else {
                            // Before Android O there is no per-slot SIM state, so a carrier name
                            // of "No service" is taken as not ready.
                            String name = subInfo.getCarrierName().toString();
                            if ("No service".equalsIgnoreCase(name)) {
                                --simState;
                            }
                        }
                    }
                    if (simState < 0) {
                        simState = 0;
                    }
                } else {
                    // No active subscription gives "0_0".
                    return simCount + "_" + simCount;
                }
            }
        }catch (Exception e){
        }
        // An exception part-way through returns whatever the two counters held at that point.
        return simState + "_" + simCount;
    }

    
    /**
     * Checks only the default SIM state. It reports true when the telephony service is missing or
     * the call throws, so callers treat "unknown" as ready.
     */
    public static boolean isSimCardReady(Context cxt) {
        boolean result = true;
        try{
            TelephonyManager telephonyManager = (TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);
            if( telephonyManager != null ) {
                int simState = telephonyManager.getSimState();
                result = (simState == TelephonyManager.SIM_STATE_READY);
                Logger.info("simState:" + simState + ", isSimCardReady:" + result);
            }
        }catch(Exception e){
            Logger.info("isSimCardReady exception:" + e.getMessage());
        }
        return result;
    }

    /**
     * Reads the mobile-data switch through the hidden getMobileDataEnabled method by reflection.
     * Any reflective failure, including a missing method or a null service field, leaves the
     * result at true.
     */
    public static boolean isMobileSwitchEnable(Context context) {
        boolean enabled = true;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> managerClass = Class.forName(connectivityManager.getClass().getName());
            if (DeviceInfo.VersionInfo.sdkInt < Build.VERSION_CODES.LOLLIPOP) {
                // Older releases expose the flag only on the internal connectivity service
                Field serviceField = managerClass.getDeclaredField("mService");
                serviceField.setAccessible(true);
                Object service = serviceField.get(connectivityManager);
                Method method = Class.forName(service.getClass().getName())
                        .getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);
                enabled = (Boolean) method.invoke(service);
            } else {
                // From Lollipop on, the method is looked up directly on the manager's runtime
                // class. getDeclaredMethod finds it only if that exact class declares it, not a
                // superclass.
                Method method = managerClass.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);
                enabled = (Boolean) method.invoke(connectivityManager);
            }
        } catch (Throwable e) {
            Logger.error("isMobileSwitchEnable exception:" + e.getMessage());
        }
        Logger.info("isMobileSwitchEnable:" + enabled);
        return enabled;
    }

    
    /**
     * Returns an empty list, never null, below API 17, without permission, or when no
     * TelephonyManager exists. On API 30 and later it first asks for a fresh cell scan and waits
     * up to 100 ms. It then always reads getAllCellInfo, whether the callback arrived or not.
     */
    @SuppressLint("MissingPermission")
    private static List<CellInfo> getAllCellInfoWithTimeout(Context context, PermissionUtils.RequestType requestType) {
        List<CellInfo> result = Collections.emptyList();
        
        if (DeviceInfo.VersionInfo.sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return result;
        }

        
        if (!PermissionUtils.checkPermission(context, requestType)) {
            Logger.info("getAllCellInfoWithTimeout requestUpdate no permission");
            return result;
        }

        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            Logger.info("getAllCellInfoWithTimeout requestUpdate telephonyManager null");
            return result;
        }
        
        if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.R) {
            try {
                // The latch only signals that the scan finished. The list passed to onCellInfo is
                // logged and discarded; the data is taken from getAllCellInfo below.
                final CountDownLatch latch = new CountDownLatch(1);
                long t1 = System.currentTimeMillis();
                
                TelephonyManager.CellInfoCallback callback = new TelephonyManager.CellInfoCallback() {
                    @Override
                    public void onCellInfo(List<CellInfo> list) {
                        try {
                            // countDown comes before the logging so a failure while logging can't
                            // leave the waiting thread blocked for the full timeout.
                            latch.countDown();
                            if( list != null ) {
                                Logger.info("getAllCellInfoWithTimeout requestUpdate success cellInfo size:" + list.size());
                            }
                        }catch(Throwable e){
                            Logger.error("getAllCellInfoWithTimeout requestUpdate cellInfo success, but exception:" + e);
                        }
                    }

                    @Override
                    public void onError(int errorCode, Throwable detail) {
                        try {
                            latch.countDown();
                            Logger.info("getAllCellInfoWithTimeout requestUpdate cellInfo error:" + errorCode + ", detail:" + detail);
                        }catch(Throwable e){
                            Logger.error("getAllCellInfoWithTimeout requestUpdate cellInfo error:" + errorCode + ", detail:" + detail + ", but exception:" + e);
                        }
                    }
                };
                telephonyManager.requestCellInfoUpdate(context.getMainExecutor(), callback);
                // The wait outcome is ignored: after 100 ms the code goes on to read the possibly
                // stale cached cell list.
                latch.await(100, TimeUnit.MILLISECONDS);
                long t2 = System.currentTimeMillis();
                Logger.info("getAllCellInfoWithTimeout requestUpdate get cellInfo elapse:" + (t2 - t1));
            }catch(Exception e){
                Logger.info("getAllCellInfoWithTimeout get cellInfo exception:" + e);
            }
        }
        try {
            result = telephonyManager.getAllCellInfo();
            // A null list becomes empty so parseLacCidFromCellInfos can iterate it. If
            // getAllCellInfo throws, the list stays empty.
            if( result == null ) {
                result = Collections.emptyList();
            }
            Logger.debug("getAllCellInfoWithTimeout success, cellInfo size:" + result.size());
        } catch (Throwable e) {
            Logger.info("getAllCellInfoWithTimeout getAllCellInfo exception:" + e);
        }
        return result;
    }


    /**
     * Per-technology strengths are only available from Android Q. Older releases and failures
     * return an empty list, and callers then read the aggregate SignalStrength.
     */
    private static List<CellSignalStrength> getSignalStrengthList(SignalStrength signalStrength) {
        try {
            if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.Q) {
                return signalStrength.getCellSignalStrengths();
            }
        }catch(Exception e){
        }
        return Collections.emptyList();
    }

    /**
     * Calls the vendor-specific getLevelHw on NR strengths by reflection. It returns 0 when that
     * method is absent, so taking the max with the standard level keeps the standard one.
     */
    private static int getNrLevelHw(CellSignalStrength cellSignalStrength) {
        if (DeviceInfo.VersionInfo.sdkInt < Build.VERSION_CODES.Q) {
            return 0;
        }
        try {
            if( cellSignalStrength instanceof CellSignalStrengthNr) {
                Method method =
                    cellSignalStrength.getClass()
                            .getDeclaredMethod("getLevelHw");
                method.setAccessible(true);
                return (int)method.invoke(cellSignalStrength);
            }
        } catch (Throwable ignored) {
        }
        return 0;
    }

    // Huawei/Honor values are used as reported; other brands are scaled down by ten
    private static int adjustSinr(int sinrValue) {
        if (DeviceInfo.brand.equalsIgnoreCase("huawei")
                || DeviceInfo.brand.equalsIgnoreCase("honor")) {
            return sinrValue;
        }
        
        // Divides by ten and rounds half up on the remainder. For example, 157 gives t=7, so the
        // result is 15+1=16; 154 gives 15. Java division truncates toward zero, so -157 gives t=-7
        // and the result is -15.
        int t = sinrValue % 10;
        sinrValue /= 10;
        if( t >= 5 )
            sinrValue++;
        return sinrValue;
    }

    /**
     * Fills only level and dBm from the aggregate strength, leaving the four other metric fields
     * untouched. A null argument does nothing, which matters because refreshSignalStrengths passes
     * null.
     */
    @SuppressLint("NewApi")
    private static void updateSignalFromStrength(SignalStrength signalStrength) {
        if (signalStrength == null) {
            return;
        }
        try {
            
            // The framework level is clamped to 0..4. For example, 5 becomes 4 and -1 becomes 0.
            signalLevel = clampSignalLevel(signalStrength.getLevel());
            
            if (signalStrength.isGsm()) {
                if (signalStrength.getGsmSignalStrength() != 99) {
                    // GSM strength comes in ASU, converted as 2*asu-113. For example, 20 ASU gives
                    // -73 dBm. The value 99 means unknown and is stored as 99 unchanged.
                    signalDbm = signalStrength.getGsmSignalStrength() * 2 - 113;
                } else {
                    signalDbm = signalStrength.getGsmSignalStrength();
                }
            } else {
                signalDbm = signalStrength.getCdmaDbm();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Applies each per-technology strength in turn, so when several are present the last one in
     * the list decides the stored values. NR entries set level as the max of the standard and
     * vendor levels, plus dBm, RSRP, RSRQ and SINR but not CQI. LTE entries also set CQI and pass
     * SINR through adjustSinr. Any other type falls back to the aggregate strength. An exception
     * also falls back to the aggregate strength.
     */
    @SuppressLint("NewApi")
    public static void updateSignalStrengths(SignalStrength signalStrength, List<CellSignalStrength> cellSignalStrengthsList) {
        try {
            for(CellSignalStrength cellSignalStrength: cellSignalStrengthsList) {
                if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.Q
                        && cellSignalStrength instanceof CellSignalStrengthNr) {
                    Logger.info("MobileSignalListener on NR");
                    CellSignalStrengthNr cs = (CellSignalStrengthNr) cellSignalStrength;
                    signalLevel = cs.getLevel();
                    int levelHw = getNrLevelHw(cs);
                    signalLevel = Math.max(signalLevel, levelHw);

                    signalDbm = cs.getDbm();
                    rsrp = cs.getSsRsrp();
                    rsrq = cs.getSsRsrq();
                    sinr = cs.getSsSinr();
                    Logger.info("MobileSignalListener level/dbm:" + signalLevel + "/" + signalDbm + ", 5G, [count:" + cellSignalStrengthsList.size() + "], " + cs.toString());
                } else if (cellSignalStrength instanceof CellSignalStrengthLte) {
                    Logger.info("MobileSignalListener on Lte");
                    CellSignalStrengthLte cs = (CellSignalStrengthLte) cellSignalStrength;
                    signalLevel = cs.getLevel();
                    signalDbm = cs.getDbm();
                    rsrp = cs.getRsrp();
                    rsrq = cs.getRsrq();
                    sinr = adjustSinr(cs.getRssnr());
                    cqi = cs.getCqi();
                    Logger.info("MobileSignalListener level/dbm:" + signalLevel + "/" + signalDbm + ", 4G , [count:" + cellSignalStrengthsList.size() + "], " + cs.toString());
                } else {
                    Logger.info("MobileSignalListener on GSM");
                    updateSignalFromStrength(signalStrength);
                    Logger.info("MobileSignalListener 2G/3G , [count:" + cellSignalStrengthsList.size() + "], " + signalStrength.toString());
                }
            }
        } catch (Throwable e) {
            updateSignalFromStrength(signalStrength);
            Logger.error("MobileSignalListener exception: " + e);
        }
    }

    
    /**
     * Picks the first cell that passes the registration test and yields a cid of zero or more, and
     * records its area code, cell id, type and record. A null list or an API level below 18
     * returns an empty holder without touching the cache. The permission check uses the
     * application context rather than a caller's.
     */
    public static LacCidInfo parseLacCidFromCellInfos(List<CellInfo> list, PermissionUtils.RequestType requestType) {
        LacCidInfo result = new LacCidInfo();
        if (list == null || DeviceInfo.VersionInfo.sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return result;
        }

        
        if (!PermissionUtils.checkPermission(AppContext.getContext(), requestType)) {
            Logger.info("getLacCidFromCellInfos no permission");
            return result;
        }

        
        Logger.info("getLacCidFromCellInfos infos count:" + list.size());
        for (CellInfo cellInfo : list) {
            // Only registered cells count, unless there is a single cell
            if( cellInfo.isRegistered() || (list.size() <= 1) ) {
                if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.Q
                        && cellInfo instanceof CellInfoNr) {
                    Logger.info("getLacCidFromCellInfos info NR");
                    // For NR the tracking area code is stored as lac and the physical cell id as
                    // cid.
                    CellIdentityNr cid = (CellIdentityNr) ((CellInfoNr)cellInfo).getCellIdentity();
                    result.lac = cid.getTac();
                    result.cid = cid.getPci();
                    result.cellInfo = cellInfo;
                    result.cellInfoType = 7;
                }else if (cellInfo instanceof CellInfoLte) {
                    Logger.info("getLacCidFromCellInfos info LTE");
                    CellIdentityLte cid = ((CellInfoLte) cellInfo).getCellIdentity();
                    result.lac = cid.getTac();
                    result.cid = cid.getCi();
                    result.cellInfo = cellInfo;
                    result.cellInfoType = 3;
                } else if (cellInfo instanceof CellInfoWcdma) {
                    Logger.info("getLacCidFromCellInfos info WCDMA");
                    CellIdentityWcdma cid = ((CellInfoWcdma) cellInfo).getCellIdentity();
                    result.lac = cid.getLac();
                    result.cid = cid.getCid();
                    result.cellInfo = cellInfo;
                    result.cellInfoType = 2;
                } else if (cellInfo instanceof CellInfoGsm) {
                    Logger.info("getLacCidFromCellInfos info GSM");
                    CellIdentityGsm cid = ((CellInfoGsm) cellInfo).getCellIdentity();
                    result.lac = cid.getLac();
                    result.cid = cid.getCid();
                    result.cellInfo = cellInfo;
                    result.cellInfoType = 1;
                } else if (cellInfo instanceof CellInfoCdma) {
                    Logger.info("getLacCidFromCellInfos info CDMA");
                    CellIdentityCdma cid = ((CellInfoCdma) cellInfo).getCellIdentity();
                    // CDMA has no LAC/CID, so the network id and base station id fill those
                    // fields, and the type code 2 is shared with WCDMA.
                    result.lac = cid.getNetworkId();
                    result.cid = cid.getBasestationId();
                    result.cellInfo = cellInfo;
                    result.cellInfoType = 2;
                }
            }

            // Cells skipped by the registration test leave cid at -1, so the loop moves on to the
            // next entry.
            if (result.cid >= 0) {
                break;
            }
        }
        // On failure the cached identity is returned if it holds a valid cid. On success the new
        // holder itself becomes the cache, so the caller and the cache share one object.
        if( result.cid < 0 ) {
            LacCidInfo result2 = getLastLacCid();
            if (result2 != null && result2.cid >= 0) {
                result = result2;
            }
        }else{
            setLastLacCid(result);
        }
        
        return result;
    }

    
    /**
     * Fetches the identity only on API 26 and later. Below that it passes null, and
     * fillDeviceCellInfo uses the same API check to read the legacy CellLocation instead.
     */
    public static String getCellInfoKeyForType(Context context, PermissionUtils.RequestType requestType) {
        LacCidInfo lacCidInfo = null;
        if (isApi26OrHigher()) {
            lacCidInfo = getLacCidInfo(context, requestType);
        }
        return fillDeviceCellInfo(context, lacCidInfo, requestType);
    }

    
    /**
     * Uses the REQ_TYPE_ALWAYS permission mode, which also decides the no-permission fallback in
     * fillDeviceCellInfo.
     */
    public static String getCellInfoKey(Context context) {
        return getCellInfoKeyForType(context, PermissionUtils.RequestType.REQ_TYPE_ALWAYS);
    }

    
    /**
     * Returns the stored value so callers can log or chain it.
     */
    public static int setNrDisplayState(int nrDisplayState) {
        CellSignalUtils.nrDisplayState = nrDisplayState;
        return nrDisplayState;
    }

    // Returns "mcc_mnc_lac_cid"
    public static String fillDeviceCellInfo(Context context, LacCidInfo lacCidInfo, PermissionUtils.RequestType requestType) {
        // Returned unchanged when there is no manager or operator, or when anything throws before
        // the operator is parsed.
        String cellInfo = "-1_-1_-1_-1";
        try {
            TelephonyManager mTelephonyManager = getTelephonyManager(context);
            String operator = (mTelephonyManager != null ? mTelephonyManager.getNetworkOperator() : null);
            if( operator == null ) {
                return cellInfo;
            }
            // The operator string is split as its first three digits and the rest. For example,
            // "310260" gives mcc "310" and mnc "260". An operator shorter than three characters,
            // the empty string included, throws here and the default is returned.
            String  mcc = operator.substring(0, 3);
            String  mnc = operator.substring(3);
            int lac = -1;
            int cid = -1;
            cellInfo = mcc + "_" + mnc + "_" + lac + "_" + cid;
            
            // Without cell permission, REQ_TYPE_ALWAYS reuses the key stored in
            // NetworkChangeReceiver's pending request. Any other type reports "-2" for lac and
            // cid.
            if (!PermissionUtils.checkCellPermission(context, requestType)) {
                if (requestType == PermissionUtils.RequestType.REQ_TYPE_ALWAYS) {
                    cellInfo = NetworkChangeReceiver.getPendingRequest().cellInfoKey;
                }else {
                    Logger.info("getPhoneCellInfo no permission");
                    lac = -2;
                    cid = -2;
                    cellInfo = mcc + "_" + mnc + "_" + lac + "_" + cid;
                }
                return cellInfo;
            }
            
            // On API 26 and later lacCidInfo must be non-null. A null would throw, be caught, and
            // leave the "mcc_mnc_-1_-1" string built above.
            if (isApi26OrHigher()) {
                lac = lacCidInfo.lac;
                cid = lacCidInfo.cid;
                Logger.info("getPhoneCellInfo LacCid cellInfo:" + lacCidInfo);
            }else {
                // Older releases use the legacy CellLocation. A type other than GSM or CDMA keeps
                // lac and cid at -1.
                CellLocation cellLocation = mTelephonyManager.getCellLocation();
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                    lac = gsmCellLocation.getLac();
                    cid = gsmCellLocation.getCid();
                } else if (cellLocation instanceof CdmaCellLocation){
                    CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                    lac = cdmaCellLocation.getNetworkId();
                    cid = cdmaCellLocation.getBaseStationId();
                }
            }

            cellInfo = mcc + "_" + mnc + "_" + lac + "_" + cid;
        } catch (Throwable ex) {
            Logger.info("getPhoneCellInfo exception:" + ex.getMessage());
        }
        return cellInfo;
    }

    
    /**
     * Returns the subtype of the first mobile-type network. It returns 0 when there is none, when
     * that network is unavailable, or on error. A subtype that NetworkUtils2 reports as 0 is
     * returned as 4 instead.
     */
    public static int getMobileSubType(Context mContext) {
        int netType = 0;
        try{
            ConnectivityManager mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfo = mConnectivityManager != null ? mConnectivityManager.getAllNetworkInfo() : null;
            if (networkInfo != null) {
                for (NetworkInfo info : networkInfo) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (!info.isAvailable()) {
                            break;
                        }
                        netType = NetworkUtils2.getNetworkSubtype(mContext, info);
                        if(netType == 0){
                            netType = 4;
                        }
                        break;
                    }
                }
            }
        }catch(Exception ex){
            Logger.info("getMobileSubType exception:" + ex.getMessage());
        }
        return netType;
    }

    /**
     * registerSignalListener runs refreshSignalStrengths synchronously, so the value returned here
     * can already come from the cached cell. Listener callbacks arrive later.
     */
    public static int loadSignalLevel() {
        if( getSignalLevel() < 0 ) {
            registerSignalListener(AppContext.getContext());
        }
        return getSignalLevel();
    }

    public static synchronized LacCidInfo getLastLacCid() {
        return lastLacCid;
    }

    /**
     * Replaces the cached reference as is, with no copy, so later changes to the passed object
     * show through getLastLacCid.
     */
    public static synchronized void setLastLacCid(LacCidInfo cellInfo) {
        Logger.info("setLastLacCid, lacCid: " + cellInfo);
        lastLacCid = cellInfo;
    }

    /**
     * Order matters. The Looper check comes first, because a PhoneStateListener created on a
     * thread without one cannot deliver callbacks. Next, a synchronous refresh from the cached
     * cell runs. Then exactly one listener is installed, depending on permission.
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    public static synchronized void registerSignalListener(Context context) {

        if( context == null ) {
            return;
        }
        
        if( Looper.myLooper() == null ) {
            
            Logger.info("registerMobileSignalListener failed, looper is null");
            return;
        }

        try {
            refreshSignalStrengths();

            boolean supportCellInfo = PermissionUtils.hasPhoneStatePermission(context);
            // Without the phone-state permission, a signal-strength-only listener is installed
            // once. It is not kept in signalListener, so a later call that has permission still
            // installs the full listener.
            if (!supportCellInfo) {
                if( !fallbackListening ) {
                    Logger.warn("registerMobileSignalListener, error without perm, try other way");
                    fallbackListening = true;
                    TelephonyManager telephonyManager = getTelephonyManager(context);
                    if (telephonyManager != null) {
                        telephonyManager.listen(new MobileSignalListener(context), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                        Logger.warn("registerMobileSignalListener, init for signal value only");
                    }
                }
                return;
            }
            if (signalListener != null) {
                return;
            }

            signalListener = new MobileSignalListener(context);

            Logger.debug("registerMobileSignalListener call");
            TelephonyManager telephonyManager = getTelephonyManager(context);
            if (telephonyManager != null) {
                // Service state and signal strengths are always requested. Cell-info updates are
                // added only with cell permission on API 17 and later, and display-info updates
                // only on API 30 and later.
                int device = PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
                boolean supportCellInfoEx = PermissionUtils.hasCellInfoPermission(context)
                        && (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1);
                if (supportCellInfoEx) {
                    device |= PhoneStateListener.LISTEN_CELL_INFO;
                }
                if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.R) {
                    device |= PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
                }
                telephonyManager.listen(signalListener, device);
                Logger.debug("registerMobileSignalListener success, withCellInfo:" + supportCellInfoEx);
            }
        } catch (Throwable ex) {
            Logger.error("registerMobileSignalListener exception:" + ex.getMessage());
        }
    }

    public static int getSignalLevel() {
        return signalLevel;
    }

    public static int getSignalDbm() {
        return signalDbm;
    }

    public static int getSinr() {
        return sinr;
    }

    /**
     * Registers while the stored value is positive, which includes the 0xFFFF start value. Real
     * dBm readings are negative and stop further calls, while the GSM "unknown" value 99 keeps
     * triggering them.
     */
    public static int loadSignalDbm() {
        if( getSignalDbm() > 0 ) {
            registerSignalListener(AppContext.getContext());
        }
        return getSignalDbm();
    }

    public static int loadSinr() {
        if( getSinr() == 0xFFFF ) {
            registerSignalListener(AppContext.getContext());
        }
        return getSinr();
    }

    public static int loadRsrp() {
        if( getRsrp() == 0xFFFF ) {
            registerSignalListener(AppContext.getContext());
        }
        return getRsrp();
    }

    public static int getRsrp() {
        return rsrp;
    }

    public static int loadRsrq() {
        if( getRsrq() == 0xFFFF ) {
            registerSignalListener(AppContext.getContext());
        }
        return getRsrq();
    }

    public static int getRsrq() {
        return rsrq;
    }

    /**
     * The NR path never writes cqi, so on NR-only readings this keeps re-entering
     * registerSignalListener. That call returns early after its refresh.
     */
    public static int loadCqi() {
        if( getCqi() == 0xFFFF ) {
            registerSignalListener(AppContext.getContext());
        }
        return getCqi();
    }

    public static int getCqi() {
        return cqi;
    }

    public static int getNrDisplayState() {
        return nrDisplayState;
    }

    public static int setNrStateOverride(int v) {
        nrStateOverride = v;
        return nrStateOverride;
    }

    /**
     * The service-state override wins unless it is -1. For example, an override of 3 gives 3, and
     * an override of -1 with a display state of 3 also gives 3.
     */
    public static int getEffectiveNrState() {
        int nrState = nrDisplayState;
        if (nrStateOverride != -1) {
            nrState = nrStateOverride;
        }
        return nrState;
    }

    private static int clampSignalLevel(int level) {
        int result = level > 4 ? 4 : level;
        result = result < 0 ? 0 : result;
        return result;
    }

    /**
     * Re-applies the strength stored inside the cached CellInfo, which is the value captured when
     * that record was parsed. WCDMA records add nothing. Because SignalStrength is passed as null,
     * only NR and LTE entries change the fields; GSM and CDMA entries reach the null-returning
     * fallback.
     */
    private static void refreshSignalStrengths() {
        if (DeviceInfo.VersionInfo.sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        try {
            List<CellSignalStrength> cellSignalStrengthsList = new ArrayList<>();

            // Re-read the signal strength of the last known cell
            LacCidInfo lacCidInfo = CellSignalUtils.getLastLacCid();
            if (lacCidInfo != null && lacCidInfo.cellInfo != null) {
                CellInfo cellInfo = lacCidInfo.cellInfo;
                if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.Q
                        && cellInfo instanceof CellInfoNr) {
                    cellSignalStrengthsList.add(
                            (CellSignalStrengthNr)((CellInfoNr) cellInfo).getCellSignalStrength());
                }else if (cellInfo instanceof CellInfoGsm) {
                    cellSignalStrengthsList.add(((CellInfoGsm) cellInfo).getCellSignalStrength());
                } else if (cellInfo instanceof CellInfoCdma) {
                    cellSignalStrengthsList.add(((CellInfoCdma) cellInfo).getCellSignalStrength());
                } else if (cellInfo instanceof CellInfoLte) {
                    cellSignalStrengthsList.add(((CellInfoLte) cellInfo).getCellSignalStrength());
                }
            }

            
            updateSignalStrengths(null, cellSignalStrengthsList);
        }catch(Throwable ignored){
        }
    }

    /**
     * Callbacks write into the outer class's static fields. Cell-info and signal-strength work is
     * handed to TaskRunner, while display-info and service-state updates run on the callback
     * thread.
     */
    @SuppressLint("NewApi")
    public static class MobileSignalListener extends PhoneStateListener {
        public MobileSignalListener(Context context) {
            context.getApplicationContext();
        }

        /**
         * Calls ServiceState.getNrState by reflection and returns -1 when it is missing or the
         * call fails.
         */
        private int getNrStateCommon(ServiceState serviceState) {
            int res = -1;
            if (serviceState != null) {
                try {
                    Class<?> serviceStateClass = Class.forName("android.telephony.ServiceState");
                    Method method = serviceStateClass.getMethod("getNrState");
                    method.setAccessible(true);
                    res = (int)method.invoke(serviceState);
                    Logger.info("MobileSignalListener getNrStateCommon get:" + res);
                } catch (Exception ex) {
                }
            }
            return res;
        }

        /**
         * Calls the vendor getHwNetworkType by reflection. A result of 20 is mapped to 3, the same
         * value onDisplayInfoChanged stores for NR; other results pass through. Failures give -1.
         */
        private int getNrStateHuawei(ServiceState serviceState) {
            int res = -1;
            if (serviceState != null) {
                try {
                    Class<?> serviceStateClass = Class.forName("android.telephony.ServiceState");
                    Method method = serviceStateClass.getMethod("getHwNetworkType");
                    method.setAccessible(true);
                    res = (int)method.invoke(serviceState);
                    if (res == 20) {
                        res = 3;
                    } else {
                        Logger.info("MobileSignalListener getNrStateHuawei get:" + res);
                    }
                } catch (Exception ex) {
                }
            }
            return res;
        }

        /**
         * The vendor lookup runs only when the common one yields -1.
         */
        private int getNrStateFromService(ServiceState serviceState) {
            int res = getNrStateCommon(serviceState);
            if (-1 == res) {
                res = getNrStateHuawei(serviceState);
            }
            return res;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfos) {
            super.onCellInfoChanged(cellInfos);
            if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (cellInfos == null) {
                                return;
                            }
                            Logger.info("MobileSignalListener onCellInfoChanged call");
                            parseLacCidFromCellInfos(cellInfos, PermissionUtils.RequestType.REQ_TYPE_ALWAYS);
                        } catch (Exception ex) {
                            Logger.info("MobileSignalListener onCellInfoChanged exception:" + ex.getMessage());
                        }
                    }
                });
            }
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            // Below API 30 this callback changes nothing.
            try {
                if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.R) {
                    // Only the two NR NSA types set the connected state; any other type, LTE
                    // Advanced Pro included, clears it to -1.
                    int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();
                    if (overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                            || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) {
                        setNrDisplayState(3);
                        Logger.info("MobileSignalListener onDisplayInfoChanged NR valid get:" + CellSignalUtils.getNrDisplayState());
                    } else {
                        setNrDisplayState(-1);
                        Logger.info("MobileSignalListener onDisplayInfoChanged NR invalid get:" + CellSignalUtils.getNrDisplayState());
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            try{
                // Only in-service states update the override, so losing service keeps the last
                // value. A null serviceState throws and is swallowed.
                if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
                    setNrStateOverride(getNrStateFromService(serviceState));
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The old level is kept only so the debug line is written when the level
                        // actually changes.
                        int oldLevel = CellSignalUtils.getSignalLevel();
                        // Before Android Q this list is always empty, so level and dBm are read
                        // from the SignalStrength itself there.
                        List<CellSignalStrength> cellSignalStrengthsList = getSignalStrengthList(signalStrength);
                        updateSignalStrengths(signalStrength, cellSignalStrengthsList);
                        // On Q and later, updateSignalStrengths already handled a non-empty list.
                        // Before Q the list is empty, so the aggregate strength is read here
                        // instead.
                        if (cellSignalStrengthsList.isEmpty()) {
                            updateSignalFromStrength(signalStrength);
                        }
                        int newLevel = CellSignalUtils.getSignalLevel();
                        if (oldLevel != newLevel) {
                            Logger.debug("MobileSignalListener onSignalStrengthsChanged signalLevel:" + oldLevel + "=>" + CellSignalUtils.getSignalLevel() + ", signalValue:" + CellSignalUtils.getSignalDbm() + ", sinr:" + CellSignalUtils.getSinr() + ", rsrp:" + CellSignalUtils.getRsrp() + ", rsrq:" + CellSignalUtils.getRsrq() + ", cqi:" + CellSignalUtils.getCqi());
                        }
                    }catch(Throwable e){
                        Logger.info("MobileSignalListener onSignalStrengthsChanged exception:" + e.getMessage());
                    }
                }
            });
        }
    }

    
    /**
     * Each load call may install the listener before returning the current value. The cell key is
     * built afterwards from getLacCidInfo, which may wait up to 100 ms for a fresh scan.
     */
    public static void fillCellInfoResult(Context context, NetworkUtils2.CellInfoResult cellInfo, PermissionUtils.RequestType requestType) {
        if (cellInfo == null)
            return;
        cellInfo.signalDbm = CellSignalUtils.loadSignalDbm();
        cellInfo.signalLevel = CellSignalUtils.loadSignalLevel();
        cellInfo.sinr = CellSignalUtils.loadSinr();
        cellInfo.rsrp = CellSignalUtils.loadRsrp();
        cellInfo.rsrq = CellSignalUtils.loadRsrq();
        cellInfo.cqi = CellSignalUtils.loadCqi();
        LacCidInfo lacCidInfo = getLacCidInfo(context, requestType);
        if( lacCidInfo != null ) {
            cellInfo.cellInfoKey = fillDeviceCellInfo(context, lacCidInfo, requestType);
        }
    }


    public static String getGatewayIp(Context cxt) {
        String gw = "0.0.0.0";
        if( cxt == null ) {
            return gw;
        }

        try {
            NetworkUtils2.RouteInfo gwObj = NetworkUtils2.getRouteInfo(cxt);
            Logger.info("Mobile: getGatewayIp from route:" + gwObj.gateway);
            if (!gwObj.gateway.isEmpty()) {
                gw = gwObj.gateway;
            }
        }
        catch(Throwable e) {

        }

        return gw;
    }

}
