/*
 * ServiceManager uses this factory entry for IShareService. newInstance builds a new ShareService
 * on each call, isLifecycle reports true, and the two getters give the implementation and API
 * class names as strings.
 */
package com.bytedance.tiktok.game.share.api;

import com.bytedance.tiktok.game.share.impl.ShareService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

public class IShareService__ServiceConfig implements IServiceConfig<IShareService> {
  @Override
  public IShareService newInstance() {
    return new ShareService();
  }

  public boolean isLifecycle() {
    return true;
  }

  public String getImplName() {
    return "com.bytedance.tiktok.game.share.impl.ShareService";
  }

  public String getApiName() {
    return "com.bytedance.tiktok.game.share.api.IShareService";
  }
}
