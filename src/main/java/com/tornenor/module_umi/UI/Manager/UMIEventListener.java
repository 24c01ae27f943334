/*
 * Routes nine named EventBus events to one EventCallback object, with every subscription tied to
 * the given LifecycleOwner. The constructor only stores references, so nothing is delivered until
 * registerAll runs. Each handler maps one event to one callback method after checking its payload.
 * Unzip errors pass their String payload or null. Message-box and update-tips clicks are forwarded
 * only when the payload has the expected type. The progress event is reduced to a one-shot
 * notification, gated by an AtomicBoolean that resetProgressTrigger re-opens.
 */
package com.tornenor.module_umi.UI.Manager;

import androidx.lifecycle.LifecycleOwner;

import updatelog.AppLoggers;

import com.tornenor.module_umi.Helper.EventBus;
import com.tornenor.module_umi.UI.Fragments.MessageBox.MessageBoxEventData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 更新系统事件监听器
 * 
 * 职责：
 * 1. 监听所有更新相关事件
 * 2. 收到事件后通过回调通知调用方
 * 3. 监听器生命周期由 LifecycleOwner 控制
 */
public class UMIEventListener {

    private static final String TAG = "UMIEventListener";

    /**
     * Passed to every register call as the owner of the subscription. The final log in registerAll
     * calls getClass on it, so it must not be null.
     */
    private final LifecycleOwner lifecycleOwner;
    /**
     * Called with no null check in every handler, so it must be non-null whenever an event can
     * arrive.
     */
    private final EventCallback eventCallback;

    /** 防抖标志：收到首个进度事件时触发初始化，只触发一次 */
    private final AtomicBoolean progressShown = new AtomicBoolean(false);

    /**
     * 事件回调接口
     */
    public interface EventCallback {
        /** 解压任务出错（消息为 null 时表示 data 缺失或不是字符串） */
        void onUnzipError(String errorMessage);

        /** 解压任务完成 */
        void onUnzipComplete();

        /** 更新任务出错 */
        void onUpdateError();

        /** 消息框点击事件 */
        void onMessageBoxClick();

        /** 应该加载 Unity */
        void onShouldLoadUnity();

        /** 根视图被移除回调 */
        void onRootViewRemoved();

        /** 显示更新提示 */
        void onShowUpdateTips();

        /** 更新提示框点击事件 */
        void onUpdateTipsClick(boolean updateResult);

        /** 首次收到进度更新事件 */
        void onFirstProgressUpdate();
    }

    /**
     * 构造函数
     * 
     * @param lifecycleOwner 生命周期持有者
     * @param eventCallback 事件回调
     */
    public UMIEventListener(
            LifecycleOwner lifecycleOwner,
            EventCallback eventCallback) {
        this.lifecycleOwner = lifecycleOwner;
        this.eventCallback = eventCallback;
    }

    /**
     * 注册所有更新事件监听
     */
    public void registerAll() {
        // All nine registrations go to this one instance, each keyed by a literal event-name
        // string that has to match the name used by whoever posts the event.
        EventBus instance = EventBus.getInstance();

        // 解压任务出错
        instance.register("EventUnzipTaskError", lifecycleOwner, event -> {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_UNZIP_TASK_ERROR received — dispatching onUnzipError");
            
            // 从 data 中提取字符串消息
            Object data = event.getData();
            // Any payload that is not a String, including null or a number, becomes null. The
            // callback is still invoked, so implementers of onUnzipError must accept a null
            // message.
            String errorMessage = (data instanceof String) ? (String) data : null;
            if (errorMessage == null) {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_UNZIP_TASK_ERROR — data is null or not String (type=" + (data != null ? data.getClass().getSimpleName() : "null") + ")");
            } else {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_UNZIP_TASK_ERROR — message=" + errorMessage);
            }
            eventCallback.onUnzipError(errorMessage);
        });

        // 解压任务完成
        instance.register("EventUnzipTaskComplete", lifecycleOwner, event -> {
            // These simple events carry no payload check and fire their callback every time they
            // arrive: unzip complete, should-load-Unity, root-view-removed and show-update-tips.
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_UNZIP_TASK_COMPLETE received — dispatching onUnzipComplete");
            eventCallback.onUnzipComplete();
        });

        // 更新任务出错
        instance.register("EventUpdateTaskError", lifecycleOwner, event -> {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_UPDATE_TASK_ERROR received — dispatching onUpdateError");
            // 记录错误消息内容
            Object data = event.getData();
            // The payload is only logged. onUpdateError takes no argument and is called whatever
            // the payload type, so the message never reaches the callback.
            if (data instanceof String) {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_UPDATE_TASK_ERROR — message=" + (String) data);
            } else {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_UPDATE_TASK_ERROR — data is not String (type=" + (data != null ? data.getClass().getSimpleName() : "null") + ")");
            }
            eventCallback.onUpdateError();
        });

        // 消息框点击事件
        instance.register("EventMessageBoxClick", lifecycleOwner, event -> {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_MESSAGEBOX_CLICK received");
            Object data = event.getData();
            // Only the payload's type is checked; the MessageBoxEventData itself is not passed on.
            // A null payload, or one of any other type, produces no callback at all.
            if (data == null) {
                // data 为空，忽略
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_MESSAGEBOX_CLICK — data is null, skip dispatch");
            } else if (data instanceof MessageBoxEventData) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_MESSAGEBOX_CLICK — MessageBoxEventData present, dispatching onMessageBoxClick");
                eventCallback.onMessageBoxClick();
            } else {
                // data 是其他类型，记录但不触发
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_MESSAGEBOX_CLICK — unexpected data type: " + data.getClass().getSimpleName() + ", skip dispatch");
            }
        });

        // 应该加载 Unity
        instance.register("EventShouldLoadUnity", lifecycleOwner, event -> {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_SHOULD_LOAD_UNITY received — dispatching onShouldLoadUnity");
            eventCallback.onShouldLoadUnity();
        });

        // 根视图被移除
        instance.register("EventRootViewRemoved", lifecycleOwner, event -> {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_ROOT_VIEW_REMOVED received — dispatching onRootViewRemoved");
            eventCallback.onRootViewRemoved();
        });

        // 显示更新提示
        instance.register("EventShowUpdateTips", lifecycleOwner, event -> {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_SHOW_UPDATE_TIPS received — dispatching onShowUpdateTips");
            eventCallback.onShowUpdateTips();
        });

        // 更新提示框点击事件
        instance.register("EventUpdateTipsClick", lifecycleOwner, event -> {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_UPDATE_TIPS_CLICK received");
            Object data = event.getData();
            // The cast below is guarded by instanceof, and the Boolean is unboxed to the primitive
            // parameter. Null or non-Boolean payloads are dropped without calling the callback.
            if (data == null) {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_UPDATE_TIPS_CLICK — data is null, skip dispatch");
            } else if (data instanceof Boolean) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_UPDATE_TIPS_CLICK — updateResult=" + data + ", dispatching onUpdateTipsClick");
                eventCallback.onUpdateTipsClick((Boolean) data);
            } else {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_UPDATE_TIPS_CLICK — unexpected data type: " + data.getClass().getSimpleName() + ", skip dispatch");
            }
        });

        // 进度更新事件（只在首次收到时触发回调）
        instance.register("EventProgressUpdate", lifecycleOwner, event -> {
            // The payload is ignored. For example, three progress events in a row trigger
            // onFirstProgressUpdate once; after resetProgressTrigger, the next event triggers it
            // again.
            if (progressShown.compareAndSet(false, true)) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] EVENT_PROGRESS_UPDATE — first frame, dispatching onFirstProgressUpdate");
                eventCallback.onFirstProgressUpdate();
            }
        });

        // The count of nine in this message is literal text, so it has to be edited by hand when a
        // registration is added or removed.
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIEventListener: [EVENT] all 9 event listeners registered on lifecycleOwner=" + lifecycleOwner.getClass().getSimpleName());
    }

    /**
     * 重置进度事件触发标志，之后的进度事件会重新触发 onFirstProgressUpdate。
     */
    public void resetProgressTrigger() {
        // The previous value is read only for the log. This method registers nothing, so the
        // progress subscription from registerAll must still be active for the trigger to fire
        // again.
        boolean prev = progressShown.getAndSet(false);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIEventListener: [PROGRESS] resetProgressTrigger — prev=" + prev + " → reset to false");
    }
}
