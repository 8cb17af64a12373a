/*
 * Carries what registration sends about the person and the device: first and last name, phone,
 * email, username and password, sex, region and district, date of birth, and the device's os, gcm,
 * version, imei, model, deviceName and nid. Most fields have only setters; getters exist just for
 * the values other code reads back.
 */
package com.belrarel.app.model;

/**
 * Sent inside UserRegisterRequest; fields left unset are null, so Gson leaves them out.
 */
public class User {

    private String firstName;

    private String lastName;

    /**
     * name has a getter and no setter, so only deserialization ever fills it; the setters fill
     * firstName and lastName instead.
     */
    private String name;

    private String phone;

    private String email;

    private String username;

    /**
     * The password has a setter and no getter, so once set it leaves this object only when the
     * object is serialized.
     */
    private String password;

    private String sex;

    private String region;

    private String districtName;

    /**
     * dob is a String, so its format is whatever the caller writes; nothing here parses or checks
     * it.
     */
    private String dob;

    private String os;

    private String gcm;

    private String version;

    private String imei;

    private String model;

    private String deviceName;

    private String nid;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getGcm() {
        return gcm;
    }

    public void setGcm(String gcm) {
        this.gcm = gcm;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }
}
