/*
 * Plain holder pairing an int tag named which with a raw JSON string, both set once by the
 * constructor.
 */
package com.nortebex.http.entryhandler;

public class HttpResult {

    public HttpResult(int _which, String _baseJson) {
        which = _which;
        baseJson = _baseJson;
    }
    public int which;
    public String baseJson;
}
