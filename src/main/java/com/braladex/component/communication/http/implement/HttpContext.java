/*
 * Holds the description of one HTTP exchange: URI, method, encoding, header and parameter maps,
 * integer-keyed groups of such maps, a body byte array, an annotation object and a status object
 * that later receives the response. The constructors chain down to the six-argument one, which
 * copies the supplied maps into fresh HashMaps. set(Context) and set(Attribute, value) then merge
 * more values into an existing instance, and parameter() renders the flat parameters as a query
 * string.
 */
package com.braladex.component.communication.http.implement;

import com.braladex.component.communication.http.Context;
import com.braladex.component.communication.http.Status;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述普通Http通信/文件上传下载参数的类。
 */
public class HttpContext implements Context {
    String _uri;
    Map<Integer, Map<String, String>> _headerGroups;
    Map<String, String> _headers;
    Map<Integer, Map<String, String>> _parameterGroups;
    Map<String, String> _parameters;
    Method _method;
    String _encoding;
    byte[] _data;
    /**
     * Public, unlike the other fields; ThreadHandler in another package casts it to HttpStatus and
     * writes the response code and message into it.
     */
    public Status _status;
    Object _annotation;

    public HttpContext() {
        this(null);
    }

    public HttpContext(String uri) {
        this(uri, null);
    }

    public HttpContext(String uri, Map<String, String> headers) {
        this(uri, headers, null);
    }

    public HttpContext(String uri, Map<String, String> headers, Map<String, String> parameters) {
        // Defaults the method to Get; the next constructor in the chain defaults the encoding to
        // UTF-8.
        this(uri, Method.Get, headers, parameters);
    }

    public HttpContext(String uri, Method method, Map<String, String> headers, Map<String, String> parameters) {
        this(uri, method, "UTF-8", headers, parameters);
    }

    public HttpContext(String uri, Method method, String encoding, Map<String, String> headers, Map<String, String> parameters) {
        _uri = uri;
        _headerGroups = new HashMap<>();
        _headers = new HashMap<>();
        // The supplied maps are copied, so later puts into this context never reach the caller's
        // map, and a null map leaves the copy empty.
        if (headers != null) {
            _headers.putAll(headers);
        }
        _parameterGroups = new HashMap<>();
        _parameters = new HashMap<>();
        if (parameters != null) {
            _parameters.putAll(parameters);
        }
        _method = method;
        _encoding = encoding;
        // Every instance starts with its own HttpStatus; set(Context) may later replace it with
        // another context's status object.
        _status = new HttpStatus();
    }

    @Override
    public String uri() {
        return _uri;
    }

    @Override
    public Map<Integer, Map<String, String>> headerGroups() {
        return _headerGroups;
    }

    @Override
    public Map<String, String> headers() {
        return _headers;
    }

    @Override
    public Map<Integer, Map<String, String>> parameterGroups() {
        return _parameterGroups;
    }

    @Override
    public Map<String, String> parameters() {
        return _parameters;
    }

    @Override
    public String parameter() {
        return parameterize(_parameters);
    }

    @Override
    public Method method() {
        return _method;
    }

    @Override
    public String encoding() {
        return _encoding;
    }

    @Override
    public byte[] data() {
        return _data;
    }

    @Override
    public Status status() {
        return _status;
    }

    @Override
    public Object annotation() {
        return _annotation;
    }

    @Override
    public String parameterize(Map<String, String> parameters) {
        // Appends each entry as name=value followed by an ampersand, then cuts off the last
        // ampersand: {a=1, b=2} builds a=1&b=2& and returns a=1&b=2, with the pairs in the map's
        // iteration order and no URL encoding. An empty map gives an empty string, and a null map
        // throws NullPointerException.
        StringBuffer buffer = new StringBuffer();
        if (parameters.size() > 0) {
            for (String name : parameters.keySet()) {
                buffer.append(MessageFormat.format("{0}={1}", name, parameters.get(name)));
                buffer.append("&");
            }
            return buffer.substring(0, buffer.length() - 1);
        }
        return buffer.toString();
    }

    @Override
    public void set(Context context) {
        // Merges rather than replaces. Groups are copied over groups with the same number, and
        // headers and parameters are added on top of the existing ones. Uri, method, encoding,
        // data, status and annotation are overwritten, the last three with the other context's own
        // objects.
        _uri = context.uri();
        if (context.headerGroups() != null) {
            for (Integer group : context.headerGroups().keySet()) {
                // Each group gets a new HashMap, so later edits to the source's group maps do not
                // show up here; a null group map throws NullPointerException.
                _headerGroups.put(group, new HashMap<>(context.headerGroups().get(group)));
            }
        }
        if (context.headers() != null) {
            _headers.putAll(context.headers());
        }
        if (context.parameterGroups() != null) {
            for (Integer group : context.parameterGroups().keySet()) {
                _parameterGroups.put(group, new HashMap<>(context.parameterGroups().get(group)));
            }
        }
        if (context.parameters() != null) {
            _parameters.putAll(context.parameters());
        }
        _method = context.method();
        _encoding = context.encoding();
        _data = context.data();
        _status = context.status();
        _annotation = context.annotation();
    }

    @Override
    public <TAttribute> void set(Attribute attribute, TAttribute value) {
        // Casts value to the chosen attribute's type, so a mismatched value throws
        // ClassCastException; attributes not tested here are ignored.
        if (attribute == Attribute.Uri) {
            _uri = (String) value;
            return;
        }
        if (attribute == Attribute.Headers) {
            // Headers and Parameters merge into the current maps, and a null map changes nothing;
            // this path never removes an entry.
            Map<String, String> headers = (Map<String, String>) value;
            if (headers != null) {
                _headers.putAll(headers);
            }
            return;
        }
        if (attribute == Attribute.Parameters) {
            Map<String, String> parameters = (Map<String, String>) value;
            if (parameters != null) {
                _parameters.putAll(parameters);
            }
            return;
        }
        if (attribute == Attribute.Method) {
            _method = (Method) value;
            return;
        }
        if (attribute == Attribute.Encoding) {
            _encoding = (String) value;
            return;
        }
        if (attribute == Attribute.Data) {
            _data = (byte[]) value;
            return;
        }
        if (attribute == Attribute.Annoation) {
            _annotation = value;
            return;
        }
    }
}
