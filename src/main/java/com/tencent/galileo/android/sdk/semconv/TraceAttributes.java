/*
 * Defines typed attribute keys for RPC spans, covering caller and callee service, method and
 * container set, host and peer addresses, status and grouping. Key names carry an rpc. prefix,
 * unlike the bare caller_ and callee_ names in MetricAttributes, so the two classes name different
 * attributes.
 */
package com.tencent.galileo.android.sdk.semconv;

import io.opentelemetry.api.common.AttributeKey;

import unnamed.AttributeKeys;

public final class TraceAttributes {

  public static final String SCHEMA_URL = "https://opentelemetry.io/schemas/1.9.0";

  /**
   * 主调服务
   *
   */
  public static final AttributeKey<String> RPC_CALLER_SERVICE = AttributeKeys.stringKey("rpc.caller_service");

  /**
   * 主调方法
   *
   */
  public static final AttributeKey<String> RPC_CALLER_METHOD = AttributeKeys.stringKey("rpc.caller_method");

  /**
   * 主调容器集合id
   *
   */
  public static final AttributeKey<String> RPC_CALLER_CON_SETID = AttributeKeys.stringKey("rpc.caller_con_setid");

  /**
   * 被调服务
   *
   */
  public static final AttributeKey<String> RPC_CALLEE_SERVICE = AttributeKeys.stringKey("rpc.callee_service");

  /**
   * 被调方法
   *
   */
  public static final AttributeKey<String> RPC_CALLEE_METHOD = AttributeKeys.stringKey("rpc.callee_method");

  /**
   * 被调容器集合id
   *
   */
  public static final AttributeKey<String> RPC_CALLEE_CON_SETID = AttributeKeys.stringKey("rpc.callee_con_setid");

  /**
   * IP addresses use String keys while ports use Long keys, so an int port must be widened to long
   * to match the key's type.
   */
  public static final AttributeKey<String> RPC_HOST_IP = AttributeKeys.stringKey("rpc.host_ip");

  public static final AttributeKey<Long> RPC_HOST_PORT = AttributeKeys.longKey("rpc.host_port");

  public static final AttributeKey<String> RPC_PEER_IP = AttributeKeys.stringKey("rpc.peer_ip");

  public static final AttributeKey<Long> RPC_PEER_PORT = AttributeKeys.longKey("rpc.peer_port");

  /**
   * 错误码
   *
   */
  public static final AttributeKey<String> RPC_STATUS_CODE = AttributeKeys.stringKey("rpc.status_code");

  /**
   * 错误消息
   *
   */
  public static final AttributeKey<String> RPC_STATUS_DESC = AttributeKeys.stringKey("rpc.status_desc");

  /**
   * 重要属性
   *
   */
  public static final AttributeKey<String> RPC_AFFINITY_ATTRIBUTE =
      AttributeKeys.stringKey("rpc.affinity_attribute");

  /**
   * 主调环境
   *
   */
  public static final AttributeKey<String> RPC_CALLER_GROUP = AttributeKeys.stringKey("rpc.caller_group");

  /**
   * Private constructor: the class only holds constants.
   */
  private TraceAttributes() {}
}
