package com.wellato.console.job;

import java.io.Serializable;

/**
 * The credentials a job signs in with to call a protected service: the app key and secret, and
 * the user, password and identity provider.
 */
public class ServiceAuthInfoBean implements Serializable {

    private static final long serialVersionUID = -3046377209402394870L;

    private String appkey;

    private String appsecret;

    private String userid;

    private String password;

    private String provider;

    public String getAppkey() {
        return appkey;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public String getUserid() {
        return userid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProvider() {
        return provider;
    }
}
