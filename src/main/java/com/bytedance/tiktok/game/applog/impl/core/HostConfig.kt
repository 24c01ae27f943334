package com.bytedance.tiktok.game.applog.impl.core

/** Where a device registers and where its activation is checked. */
class HostConfig(val registerUri: String, val activeUri: String)
