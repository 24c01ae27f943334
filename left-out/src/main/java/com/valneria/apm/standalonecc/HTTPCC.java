/*
 * Loads a JSON strategy file and hands each of its integer values to native code through
 * TApmNativeHelper.postRemoteValue. initNativeCCStrategyByStandalone picks the source: a local
 * test file at a fixed device path or in the app's external files directory, otherwise
 * apm_standalone_cc_http in private storage. paresCCJson streams that file and fills mRemoteCCMap
 * from its strategyMap object, and the entries are posted only after the file is closed. The map
 * is never cleared, so repeated calls on one instance post earlier keys again.
 */
package com.valneria.apm.standalonecc;

import android.content.Context;
import android.util.JsonReader;

import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.TApmLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class HTTPCC {

    /**
     * Module name to parsed value; a key seen twice keeps its last value.
     */
    private HashMap<String, Integer> mRemoteCCMap = null;

    public HTTPCC(){
        mRemoteCCMap = new HashMap<String, Integer>();
    }

    /**
     * Returns null instead of throwing when the file does not exist, so the caller treats a
     * missing file as nothing to load.
     */
    private FileInputStream getCCFile(Context ctx) throws FileNotFoundException{
        File file = ctx.getFileStreamPath("apm_standalone_cc_http");
        if (file == null || !file.exists()) {
            return null;
        }

        return ctx.openFileInput("apm_standalone_cc_http");
    }

    /**
     * The /data/local/tmp file wins over the external files copy; any exception while checking the
     * second location yields null.
     */
    private File getLocalTestFile(Context ctx) {
        File file = new File("/data/local/tmp/__apm_cc_local");
        if (file.exists()) {
            TApmLogger.w("HTTP CC Test File Get 1");
            return file;
        }
        try {
            File f = ctx.getExternalFilesDir(null);
            if (f == null) {
                return null;
            }
            file = new File(f, "__apm_cc_local");
            if (file.exists()) {
                TApmLogger.w("HTTP CC Test File Get 2");
                return file;
            }
        } catch (Exception e) {
            TApmLogger.e("getLocalTestFile error: " + e.getMessage());
            return null;
        }
        return null;
    }

    /**
     * Expects a top-level object; only the strategyMap member is read, and every other member is
     * skipped whole. Lenient mode accepts some malformed JSON. Each strategyMap value goes through
     * nextString, which accepts numbers as well as strings; an object or array value throws
     * IllegalStateException, which is not caught here and reaches the caller's catch.
     */
    private boolean paresCCJson(InputStream inputStream) {
        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(new InputStreamReader(inputStream, "utf-8"));
            jsonReader.setLenient(true);
        } catch (UnsupportedEncodingException e1) {
                TApmLogger.e("utf-8 reader failed " + e1.getMessage());
                return false;
        }

        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("strategyMap")) {
                    jsonReader.beginObject();
                    while(jsonReader.hasNext()) {
                        String moduleName = jsonReader.nextName();
                        String val = jsonReader.nextString();

                        // The value was already consumed above, so skipping these keys still
                        // leaves the reader on the next name.
                        if (moduleName.startsWith("fileName_") || moduleName.startsWith("recordId_")) {
                            continue;
                        }
                        TApmLogger.d("get last http cc: " + moduleName + " " + val);

                        // A value that does not parse is stored as 0, e.g. "abc" becomes 0 while
                        // "7" becomes 7.
                        int intVal = 0;
                        try {
                            intVal = Integer.parseInt(val);
                        } catch(Exception e) {
                            TApmLogger.w("paresCCJson " + e.getMessage());
                        }
                        mRemoteCCMap.put(moduleName, intVal);

                    }
                    jsonReader.endObject();
                }else{
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } catch (IOException e) {
            TApmLogger.e("standalone http cc, Exception occured: " + e.getMessage());
            return false;
        } finally {
            // Closing the reader also closes the input stream passed in.
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                }
            }
        }
        TApmLogger.v("standalone http cc parse finished");
        return true;
    }


    /**
     * A null context does nothing. No file, or a parse that reports an IO failure, returns before
     * posting anything.
     */
    public void initNativeCCStrategyByStandalone(Context ctx) {
        if (ctx == null) {
            return;
        }

        FileInputStream fStream = null;
        try {
            File file = getLocalTestFile(ctx);
            if (file != null) {
                fStream = new FileInputStream(file);
                TApmLogger.e("LOCAL TEST HTTP CC!!");
            } else {
                fStream = getCCFile(ctx);
            }
            if (fStream == null) {
                TApmLogger.w("standalone http cc stream is null");
                return;
            }
            if (!paresCCJson(fStream)) {
                TApmLogger.e("failed to parse standalone http cc json");
                return;
            }
        }catch (Exception e){
            // Values collected so far are still posted below
            TApmLogger.e("standalone http cc, Exception occured: " + e.getMessage());
        } finally {
            try {
                if (fStream != null) {
                    fStream.close();
                }
            } catch (Exception e) {
            }
        }

        //native init
        for (String key : mRemoteCCMap.keySet()) {
            // Values come only from paresCCJson's put of an int, so unboxing here cannot meet a
            // null.
            int val = mRemoteCCMap.get(key);
            TApmNativeHelper.postRemoteValue(key, val);
            TApmLogger.d("standalone http cc " + key + " " + val);
        }

    }


}
