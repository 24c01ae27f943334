/*
 * Keeps a small auth-data blob in Google Play services Block Store on the device and reads it
 * back, reporting outcomes as monitor events. Each instance serves one direction: instanceForSave
 * splits and stages the data, then saveAuthDataToBlockStore writes it; instanceForRead seeds
 * readKeys, then readAuthDataFromBlockStore starts an asynchronous retrieve and a timeout timer
 * together. Whichever of the retrieve callback and the timer arrives first delivers the result
 * through IT.onPluginRetCallback, and hasNotifiedReadResult turns the other into a no-op. Every
 * Block Store request first checks API availability and runs inside task listeners, so errors are
 * logged rather than thrown to the caller.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.blockstore.Blockstore;
import com.google.android.gms.auth.blockstore.BlockstoreClient;
import com.google.android.gms.auth.blockstore.DeleteBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesResponse;
import com.google.android.gms.auth.blockstore.StoreBytesData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class INTLAuthDataBlockStore {
    /**
     * Together with MAX_AUTH_DATA_CHUNK_COUNT this gives a limit of 4080 * 1 = 4080 bytes;
     * anything larger is replaced by empty data in prepareForSave.
     */
    private static final int AUTH_DATA_CHUNK_SIZE = 4080;
    /**
     * With one chunk allowed, only the key with index 0 is ever written, deleted or read.
     */
    private static final int MAX_AUTH_DATA_CHUNK_COUNT = 1;
    private static final String LOG_TAG = "INTLAuthDataBlockStore ";
    private static final String AUTH_DATA_CHUNK_KEY_PREFIX = "INTL_AUTH_DATA_CHUNK_";
    /**
     * Chunk key to bytes staged by prepareForSave and written in key order by
     * saveAuthDataToBlockStore.
     */
    private Map<String, byte[]> saveDataEntries = new TreeMap<>();
    /**
     * Receives key 0 when there is nothing valid to store, so an older blob under that key is
     * removed instead of left behind.
     */
    private List<String> deleteKeys = new ArrayList<>();
    /**
     * Read order for combineAuthData, which concatenates chunks in this list's order.
     */
    private List<String> readKeys = new ArrayList<>();
    /**
     * Used only for the read timeout and shut down at the first notify, so a read instance cannot
     * schedule a second timeout.
     */
    private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> scheduledFuture = null;
    private static final int DEFAULT_READ_TIMEOUT_SECONDS = 2;
    /**
     * Set by the first notifyReadAuthDataResult call, whether from the retrieve callback or the
     * timer thread.
     */
    private final AtomicBoolean hasNotifiedReadResult = new AtomicBoolean(false);
    /**
     * Length of the data passed in before validation, so the save report can compare it against
     * what was actually queued.
     */
    private int authDataActualLength = 0;

    private static String chunkKeyForIndex(int index) {
        return AUTH_DATA_CHUNK_KEY_PREFIX + index;
    }

    //////////////////////——Save——//////////////////////

    private void prepareForSave(byte[] authData) {
        // Recorded before the size checks so rejected data still reports its real length; example:
        // 5000 bytes exceed 4080, become empty, yield no chunks, and send key 0 to deleteKeys.
        authDataActualLength = authData == null ? 0 : authData.length;
        byte[] validAuthData;
        if (authData == null || authData.length == 0) {
            INTLLog.e(LOG_TAG + "save authData empty");
            validAuthData = new byte[0];
        } else if (getMaxSupportedAuthDataSize() < authData.length) {
            INTLLog.e(LOG_TAG + "save authData too large, size: " + authData.length);
            validAuthData = new byte[0];
        } else {
            validAuthData = authData;
        }

        // Example: 3000 bytes give one 3000-byte chunk, staged under INTL_AUTH_DATA_CHUNK_0.
        List<byte[]> chunks = splitDataIntoChunks(validAuthData, AUTH_DATA_CHUNK_SIZE);
        int chunkCount = chunks.size();
        String firstKey = chunkKeyForIndex(0);
        // Only the first chunk is staged, which is all of the data under the one-chunk limit.
        if (chunkCount > 0) {
            saveDataEntries.put(firstKey, chunks.get(0));
        } else {
            deleteKeys.add(firstKey);
        }
        INTLLog.i(LOG_TAG + "save authData, size: " + validAuthData.length + ", chunkSize: " + chunkCount);
    }

    public void saveAuthDataToBlockStore() {
        INTLLog.i(LOG_TAG + "start saveAuthDataToBlockStore");
        // When Block Store is unusable, this reports failure; reportSaveAuthData skips it if the
        // length was zero.
        if (!isBlockStoreAvailable()) {
            reportSaveAuthData(authDataActualLength, false);
            return;
        }
        // Counts bytes handed to the asynchronous writes, not bytes confirmed stored, so a true
        // success flag means every byte was queued; for the 5000-byte example the total stays 0
        // and the report says false.
        int saveTotalLength = 0;
        for (Map.Entry<String, byte[]> entry : saveDataEntries.entrySet()) {
            byte[] data = entry.getValue();
            saveTotalLength += data.length;
            saveDataToBlockStore(entry.getKey(), data); // call upload
        }
        reportSaveAuthData(authDataActualLength, authDataActualLength == saveTotalLength);
        deleteDataInBlockStore(deleteKeys); // They are executed concurrently, don't care about the result
    }

    private static void saveDataToBlockStore(String key, byte[] data) {
        INTLLog.i(LOG_TAG + "saveDataToBlockStore key: " + key);
        // A null or empty key is skipped without any request.
        if (key == null || key.length() == 0) {
            return;
        }
        // Catches only exceptions thrown while building and sending the request; the write's own
        // outcome is logged in onSaveBlockStoreComplete.
        try {
            callBlockStoreSaveBytes(key, data);
        } catch (Exception e) {
            INTLLog.e(LOG_TAG + "saveDataToBlockStore exception: " + e.getMessage());
        }
    }

    private static void onSaveBlockStoreComplete(@NonNull Task<Integer> task, String key) {
        // getResult throws for a failed task, which lands in the catch and is only logged; on
        // success the count returned by storeBytes is logged.
        try {
            Integer result = task.getResult();
            INTLLog.i(LOG_TAG + "save AuthDataChunk, key: " + key + ", count: " + result);
        } catch (Exception e) {
            INTLLog.e(LOG_TAG + "onSaveBlockStoreComplete exception: " + e.getMessage());
        }
    }

    ////////////////////////——Read——////////////////////////

    private void prepareForRead() {
        readKeys.add(chunkKeyForIndex(0)); // value of index 0 always in the readKeys
    }

    // start read auth data
    public void readAuthDataFromBlockStore(final String baseParams) {
        // Must be called on an instance from instanceForRead, since it reads the keys
        // prepareForRead placed in readKeys.
        INTLLog.i(LOG_TAG + "start readAuthDataFromBlockStore");
        // Without Block Store the read resolves at once with empty data, which still fires the
        // plugin callback, reporting failure.
        if (!isBlockStoreAvailable()) {
            notifyReadAuthDataResult(baseParams, new byte[0]);
            return;
        }
        // Started before the request so a retrieve that never calls back still ends in a result
        // once the timeout expires.
        startReadAuthDataTimeoutTimer(baseParams);
        readDataFromBlockStore(readKeys, new ReadBlockStoreResultCallback() {
            @Override
            public void onReadBlockStoreDataResult(Map<String, byte[]> data) {
                byte[] combinedData = combineAuthData(data);
                INTLLog.i(LOG_TAG + "readDataFromBlockStore size: " + combinedData.length);
                notifyReadAuthDataResult(baseParams, combinedData);
            }
        });
    }

    private void startReadAuthDataTimeoutTimer(final String baseParams) {
        try {
            // Timeout in seconds comes from config, defaulting to 2; if scheduling throws, the
            // read proceeds with no timeout and the error is dropped.
            int logRecordTimeout = INTLConfig.getConfig("AUTO_LOGIN_REINSTALL_TIMEOUT_SECONDS", DEFAULT_READ_TIMEOUT_SECONDS);
            scheduledFuture = executorService.schedule(new Runnable() {
                @Override
                public void run() {
                    INTLLog.i(LOG_TAG + "readAuthDataFromBlockStore timeout");
                    notifyReadAuthDataResult(baseParams, new byte[0]);
                }
            }, logRecordTimeout, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
    }

    private void cancelScheduledTimeoutTimer() {
        // cancel(false) does not interrupt a timeout task already running; the flag in
        // notifyReadAuthDataResult covers that race.
        try {
            if (scheduledFuture != null) {
                scheduledFuture.cancel(false);
            }
            executorService.shutdown();
        } catch (Exception ignored) {
        }
    }

    private static void readDataFromBlockStore(List<String> keys, final ReadBlockStoreResultCallback callback) {
        INTLLog.i(LOG_TAG + "readDataFromBlockStore keys: " + keys);
        // A synchronous failure still answers the callback with an empty map so the read completes
        // without waiting for the timeout.
        try {
            callBlockStoreReadBytes(keys, callback);
        } catch (Exception e) {
            INTLLog.e(LOG_TAG + "readDataFromBlockStore exception: " + e.getMessage());
            callback.onReadBlockStoreDataResult(new TreeMap<String, byte[]>());
        }
    }

    private static void onReadBlockStoreComplete(@NonNull Task<RetrieveBytesResponse> task, ReadBlockStoreResultCallback callback) {
        // A failed task makes getResult throw, so the catch answers with an empty map; the entries
        // are otherwise copied into a TreeMap keyed as returned.
        try {
            RetrieveBytesResponse response = task.getResult();
            Map<String, RetrieveBytesResponse.BlockstoreData> blockstoreDataMap = response.getBlockstoreDataMap();
            boolean isSuccess = task.isSuccessful();
            INTLLog.i(LOG_TAG + "readDataFromBlockStore onComplete success: " + isSuccess + ", chunk count: " + blockstoreDataMap.size());
            Map<String, byte[]> result = new TreeMap<>();
            for (Map.Entry<String, RetrieveBytesResponse.BlockstoreData> entry : blockstoreDataMap.entrySet()) {
                String key = entry.getKey();
                RetrieveBytesResponse.BlockstoreData data = entry.getValue();
                byte[] bytes = data.getBytes();
                INTLLog.i(LOG_TAG + "read AuthDataChunk, key: " + key + ", size: " + bytes.length);
                result.put(key, bytes);
            }
            callback.onReadBlockStoreDataResult(result);
        } catch (Exception e) {
            INTLLog.e(LOG_TAG + "onReadBlockStoreComplete exception: " + e.getMessage());
            callback.onReadBlockStoreDataResult(new TreeMap<String, byte[]>());
        }
    }

    ///////////——Shared logic——///////////

    private byte[] combineAuthData(Map<String, byte[]> resultMap) {
        // A null map yields empty data, which notifyReadAuthDataResult treats as failure.
        if (resultMap == null) {
            return new byte[0];
        }
        // The size is summed over every returned entry while copying walks readKeys in order,
        // skipping keys the map lacks; example: readKeys [chunk 0] and a 3000-byte entry for it
        // give a 3000-byte array.
        int totalLength = 0;
        for (byte[] bytes : resultMap.values()) {
            totalLength += bytes.length;
        }
        byte[] combinedAuthData = new byte[totalLength];
        int startIndex = 0;
        for (String key : readKeys) {
            byte[] bytes = resultMap.get(key);
            if (bytes == null) {
                continue;
            }
            System.arraycopy(bytes, 0, combinedAuthData, startIndex, bytes.length);
            startIndex += bytes.length;
        }
        return combinedAuthData;
    }

    private static void deleteDataInBlockStore(List<String> keys) {
        INTLLog.i(LOG_TAG + "deleteDataInBlockStore keys: " + keys);
        // Nothing to delete means no request at all, which is the usual case when data was staged
        // for saving.
        if (keys == null || keys.size() == 0) {
            return;
        }
        try {
            callBlockStoreDeleteBytes(keys);
        } catch (Exception e) {
            INTLLog.e(LOG_TAG + "deleteDataInBlockStore exception: " + e.getMessage());
        }
    }

    private static void onDeleteBlockStoreComplete(@NonNull Task<Boolean> task, List<String> keys) {
        try {
            // getResult throws for a failed task, caught and logged below.
            Boolean result = task.getResult();
            INTLLog.i(LOG_TAG + "delete AuthDataChunks, keys: " + keys + ", result: " + result);
        } catch (Exception e) {
            INTLLog.e(LOG_TAG + "onDeleteBlockStoreComplete exception: " + e.getMessage());
        }
    }

    private void notifyReadAuthDataResult(String baseParams, byte[] authData) {
        // Runs even for a late second caller, so the executor is shut down whichever path arrives
        // first.
        cancelScheduledTimeoutTimer();
        // getAndSet makes the check-and-mark a single atomic step, so only the first of the
        // callback thread and timer thread continues.
        if (hasNotifiedReadResult.getAndSet(true)) {
            INTLLog.i(LOG_TAG + "notifyReadAuthDataResult already notified");
            return;
        }

        boolean isSuccess = false;
        int length = 0;
        // The result codes are fixed whether or not data was found; success is carried only by
        // auth_data being non-empty in extra_json_.
        INTLResult result = new INTLResult(101, 0);
        try {
            String authDataString = "";
            if (authData != null && authData.length != 0) {
                // Base64.DEFAULT on Android wraps lines with newlines, so the encoded string may
                // contain line breaks.
                String authDataBase64 = Base64.encodeToString(authData, Base64.DEFAULT);
                isSuccess = true;
                length = authData.length;
                authDataString = authDataBase64;
            }
            // Both keys are always present; auth_data is an empty string when nothing was read or
            // the timeout fired.
            JSONObject json = new JSONObject();
            json.put("auth_data", authDataString);
            json.put("base_params", baseParams);
            result.extra_json_ = json.toString();
        } catch (Exception e) {
            INTLLog.e(LOG_TAG + "notifyReadAuthDataResult error: " + e.getMessage());
        }
        INTLLog.i(LOG_TAG + "notifyReadAuthDataResult is success: " + isSuccess);
        reportReadAuthData(length, isSuccess);
        // The callback runs even if building the JSON failed, in which case extra_json_ keeps
        // whatever the INTLResult constructor left.
        IT.onPluginRetCallback(2301, result, IT.createSequenceId());
    }

    //////////////////////——Common——//////////////////////

    private static boolean isBlockStoreAvailable() {
        // Needs both a current activity and a SUCCESS status from Play services; either failure is
        // logged and counts as unavailable.
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e(LOG_TAG + "INTLSDK.getActivity() return null");
            return false;
        }

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        if (googleApiAvailability.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            INTLLog.e(LOG_TAG + "isGooglePlayServicesAvailable return false");
            return false;
        }
        return true;
    }

    private static List<byte[]> splitDataIntoChunks(byte[] data, int chunkSize) {
        if (data == null || data.length == 0) {
            return new ArrayList<>();
        }
        // Ceiling division; example: 5000 bytes with size 4080 give (5000 + 4079) / 4080 = 2
        // chunks.
        int chunkCount = (data.length + chunkSize - 1) / chunkSize;
        List<byte[]> chunks = new ArrayList<>(chunkCount);
        for (int i = 0; i < chunkCount; i++) {
            int start = i * chunkSize;
            // The last chunk holds the remainder; in the example the second chunk is 5000 - 4080 =
            // 920 bytes.
            int length = Math.min(start + chunkSize, data.length) - start;
            byte[] bytes = new byte[length];
            System.arraycopy(data, start, bytes, 0, length);
            chunks.add(bytes);
        }
        return chunks;
    }

    private static int getMaxSupportedAuthDataSize() {
        return AUTH_DATA_CHUNK_SIZE * MAX_AUTH_DATA_CHUNK_COUNT;
    }

    /**
     * The constructor validates and stages the data at once, so the instance is ready for
     * saveAuthDataToBlockStore.
     */
    public static INTLAuthDataBlockStore instanceForSave(byte[] authData) {
        return new INTLAuthDataBlockStore(authData);
    }

    public static INTLAuthDataBlockStore instanceForRead() {
        return new INTLAuthDataBlockStore();
    }

    private INTLAuthDataBlockStore(byte[] authData) {
        prepareForSave(authData);
    }

    private INTLAuthDataBlockStore() {
        prepareForRead();
    }

    private static void callBlockStoreSaveBytes(String key, byte[] bytes) {
        INTLLog.i(LOG_TAG + "callBlockStoreSaveBytes started key: " + key);
        // setShouldBackupToCloud(false) asks Block Store to keep the bytes on the device and out
        // of cloud backup.
        final StoreBytesData request = new StoreBytesData.Builder()
                .setKey(key)
                .setBytes(bytes)
                .setShouldBackupToCloud(false)
                .build();
        // A client is built from the current activity on each call, so INTLSDK.getActivity() must
        // be non-null here as checked by isBlockStoreAvailable.
        final BlockstoreClient client = Blockstore.getClient(INTLSDK.getActivity());
        GoogleApiAvailability util = GoogleApiAvailability.getInstance();
        // The write is issued only after the availability check succeeds; a failed check is only
        // logged, so the save report may already have said success.
        util.checkApiAvailability(client)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        INTLLog.i(LOG_TAG + "callBlockStoreSaveBytes BlockStore api available, start save bytes");
                        client.storeBytes(request)
                                .addOnCompleteListener(new OnCompleteListener<Integer>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Integer> task) {
                                        onSaveBlockStoreComplete(task, key);
                                    }
                                });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        INTLLog.e(LOG_TAG + "callBlockStoreSaveBytes checkApiAvailability exception: " + e.getMessage());
                    }
                });
    }

    private static void callBlockStoreReadBytes(List<String> keys, final ReadBlockStoreResultCallback callback) {
        INTLLog.i(LOG_TAG + "callBlockStoreReadBytes started keys: " + keys);
        final RetrieveBytesRequest request = new RetrieveBytesRequest.Builder()
                .setKeys(keys)
                .build();
        final BlockstoreClient client = Blockstore.getClient(INTLSDK.getActivity());
        GoogleApiAvailability util = GoogleApiAvailability.getInstance();
        // The retrieve is issued only after the availability check succeeds, and its task result
        // goes to onReadBlockStoreComplete.
        util.checkApiAvailability(client)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        INTLLog.i(LOG_TAG + "callBlockStoreReadBytes BlockStore api available, start retrieve bytes");
                        client.retrieveBytes(request)
                                .addOnCompleteListener(new OnCompleteListener<RetrieveBytesResponse>() {
                                    @Override
                                    public void onComplete(@NonNull Task<RetrieveBytesResponse> task) {
                                        INTLLog.i(LOG_TAG + "callBlockStoreReadBytes retrieve bytes onComplete");
                                        onReadBlockStoreComplete(task, callback);
                                    }
                                });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        INTLLog.e(LOG_TAG + "callBlockStoreReadBytes checkApiAvailability exception: " + e.getMessage());
                        // An unavailable API answers with an empty map right away instead of
                        // leaving the read to the timeout.
                        callback.onReadBlockStoreDataResult(new TreeMap<String, byte[]>());
                    }
                });
    }

    private static void callBlockStoreDeleteBytes(List<String> keys) {
        INTLLog.i(LOG_TAG + "callBlockStoreDeleteBytes started keys: " + keys);
        final DeleteBytesRequest request = new DeleteBytesRequest.Builder()
                .setKeys(keys)
                .build();
        final BlockstoreClient client = Blockstore.getClient(INTLSDK.getActivity());
        GoogleApiAvailability util = GoogleApiAvailability.getInstance();
        // The delete runs only after a successful availability check, and both outcomes are only
        // logged.
        util.checkApiAvailability(client)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        INTLLog.i(LOG_TAG + "callBlockStoreDeleteBytes BlockStore api available, start delete bytes");
                        client.deleteBytes(request)
                                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Boolean> task) {
                                        onDeleteBlockStoreComplete(task, keys);
                                    }
                                });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        INTLLog.e(LOG_TAG + "callBlockStoreDeleteBytes checkApiAvailability exception: " + e.getMessage());
                    }
                });
    }

    private static void reportSaveAuthData(int length, boolean isSuccess) {
        // Empty saves send no event, so only attempts with real data are reported.
        if (length <= 0) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("length", length);
            eventData.put("success", isSuccess);
            IT.reportMonitorEvent("SaveAuthData", "", eventData.toString());
        } catch (Exception e) {
            INTLLog.e(LOG_TAG + "reportSaveAuthData exception: " + e.getMessage());
        }
    }

    private static void reportReadAuthData(int length, boolean isSuccess) {
        // Unlike the save report, this always sends an event, including zero-length failures and
        // timeouts.
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("length", length);
            eventData.put("success", isSuccess);
            IT.reportMonitorEvent("ReadAuthData", "", eventData.toString());
        } catch (Exception e) {
            INTLLog.e(LOG_TAG + "reportReadAuthData exception: " + e.getMessage());
        }
    }

    /**
     * Answered once per read request with a key-to-bytes map, which is empty on any failure path.
     */
    public interface ReadBlockStoreResultCallback {
        void onReadBlockStoreDataResult(Map<String, byte[]> data);
    }

}
