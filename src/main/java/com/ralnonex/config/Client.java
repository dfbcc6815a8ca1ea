package com.ralnonex.config;

/**
 * The score service's client: its private key (PKCS8, base64, with or without PEM lines), which
 * decrypts the scores, its client code and its log-in credentials.
 */
public class Client {

    private String privateKey;
    private String clientCode;
    private String userName;
    private String password;

    public Client(String privateKey, String clientCode, String userName, String password) {
        this.privateKey = privateKey;
        this.clientCode = clientCode;
        this.userName = userName;
        this.password = password;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
