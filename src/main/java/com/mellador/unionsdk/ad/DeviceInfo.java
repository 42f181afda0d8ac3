/*
 * Holds app, device, OS and network details as plain strings, each with a getter and setter.
 * Values are stored and returned as given, with no checks. osType starts as "Android"; every other
 * field is null until set.
 */
package com.mellador.unionsdk.ad;

/**
 * equals and hashCode are not overridden, so two instances holding the same values are still
 * unequal.
 */
public class DeviceInfo {
    private String appId;
    private String appVersion;
    private String packageName;
    private String deviceId;
    private String imei;
    private String oaid;
    private String model;
    private String brand;
    /**
     * The only field with a default; setOsType can replace it, null included.
     */
    private String osType = "Android";
    private String osVersion;
    private String sdkVersion;
    /**
     * Free-form string; nothing here limits its values.
     */
    private String networkType;
    // 浏览器的 userAgent
    private String userAgent;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
