/*
 * Enforces a per-stage timeout capped by an overall time budget counted from construction, and
 * reports expiry through the listener. scheduleStage cancels any pending timeout and computes
 * min(stage timeout, remaining budget). It stores that delay as the current stage and posts a
 * Runnable on a main-looper Handler. resetStage re-arms the same stage from that stored delay,
 * throttled to at most once per quarter of it, and extendBudget raises the budget that later
 * schedule or reset calls see. cancel removes the posted Runnable and clears the stage state;
 * these fields are plain, unsynchronized members shared by all four methods.
 */
package com.tornenor.module_umi.UI.Manager;

import android.os.Handler;
import android.os.Looper;

import updatelog.AppLoggers;

/**
 * 阶段超时调度器
 *
 * 管理固定阶段超时和总预算时间。每次调用 scheduleStage() 时，
 * 计算 min(阶段超时, 剩余预算)，并在到期后触发超时回调。
 */
public class StageTimeoutScheduler {

    private static final String TAG = "[SplashVideo][Timeout]";

    /**
     * Bound to the main looper, so the posted timeout Runnables run on the main thread whichever
     * thread scheduled them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Not final because extendBudget grows it. It is only read when scheduleStage or resetStage
     * computes a delay, so an extension does not lengthen a Runnable that is already posted.
     */
    private int totalBudgetMs;
    private final long startTime;  // 构造时记录的起始时间戳
    private final TimeoutListener listener;

    // 当前阶段状态（用于心跳重置）
    private String currentStageName;
    /**
     * Holds the effective delay, already capped by the remaining budget, not the requested value.
     * For example, requesting 5000 with 3000 left stores 3000, so later heartbeats re-arm with at
     * most 3000 even after extendBudget.
     */
    private int currentStageTimeoutMs;
    /**
     * A value of 0 means no accepted heartbeat since the last schedule or cancel; against a
     * wall-clock now, the throttle check then always passes.
     */
    private long lastHeartbeatMs;   // 上次心跳时间戳（防抖用）

    /**
     * The only reference used to remove the posted Runnable; scheduleStage and resetStage replace
     * it, and cancel nulls it.
     */
    private Runnable pendingTimeout;

    /**
     * 超时回调接口
     */
    public interface TimeoutListener {
        /**
         * 阶段超时或预算耗尽时触发
         * @param stageName 阶段名称
         * @param elapsedMs 从开始计时到现在的总耗时(ms)
         */
        void onTimeout(String stageName, long elapsedMs);
    }

    /**
     * @param totalBudgetMs 总预算时间(ms)，从构造时起算
     * @param listener      超时回调
     */
    public StageTimeoutScheduler(int totalBudgetMs, TimeoutListener listener) {
        this.totalBudgetMs = totalBudgetMs;
        this.startTime = System.currentTimeMillis();
        this.listener = listener;
        this.lastHeartbeatMs = 0;
    }

    /**
     * 从开始计时到现在的总耗时(ms)
     */
    public long getElapsedMs() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * 调度一个阶段超时
     * 使用 min(阶段超时, 剩余预算)，如果预算已耗尽则立即触发超时回调
     *
     * @param stageTimeoutMs 阶段超时时间(ms)
     * @param stageName      阶段名称（用于日志）
     * @return true=已调度, false=预算已耗尽（已立即触发超时回调）
     */
    public boolean scheduleStage(int stageTimeoutMs, String stageName) {
        // Cancelling first keeps at most one timeout posted at a time, and it also clears the
        // previous stage's name, delay and heartbeat stamp.
        cancel();

        long elapsed = System.currentTimeMillis() - startTime;
        // Clamped to 0 before the int cast. For example, a budget of 10000 with 12000 elapsed
        // gives 0 remaining.
        int remaining = (int) Math.max(0L, totalBudgetMs - elapsed);

        // On exhaustion the listener is called synchronously on the caller's thread, not through
        // the handler. No current stage is recorded, so a following resetStage returns false.
        if (remaining <= 0) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, TAG + " [" + stageName + "] budget exhausted, elapsed=" + elapsed + "ms");
            if (listener != null) {
                listener.onTimeout(stageName, elapsed);
            }
            return false;
        }

        // Example: stageTimeoutMs 8000, budget 10000, elapsed 4000 gives remaining 6000, so the
        // delay is 6000.
        int delay = Math.min(stageTimeoutMs, remaining);
        final String name = stageName;

        // 记录当前阶段状态，用于心跳重置
        this.currentStageName = stageName;
        this.currentStageTimeoutMs = delay;

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " [" + stageName + "] scheduled: delay=" + delay + "ms, requested=" + stageTimeoutMs + "ms, budget=" + remaining + "ms");

        // The Runnable reports the elapsed time at the moment it fires. It does not clear
        // pendingTimeout or the stage fields, so a heartbeat after it fires can still re-arm the
        // stage until cancel is called.
        pendingTimeout = () -> {
            long timeoutElapsed = System.currentTimeMillis() - startTime;
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, TAG + " [" + name + "] TIMEOUT at " + timeoutElapsed + "ms");
            if (listener != null) {
                listener.onTimeout(name, timeoutElapsed);
            }
        };
        lastHeartbeatMs = 0;  // 重置心跳防抖时间戳
        handler.postDelayed(pendingTimeout, delay);
        return true;
    }

    /**
     * 心跳重置：重置当前阶段的超时计时
     * 防抖：超时时间的 1/4 内只响应一次
     *
     * @return true=已重置或防抖中，false=无当前阶段或预算耗尽
     */
    public boolean resetStage() {
        // Returns false before any successful scheduleStage, or after cancel has cleared the
        // stage.
        if (currentStageName == null || currentStageTimeoutMs <= 0) {
            return false;  // 当前无阶段
        }

        long now = System.currentTimeMillis();
        long elapsed = now - startTime;
        int remaining = (int) Math.max(0L, totalBudgetMs - elapsed);

        // Unlike scheduleStage, the listener is posted to the handler and runs after this call
        // returns. cancel clears the stage first, so any further heartbeats return false at the
        // first check instead of posting again.
        if (remaining <= 0) {
            // 预算已耗尽，不重置
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, TAG + " [" + currentStageName + "] budget exhausted on heartbeat, elapsed=" + elapsed + "ms, budget=" + totalBudgetMs + "ms");
            String name = currentStageName;
            cancel();
            if (listener != null) {
                handler.post(() -> listener.onTimeout(name, elapsed));
            }
            return false;
        }

        // 防抖：超时时间的 1/4 内只响应一次心跳
        int minHeartbeatInterval = currentStageTimeoutMs / 4;
        if (minHeartbeatInterval > 0 && now - lastHeartbeatMs < minHeartbeatInterval) {
            return true;  // 防抖中，忽略但不取消
        }

        lastHeartbeatMs = now;

        // 取消旧的 Runnable 引用
        if (pendingTimeout != null) {
            // Removes the old Runnable directly rather than calling cancel, because cancel would
            // also wipe the stage name and delay this re-arm needs.
            handler.removeCallbacks(pendingTimeout);
        }

        // 重新计时：取阶段超时与剩余预算中的较小值
        int delay = Math.min(currentStageTimeoutMs, remaining);

        final String name = currentStageName;
        final String stageName = name;  // 用于内部类捕获
        pendingTimeout = () -> {
            long timeoutElapsed = System.currentTimeMillis() - startTime;
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, TAG + " [" + stageName + "] TIMEOUT (no heartbeat) at " + timeoutElapsed + "ms");
            if (listener != null) {
                listener.onTimeout(stageName, timeoutElapsed);
            }
        };

        handler.postDelayed(pendingTimeout, delay);
        return true;
    }

    /**
     * 扩展总预算时间
     * @param extraMs 额外增加的预算时间(ms)
     */
    public void extendBudget(int extraMs) {
        // There is no bound check, so a negative extraMs shrinks the budget. The change takes
        // effect only at the next scheduleStage or resetStage.
        int oldBudget = totalBudgetMs;
        totalBudgetMs += extraMs;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " budget extended: " + oldBudget + "ms → " + totalBudgetMs + "ms (+" + extraMs + "ms)");
    }

    /**
     * 取消所有调度的超时
     */
    public void cancel() {
        // Stage state is cleared only while a Runnable is pending; in either case, resetStage
        // keeps returning false until the next scheduleStage.
        if (pendingTimeout != null) {
            handler.removeCallbacks(pendingTimeout);
            if (currentStageName != null) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " [" + currentStageName + "] cancelled");
            }
            pendingTimeout = null;
            currentStageName = null;
            currentStageTimeoutMs = 0;
        }
        // 重置心跳防抖状态
        lastHeartbeatMs = 0;
    }
}
