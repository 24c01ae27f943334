/*
 * Module registration for the module named api that contributes nothing: registerServices returns
 * a new empty map and getLifecycleServices a new empty list, so ServiceManager only marks the
 * module loaded.
 */
package com.bytedance.ttgame.tob.framework.service.common;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleRegister__api implements IModuleRegister {
  @Override
  public Map<Class<? extends IService>, IServiceConfig<? extends IService>> registerServices() {
    Map<Class<? extends IService>, IServiceConfig<? extends IService>> map = new HashMap<Class<? extends IService>, IServiceConfig<? extends IService>>();
    return map;
  }

  @Override
  public List<Class<? extends IService>> getLifecycleServices() {
    List<Class<? extends IService>> list = new ArrayList<Class<? extends IService>>();
    return list;
  }
}
