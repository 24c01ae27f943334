/*
 * Registers IShareService with ServiceManager through IShareService__ServiceConfig and enrolls it
 * for lifecycle events. getService builds a ShareService on first request and caches it, and
 * dispatchLifecycle forwards events to that instance.
 */
package com.bytedance.ttgame.tob.framework.service.common;

import com.bytedance.tiktok.game.share.api.IShareService;
import com.bytedance.tiktok.game.share.api.IShareService__ServiceConfig;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleRegister__share_impl implements IModuleRegister {
  @Override
  public Map<Class<? extends IService>, IServiceConfig<? extends IService>> registerServices() {
    Map<Class<? extends IService>, IServiceConfig<? extends IService>> map = new HashMap<Class<? extends IService>, IServiceConfig<? extends IService>>();
    map.put(IShareService.class, new IShareService__ServiceConfig());
    return map;
  }

  @Override
  public List<Class<? extends IService>> getLifecycleServices() {
    List<Class<? extends IService>> list = new ArrayList<Class<? extends IService>>();
    // The config's isLifecycle also reports true, but ServiceManager's shown code reads only this
    // list.
    list.add(IShareService.class);
    return list;
  }
}
