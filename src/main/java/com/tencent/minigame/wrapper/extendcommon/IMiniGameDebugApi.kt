package com.tencent.minigame.wrapper.extendcommon

/** Debug entry of the mini-game runtime, handed out by [IMiniGameApiInterface.getDebugApi]. */
interface IMiniGameDebugApi
