package com.melrovan.manager.http;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Form parameters of one request. HttpManager adds the default parameters, signs the pairs and
 * posts them as a form.
 */
public class RequestParams {

    private final ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<>();

    public RequestParams() {

    }

    /**
     * A null key or value is skipped, so that parameter is simply not sent. A second put with the
     * same key replaces the first value.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * Returns the backing map itself.
     */
    public ConcurrentHashMap<String, String> getUrlParams() {
        return urlParams;
    }
}
