/*
 * Stand-in for Amazon S3's listing API, which cannot be had here. Own code, written from the two
 * calls the app makes (AmazonS3Client.listBuckets and listObjects(bucket), addressed by path and
 * signed with AWS Signature Version 4): it holds one account's keys and its buckets with their
 * object keys in memory, checks each request's signature with that account's secret key, and
 * answers from them. Another access key gets 403 InvalidAccessKeyId, a wrong signature 403
 * SignatureDoesNotMatch, an unknown bucket 404 NoSuchBucket. It listens on loopback only; the
 * app reaches it through the system property aws.s3.endpoint (see AmazonS3Client).
 */
package s3server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class S3Server {
    /**
     * Every bucket's creation date and every object's last-modified time is this one fixed value
     * here, where S3 reports the real times.
     */
    private static final String CREATED = "2026-01-01T00:00:00.000Z";
    private static final String XMLNS = " xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"";

    private final String accessKey;
    private final String secretKey;
    private final Map<String, List<String>> buckets = new LinkedHashMap<>();
    private final HttpServer server;

    public S3Server(String accessKey, String secretKey, int port) throws IOException {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Any method on any path is answered as a listing in this stub, unlike S3: a PUT or DELETE
        // lists rather than changing anything, and /bucket/key gives 404 NoSuchBucket.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Address to put in aws.s3.endpoint. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addBucket(String name, String... objectKeys) {
        buckets.put(name, new ArrayList<>(Arrays.asList(objectKeys)));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String refusal = checkSignature(exchange);
        if (refusal != null) {
            sendError(exchange, 403, refusal);
            return;
        }
        String bucket = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        if (bucket.isEmpty()) {
            xml.append("<ListAllMyBucketsResult").append(XMLNS).append("><Owner><ID>").append(accessKey)
                    .append("</ID><DisplayName>").append(accessKey).append("</DisplayName></Owner><Buckets>");
            for (String name : buckets.keySet()) {
                xml.append("<Bucket><Name>").append(escape(name)).append("</Name><CreationDate>")
                        .append(CREATED).append("</CreationDate></Bucket>");
            }
            xml.append("</Buckets></ListAllMyBucketsResult>");
        } else if (!buckets.containsKey(bucket)) {
            sendError(exchange, 404, "NoSuchBucket");
            return;
        } else {
            // Prefix, marker and max-keys in the query are ignored here; keys come in the order
            // given to addBucket and are never truncated, whereas S3 filters, sorts and stops at
            // max-keys, 1000 by default.
            xml.append("<ListBucketResult").append(XMLNS).append("><Name>").append(escape(bucket))
                    .append("</Name><Prefix></Prefix><Marker></Marker><MaxKeys>1000</MaxKeys>")
                    .append("<IsTruncated>false</IsTruncated>");
            for (String key : buckets.get(bucket)) {
                // Each object is listed with size 0 and ETag "0", where S3 gives the object's real
                // size and ETag.
                xml.append("<Contents><Key>").append(escape(key)).append("</Key><LastModified>")
                        .append(CREATED).append("</LastModified><ETag>\"0\"</ETag><Size>0</Size>")
                        .append("<StorageClass>STANDARD</StorageClass></Contents>");
            }
            xml.append("</ListBucketResult>");
        }
        send(exchange, 200, xml.toString());
    }

    /** Null when the request is signed with this account's keys, else the S3 error code. */
    private String checkSignature(HttpExchange exchange) {
        Headers headers = exchange.getRequestHeaders();
        String authorization = headers.getFirst("Authorization");
        String prefix = "AWS4-HMAC-SHA256 ";
        if (authorization == null || !authorization.startsWith(prefix)) {
            return "AccessDenied";
        }
        Map<String, String> fields = new HashMap<>();
        for (String field : authorization.substring(prefix.length()).split(",")) {
            String[] pair = field.trim().split("=", 2);
            fields.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        String[] credential = fields.getOrDefault("Credential", "").split("/", 2);
        if (!accessKey.equals(credential[0]) || credential.length < 2) {
            return "InvalidAccessKeyId";
        }
        String signedHeaders = fields.getOrDefault("SignedHeaders", "");
        StringBuilder canonical = new StringBuilder(exchange.getRequestMethod()).append('\n')
                .append(exchange.getRequestURI().getRawPath()).append('\n')
                .append(canonicalQuery(exchange.getRequestURI().getRawQuery())).append('\n');
        for (String name : signedHeaders.split(";")) {
            List<String> values = headers.getOrDefault(name, Collections.emptyList());
            canonical.append(name).append(':')
                    .append(String.join(",", values).trim().replaceAll(" +", " ")).append('\n');
        }
        canonical.append('\n').append(signedHeaders).append('\n')
                .append(headers.getFirst("x-amz-content-sha256"));
        try {
            // x-amz-date is only hashed, never compared with the clock, so an old request passes
            // here where S3 answers RequestTimeTooSkewed.
            String toSign = "AWS4-HMAC-SHA256\n" + headers.getFirst("x-amz-date") + "\n" + credential[1]
                    + "\n" + hex(MessageDigest.getInstance("SHA-256")
                    .digest(canonical.toString().getBytes(StandardCharsets.UTF_8)));
            byte[] key = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
            for (String part : credential[1].split("/")) {
                key = hmac(key, part);
            }
            return hex(hmac(key, toSign)).equals(fields.get("Signature")) ? null : "SignatureDoesNotMatch";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String canonicalQuery(String rawQuery) {
        if (rawQuery == null || rawQuery.isEmpty()) {
            return "";
        }
        List<String> pairs = new ArrayList<>();
        for (String pair : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            pairs.add(encode(nameValue[0]) + "=" + encode(nameValue.length > 1 ? nameValue[1] : ""));
        }
        Collections.sort(pairs);
        return String.join("&", pairs);
    }

    private static String encode(String raw) {
        String text = URLDecoder.decode(raw, StandardCharsets.UTF_8);
        return URLEncoder.encode(text, StandardCharsets.UTF_8)
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static byte[] hmac(byte[] key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void sendError(HttpExchange exchange, int status, String code) throws IOException {
        send(exchange, status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code
                + "</Code><Message>" + code + "</Message><RequestId>0</RequestId></Error>");
    }

    private static void send(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
