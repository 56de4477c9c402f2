/*
 * Stand-in for the app's remote API server, which cannot be had here. Own code, written from the
 * calls the app makes (synchronization/retrofit/SyncRestInterface): it keeps accounts with their
 * e-mail, password, API keys, security tokens, key sets, request history, avatars and two-factor
 * state (phone, TOTP secret, SMS code, on/off), teams with their members and public key, each
 * account's plan (trial dates, team trial, a paid team's seats), in-app notifications and synced
 * items (groups and snippets marked shared reach the whole team), and the
 * passwords known from breaches (the range service, GET /range/<first five SHA-1 hex digits>) in
 * memory, and answers each call from that state with the status codes the app's repositories
 * handle (400 with the fields they read, 401, 403, 404, 429 with Retry-After). It listens on
 * loopback only; the app reaches it through the system property api.base.url.
 * Start (after mvn test-compile):
 *   java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar apiserver.ApiServer 8000
 * then run the app with -Dapi.base.url=http://127.0.0.1:8000/ (the default address).
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    /** Failed attempts (sign-ups per e-mail, codes per account) before further ones are throttled. */
    private static final int ATTEMPTS = 3;
    private static final long THROTTLE_MILLIS = 60_000;
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{7,15}");
    private static final Pattern AVATAR = Pattern.compile("/api/v1/team/members/(\\d+)/avatar/");

    private static final class Account {
        final int id;
        String email;
        final String password;
        String totpSecret;
        /** SHA-256 hex of the password once it was changed through the app. */
        String passwordHash;
        final String apiKey = UUID.randomUUID().toString().replace("-", "");
        /** Base64 salts the app derives the account's encryption and HMAC keys with. */
        final String salt = java.util.Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        final String hmacSalt = java.util.Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        final List<String> history = new ArrayList<>();
        Team team;
        JsonObject keySet;
        byte[] avatar;
        final List<String> securityTokens = new ArrayList<>();
        String authyId;
        String pendingOtp;
        boolean twoFactorEnabled;
        int failures;
        long throttledUntil;
        /** Set once the account started a team; the trial, used up, stays used after the team ends. */
        boolean trialUsed;

        Account(int id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    private static final class Team {
        final Account owner;
        final List<Account> members = new ArrayList<>();
        String publicKey;
        /** When the team, and with it its team trial, started. */
        final long createdAt = System.currentTimeMillis();

        Team(Account owner) {
            this.owner = owner;
            members.add(owner);
            // Every team here starts as its owner's team trial.
            owner.trialUsed = true;
        }
    }

    private static final class Reply {
        final int code;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new HashMap<>();

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Integer> failedSignUps = new HashMap<>();
    private final Map<String, Long> throttledUntil = new HashMap<>();
    private HttpServer http;
    private volatile long fullSyncDelay;

    /** Starts listening on loopback; port 0 takes a free one. Returns the base address. */
    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Not synchronized: stopping waits for a request in flight, which needs the lock to finish. */
    public void stop() {
        http.stop(0);
    }

    /** A slow link: each full sync's answer leaves this many milliseconds after the sync was stored. */
    public void setFullSyncDelay(long millis) {
        fullSyncDelay = millis;
    }

    /** The API key the server issued to an account, as a signed-in app would hold it. */
    public synchronized String apiKeyOf(String email) {
        return accounts.get(email).apiKey;
    }

    public synchronized int memberIdOf(String email) {
        return accounts.get(email).id;
    }

    /** Account data the app uploads elsewhere (key set, avatar); set here to be read back. */
    public synchronized void setKeySet(String email, String publicKey, String encryptedPrivateKey) {
        JsonObject keySet = new JsonObject();
        keySet.addProperty("public_key", publicKey);
        keySet.addProperty("encrypted_private_key", encryptedPrivateKey);
        accounts.get(email).keySet = keySet;
    }

    public synchronized void setAvatar(String email, byte[] avatar) {
        accounts.get(email).avatar = avatar;
    }

    /** The member joins the owner's team; an owner without one starts its team trial first. */
    public synchronized void joinTeam(String ownerEmail, String memberEmail) {
        if (accounts.get(ownerEmail).team == null) accounts.get(ownerEmail).team = new Team(accounts.get(ownerEmail));
        Team team = accounts.get(ownerEmail).team;
        Account member = accounts.get(memberEmail);
        team.members.add(member);
        member.team = team;
    }

    public synchronized String teamPublicKeyOf(String email) {
        return accounts.get(email).team.publicKey;
    }

    /** A security token as the account gets it after proving its password. */
    public synchronized String issueSecurityToken(String email) {
        String token = UUID.randomUUID().toString();
        accounts.get(email).securityTokens.add(token);
        return token;
    }

    /** The one-time code last sent to the account's registered phone. */
    public synchronized String lastOtpOf(String email) {
        return accounts.get(email).pendingOtp;
    }

    public synchronized boolean twoFactorEnabledOf(String email) {
        return accounts.get(email).twoFactorEnabled;
    }

    public synchronized List<String> historyOf(String email) {
        return new ArrayList<>(accounts.get(email).history);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            JsonObject body = null;
            if ("POST".equals(exchange.getRequestMethod())) {
                body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            }
            synchronized (this) {
                reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("Authorization"), body);
            }
            if (exchange.getRequestURI().getPath().equals("/api/v1/sync/full/")) Thread.sleep(fullSyncDelay);
        } catch (Exception e) {
            reply = json(400, error("non_field_errors", "Malformed request."));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (reply.type != null) exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply answer(String method, String path, String authorization, JsonObject body) throws Exception {
        String call = method + " " + path;
        if (call.equals("POST /api/v1/trial/")) return registerTrial(body);
        if (call.equals("POST /api/v1/sso/signup/")) return signUp(body);
        if (call.equals("POST /api/v1/sso/detect/")) return detectSsoAction(body);
        if (call.equals("POST /api/v1/account/reset-password/")) return resetPassword(body);
        if (method.equals("GET") && path.startsWith("/range/")) return breachRange(path.substring("/range/".length()));
        if (call.equals("POST /api/v1/login/")) return login(body);

        Account account = authorize(authorization);
        if (account == null) return json(401, error("detail", "Invalid API key."));
        account.history.add(call);
        Matcher avatar = AVATAR.matcher(path);
        if (call.equals("DELETE /api/v1/history/")) {
            account.history.clear();
            return empty(204);
        } else if (call.equals("GET /api/v1/keysets/my/")) {
            if (account.keySet == null) return json(404, error("detail", "Not found."));
            return json(200, account.keySet);
        } else if (call.equals("POST /api/v1/team/public-key/")) {
            return storePublicKey(account, body);
        } else if (call.equals("POST /api/v1/account/2fa/authy/")) {
            return registerAuthy(account, body);
        } else if (call.equals("POST /api/v1/account/2fa/enable/")) {
            return switchTwoFactor(account, body, true);
        } else if (call.equals("POST /api/v1/account/2fa/disable/")) {
            return switchTwoFactor(account, body, false);
        } else if (call.equals("POST /api/v1/account/2fa/totp/")) {
            return registerTotp(account);
        } else if (call.equals("POST /api/v1/account/security-token/")) {
            return securityToken(account, body);
        } else if (call.equals("POST /api/v1/account/username/")) {
            return changeUsername(account, body);
        } else if (call.equals("POST /api/v1/team/trial/downgrade/")) {
            return downgradeToPersonal(account);
        } else if (call.equals("POST /api/v1/account/password/")) {
            return changePassword(account, body);
        } else if (method.equals("GET") && avatar.matches()) {
            int id = Integer.parseInt(avatar.group(1));
            if (account.team == null) return json(404, error("detail", "Not found."));
            for (Account member : account.team.members) {
                if (member.id == id && member.avatar != null) return new Reply(200, member.avatar, "image/jpeg");
            }
            return json(404, error("detail", "Not found."));
        }
        Reply newCrypto = newCryptoCall(account, call, body);
        if (newCrypto != null) return newCrypto;
        Reply team = teamCall(account, call, body);
        if (team != null) return team;
        Reply teamTrial = teamTrialCall(account, call, body);
        if (teamTrial != null) return teamTrial;
        Reply sync = syncCall(account, call, body);
        if (sync != null) return sync;
        return json(404, error("detail", "Not found."));
    }

    public synchronized boolean hasTeam(String email) {
        return accounts.get(email).team != null;
    }

    /** Only the owner of a team trial may end it; every member goes on without the team. */
    private Reply downgradeToPersonal(Account account) {
        if (account.team == null || account.team.owner != account) {
            return json(403, error("detail", "Only the team owner may end the team trial."));
        }
        for (Account member : account.team.members) member.team = null;
        return empty(204);
    }

    private Account authorize(String authorization) {
        if (authorization == null || !authorization.startsWith("ApiKey ")) return null;
        String credentials = authorization.substring("ApiKey ".length());
        int colon = credentials.lastIndexOf(':');
        if (colon < 0) return null;
        Account account = accounts.get(credentials.substring(0, colon));
        return account != null && account.apiKey.equals(credentials.substring(colon + 1)) ? account : null;
    }

    private Reply registerTrial(JsonObject body) {
        String email = text(body, "email");
        String password = text(body, "password");
        JsonObject errors = new JsonObject();
        if (email.isEmpty()) addError(errors, "email", "This field may not be blank.");
        else if (accounts.containsKey(email)) addError(errors, "email", "User with this email already exists.");
        if (password.isEmpty()) addError(errors, "password", "This field may not be blank.");
        if (errors.size() > 0) return json(400, errors);
        Account owner = createAccount(email, password);
        // The account starts with its personal trial; a team trial starts when it creates a team.
        trials.put(owner, new long[]{System.currentTimeMillis(), System.currentTimeMillis() + TRIAL_MILLIS});
        return empty(201);
    }

    private Reply signUp(JsonObject body) {
        // Single sign-on sends the ID token of the account in place of its e-mail.
        String email = emailOfIdToken(text(body, "email")) != null ? emailOfIdToken(text(body, "email")) : text(body, "email");
        Long until = throttledUntil.get(email);
        long now = System.currentTimeMillis();
        if (until != null && until > now) {
            Reply reply = json(429, error("detail", "Request was throttled."));
            reply.headers.put("Retry-After", String.valueOf((until - now + 999) / 1000));
            return reply;
        }
        String message = null;
        if (text(body, "password").isEmpty()) message = "Invalid ID Token";
        else if (!body.has("agreed_with_privacy_policy") || !body.get("agreed_with_privacy_policy").getAsBoolean()) {
            message = "You must agree with the Privacy Policy.";
        } else if (email.isEmpty() || accounts.containsKey(email)) message = "This email cannot be used.";
        if (message != null) {
            int failures = failedSignUps.merge(email, 1, Integer::sum);
            if (failures >= ATTEMPTS) {
                failedSignUps.remove(email);
                throttledUntil.put(email, now + THROTTLE_MILLIS);
            }
            return json(400, error("error_message", message));
        }
        failedSignUps.remove(email);
        createAccount(email, text(body, "password"));
        // The registration screen posts the password's SHA-256 digest, which its login sends too.
        if (text(body, "password").matches("[0-9a-fA-F]{64}")) accounts.get(email).passwordHash = text(body, "password");
        return empty(201);
    }

    private Reply storePublicKey(Account account, JsonObject body) {
        if (account.team == null || account.team.owner != account) {
            return json(403, error("detail", "Only the team owner may store the team key."));
        }
        String publicKey = text(body, "public_key");
        if (publicKey.isEmpty()) {
            JsonObject errors = new JsonObject();
            addError(errors, "public_key", "This field may not be blank.");
            return json(400, errors);
        }
        account.team.publicKey = publicKey;
        return empty(204);
    }

    private Reply registerAuthy(Account account, JsonObject body) {
        String token = text(body, "security_token");
        if (token.isEmpty()) return json(400, twoFactorError("Security token required.", "token_required"));
        if (!account.securityTokens.contains(token)) return json(400, twoFactorError("Invalid security token.", "invalid_token"));
        if (!PHONE.matcher(text(body, "phone")).matches()) return json(400, twoFactorError("Enter a valid phone number.", "invalid_phone"));
        account.authyId = String.valueOf(1000 + account.id);
        // Authy texts the registered phone its first code.
        account.pendingOtp = String.format("%06d", new java.util.Random().nextInt(1_000_000));
        JsonObject registered = new JsonObject();
        registered.addProperty("authy_id", account.authyId);
        return json(200, registered);
    }

    private Reply registerTotp(Account account) {
        if (account.twoFactorEnabled) return json(400, twoFactorError("Already enabled.", "no_change"));
        StringBuilder secret = new StringBuilder();
        java.util.Random random = new java.security.SecureRandom();
        for (int i = 0; i < 16; i++) secret.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(random.nextInt(32)));
        account.totpSecret = secret.toString();
        JsonObject registered = new JsonObject();
        registered.addProperty("issuer", "API stand-in");
        registered.addProperty("account", account.email);
        registered.addProperty("qr_code", "otpauth://totp/API%20stand-in:" + account.email + "?secret=" + account.totpSecret);
        return json(200, registered);
    }

    /** Issues a security token for the SHA-256 hex digest of the account's password. */
    private Reply securityToken(Account account, JsonObject body) throws java.security.NoSuchAlgorithmException {
        Reply throttled = throttled(account);
        if (throttled != null) return throttled;
        byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(account.password.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        String expected = account.passwordHash != null ? account.passwordHash : hex.toString();
        if (!expected.equalsIgnoreCase(text(body, "password_hash"))) {
            fail(account);
            return json(400, twoFactorError("Invalid password.", "invalid_password"));
        }
        account.failures = 0;
        JsonObject token = new JsonObject();
        token.addProperty("token", issueSecurityToken(account.email));
        return json(200, token);
    }

    /** Changes the account's e-mail: the security token, and the code when two-factor is on. */
    private Reply changeUsername(Account account, JsonObject body) throws Exception {
        if (!account.securityTokens.contains(text(body, "security_token"))) {
            return json(403, accountError("Forbidden", "Invalid security token.", "invalid_token"));
        }
        String username = text(body, "username");
        if (account.twoFactorEnabled && account.totpSecret != null) {
            if (text(body, "otp_token").isEmpty()) return json(400, accountError(null, "Enter the code from your app.", "otp_required"));
            if (!totpMatches(account.totpSecret, text(body, "otp_token"))) {
                return json(400, accountError("Invalid code", "The code is not valid.", "invalid_otp"));
            }
        } else if (account.twoFactorEnabled && !text(body, "otp_token").equals(account.pendingOtp)) {
            if (text(body, "otp_token").isEmpty()) {
                account.pendingOtp = String.format("%06d", new java.util.Random().nextInt(1_000_000));
                return json(400, accountError(null, "A code was sent to your phone.", "otp_required"));
            }
            return json(400, accountError("Invalid code", "The code is not valid.", "invalid_otp"));
        }
        if (!username.contains("@")) return json(400, accountError("Invalid e-mail", "Enter a valid e-mail address.", "invalid"));
        if (accounts.containsKey(username)) return json(400, accountError("E-mail is taken", "Another account uses this e-mail.", "taken"));
        account.pendingOtp = null;
        accounts.remove(account.email);
        account.email = username;
        accounts.put(username, account);
        return empty(204);
    }

    private static JsonObject accountError(String title, String message, String code) {
        JsonObject error = error("message", message);
        if (title != null) error.addProperty("title", title);
        error.addProperty("code", code);
        return error;
    }

    private Reply throttled(Account account) {
        long now = System.currentTimeMillis();
        if (account.throttledUntil <= now) return null;
        Reply reply = json(429, twoFactorError("Request was throttled.", "throttled"));
        reply.headers.put("Retry-After", String.valueOf((account.throttledUntil - now + 999) / 1000));
        return reply;
    }

    private void fail(Account account) {
        if (++account.failures >= ATTEMPTS) {
            account.failures = 0;
            account.pendingOtp = null;
            account.throttledUntil = System.currentTimeMillis() + THROTTLE_MILLIS;
        }
    }

    /** Enables or disables two-factor sign-in: the security token, then a code sent by SMS. */
    private Reply switchTwoFactor(Account account, JsonObject body, boolean enable) throws Exception {
        Reply throttled = throttled(account);
        if (throttled != null) return throttled;
        if (!account.securityTokens.contains(text(body, "security_token"))) {
            return json(403, twoFactorError("Invalid security token.", "invalid_token"));
        }
        if (account.totpSecret != null && account.authyId == null) return switchTotp(account, body, enable);
        if (account.authyId == null) return json(400, twoFactorError("No phone is registered.", "not_registered"));
        if (account.twoFactorEnabled == enable) {
            return json(400, twoFactorError(enable ? "Already enabled." : "Not enabled.", "no_change"));
        }
        String otp = text(body, "otp_token");
        if (otp.isEmpty() || account.pendingOtp == null) {
            account.pendingOtp = String.format("%06d", new java.util.Random().nextInt(1_000_000));
            return json(400, twoFactorError("A code was sent to your phone.", "otp_required"));
        }
        if (!otp.equals(account.pendingOtp)) {
            fail(account);
            return json(400, twoFactorError("Invalid code.", "invalid_otp"));
        }
        account.pendingOtp = null;
        account.failures = 0;
        account.twoFactorEnabled = enable;
        return empty(204);
    }

    /** Two-factor by an authenticator app: the code must be the TOTP (RFC 6238) of the issued secret. */
    private Reply switchTotp(Account account, JsonObject body, boolean enable) throws Exception {
        if (account.twoFactorEnabled == enable) {
            return json(400, twoFactorError(enable ? "Already enabled." : "Not enabled.", "no_change"));
        }
        String otp = text(body, "otp_token");
        if (otp.isEmpty()) return json(400, twoFactorError("Enter the code from your app.", "otp_required"));
        if (!totpMatches(account.totpSecret, otp)) {
            fail(account);
            return json(400, twoFactorError("Invalid code.", "invalid_otp"));
        }
        account.failures = 0;
        account.twoFactorEnabled = enable;
        if (!enable) account.totpSecret = null;
        return empty(204);
    }

    /** Accepts the code of the current 30-second step or of the one next to it. */
    private static boolean totpMatches(String secret, String otp) throws Exception {
        long step = System.currentTimeMillis() / 30_000;
        for (long s = step - 1; s <= step + 1; s++) {
            if (totp(secret, s).equals(otp)) return true;
        }
        return false;
    }

    public static String totp(String base32Secret, long step) throws Exception {
        java.io.ByteArrayOutputStream key = new java.io.ByteArrayOutputStream();
        int buffer = 0, bits = 0;
        for (char c : base32Secret.toUpperCase().toCharArray()) {
            buffer = (buffer << 5) | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            bits += 5;
            if (bits >= 8) {
                key.write((buffer >> (bits - 8)) & 0xff);
                bits -= 8;
            }
        }
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(key.toByteArray(), "HmacSHA1"));
        byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return String.format("%06d", binary % 1_000_000);
    }

    /** Changes the password: the security token, the new hash and, with two-factor on, a code. */
    private Reply changePassword(Account account, JsonObject body) throws Exception {
        if (!account.securityTokens.contains(text(body, "security_token"))) {
            return json(403, twoFactorError("Invalid security token.", "invalid_token"));
        }
        String otp = text(body, "otp_token");
        if (account.twoFactorEnabled) {
            if (otp.isEmpty()) return json(400, twoFactorError("Enter the two-factor code.", "otp_required"));
            boolean valid = account.totpSecret != null ? totpMatches(account.totpSecret, otp) : otp.equals(account.pendingOtp);
            if (!valid) return json(400, twoFactorError("Invalid code.", "invalid_otp"));
        }
        String hash = text(body, "new_password_hash");
        if (!hash.matches("[0-9a-fA-F]{64}")) return json(400, twoFactorError("Enter a new password.", "invalid"));
        account.passwordHash = hash;
        account.securityTokens.clear();
        return empty(204);
    }

    private static JsonObject twoFactorError(String detail, String code) {
        JsonObject error = error("detail", detail);
        error.addProperty("code", code);
        return error;
    }

    private Account createAccount(String email, String password) {
        Account account = new Account(accounts.size() + 1, email, password);
        accounts.put(email, account);
        return account;
    }

    private static String text(JsonObject body, String field) {
        return body != null && body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString().trim() : "";
    }

    private static void addError(JsonObject errors, String field, String message) {
        com.google.gson.JsonArray messages = new com.google.gson.JsonArray();
        messages.add(message);
        errors.add(field, messages);
    }

    private static JsonObject error(String field, String message) {
        JsonObject error = new JsonObject();
        error.addProperty(field, message);
        return error;
    }

    private Reply json(int code, JsonObject body) {
        return new Reply(code, gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static Reply empty(int code) {
        return new Reply(code, new byte[0], null);
    }

    // Password reset (login): a link is "sent" to a known account's e-mail, which is recorded.
    private final List<String> passwordResets = new ArrayList<>();

    /** The e-mails a reset link was sent to, oldest first. */
    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    private Reply resetPassword(JsonObject body) {
        String email = text(body, "email");
        JsonObject errors = new JsonObject();
        if (email.isEmpty()) addError(errors, "email", "This field may not be blank.");
        else if (!accounts.containsKey(email)) addError(errors, "email", "No account with this e-mail.");
        if (errors.size() > 0) return json(400, errors);
        passwordResets.add(email);
        return empty(204);
    }

    // Login (login2): the e-mail and the SHA-256 hex of the password's UTF-8 bytes; with two-factor
    // on, the code too. Failures count towards throttling.

    /** Adds an account with this password, as a sign-up would. */
    public synchronized void addAccount(String email, String password) {
        createAccount(email, password);
    }

    /** Turns on two-factor sign-in by an authenticator app and returns its TOTP secret. */
    public synchronized String enableTotp(String email) {
        Account account = accounts.get(email);
        registerTotp(account);
        account.twoFactorEnabled = true;
        return account.totpSecret;
    }

    private Reply login(JsonObject body) throws Exception {
        String ssoEmail = emailOfIdToken(text(body, "firebase_token"));
        Account account = accounts.get(ssoEmail != null ? ssoEmail : text(body, "username"));
        JsonObject refused = error("detail", "Invalid e-mail or password.");
        if (account == null) return json(401, refused);
        Reply throttled = throttled(account);
        if (throttled != null) return throttled;
        byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(account.password.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        String expected = account.passwordHash != null ? account.passwordHash : hex.toString();
        if (!expected.equalsIgnoreCase(text(body, "password"))) {
            fail(account);
            return json(401, refused);
        }
        if (account.twoFactorEnabled) {
            String otp = text(body, "otp_token");
            String field = account.totpSecret != null ? "otp_token" : "authy_token";
            if (otp.isEmpty()) return json(400, messages(field, "Enter the two-factor code."));
            boolean valid = account.totpSecret != null ? totpMatches(account.totpSecret, otp) : otp.equals(account.pendingOtp);
            if (!valid) {
                fail(account);
                return json(400, messages(field, "Invalid code."));
            }
        }
        account.failures = 0;
        JsonObject apiKey = new JsonObject();
        apiKey.addProperty("username", account.email);
        apiKey.addProperty("key", account.apiKey);
        apiKey.addProperty("salt", account.salt);
        apiKey.addProperty("hmac_salt", account.hmacSalt);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", account.id);
        if (account.team != null) user.addProperty("team_id", account.team.owner.id);
        user.addProperty("email", account.email);
        user.addProperty("is_team_owner", account.team != null && account.team.owner == account);
        user.addProperty("is_trial_used", account.trialUsed);
        // Every account syncs here; a team's members share with it; there are no vaults.
        JsonObject features = new JsonObject();
        features.addProperty("sync", true);
        features.addProperty("sharing", account.team != null);
        features.addProperty("vaults", false);
        features.addProperty("team", account.team != null);
        user.add("authorized_features", features);
        user.addProperty("is_email_confirmed", verifiedEmails.contains(account));
        JsonObject bulk = new JsonObject();
        bulk.add("account", user);
        addPlan(account, bulk);
        JsonObject reply = new JsonObject();
        reply.add("api_key", apiKey);
        reply.add("bulk_account", bulk);
        return json(200, reply);
    }

    private static JsonObject messages(String field, String message) {
        JsonObject errors = new JsonObject();
        addError(errors, field, message);
        return errors;
    }

    /** What the sync calls keep per account: activated devices, subscription, survey answers, full syncs. */
    private static final class SyncState {
        final List<Boolean> activations = new ArrayList<>();
        JsonObject subscription;
        final Map<Integer, JsonObject> surveyAnswers = new HashMap<>();
        int fullSyncs;
        int logouts;
        int verificationEmails;
    }

    private static final Pattern SURVEY_FEEDBACK = Pattern.compile("POST /api/v1/surveys/(\\d+)/feedback/");
    private final Map<Account, SyncState> syncStates = new HashMap<>();

    private SyncState syncState(Account account) {
        return syncStates.computeIfAbsent(account, a -> new SyncState());
    }

    /** The survey's answer and text as the account sent them, or null. */
    public synchronized JsonObject surveyAnswerOf(String email, int surveyId) {
        return syncState(accounts.get(email)).surveyAnswers.get(surveyId);
    }

    public synchronized JsonObject subscriptionOf(String email) {
        return syncState(accounts.get(email)).subscription;
    }

    public synchronized List<Boolean> deviceActivationsOf(String email) {
        return new ArrayList<>(syncState(accounts.get(email)).activations);
    }

    public synchronized int logoutsOf(String email) {
        return syncState(accounts.get(email)).logouts;
    }

    public synchronized int verificationEmailsOf(String email) {
        return syncState(accounts.get(email)).verificationEmails;
    }

    public synchronized int fullSyncsOf(String email) {
        return syncState(accounts.get(email)).fullSyncs;
    }

    private Reply syncCall(Account account, String call, JsonObject body) {
        SyncState state = syncState(account);
        Matcher survey = SURVEY_FEEDBACK.matcher(call);
        if (call.equals("POST /api/v1/device/activate/")) {
            state.activations.add(body != null && body.has("is_new_account") && body.get("is_new_account").getAsBoolean());
            return empty(204);
        } else if (call.equals("POST /api/v1/subscription/")) {
            JsonObject errors = new JsonObject();
            for (String field : new String[]{"package_name", "token", "sku"}) {
                if (text(body, field).isEmpty()) addError(errors, field, "This field may not be blank.");
            }
            if (errors.size() > 0) return json(400, errors);
            state.subscription = body;
            return empty(204);
        } else if (survey.matches()) {
            int surveyId = Integer.parseInt(survey.group(1));
            if (text(body, "answer").isEmpty()) return json(400, error("answer", "This field may not be blank."));
            state.surveyAnswers.put(surveyId, body);
            return empty(201);
        } else if (call.equals("POST /api/v1/sync/full/")) {
            state.fullSyncs++;
            return bulkSync(account, body);
        } else if (call.equals("POST /api/v1/logout/")) {
            state.logouts++;
            return empty(204);
        } else if (call.equals("PUT /api/v1/settings/")) {
            // The account's settings: kept in the account's call history.
            return empty(204);
        } else if (call.equals("POST /api/v1/account/verify-email/")) {
            state.verificationEmails++;
            return empty(204);
        } else if (call.equals("GET /api/v1/account/profile/")) {
            JsonObject profile = new JsonObject();
            JsonObject user = new JsonObject();
            user.addProperty("is_email_confirmed", verifiedEmails.contains(account));
            profile.add("account", user);
            profile.addProperty("email", account.email);
            profile.addProperty("two_factor_enabled", account.twoFactorEnabled);
            addPlan(account, profile);
            profile.add("in_app_notifications", notificationsOf(account));
            return json(200, profile);
        } else if (call.equals("GET /api/v1/team/members/")) {
            if (account.team == null) return json(404, error("detail", "Not found."));
            com.google.gson.JsonArray members = new com.google.gson.JsonArray();
            for (Account member : account.team.members) {
                JsonObject item = new JsonObject();
                item.addProperty("id", member.id);
                item.addProperty("email", member.email);
                members.add(item);
            }
            JsonObject list = new JsonObject();
            list.add("members", members);
            return json(200, list);
        }
        return null;
    }

    /** What the team calls keep per team: pending invites by e-mail with their role, the link. */
    private static final class TeamState {
        final Map<String, String> invites = new java.util.LinkedHashMap<>();
        final String invitationToken = UUID.randomUUID().toString().replace("-", "");
    }

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private final Map<Team, TeamState> teamStates = new HashMap<>();

    private TeamState teamState(Team team) {
        return teamStates.computeIfAbsent(team, t -> new TeamState());
    }

    /** The e-mails invited to the account's team and not yet joined, with their roles. */
    public synchronized Map<String, String> invitesOf(String email) {
        return new HashMap<>(teamState(accounts.get(email).team).invites);
    }

    public synchronized String invitationLinkOf(String email) {
        return "https://invite.example.com/" + teamState(accounts.get(email).team).invitationToken;
    }

    private Reply teamCall(Account account, String call, JsonObject body) {
        if (!call.startsWith("GET /api/v1/team/invitation-link/") && !call.startsWith("POST /api/v1/team/invites/")
                && !call.equals("GET /api/v1/team/members/list/")) return null;
        if (account.team == null) return json(404, error("detail", "Not found."));
        TeamState state = teamState(account.team);
        if (call.equals("GET /api/v1/team/invitation-link/")) {
            if (account.team.owner != account) return json(403, error("detail", "Only the team owner may invite."));
            JsonObject link = new JsonObject();
            link.addProperty("url", invitationLinkOf(account.email));
            return json(200, link);
        } else if (call.equals("POST /api/v1/team/invites/")) {
            if (account.team.owner != account) return json(403, error("detail", "Only the team owner may invite."));
            String email = text(body, "email");
            JsonObject errors = new JsonObject();
            if (!EMAIL.matcher(email).matches()) addError(errors, "email", "Enter a valid email address.");
            for (Account member : account.team.members) {
                if (member.email.equals(email)) addError(errors, "email", "This user is already a team member.");
            }
            if (state.invites.containsKey(email)) addError(errors, "email", "This user is already invited.");
            if (errors.size() > 0) return json(400, errors);
            state.invites.put(email, text(body, "role").isEmpty() ? "member" : text(body, "role"));
            return empty(201);
        }
        com.google.gson.JsonArray members = new com.google.gson.JsonArray();
        for (Account member : account.team.members) {
            JsonObject item = new JsonObject();
            item.addProperty("id", member.id);
            item.addProperty("email", member.email);
            item.addProperty("status", "active");
            members.add(item);
        }
        for (Map.Entry<String, String> invite : state.invites.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", 0);
            item.addProperty("email", invite.getKey());
            item.addProperty("status", "pending");
            members.add(item);
        }
        JsonObject list = new JsonObject();
        list.addProperty("team_id", account.team.owner.id);
        list.add("members", members);
        return json(200, list);
    }

    /** What creating a team trial and its two-factor rule keep per team: its name, the rule. */
    private static final class TeamTrialState {
        String name = "";
        boolean twoFactorRequired;
    }

    private final Map<Team, TeamTrialState> teamTrialStates = new HashMap<>();

    private TeamTrialState teamTrialState(Team team) {
        return teamTrialStates.computeIfAbsent(team, t -> new TeamTrialState());
    }

    /** The name of the account's team, or null without a team. */
    public synchronized String teamNameOf(String email) {
        Team team = accounts.get(email).team;
        return team == null ? null : teamTrialState(team).name;
    }

    public synchronized boolean teamTwoFactorRequiredOf(String email) {
        return teamTrialState(accounts.get(email).team).twoFactorRequired;
    }

    private Reply teamTrialCall(Account account, String call, JsonObject body) {
        if (call.equals("POST /api/v1/team/")) {
            if (account.team != null && account.team.owner != account) {
                return json(400, error("detail", "You are already a member of another team."));
            }
            String name = text(body, "name");
            if (name.isEmpty()) return json(400, error("name", "This field may not be blank."));
            if (account.team == null) account.team = new Team(account);
            teamTrialState(account.team).name = name;
            JsonObject team = new JsonObject();
            team.addProperty("id", account.id);
            team.addProperty("name", name);
            return json(201, team);
        } else if (call.equals("POST /api/v1/team/two-factor/")) {
            if (account.team == null) return json(404, error("detail", "Not found."));
            if (account.team.owner != account) {
                return json(403, error("detail", "Only the team owner may change the team's two-factor rule."));
            }
            if (body == null || !body.has("two_factor_required")) {
                return json(400, error("two_factor_required", "This field is required."));
            }
            teamTrialState(account.team).twoFactorRequired = body.get("two_factor_required").getAsBoolean();
            return empty(204);
        }
        return null;
    }

    // The account's plan (plan): a personal trial when the account was registered with one, a team
    // trial from the team's start with its owner and members, a paid team's seats; a trial is
    // expired once its end has passed. The login and the profile report it as the app keeps it
    // (the user types of its account states), the profile with the in-app notifications kept for
    // the account: the rate-us survey, until the account answers it.
    private static final long TRIAL_MILLIS = 14L * 24 * 60 * 60 * 1000;
    private static final int RATE_US_SURVEY = 1;
    private final Map<Account, long[]> trials = new HashMap<>();
    private final Map<Team, long[]> teamTrials = new HashMap<>();
    private final Map<Team, Integer> teamSeats = new HashMap<>();
    private final Map<Account, Integer> surveyNotifications = new HashMap<>();

    /** Sets the dates (epoch milliseconds) of the account's team trial, or else of its own trial. */
    public synchronized void setTrialDates(String email, long from, long until) {
        Account account = accounts.get(email);
        if (account.team != null) teamTrials.put(account.team, new long[]{from, until});
        else trials.put(account, new long[]{from, until});
    }

    /** The account's team has been paid for, with this many seats. */
    public synchronized void setTeamSeats(String email, int seats) {
        teamSeats.put(accounts.get(email).team, seats);
    }

    /** Offers the rate-us survey to the account as an in-app notification with this id. */
    public synchronized void addSurveyNotification(String email, int id) {
        surveyNotifications.put(accounts.get(email), id);
    }

    private static String date(long millis) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(millis));
    }

    private void addPlan(Account account, JsonObject bulk) {
        long now = System.currentTimeMillis();
        JsonObject user = bulk.has("account") ? bulk.getAsJsonObject("account") : new JsonObject();
        Team team = account.team;
        Integer seats = team == null ? null : teamSeats.get(team);
        long[] period = team == null ? trials.get(account)
                : seats != null ? null : teamTrials.computeIfAbsent(team, t -> new long[]{t.createdAt, t.createdAt + TRIAL_MILLIS});
        boolean active = period == null || period[1] > now;
        String userType;
        if (team == null) userType = period == null ? "Free" : active ? "Trial" : "Trial expired";
        else if (seats != null) userType = team.owner == account ? "Team owner" : "Team member";
        else if (team.owner == account) userType = active ? "Trial" : "Team Trial owner expired";
        else userType = active ? "Team member" : "Team member expired";
        user.addProperty("user_type", userType);
        user.addProperty("plan_type", team == null ? (period == null ? "Free" : "Trial") : seats != null ? "Team" : "Team Trial");
        if (period != null) {
            JsonObject current = new JsonObject();
            current.addProperty("start", date(period[0]));
            current.addProperty("end", date(period[1]));
            user.add("current_period", current);
        }
        bulk.add("account", user);
        bulk.addProperty("now", date(now));
        if (team == null) return;
        JsonObject teamJson = new JsonObject();
        teamJson.addProperty("id", team.owner.id);
        teamJson.addProperty("name", teamTrialState(team).name);
        teamJson.addProperty("owner_email", team.owner.email);
        teamJson.addProperty("members_count", team.members.size());
        teamJson.addProperty("seats_count", seats == null ? 0 : seats);
        teamJson.addProperty("is_trial", seats == null);
        bulk.add("team", teamJson);
        if (seats == null) {
            JsonObject trial = new JsonObject();
            trial.addProperty("is_trial", true);
            trial.addProperty("is_active", active);
            trial.addProperty("started_at", date(period[0]));
            trial.addProperty("expires_at", date(period[1]));
            bulk.add("team_subscription", trial);
        }
    }

    private JsonObject notificationsOf(Account account) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        Integer survey = surveyNotifications.get(account);
        if (survey != null && !syncState(account).surveyAnswers.containsKey(RATE_US_SURVEY)) {
            JsonObject notification = new JsonObject();
            notification.addProperty("id", survey);
            list.add(notification);
        }
        JsonObject notifications = new JsonObject();
        notifications.add("notifications", list);
        return notifications;
    }

    // Full sync (sync): the items each account's syncs sent, kept by the id the server gave them.
    // An account's answer holds its own items and what its teammates share: their groups and
    // snippets marked shared, with the rows those groups hold and the rows those need.

    /** The columns that hold another item's id, with that item's kind, as the app's tables name them. */
    private static final Map<String, String> REFERENCES = Map.of("group_id", "groups", "parent_group_id", "groups",
            "ssh_config_id", "ssh_configs", "telnet_config_id", "telnet_configs", "identity_id", "identities",
            "tag_id", "tags", "host_id", "hosts", "snippet_id", "snippets");
    /** References by which an item lies in what it names: a host or group in its group, an identity link in its config. */
    private static final java.util.Set<String> CONTAINERS = java.util.Set.of("group_id", "parent_group_id", "ssh_config_id", "telnet_config_id");

    private static final class Item {
        final long id;
        final Account owner;
        final String kind;
        JsonObject fields;

        Item(long id, Account owner, String kind) {
            this.id = id;
            this.owner = owner;
            this.kind = kind;
        }

        Long reference(String column) {
            com.google.gson.JsonElement value = fields.get(column);
            return value != null && value.isJsonPrimitive() ? value.getAsLong() : null;
        }
    }

    private final Map<Long, Item> items = new java.util.LinkedHashMap<>();
    private long lastItemId;

    /** The items of a kind the account's syncs stored, each with its "id". */
    public synchronized List<JsonObject> syncedItemsOf(String email, String kind) {
        List<JsonObject> found = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.owner == accounts.get(email) && item.kind.equals(kind)) found.add(answerOf(item, null));
        }
        return found;
    }

    /**
     * Stores the rows the app sent (new ones get an id, those with an id are written over, those
     * marked deleted leave; a reference to a row sent without an id names its "local_id"), then
     * answers every item the account sees, each sent row with its "local_id".
     */
    private Reply bulkSync(Account account, JsonObject body) {
        Map<Long, Item> visible = visibleItems(account);
        Map<String, Item> sent = new HashMap<>();
        Map<Item, Long> localIds = new HashMap<>();
        for (String kind : body == null ? java.util.Set.<String>of() : body.keySet()) {
            if (!body.get(kind).isJsonArray()) continue;
            for (com.google.gson.JsonElement element : body.getAsJsonArray(kind)) {
                JsonObject row = element.getAsJsonObject();
                Item item = row.has("id") ? visible.get(row.get("id").getAsLong()) : null;
                if (row.has("deleted")) {
                    if (item != null) items.remove(item.id);
                    continue;
                }
                if (item == null) {
                    item = new Item(++lastItemId, account, kind);
                    items.put(item.id, item);
                }
                item.fields = row.deepCopy();
                for (String field : new String[]{"id", "local_id", "deleted"}) item.fields.remove(field);
                long localId = row.get("local_id").getAsLong();
                sent.put(kind + "/" + localId, item);
                localIds.put(item, localId);
            }
        }
        for (Item item : localIds.keySet()) {
            for (Map.Entry<String, String> reference : REFERENCES.entrySet()) {
                com.google.gson.JsonElement value = item.fields.get(reference.getKey());
                if (value == null || !value.isJsonObject()) continue;
                Item target = sent.get(reference.getValue() + "/" + value.getAsJsonObject().get("local_id").getAsLong());
                item.fields.add(reference.getKey(), target == null ? com.google.gson.JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(target.id));
            }
        }
        JsonObject answer = new JsonObject();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        answer.addProperty("last_synced", format.format(new java.util.Date()));
        for (Item item : visibleItems(account).values()) {
            if (!answer.has(item.kind)) answer.add(item.kind, new com.google.gson.JsonArray());
            answer.getAsJsonArray(item.kind).add(answerOf(item, localIds.get(item)));
        }
        return json(200, answer);
    }

    private static JsonObject answerOf(Item item, Long localId) {
        JsonObject answer = item.fields.deepCopy();
        answer.addProperty("id", item.id);
        if (localId != null) answer.addProperty("local_id", localId);
        return answer;
    }

    /** The account's items, and its teammates' shared groups and snippets with what they hold and need. */
    private Map<Long, Item> visibleItems(Account account) {
        Map<Long, Item> seen = new java.util.LinkedHashMap<>();
        for (Item item : items.values()) {
            boolean shared = (item.kind.equals("groups") || item.kind.equals("snippets")) && Long.valueOf(1).equals(item.reference("shared"));
            if (item.owner == account || shared && teammates(account, item.owner)) seen.put(item.id, item);
        }
        for (int size = -1; size != seen.size(); ) {
            size = seen.size();
            for (Item item : items.values()) {
                if (seen.containsKey(item.id) || !teammates(account, item.owner)) continue;
                for (String column : CONTAINERS) {
                    if (seen.containsKey(item.reference(column))) seen.put(item.id, item);
                }
            }
            for (Item item : new ArrayList<>(seen.values())) {
                if (item.owner == account) continue;
                for (String column : REFERENCES.keySet()) {
                    Item needed = column.endsWith("group_id") ? null : items.get(item.reference(column));
                    if (needed != null && teammates(account, needed.owner)) seen.putIfAbsent(needed.id, needed);
                }
            }
        }
        return seen;
    }

    private static boolean teammates(Account account, Account other) {
        return account.team != null && account.team.members.contains(other);
    }

    public static void main(String[] args) throws IOException {
        String address = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("API server stand-in listening at " + address);
    }

    /** SHA-1 (upper-case hex) of each password known from breaches, with how often it was seen. */
    private final Map<String, Integer> breaches = new HashMap<>();

    /** Records a password as seen in breaches, as the range service learns of new leaks. */
    public synchronized void addBreach(String password, int count) throws Exception {
        java.security.MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
        StringBuilder hex = new StringBuilder();
        for (byte b : sha1.digest(password.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
        breaches.merge(hex.toString(), count, Integer::sum);
    }

    /** The range service: every known breached hash with this five-digit prefix, as SUFFIX:COUNT lines. */
    private Reply breachRange(String prefix) {
        if (!prefix.matches("[0-9A-Fa-f]{5}")) return new Reply(400, "The hash prefix was not valid.".getBytes(StandardCharsets.UTF_8), "text/plain");
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, Integer> breach : breaches.entrySet()) {
            if (breach.getKey().startsWith(prefix.toUpperCase())) {
                lines.append(breach.getKey().substring(5)).append(':').append(breach.getValue()).append("\r\n");
            }
        }
        return new Reply(200, lines.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    // Team setup after login (login3): an account in a team; its login reports the team.

    /** Adds an account that owns a team, as a team sign-up would. */
    public synchronized void addTeamAccount(String email, String password) {
        Account owner = createAccount(email, password);
        owner.team = new Team(owner);
    }

    // Single sign-on (sso): the app sends the ID token its sign-in service issued, whose claims name
    // the account's e-mail; the token is read, not verified, as no service signs it here.

    /** The e-mail an ID token (header.claims.signature, base64url) names, or null. */
    private String emailOfIdToken(String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) return null;
        try {
            JsonObject claims = gson.fromJson(new String(java.util.Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
            return claims != null && claims.has("email") ? claims.get("email").getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A known account signs in with its passphrase; an unknown one signs up. */
    private Reply detectSsoAction(JsonObject body) {
        String email = emailOfIdToken(text(body, "id_token"));
        if (email == null) return json(400, error("detail", "Invalid ID Token"));
        JsonObject action = new JsonObject();
        action.addProperty("action", accounts.containsKey(email) ? "sign-in" : "sign-up");
        return json(200, action);
    }

    public synchronized boolean hasAccount(String email) {
        return accounts.containsKey(email);
    }

    /** The code e-mailed for enabling the new encryption, per account, with the time it expires. */
    private final Map<String, String> newCryptoCodes = new HashMap<>();
    private final Map<String, Long> newCryptoCodesUntil = new HashMap<>();
    private static final long NEW_CRYPTO_CODE_MILLIS = 10 * 60_000;

    /** The code the server last e-mailed to an account for enabling the new encryption. */
    public synchronized String newCryptoCodeOf(String email) {
        return newCryptoCodes.get(email);
    }

    public synchronized JsonObject keySetOf(String email) {
        return accounts.get(email).keySet;
    }

    /** Codes for, and enabling of, the new encryption: the key set is stored once the code matches. */
    private Reply newCryptoCall(Account account, String call, JsonObject body) {
        if (call.equals("POST /api/v1/account/new-crypto/code/")) {
            newCryptoCodes.put(account.email, String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000)));
            newCryptoCodesUntil.put(account.email, System.currentTimeMillis() + NEW_CRYPTO_CODE_MILLIS);
            return empty(204);
        } else if (call.equals("POST /api/v1/account/new-crypto/")) {
            String code = newCryptoCodes.get(account.email);
            if (code == null || !code.equals(text(body, "code"))) return json(400, error("code", "Invalid code."));
            if (newCryptoCodesUntil.get(account.email) < System.currentTimeMillis()) return json(410, error("code", "The code has expired."));
            if (text(body, "public_key").isEmpty() || text(body, "encrypted_private_key").isEmpty()) {
                return json(400, error("public_key", "This field may not be blank."));
            }
            newCryptoCodes.remove(account.email);
            setKeySet(account.email, text(body, "public_key"), text(body, "encrypted_private_key"));
            return empty(204);
        }
        return null;
    }

    // E-mail verification: each verify-email call sends a link; following one verifies the address.
    private final java.util.Set<Account> verifiedEmails = new java.util.HashSet<>();

    /** Follows the link of a verification e-mail, as its recipient would; false when none was sent. */
    public synchronized boolean followVerificationLink(String email) {
        Account account = accounts.get(email);
        return syncState(account).verificationEmails > 0 && verifiedEmails.add(account);
    }
}
