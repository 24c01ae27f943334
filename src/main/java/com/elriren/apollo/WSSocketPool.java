/*
 * Keeps TLS connections keyed by a caller-chosen cid and reports results as ints: zero or a byte
 * count on success, a negative code on failure. connect opens the socket, runs the handshake,
 * checks the hostname, wraps the socket in a WSSocket and stores it. send, recv and close look the
 * cid up and return -21 when it is absent. close removes the entry, so a cid must be connected
 * again before further use.
 */
package com.elriren.apollo;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class WSSocketPool {
  private static String LOGTAG = "WSSocketPool";
  /**
   * A second connect with the same cid replaces the WSSocket stored here.
   */
  private HashMap<Integer, WSSocket> mSockets = new HashMap<Integer, WSSocket>();

  public WSSocketPool(){

  }

  public int connect(int cid, String host, int port) {
    new StringBuilder().append("connect  cid:").append(cid).append(" host:").append(host.toString()).append(" port:")
        .append(port);
    SocketFactory factory = getSocketFactory();

    SSLSocket sslSocket = null;
    try {
      sslSocket = (SSLSocket) factory.createSocket(host, port);
      // SSLSocket does not check the hostname itself, so after the handshake the session is
      // matched against host with the default HTTPS hostname verifier. A mismatch returns -12,
      // like a failed connect.
      sslSocket.startHandshake();
      if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
        sslSocket.close();
        return -12;
      }
    } catch (IOException e) {
      e.printStackTrace();
      if (sslSocket != null) {
        try {
          sslSocket.close();
        } catch (IOException ignored) {
        }
      }
      return -12;
    }

    WSSocket WSSocket = new WSSocket();
    try {
      // init starts the WSSocket's reader thread, so data can queue before the first recv.
      WSSocket.init(sslSocket);
    } catch (IOException e) {
      e.printStackTrace();
      return -13;
    }
    mSockets.put(cid, WSSocket);
    return 0;
  }


  public int send(int cid, byte[] data) {
    WSSocket socket = mSockets.get(cid);
    if (socket == null) {
      return -21;
    }
    try {
      socket.writeBytes(data);
    } catch (IOException e) {
      e.printStackTrace();
      return -22;
    }
    // writeBytes writes the whole array, so success reports data.length.
    return data.length;
  }

  /**
   * Copies at most one queued chunk into buf. Returns its length, 0 when nothing is queued, and
   * -33 when buf is shorter than the chunk, which then stays queued.
   */
  public int recv(int cid, byte[] buf) {
    WSSocket socket = mSockets.get(cid);
    if (socket == null) {
      return -21;
    }
    try {
      // Passing buf.length lets WSSocket leave an oversized chunk queued instead of taking it.
      byte[] msg = socket.read(buf.length);
      if (msg == null) {
        return 0;
      }
      if (buf.length < msg.length) {
        return -33;
      }
      System.arraycopy(msg, 0, buf, 0, msg.length);
      return msg.length;
    } catch (InterruptedException e) {
      e.printStackTrace();
      return -23;
    }
  }

  public int close(int cid) {
    new StringBuilder().append("close  cid:").append(cid);
    // The entry is removed before closing, so the cid is freed even when close fails with -23.
    WSSocket socket = mSockets.remove(cid);
    if (socket == null) {
      return -21;
    }
    try {
      socket.close();
    } catch (IOException e) {
      e.printStackTrace();
      return -23;
    }
    return 0;
  }

  public SSLSocketFactory getSocketFactory() {
    SSLContext sc = null;
    try {
      sc = SSLContext.getInstance("TLS");
      // Null key and trust managers select the platform defaults, so server chains are checked
      // against the default trust store.
      sc.init(null, null, new SecureRandom());
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (KeyManagementException e) {
      e.printStackTrace();
    }
    if (sc != null) {
      return sc.getSocketFactory();
    }
    return null;
  }
  
  // Accepts every certificate without checking it.
  public final class UnsafeX509TrustManager implements X509TrustManager {
    private UnsafeX509TrustManager() {
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }
  }
}
