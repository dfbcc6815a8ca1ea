/*
 * Stand-in for the credit-score and auth servers, and for the telco's SMS gateway with the
 * borrower's phone. It is not the real service: it serves the library's tests and tries on this
 * machine's loopback address and keeps everything in memory. Its keys and subscribers are the
 * files in stubs/.
 */
package com.ralnonex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    static final String[] TELCO_CODES = {"telco1", "telco2"};
    static final int MAX_USAGES = 3;
    static final int MAX_OTP_TRIES = 3;
    static final int CONSENT_DAYS = 30;

    private final HttpServer server;
    private final String userName;
    private final String password;
    private final long tokenLifetimeMillis;
    private final Map<String, String[]> subscribers = new HashMap<>();
    private final Map<String, PrivateKey> telcoKeys = new LinkedHashMap<>();
    private final PublicKey clientKey;
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Integer, SmsRequest> otpRequests = new HashMap<>();
    private final Map<Integer, SmsRequest> consentRequests = new LinkedHashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();
    private final Map<String, List<String>> inboxes = new HashMap<>();
    private final Random random = new Random();
    private int lastId;

    /**
     * Settings: stub.port (8080), stub.user (user_name), stub.password (password),
     * stub.tokenLifetime in seconds (3600), stub.dir, the folder of its files (stubs).
     */
    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(Integer.getInteger("stub.port", 8080), System.getProperty("stub.user", "user_name"),
                System.getProperty("stub.password", "password"), Long.getLong("stub.tokenLifetime", 3600),
                System.getProperty("stub.dir", "stubs"));
        System.out.println("Stand-in score and auth server on http://127.0.0.1:" + stub.getPort());
    }

    public StubServer(int port, String userName, String password, long tokenLifetimeSeconds, String dir)
            throws IOException, GeneralSecurityException {
        this.userName = userName;
        this.password = password;
        this.tokenLifetimeMillis = tokenLifetimeSeconds * 1000;
        for (String line : Files.readAllLines(Paths.get(dir, "subscribers.csv"), UTF_8)) {
            String[] row = line.trim().split(",");
            if (row.length == 4 && row[0].matches("\\d+")) {
                subscribers.put(row[0], row);
            }
        }
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        for (String telco : TELCO_CODES) {
            telcoKeys.put(telco, keyFactory.generatePrivate(new PKCS8EncodedKeySpec(pem(Paths.get(dir, "keys", telco + "_private.pem")))));
        }
        clientKey = keyFactory.generatePublic(new X509EncodedKeySpec(pem(Paths.get(dir, "keys", "client_public.pem"))));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The borrower's phone: the SMS texts sent to a number, oldest first.
     */
    public synchronized List<String> messagesTo(String msisdn) {
        return new ArrayList<>(inbox(msisdn));
    }

    /**
     * The borrower answers the newest consent SMS of the number that still waits for an answer.
     */
    public synchronized String reply(String msisdn, boolean yes) throws Refusal {
        SmsRequest waiting = null;
        for (SmsRequest request : consentRequests.values()) {
            if (request.msisdn.equals(msisdn) && "waiting".equals(request.responseStatus)) {
                waiting = request;
            }
        }
        if (waiting == null) {
            throw new Refusal(404, "record_not_found", "no consent SMS waits for an answer on this number");
        }
        waiting.responseStatus = yes ? "accepted" : "rejected";
        if (yes) {
            waiting.grant = grant(msisdn);
        }
        return waiting.responseStatus;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Refusal refusal = new Refusal(200, "success", "OK");
        JsonObject data = new JsonObject();
        try {
            data = route(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Authorization"), params(exchange));
        } catch (Refusal e) {
            refusal = e;
        } catch (RuntimeException | GeneralSecurityException e) {
            refusal = new Refusal(400, "failure", "bad request: " + e);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("verdict", refusal.verdict);
        answer.addProperty("message", refusal.getMessage());
        answer.add("data", data);
        byte[] body = answer.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(refusal.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(String path, String authorization, JsonObject params) throws Refusal, GeneralSecurityException {
        if (path.equals("/users/login")) {
            return login(params);
        } else if (path.equals("/phone/sms")) {
            JsonObject data = new JsonObject();
            JsonArray messages = new JsonArray();
            inbox(text(params, "msisdn")).forEach(messages::add);
            data.add("messages", messages);
            return data;
        } else if (path.equals("/phone/reply")) {
            return data("response_status", reply(text(params, "msisdn"), "YES".equalsIgnoreCase(text(params, "answer"))));
        }
        checkToken(authorization);
        switch (path) {
            case "/otp_sms_requests/create": {
                String otp = params.has("otp") ? text(params, "otp") : String.format("%06d", random.nextInt(1000000));
                return send(otpRequests, msisdn(params), otp, "Your one-time password to share your credit score is " + otp);
            }
            case "/otp_sms_requests/status":
                return data("delivery_status", find(otpRequests, params).deliveryStatus);
            case "/otp_sms_requests/verify":
                return checkOtp(params, null).toJson("consent_id");
            case "/consent_sms_requests/create":
                return send(consentRequests, msisdn(params), null, "Do you agree to share your credit score with "
                        + text(params, "client_code") + "? Reply YES or NO.");
            case "/consent_sms_requests/status": {
                SmsRequest request = find(consentRequests, params);
                JsonObject data = request.grant == null ? new JsonObject() : request.grant.toJson("consent_id");
                data.addProperty("response_status", request.responseStatus);
                data.addProperty("delivery_status", request.deliveryStatus);
                return data;
            }
            case "/credit_score_requests/create/with_internal_consent": {
                String msisdn = msisdn(params);
                JsonObject score = score(msisdn, params);
                useConsent(msisdn);
                return score;
            }
            case "/credit_score_requests/create/with_otp": {
                String msisdn = msisdn(params);
                Grant grant = checkOtp(params, msisdn);
                JsonObject score = score(msisdn, params);
                useConsent(msisdn);
                JsonObject other = new JsonObject();
                other.add("verify", score.remove("verify"));
                JsonObject data = new JsonObject();
                data.add("score_info", score);
                data.add("consent_info", grant.toJson("id"));
                data.add("other", other);
                return data;
            }
            case "/credit_score_requests/create/with_external_consent":
                if (text(params, "external_source_id") == null) {
                    throw new Refusal(400, "failure", "external_source_id is required");
                }
                return score(msisdn(params), params);
            default:
                throw new Refusal(404, "record_not_found", "no such call: " + path);
        }
    }

    private JsonObject login(JsonObject params) throws Refusal {
        if (!userName.equals(text(params, "user_name")) || !password.equals(text(params, "password"))) {
            throw new Refusal(401, "unknown_authorization", "wrong user name or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis());
        return data("access_token", token);
    }

    private void checkToken(String authorization) throws Refusal {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer", "").trim();
        if (token.isEmpty()) {
            throw new Refusal(401, "missing_authorization", "a bearer token is required");
        }
        Long issued = tokens.get(token);
        if (issued == null) {
            throw new Refusal(401, "invalid_token", "unknown access token");
        }
        if (System.currentTimeMillis() - issued > tokenLifetimeMillis) {
            throw new Refusal(401, "expired_token", "the access token has expired");
        }
    }

    /**
     * requested_msisdn is tried with every telco key, requested_msisdns (telco code to ciphertext)
     * with the key of each code.
     */
    private String msisdn(JsonObject params) throws Refusal {
        JsonObject ciphertexts = new JsonObject();
        if (params.has("requested_msisdns")) {
            ciphertexts = JsonParser.parseString(text(params, "requested_msisdns")).getAsJsonObject();
        } else if (params.has("requested_msisdn")) {
            for (String telco : telcoKeys.keySet()) {
                ciphertexts.add(telco, params.get("requested_msisdn"));
            }
        }
        for (Map.Entry<String, JsonElement> entry : ciphertexts.entrySet()) {
            PrivateKey key = telcoKeys.get(entry.getKey());
            String msisdn = key == null ? null : decrypt(key, entry.getValue().getAsString());
            if (msisdn != null) {
                return msisdn;
            }
        }
        throw new Refusal(400, "failure", "the requested MSISDN is missing or does not decrypt with a telco key");
    }

    private JsonObject send(Map<Integer, SmsRequest> requests, String msisdn, String otp, String text) {
        SmsRequest request = new SmsRequest(msisdn, otp);
        if (subscribers.containsKey(msisdn)) {
            inbox(msisdn).add(text);
            request.deliveryStatus = "delivered";
        }
        requests.put(++lastId, request);
        JsonObject data = new JsonObject();
        data.addProperty("request_id", lastId);
        return data;
    }

    private SmsRequest find(Map<Integer, SmsRequest> requests, JsonObject params) throws Refusal {
        SmsRequest request = requests.get(Integer.valueOf(text(params, "request_id")));
        if (request == null) {
            throw new Refusal(404, "record_not_found", "no request with this request_id");
        }
        return request;
    }

    /**
     * A right OTP closes the request and gives the client a consent for its number.
     */
    private Grant checkOtp(JsonObject params, String msisdn) throws Refusal {
        SmsRequest request = otpRequests.get(Integer.valueOf(text(params, "request_id")));
        if (request == null || request.grant != null || (msisdn != null && !msisdn.equals(request.msisdn))) {
            throw new Refusal(200, "record_not_found", "no open OTP request with this request_id for this number");
        }
        if (request.wrongTries >= MAX_OTP_TRIES) {
            throw new Refusal(200, "limit_exceeded", "too many wrong OTPs for this request");
        }
        if (!request.otp.equals(text(params, "otp"))) {
            request.wrongTries++;
            throw new Refusal(200, "incorrect_otp", "the OTP is not the one sent");
        }
        request.grant = grant(request.msisdn);
        return request.grant;
    }

    private Grant grant(String msisdn) {
        Grant grant = new Grant(UUID.randomUUID().toString(), OffsetDateTime.now().plusDays(CONSENT_DAYS));
        grants.put(msisdn, grant);
        return grant;
    }

    private void useConsent(String msisdn) throws Refusal {
        Grant grant = grants.get(msisdn);
        if (grant == null || grant.usedCount >= MAX_USAGES || grant.expiredAt.isBefore(OffsetDateTime.now())) {
            throw new Refusal(403, "failure", "no live consent for this number");
        }
        grant.usedCount++;
    }

    /**
     * The subscriber's score, encrypted with the client's public key.
     */
    private JsonObject score(String msisdn, JsonObject params) throws Refusal, GeneralSecurityException {
        String[] subscriber = subscribers.get(msisdn);
        if (subscriber == null) {
            throw new Refusal(404, "record_not_found", "no credit score for this number");
        }
        JsonObject data = new JsonObject();
        data.addProperty("request_id", ++lastId);
        data.addProperty("score", Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, clientKey).doFinal(subscriber[3].getBytes(UTF_8))));
        data.addProperty("verify", String.valueOf(subscriber[1].equals(text(params, "id_type")) && subscriber[2].equals(text(params, "id_value"))));
        data.addProperty("score_version", params.has("score_version") ? text(params, "score_version") : "1");
        return data;
    }

    private List<String> inbox(String msisdn) {
        return inboxes.computeIfAbsent(msisdn, number -> new ArrayList<>());
    }

    private static JsonObject data(String name, String value) {
        JsonObject data = new JsonObject();
        data.addProperty(name, value);
        return data;
    }

    private static String text(JsonObject params, String name) {
        JsonElement value = params.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * The JSON body, with the query parameters added to it as text.
     */
    private static JsonObject params(HttpExchange exchange) throws IOException {
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        JsonObject params = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.addProperty(URLDecoder.decode(nameValue[0], "UTF-8"),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String decrypt(PrivateKey key, String text) {
        try {
            String plain = new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text)), UTF_8);
            return plain.matches("\\d+") ? plain : null;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher;
    }

    private static byte[] pem(Path file) throws IOException {
        return Base64.getMimeDecoder().decode(new String(Files.readAllBytes(file), UTF_8).replaceAll("-----[A-Z ]+-----", ""));
    }

    /**
     * An answer's HTTP status, verdict and message; thrown for every answer other than success.
     */
    public static class Refusal extends Exception {
        final int status;
        final String verdict;

        Refusal(int status, String verdict, String message) {
            super(message);
            this.status = status;
            this.verdict = verdict;
        }
    }

    private static class SmsRequest {
        final String msisdn;
        final String otp;
        String deliveryStatus = "not_delivered";
        String responseStatus = "waiting";
        int wrongTries;
        Grant grant;

        SmsRequest(String msisdn, String otp) {
            this.msisdn = msisdn;
            this.otp = otp;
        }
    }

    private static class Grant {
        final String id;
        final OffsetDateTime expiredAt;
        int usedCount;

        Grant(String id, OffsetDateTime expiredAt) {
            this.id = id;
            this.expiredAt = expiredAt;
        }

        JsonObject toJson(String idName) {
            JsonObject json = new JsonObject();
            json.addProperty(idName, id);
            json.addProperty("expired_at", expiredAt.toString());
            json.addProperty("used_count", usedCount);
            json.addProperty("max_usages", MAX_USAGES);
            return json;
        }
    }
}
