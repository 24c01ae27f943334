/*
 * Reuses WebDebugPanelActivity unchanged under a separate activity class.
 */
package com.tencent.weg.web.debug.panel;

public class WebMultiDebugPanelActivity extends WebDebugPanelActivity{

}
