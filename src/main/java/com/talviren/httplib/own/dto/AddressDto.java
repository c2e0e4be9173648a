/*
 * Holds seven String fields, with a getter and a setter for each. The setters store whatever they
 * are given, null included, without any checks.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

/**
 * A shipping address, kept on the phone as JSON.
 */
public class AddressDto implements Serializable {
    /**
     * Because the class is Serializable, every field has to stay serializable, or the object can
     * no longer pass through a Bundle or an Intent extra.
     */
    private String name;
    private String phone;
    private String province;
    private String city;
    private String area;
    private String street;
    private String address;

    public String getName() {
        return name;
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

    public String getAddress() {
        return address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
