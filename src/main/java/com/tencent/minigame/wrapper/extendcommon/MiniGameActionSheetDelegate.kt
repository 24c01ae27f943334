package com.tencent.minigame.wrapper.extendcommon

/** Host hook for the bottom sheet inside a MiniGameView; handed to the runtime through [MiniGameBuilder]. */
interface MiniGameActionSheetDelegate
