package com.bytedance.tiktok.game.account.api

import com.bytedance.tiktok.game.account.api.consts.UserInfoField
import com.bytedance.tiktok.game.account.api.consts.VideoField
import com.bytedance.tiktok.game.account.api.model.QueryVideosResponse
import com.bytedance.tiktok.game.account.api.model.UserInfoResponse
import com.bytedance.tiktok.game.account.api.model.VideoListRequest
import com.bytedance.tiktok.game.account.api.model.VideoListResponse
import com.bytedance.tiktok.game.api.callback.TTGPCallback
import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService

/**
 * TikTok 视频与用户信息展示接口
 *
 * 提供用户基本信息、视频列表查询的接口调用能力。
 */
interface IDisplayApiService : ILifecycleService {
    /**
     * 获取用户基本资料
     *
     * @param fields 需要获取的字段集合，默认基础字段
     * @param callback 异步回调，返回 UserInfoResponse 或错误信息
     */
    fun getUserInfo(
        fields: Set<String> = UserInfoField.BASIC_FIELDS,
        callback: TTGPCallback<UserInfoResponse>
    )

    /**
     * 查询用户视频列表
     *
     * @param videoListRequest  包含视频列表请求所需的参数
     * @param fields 需要返回的视频字段集合（默认包含 id、title、cover_image_url）
     * @param callback 异步回调，返回 VideoListResponse 或错误信息
     */
    fun listVideos(
        videoListRequest: VideoListRequest,
        fields: Set<String> = VideoField.DEFAULT_FIELDS,
        callback: TTGPCallback<VideoListResponse>
    )

    /**
     * 查询指定视频详情
     *
     * 根据视频ID列表批量查询视频信息，可选字段过滤。
     * @param videoIds 视频ID列表
     * @param fields 需要返回的视频字段集合（默认包含 id、title、cover_image_url）
     * @param callback 异步回调，返回 QueryVideosResponse 或错误信息
     */
    fun queryVideos(
        videoIds: List<String>,
        fields: Set<String> = VideoField.DEFAULT_FIELDS,
        callback: TTGPCallback<QueryVideosResponse>
    )

}
