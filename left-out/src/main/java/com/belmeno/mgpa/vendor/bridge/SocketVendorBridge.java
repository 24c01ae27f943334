/*
 * Talks to a local-socket service named by getSocketName. A background thread connects, reads
 * incoming messages and reports them, while callers write game-info JSON straight to the socket's
 * output stream. A connect success or failure continues the bridge chain, but a broken connection
 * only clears connected and notifies the listener. The volatile fields are assigned on the socket
 * thread and read by callers on other threads.
 */
package com.belmeno.mgpa.vendor.bridge;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SocketVendorBridge extends BaseVendorBridge {
    /**
     * Set by the connect-success and connect-fail handlers and cleared on a break; it gates every
     * write.
     */
    public volatile boolean connected = false;
    /**
     * The read-loop thread; while it is alive, connectSocket does not open a second connection.
     */
    public Thread socketThread;
    public LocalSocket socket = null;
    public volatile InputStream inputStream = null;
    public volatile OutputStream outputStream = null;
    public PrintWriter writer;
    /**
     * Counts consecutive failed writes; a successful write resets it to 0.
     */
    public int writeFailures = 0;

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.SOCKET;
    }

    @Override
    public void checkVendorServer() {
        connectSocket();
    }

    @Override
    public VendorErrCode isAvailable() {
        // Always reports success; the connect attempt is the real test.
        return VendorErrCode.SUCCESS;
    }

    @Override
    public boolean isSSPAvailable() {
        return true;
    }

    /**
     * Name in Android's default abstract namespace for LocalSocketAddress; public, so it can be
     * overridden.
     */
    public String getSocketName() {
        return "resmon";
    }

    public void connectSocket() {
        // A live thread means a connection already exists, so success is reported again and the
        // chain continues without reconnecting.
        if (socketThread != null && socketThread.isAlive()) {
            LogUtil.debug("local socket thread has been created already!");
            handleConnectSuccess();
            return;
        }

        socketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                socket = new LocalSocket();
                try {
                    socket.connect(new LocalSocketAddress(getSocketName()));

                    if (socket.isConnected()) {
                        // Sets 500000-byte receive and send buffers and assigns the streams before
                        // onSocketConnected sets connected.
                        socket.setReceiveBufferSize(500000);
                        socket.setSendBufferSize(500000);
                        outputStream = socket.getOutputStream();
                        inputStream = socket.getInputStream();
                        writer = new PrintWriter(outputStream, true);
                    } else {
                        onSocketFailed(SocketVendorBridge.this);
                        return;
                    }

                    // Each read of up to 1024 bytes is decoded with the platform charset and
                    // parsed as one JSON message. A count of -1 means the peer closed, which
                    // reports a break and ends the loop.
                    byte[] buffer = new byte[1024];
                    onSocketConnected(SocketVendorBridge.this);

                    while (true) {
                        int count = inputStream.read(buffer);
                        if (count == -1) {
                            handleConnectionBroken();
                            break;
                        }
                        handleReceived(new String(buffer, 0, count));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onSocketFailed(SocketVendorBridge.this);
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception ignore) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ignore) {
                        }
                    }
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        }, "VendorSocket");
        socketThread.start();
    }

    public static void onSocketConnected(SocketVendorBridge bridge) {
        bridge.handleConnectSuccess();
    }

    public static void onSocketFailed(SocketVendorBridge bridge) {
        bridge.handleConnectFail();
    }

    @Override
    public void updateGameInfo(int key, String value) {
        if (connected) {
            String data = BaseVendorBridge.buildSingleGameJson(key, value, getBridgeType());
            updateGameInfo(data);
        } else {
            LogUtil.debug("local socket type: %s , connect is broken!", getBridgeType().getName());
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> infoMap) {
        if (connected) {
            String gameJsonStr = buildGameJson(infoMap, getBridgeType());
            updateGameInfo(gameJsonStr);
        } else {
            LogUtil.debug("local socket type: %s , connect is broken!", getBridgeType().getName());
        }
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
        updateGameInfo(key, value);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> infoMap) {
        updateGameInfo(infoMap);
    }

    private void handleConnectFail() {
        connected = false;
        listener.onConnectFail(this);
        checkSuccessor();
    }

    /**
     * Also reached when connectSocket finds the thread already running.
     */
    private void handleConnectSuccess() {
        connected = true;
        listener.onConnectSuccess(this);
        checkSuccessor();
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    /**
     * Writes raw bytes with no delimiter. Failures 1 to 5 only raise the counter; the sixth in a
     * row, with the counter at 5, reports a break, and the counter is not reset then.
     */
    @Override
    public void updateGameInfo(String gameJsonStr) {
        if (connected && outputStream != null && gameJsonStr != null) {
            LogUtil.debug("local socket type: %s , update game json: %s", getBridgeType().getName(), gameJsonStr);
            try {
                outputStream.write(gameJsonStr.getBytes());
                writeFailures = 0;
            } catch (Exception e) {
                e.printStackTrace();
                if (writeFailures < 5) {
                    ++writeFailures;
                } else {
                    handleConnectionBroken();
                }
            }
        }
    }

    /**
     * IsSupport forwards the whole text, and the FREQUENCY_LEVEL value is reported as
     * TEMPERATURE_LEVEL. Otherwise every key is forwarded, as a VendorKey when recognised or by
     * raw name. Bad JSON is logged and dropped.
     */
    public void handleReceived(String text) {
        try {
            LogUtil.debug("local socket type: %s, receive content: %s", getBridgeType().getName(), text);
            JSONObject obj = new JSONObject(text);

            if (obj.has("IsSupport")) {
                listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, text);
                return;
            }

            if (obj.has(VendorKey.FREQUENCY_LEVEL.getKeyStr())) {
                String temperatureLevel = obj.getString(VendorKey.FREQUENCY_LEVEL.getKeyStr());
                listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, temperatureLevel);
                return;
            }

            for (Iterator it = obj.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                VendorKey vendorKey = VendorKey.getVendorKey(key);
                if (vendorKey != VendorKey.UNKNOWN) {
                    listener.onUpdatePhoneInfo(vendorKey, obj.getString(key));
                } else {
                    listener.onUpdatePhoneInfo(key, obj.getString(key));
                }
            }

        } catch (Exception e) {
            LogUtil.debug("local socket content parse json exception.");
        }
    }

    /**
     * Neither closes the socket nor advances the chain. When reached from a write failure, it does
     * not stop the read thread.
     */
    private void handleConnectionBroken() {
        LogUtil.debug("local socket connection may be broken. socket type: %s", getBridgeType().getName());
        connected = false;
        listener.onConnectionBroken(this);
    }
}
