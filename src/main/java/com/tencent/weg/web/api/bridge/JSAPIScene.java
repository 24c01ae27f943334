package com.tencent.weg.web.api.bridge;

/**
 * 文件描述：JSAPI在容器中可用的scene
 */
public enum JSAPIScene {
    /**
     * getAllBridge reports ordinals (ALL=0, PAGE=1, FLOAT=2), so keep this order.
     */
    SCENE_ALL, // 在全部WebView中可用
    SCENE_PAGE, // 仅在Page模式WebView可用
    SCENE_FLOAT // 仅在Float模式WebView可用
}
