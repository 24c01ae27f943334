/*
 * Fetches remote bytes over HTTP GET with an optional MD5 check, caches downloaded text by URL,
 * and uploads a local file as multipart form data along with device and app fields. Downloads go
 * through downloadBytesVerified, which always returns an array and signals any failure with an
 * empty one; fetchWithCache adds a CacheStore lookup on top of it. Uploads run uploadFile →
 * optional zip → buildToken (via decryptString and native AES) → uploadMultipart → readStream, and
 * uploadFile turns the server's JSON reply or any failure into an integer code. All methods are
 * static and share no fields.
 */
package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.melvatia.sdk.AppContext;
import com.melvatia.sdk.AppInfo;
import com.melvatia.sdk.CacheStore;
import com.melvatia.sdk.CryptoUtil;
import com.melvatia.sdk.FileUtils2;
import com.melvatia.sdk.Logger;
import com.melvatia.sdk.MiscUtils;
import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    /**
     * Passes an empty MD5, so no checksum check is done; timeOut is in milliseconds and is used
     * for both the connect and the read timeout.
     */
    public static byte[] downloadBytes(String urlString, int timeOut) {
        return downloadBytesWithMd5(urlString, timeOut, "");
    }

    /**
     * cnt is both the connect and the read timeout, in milliseconds. The whole body is returned
     * only on HTTP 200 and, when md5 is non-empty, only if its hex MD5 matches. A non-200 reply, a
     * mismatch or any exception each give an empty array, so callers cannot tell these causes
     * apart, and an empty body looks the same as a failure.
     */
    public static byte[] downloadBytesVerified(String url, int cnt, String md5, int netType) {
        InputStream  inputStream = null;
        try {
            URL uRL = new URL(url);
            HttpURLConnection httpConnection = null;

            // a non-zero network type binds the request to that network (API 21+)
            if (netType == 0 || DeviceInfo.VersionInfo.sdkInt < 21) {
                httpConnection = (HttpURLConnection)uRL.openConnection();
            } else {
                // NetworkUtils2.getNetwork picks the network for netType; Network.openConnection
                // exists only from API 21, which is why older devices take the plain path.
                httpConnection = (HttpURLConnection)NetworkUtils2.getNetwork(netType).openConnection(uRL);
            }
            httpConnection.setRequestMethod("GET");
            httpConnection.setConnectTimeout(cnt);
            httpConnection.setReadTimeout(cnt);
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpConnection.getInputStream();
                // The body is buffered fully in memory, 1 KB per read, because the MD5 has to
                // cover every byte before anything is returned.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                int len;
                while((len = inputStream.read(buffer)) != -1){
                    bos.write(buffer, 0, len);
                }
                byte[] data =  bos.toByteArray();
                if (!TextUtils.isEmpty(md5) ) {
                    String md5_str = MiscUtils.md5Hex(data);
                    // The comparison ignores case, so an expected "ABC1..." matches a computed
                    // "abc1...".
                    if (!md5.equalsIgnoreCase(md5_str)) {
                        Logger.debug("httpGet md5 check failed, md5:" + md5_str + ", target:" + md5);
                        return new byte[0];
                    }
                    Logger.debug("httpGet md5 check success, md5:" + md5_str);
                }
                return data;
            }
            else
            {
                return new byte[0];
            }
        } catch (Exception e) {
            Logger.info("httpGet failed, exception:" + e.getMessage());
        } finally {
            // Only the input stream is closed here; close failures are swallowed so they cannot
            // replace the value already chosen for return.
            try {
                if (null != inputStream)
                    inputStream.close();
            } catch (Exception e){}
        }
        return new byte[0];
    }

    public static byte[] downloadBytesWithMd5(String url, int cnt, String md5) {
        return downloadBytesVerified(url, cnt, md5, 0);
    }

    /**
     * Checks CacheStore by URL first; a non-empty cached value is returned with no network call,
     * so md5 only matters on a miss. On a miss it downloads with a 5000 ms timeout and decodes
     * with the platform default charset. It stores the result only when non-empty, so a failed
     * download is retried on the next call instead of being cached.
     */
    public static String fetchWithCache(Context context, String md5, String url) {
        String data = "";
        String sysCache = CacheStore.get(context, url, "");
        if (!TextUtils.isEmpty(sysCache)) {
            Logger.debug("httpGet from cache, url:" + url);
            data = sysCache;
        } else {
            data = new String(downloadBytesWithMd5(url, 5000, md5));
            if (!TextUtils.isEmpty(data)) {
                CacheStore.put(context, url, data);
            }
        }
        return data;
    }

    /**
     * Base64-decodes the input and runs it through the native aesCrypt with mode 1; any failure,
     * including malformed Base64, prints the trace and yields "".
     */
    public static String decryptString(String srcData) {
        String result = "";
        try {
            byte[] data = Base64.decode(srcData, Base64.DEFAULT);

            result = new String(MnaJniWrapper.aesCrypt(data, 1));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return result;
    }

    /**
     * The token plaintext is a fixed prefix, the current Unix time in seconds and the decrypted
     * key. It is encrypted using that same key's bytes as the AES key, then Base64-encoded with
     * DEFAULT flags, which insert line breaks into the output.
     */
    private static String buildToken() {
        String key = decryptString("QmXtePvjFpesm4/AHBLdbiZn1sa80GoO0TMCJptIe7I=");
        String token = "tmga@2020" + (System.currentTimeMillis() / 1000) + key;
        byte[] aesKey = key.getBytes();
        byte[] encodedByte = CryptoUtil.encrypt(token.getBytes(), aesKey);
        return Base64.encodeToString(encodedByte, Base64.DEFAULT);
    }

    /**
     * 上传文件
     */
    public static String uploadMultipart(String url, Map<String, String> params, String filePath,String form_file_name, String srcType, int timeout) throws Exception {
        String result = null;
        // The boundary is the current millisecond time wrapped in asterisks; it must not appear
        // inside the file bytes or field values, or the server will split the parts in the wrong
        // places.
        String BOUNDARY = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        // The sent file name is the segment after the last '/', so "/sdcard/logs/run.txt" gives
        // "run.txt"; a path with no '/' is used whole.
        String[] filePaths = filePath.split("/");
        String fileName = "";
        if (filePaths.length >= 1) {
            fileName = filePaths[filePaths.length - 1];
        }

        InputStream in = null;
        FileInputStream fin = null;
        DataOutputStream os = null;
        try {
            File f = new File(filePath);

            fin = new FileInputStream(f);

            URL m_url = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) m_url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setConnectTimeout(timeout);
            httpURLConnection.setReadTimeout(timeout);

            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            // writeBytes sends only the low byte of each char, so headers, field names and values
            // go out as one byte per character.
            os = new DataOutputStream(httpURLConnection.getOutputStream());


            // Body layout is the file part first, then one text/plain part per params entry, then
            // the closing boundary ending in "--".
            os.writeBytes("--" + BOUNDARY + "\r\n");

            String fileHeader1 = "Content-Disposition: form-data; name=\"" + form_file_name + "\"; filename=\"" + fileName + "\"\r\n";
            os.writeBytes(fileHeader1);
            os.writeBytes(String.format("Content-Type: %s\r\n", srcType));

            os.writeBytes("Content-Transfer-Encoding" + ": " + "binary"+"\r\n");

            os.writeBytes("\r\n");

            // Each read asks for at most min(available(), 4096) bytes; a 10000-byte file goes out
            // as 4096, 4096 and 1808, and the loop ends once a read returns zero or -1.
            int bufferSize = Math.min(fin.available(), 1024*4);
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            length = fin.read(buffer, 0, bufferSize);

            while(length >0){
                os.write(buffer, 0, length);
                bufferSize = Math.min(fin.available(), 1024*4);

                length = fin.read(buffer, 0, bufferSize);
            }
            os.writeBytes("\r\n");

            // Fields are written in the map's own iteration order, which is unspecified for the
            // HashMap built in uploadFile.
            Iterator<String> keys = params.keySet().iterator();
            while(keys.hasNext()) {
                String key = (String)keys.next();
                String value = (String)params.get(key);

                os.writeBytes("--" + BOUNDARY + "\r\n");

                String keyHeader = "Content-Disposition: form-data; name=\"" + key + "\"\r\n";
                os.writeBytes(keyHeader);

                os.writeBytes("Content-Type: text/plain" + "\r\n");

                os.writeBytes("\r\n");
                os.writeBytes(value);
                os.writeBytes("\r\n");
            }

            //写上 请求体 的结尾
            os.writeBytes("--" + BOUNDARY + "--\r\n");

            // getResponseCode completes the request; only 200 has its body read, and any other
            // code is thrown with its status message.
            int statusCode = httpURLConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == statusCode) {
                in = httpURLConnection.getInputStream();
                result = readStream(in);
            } else {
                throw new Exception("Failed to upload code:" + statusCode +" "+httpURLConnection.getResponseMessage());
            }

            os.flush();
        } catch (Exception e) {
            // Every failure, including the non-200 case above, is logged and rethrown wrapped, so
            // callers get either a body string or an exception.
            Logger.error("multipartRequest exception:" + e.getMessage());
            throw new Exception(e);
        } finally {
            // 关闭流
            try {
                if (fin != null)
                    fin.close();
                if (in != null)
                    in.close();
                if (os != null)
                    os.close();
            } catch (Throwable t) {
            }
        }

        return result;
    }

    /**
     * read stream from HttpConnection and parse it as string;
     *
     * @param inputSteam
     */
    private static String readStream(InputStream inputSteam){
        // Reads with the platform default charset and joins lines with no separator, so "a\nb"
        // becomes "ab"; on an IOException the text read so far is returned, and the stream is
        // closed in every case.
        BufferedReader in = new BufferedReader(new InputStreamReader(inputSteam));
        StringBuilder buffer = new StringBuilder();
        String line = "";

        try {
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
        } catch(IOException e){
            return buffer.toString();
        } finally {
            try {
                inputSteam.close();
            } catch (IOException e){
            }
        }


        return buffer.toString();
    }

    /**
     * Returns the server's err_code, -101 if the reply JSON lacks that field, -102 if the reply is
     * not valid JSON, and -100 for any other failure; the raw file itself is never deleted.
     */
    public static int uploadFile(String url, String raw_file_path, int timeout, boolean zip_file) {
        String file_path = raw_file_path;
        Logger.info("RESRES:::file upload start, path:" + file_path + ", timeout:" + timeout + ", zipFirst:" + zip_file);
        long start_ts = System.currentTimeMillis();
        boolean zippedFirst = false;
        try {
            String raw_md5 = MiscUtils.md5OfFile(file_path);
            long raw_size = FileUtils2.getFileSize(file_path);

            String md5_hex = raw_md5;
            long file_size = raw_size;
            String zipped_file_path = file_path;
            // With zip_file set, the file is zipped into mna/res_cfg/zip/ under the app's external
            // files directory after that folder is cleaned. The zip name joins the source name,
            // raw MD5, raw size and start time, so each attempt gets a distinct name.
            if (zip_file) {
                String zip_folder = AppContext.getContext().getExternalFilesDir("").getAbsolutePath() + "/mna/res_cfg/zip/";
                FileUtils2.cleanDirectory(zip_folder, 3L);
                // a.b.c.d + "." + md5 + "_" + "size" + "_" + "ts" + ".zip"
                String zip_file_name = FileUtils2.getFileName(file_path) + "." + raw_md5 + "_" + raw_size + "_" + start_ts + ".zip";
                zipped_file_path = zip_folder + zip_file_name;
                FileUtils2.prepareFile(zipped_file_path);

                // zip file
                zippedFirst =  FileUtils2.zipFile(file_path, zipped_file_path);
                // If zipping fails the raw file is sent instead, and md5 and fsize stay equal to
                // raw_md5 and raw_fsize.
                if (zippedFirst) {
                    file_path = zipped_file_path;
                    md5_hex = MiscUtils.md5OfFile(file_path);
                    file_size = FileUtils2.getFileSize(file_path);
                } else {
                    zipped_file_path = file_path;
                }
            }
            // raw_md5 and raw_fsize describe the original file, while md5 and fsize describe the
            // bytes actually sent; they differ only when zipping succeeded. ts is the start time
            // in milliseconds.
            Map<String, String> data = new HashMap<String, String>();
            data.put("openid", String.valueOf(AppInfo.openId));
            // A new token is built for each upload because it embeds the current time.
            String token = buildToken();
            data.put("token", String.valueOf(token));
            data.put("os", "1");
            data.put("devkey", String.valueOf(DeviceUtils.getDeviceKey(AppContext.getContext(), true)));
            data.put("hardware_os", String.valueOf(DeviceUtils.getHardwareOs()));
            data.put("appid", String.valueOf(AppInfo.appId));
            data.put("app_ver", String.valueOf(DeviceUtils.getAppVersion(AppContext.getContext())));
            data.put("ts", String.valueOf(start_ts));
            data.put("raw_md5", String.valueOf(raw_md5));
            data.put("raw_fsize", String.valueOf(raw_size));
            data.put("md5", String.valueOf(md5_hex));
            data.put("fsize", String.valueOf(file_size));

            String resp = uploadMultipart(url, data, file_path, "file", "application/octet-stream", timeout);
            long used_time = System.currentTimeMillis() - start_ts;
            Logger.info("RESRES:::file upload, o:" + AppInfo.openId + ", path:" + file_path + ", rawPath:" + raw_file_path + ", md5:" +md5_hex + ", rawMd5:" + raw_md5 + ", fsize:" + file_size + ", rawFsize:" + raw_size + ", result:" + resp + ", useTime:" + used_time);
            // The reply is parsed only after the log line, so the raw response is recorded even
            // when it is not JSON.
            return new JSONObject(resp).optInt("err_code", -101);
        } catch (JSONException e) {
            long use_time = System.currentTimeMillis() - start_ts;
            Logger.info("RESRES:::file upload json exception, path:" + raw_file_path + ", ts:" + start_ts + ", useTime:" + use_time + ", exception:" + e.getMessage());
            return -102;
        } catch (Throwable e ) {
            long use_time = System.currentTimeMillis() - start_ts;
            Logger.info("RESRES:::file upload exception, path:" + raw_file_path + ", ts:" + start_ts + ", useTime:" + use_time + ", exception:" + e.getMessage());
            return -100;
        } finally {
            try {
                // Only a zip made by this call is deleted; the comparison with raw_file_path keeps
                // the caller's file, and delete errors are ignored so they cannot change the
                // returned code.
                if (zippedFirst && !file_path.equals(raw_file_path)) {
                    FileUtils2.deleteFile(file_path);
                }
            }
            catch(Throwable e)
            {
            }
        }
    }
}
