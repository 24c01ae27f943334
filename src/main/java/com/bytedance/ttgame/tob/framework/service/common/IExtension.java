/*
 * Marker interface that declares no methods.
 */
package com.bytedance.ttgame.tob.framework.service.common;

public interface IExtension {
}
