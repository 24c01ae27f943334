/*
 * Handles a restore result in three steps, in order: it reports the code and receipt list as a
 * statistics event, queues a reprovide task, then passes the same code and receipt list out
 * through the restore.
 */
package com.vallera.oversea.business;

import com.vallera.oversea.newapi.response.ICTICallback;

import stats.Statistics;
import task.TaskScheduler;

public final class RestoreResultCallback implements ICTICallback {
   public final CTIBaseRestore restore;

   public RestoreResultCallback(CTIBaseRestore restore) {
      this.restore = restore;
   }

   @Override
   public final void callback(int code, String receiptList) {
      Statistics.data.report("sdk.oversea.gw.result", "reprovide=" + code + "&receiptList=" + receiptList);
      TaskScheduler.instance.post(new ReprovideTask());
      restore.callbackOut(code, receiptList);
   }
}
