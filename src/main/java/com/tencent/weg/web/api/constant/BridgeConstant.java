/*
 * Key names and type values for messages between native code and JavaScript. PARAM_CALL_TYPE
 * carries TYPE_CALL or TYPE_EVENT, and the other keys carry the function name, parameters and
 * callback ID.
 */
package com.tencent.weg.web.api.constant;

public class BridgeConstant {
    // 调用类型
    public static final String PARAM_CALL_TYPE = "call_type";

        /*==========================================Type===========================================*/
        // 原生物理层调用JS
        public static final String TYPE_CALL = "call";
        // JS调用原生层执行的事件
        public static final String TYPE_EVENT = "event";
        /*==========================================END============================================*/

    // 调用JS方法的名字
    public static final String PARAM_CALL_FUNC = "call_func";

    // 调用参数
    public static final String PARAM_CALL_PARAMS = "call_params";

    // 回调ID
    public static final String PARAM_CALL_CALLBACK_ID = "callbackId";
}
