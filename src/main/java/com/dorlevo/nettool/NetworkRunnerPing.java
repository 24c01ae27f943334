/*
 * Runnable posted to NetworkRunner's work thread that pings one target and reports the outcome
 * through NetworkRunner.Instance.onPing. The constructor fixes the ping count and a deadline in
 * whole seconds. run resolves the target, runs ping through NetworkPingHelper, parses the output
 * and maps the parse errorCode to a ret_code before reporting.
 */
package com.dorlevo.nettool;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkRunnerPing implements Runnable {
    public  String ip;  //ip地址
    public  int count=10;       //总ping数量
    public  int timeout=10;       //总的超时控制
    public  int packetSize=56;       //报文包长
    public  int taskId=-1;       //唯一id
       public NetworkRunnerPing(int id,String ip,int size,int timeout_ms,int  index) {

           new StringBuilder().append("Add Ping task, [").append(id).append("] IP:").append(ip).append(", timeout:")
                   .append(timeout_ms).append(", cnt:").append(index).append(".");
        taskId = id;
        this.ip = ip;
        // index is the ping count and replaces the default 10 only when positive. The deadline
        // below rounds milliseconds up, so 1500 becomes 2 seconds, and 0 or less keeps 10.
        if (index > 0) count=index;
        // ping -w takes whole seconds.
        if (timeout_ms > 0) timeout=(timeout_ms + 999) / 1000;
    }

    public final void reportPingResult(int ping_id,int ret_code,int cnt,int error,int min_rtt, int max_rtt, int avg_rtt,String ip) {
        // callback function
        NetworkRunner.Instance.onPing(ping_id, ret_code,cnt,error, min_rtt, max_rtt, avg_rtt, ip);
    }
    @Override
    public void run() {
        try {
            // On lookup failure the stack trace is printed and ip keeps the caller's string.
            // Otherwise a host name is replaced by its numeric address, whose ':' then picks ping
            // or ping6.
            InetAddress addr = InetAddress.getByName(ip);
            ip = addr.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // 7 remains only if runPing throws InterruptedIOException; that path reports zeros for
        // every count and RTT.
        int ret_code = 7;
        String output;
        try {
            output = NetworkPingHelper.runPing(ip, timeout, count, packetSize,0);
            ret_code = 0;
        } catch (InterruptedIOException e) {
            output = null;
        }
        new StringBuilder().append("[").append(ret_code).append("]").append(output);
        if (ret_code != 0) {
            reportPingResult(taskId, ret_code,0, 0, 0, 0, 0,ip);
        } else {
            NetworkPingResult pingResult = NetworkPingHelper.parsePingOutput(output);
            // Parse errorCode 1 (empty output) maps to 6, and every other nonzero code maps to 14.
            switch (pingResult.errorCode) {
                case 0:
                    ret_code = 0;
                    break;
                case 1:  //解析三方库返回数据为空 Echo报文无响应
                    ret_code = 6;
                    break;
                case 2: //解析三方库返回数据异常
                    ret_code = 14;
                    break;
                case 3:     //系统错误
                    ret_code = 14;
                    break;
                default:
                    ret_code = 14;
            }
            // Counts and RTTs are passed in onPing's parameter order, with RTTs in thousandths of
            // a millisecond.
            reportPingResult(taskId, ret_code,
                    pingResult.transmitted,
                    pingResult.received,
                    pingResult.minRtt,
                    pingResult.maxRtt,
                    pingResult.avgRtt,
                    this.ip);
        }
    }
}
