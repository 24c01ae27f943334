/*
 * String keys for page performance data. Sections separate the *_COST metric keys, the TIME_
 * time-point keys, the MEMORY_ keys for the launch activity, the *_DATA group keys and the W3C
 * timing field names. Only the string values matter to the data, and some values differ from their
 * constant names, so look up a key by its value, not by its name.
 */
package com.tencent.weg.web.api.constant;

public class PerformanceConstant {
    /*======================================Web触发类/传输========================================*/

        /*==========================Performance Time==========================*/
        public static final String PERFORMANCE_NATIVE_LOAD_COST = "native_load_cost"; //Native层WebView触发导航之间的耗时
        public static final String PERFORMANCE_H5_LOAD_COST = "h5_load_cost"; //H5加载时间
        public static final String PERFORMANCE_H5_RECEIVE_COST = "h5_receive_cost"; // H5 得到的文档响应时间
        public static final String PERFORMANCE_H5_DNS_COST = "h5_dns_cost"; // DNS 查询耗时
        public static final String PERFORMANCE_MEMORY_COST = "memory_cost"; //内存使用量
        public static final String PERFORMANCE_INIT_PAGE_COST = "init_page_cost"; //页面初始化总时间
        public static final String PERFORMANCE_H5_DOM_PARSE_COST = "h5_dom_parse_cost"; // H5 解析 DOM 树耗时
        public static final String PERFORMANCE_H5_PAGE_RENDER_COST = "h5_page_render_cost"; //H5 页面渲染耗时
        public static final String PERFORMANCE_H5_SSL_COST = "h5_ssl_cost"; //H5 通过 TCP 连接到服务器做 ssl 认证耗时
        public static final String PERFORMANCE_H5_TCP_COST = "h5_tcp_cost"; // H5 通过 TCP 连接到服务器耗时
        public static final String PERFORMANCE_H5_REQUEST_COST = "h5_request_cost"; // 发起 browser 请求到后端机器返回第一个数据包的耗时
        public static final String PERFORMANCE_H5_RESOURCE_LOAD_COST = "h5_resource_load_cost"; //页面资源加载耗时
        public static final String PERFORMANCE_H5_DOM_LOAD_COST = "h5_dom_load_cost"; //H5 遍历 DOM 节点耗时
        public static final String PERFORMANCE_FULL_LOAD_COST = "full_load_cost"; //H5 完整加载耗时
        /**
         * The value web_view_create_load_cost contains a load that the constant name lacks.
         */
        public static final String PERFORMANCE_WEB_VIEW_CREATE_COST = "web_view_create_load_cost"; // WebView创建到第一次页面加载初始化完成耗时
        public static final String PERFORMANCE_CLICK_TO_LOAD_START_COST = "click_to_load_start_cost"; // 点击到开始加载耗时
        public static final String PERFORMANCE_OPEN_PAGE_COST = "open_page_cost"; // 页面打开耗时
        /*===================================END=============================*/

        // WebView创建开始
        public static final String TIME_CREATE_WEB_VIEW_START = "time_create_web_view_start";
        // WebView创建完成
        public static final String TIME_CREATE_WEB_VIEW_FINISH = "time_create_web_view_finish";
        // 页面打开中
        public static final String TIME_LAUNCH_ACTIVITY_START = "time_launch_activity_start";
        // 页面打开完成
        public static final String TIME_LAUNCH_ACTIVITY_FINISH = "time_launch_activity_finish";
        // loadUrl触发时间
        public static final String TIME_LOAD_URL_START = "time_load_url_start";
        // 页面加载开始
        public static final String TIME_PAGE_START = "time_page_start";
        // 页面加载完成
        public static final String TIME_PAGE_FINISH = "time_page_finish";

        /*====================================LaunchActivity内存开销==============================*/
        public static final String MEMORY_LAUNCH_ACTIVITY_START = "memory_launch_activity_start"; //页面加载开始内存
        /**
         * The START and FINISH memory keys bracket the launch activity, matching the
         * TIME_LAUNCH_ACTIVITY pair above.
         */
        public static final String MEMORY_LAUNCH_ACTIVITY_FINISH = "memory_launch_activity_finish"; //页面加载结束内存

        /*====================================总请求次数==========================================*/
        public static final String KEY_TOTAL_RESOURCE_REQUEST = "resource_request"; // H5定义的总请求
        /**
         * These *_DATA keys name groups of values rather than single metrics. The value of
         * KEY_TOTAL_RESOURCE_REQUEST drops the total from its constant name.
         */
        public static final String KEY_NATIVE_PERFORMANCE_DATA = "native_performance_data"; // 自定义 Native 数据
        public static final String KEY_WEB_PERFORMANCE_DATA = "web_performance_data"; // Web_API 中的 W3C_timing API
        public static final String KEY_MEMORY_PERFORMANCE_DATA = "memory_performance_data"; // 自定义内存占用
        public static final String KEY_WEB_RESOURCE_PERFORMANCE_DATA = "web_resource_performance_data"; // 自定义资源数据

        /*======================================W3C_Timing key==========================================*/
        public static final String WEB_PERFORMANCE_NAVIGATION_START = "navigationStart";
        /**
         * These values equal the attribute names of the W3C Navigation Timing performance.timing
         * object, in its camelCase spelling. In that standard each attribute is a millisecond
         * timestamp since the epoch, and loadEventStart and loadEventEnd stay 0 until the load
         * event has run.
         */
        public static final String WEB_PERFORMANCE_RESPONSE_START = "responseStart";
        public static final String WEB_PERFORMANCE_RESPONSE_END = "responseEnd";
        public static final String WEB_PERFORMANCE_CONNECT_START = "connectStart";
        public static final String WEB_PERFORMANCE_CONNECT_END = "connectEnd";
        public static final String WEB_PERFORMANCE_DOM_COMPLETE = "domComplete";
        public static final String WEB_PERFORMANCE_DOM_INTERACTIVE = "domInteractive";
        public static final String WEB_PERFORMANCE_DOMAIN_LOOKUP_START = "domainLookupStart";
        public static final String WEB_PERFORMANCE_DOMAIN_LOOKUP_END = "domainLookupEnd";
        public static final String WEB_PERFORMANCE_LOAD_EVENT_START = "loadEventStart";
        public static final String WEB_PERFORMANCE_LOAD_EVENT_END = "loadEventEnd";
        public static final String WEB_PERFORMANCE_REQUEST_START = "requestStart";
        /**
         * Despite the constant name, the value is domContentLoadedEventEnd: the end of the
         * DOMContentLoaded handlers, not the end of the load event.
         */
        public static final String WEB_PERFORMANCE_DOM_LOAD_END = "domContentLoadedEventEnd";
        public static final String WEB_PERFORMANCE_DOM_LOADING = "domLoading";

        /**
         * In the standard, secureConnectionStart is 0 when the page was not fetched over a secure
         * connection, so this field can be 0 while the other timings are set.
         */
        public static final String WEB_PERFORMANCE_SEC_CONNECT_START = "secureConnectionStart";

    /*===========================================END===========================================*/
}
