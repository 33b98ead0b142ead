/*
 * Checked exception for HTTP failures, built from either a message or a cause.
 */
package cn.vellaza.com.scenemycloud.server.network.http;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
