/*
 * Runnable that traces the route to a target by pinging it with TTL 1, 2 and so on up to maxHops
 * and recording who answers at each step. A reply from the target itself ends the trace. Any other
 * answering address is pinged once more without a TTL limit to learn its RTT. Hops are collected
 * as "hop_address_rtt" strings and passed to NetworkRunner.Instance.onTracert with code 0 when the
 * target was reached, 16 when maxHops ran out first, and 7 when any ping timed out.
 */
package com.dorlevo.nettool;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class NetworkRunnerTracert implements Runnable {
    public String ip;   //IP地址
    public int taskId   = -1;   //唯一id
    public int maxHops     = 30; //最大跳数
    public int count   = 2;    //总ping数量
    public int timeout  = 1;     //总的超时控制
    public int packetSize = 56;     //包体大小
    /**
     * index sets the probes per hop (default 2), and timer_ms sets the per-ping deadline rounded
     * up to seconds, so 2500 becomes 3 (default 1). maxhop sets the hop limit (default 30). Each
     * default stays when its argument is 0 or less.
     */
    public NetworkRunnerTracert(int id,String ip,int size,int timer_ms,int maxhop,int  index) {
        new StringBuilder().append("Add Tracert task, [").append(id).append("] IP:").append(ip).append(", maxhops:")
                .append(maxhop).append(", cnt:").append(index).append(", timeout:").append(timer_ms).append(".");
        taskId = id;
        this.ip = ip;
        if (index > 0) count=index;
        if (timer_ms > 0) timeout=(timer_ms + 999) / 1000;
        if (maxhop > 0) maxHops=maxhop;
    }
    public final void reportTracertResult(int task_id, int ret_code, String target, ArrayList hops) {
        NetworkRunner.Instance.onTracert(task_id, ret_code, target, hops);
    }

    @Override
    public void run() {
        boolean isFinish = false;
        boolean isTimeout = false;
        ArrayList<String> trace_hops = new ArrayList<>();
        try {
            // The resolved numeric address is both what is pinged and what each hop is compared
            // against. On failure the original string is used for both.
            InetAddress addr = InetAddress.getByName(ip);
            ip = addr.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        for (int hop=1; hop<maxHops+1; hop++) {
            String output = null;
            try {
                output = NetworkPingHelper.runPing(ip, timeout, count, packetSize,hop);
            } catch (InterruptedIOException e) {
                isTimeout = true;
            }

            // A timeout on any ping abandons the remaining hops and reports code 7 with the hops
            // gathered so far.
            if (isTimeout) {
                isFinish = false;
                break;
            }

            NetworkPingResult traceHopResult = NetworkPingHelper.parseTraceHopOutput(output);
            // 异常地址
            if (traceHopResult.ip == null || traceHopResult.ip.length() == 0) {
                String unknown_hop = String.format("%d_%s_%d", hop, "0.0.0.0", -1);
                trace_hops.add(unknown_hop);
                continue;
            }
            // The addresses are compared, not their spellings: ping writes ::1 where the resolved
            // target reads 0:0:0:0:0:0:0:1.
            boolean isTrough;
            try {
                isTrough = InetAddress.getByName(traceHopResult.ip).equals(InetAddress.getByName(ip));
            } catch (UnknownHostException e) {
                isTrough = false;
            }
            if (isTrough) {
                // 是目标，直接表示成功
                String trough_hop = String.format("%d_%s_%d", hop, traceHopResult.ip, traceHopResult.rtt);
                trace_hops.add(trough_hop);
                isFinish = true;
                break;
            } else {
                // 不是目标，继续获取这一hop的信息
                try {
                    // Time-exceeded replies carry no time, so the intermediate hop is pinged
                    // directly with one packet and no TTL limit to get its RTT.
                    output = NetworkPingHelper.runPing(traceHopResult.ip, timeout, 1, packetSize,0);
                } catch (InterruptedIOException e) {
                    isTimeout = true;
                }

                if (isTimeout) {
                    isFinish = false;
                    break;
                }

                // 获取这一hop延迟
                NetworkPingResult tempTraceHopResult = NetworkPingHelper.parseTraceHopOutput(output);
                // The address from the TTL-limited run is recorded even if the direct ping yields
                // no reply.
                String this_hop = String.format("%d_%s_%d", hop, traceHopResult.ip, tempTraceHopResult.rtt);
                trace_hops.add(this_hop);
            }
        }
        if (isTimeout) {
            reportTracertResult(taskId, 7, ip, trace_hops);
        } else {
            if (isFinish) {
                reportTracertResult(taskId, 0, ip, trace_hops);
            } else {
                reportTracertResult(taskId, 16, ip, trace_hops);
            }
        }
    }
}
