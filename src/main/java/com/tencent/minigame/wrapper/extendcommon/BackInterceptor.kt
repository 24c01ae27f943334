package com.tencent.minigame.wrapper.extendcommon

/** Host hook for the mini-game's back handling; handed to the runtime through [MiniGameBuilder]. */
interface BackInterceptor
