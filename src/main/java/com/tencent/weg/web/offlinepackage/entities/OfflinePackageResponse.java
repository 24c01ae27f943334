/*
 * Holds a web resource served from an offline package (MIME type, encoding, body stream and
 * response headers) and can cross process boundaries as a Parcelable. A stream cannot be flattened
 * into a parcel, so writeToParcel sends the read end of a pipe while a background thread pumps the
 * body into the write end. createFromParcel wraps the received descriptor back into a stream.
 * Fields are written and read in the same order: MIME type, encoding, descriptor, then the header
 * map.
 */
package com.tencent.weg.web.offlinepackage.entities;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.tencent.weg.web.offlinepackage.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class OfflinePackageResponse implements Parcelable {
    private final InputStream data;
    private final String encoding;
    private final String mimeType;
    private final Map<String, String> responseHeaders;

    /**
     * Starts with a header map containing only access-control-allow-origin "*".
     */
    public OfflinePackageResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
        this.responseHeaders = new HashMap<>();
        // Enable CORS handling
        responseHeaders.put("access-control-allow-origin", "*");
    }

    /**
     * Uses the supplied map as-is, with no CORS header added.
     */
    public OfflinePackageResponse(String mimeType, String encoding, InputStream data, Map<String, String> responseHeaders) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
        this.responseHeaders = responseHeaders;
    }

    public InputStream getData() {
        return data;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public static final Creator<OfflinePackageResponse> CREATOR = new Creator<OfflinePackageResponse>() {
        @Override
        public OfflinePackageResponse createFromParcel(Parcel in) {
            String mimeType = in.readString();
            String encoding = in.readString();
            ParcelFileDescriptor pfd = in.readFileDescriptor();
            // AutoCloseInputStream closes the descriptor when the stream is closed, so whoever
            // reads the data owns it.
            InputStream data = new ParcelFileDescriptor.AutoCloseInputStream(pfd);

            Map<String, String> responseHeaders = new HashMap<>();
            in.readMap(responseHeaders, String.class.getClassLoader());

            return new OfflinePackageResponse(mimeType, encoding, data, responseHeaders);
        }

        @Override
        public OfflinePackageResponse[] newArray(int size) {
            return new OfflinePackageResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mimeType);
        dest.writeString(encoding);

        // 使用管道传递数据流
        try {
            // The read end, pipe[0], goes into the parcel, and the write end, pipe[1], stays with
            // the copying thread.
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();

            // 在后台线程把数据流写入管道
            Util.runOnAsyncThread(() -> {
                // Closing the output closes pipe[1], which gives the reader end-of-stream. The
                // original data stream is read to its end and closed, so it cannot be sent a
                // second time.
                try (InputStream input = data;
                     OutputStream output = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    // output.write blocks while the pipe is full until the receiving side reads,
                    // which is why the copy runs off the calling thread.
                    while ((bytesRead = input.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });

            dest.writeFileDescriptor(pipe[0].getFileDescriptor());
            pipe[0].close();
        } catch (IOException e) {
            // 创建管道失败时抛出异常
            throw new RuntimeException("Failed to write stream to parcel", e);
        }

        // Headers go last, matching the readMap that follows the descriptor in createFromParcel.
        dest.writeMap(responseHeaders);
    }

}
