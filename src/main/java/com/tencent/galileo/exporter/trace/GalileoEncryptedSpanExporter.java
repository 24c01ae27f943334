/*
 * Exports span batches by turning them into one JSON object under "resource_spans" and sending it
 * through an encrypted HTTP delegate. When delayed export is enabled and a Context is present, the
 * same JSON is written to the local database: right away if there is no network, or after a failed
 * send. Silent mode and empty batches end early with success. Shutdown is left to the delegate,
 * and flush has nothing to do.
 */
package com.tencent.galileo.exporter.trace;

import android.content.Context;

import com.tencent.galileo.android.sdk.GalileoAndroidSdk;
import com.tencent.galileo.android.sdk.SilentModeManager;
import com.tencent.galileo.exporter.EncryptedOkHttpExporter;
import com.tencent.galileo.exporter.adapter.JsonSpanAdapter;
import com.tencent.galileo.model.DBData;
import com.tencent.galileo.sqlite.GalileoDBHelper;
import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.sdk.trace.export.SpanExporter;

import java.util.Collection;

import org.json.JSONObject;

public class GalileoEncryptedSpanExporter implements SpanExporter {

  private final EncryptedOkHttpExporter delegate;

  // 是否支持延时导出
  private final boolean enableDelayExport;
  // 用于DB操作
  private final Context context;


  /**
   * A null context turns off the database path even when enableDelayExport is true.
   */
  public GalileoEncryptedSpanExporter(EncryptedOkHttpExporter encryptedOkHttpExporter, boolean enableDelayExport, Context context) {
    this.delegate = encryptedOkHttpExporter;
    this.enableDelayExport = enableDelayExport;
    this.context = context;
  }


  public static GalileoEncryptedSpanExporterBuilder builder() {
    return new GalileoEncryptedSpanExporterBuilder();
  }

  @Override
  public void close() {
    SpanExporter.super.close();
  }

  @Override
  public CompletableResultCode export(Collection<SpanData> spans) {
    CompletableResultCode resultCode = new CompletableResultCode();
    if (spans.isEmpty()) {
      return resultCode.succeed();
    }

    // In silent mode the batch is dropped without being stored, yet success is reported.
    if(SilentModeManager.isSilentMode()){
      return resultCode.succeed();
    }

    try {
      JSONObject jsonRequestBody = new JSONObject();
      jsonRequestBody.put("resource_spans", JsonSpanAdapter.toJsonResourceSpans(spans));

      // 如果支持延迟导出
      if(enableDelayExport && context != null){
        // 构建数据对象
        DBData dbData = new DBData("traces", jsonRequestBody);
        // 如果当前无网络，直接缓存DB
        if(!GalileoAndroidSdk.isNetworkAvailable(context)){
          // With no network, the request is skipped entirely; success means the batch is stored,
          // not that it was sent.
          GalileoDBHelper.getInstance(context).insertData(dbData);
          return resultCode.succeed();
        }
        CompletableResultCode delegateResultCode = delegate.export(jsonRequestBody);
        // The callback runs when the send finishes, and on failure it stores the same body that
        // was sent.
        delegateResultCode.whenComplete(() -> {
          if(!delegateResultCode.isSuccess()){
            // 如果发送未成功，写入DB
            GalileoDBHelper.getInstance(context).insertData(dbData);
          }
        });
        // The caller still gets the delegate's failure even when the batch was saved to the
        // database.
        return delegateResultCode;
      }else {
        // 正常请求过程
        return delegate.export(jsonRequestBody);
      }
    } catch (Throwable e) {
      // Any error, such as in JSON building or the offline insert, yields a failed code, and the
      // batch is not stored.
      resultCode.fail();
      return resultCode;
    }
  }

  @Override
  public CompletableResultCode flush() {
    // Each export sends or stores its batch at once, so no buffered spans are left to flush.
    return CompletableResultCode.ofSuccess();
  }

  @Override
  public CompletableResultCode shutdown() {
    return delegate.shutdown();
  }

}
