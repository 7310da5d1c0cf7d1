package com.melrovan.manager.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject whose nested objects and arrays come back as BaseJSONObject / BaseJSONArray, the
 * companion of BaseJSONArray. put never throws; a rejected value is only logged.
 */
public class BaseJSONObject extends JSONObject {

    public BaseJSONObject() {

    }

    public BaseJSONObject(String json) throws JSONException {
        super(json);
    }

    /**
     * Returns null when the key is missing, JSON null or not an object.
     */
    public BaseJSONObject optBaseJSONObject(String name) {
        JSONObject object = optJSONObject(name);
        if (object == null) {
            return null;
        }
        try {
            return new BaseJSONObject(object.toString());
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the key is missing, JSON null or not an array.
     */
    public BaseJSONArray optBaseJSONArray(String name) {
        JSONArray array = optJSONArray(name);
        if (array == null) {
            return null;
        }
        try {
            return new BaseJSONArray(array.toString());
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        return null;
    }

    @Override
    public BaseJSONObject put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        return this;
    }
}
