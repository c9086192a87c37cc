/*
 * Holds the three legal page addresses in one eagerly created singleton, which AboutActivity reads
 * through getInstance and opens in a web view. The fields have no setters here, so every caller
 * gets the values set at construction.
 */
package com.dalneno.convenientcalerdar;

/**
 * Addresses of the app's legal pages (permission statement, privacy notice, user agreement).
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    private String permissionUrl = "https://calendar.example/permission.html";
    private String privacyUrl = "https://calendar.example/privacy.html";
    private String agreementUrl = "https://calendar.example/agreement.html";

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }
}
