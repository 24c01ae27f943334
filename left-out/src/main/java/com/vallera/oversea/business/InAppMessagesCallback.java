/*
 * Only logs, at info level, the result code from showing in-app messages.
 */
package com.vallera.oversea.business;

import logging.LogHolder;

import com.vallera.oversea.newapi.response.ICallback;

public final class InAppMessagesCallback implements ICallback {
   @Override
   public final void callback(int code) {
      LogHolder.info("APBaseRestore", "showInAppMessages:" + code);
   }
}
