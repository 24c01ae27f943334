/*
 * Reacts to the end of restore initialization. Code 0 runs the restore step, then the check step,
 * on the stored restore object and context. Any other code reports -1 with an empty string through
 * the restore's output callback.
 */
package com.vallera.oversea.business;

import android.content.Context;

import logging.LogHolder;

import com.vallera.oversea.newapi.response.ICallback;

public final class RestoreInitCallback implements ICallback {
   public final Context context;
   public final CTIBaseRestore restore;

   public RestoreInitCallback(CTIBaseRestore restore, Context context) {
      this.restore = restore;
      this.context = context;
   }

   @Override
   public final void callback(int code) {
      if(code == 0) {
         LogHolder.info("APBaseRestore", "init success");
         CTIBaseRestore.restoreOnInit(restore, this.context);
         CTIBaseRestore.checkOnInit(restore, this.context);
      } else {
         LogHolder.info("APBaseRestore", "init error");
         this.restore.callbackOut(-1, "");
      }

   }
}
