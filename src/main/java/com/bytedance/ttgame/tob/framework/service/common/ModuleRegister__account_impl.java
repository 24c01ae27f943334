/*
 * Registers the three account services with ServiceManager. Each interface class maps to its own
 * __ServiceConfig factory, and all three are listed as lifecycle services, so loading this module
 * makes them creatable through getService and enrolls them for dispatched lifecycle events. Each
 * call builds new collections.
 */
package com.bytedance.ttgame.tob.framework.service.common;

import com.bytedance.tiktok.game.account.api.IAuthorizeService;
import com.bytedance.tiktok.game.account.api.IAuthorizeService__ServiceConfig;
import com.bytedance.tiktok.game.account.api.IDisplayApiService;
import com.bytedance.tiktok.game.account.api.IDisplayApiService__ServiceConfig;
import com.bytedance.tiktok.game.account.api.IEntitlementService;
import com.bytedance.tiktok.game.account.api.IEntitlementService__ServiceConfig;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleRegister__account_impl implements IModuleRegister {
  @Override
  public Map<Class<? extends IService>, IServiceConfig<? extends IService>> registerServices() {
    Map<Class<? extends IService>, IServiceConfig<? extends IService>> map = new HashMap<Class<? extends IService>, IServiceConfig<? extends IService>>();
    map.put(IAuthorizeService.class, new IAuthorizeService__ServiceConfig());
    map.put(IEntitlementService.class, new IEntitlementService__ServiceConfig());
    map.put(IDisplayApiService.class, new IDisplayApiService__ServiceConfig());
    return map;
  }

  @Override
  public List<Class<? extends IService>> getLifecycleServices() {
    List<Class<? extends IService>> list = new ArrayList<Class<? extends IService>>();
    // ServiceManager dispatches lifecycle events in this list's order (authorize, display,
    // entitlement), because its lifecycle set keeps insertion order; the HashMap's order has no
    // effect.
    list.add(IAuthorizeService.class);
    list.add(IDisplayApiService.class);
    list.add(IEntitlementService.class);
    return list;
  }
}
