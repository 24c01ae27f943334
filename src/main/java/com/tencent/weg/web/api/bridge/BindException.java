/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.tencent.weg.web.api.bridge;

public class BindException extends RuntimeException {

    public BindException(String msg) {
        super(msg);
    }
}
