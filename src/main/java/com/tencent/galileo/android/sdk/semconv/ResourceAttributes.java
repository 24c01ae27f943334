/*
 * Defines the typed String attribute keys that describe where telemetry comes from, such as
 * environment, instance, region, container, service identity and the telemetry SDK, plus two
 * nested sets of environment strings. Several keys come in pairs, such as namespace with
 * trpc.namespace and env_name with trpc.envname. These are distinct attribute names, so a reader
 * of one does not see a value set under the other. All members are static constants, so the class
 * has no state and no call order.
 */
package com.tencent.galileo.android.sdk.semconv;

import io.opentelemetry.api.common.AttributeKey;

import unnamed.AttributeKeys;

/**
 * 資源屬性
 *
 */
public final class ResourceAttributes {
    /**
     * This is the same schema string as the sibling semconv classes, and they must stay in step.
     */
    public static final String SCHEMA_URL = "https://opentelemetry.io/schemas/1.9.0";

    /**
     * trpc中的target
     *
     */
    public static final AttributeKey<String> TARGET = AttributeKeys.stringKey("target");

    /**
     * 環境命名空間
     *
     */
    public static final AttributeKey<String> NAMESPACE = AttributeKeys.stringKey("namespace");

    /**
     * 命名空间
     *
     */
    public static final AttributeKey<String> TRPC_NAMESPACE = AttributeKeys.stringKey("trpc.namespace");

    /**
     * 环境名称，test或formal
     *
     */
    public static final AttributeKey<String> ENV_NAME = AttributeKeys.stringKey("env_name");

    /**
     * 环境名称，test或formal
     *
     */
    public static final AttributeKey<String> TRPC_ENV_NAME = AttributeKeys.stringKey("trpc.envname");

    /**
     * 环境分组
     *
     */
    public static final AttributeKey<String> ENV = AttributeKeys.stringKey("env");

    /**
     * 实例名称
     *
     */
    public static final AttributeKey<String> INSTANCE = AttributeKeys.stringKey("instance");

    /**
     * 地域信息
     *
     */
    public static final AttributeKey<String> REGION = AttributeKeys.stringKey("region");

    /**
     * 容器集合ID
     *
     */
    public static final AttributeKey<String> CON_SET_ID = AttributeKeys.stringKey("con_setid");

    /**
     * k8s节点
     *
     */
    public static final AttributeKey<String> NODE = AttributeKeys.stringKey("node");

    /**
     * 容器名称
     *
     */
    public static final AttributeKey<String> CONTAINER_NAME = AttributeKeys.stringKey("container_name");

    /**
     * 应用版本
     *
     */
    public static final AttributeKey<String> VERSION = AttributeKeys.stringKey("version");

    /**
     * Kubernetes平台
     *
     */
    public static final AttributeKey<String> PLATFORM = AttributeKeys.stringKey("platform");

    /**
     * TKE objectName
     *
     */
    public static final AttributeKey<String> OBJECT_NAME = AttributeKeys.stringKey("object_name");

    /**
     * TKE服务标识
     *      一级命名空间，App名称
     */
    public static final AttributeKey<String> APP = AttributeKeys.stringKey("app");

    /**
     * 二级命名空间，Server名称
     *
     */
    public static final AttributeKey<String> SERVER = AttributeKeys.stringKey("server");

    /**
     * 染色集群名
     *
     */
    public static final AttributeKey<String> SET_NAME = AttributeKeys.stringKey("set.name");

    /**
     * 服务代码
     *
     */
    public static final AttributeKey<String> FRAME_CODE = AttributeKeys.stringKey("frame_code");

    /**
     * 唯一服务名称
     *
     */
    public static final AttributeKey<String> SERVICE_NAME = AttributeKeys.stringKey("service.name");

    /**
     * 租户ID
     *
     */
    public static final AttributeKey<String> TENANT_ID = AttributeKeys.stringKey("tenant_id");

    /**
     * 对象的唯一标识
     *
     */
    public static final AttributeKey<String> CMDB_ID = AttributeKeys.stringKey("cmdb_id");

    /**
     * 观测对象的类型，如服务/DB/主机等
     *
     */
    public static final AttributeKey<String> TARGET_TYPE = AttributeKeys.stringKey("target_type");

    /**
     * TKE 采集使用的语言
     *
     */
    public static final AttributeKey<String> LANGUAGE = AttributeKeys.stringKey("telemetry.sdk.language");

    /**
     * TKE 采集使用的SDK
     *
     */
    public static final AttributeKey<String> SDK_NAME = AttributeKeys.stringKey("telemetry.sdk.name");

    /**
     * Capitalized Production and Development strings; comparisons are case sensitive, so
     * production in lowercase would match neither.
     */
    public static final class NamespaceValues {

        /**
         * 正式环境
         *
         */
        public static final String PRODUCTION = "Production";

        /**
         * 测试环境
         *
         */
        public static final String DEVELOPMENT = "Development";

        private NamespaceValues() {}
    }

    /**
     * Lowercase formal and test use a different spelling and casing from NamespaceValues, so a
     * value from one set never equals a value from the other.
     */
    public static final class EnvNameValues {

        /**
         * 正式环境
         *
         */
        public static final String FORMAL = "formal";

        /**
         * 测试环境
         *
         */
        public static final String TEST = "test";

        private EnvNameValues() {}
    }

    /**
     * Private constructor keeps this class a holder of static constants only.
     */
    private ResourceAttributes() {}
}
