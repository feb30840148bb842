/*
 * Stands in for the app's one remote service, the AppResolveDatas.ashx endpoint behind
 * RequestQueueWrapper.LIVEURL and VIDEOURL, which can't be had here. It takes the app's protocol:
 * a form POST whose field rest is base64 of RSA/ECB/PKCS1 blocks of the request JSON, answered with
 * base64 of gzip of the JSON envelope. The answers come from NoteStore.
 */
package notestub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

/**
 * The note service replacement on 127.0.0.1: decrypts the form field rest, routes on (path, res)
 * and answers the envelope the app's Gzip.uncompress reads, always with HTTP 200.
 */
public class NoteServer {

    private static final String ENDPOINT = "/AppResolveDatas.ashx";

    private static NoteServer running;

    private final HttpServer server;
    private final RSAPrivateKey privateKey;
    private final NoteStore store = new NoteStore();
    private final Gson gson = new Gson();

    private NoteServer() throws Exception {
        byte[] der = Base64.getDecoder().decode(resource("/notestub/private_key.txt").trim());
        privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ENDPOINT, this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "notestub-http");
            t.setDaemon(true);
            return t;
        }));
    }

    /**
     * Starts the server once (per class loader, so once per JVM outside Robolectric's sandboxes)
     * and points the app at it through the system properties note.liveUrl, note.videoUrl and
     * note.rsaPublicKey; a second call returns the running one and sets them again. The app reads
     * them when RequestQueueWrapper is first loaded, so this goes first.
     */
    public static synchronized NoteServer start() {
        if (running == null) {
            try {
                NoteServer s = new NoteServer();
                // Started from a daemon thread, so the dispatcher thread is a daemon too and the
                // server never keeps the JVM alive.
                Thread starter = new Thread(s.server::start, "notestub-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
                running = s;
            } catch (Exception e) {
                throw new IllegalStateException("note server did not start", e);
            }
        }
        System.setProperty("note.liveUrl", running.url());
        System.setProperty("note.videoUrl", running.url());
        System.setProperty("note.rsaPublicKey", resource("/notestub/public_key.txt").trim());
        return running;
    }

    /**
     * The endpoint URL, http://127.0.0.1:port/AppResolveDatas.ashx.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ENDPOINT;
    }

    /**
     * Drops every change made while running and reloads the state of the data file.
     */
    public void reset() {
        store.reset();
    }

    /**
     * The folder that sent SMS and mails are written to: system property note.outbox, default
     * target/outbox.
     */
    public static File outbox() {
        return new File(System.getProperty("note.outbox", "target/outbox"));
    }

    /**
     * Starts the server, prints its URLs and serves until the process is stopped.
     */
    public static void main(String[] args) throws InterruptedException {
        NoteServer s = start();
        System.out.println("note.liveUrl=" + s.url());
        System.out.println("note.videoUrl=" + System.getProperty("note.videoUrl"));
        System.out.println("note.rsaPublicKey=" + System.getProperty("note.rsaPublicKey"));
        System.out.println("outbox: " + outbox().getAbsolutePath());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            JsonObject request = gson.fromJson(decrypt(formField(readAll(exchange.getRequestBody()), "rest")), JsonObject.class);
            JsonObject entity = new JsonObject();
            JsonElement payload = request.get("payload");
            if (payload != null && payload.isJsonArray() && payload.getAsJsonArray().size() > 0
                    && payload.getAsJsonArray().get(0).isJsonObject()) {
                entity = payload.getAsJsonArray().get(0).getAsJsonObject();
            }
            answer = store.handle(NoteStore.str(request, "path"), NoteStore.str(request, "res"), entity);
        } catch (Exception e) {
            // A body that does not decrypt or parse is answered like an unknown route.
            answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.add("payload", new JsonArray());
        }
        byte[] body = encode(gson.toJson(answer));
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Base64 (line breaks allowed), then each key-sized block decrypted and the plain parts
     * joined as UTF-8.
     */
    private String decrypt(String rest) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(rest);
        int block = (privateKey.getModulus().bitLength() + 7) / 8;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += block) {
            plain.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return new String(plain.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Base64 of the gzip of the UTF-8 JSON.
     */
    private static byte[] encode(String json) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encode(zipped.toByteArray());
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("no form field " + name);
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static String resource(String name) {
        try (InputStream in = NoteServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing resource " + name);
            }
            return readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
