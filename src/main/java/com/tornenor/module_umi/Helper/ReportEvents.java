/*
 * Names every tag and parameter key passed to ReportHelper.report: the tag goes first, then
 * alternating key and value arguments built from the P_ constants. Only the string values reach
 * the log and the reporter. Changing a value changes what is sent; renaming a constant does not.
 * The F numbers order the launch funnel only in the constant names, since the values carry no
 * number.
 */
package com.tornenor.module_umi.Helper;

/**
 * 打点事件常量统一管理。
 * 命名规范：F<序号>_<阶段>。
 * 异常事件前缀统一为 EXC_，错误前缀统一为 ERR_。
 */
public final class ReportEvents {

    /**
     * Holds constants only; the private constructor prevents instances.
     */
    private ReportEvents() {}

    // ==================== 应用启动漏斗(F1-F12) ====================

    // F1: 应用启动
    public static final String F1_APP_START         = "UMI_App_Start";
    // F2: Activity 启动
    public static final String F2_ACTIVITY_START    = "UMI_Activity_Start";
    // F3: 管理器启动
    public static final String F3_MANAGER_START     = "UMI_Manager_Start";
    // F4: 任务开始
    public static final String F4_TASK_BEGIN        = "UMI_Task_Begin";
    // F5/F6: 解压任务开始/结束
    public static final String F5_UNZIP_START       = "UMI_Unzip_Start";
    public static final String F6_UNZIP_DONE        = "UMI_Unzip_Done";
    // F7/F8: 更新任务开始/结束
    public static final String F7_UPDATE_START      = "UMI_Update_Start";
    public static final String F8_UPDATE_DONE       = "UMI_Update_Done";
    // F9: 所有任务完成
    public static final String F9_TASK_COMPLETE     = "UMI_Task_Complete";

    // F10/F11/F12: Unity 加载、显示、客户端关闭
    public static final String F10_UNITY_LOAD        = "UMI_Unity_Load";
    public static final String F11_UNITY_SHOW        = "UMI_Unity_Show";
    public static final String F12_CLIENT_CLOSE      = "UMI_Client_Close";


    // ==================== 异常事件(EXC_) ====================
    // 捕获到异常时上报
    public static final String EXC_TASK         = "UMI_Task_Exception";
    /**
     * Sent by GCloudHelper.initGcloud, with P_ERROR and the exception message, when starting the
     * SDK throws.
     */
    public static final String EXC_GCLOUD       = "UMI_GCloud_Exception";

    // ==================== 错误事件(ERR_) ====================
    // 业务流程内的错误
    public static final String ERR_TASK         = "UMI_Task_Error";
    public static final String ERR_UPDATE       = "UMI_Update_Error";
    public static final String ERR_UNZIP        = "UMI_Unzip_Error";
    public static final String ERR_SPLASH       = "UMI_Splash_Error";
    public static final String ERR_FRAGMENT_UI  = "UMI_Fragment_UnsafeUI";


    // ==================== 常用参数 Key ====================
    // 上报参数的 Key 名
    public static final String P_TAG              = "tag";
    /**
     * Used as a key. In GCloudHelper it comes right before the exception message, forming the pair
     * error=message in the log line.
     */
    public static final String P_ERROR            = "error";
    public static final String P_TASK_NAME        = "task_name";
    public static final String P_PATH             = "path";
    public static final String P_HAS_UNZIP        = "has_unzip";
    public static final String P_IS_ISOLATE       = "is_isolate";
    public static final String P_COST_MS          = "cost_ms"; // 耗时
    public static final String P_TOTAL_COST_MS    = "total_cost_ms"; // 总耗时
    public static final String P_RESULT           = "result";
    public static final String P_REASON           = "reason";

    /**
     * Each key is passed at an even index (0, 2, ...) of report's data arguments, with its value
     * right after it.
     */
    public static final String P_SUCCESS          = "success";
    public static final String P_ERROR_CODE       = "error_code";
    public static final String P_PARAMS           = "params";

    public static final String PATH_FIRST_LAUNCH  = "FirstLaunch";
    public static final String PATH_WARM_START    = "WarmStart";

    // ==================== 宣传片与GCloud相关 ====================
    public static final String FLOW_SPLASH_PLAY             = "UMI_Splash_Play";
    /**
     * Like the F tags, these go as the tag argument of report, never as keys.
     */
    public static final String FLOW_SPLASH_SKIP             = "UMI_Splash_Skip";
    public static final String FLOW_SPLASH_COMPLETE         = "UMI_Splash_Complete";
    public static final String FLOW_SPLASH_CLIENT_CLOSE     = "UMI_Splash_ClientClose";

    public static final String PERF_SPLASH_FIRSTFRAME_SLOW  = "UMI_Splash_FirstFrameSlow";
    public static final String PERF_SPLASH_PREPARE_SLOW     = "UMI_Splash_PrepareSlow";
    public static final String PERF_GCLOUD_INIT_COST        = "UMI_GCloud_InitCost";

    public static final String ERR_SPLASH_CUSTOM_INVALID    = "UMI_Splash_CustomInvalid";
    public static final String ERR_SPLASH_TIMEOUT           = "UMI_Splash_Timeout";

    public static final String FLOW_UPDATE_TIPS_SHOW        = "UMI_UpdateTips_Show";
    public static final String FLOW_UPDATE_TIPS_CLICK       = "UMI_UpdateTips_Click";
}
