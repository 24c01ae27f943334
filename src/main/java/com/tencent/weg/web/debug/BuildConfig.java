package com.tencent.weg.web.debug;

/**
 * Build flags of the debug module. The debug pages are loaded from their hosts: the local
 * debug_*.html assets are not part of this build.
 */
public final class BuildConfig {
    public static final boolean useLocalDebugHtml = false;
}
