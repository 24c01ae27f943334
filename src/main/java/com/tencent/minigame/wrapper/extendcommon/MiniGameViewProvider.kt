package com.tencent.minigame.wrapper.extendcommon

/** Host-provided views for the runtime; handed to it through [MiniGameBuilder]. */
interface MiniGameViewProvider
