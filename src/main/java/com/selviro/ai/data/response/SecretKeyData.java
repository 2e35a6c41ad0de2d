package com.selviro.ai.data.response;

import java.util.List;

/**
 * Key server answer: the app salt and the encrypted keys (secretKey is base64url ciphertext that
 * AppSaltCryptoUtil decrypts with the salt). The item field names are also the key cache's format.
 */
public class SecretKeyData {
    private AppConfig appConfig;
    private List<SecretKeyItem> secretKeyList;

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public List<SecretKeyItem> getSecretKeyList() {
        return secretKeyList;
    }

    public void setSecretKeyList(List<SecretKeyItem> secretKeyList) {
        this.secretKeyList = secretKeyList;
    }

    public static class AppConfig {
        private String salt;

        public String getSalt() {
            return salt;
        }

        public void setSalt(String salt) {
            this.salt = salt;
        }
    }

    public static class SecretKeyItem {
        private String secretId;
        private String secretKey;

        public SecretKeyItem() {
        }

        public String getSecretId() {
            return secretId;
        }

        public void setSecretId(String secretId) {
            this.secretId = secretId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }
    }
}
