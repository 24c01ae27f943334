/*
 * A MutableLiveData that hands each set or posted value to at most one observer call. setValue and
 * postValue raise the pending flag, and the wrapped observer clears it with compareAndSet before
 * delivering. A new subscriber gets no replay of a value that was already consumed, and with
 * several observers only the first to run sees the value.
 */
package com.tornenor.module_umi.Helper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    // 此方法应在主线程调用
    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        // 用包装后的 Observer 调用父类方法
        super.observe(owner, t -> {
            // 只有在事件 pending 成立时才触发 Observer
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @Override
    public void postValue(T value) {
        pending.set(true); // 标记有待分发的值
        super.postValue(value); // 使用 super 调用父类方法
    }

    @MainThread
    @Override
    public void setValue(T value) {
        pending.set(true); // 在主线程设置
        super.setValue(value); // 使用 super 调用父类方法
    }
}
