/*
 * Runs NetworkRunner's ping and traceroute under Robolectric with two shadows. Shell replaces
 * NetworkPingHelper.executeCommand: it records each command and returns iputils-style output.
 * NativeSide replaces the native notify methods and turns each result into one line in the
 * notified queue. The first test checks the commands built and the results reported through the
 * started runner, and the second calls the output parsers directly.
 */
package com.dorlevo.nettool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NetworkRunnerTest.NativeSide.class, NetworkRunnerTest.Shell.class})
public class NetworkRunnerTest {
    // A blocking queue is used because results can arrive from another thread, and the test polls
    // it with a timeout.
    static final LinkedBlockingQueue<String> notified = new LinkedBlockingQueue<>();
    static final List<String> commands = new ArrayList<>();

    /** The native library's side: what the runner hands over. */
    @Implements(NetworkRunner.class)
    public static class NativeSide {
        @Implementation
        protected void notifyPing(int id, int ret, int cnt, int error, int min, int max, int avg, String target) {
            notified.add(id + " " + ret + " " + cnt + " " + error + " " + min + " " + max + " " + avg + " " + target);
        }

        @Implementation
        protected void notifyTracert(int id, int ret, String target, ArrayList<String> hops) {
            notified.add(id + " " + ret + " " + target + " " + hops);
        }
    }

    /** The device shell's ping: answers as iputils does for 127.0.0.1 and ::1, and a router at hop 1 otherwise. */
    @Implements(NetworkPingHelper.class)
    public static class Shell {
        @Implementation
        protected static String executeCommand(String command) {
            commands.add(command);
            if (command.contains("-t 1 ")) {
                return "PING 10.9.9.9 (10.9.9.9) 56(84) bytes of data.\nFrom 10.0.0.1 icmp_seq=1 Time to live exceeded\n";
            }
            // ping6 writes the short form of an address.
            String host = command.substring(command.lastIndexOf(' ') + 1).replace("0:0:0:0:0:0:0:1", "::1");
            return "64 bytes from " + host + ": icmp_seq=1 ttl=64 time=0.045 ms\n"
                    + "3 packets transmitted, 3 received, 0% packet loss, time 402ms\n"
                    + "rtt min/avg/max/mdev = 0.040/0.045/0.051/0.004 ms\n";
        }
    }

    @Test
    public void pingAndTracertRunTheShellAndNotifyNativeCode() throws Exception {
        // Ping is refused with -1 until Start has run. After that, Ping returns the request id.
        assertEquals(-1, NetworkRunner.Instance.Ping(1, "127.0.0.1", 3, 1500, 0));
        NetworkRunner.Instance.Start();
        assertEquals(7, NetworkRunner.Instance.Ping(7, "127.0.0.1", 3, 1500, 0));
        assertEquals("7 0 3 3 40 51 45 127.0.0.1", notified.poll(5, TimeUnit.SECONDS));
        // A count of 3 becomes -c 3, and the 1500 ms timeout appears as -w 2.
        assertEquals("ping -c 3 -s 56 -i 0.2 -w 2 127.0.0.1", commands.get(0));

        NetworkRunner.Instance.Tracert(8, "10.9.9.9", 2, 1000, 0, 0);
        // Each hop reads number_address_rtt, and the list ends at the target itself as hop 2.
        assertEquals("8 0 10.9.9.9 [1_10.0.0.1_45, 2_10.9.9.9_45]", notified.poll(5, TimeUnit.SECONDS));
        NetworkRunner.Instance.Tracert(9, "::1", 2, 1000, 0, 0);
        // The command carries ::1 in its long form, which Shell shortens as ping6 would. The hop
        // therefore shows ::1, while the reported target keeps the long form.
        assertEquals("9 0 0:0:0:0:0:0:0:1 [1_10.0.0.1_45, 2_::1_45]", notified.poll(5, TimeUnit.SECONDS));
        NetworkRunner.Instance.Stop();
    }

    @Test
    public void parsesPingSummaryAndHopsAndReportsWhatFails() {
        // A From line with an IPv6 address yields that address, and its time of 0.060 ms becomes
        // rtt 60.
        NetworkPingResult hop = NetworkPingHelper.parseTraceHopOutput(
                "From fe80::2810:98ff:fed3:254f: icmp_seq=0 ttl=64 time=0.060 ms\n");
        assertEquals("fe80::2810:98ff:fed3:254f", hop.ip);
        assertEquals(60, hop.rtt);
        // Empty output gives error 1, and a summary without a received count gives error 2. Total
        // loss still parses with error 0, and its time of 1001 ms is stored as 1001000.
        assertEquals(1, NetworkPingHelper.parsePingOutput("").errorCode);
        assertEquals(2, NetworkPingHelper.parsePingOutput("1 packets transmitted\n").errorCode);
        NetworkPingResult lost = NetworkPingHelper.parsePingOutput("2 packets transmitted, 0 received, 100% packet loss, time 1001ms\n");
        assertEquals(0, lost.errorCode);
        assertEquals(1001000, lost.totalTime);
        // Output without a reply line leaves the hop address null.
        assertNull(NetworkPingHelper.parseTraceHopOutput("PING x\n").ip);
    }
}
