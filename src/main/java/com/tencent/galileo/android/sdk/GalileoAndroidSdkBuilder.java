/*
 * Assembles an OpenTelemetry SDK from fluent settings. build() checks the target and creates one
 * OkHttp client for every exporter. It then builds the meter provider first, because the trace and
 * log exporters and the local database helper take it to record their own metrics. Each enabled
 * signal gets a resource merged from the common resource, its own per-signal resource and fixed
 * identity attributes; a disabled signal gets an empty provider with no exporter. When delayed
 * export is on, a shared static scheduler resets stored retry counts and then periodically resends
 * records kept in the local database. Static flags guard global registration and that scheduler,
 * so later builds skip them.
 */
package com.tencent.galileo.android.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.galileo.android.sdk.logger.GalileoLogger;
import com.tencent.galileo.android.sdk.logger.IGalileoLogger;
import com.tencent.galileo.android.sdk.semconv.ResourceAttributes;
import com.tencent.galileo.encrypt.KMSClient;
import com.tencent.galileo.exporter.EncryptedOkHttpExporter;
import com.tencent.galileo.exporter.EncryptedOkHttpExporterBuilder;
import com.tencent.galileo.exporter.log.GalileoEncryptedLogExporter;
import com.tencent.galileo.exporter.metric.AggregationTemporalitySelectors;
import com.tencent.galileo.exporter.metric.GalileoEncryptedMetricExporter;
import com.tencent.galileo.exporter.trace.GalileoEncryptedSpanExporter;
import com.tencent.galileo.model.DBData;
import com.tencent.galileo.processor.GalileoBatchSpanProcessor;
import com.tencent.galileo.sampler.AndroidDyeSampler;
import com.tencent.galileo.sqlite.GalileoDBHelper;
import io.opentelemetry.api.trace.propagation.W3CTraceContextPropagator;
import io.opentelemetry.sdk.OpenTelemetrySdk;
import io.opentelemetry.sdk.OpenTelemetrySdkBuilder;
import io.opentelemetry.sdk.common.Clock;
import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.logs.LogProcessor;
import io.opentelemetry.sdk.logs.SdkLogEmitterProvider;
import io.opentelemetry.sdk.logs.SdkLogEmitterProviderBuilder;
import io.opentelemetry.sdk.logs.export.BatchLogProcessor;
import io.opentelemetry.sdk.metrics.SdkMeterProvider;
import io.opentelemetry.sdk.metrics.export.PeriodicMetricReader;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.resources.ResourceBuilder;
import io.opentelemetry.sdk.trace.SdkTracerProvider;
import io.opentelemetry.sdk.trace.SdkTracerProviderBuilder;
import io.opentelemetry.sdk.trace.SpanProcessor;
import io.opentelemetry.sdk.trace.samplers.Sampler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import unnamed.ContextPropagatorsFactory;

public class GalileoAndroidSdkBuilder {
    /**
     * Static, so it is shared by every builder: the first build that registers globally sets it,
     * and every later build returns an unregistered SDK.
     */
    private static boolean isSet = false;
    private String namespace = "Development";
    private String envName = "test";
    private String instance = "";
    private String region = "";
    private String containerName = "";
    private String platform = "Android";
    /**
     * Set only by target(), from the part after the first dot; it becomes the server and
     * service-name attribute.
     */
    private String objectName;
    private String endpoint = "https://collector.example";
    /**
     * In seconds; used as each exporter's timeout and also as the OkHttp call timeout.
     */
    private long timeout = 5L;
    /**
     * Passed unchanged to both database calls, getLimitedData and resetAllRetryCountInPlace.
     */
    private int delayDays = 30;
    private boolean isEncrypted = true;
    private boolean regisGlobal = true;
    private boolean enableMetric = true;
    private boolean enableTrace = true;
    private boolean enableLog = true;
    private Resource resource;
    private Resource traceResource;
    private Resource metricResource;
    private Resource logResource;
    private String target;
    private OkHttpClient client;
    /**
     * Replaced as a whole by traceProcessor(); its entries run after the built-in span processor.
     */
    private List<SpanProcessor> traceProcessor = new ArrayList<>();
    private List<LogProcessor> logProcessor = new ArrayList<>();
    /**
     * Used twice: as the tracer provider's sampler and as an argument to the batch span processor.
     */
    private Sampler sampler = Sampler.alwaysOn();
    private Clock clock = Clock.getDefault();
    /**
     * Seconds between batch log exports.
     */
    private long logSchedule = 10L;
    private long logExportTimeout = 30;
    /**
     * When false, or when context is null, nothing is written to or resent from the database by
     * this builder.
     */
    private boolean enableDelayExport = false;
    private long delayExportSchedule = 60;
    /**
     * A stored record whose retry count has reached this value is no longer resent.
     */
    private int delayExportRetryTimes = 5;
    /**
     * Seconds before the first resend run; delayExportSchedule is the gap in seconds between later
     * runs.
     */
    private int startDelayExportTimeSecond = 5;
    /**
     * Set only through enableDelayExport(). When it is null, the preferences write and the resend
     * scheduler are both skipped.
     */
    private Context context;

    // 全局单例导出调度器，确保所有 Builder 实例共享同一个导出服务
    private static volatile ScheduledExecutorService globalExportService;
    /**
     * Read and written only under exportSchedulerLock. Once true it is never cleared here, so the
     * resend task is scheduled once for the process.
     */
    private static volatile boolean isExportScheduled = false;
    private static final Object exportSchedulerLock = new Object();

    public GalileoAndroidSdkBuilder() {
    }

    /**
     * target can only be set through target(), which already checks its format, so a null here
     * means target() was never called.
     */
    private void checkRequiredAttributes() {
        if (target == null) {
            throw new IllegalArgumentException("<target> 属性未设置");
        }
    }

    /**
     * Builds the periodic resend task. Each run stops early in silent mode or without network.
     * Otherwise it walks the stored records and sends each one through the exporter whose key
     * matches the record's type ("traces", "metrics" or "logs"). The task reads this builder's
     * fields at run time.
     */
    private Runnable exportLocalData(HashMap<String, EncryptedOkHttpExporter> galileoEncryptedExporters) {
        return () -> {
            // 检查静默模式，如果启用则跳过导出
            if (SilentModeManager.isSilentMode()) {
                GalileoLogger.d("GalileoAndroidSdkBuilder", "Silent mode active, skipping export task");
                return;
            }

            // 如果无网络则暂停导出动作
            if (!GalileoAndroidSdk.isNetworkAvailable(context)) {
                return;
            }
            // The network is checked again for each record below, so a connection lost partway
            // through a run stops the rest of that run.
            List<DBData> dbDataList = GalileoDBHelper.getInstance(context).getLimitedData(delayDays);
            for (DBData dbData : dbDataList) {
                // 检查网络状态，如果无网络则停止导出
                if (!GalileoAndroidSdk.isNetworkAvailable(context)) {
                    break;
                }

                // Example: with the default limit of 5, a record stored with count 4 that fails
                // again is re-inserted with count 5. Every later run then skips it; counts are
                // reset only once, before the first run.
                if (dbData.getRetryTimes() >= delayExportRetryTimes) {
                    continue;
                }

                CompletableResultCode completableResultCode = galileoEncryptedExporters.get(dbData.getType())
                        .export(dbData.getObservableData());
                // whenComplete fires on success and on failure. The row is always deleted first
                // and re-inserted only after a failure, so a failure leaves exactly one row
                // carrying the incremented count. The callback may run after the loop has moved
                // on.
                completableResultCode.whenComplete(() -> {
                    GalileoDBHelper.getInstance(context).deleteData(new String[]{dbData.getDBKey()});
                    if (!completableResultCode.isSuccess()) {
                        dbData.setRetryTimes(dbData.getRetryTimes() + 1);
                        GalileoDBHelper.getInstance(context).insertData(dbData);
                    }
                });
            }
        };
    }

    /**
     * Creates one exporter per signal, keyed by the same strings that stored records carry as
     * their type. Each exporter gets endpoint plus "/v1/<signal>", the shared client and the
     * encryption flag. Only the trace and log exporters are given the meter provider.
     */
    private HashMap<String, EncryptedOkHttpExporter> getGalileoEncryptedExporters(SdkMeterProvider sdkMeterProvider) {
        EncryptedOkHttpExporter encryptedTraceExporter = new EncryptedOkHttpExporterBuilder("traces")
                .setTimeout(timeout, TimeUnit.SECONDS)
                .setEndpoint(endpoint + "/v1/traces")
                .setMeterProvider(sdkMeterProvider)
                .setOkHttpClient(client)
                .isEncrypted(isEncrypted)
                .build();
        EncryptedOkHttpExporter encryptedMetricExporter = new EncryptedOkHttpExporterBuilder("metrics")
                .setTimeout(timeout, TimeUnit.SECONDS)
                .setEndpoint(endpoint + "/v1/metrics")
                .setOkHttpClient(client)
                .isEncrypted(isEncrypted)
                .build();
        EncryptedOkHttpExporter encryptedLogExporter = new EncryptedOkHttpExporterBuilder("logs")
                .setTimeout(timeout, TimeUnit.SECONDS)
                .setEndpoint(endpoint + "/v1/logs")
                .setMeterProvider(sdkMeterProvider)
                .setOkHttpClient(client)
                .isEncrypted(isEncrypted)
                .build();
        HashMap<String, EncryptedOkHttpExporter> galileoEncryptedExporters = new HashMap<>();
        galileoEncryptedExporters.put("traces", encryptedTraceExporter);
        galileoEncryptedExporters.put("metrics", encryptedMetricExporter);
        galileoEncryptedExporters.put("logs", encryptedLogExporter);
        return galileoEncryptedExporters;
    }

    /**
     * Writes this package's key with a fixed version string into a named SharedPreferences file.
     * apply() commits it in the background. Without a context nothing is written.
     */
    private void initBugly() {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("BuglySdkInfos", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("com.tencent.galileo", "0.0.0.25");
        editor.apply();
    }

    /**
     * When logs are enabled, the built-in batch processor is added first and the caller's
     * processors follow in list order. With the defaults, batches leave every 10 seconds and each
     * export may take up to 30 seconds.
     */
    private SdkLogEmitterProvider initLog(SdkMeterProvider sdkMeterProvider) {
        if (!enableLog) {
            return SdkLogEmitterProvider.builder().build();
        }
        Resource resource = initLogResource();
        BatchLogProcessor batchLogProcessor = BatchLogProcessor.builder(
                        GalileoEncryptedLogExporter.builder()
                                .setEndpoint(endpoint + "/v1/logs")
                                .setTimeout(timeout, TimeUnit.SECONDS)
                                .enableDelayExport(enableDelayExport, context)
                                .setMeterProvider(sdkMeterProvider)
                                .setOkHttpClient(client)
                                .isEncrypted(isEncrypted)
                                .build())
                .setScheduleDelay(logSchedule, TimeUnit.SECONDS)
                .setExporterTimeout(logExportTimeout, TimeUnit.SECONDS)
                .build();
        SdkLogEmitterProviderBuilder logProviderBuilder = SdkLogEmitterProvider.builder()
                .addLogProcessor(batchLogProcessor);
        for (LogProcessor processor : logProcessor) {
            logProviderBuilder.addLogProcessor(processor);
        }
        return logProviderBuilder
                .setResource(resource)
                .setClock(clock)
                .build();
    }

    /**
     * Later puts override earlier ones. Fixed identity keys therefore win over logResource, and
     * logResource wins over the common resource. Unlike the trace and metric resources, this one
     * writes the environment under ENV and the object name under SERVER.
     */
    private Resource initLogResource() {
        ResourceBuilder resourceBuilder = Resource.builder();
        if (resource != null) {
            resourceBuilder.putAll(resource);
        }
        if (logResource != null) {
            resourceBuilder.putAll(logResource);
        }
        resourceBuilder.put(ResourceAttributes.TARGET, target)
                .put(ResourceAttributes.NAMESPACE, namespace)
                .put(ResourceAttributes.ENV, envName)
                .put(ResourceAttributes.SERVER, objectName)
                .put(ResourceAttributes.VERSION, "0.0.0.25")
                .put(ResourceAttributes.LANGUAGE, "java")
                .put(ResourceAttributes.SDK_NAME, "galileo");
        return resourceBuilder.build();
    }

    /**
     * The reader pulls and exports every minute with an up-down cumulative temporality selector.
     * This exporter is not given a meter provider, unlike the trace and log exporters.
     */
    private SdkMeterProvider initMetric() {
        if (!enableMetric) {
            return SdkMeterProvider.builder().build();
        }
        Resource resource = initMetricResource();
        PeriodicMetricReader metricReader = PeriodicMetricReader.builder(GalileoEncryptedMetricExporter.builder()
                        .setAggregationTemporalitySelector(AggregationTemporalitySelectors.upDownCumulativeSelector())
                        .setEndpoint(endpoint + "/v1/metrics")
                        .setTimeout(timeout, TimeUnit.SECONDS)
                        .setOkHttpClient(client)
                        .enableDelayExport(enableDelayExport, context)
                        .isEncrypted(isEncrypted)
                        .build())
                .setInterval(1L, TimeUnit.MINUTES)
                .build();
        return SdkMeterProvider.builder()
                .registerMetricReader(metricReader)
                .setClock(clock)
                .setResource(resource)
                .build();
    }

    /**
     * Same precedence as the other resources, with added instance, container and region
     * attributes. region is written under two keys.
     */
    private Resource initMetricResource() {
        ResourceBuilder resourceBuilder = Resource.builder();
        if (resource != null) {
            resourceBuilder.putAll(resource);
        }
        if (metricResource != null) {
            resourceBuilder.putAll(metricResource);
        }
        resourceBuilder.put(ResourceAttributes.TARGET, target)
                .put(ResourceAttributes.NAMESPACE, namespace)
                .put(ResourceAttributes.ENV_NAME, envName)
                .put(ResourceAttributes.INSTANCE, instance)
                .put(ResourceAttributes.CONTAINER_NAME, containerName)
                .put(ResourceAttributes.REGION, region)
                .put(ResourceAttributes.CON_SET_ID, region)
                .put(ResourceAttributes.VERSION, "0.0.0.25")
                .put(ResourceAttributes.LANGUAGE, "java")
                .put(ResourceAttributes.SDK_NAME, "galileo");
        return resourceBuilder.build();
    }

    /**
     * Runs on every build, so each build replaces client with a new client backed by its own
     * thread pool. Threads above the core size of 5 are dropped after 60 idle seconds.
     */
    private void initOkHttpClient() {
        int corePoolSize = 5;
        int maximumPoolSize = 20;
        long keepAliveTime = 60L;
        TimeUnit unit = TimeUnit.SECONDS;
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "OkHttp-Thread-" + threadNumber.getAndIncrement());
                // New threads inherit daemon status and priority from the creating thread, so both
                // are reset explicitly.
                if (thread.isDaemon()) thread.setDaemon(false);
                if (thread.getPriority() != Thread.NORM_PRIORITY) thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
        };
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                workQueue,
                threadFactory);
        Dispatcher dispatcher = new Dispatcher(executorService);
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .callTimeout(timeout, unit)
                .dispatcher(dispatcher)
                .build();
    }

    /**
     * The built-in span processor gets the exporter and the sampler and is registered before the
     * caller's processors. The same sampler is also set on the provider itself.
     */
    private SdkTracerProvider initTrace(SdkMeterProvider sdkMeterProvider) {
        if (!enableTrace) {
            return SdkTracerProvider.builder().build();
        }
        Resource resource = initTraceResource();
        GalileoBatchSpanProcessor spanProcessor = GalileoBatchSpanProcessor.builder(GalileoEncryptedSpanExporter.builder()
                        .setEndpoint(endpoint + "/v1/traces")
                        .setTimeout(timeout, TimeUnit.SECONDS)
                        .enableDelayExport(enableDelayExport, context)
                        .setMeterProvider(sdkMeterProvider)
                        .setOkHttpClient(client)
                        .isEncrypted(isEncrypted)
                        .build(), sampler)
                .build();
        SdkTracerProviderBuilder sdkTracerProviderBuilder = SdkTracerProvider.builder()
                .addSpanProcessor(spanProcessor);
        for (SpanProcessor processor : traceProcessor) {
            sdkTracerProviderBuilder.addSpanProcessor(processor);
        }
        return sdkTracerProviderBuilder
                .setSampler(sampler)
                .setClock(clock)
                .setResource(resource)
                .build();
    }

    /**
     * An AndroidDyeSampler's own resource is merged after traceResource and before the fixed keys.
     * Its attributes can therefore override per-signal ones but not target, service name or
     * version.
     */
    private Resource initTraceResource() {
        ResourceBuilder resourceBuilder = Resource.builder();
        if (resource != null) {
            resourceBuilder.putAll(resource);
        }
        if (traceResource != null) {
            resourceBuilder.putAll(traceResource);
        }
        if (sampler instanceof AndroidDyeSampler) {
            resourceBuilder.putAll(((AndroidDyeSampler) sampler).getResource());
        }
        resourceBuilder.put(ResourceAttributes.TARGET, target)
                .put(ResourceAttributes.SERVICE_NAME, objectName)
                .put(ResourceAttributes.NAMESPACE, namespace)
                .put(ResourceAttributes.ENV_NAME, envName)
                .put(ResourceAttributes.LANGUAGE, "java")
                .put(ResourceAttributes.SDK_NAME, "galileo")
                .put(ResourceAttributes.VERSION, "0.0.0.25");
        return resourceBuilder.build();
    }

    /**
     * Runs once, on the scheduler thread, before periodic resending starts. Records skipped for
     * exhausted retries in a previous process become eligible again.
     */
    private void resetRetryCount() {
        int count = GalileoDBHelper.getInstance(context).resetAllRetryCountInPlace(delayDays);
        GalileoLogger.i("GalileoAndroidSdkBuilder", "resetRetryCount() completed, reset " + count + " records");
    }

    /**
     * The first builder that reaches this point with delayed export enabled and a context
     * schedules the task. The task and its exporters are bound to that builder, so the schedule,
     * retry limit and day settings of later builders are ignored.
     */
    private void startDelayExport(SdkMeterProvider sdkMeterProvider) {
        if (!enableDelayExport || context == null) {
            return;
        }

        synchronized (exportSchedulerLock) {
            // 只创建一个全局调度器，所有 Builder 实例共享
            if (globalExportService == null) {
                globalExportService = Executors.newSingleThreadScheduledExecutor();
                GalileoLogger.i("GalileoAndroidSdkBuilder", "Created global export scheduler");
            }

            // 只初始化一次导出任务
            if (!isExportScheduled) {
                HashMap<String, EncryptedOkHttpExporter> galileoEncryptedExporters =
                    getGalileoEncryptedExporters(sdkMeterProvider);
                // Obtains the database helper on the calling thread before the background task
                // uses it.
                GalileoDBHelper.getInstance(context);

                // Setup runs on the scheduler's single thread. The reset therefore finishes before
                // any resend run, and resend runs never overlap each other.
                globalExportService.execute(() -> {
                    // 先重置重试次数
                    resetRetryCount();

                    // 然后启动定期导出，使用配置的延迟时间
                    globalExportService.scheduleWithFixedDelay(
                        exportLocalData(galileoEncryptedExporters),
                        startDelayExportTimeSecond,
                        delayExportSchedule,
                        TimeUnit.SECONDS);
                });

                isExportScheduled = true;
                GalileoLogger.i("GalileoAndroidSdkBuilder", "Started global export scheduler with delay: " +
                    startDelayExportTimeSecond + "s, schedule: " + delayExportSchedule + "s");
            } else {
                GalileoLogger.w("GalileoAndroidSdkBuilder", "Export scheduler already running, skipping duplicate initialization");
            }
        }
    }

    /**
     * The order matters. target must be checked and the client built before any exporter is
     * created. The meter provider must exist before the database helper and the trace and log
     * exporters receive it. Only the tracer provider goes into the OpenTelemetry SDK; the meter
     * and log providers are returned alongside it.
     */
    public GalileoAndroidSdk build() {
        initBugly();
        checkRequiredAttributes();
        initOkHttpClient();

        // 初始化 KMS 客户端
        KMSClient.getInstance().setEndpoint(endpoint);

        SdkMeterProvider sdkMeterProvider = initMetric();
        GalileoDBHelper.setMeterProvider(sdkMeterProvider);

        SdkTracerProvider sdkTracerProvider = initTrace(sdkMeterProvider);
        SdkLogEmitterProvider sdkLogEmitterProvider = initLog(sdkMeterProvider);

        OpenTelemetrySdkBuilder openTelemetrySdkBuilder = OpenTelemetrySdk.builder()
                .setTracerProvider(sdkTracerProvider)
                .setPropagators(ContextPropagatorsFactory.of(W3CTraceContextPropagator.getInstance()));

        OpenTelemetrySdk openTelemetrySdk;
        // Only the first build with regisGlobal true registers globally. A build with regisGlobal
        // false leaves isSet untouched, so a later build can still register.
        if (regisGlobal && !isSet) {
            openTelemetrySdk = openTelemetrySdkBuilder.buildAndRegisterGlobal();
            isSet = true;
        } else {
            openTelemetrySdk = openTelemetrySdkBuilder.build();
        }

        // 启动延迟导出任务
        startDelayExport(sdkMeterProvider);

        return new GalileoAndroidSdk(openTelemetrySdk, sdkTracerProvider, sdkMeterProvider, sdkLogEmitterProvider);
    }

    public GalileoAndroidSdkBuilder clock(Clock clock) {
        this.clock = clock;
        return this;
    }

    public GalileoAndroidSdkBuilder containerName(String containerName) {
        this.containerName = containerName;
        return this;
    }

    /**
     * Stored now and read only by the resend task and the retry-count reset.
     */
    public GalileoAndroidSdkBuilder delayDays(int delayDays) {
        this.delayDays = delayDays;
        return this;
    }

    public GalileoAndroidSdkBuilder delayExportRetryTimes(int delayExportRetryTimes) {
        this.delayExportRetryTimes = delayExportRetryTimes;
        return this;
    }

    public GalileoAndroidSdkBuilder delayExportSchedule(long delayExportSchedule) {
        this.delayExportSchedule = delayExportSchedule;
        return this;
    }

    /**
     * The only setter for context. Passing an Application also enables the preferences write in
     * build(), even when enableDelayExport is false.
     */
    public GalileoAndroidSdkBuilder enableDelayExport(boolean enableDelayExport, Application context) {
        this.enableDelayExport = enableDelayExport;
        this.context = context;
        return this;
    }

    public GalileoAndroidSdkBuilder enableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public GalileoAndroidSdkBuilder enableMetric(boolean enableMetric) {
        this.enableMetric = enableMetric;
        return this;
    }

    public GalileoAndroidSdkBuilder enableTrace(boolean enableTrace) {
        this.enableTrace = enableTrace;
        return this;
    }

    /**
     * Signal paths are appended directly; for example, the log exporter posts to endpoint +
     * "/v1/logs". The same base also goes to the KMS client.
     */
    public GalileoAndroidSdkBuilder endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public GalileoAndroidSdkBuilder envName(String envName) {
        this.envName = envName;
        return this;
    }

    public GalileoAndroidSdkBuilder instance(String instance) {
        this.instance = instance;
        return this;
    }

    public GalileoAndroidSdkBuilder isEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
        return this;
    }

    public GalileoAndroidSdkBuilder logExportTimeout(long timeout) {
        this.logExportTimeout = timeout;
        return this;
    }

    /**
     * A null list is ignored. Otherwise the caller's list replaces the current one and is kept as
     * given, without a copy.
     */
    public GalileoAndroidSdkBuilder logProcessor(List<LogProcessor> processor) {
        if (processor == null) {
            return this;
        }
        this.logProcessor = processor;
        return this;
    }

    public GalileoAndroidSdkBuilder logResource(Resource resource) {
        this.logResource = resource;
        return this;
    }

    public GalileoAndroidSdkBuilder logSchedule(long schedule) {
        this.logSchedule = schedule;
        return this;
    }

    public GalileoAndroidSdkBuilder metricResource(Resource resource) {
        this.metricResource = resource;
        return this;
    }

    public GalileoAndroidSdkBuilder namespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public GalileoAndroidSdkBuilder objectName(String objectName) {
        this.objectName = objectName;
        return this;
    }

    /**
     * build() does not read this value, and target() overwrites it.
     */
    public GalileoAndroidSdkBuilder platform(String platform) {
        this.platform = platform;
        return this;
    }

    public GalileoAndroidSdkBuilder region(String region) {
        this.region = region;
        return this;
    }

    public GalileoAndroidSdkBuilder regisGlobal(boolean isGlobal) {
        this.regisGlobal = isGlobal;
        return this;
    }

    public GalileoAndroidSdkBuilder resource(Resource resource) {
        this.resource = resource;
        return this;
    }

    public GalileoAndroidSdkBuilder sampler(Sampler sampler) {
        this.sampler = sampler;
        return this;
    }

    /**
     * Sets a static logger, so it affects every builder and every other user of GalileoLogger.
     */
    public GalileoAndroidSdkBuilder setLogger(IGalileoLogger logger) {
        GalileoLogger.setImpl(logger);
        return this;
    }

    public GalileoAndroidSdkBuilder startDelayExportTimeSecond(int startDelayExportTimeSecond) {
        this.startDelayExportTimeSecond = startDelayExportTimeSecond;
        return this;
    }

    /**
     * The string is split at the first dot only. "web.app.main" gives platform "web" and
     * objectName "app.main", while "app" has no dot and throws. target is stored before the check,
     * so an invalid value stays stored after the exception.
     */
    public GalileoAndroidSdkBuilder target(String target) {
        this.target = target;
        String[] splits = target.split("\\.", 2);
        if (splits.length != 2) {
            throw new IllegalArgumentException("<target> 格式不正确，需要为 platform.objectName");
        }
        this.platform = splits[0];
        this.objectName = splits[1];
        return this;
    }

    public GalileoAndroidSdkBuilder timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * A null list is ignored. Otherwise the caller's list replaces the current one and is kept
     * without a copy.
     */
    public GalileoAndroidSdkBuilder traceProcessor(List<SpanProcessor> processor) {
        if (processor == null) {
            return this;
        }
        this.traceProcessor = processor;
        return this;
    }

    public GalileoAndroidSdkBuilder traceResource(Resource resource) {
        this.traceResource = resource;
        return this;
    }


}
