package com.tencent.bqccs_module;

import androidx.core.content.FileProvider;

/**
 * The "&lt;package&gt;.provider" authority that ShareFile hands files out through; its own class, since
 * the manifest already holds androidx's FileProvider under another authority.
 */
public class BqFileProvider extends FileProvider {
}
