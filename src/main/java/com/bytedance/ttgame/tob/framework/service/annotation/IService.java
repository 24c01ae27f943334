package com.bytedance.ttgame.tob.framework.service.annotation;

/**
 * Marker of a service that ServiceManager creates and caches, one instance per interface.
 */
public interface IService {
}
