// Stand-in replacement of the xUtils3 library (org.xutils.http.RequestParams), written from this app's
// callers: the URL, parameters, headers and download target of one request. With GET every parameter
// goes to the query string; with POST they form the body (multipart/form-data when any is a File).
// A null value is skipped.
package org.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final String uri;
    /** name, value (String or File) pairs in the order added. */
    final List<Object[]> params = new ArrayList<>();
    final List<String[]> headers = new ArrayList<>();
    String saveFilePath;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    /** The address given to the constructor (without the parameters). */
    public String getUri() {
        return uri;
    }

    public void addBodyParameter(String name, String value) {
        if (value != null) {
            params.add(new Object[] {name, value});
        }
    }

    public void addBodyParameter(String name, File value) {
        if (value != null) {
            params.add(new Object[] {name, value});
        }
    }

    public void addParameter(String name, Object value) {
        if (value != null) {
            params.add(new Object[] {name, value instanceof File ? value : String.valueOf(value)});
        }
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }

    /** Makes the request a download into this file; the callback then receives the File. */
    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    boolean hasFile() {
        for (Object[] p : params) {
            if (p[1] instanceof File) {
                return true;
            }
        }
        return false;
    }
}
