package com.dorlevo.nettool;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;

/**
 * Process-wide singleton that runs ping and trace tasks one at a time on a single HandlerThread
 * and hands results to native code.
 */
public class NetworkRunner {
    public static final NetworkRunner Instance = new NetworkRunner();

    private boolean mInited = false;
    private HandlerThread mWorkThread = null;
    private Handler mWorkHandler = null;

    private NetworkRunner() {
    }

    /**
     * Repeated calls while started do nothing.
     */
    public void Start() {
        if (mInited) {
            return;
        }
        mWorkThread = new HandlerThread("NetworkTools");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mInited = true;   // 刷新可用状态
    }

    public void Stop() {
        if (!mInited) {
            return;
        }
        mWorkThread.interrupt();
        // quitSafely still delivers messages already due; posts made after it are not run.
        mWorkThread.quitSafely();    // 停止工作线程
        mInited = false;   // 刷新可用状态
    }

    /**
     * num is the ping count and timeout the deadline in milliseconds; the tasks take the packet
     * size (0 keeps 56) before them. timeout_2nd and timeout_3nd have no use in the tasks.
     * Returns task_id once queued, or -1 before Start. The result arrives later through
     * notifyPing.
     */
    public int Ping(int task_id, String target, int num, int timeout, int timeout_2nd)
    {
        if (!mInited) {
            Log.w("NetTool", "Ping: Java Runner not start");
            return -1;
        }

        NetworkRunnerPing pingTask = new NetworkRunnerPing(task_id, target, 0, timeout, num);
        mWorkHandler.post(pingTask);
        return task_id;
    }

    public int Tracert(int task_id, String target, int hops, int timeout, int timeout_2nd, int timeout_3nd)
    {
        if (!mInited) {
            Log.w("NetTool", "Tracert: Java Runner not start");
            return -1;
        }

        NetworkRunnerTracert traceTask = new NetworkRunnerTracert(task_id, target, 0, timeout, hops, 0);
        mWorkHandler.post(traceTask);
        return task_id;
    }

    // jni callback function
    private native void notifyPing(int task_id, int ret_code, int cnt, int error, int min_rtt, int max_rtt, int avg_rtt, String target);
    /**
     * Implemented natively; the native library must be loaded before onPing or onTracert runs.
     */
    private native void notifyTracert(int task_id, int ret_code, String target, ArrayList<String> hops);

    public void onPing(int task_id, int ret_code, int cnt, int error, int min_rtt, int max_rtt, int avg_rtt, String target) {
        this.notifyPing(task_id, ret_code, cnt, error, min_rtt, max_rtt, avg_rtt, target);
    }

    public void onTracert(int task_id, int ret_code, String target, ArrayList<String> hops) {
        this.notifyTracert(task_id, ret_code, target, hops);
    }
}
