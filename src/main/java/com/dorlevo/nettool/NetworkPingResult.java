package com.dorlevo.nettool;

/**
 * What NetworkPingHelper reads from one ping run. Times are in milliseconds times 1000;
 * errorCode 0 is a clean parse, 1 empty output, 2 a line that did not match, 3 an exception.
 * ip and rtt are the responder and its time in a trace hop.
 */
public class NetworkPingResult {
    public int errorCode = 0;
    public int ttl = 0;
    public int transmitted = 0;
    public int received = 0;
    public int totalTime = 0;
    public int minRtt = 0;
    public int avgRtt = 0;
    public int maxRtt = 0;
    public int stddevRtt = 0;
    public String ip = null;
    public int rtt = 0;
}
