/*
 * Wraps a connected SSLSocket so that callers never block on reads. init starts run on its own
 * thread, which copies whatever the socket delivers, up to 1024 bytes at a time, into a bounded
 * queue that read hands out. Writes go straight to the socket stream, and init must run before
 * either method does anything.
 */
package com.elriren.apollo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLSocket;

public class WSSocket implements Runnable {
  private static String LOGTAG = "WSSocket";
  private SSLSocket socket;
  /**
   * Holds at most 128 chunks. When it is full, put in run waits until read takes one.
   */
  private LinkedBlockingQueue<byte[]> msgQueue = new LinkedBlockingQueue<>(128);
  private DataOutputStream outputStream;
  private DataInputStream inputStream;

  public void close() throws IOException {
    socket.close();
  }

  public void init(SSLSocket socket) throws IOException {
    this.socket = socket;
    // The 500 ms timeout makes the blocking read in run throw SocketTimeoutException, which the
    // loop ignores before reading again.
    this.socket.setSoTimeout(500);
    this.outputStream = new DataOutputStream(socket.getOutputStream());
    this.inputStream = new DataInputStream(socket.getInputStream());
    new Thread(this).start();
  }

  public final void writeBytes(byte[] data) throws IOException {
    if (outputStream == null) return;
    outputStream.write(data, 0, data.length);
  }

  public final byte[] read(int maxLen) throws InterruptedException {
    if (inputStream == null) return null;
    // Returns null when nothing is queued, so callers poll instead of blocking. A chunk longer
    // than maxLen is returned but stays queued for a larger read.
    byte[] msg = msgQueue.peek();
    if (msg == null || msg.length > maxLen) return msg;
    return msgQueue.take();
  }

  @Override
  public void run() {
    if (inputStream == null) return;
    while(true) {
      try {
        byte[] mMessageBuf = new byte[1024];
        int bufLen = inputStream.read(mMessageBuf);
        if (bufLen < 0) break;
        if (bufLen > 0) {
          msgQueue.put(Arrays.copyOfRange(mMessageBuf, 0, bufLen));
        }
      } catch (InterruptedException | SocketTimeoutException e) {
      } catch (IOException e) {
        // Any other I/O error, such as the socket being shut by close, ends the reader thread.
        break;
      }
    }
  }
}
