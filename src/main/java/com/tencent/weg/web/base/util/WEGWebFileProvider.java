package com.tencent.weg.web.base.util;

import androidx.core.content.FileProvider;

/**
 * 空实现
 */
public class WEGWebFileProvider extends FileProvider {
}
