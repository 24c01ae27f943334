/*
 * Checks WSSocketPool's connect, send, recv and close return codes against a one-connection TLS
 * echo server on 127.0.0.1. The test builds a PKCS12 trust store holding one of two self-signed
 * localhost certificates and installs it through the javax.net.ssl system properties. The platform
 * then trusts the server using that certificate and rejects the other, and the After method clears
 * the properties again.
 */
package com.elriren.apollo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;
import javax.net.ssl.SSLServerSocket;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WSSocketPoolTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void forgetTrustStore() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /** A TLS echo server for "localhost" whose certificate the platform trusts or not. */
    private static int echoServer(HeldCertificate cert) throws Exception {
        // Port 0 picks a free port, and a backlog of 1 is enough because the thread below accepts
        // just one connection.
        SSLServerSocket server = (SSLServerSocket) new HandshakeCertificates.Builder().heldCertificate(cert).build()
                .sslContext().getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buf = new byte[256];
                // Echoes each chunk until the peer closes. Any exception, such as a handshake the
                // client aborts over the certificate, ends the thread quietly.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception ignored) {
            }
        }).start();
        return server.getLocalPort();
    }

    @Test
    public void connectsOverTrustedTlsAndEchoesWhatItSends() throws Exception {
        HeldCertificate untrusted = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HeldCertificate trusted = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store, so trusted becomes its only entry.
        store.load(null, null);
        store.setCertificateEntry("local", trusted.certificate());
        File file = tmp.newFile("trust.p12");
        try (FileOutputStream o = new FileOutputStream(file)) {
            store.store(o, "pw".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "pw");

        WSSocketPool pool = new WSSocketPool();
        // An untrusted server certificate gives -12, and the failed id is not kept: sending on it
        // gives -21, the code for an unknown id.
        assertEquals(-12, pool.connect(1, "localhost", echoServer(untrusted)));
        assertEquals(-21, pool.send(1, new byte[] {1}));
        assertEquals(0, pool.connect(2, "localhost", echoServer(trusted)));
        byte[] hello = "hello".getBytes();
        assertEquals(5, pool.send(2, hello));
        byte[] buf = new byte[16];
        int n = 0;
        // The echo comes back asynchronously, so recv is polled up to 100 times, 20 ms apart,
        // while it returns 0.
        for (int i = 0; i < 100 && n == 0; i++) {
            n = pool.recv(2, buf);
            Thread.sleep(20);
        }
        assertArrayEquals(hello, Arrays.copyOf(buf, n));
        assertEquals(5, pool.send(2, hello));
        Thread.sleep(300);
        // A 2-byte buffer cannot hold the 5-byte echo, so recv answers -33 and leaves the chunk
        // unread.
        assertEquals(-33, pool.recv(2, new byte[2]));
        assertEquals(5, pool.recv(2, buf)); // the chunk that did not fit is still there
        assertEquals(0, pool.close(2));
        assertEquals(-21, pool.send(2, hello)); // a closed connection is no longer known
        assertEquals(-21, pool.close(3));
    }
}
