package com.bytedance.tiktok.game.share.impl

import androidx.core.content.FileProvider

/**
 * 用于将文件路径转换为 content:// URI 的 FileProvider。
 */
class TTGPShareFileProvider : FileProvider()
