/*
 * Handles the outcome of a statistics report. On success, it saves the collected report records to
 * preferences under "dataCount". On failure or stop, it only logs an error.
 */
package com.vallera.oversea.business;

import android.content.Context;

import logging.LogHolder;

import com.vallera.oversea.newapi.CTIPayNewAPI;

import net.ReportCallback;
import net.ReportResult;
import stats.PreferenceStore;
import stats.ReportData;
import stats.Statistics;

public final class PayReportCallback implements ReportCallback {
   @Override
   public final void onSuccess(ReportResult result) {
      ReportData data = Statistics.data;
      Context context = CTIPayNewAPI.singleton().getApplicationContext();
      // This is skipped when the API singleton has no application context yet, so the records are
      // not persisted then.
      if (context != null) {
         // keep the collected report data so it survives until the next report
         PreferenceStore.save(context, "dataCount", data.records);
      }
   }

   @Override
   public final void onFailure(ReportResult result) {
      LogHolder.error("APPayManager", "reportData() onFailure.");
   }

   @Override
   public final void onStop(ReportResult result) {
      LogHolder.error("APPayManager", "reportData() onStop.");
   }
}
