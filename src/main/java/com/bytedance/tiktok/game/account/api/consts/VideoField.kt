package com.bytedance.tiktok.game.account.api.consts

/**
 * 视频字段常量
 */
object VideoField {
    const val ID = "id"                                  // id 视频唯一标识
    const val CREATE_TIME = "create_time"                // create_time 视频创建时间
    const val COVER_IMAGE_URL = "cover_image_url"        // cover_image_url 封面图像 URL
    const val SHARE_URL = "share_url"                    // share_url 分享链接
    const val VIDEO_DESCRIPTION = "video_description"    // video_description 视频描述
    const val DURATION = "duration"                      // duration 视频时长
    const val HEIGHT = "height"                          // height 视频高度
    const val WIDTH = "width"                            // width 视频宽度
    const val TITLE = "title"                            // title 标题

    const val EMBED_HTML = "embed_html"                  // embed_html 内嵌 HTML 片段
    const val EMBED_LINK = "embed_link"                   // embed_link 内嵌播放链接

    // 统计字段
    const val LIKE_COUNT = "like_count"
    /**
     * ALL_FIELDS repeats every constant here, including these counts; a new constant is not in it
     * unless it is added there as well.
     */
    const val COMMENT_COUNT = "comment_count"
    const val SHARE_COUNT = "share_count"
    const val VIEW_COUNT = "view_count"

    // 组合字段集合
    /** 默认字段集合 */
    val DEFAULT_FIELDS = setOf(
        ID, TITLE, COVER_IMAGE_URL
    )

    /** 所有字段 */
    val ALL_FIELDS = setOf(
        ID, CREATE_TIME,COVER_IMAGE_URL, SHARE_URL, VIDEO_DESCRIPTION, DURATION, HEIGHT, WIDTH, TITLE,
            EMBED_HTML, EMBED_LINK, LIKE_COUNT, COMMENT_COUNT, SHARE_COUNT, VIEW_COUNT
    )

    /**
     * 拼接字段为逗号分隔的字符串
     * @param fields 字段集合
     * @return 逗号分隔的字段字符串
     */
    fun toQueryString(fields: Set<String>): String {
        // Same joining rule: comma only, in setOf insertion order. DEFAULT_FIELDS gives
        // "id,title,cover_image_url", which is not the order the constants are declared in.
        return fields.joinToString(",")
    }
}
