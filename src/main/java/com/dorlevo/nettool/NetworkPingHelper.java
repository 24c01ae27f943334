/*
 * Builds and runs ping or ping6 command lines and turns their text output into NetworkPingResult
 * values. runPing assembles the arguments and passes one joined string to executeCommand, which
 * collects the process's standard output line by line. parsePingOutput reads a whole ping run for
 * TTL, packet counts, total time and RTT statistics. parseTraceHopOutput reads one TTL-limited run
 * for the address that answered and its RTT. Both parsers report problems through errorCode: 1 for
 * null or empty output, 2 when a packet-count, RTT or hop line fails its pattern, and 3 when
 * parsing throws.
 */
package com.dorlevo.nettool;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkPingHelper {
    /**
     * Scans every line and fills fields according to the markers the line holds. Later lines
     * overwrite earlier values, and an errorCode set by one line is not cleared by a later line
     * that parses. ttl is read only while it is still 0, so normally the first reply's value is
     * kept.
     */
    public static NetworkPingResult parsePingOutput(String ret) {
        NetworkPingResult pingResult = new NetworkPingResult();
        if (ret != null && ret.length() > 0) {
            try {
                String[] lines = ret.split("\n");
                for (String line : lines) {
                    new StringBuilder().append("[Ping] ").append(line);
                    // Only reply lines carrying all four markers count. Error replies such as
                    // "From ... Time to live exceeded" lack "bytes from" and "time=", so they fall
                    // through to the other branches.
                    if (line.contains("bytes from") && line.contains("icmp_seq=") && line.contains("ttl=") && line.contains("time=")) {
                        // 64 bytes from 198.18.211.172: icmp_seq=0 ttl=48 time=1.172 ms
                        if (pingResult.ttl == 0) {
                            // Greedy ".*" followed by "ttl=(\\d+)" captures the digits after ttl=,
                            // for example 48 from the sample line. A failed match only logs and
                            // leaves ttl at 0, so the next reply line tries again.
                            Pattern pt = Pattern.compile(".* bytes from.*ttl=(\\d+)");
                            Matcher mc = pt.matcher(line);
                            if (mc.find() && mc.groupCount() >= 1) {
                                pingResult.ttl = Integer.parseInt(mc.group(1));
                            } else {
                                Log.e("NetTool", "get ttl failed!");
                            }
                        }
                    } else if (line.contains("packets transmitted")) {
                        // 4 packets transmitted, 4 received, 0% packet loss, time 3005ms
                        Pattern pt = Pattern.compile("(\\d+).*transmitted.*?(\\d+).*received");
                        // Group 1 is the first number on the line and group 2 is the first number
                        // after "transmitted", so "4 packets transmitted, 3 received" gives 4 and
                        // 3.
                        Matcher mc = pt.matcher(line);
                        if (mc.find() && mc.groupCount() >= 2) {
                            pingResult.transmitted = Integer.parseInt(mc.group(1));
                            pingResult.received = Integer.parseInt(mc.group(2));
                        } else {
                            Log.e("NetTool", "get transmitted failed!");
                            pingResult.errorCode = 2;
                        }
                        // The time is read separately from the counts: "time 3005ms" gives 3005,
                        // which is stored multiplied by 1000 as 3005000. A missing time only logs
                        // and does not set errorCode.
                        Pattern timePattern = Pattern.compile("time.*?(\\d+)ms");
                        Matcher timeMatcher = timePattern.matcher(line);
                        if (timeMatcher.find() && timeMatcher.groupCount() >= 1) {
                            pingResult.totalTime = Integer.parseInt(timeMatcher.group(1)) * 1000;
                        } else {
                            Log.e("NetTool", "get time failed!");
                        }
                    } else if (line.contains("max") && line.contains("min")) {
                        // round-trip min/avg/max/stddev = 26.074/26.499/26.921/0.345 ms
                        Pattern pt = Pattern.compile("([0-9\\.]+)/([0-9\\.]+)/([0-9\\.]+)/([0-9\\.]+)");
                        // Also matches the iputils "rtt min/avg/max/mdev" line, since it contains
                        // both min and max. The four slash-separated numbers are taken in min,
                        // avg, max, deviation order.
                        Matcher mc = pt.matcher(line);
                        if (mc.find() && mc.groupCount() >= 4) {
                            // Milliseconds become integer thousandths of a millisecond by
                            // truncation, so 1.5 becomes 1500.
                            pingResult.minRtt = (int)(Float.parseFloat(mc.group(1)) * 1000);
                            pingResult.avgRtt = (int)(Float.parseFloat(mc.group(2)) * 1000);
                            pingResult.maxRtt = (int)(Float.parseFloat(mc.group(3)) * 1000);
                            pingResult.stddevRtt = (int)(Float.parseFloat(mc.group(4)) * 1000);
                        } else {
                            Log.e("NetTool", "get rtt failed!");
                            pingResult.errorCode = 2;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the scan with errorCode 3, for example a
                // NumberFormatException from a digit run too long for int. Fields already filled
                // stay set.
                Log.e("NetTool", e.toString());
                pingResult.errorCode = 3;
            }
        } else {
            // Null or empty output is reported as errorCode 1 without scanning.
            pingResult.errorCode = 1;
        }
        // The result is returned even on error, so callers must check errorCode before using the
        // numbers.
        return pingResult;
    }

    /**
     * Meant for one TTL-limited run. Every line with icmp_seq= that matches overwrites ip, so the
     * last such line wins. ip is assigned only on a match, and NetworkRunnerTracert treats a null
     * or empty ip as an unknown hop.
     */
    public static NetworkPingResult parseTraceHopOutput(String ret) {
        NetworkPingResult pingResult = new NetworkPingResult();
        if (ret != null && ret.length() > 0) {
            try {
                String[] lines = ret.split("\n");
                for (String line : lines) {
                    new StringBuilder().append("[Ping] ").append(line);
                    if (line.contains("icmp_seq=")) {
                        if (line.contains("time=")) {
                            // FROM fe80::2810:98ff:fed3:254f: icmp_seq=0 ttl=64 time=0.060 ms
                            // 64 bytes from fe80::2810:98ff:fed3:254f: icmp_seq=0 ttl=64 time=0.060 ms
                            Pattern pt = Pattern.compile("rom.*?([\\da-fA-F\\.:]+): icmp_seq=.*time=([\\d\\.]+).*ms");
                            // 'rom' matches both 'From' and 'FROM'. Group 1 is the IPv4 or IPv6
                            // address just before ': icmp_seq', and group 2 is the time.
                            Matcher mc = pt.matcher(line);
                            // A reply line carries a time, so both the replying address and rtt
                            // are kept. rtt uses the same thousandths-of-a-millisecond scale as
                            // parsePingOutput.
                            if (mc.find() && mc.groupCount() >= 2) {
                                pingResult.ip = mc.group(1);
                                pingResult.rtt = (int)(Float.parseFloat(mc.group(2)) * 1000);
                            } else {
                                Log.e("NetTool", "get ip failed!");
                                pingResult.errorCode = 2;
                            }
                        } else {
                            // From fe80::2810:98ff:fed3:254f: icmp_seq=0 HL=64 timeout
                            // From 10.0.0.1 icmp_seq=1 Time to live exceeded (iputils: no colon)
                            Pattern pt = Pattern.compile("rom.*?([\\da-fA-F\\.:]+?):? icmp_seq");
                            // Error replies such as TTL exceeded carry no time, so only the
                            // address is taken and rtt is left unchanged.
                            Matcher mc = pt.matcher(line);
                            if (mc.find() && mc.groupCount() >= 1) {
                                pingResult.ip = mc.group(1);
                            } else {
                                Log.e("NetTool", "get ip failed!");
                                pingResult.errorCode = 2;
                            }
                        }
                    } else if (line.contains("packets transmitted")) {
                        // 4 packets transmitted, 4 received, 0% packet loss, time 3005ms
                        // 1 packets transmitted, 0 received, error, time 0ms
                        line.contains("error");
                    }
                }
            } catch (Exception e) {
                // As in parsePingOutput, any exception during the scan becomes errorCode 3.
                Log.e("NetTool", e.toString());
                pingResult.errorCode = 3;
            }
        } else {
            pingResult.errorCode = 1;
        }
        return pingResult;
    }

    public static String executeCommand(String command) throws InterruptedIOException {
        StringBuilder output = new StringBuilder();
        Process p = null;
        BufferedReader reader = null;
        // InterruptedIOException is a subclass of IOException, so its catch must come before the
        // general one or the rethrow would never happen.
        try {
            // Runtime.exec(String) splits the command on whitespace. Only standard output is read,
            // until the process closes it, and each line is re-terminated with "\n" for the
            // parsers' split.
            p = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
        } catch (InterruptedIOException ex) {
            // timeouts are reported to the caller
            throw ex;
        } catch (Exception e) {
            // Any other failure, such as the command failing to start, is printed and the partial
            // or empty output is returned; empty output then parses as errorCode 1.
            e.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed on every path, including the rethrow.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return output.toString();
    }

    public static String runPing(String ipAddr, int timeout, int pingCount, int pktSize, int ttl) throws InterruptedIOException {
        ArrayList<String> commandList = new ArrayList<>();
        if (ipAddr.contains(":")) {
            commandList.add("ping6");
        } else {
            commandList.add("ping");
        }
        commandList.add("-c");
        commandList.add(String.valueOf(pingCount));
        commandList.add("-s");
        commandList.add(String.valueOf(pktSize));
        commandList.add("-i");
        commandList.add("0.2");
        commandList.add("-w");
        commandList.add(String.valueOf(timeout));
        if (ttl > 0) {
            commandList.add("-t");
            commandList.add(String.valueOf(ttl));
        }
        commandList.add(ipAddr);

        return executeCommand(TextUtils.join(" ", commandList));
    }
}
