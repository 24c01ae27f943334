/*
 * Collects the attribute keys and fixed strings used to label metrics. The top-level String
 * AttributeKeys describe one call from both the caller and the callee side, its result code, and
 * how a custom metric is named. Nested holder classes list plain String constants such as code
 * types and Go, process and RPC metric names. Every member is static and final, so the class needs
 * no setup, shares no mutable state and has no call order to respect.
 */
package com.tencent.galileo.android.sdk.semconv;

import io.opentelemetry.api.common.AttributeKey;

import unnamed.AttributeKeys;

/**
 * Final with a private constructor, so it is only a namespace for constants and can be neither
 * instantiated nor extended.
 */
public final class MetricAttributes {

  /**
   * This is the same schema string as the other semconv classes in this package; changing it here
   * alone would make them report different schemas.
   */
  public static final String SCHEMA_URL = "https://opentelemetry.io/schemas/1.9.0";

  /**
   * Every key here is built with AttributeKeys.stringKey, so each is typed AttributeKey<String>
   * and accepts only String values; numeric codes or addresses must be turned into text first.
   */
  public static final AttributeKey<String> RPC = AttributeKeys.stringKey("rpc");

  /**
   * Caller-side keys use bare names such as caller_service, while TraceAttributes uses
   * rpc.caller_service; these are different attribute names, so a value stored under one is not
   * found under the other.
   */
  public static final AttributeKey<String> CALLER_SERVICE = AttributeKeys.stringKey("caller_service");

  public static final AttributeKey<String> CALLER_METHOD = AttributeKeys.stringKey("caller_method");

  public static final AttributeKey<String> CALLER_CON_SETID = AttributeKeys.stringKey("caller_con_setid");

  public static final AttributeKey<String> CALLER_IP = AttributeKeys.stringKey("caller_ip");

  public static final AttributeKey<String> CALLER_CONTAINER = AttributeKeys.stringKey("caller_container");

  /**
   * The callee keys mirror the caller keys name for name, with callee_ in place of caller_, so one
   * attribute set can carry both sides of a call.
   */
  public static final AttributeKey<String> CALLEE_SERVICE = AttributeKeys.stringKey("callee_service");

  public static final AttributeKey<String> CALLEE_METHOD = AttributeKeys.stringKey("callee_method");

  public static final AttributeKey<String> CALLEE_CON_SETID = AttributeKeys.stringKey("callee_con_setid");

  public static final AttributeKey<String> CALLEE_IP = AttributeKeys.stringKey("callee_ip");

  public static final AttributeKey<String> CALLEE_CONTAINER = AttributeKeys.stringKey("callee_container");

  /**
   * CODE holds the status code as text and CODE_TYPE holds a category for it; CodeTypeValues
   * below, whose name matches this key, lists the strings success, exception and timeout.
   */
  public static final AttributeKey<String> CODE = AttributeKeys.stringKey("code");

  public static final AttributeKey<String> CODE_TYPE = AttributeKeys.stringKey("code_type");

  public static final AttributeKey<String> CALLER_GROUP = AttributeKeys.stringKey("caller_group");

  /**
   * These are three generic extension slots with no fixed meaning in this class.
   */
  public static final AttributeKey<String> USER_EXT1 = AttributeKeys.stringKey("user_ext1");

  public static final AttributeKey<String> USER_EXT2 = AttributeKeys.stringKey("user_ext2");

  public static final AttributeKey<String> USER_EXT3 = AttributeKeys.stringKey("user_ext3");

  public static final AttributeKey<String> CALLER_TARGET = AttributeKeys.stringKey("caller_target");

  public static final AttributeKey<String> CALLER_SERVER = AttributeKeys.stringKey("caller_server");

  public static final AttributeKey<String> CALLEE_TARGET = AttributeKeys.stringKey("callee_target");

  public static final AttributeKey<String> CALLEE_SERVER = AttributeKeys.stringKey("callee_server");

  /**
   * PROCESS and GO are String keys; the ProcessValues and GoValues classes below have matching
   * names, but nothing in this class ties a key to its set of strings.
   */
  public static final AttributeKey<String> PROCESS = AttributeKeys.stringKey("process");

  public static final AttributeKey<String> GO = AttributeKeys.stringKey("go");

  /** 自定义上报 */
  public static final AttributeKey<String> CUSTOM_NAME = AttributeKeys.stringKey("custom_name");
  /**
   * These four dotted keys extend custom_name by suffix; they are separate attribute names rather
   * than nested fields, so each one must be set on its own.
   */
  public static final AttributeKey<String> CUSTOM_NAME_PREFIX = AttributeKeys.stringKey("custom_name.prefix");
  public static final AttributeKey<String> CUSTOM_NAME_TYPE = AttributeKeys.stringKey("custom_name.type");
  public static final AttributeKey<String> CUSTOM_NAME_KEY = AttributeKeys.stringKey("custom_name.key");
  public static final AttributeKey<String> CUSTOM_NAME_USAGE = AttributeKeys.stringKey("custom_name.usage");

  /**
   * Holds the prefix string for custom metrics. Its private constructor blocks instances, as in
   * every nested values class here.
   */
  public static final class CustomNamePrefixValues {
    public static final String CUSTOM = "custom";

    private CustomNamePrefixValues() {}
  }

  /**
   * Lists the three instrument kinds as lowercase strings; string matching is case sensitive, so a
   * value such as Counter would match none of them.
   */
  public static final class CustomNameTypeValues {
    public static final String GAUGE = "gauge";
    public static final String COUNTER = "counter";
    public static final String HISTOGRAM = "histogram";

    private CustomNameTypeValues() {}
  }

  /**
   * Seven usage strings, from set and count through max and min; they are plain String constants,
   * so comparisons need equals rather than ==.
   */
  public static final class CustomNameUsageValues {
    public static final String EMPTY = "";
    public static final String SET = "set";
    public static final String COUNT = "count";
    public static final String TOTAL = "total";
    public static final String SUM = "sum";
    public static final String MAX = "max";
    public static final String MIN = "min";

    private CustomNameUsageValues() {}
  }

  /**
   * These are plain String constants, not AttributeKeys, so they can be used as values or metric
   * names but cannot be passed where an AttributeKey is expected.
   */
  public static final class GoValues {

    /**
     * Go协程
     *
     */
    public static final String GO_GOROUTINES = "go_goroutines";

    /**
     * Go线程
     *
     */
    public static final String GO_THREADS = "go_threads";

    /**
     * PAUSE耗时
     *
     */
    public static final String GO_GC_DURATION_SUM_SECONDS = "go_gc_duration_sum_seconds";

    /**
     * GC耗时
     *
     */
    public static final String GO_GC_PAUSE_SECONDS = "go_gc_pause_seconds";

    /**
     * GC耗时
     *
     */
    public static final String GO_GC_DURATION_SECONDS = "go_gc_duration_seconds";

    /**
     * CPU占比
     *
     */
    public static final String GO_MEMSTATS_GC_CPU_FRACTION = "go_memstats_gc_cpu_fraction";

    /**
     * Heap使用量
     *
     */
    public static final String GO_MEMSTATS_HEAP_ALLOC_BYTES = "go_memstats_heap_alloc_bytes";

    /**
     * 下一次GC的Heap阈值
     *
     */
    public static final String GO_MEMSTATS_NEXT_GC_BYTES = "go_memstats_next_gc_bytes";

    /**
     * Go程序占用的内存数
     *
     */
    public static final String GO_MEMSTATS_SYS_BYTES = "go_memstats_sys_bytes";

    /**
     * Panic次数
     *
     */
    public static final String GO_PANIC_NUM = "go_panic_num";

    /**
     * 最大进程数
     *
     */
    public static final String GO_MAX_PROCESS_NUM = "go_max_process_num";

    private GoValues() {}
  }

  /**
   * Process-level metric names; each string is the lowercase form of its constant's name, for
   * example PROCESS_OPEN_FDS holds process_open_fds.
   */
  public static final class ProcessValues {

    /**
     * CPU使用率
     *
     */
    public static final String PROCESS_CPU_USAGE = "process_cpu_usage";

    /**
     * CPU使用的核数
     *
     */
    public static final String PROCESS_CPU_CORES = "process_cpu_cores";

    /**
     * 磁盘大小(单位byte)
     *
     */
    public static final String PROCESS_DISK_FREE = "process_disk_free";

    /**
     * 磁盘使用量(单位byte)
     *
     */
    public static final String PROCESS_DISK_USED = "process_disk_used";

    /**
     * 磁盘使用百分比
     *
     */
    public static final String PROCESS_DISK_USED_FRACTION = "process_disk_used_fraction";

    /**
     * 磁盘使用率
     *
     */
    public static final String PROCESS_DISK_USAGE = "process_disk_usage";

    /**
     * 磁盘打开fd数
     *
     */
    public static final String PROCESS_OPEN_FDS = "process_open_fds";

    /**
     * 磁盘最大fd限制
     *
     */
    public static final String PROCESS_MAX_FDS = "process_max_fds";

    /**
     * PID总量
     *
     */
    public static final String PROCESS_PID_NUM = "process_pid_num";

    /**
     * GPU使用率
     *
     */
    public static final String PROCESS_GPU_USAGE = "process_gpu_usage";

    /**
     * 显存使用量
     *
     */
    public static final String PROCESS_VIDEO_MEMORY_USAGE = "process_video_memory_usage";

    /**
     * 物理内存使用量
     *
     */
    public static final String PROCESS_RESIDENT_MEMORY_USAGE = "process_resident_memory_usage";

    /**
     * 网络接收流量
     *
     */
    public static final String PROCESS_NETWORK_IN_BYTES = "process_network_in_bytes";

    /**
     * 网络发送流量
     *
     */
    public static final String PROCESS_NETWORK_OUT_BYTES = "process_network_out_bytes";

    /**
     * 磁盘发送流量
     *
     */
    public static final String PROCESS_BLOCK_WRITE_BYTES = "process_block_write_bytes";

    /**
     * 磁盘接收流量
     *
     */
    public static final String PROCESS_BLOCK_READ_BYTES = "process_block_read_bytes";

    /**
     * TCP连接数
     *
     */
    public static final String PROCESS_TCP_NUM = "process_tcp_num";

    /**
     * UDP连接数
     *
     */
    public static final String PROCESS_UDP_NUM = "process_udp_num";

    /**
     * Container总量
     *
     */
    public static final String PROCESS_CONTAINER_NUM = "process_container_num";

    private ProcessValues() {}
  }

  /**
   * RPC metric names in server and client pairs: handled_total, started_total and handled_seconds
   * each appear once per side, giving six names.
   */
  public static final class RpcValues {

    /**
     * RPC服务端状态码统计
     *
     */
    public static final String RPC_SERVER_HANDLED_TOTAL = "rpc_server_handled_total";

    /**
     * RPC客户端状态码统计
     *
     */
    public static final String RPC_CLIENT_HANDLED_TOTAL = "rpc_client_handled_total";

    /**
     * RPC服务端发包统计
     *
     */
    public static final String RPC_SERVER_STARTED_TOTAL = "rpc_server_started_total";

    /**
     * RPC客户端发包统计
     *
     */
    public static final String RPC_CLIENT_STARTED_TOTAL = "rpc_client_started_total";

    /**
     * RPC服务端耗时统计
     *
     */
    public static final String RPC_SERVER_HANDLED_SECONDS = "rpc_server_handled_seconds";

    /**
     * RPC客户端耗时统计
     *
     */
    public static final String RPC_CLIENT_HANDLED_SECONDS = "rpc_client_handled_seconds";

    private RpcValues() {}
  }

  /**
   * Three outcome strings are kept as text rather than an enum, so they can be written directly as
   * String attribute values.
   */
  public static final class CodeTypeValues {

    /**
     * 字符串型状态码-成功
     *
     */
    public static final String SUCCESS = "success";

    /**
     * 字符串型状态码-失败
     *
     */
    public static final String EXCEPTION = "exception";

    /**
     * 字符串型状态码-超时
     *
     */
    public static final String TIMEOUT = "timeout";

    private CodeTypeValues() {}
  }

  /**
   * Private constructor: MetricAttributes only holds constants and is never instantiated.
   */
  private MetricAttributes() {}
}
