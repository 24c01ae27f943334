/*
 * Registers four base services, TTGPApi, INetworkService, IConfigService and IJumpService, each
 * mapped to its __ServiceConfig factory, so ServiceManager.getService can build them lazily on
 * first request. The lifecycle list stays empty, so this module enrolls none of the four for
 * dispatched lifecycle events.
 */
package com.bytedance.ttgame.tob.framework.service.common;

import com.bytedance.tiktok.game.api.base.IConfigService;
import com.bytedance.tiktok.game.api.base.IConfigService__ServiceConfig;
import com.bytedance.tiktok.game.api.base.IJumpService;
import com.bytedance.tiktok.game.api.base.IJumpService__ServiceConfig;
import com.bytedance.tiktok.game.api.base.INetworkService;
import com.bytedance.tiktok.game.api.base.INetworkService__ServiceConfig;
import com.bytedance.tiktok.game.api.base.TTGPApi;
import com.bytedance.tiktok.game.api.base.TTGPApi__ServiceConfig;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleRegister__common implements IModuleRegister {
  @Override
  public Map<Class<? extends IService>, IServiceConfig<? extends IService>> registerServices() {
    Map<Class<? extends IService>, IServiceConfig<? extends IService>> map = new HashMap<Class<? extends IService>, IServiceConfig<? extends IService>>();
    map.put(TTGPApi.class, new TTGPApi__ServiceConfig());
    map.put(INetworkService.class, new INetworkService__ServiceConfig());
    map.put(IConfigService.class, new IConfigService__ServiceConfig());
    map.put(IJumpService.class, new IJumpService__ServiceConfig());
    return map;
  }

  @Override
  public List<Class<? extends IService>> getLifecycleServices() {
    // If this is the only module loaded, ServiceManager's lifecycle set stays empty, and
    // dispatchLifecycle then rescans the module assets on its next call.
    List<Class<? extends IService>> list = new ArrayList<Class<? extends IService>>();
    return list;
  }
}
