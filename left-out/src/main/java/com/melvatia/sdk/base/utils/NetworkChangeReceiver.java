/*
 * Watches connectivity through a single BroadcastReceiver registered for CONNECTIVITY_CHANGE, with
 * the work for each broadcast handed to TaskExecutor. A changed net type records the time and
 * stores a fresh cell-info request. The route's data type is then compared, and listeners hear
 * only about changes after a first value has been seen. Building the singleton also queues a
 * one-off cell-info request. Listener add, remove and dispatch share the class lock.
 */
package com.melvatia.sdk.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvatia.sdk.TaskExecutor;
import com.melvatia.sdk.ContextHolder;
import com.melvatia.sdk.Logger;
import com.melvatia.sdk.base.utils.NetworkUtils2.CellInfoResult;
import com.melvatia.sdk.base.utils.NetworkUtils2.RouteInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class NetworkChangeReceiver
  extends BroadcastReceiver
{
  /**
   * Stays -1 until the first broadcast has been handled.
   */
  public int netType = -1;
  /**
   * Wall-clock millis of the last net type change, or -1 before any change.
   */
  public long lastChangeTime = -1L;
  /**
   * -1 means no data type has been recorded yet.
   */
  private int dataType = -1;
  /**
   * Never null: null results from requestCellInfo are never stored, so getPendingRequest returns
   * this empty result until a request succeeds.
   */
  private CellInfoResult pendingRequest = new CellInfoResult();
  
  private final List<NetworkChangeListener> listeners = new LinkedList();
  
  @Override
  public void onReceive(final Context context, Intent intent)
  {
    try
    {
      // Other actions are ignored, and any exception while queuing the task is swallowed.
      if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
        TaskExecutor.execute(new Runnable()
        {
          @Override
          public void run()
          {
            // The old value is kept only for the log line below.
            int currentNetType = NetworkChangeReceiver.this.netType;
            int startNetType = NetworkUtils2.getNetType(context);
            // Any difference counts as a change; a stored -1 and a new type of 1, for example,
            // record the time and request cell info.
            if (NetworkChangeReceiver.this.netType != startNetType)
            {
              NetworkChangeReceiver.this.netType = startNetType;
              NetworkChangeReceiver.this.lastChangeTime = System.currentTimeMillis();
              
              CellInfoResult pendingRequest = NetworkUtils2.requestCellInfo(ContextHolder.getContext(), PermissionUtils.RequestType.REQ_TYPE_ONLY_CHANGE);
              if (pendingRequest != null) {
                NetworkChangeReceiver.setPendingRequest( NetworkChangeReceiver.this, pendingRequest);
              }
            }
            // The data type is checked on every broadcast, even when the net type stayed the same.
            RouteInfo routeInfo = NetworkUtils2.getRouteInfo(context);
            int currentDtType = getDataType( NetworkChangeReceiver.this);
            // The first observation only records the data type. With stored values -1 → 2 nothing
            // is dispatched; a later 2 → 3 stores 3 and notifies listeners with the new net type
            // and route.
            if (getDataType( NetworkChangeReceiver.this) == -1)
            {
              NetworkChangeReceiver.setDataType( NetworkChangeReceiver.this, routeInfo.dataType);
            }
            else if (getDataType( NetworkChangeReceiver.this) != routeInfo.dataType)
            {
              NetworkChangeReceiver.setDataType( NetworkChangeReceiver.this, routeInfo.dataType);
              NetworkChangeReceiver.dispatchNetChange( NetworkChangeReceiver.this, startNetType, routeInfo);
            }
            Logger.debug(">> NetworkChange onReceive NetType:[" + currentNetType + "] -> [" + startNetType + "], " + "dtType:[" + currentDtType + "] -> [" + routeInfo.dataType + "]");
          }
        });
      }
    }
    catch (Throwable localThrowable) {}
  }

  public NetworkChangeReceiver()
  {
    // Queues a one-time cell-info request as soon as the instance is built; a null result keeps
    // the default empty result.
    TaskExecutor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        CellInfoResult pendingRequest = NetworkUtils2.requestCellInfo(ContextHolder.getContext(), PermissionUtils.RequestType.REQ_TYPE_ONLY_ONCE);
        if (pendingRequest != null) {
          NetworkChangeReceiver.setPendingRequest( NetworkChangeReceiver.this, pendingRequest);
        }
      }
    });
  }
  
  /**
   * Holds the instance used by register and by every static accessor. It is built, and its
   * constructor task queued, on first use.
   */
  public static class SingletonHolder
  {
    private static final NetworkChangeReceiver INSTANCE = new NetworkChangeReceiver();

    public static NetworkChangeReceiver getInstance()
    {
      return INSTANCE;
    }
  }
  
  public static abstract interface NetworkChangeListener
  {
    public abstract void onNetChange(int paramInt, NetworkUtils2.RouteInfo paramRouteInfo);
  }
  
  public static void register(Context context)
  {
    if (context == null)
    {
      Logger.error("register NetworkChangeReceiver failed, context is null");
      return;
    }
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    // The same singleton is registered, whatever context is passed.
    context.registerReceiver(SingletonHolder.getInstance(), intentFilter);
    Logger.debug("register NetworkChangeReceiver succeed");
  }
  
  public static void addListener(NetworkChangeListener callback)
  {
    // Null is ignored, but duplicates are added again, and each copy is notified separately.
    if (callback == null) {
      return;
    }
    synchronized (NetworkChangeReceiver.class)
    {
      SingletonHolder.getInstance().listeners.add(callback);
    }
  }
  
  public static void removeListener(NetworkChangeListener callback)
  {
    synchronized (NetworkChangeReceiver.class)
    {
      // LinkedList.remove drops only the first matching entry, so a listener added twice remains
      // once.
      SingletonHolder.getInstance().listeners.remove(callback);
    }
  }
  
  public static int getNetType()
  {
    return SingletonHolder.getInstance().netType;
  }
  
  /**
   * Dispatch runs on the caller's thread, which in onReceive is the TaskExecutor task.
   */
  public static void dispatchNetChange(NetworkChangeReceiver inst, int newNetType, RouteInfo routeInfo)
  {
    inst.notifyListeners(newNetType, routeInfo);
  }
  
  private void notifyListeners(int newNetType, RouteInfo routeInfo)
  {
    // Callbacks run while the class lock is held. Iteration runs over a copy of the list, so a
    // listener may add or remove listeners from inside onNetChange.
    synchronized (NetworkChangeReceiver.class)
    {
      Iterator localIterator = new LinkedList<NetworkChangeListener>(SingletonHolder.getInstance().listeners).iterator();
      while (localIterator.hasNext()) {
        NetworkChangeListener listener = (NetworkChangeListener)localIterator.next();
        listener.onNetChange(newNetType, routeInfo);
      }
    }
  }
  
  public static long getLastChangeTime()
  {
    return SingletonHolder.getInstance().lastChangeTime;
  }
  
  public static CellInfoResult getPendingRequest()
  {
    return SingletonHolder.getInstance().pendingRequest;
  }
  
  /**
   * Returns the stored request so it can be used inline.
   */
  public static CellInfoResult setPendingRequest(NetworkChangeReceiver inst, CellInfoResult request)
  {
    inst.pendingRequest = request;
    return request;
  }
  
  public static int setDataType(NetworkChangeReceiver inst, int dtType)
  {
    inst.dataType = dtType;
    return dtType;
  }
  
  public static int getDataType(NetworkChangeReceiver inst)
  {
    return inst.dataType;
  }
}
