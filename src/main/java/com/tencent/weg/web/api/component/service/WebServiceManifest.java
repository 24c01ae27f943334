/*
 * Pairs a service interface with its implementation class. The bound T2 extends T1 makes the
 * compiler reject an implementation that does not implement the interface, and the getters return
 * both classes typed as IWebService.
 */
package com.tencent.weg.web.api.component.service;

public class WebServiceManifest<T1 extends IWebService, T2 extends T1> {
    private final Class<? extends IWebService> serviceClass;

    private final Class<? extends IWebService> serviceImplClass;

    public WebServiceManifest(Class<T1> serviceClass, Class<T2> serviceImplClass) {
        this.serviceClass = serviceClass;
        this.serviceImplClass = serviceImplClass;
    }

    public Class<? extends IWebService> getServiceClass() {
        return serviceClass;
    }

    public Class<? extends IWebService> getServiceImplClass() {
        return serviceImplClass;
    }
}
