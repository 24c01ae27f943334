/*
 * Marker interface with no methods; WebServiceManager registers, caches and proxies its subtypes.
 */
package com.tencent.weg.web.api.component.service;

public interface IWebService {
}
