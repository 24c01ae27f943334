/*
 * File helpers that move file content as Base64 text. readFile returns a file's bytes
 * Base64-encoded and writeFile decodes Base64 text back into bytes, so the two round-trip, while
 * readAsset returns an asset as plain text. Errors are logged under one tag and turned into "" or
 * false.
 */
package com.tencent.msdk.pixui.webview.common;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MSDKFile {
    private static final String MFILE_TAG = "MSDKFile";
    public static String readFile(String path) {
        String result = "";
        FileInputStream input = null;
        ByteArrayOutputStream out = null;

        try {
            File file = new File(path);
            input = new FileInputStream(file);
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];

            int n;
            // Reads in 4 KB chunks until read returns -1; an empty file gives "", as any read
            // error does.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }

            result = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(MFILE_TAG, "read file with error: " + e.getMessage());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(MFILE_TAG, "read file with close error: " + e.getMessage());
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(MFILE_TAG, "read file with close error: " + e.getMessage());
                }
            }
        }

        return result;
    }

    public static String readAsset(Context context, String filePath) {
        if (context == null) {
            return "";
        }

        if (filePath == null || filePath.isEmpty()) {
            return "";
        }

        String result = "";
        InputStream inputStream = null;
        byte[] content = null;
        try {
            // Returns "" for a null context, an empty path or an asset that fails to open. The
            // buffer is sized by available() and filled by one read, and the bytes become a String
            // in the platform default charset.
            inputStream = context.getAssets().open(filePath);
            content = new byte[inputStream.available()];
            if (inputStream.read(content) == -1) {
                Log.e(MFILE_TAG, "read file error");
            }
        } catch (Exception e) {
            Log.e(MFILE_TAG, "read file with error: " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(MFILE_TAG, "read file with close error: " + e.getMessage());
                }
            }
        }

        return content != null ? new String(content) : result;
    }

    public static boolean writeFile(String path, String data) {
        File  file = new File(path);
        FileOutputStream out = null;

        try {
            // The data is decoded before the file is opened, so invalid Base64 returns false
            // without creating or truncating the file; valid data replaces any existing content.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (Exception e) {
            Log.e(MFILE_TAG, "write file with error: " + e.getMessage());
            return false;
        } finally {
            // Errors from flush or close are only logged, so true can still be returned after
            // them.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Log.e(MFILE_TAG, "write file finally" + e.getMessage());
                }
            }
        }

        return true;
    }

}
