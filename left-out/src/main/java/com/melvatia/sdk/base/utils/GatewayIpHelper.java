package com.melvatia.sdk.base.utils;

import android.content.Context;

import com.melvatia.sdk.Logger;
import com.melvatia.sdk.base.utils.NetworkUtils2.RouteInfo;

public class GatewayIpHelper
{
  public static String getGatewayIp(Context context)
  {
    if (context == null) {
      return "0.0.0.0";
    }
    try
    {
      RouteInfo routeInfo = NetworkUtils2.getRouteInfo(context);
      Logger.debug("Eth: getGatewayIp from route:" + routeInfo.gatewayIp);
      if (!routeInfo.gatewayIp.isEmpty()) {
        return routeInfo.gatewayIp;
      }
    }
    catch (Throwable localThrowable) {}
    return "0.0.0.0";
  }
}
