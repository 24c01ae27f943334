/*
 * Result codes returned by the SDK's API calls: zero means success, and each other value names one
 * kind of failure.
 */
package com.tencent.tv.core.utils

object ApiConstants {
    const val SUCCESS = 0L
    const val ERROR = 1L              //错误，内部错误
    const val ERROR_PARAMS_EMPTY = 2L //部分参数为空
    const val ERROR_MODULE = 3L       //当前模块没有初始化
    const val ERROR_METHOD = 4L       //方法暂不支持
    const val ERROR_DATA = 5L         //无效的数据
    const val ERROR_ACTIVITY = 6L     //activity无效
    const val ERROR_PERMISSION = 7L     //没有权限

}
