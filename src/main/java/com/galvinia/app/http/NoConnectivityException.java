/*
 * An IOException subtype, so callers can handle it with other network failures.
 */
package com.galvinia.app.http;

import java.io.IOException;

public class NoConnectivityException extends IOException {

    public NoConnectivityException(String message) { super(message); }

}
