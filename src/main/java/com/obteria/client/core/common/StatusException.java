package com.obteria.client.core.common;

/**
 * An exception indicating a status code number.
 *
 */
public final class StatusException extends Exception {
    public final int code;

    public StatusException(int statusCode) {
        code = statusCode;
    }
}
