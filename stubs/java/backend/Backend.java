// Stand-in for the app's own backend server, which can't be had here (see ../shared/DESIGN.md
// "Servers and fixed hosts"; its specification is ../shared/notes/api.md, read off the callers).
// JDK HttpServer; state in memory (Api), loaded at start from the seed file stubs/seed.json.
// One handler answers, by path and whatever the Host header says:
//   <any>/<endpoint>.do            the app's API (CommenUrl names every endpoint)
//   /v2/historys                   the messaging service's history (DmsHistory)
//   any other path                 files: uploads, and the images, handouts and download the data names
// It listens on the API port on localhost, on port 80 (the hosts the code writes literally, pointed
// at 127.0.0.1 by stubs/hosts) and with TLS on 443 (api.dms.aodianyun.com), a certificate made at start.
//
// Start: java -cp <classes>:gson.jar:paho-mqttv3.jar -Djdk.net.hosts.file=stubs/hosts backend.Backend [apiPort]
// Settings (system properties): backend.seed (default stubs/seed.json), backend.httpPort (80),
// backend.httpsPort (443), backend.truststore (where the certificate's trust store is written,
// default <tmp>/backend-truststore.jks), dms.broker (tcp://localhost:1883).
// A client JVM trusts the certificate with -Djavax.net.ssl.trustStore=<that file>
// -Djavax.net.ssl.trustStorePassword=changeit; in the JVM that starts the backend, start() installs
// a default SSL context that trusts it.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Backend {
    static final char[] PASSWORD = "changeit".toCharArray();
    static final Map<String, String> SMS = new ConcurrentHashMap<String, String>();
    private static SSLContext tls;
    private static String trustStore;

    public final Api api;
    private final DmsHistory history = new DmsHistory();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private int port;

    private Backend(Api api) {
        this.api = api;
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080));
        System.out.println("backend: API on http://localhost:" + b.port() + "/ ; trust store " + trustStorePath());
    }

    /** Starts the stand-in with a fresh state from the seed; apiPort 0 takes any free port. */
    public static Backend start(int apiPort) throws IOException {
        Backend b = new Backend(Api.load(new File(System.getProperty("backend.seed", "stubs/seed.json"))));
        InetAddress local = InetAddress.getLoopbackAddress();
        HttpServer api = HttpServer.create(new InetSocketAddress(local, apiPort), 0);
        b.port = api.getAddress().getPort();
        b.serve(api);
        try {
            b.serve(HttpServer.create(new InetSocketAddress(local, Integer.getInteger("backend.httpPort", 80)), 0));
        } catch (IOException e) {
            System.out.println("backend: port " + Integer.getInteger("backend.httpPort", 80) + " not bound (" + e.getMessage() + ")");
        }
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("backend.httpsPort", 443)), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            b.serve(https);
        } catch (Exception e) {
            System.out.println("backend: TLS port " + Integer.getInteger("backend.httpsPort", 443) + " not bound (" + e + ")");
        }
        b.history.connect();
        return b;
    }

    public int port() {
        return port;
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        pool.shutdownNow();
        history.close();
    }

    /** The last SMS code that the stand-in made for a phone (it stands in for the SMS gateway). */
    public static String lastSmsCode(String phone) {
        return SMS.get(phone);
    }

    /** The trust store (JKS, password changeit) that holds the certificate served on the TLS port. */
    public static synchronized String trustStorePath() {
        try {
            tls();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return trustStore;
    }

    static void sms(String phone, String code) {
        SMS.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
    }

    private void serve(HttpServer server) {
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        servers.add(server);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            Req q = new Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (path.endsWith(".do")) {
                String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 3);
                Object out = api.call(name, q);
                if (out instanceof String) send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
                else if (out == null) send(ex, 404, "application/json", "{\"code\":404,\"message\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8));
                else sendJson(ex, out);
            } else if (path.equals("/v2/historys")) {
                sendJson(ex, history.list(q.s("topic"), q.i("skip"), q.has("num") ? q.i("num") : 10));
            } else {
                byte[] file = api.file(path);
                if (file == null) file = madeFile(path);
                if (file == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, new Rec().with("code", 500).with("message", "服务器异常: " + e));
        }
    }

    private void sendJson(HttpExchange ex, Object out) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg")) return p.endsWith(".png") ? "image/png" : "image/jpeg";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /** A file that the data names but nobody uploaded: a small PNG, a one-page PDF, or bytes. */
    private byte[] madeFile(String path) throws IOException {
        if (!api.names(path)) return null;
        String p = path.toLowerCase();
        if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")) return png(path.hashCode());
        if (p.endsWith(".pdf")) return pdf(path.substring(path.lastIndexOf('/') + 1));
        return ("stand-in file " + path).getBytes(StandardCharsets.UTF_8);
    }

    /** An 8x8 PNG of one colour taken from the seed. */
    static byte[] png(int seed) throws IOException {
        int w = 8, h = 8;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, k = 0; y < h; y++) {
            raw[k++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[k++] = (byte) (seed >> 16);
                raw[k++] = (byte) (seed >> 8);
                raw[k++] = (byte) seed;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[1024];
        int n = d.deflate(buf);
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** A one-page PDF that shows the file name. */
    static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 40 780 Td (Handout " + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            at[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) sb.append(String.format("%010d 00000 n \n", a));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The TLS context of port 443: a self-signed certificate for api.dms.aodianyun.com made once per
     * JVM with keytool; its trust store is written to a file and installed as this JVM's default.
     */
    private static synchronized SSLContext tls() throws Exception {
        if (tls != null) return tls;
        File dir = Files.createTempDirectory("backend-tls").toFile();
        File keys = new File(dir, "server.jks");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=api.dms.aodianyun.com", "-ext", "SAN=dns:api.dms.aodianyun.com,dns:localhost",
                "-keystore", keys.getPath(), "-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        readAll(p.getInputStream());
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keys)) {
            ks.load(in, PASSWORD);
        }
        KeyStore ts = KeyStore.getInstance("JKS");
        ts.load(null, null);
        ts.setCertificateEntry("server", ks.getCertificate("server"));
        File tsFile = new File(System.getProperty("backend.truststore",
                new File(System.getProperty("java.io.tmpdir"), "backend-truststore.jks").getPath()));
        try (FileOutputStream out = new FileOutputStream(tsFile)) {
            ts.store(out, PASSWORD);
        }
        trustStore = tsFile.getPath();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE"); // the JDK's own, whatever providers a test adds
        kmf.init(ks, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(ts);
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        tls = server;
        return tls;
    }
}
