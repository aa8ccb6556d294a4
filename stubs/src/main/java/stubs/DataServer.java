/*
 * Stand-in for the servers the app talks to, which can't be had here. It is a small working
 * replacement of the app's data server (http://api.example/service/...): every path the app calls
 * is answered in the layout its screen reads, computed from stubs/data/cricket.txt and the request's
 * parameters, and what the app posts is kept while it runs. The ad servers (ads.example,
 * ads.crick.cc, ads.sportsapp.example) and the analytics endpoint (https://data.flurry.com) get
 * plain stand-ins: one ad each (the loading screen's alternates between a link ad and an SMS ad), and
 * a 200 for an analytics upload.
 *
 * The app reaches it as its HTTP proxy: the emulator's JVM runs with -Dhttp.proxyHost/-Dhttp.proxyPort
 * (and https.* for the analytics upload, which arrives as a CONNECT and is answered over TLS with a
 * key pair made at start by the JDK's keytool; the emulator trusts it through
 * -Djavax.net.ssl.trustStore). Start: java -cp <stubs jar> stubs.DataServer <port> <work dir> [data file]
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class DataServer {
    /** A request as it arrived: host, path, its parameters (query and form body) and headers. */
    public static final class Request {
        public final String method, host, path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String host, String path, Map<String, String> params, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }

    public static final String STORE_PASSWORD = "changeit";

    private final ServerSocket server;
    private final Replies replies;
    private final SSLContext tls;
    private final List<Request> log = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;
    private final Map<String, Long> delays = new java.util.concurrent.ConcurrentHashMap<>();

    private DataServer(int port, File workDir, Path dataFile) throws Exception {
        replies = new Replies(new Data(dataFile));
        tls = tls(keyStore(workDir));
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "stub-server");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the stand-in on a loopback port (0 = any free one); the key store goes to workDir. */
    public static DataServer start(int port, File workDir, Path dataFile) throws Exception {
        return new DataServer(port, workDir, dataFile);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File work = new File(args.length > 1 ? args[1] : "target/stub");
        Path data = Paths.get(args.length > 2 ? args[2] : "stubs/data/cricket.txt");
        DataServer s = start(port, work, data);
        System.out.println("stub server on 127.0.0.1:" + s.port() + ", trust store " + trustStore(work));
        Thread.currentThread().join();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The key store holding the TLS certificate, to be used as the emulator's trust store. */
    public static File trustStore(File workDir) {
        return new File(workDir, "stub-tls.jks");
    }

    public List<Request> requests() {
        return new ArrayList<>(log);
    }

    /** Waits up to timeoutMillis for a request that matches, and returns it (null if none came). */
    public Request await(Predicate<Request> match, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        int seen = 0;
        do {
            List<Request> now = requests();
            for (; seen < now.size(); seen++) {
                if (match.test(now.get(seen))) {
                    return now.get(seen);
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Sends a header once, with the next data reply; newReq (a popup) with each live update until asked for. */
    public void announce(String header, String value) {
        replies.announce(header, value);
    }

    /** Answers the next request to path (after /service) with a notice: 12 update, 22 go to. */
    public void notice(String path, int code, String title, String text, String link) {
        replies.notice(path, code, title, text, link);
    }

    /** Makes a new scoring alert on a match (type 1 wicket, 2 four, 3 six, 4 milestone); text as in the data file. */
    public void alert(String matchId, int type, String title, String text) {
        replies.alert(matchId, type, title, text);
    }

    /** Answers the next request to path (after /service) only after millis, as a slow network does. */
    public void delay(String path, long millis) {
        delays.put(path, millis);
    }

    public void stop() throws IOException {
        running = false;
        server.close();
    }

    // ---------------------------------------------------------------- transport

    private static KeyStore keyStore(File workDir) throws Exception {
        File store = trustStore(workDir);
        if (!store.exists()) {
            workDir.mkdirs();
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=data.flurry.com", "-ext", "SAN=dns:data.flurry.com", "-validity", "3650",
                    "-keystore", store.getPath(), "-storetype", "JKS", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            byte[] skip = new byte[4096];
            while (p.getInputStream().read(skip) >= 0) {
                // keytool's messages are not needed
            }
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        return ks;
    }

    private static SSLContext tls(KeyStore ks) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "stub-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        // Unlike an HTTP/1.1 server, this reads one request per connection and then closes it;
        // every reply says Connection: close.
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null) {
                return;
            }
            Map<String, String> headers = readHeaders(in);
            String[] parts = line.split(" ");
            // Unlike a real proxy, a CONNECT is not relayed. TLS ends here with the stub's own
            // certificate, and only one request is read inside the tunnel.
            if (parts[0].equals("CONNECT")) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = parts[1].split(":")[0];
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
                secure.setUseClientMode(false);
                InputStream sin = new BufferedInputStream(secure.getInputStream());
                String inner = readLine(sin);
                if (inner != null) {
                    String[] innerParts = inner.split(" ");
                    Map<String, String> innerHeaders = readHeaders(sin);
                    handle(innerParts[0], host, innerParts[1], innerHeaders, readBody(sin, innerHeaders), secure.getOutputStream());
                }
                secure.close();
                return;
            }
            URI uri = URI.create(parts[1]);
            String host = uri.getHost() != null ? uri.getHost() : headers.getOrDefault("host", "").split(":")[0];
            String target = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
            handle(parts[0], host, target, headers, readBody(in, headers), s.getOutputStream());
        } catch (Exception e) {
            if (running) {
                e.printStackTrace();
            }
        }
    }

    private void handle(String method, String host, String target, Map<String, String> headers, byte[] body, OutputStream out)
            throws IOException {
        String path = target;
        Map<String, String> params = new LinkedHashMap<>();
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            parse(target.substring(q + 1), params);
        }
        if (body.length > 0 && !host.equals("data.flurry.com")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        // Runs of slashes collapse here, so //service/x and /service/x count as one path, though
        // HTTP treats them as distinct.
        path = path.replaceAll("/+", "/");
        Request request = new Request(method, host, path, params, headers, body);
        log.add(request);
        Long wait = delays.remove(path.replaceFirst("^/service/", "/"));
        if (wait != null) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Replies.Reply reply = null;
        if (host.equals("api.example") && path.startsWith("/service/")) {
            reply = replies.answer(path.substring("/service".length()), params);
        } else if (path.endsWith("/adsServer/betaAdsReqAction")) {
            reply = replies.displayAds(params);
        } else if (path.endsWith("/adsServer/liveAdAction")) {
            reply = replies.bannerAd(params);
        } else if (path.endsWith("/adsServer/pAdsAction")) {
            reply = replies.promoAd(params);
        } else if (host.equals("data.flurry.com")) {
            reply = new Replies.Reply(new byte[0], true);
        }
        if (reply == null) {
            write(out, 404, "Not Found", Collections.<String, String>emptyMap(), new byte[0]);
            return;
        }
        byte[] payload = reply.body;
        if (!reply.plain) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(payload);
            }
            payload = zipped.toByteArray();
        }
        write(out, 200, "OK", reply.headers, payload);
    }

    private static void write(OutputStream out, int status, String reason, Map<String, String> headers, byte[] body)
            throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        head.append("Content-Type: application/octet-stream\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Connection: close\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static void parse(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // a value the app sent without encoding it stays as it came
            }
            params.put(name, value);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).trim().split(";")[0], 16)) > 0) {
                byte[] chunk = new byte[size];
                int read = 0;
                while (read < size) {
                    int n = in.read(chunk, read, size - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                body.write(chunk, 0, read);
                readLine(in);
            }
            readHeaders(in);
            return body.toByteArray();
        }
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return data;
    }
}
