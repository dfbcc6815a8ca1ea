/*
 * Builds the API clients that the example programs start from. Each helper reads the client's
 * private key file and wraps it with a client code, user name and password into a Client. It then
 * pairs telco codes with the contents of their public key files and bundles all of this with the
 * score and auth URLs into an AppConfig, which the returned client is built from. The example main
 * methods call a helper first and pass its result to the flow object they use.
 */
package com.ralnonex.example;

import com.ralnonex.config.AppConfig;
import com.ralnonex.config.Client;
import com.ralnonex.config.TelcoPublicKey;
import com.ralnonex.http.ProxyApi;
import com.ralnonex.http.TelcoApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class BaseCreditScore {
    /**
     * Reads both key files with the platform default charset; a missing or unreadable file throws
     * IOException out of the method.
     */
    protected static TelcoApi initilizeTelcoApi() throws IOException {
        String telcoPublicKeyContent = FileUtils.readFileToString(new File("path to telco public key file"));
        String fiPrivateKeyContent = FileUtils.readFileToString(new File("path to client private key file"));
        Client client = new Client(fiPrivateKeyContent, "client_code", "user_name", "password");
        // TelcoApi is given a single telco key here, while the ProxyApi helper below gets one key
        // per telco code.
        List<TelcoPublicKey> telcoPublicKey = new ArrayList<>();
        telcoPublicKey.add(new TelcoPublicKey("telco_code", telcoPublicKeyContent));
        AppConfig appConfig = new AppConfig("score_url", "auth_url", client, telcoPublicKey);
        // Null is passed as the retry policy; RetryPolicyBuilder.defaultRetryPolicy() returns a
        // RetryPolicy<Object> of the type this argument takes.
        return new TelcoApi(appConfig, null);
    }

    protected static ProxyApi initilizeProxyApi() throws IOException {
        String fiPrivateKeyContent = FileUtils.readFileToString(new File("path to client private key file"));
        Client client = new Client(fiPrivateKeyContent, "client_code", "user_name", "password");
        // Double-brace initialization makes an anonymous ArrayList subclass whose initializer
        // reads each key file, so an unreadable file throws IOException from this method too.
        List<TelcoPublicKey> listTelcoPublicKeys = new ArrayList<TelcoPublicKey>() {{
            add(new TelcoPublicKey("telco_code_1", FileUtils.readFileToString(new File("path to telco_code_1 public key file"))));
            add(new TelcoPublicKey("telco_code_n", FileUtils.readFileToString(new File("path to telco_code_n public key file"))));
        }};
        AppConfig appConfig = new AppConfig("score_url", "auth_url", client, listTelcoPublicKeys);
        // ProxyApi encrypts the MSISDN once per key in this list, so each telco that may serve the
        // number needs an entry.
        return new ProxyApi(appConfig, null);
    }
}
