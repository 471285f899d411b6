// Stand-in replacement of the xUtils3 library (org.xutils.ex.HttpException), written from this app's
// callers: a response with a status outside 2xx.
package org.xutils.ex;

import java.io.IOException;

public class HttpException extends IOException {
    private final int code;
    private final String result;

    public HttpException(int code, String message, String result) {
        super(message);
        this.code = code;
        this.result = result;
    }

    /** The HTTP status code. */
    public int getCode() {
        return code;
    }

    /** The response body. */
    public String getResult() {
        return result;
    }
}
