/*
 * Builds a multipart/form-data body by hand for Volley and hands the listener the raw network
 * response. Subclasses supply text fields through getParams() and files through getByteData().
 * getBody writes every text field first, then every file, each as one part framed by the boundary,
 * and ends with the closing delimiter.
 */
package com.garriza.drivilldriver.Helper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data request: the text fields of getParams() and the file parts of getByteData().
 * The listener gets the raw response.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * One boundary per request object, taken from the clock when the object is created.
     * getBodyContentType and every part use this same value.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The file parts by field name; none unless a request adds some. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> field : params.entrySet()) {
                // A null value is written as the text "null", since String.valueOf turns it into
                // that.
                part(out, "name=\"" + field.getKey() + "\"", null, bytes(String.valueOf(field.getValue())));
            }
        }
        Map<String, DataPart> files = getByteData();
        if (files != null) {
            for (Map.Entry<String, DataPart> file : files.entrySet()) {
                DataPart data = file.getValue();
                // File parts carry a filename and, when the part's type is not null, their own
                // Content-Type line.
                part(out, "name=\"" + file.getKey() + "\"; filename=\"" + data.fileName + "\"", data.type, data.content);
            }
        }
        // The final delimiter is the boundary followed by "--", which marks the end of the last
        // part in multipart/form-data.
        write(out, bytes("--" + boundary + "--\r\n"));
        return out.toByteArray();
    }

    private void part(ByteArrayOutputStream out, String disposition, String type, byte[] content) {
        // Each part is "--" plus the boundary, the Content-Disposition line, an optional
        // Content-Type line, a blank line, the raw bytes and then CRLF. For example, a field "a"
        // with value "1" becomes --B, then Content-Disposition: form-data; name="a", then a blank
        // line, then 1.
        write(out, bytes("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n"
                + (type == null ? "" : "Content-Type: " + type + "\r\n") + "\r\n"));
        write(out, content);
        write(out, bytes("\r\n"));
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed on untouched, with its cache entry read from its headers; the
        // listener parses the body itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** A file part: its name, bytes and MIME type. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
