/*
 * Keeps uploaded objects in memory and serves them over HTTP on a loopback port, checking each PUT
 * only against the key id, security token and expiry recorded by the temporary-key issuer.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Aliyun OSS object store and its STS service. It issues temporary keys, takes
 * the OSS SDK's PUT /bucket/key when the request carries an issued, unexpired key and its
 * security token, and serves the object back by GET at the public URL the SDK presigns. It speaks
 * HTTP on a plain socket because the SDK reads the "ETag" and "x-oss-request-id" headers
 * case-sensitively, and the JDK's HttpServer rewrites header names.
 */
class OssStore {
    private static final long STS_SECONDS = 3600;
    private final String bucket;
    private final ServerSocket socket;
    private final SecureRandom random = new SecureRandom();
    /** AccessKeyId → {security token, expiry millis}. */
    private final Map<String, Object[]> issued = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    OssStore(String bucket) throws IOException {
        this.bucket = bucket;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> exchange(client), "oss-stand-in-exchange").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "oss-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    String endpoint() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    Map<String, byte[]> objects() {
        return Collections.unmodifiableMap(objects);
    }

    /** New temporary keys, good for an hour; Expiration is UTC. */
    JsonObject issue() {
        String keyId = "STS." + hex(8);
        String token = hex(32);
        long expiry = System.currentTimeMillis() + STS_SECONDS * 1000;
        issued.put(keyId, new Object[]{token, expiry});
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject data = new JsonObject();
        data.addProperty("AccessKeyId", keyId);
        // The secret is handed out but never stored, so a PUT is accepted whatever its signature
        // is; real OSS recomputes the signature from the secret and rejects a mismatch with
        // SignatureDoesNotMatch.
        data.addProperty("AccessKeySecret", hex(16));
        data.addProperty("SecurityToken", token);
        data.addProperty("Expiration", utc.format(new Date(expiry)));
        data.addProperty("oss_endpoint", endpoint());
        data.addProperty("oss_bucket", bucket);
        return data;
    }

    private void exchange(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            in.readFully(body);
            String path = request[1].split("\\?")[0];
            String requestId = hex(12);
            OutputStream out = c.getOutputStream();
            if (!path.startsWith("/" + bucket + "/")) {
                error(out, requestId, 404, "NoSuchBucket", "The specified bucket does not exist.");
            } else if (request[0].equals("GET") && objects.containsKey(path)) {
                respond(out, requestId, 200, "Content-Type: " + types.get(path) + "\r\n", objects.get(path));
            } else if (request[0].equals("GET")) {
                error(out, requestId, 404, "NoSuchKey", "The specified key does not exist.");
            } else if (!request[0].equals("PUT")) {
                // Every method other than GET and PUT gets 405 here, whereas OSS also serves
                // requests such as HEAD and DELETE on objects.
                error(out, requestId, 405, "MethodNotAllowed", "The specified method is not allowed.");
            } else {
                String auth = headers.getOrDefault("authorization", "");
                String keyId = auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.indexOf(':')) : "";
                Object[] sts = issued.get(keyId);
                if (sts == null) {
                    error(out, requestId, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist.");
                } else if (!sts[0].equals(headers.get("x-oss-security-token"))) {
                    error(out, requestId, 403, "InvalidSecurityToken", "The security token you provided is invalid.");
                } else if ((Long) sts[1] < System.currentTimeMillis()) {
                    error(out, requestId, 403, "SecurityTokenExpired", "The security token you provided has expired.");
                } else {
                    objects.put(path, body);
                    types.put(path, headers.getOrDefault("content-type", "application/octet-stream"));
                    respond(out, requestId, 200, "ETag: \"" + md5(body) + "\"\r\n", new byte[0]);
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("OSS stand-in: " + e);
        }
    }

    private static void error(OutputStream out, String requestId, int status, String code, String message)
            throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        respond(out, requestId, status, "Content-Type: application/xml\r\n", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(OutputStream out, String requestId, int status, String headers, byte[] body)
            throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n" + headers
                + "x-oss-request-id: " + requestId + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new IOException("connection closed");
            if (b != '\r') buf.write(b);
        }
        return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String md5(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data)).toUpperCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
