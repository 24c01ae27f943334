/*
 * Shows, hides, resizes, moves or removes an item chosen by integer id.
 */
package com.tencent.weg.web.api.webview;

public interface IWebViewAction {

    void show(int opId);

    void hide(int pId);

    void resize(int opId, int width, int height);

    void move(int opId, int x, int y);

    void remove(int opId);
}
