/*
 * Static registry that builds and caches one instance per service class. loadServiceModules reads
 * module names from the usdk_services assets and loads each ModuleRegister__ class by reflection,
 * merging its configs and lifecycle classes into shared tables. getService returns the cached
 * instance, or builds one from a registered config, then a creator, then a __ServiceConfig class
 * found by name. dispatchLifecycle forwards events to each lifecycle service.
 */
package com.bytedance.ttgame.tob.framework.service.common;

import android.content.Context;
import android.util.Log;

import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ServiceManager {
  private static final String TAG = "ServiceManager";
  private static final String ASSETS_MODULE_LIST = "usdk_services";
  private static final String PKG_NAME = "com.bytedance.ttgame.tob.framework.service.common";
  private static final String CLS_MODULE_NAME = "ModuleRegister__";

  public static final ConcurrentHashMap<Class, IService> services = new ConcurrentHashMap<Class, IService>();

  public static final ConcurrentHashMap<Class, ServiceCreator> serviceCreators = new ConcurrentHashMap<Class, ServiceCreator>();

  public static final ConcurrentHashMap<Class, IServiceConfig> serviceConfigs = new ConcurrentHashMap<Class, IServiceConfig>();

  public static final ConcurrentHashMap<Class, ServiceLoadListener> loadListeners = new ConcurrentHashMap<Class, ServiceLoadListener>();

  public static final CopyOnWriteArraySet<Class> lifecycleServices = new CopyOnWriteArraySet<Class>();

  /**
   * Holds only modules whose registration finished without an exception; a module that failed is
   * retried on the next load.
   */
  public static final CopyOnWriteArraySet<String> loadedModules = new CopyOnWriteArraySet<String>();

  public static synchronized void loadServiceModules(Context context) {
    String[] children = null;
    try {
      // Each entry names a module: for example, an entry share_impl resolves to
      // ModuleRegister__share_impl in PKG_NAME.
      children = context.getAssets().list(ASSETS_MODULE_LIST);
    } catch (Exception e) {
      Log.w(TAG, "list usdk_services failed", e);
    }
    if (children == null) return;
    for (String module : children) {
      if(loadedModules.contains(module)) {
        continue;
      }
      new StringBuilder().append("Start to init ").append(module).append(" service");
      try {
        String cls = PKG_NAME + "." + CLS_MODULE_NAME + module;
        IModuleRegister register = (IModuleRegister) Class.forName(cls).newInstance();
        // A class that is already present is overwritten, so the module loaded last wins for a
        // shared key.
        for (Map.Entry<Class, IServiceConfig> entry : (Set<Map.Entry<Class, IServiceConfig>>) register.registerServices().entrySet()) {
          serviceConfigs.put(entry.getKey(), entry.getValue());
        }
        lifecycleServices.addAll(register.getLifecycleServices());
        // Marked last: if getLifecycleServices throws, the configs already put stay, but the
        // module loads again next time.
        loadedModules.add(module);
      } catch (Exception e) {
        Log.w(TAG, new StringBuilder().append("Init ").append(module).append(" service failed").toString(), e);
      }
    }
  }

  public static synchronized void dispatchLifecycle(Context context, String lifecycle) {
    // An empty lifecycle set triggers a module load first. If the loaded modules list no lifecycle
    // services, the set stays empty and every dispatch rescans the assets.
    dispatchLifecycleEvent(context, lifecycle, lifecycleServices.isEmpty());
  }

  public static synchronized void dispatchLifecycleEvent(Context context, String lifecycle, boolean needLoadModule) {
    if (needLoadModule) {
      loadServiceModules(context);
    }
    for (Class key:lifecycleServices) {
      try {
        // A null service, or one that does not implement ILifecycleService, throws here; the catch
        // logs it and the loop moves on.
        ILifecycleService service = (ILifecycleService) getService(key);
        service.onLifecycle(context, lifecycle);
      } catch (Exception e) {
        Log.w(TAG, new StringBuilder().append("Dispatch lifecycle ").append(lifecycle).append(" to service ").append(key).append(" failed").toString(), e);
      }
    }
  }

  public static IService getService(Class serviceClass) {
    IService service = services.get(serviceClass);
    if (service == null) {
      // Checked again under the global lock so that two threads missing the cache don't both build
      // the service.
      synchronized (ServiceManager.class) {
        service = services.get(serviceClass);
        if (service != null) {
          return service;
        }
        IServiceConfig config = serviceConfigs.get(serviceClass);
        if (config != null) {
          IService newService = (IService) config.newInstance();
          if (newService != null) {
            putService(serviceClass, newService);
            return newService;
          }
        }
        ServiceCreator creator = serviceCreators.get(serviceClass);
        if (creator != null) {
          IService newService = (IService) creator.create();
          if (newService != null) {
            putService(serviceClass, newService);
            return newService;
          }
        }
      }
      // The name-based fallback runs after the global lock is released, holding only the lock of
      // the requested class object.
      synchronized (serviceClass) {
        service = services.get(serviceClass);
        if (service != null) {
          return service;
        }
        service = (IService) newServiceFromConfigClass(serviceClass);
        if (service != null) {
          putService(serviceClass, service);
          return service;
        }
      }
    }
    // Null when all three sources fail; nothing is cached, so the next call tries again.
    return service;
  }

  public static Object newServiceFromConfigClass(Class serviceClass) {
    String cls = String.format("%s__ServiceConfig", serviceClass.getName());
    try {
      Object o = Class.forName(cls).newInstance();
      if (o instanceof IServiceConfig) {
        return ((IServiceConfig) o).newInstance();
      }
    } catch (Exception e) {
    }
    // Any reflection failure, or a class that is not an IServiceConfig, ends here as null.
    return null;
  }

  public static void putService(Class serviceClass, IService service) {
    services.put(serviceClass, service);
    // The listener runs before it is removed; if it throws, the service stays cached and the
    // listener stays registered.
    ServiceLoadListener listener = loadListeners.get(serviceClass);
    if (listener != null) {
      listener.onServiceLoaded(service);
      loadListeners.remove(serviceClass);
    }
  }
}
