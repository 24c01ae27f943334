/*
 * Describes a lost renderer process: whether it crashed, and its priority at exit.
 */
package com.tencent.weg.web.api.webview;

public abstract class IRenderProcessGoneDetail {

    public abstract Boolean didCrash();

    public abstract Integer rendererPriorityAtExit();
}
