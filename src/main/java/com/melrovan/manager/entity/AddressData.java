package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONObject;

/**
 * One delivery address of the buyer, from the address list. Each field comes from the key of the
 * same name.
 */
public class AddressData {
    private String id;
    private boolean isDefault;
    private String receiver;
    private String phone;
    private String province;
    private String city;
    private String area;
    private String street;

    public AddressData(BaseJSONObject json) {
        this.id = json.optString("id");
        // JSON true or the text "true".
        this.isDefault = json.optBoolean("isDefault");
        this.receiver = json.optString("receiver");
        this.phone = json.optString("phone");
        this.province = json.optString("province");
        this.city = json.optString("city");
        this.area = json.optString("area");
        this.street = json.optString("street");
    }

    public String getId() {
        return id;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getStreet() {
        return street;
    }
}
