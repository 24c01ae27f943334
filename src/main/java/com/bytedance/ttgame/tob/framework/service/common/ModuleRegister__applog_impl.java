/*
 * Registers IAppLogService with ServiceManager by mapping it to IAppLogService__ServiceConfig and
 * listing it as a lifecycle service. The first getService call creates the instance and caches it,
 * and dispatched lifecycle events reach that instance. Fresh collections are built on each call,
 * so callers may modify them freely.
 */
package com.bytedance.ttgame.tob.framework.service.common;

import com.bytedance.tiktok.game.applog.api.IAppLogService;
import com.bytedance.tiktok.game.applog.api.IAppLogService__ServiceConfig;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleRegister__applog_impl implements IModuleRegister {
  @Override
  public Map<Class<? extends IService>, IServiceConfig<? extends IService>> registerServices() {
    Map<Class<? extends IService>, IServiceConfig<? extends IService>> map = new HashMap<Class<? extends IService>, IServiceConfig<? extends IService>>();
    map.put(IAppLogService.class, new IAppLogService__ServiceConfig());
    return map;
  }

  @Override
  public List<Class<? extends IService>> getLifecycleServices() {
    List<Class<? extends IService>> list = new ArrayList<Class<? extends IService>>();
    list.add(IAppLogService.class);
    return list;
  }
}
