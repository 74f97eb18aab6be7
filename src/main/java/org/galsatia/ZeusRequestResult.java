package org.galsatia;

/**
 * Outcome of a Zeus request: 0 is success with the parsed object in obj; -1 a transport failure,
 * -2 an HTTP error status, -3 a body the parser could not read.
 */
public class ZeusRequestResult<T> {

    public int zeusErrorCode;
    public int httpCode;
    public Throwable exception;
    public T obj;

    public ZeusRequestResult(int zeusErrorCode) {
        this.zeusErrorCode = zeusErrorCode;
    }

    public ZeusRequestResult(T obj) {
        this.obj = obj;
    }

    public ZeusRequestResult(int zeusErrorCode, int httpCode) {
        this.zeusErrorCode = zeusErrorCode;
        this.httpCode = httpCode;
    }

    public ZeusRequestResult(int zeusErrorCode, int httpCode, Throwable exception) {
        this(zeusErrorCode, httpCode);
        this.exception = exception;
    }
}
