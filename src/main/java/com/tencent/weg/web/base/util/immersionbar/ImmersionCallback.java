package com.tencent.weg.web.base.util.immersionbar;

/**
 * <p>简介:沉浸式监听器接口 </p>
 */
interface ImmersionCallback extends OnNavigationBarListener, Runnable {
}
