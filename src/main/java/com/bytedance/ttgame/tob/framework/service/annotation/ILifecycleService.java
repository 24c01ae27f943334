package com.bytedance.ttgame.tob.framework.service.annotation;

import android.content.Context;

/**
 * A service that the module registers list for lifecycle: ServiceManager.dispatchLifecycle hands
 * it each lifecycle name (e.g. "init").
 */
public interface ILifecycleService extends IService {
  void onLifecycle(Context context, String lifecycle);
}
