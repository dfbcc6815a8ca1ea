package com.ralnonex.utlity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA encryption of the MSISDN with a telco's public key (X.509) and decryption of the score with
 * the client's private key (PKCS8). Keys are base64 text, with or without PEM header and footer
 * lines; ciphertexts are base64 text. It holds no instance state.
 */
public class EncryptDecryptUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final EncryptDecryptUtil INSTANCE = new EncryptDecryptUtil();

    private EncryptDecryptUtil() {
    }

    public static EncryptDecryptUtil getInstance() {
        return INSTANCE;
    }

    public static String encryptText(String text, String publicKey) throws GeneralSecurityException {
        Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes(publicKey)));
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decryptText(String text, String privateKey) throws GeneralSecurityException {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes(privateKey)));
        return new String(run(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, Key key, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher.doFinal(input);
    }

    private static byte[] keyBytes(String key) {
        return Base64.getMimeDecoder().decode(key.replaceAll("-----[A-Z ]+-----", ""));
    }
}
