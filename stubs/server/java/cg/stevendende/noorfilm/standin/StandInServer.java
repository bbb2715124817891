/*
 * Stand-in for the TMDB servers (api.themoviedb.org v3 and v4, image.tmdb.org) and the YouTube servers
 * (www.googleapis.com YouTube Data API playlistItems, i.ytimg.com), which are not reachable here. It answers
 * from the made-up data in stubs/server/standin-data.json, computing each answer, and draws a plain
 * solid-colour PNG for every image.
 *
 * It is an HTTP proxy on 127.0.0.1: plain http arrives as absolute-URI requests, https as CONNECT host:443
 * followed by TLS with a certificate for the four host names, made at run time with the JDK's keytool.
 * ensureStarted() points this JVM at it (proxy properties and trust); main() runs it on its own for a
 * number of seconds. Plain JDK only, so it also runs from source: java StandInServer.java [seconds] [port].
 */
package cg.stevendende.noorfilm.standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {

    /** JVM-wide marker: Robolectric may load this class again in another class loader. */
    private static final String PORT_PROPERTY = "cg.stevendende.noorfilm.standin.port";
    private static final String PASSWORD = "standin";
    private static final String[] HOSTS = {"api.themoviedb.org", "image.tmdb.org", "www.googleapis.com", "i.ytimg.com"};
    /** Results per page of every TMDB list answer; small so that the data makes several pages. */
    static final int PAGE_SIZE = 5;

    private static boolean started;
    private static ServerSocket serverSocket;
    private static SSLContext serverTls;
    private static Map<String, Object> data;
    private static final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });

    private StandInServer() {
    }

    /** Starts the stand-in once per JVM on 127.0.0.1 at a free port and points this JVM's http/https at it. */
    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        try {
            String running = System.getProperty(PORT_PROPERTY);
            if (running == null) {
                start(0);
                running = System.getProperty(PORT_PROPERTY);
            }
            trustAndProxy(Integer.parseInt(running), System.getProperty("javax.net.ssl.trustStore"));
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Runs the stand-in for args[0] seconds (default 600), on port args[1] if given, then stops. */
    public static void main(String[] args) throws Exception {
        long seconds = args.length > 0 ? Long.parseLong(args[0]) : 600;
        synchronized (StandInServer.class) {
            start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
            trustAndProxy(serverSocket.getLocalPort(), System.getProperty("javax.net.ssl.trustStore"));
            started = true;
        }
        int port = serverSocket.getLocalPort();
        System.out.println("Stand-in for TMDB and YouTube on 127.0.0.1:" + port + " for " + seconds + " s. JVM options:");
        System.out.println("  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="
                + port + " -Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore")
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
        Thread.sleep(seconds * 1000);
        serverSocket.close();
        System.out.println("Stand-in stopped.");
    }

    // ---- start, TLS and JVM settings ----

    private static void start(int port) throws Exception {
        data = Json.object(Json.parse(new String(Files.readAllBytes(dataFile()), StandardCharsets.UTF_8)));
        Path dir = Files.createTempDirectory("standin-tls");
        dir.toFile().deleteOnExit();
        File keys = dir.resolve("server.p12").toFile();
        File trust = dir.resolve("trust.p12").toFile();
        keys.deleteOnExit();
        trust.deleteOnExit();
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
        }
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                "-dname", "CN=" + HOSTS[0] + ", O=Stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        Files.delete(keys.toPath());
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("standin", ks.getCertificate("standin"));
        try (OutputStream o = new FileOutputStream(trust)) {
            ts.store(o, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);

        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(StandInServer::acceptLoop, "stand-in-accept");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty(PORT_PROPERTY, String.valueOf(serverSocket.getLocalPort()));
    }

    private static void trustAndProxy(int port, String trustStore) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        KeyStore ts = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore)) {
            ts.load(in, PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ts);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        // the default context may already be initialised (with the JDK's CAs), so both are set
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    private static Path dataFile() throws IOException {
        String given = System.getProperty("cg.stevendende.noorfilm.standin.data");
        if (given != null) {
            return Paths.get(given);
        }
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get(System.getProperty("user.dir")).toAbsolutePath());
        try {
            starts.add(Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception | Error ignored) {
            // run from source: no code source
        }
        for (Path dir : starts) {
            for (Path d = dir; d != null; d = d.getParent()) {
                Path f = d.resolve("stubs/server/standin-data.json");
                if (Files.isRegularFile(f)) {
                    return f;
                }
            }
        }
        throw new IOException("stubs/server/standin-data.json not found from " + starts);
    }

    // ---- HTTP and proxy ----

    private static void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                workers.execute(() -> serve(s));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static void serve(Socket raw) {
        Socket sock = raw;
        try {
            sock.setSoTimeout(60_000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            String tlsHost = null;
            while (true) {
                Map<String, String> req = readRequest(in);
                if (req == null) {
                    return;
                }
                String method = req.get(":method");
                String target = req.get(":target");
                if (method.equals("CONNECT")) {
                    String host = target.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                    if (tlsHost != null || !Arrays.asList(HOSTS).contains(host)) {
                        write(out, new Response(502, "text/plain", ("no route to " + target).getBytes(StandardCharsets.UTF_8)), false);
                        return;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(sock, host, 443, true);
                    tls.setUseClientMode(false);
                    tls.startHandshake();
                    sock = tls;
                    in = new BufferedInputStream(tls.getInputStream());
                    out = tls.getOutputStream();
                    tlsHost = host;
                    continue;
                }
                String host;
                String pathAndQuery;
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    URI uri = URI.create(target);
                    host = uri.getHost();
                    pathAndQuery = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                } else {
                    host = tlsHost != null ? tlsHost : String.valueOf(req.get("host")).replaceFirst(":\\d+$", "");
                    pathAndQuery = target;
                }
                boolean keepAlive = !"close".equalsIgnoreCase(req.get("connection"))
                        && !req.get(":version").equals("HTTP/1.0");
                Response resp;
                try {
                    // TMDB's API also takes other methods, such as POST to rate a movie. Here
                    // anything but GET gets 405 with a plain-text body.
                    resp = method.equals("GET")
                            ? route(host.toLowerCase(Locale.ROOT), pathAndQuery)
                            : new Response(405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    resp = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                write(out, resp, keepAlive);
                if (!keepAlive) {
                    return;
                }
            }
        } catch (IOException e) {
            // client went away or idle timeout
        } finally {
            try {
                sock.close();
            } catch (IOException ignored) {
                // closing
            }
        }
    }

    /** Reads a request head (and drops any body); null at end of stream. Keys: lower-case headers and :method etc. */
    private static Map<String, String> readRequest(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length != 3) {
            throw new IOException("bad request line " + line);
        }
        Map<String, String> req = new HashMap<>();
        req.put(":method", parts[0]);
        req.put(":target", parts[1]);
        req.put(":version", parts[2]);
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int c = h.indexOf(':');
            if (c > 0) {
                req.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
        }
        if (req.containsKey("content-length")) {
            in.readNBytes(Integer.parseInt(req.get("content-length")));
        }
        return req;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            b.write(c);
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return b.toString(StandardCharsets.ISO_8859_1).replaceFirst("\r$", "");
    }

    private static void write(OutputStream out, Response r, boolean keepAlive) throws IOException {
        String reason = r.status == 200 ? "OK" : r.status == 404 ? "Not Found" : r.status == 401 ? "Unauthorized"
                : r.status == 400 ? "Bad Request" : r.status == 403 ? "Forbidden" : r.status == 502 ? "Bad Gateway" : "Error";
        String headers = "HTTP/1.1 " + r.status + " " + reason + "\r\n"
                + "Content-Type: " + r.type + "\r\n"
                + "Content-Length: " + r.body.length + "\r\n"
                + "Date: " + DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)) + "\r\n"
                + "Connection: " + (keepAlive ? "keep-alive" : "close") + "\r\n\r\n";
        out.write(headers.getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(int status, Object value) {
            return new Response(status, "application/json;charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Response route(String host, String pathAndQuery) {
        int q = pathAndQuery.indexOf('?');
        String path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        Map<String, String> query = parseQuery(q < 0 ? "" : pathAndQuery.substring(q + 1));
        if (host.equals("127.0.0.1") || host.equals("localhost")) {
            // direct requests (no proxy) are routed by path
            host = path.startsWith("/t/p/") ? HOSTS[1] : path.startsWith("/youtube/") ? HOSTS[2]
                    : path.startsWith("/vi/") ? HOSTS[3] : HOSTS[0];
        }
        switch (host) {
            case "api.themoviedb.org":
                return Tmdb.answer(path, query);
            case "www.googleapis.com":
                return YouTube.answer(path, query);
            case "image.tmdb.org":
            case "i.ytimg.com":
                return Images.answer(host, path);
            default:
                return new Response(502, "text/plain", ("no route to " + host).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int e = pair.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), StandardCharsets.UTF_8);
            m.put(k, e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- data access ----

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> all(String key) {
        return (List<Map<String, Object>>) (List<?>) data.get(key);
    }

    static Map<String, Object> byId(String key, long id) {
        for (Map<String, Object> m : all(key)) {
            if (((Number) m.get("id")).longValue() == id) {
                return m;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? new ArrayList<>() : (List<Object>) v;
    }

    static double num(Object v) {
        return ((Number) v).doubleValue();
    }

    static long id(Map<String, Object> m) {
        return ((Number) m.get("id")).longValue();
    }

    static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** A made-up 24-digit hex id, like TMDB's credit, video and review ids. */
    static String hexId(long a, long b) {
        return String.format("%012x%012x", a, b);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<String> words(String s) {
        List<String> w = new ArrayList<>();
        for (String t : s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!t.isEmpty()) {
                w.add(t);
            }
        }
        return w;
    }

    /** True when every word of the query starts some word of one of the texts. */
    static boolean matches(String query, String... texts) {
        List<String> have = new ArrayList<>();
        for (String t : texts) {
            if (t != null) {
                have.addAll(words(t));
            }
        }
        List<String> want = words(query);
        if (want.isEmpty()) {
            return false;
        }
        for (String w : want) {
            if (have.stream().noneMatch(h -> h.startsWith(w))) {
                return false;
            }
        }
        return true;
    }

    // ---- TMDB ----

    static final class Tmdb {

        static Response error(int http, int code, String message) {
            return Response.json(http, obj("status_code", code, "status_message", message, "success", false));
        }

        static Response notFound() {
            return error(404, 34, "The resource you requested could not be found.");
        }

        static Response answer(String path, Map<String, String> q) {
            // Any api_key value passes here, and only a missing key is refused. TMDB gives the
            // same 401 with status_code 7 for a key it does not know.
            if (!q.containsKey("api_key")) {
                return error(401, 7, "Invalid API key: You must be granted a valid key.");
            }
            String[] s = path.replaceAll("^/+|/+$", "").split("/");
            boolean langGiven = q.containsKey("language") && q.get("language").length() >= 2;
            // Only the first two letters of language count, so en-US and en-GB, or pt-BR and
            // pt-PT, get the same text; TMDB keeps translations per language and country. With no
            // language, or one shorter than two letters, English is used.
            String lang = langGiven ? q.get("language").substring(0, 2).toLowerCase(Locale.ROOT) : "en";
            int page;
            try {
                page = Integer.parseInt(q.getOrDefault("page", "1"));
            } catch (NumberFormatException e) {
                page = 0;
            }
            if (page < 1 || page > 500) {
                return error(400, 22, "Invalid page: Pages start at 1 and max at 500. They are expected to be an integer.");
            }
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            if (s.length == 3 && s[0].equals("3") && s[1].equals("movie")) {
                Comparator<Map<String, Object>> byPopularity = Comparator.comparingDouble(m -> -num(m.get("popularity")));
                switch (s[2]) {
                    case "popular":
                        return movieList(m -> true, byPopularity, page, lang, null);
                    case "top_rated":
                        return movieList(m -> num(m.get("vote_count")) >= 100,
                                Comparator.<Map<String, Object>>comparingDouble(m -> -num(m.get("vote_average")))
                                        .thenComparingDouble(m -> -num(m.get("vote_count"))), page, lang, null);
                    case "upcoming":
                        return movieList(m -> releaseDate(m).isAfter(today), Comparator.comparing(Tmdb::releaseDate),
                                page, lang, obj("maximum", today.plusDays(90).toString(), "minimum", today.plusDays(1).toString()));
                    case "now_playing":
                        return movieList(m -> !releaseDate(m).isAfter(today) && releaseDate(m).isAfter(today.minusDays(42)),
                                Comparator.comparing(Tmdb::releaseDate).reversed(),
                                page, lang, obj("maximum", today.toString(), "minimum", today.minusDays(41).toString()));
                    default:
                        break;
                }
            }
            long id = s.length >= 3 && s[2].matches("\\d{1,12}") ? Long.parseLong(s[2]) : -1;
            List<String> append = q.containsKey("append_to_response")
                    ? Arrays.asList(q.get("append_to_response").split(",")) : new ArrayList<>();
            if (s.length == 3 && s[0].equals("3") && s[1].equals("movie")) {
                Map<String, Object> m = byId("movies", id);
                if (m == null) {
                    return notFound();
                }
                Map<String, Object> d = movieDetails(m, lang);
                // A movie gains only videos, reviews and credits. Other names that TMDB accepts in
                // append_to_response, such as images or similar, are skipped without an error and
                // add no key.
                for (String a : append) {
                    if (a.equals("videos")) {
                        d.put("videos", obj("results", videos(m, langGiven ? lang : null)));
                    } else if (a.equals("reviews")) {
                        d.put("reviews", pageOf(reviews(m), 1, 20));
                    } else if (a.equals("credits")) {
                        d.put("credits", credits(m));
                    }
                }
                return Response.json(200, d);
            }
            if (s.length == 3 && s[0].equals("3") && s[1].equals("person")) {
                Map<String, Object> p = byId("people", id);
                if (p == null) {
                    return notFound();
                }
                Map<String, Object> d = personDetails(p);
                // A person gains only movie_credits and images. TMDB's other appends, such as
                // tv_credits or combined_credits, add nothing here.
                for (String a : append) {
                    if (a.equals("movie_credits")) {
                        d.put("movie_credits", movieCredits(p, lang));
                    } else if (a.equals("images")) {
                        d.put("images", obj("profiles", profiles(p)));
                    }
                }
                return Response.json(200, d);
            }
            if (s.length == 3 && s[1].equals("search") && s[0].equals("3")) {
                String text = q.getOrDefault("query", "");
                // Only movie and person searches exist here. TMDB's tv, multi, company, keyword
                // and collection searches fall through to the 404 with status_code 34.
                if (s[2].equals("movie")) {
                    return movieList(m -> matches(text, (String) m.get("title"), (String) m.get("original_title"),
                            translated(m, lang, "title")), Comparator.comparingDouble(m -> -num(m.get("popularity"))), page, lang, null);
                }
                if (s[2].equals("person")) {
                    List<Object> found = new ArrayList<>();
                    all("people").stream().filter(p -> matches(text, (String) p.get("name")))
                            .sorted(Comparator.comparingDouble(p -> -num(p.get("popularity"))))
                            .forEach(p -> found.add(personSummary(p, lang)));
                    return Response.json(200, pageOf(found, page, PAGE_SIZE));
                }
                return notFound();
            }
            if (s.length == 3 && s[1].equals("list") && s[0].equals("4")) {
                Map<String, Object> l = byId("lists", id);
                if (l == null) {
                    return notFound();
                }
                List<Object> items = new ArrayList<>();
                for (Object mid : list(l, "items")) {
                    Map<String, Object> summary = movieSummary(byId("movies", ((Number) mid).longValue()), lang);
                    summary.put("media_type", "movie");
                    items.add(summary);
                }
                Map<String, Object> r = obj("id", id, "name", l.get("name"), "description", l.get("description"),
                        "iso_639_1", "en", "iso_3166_1", "US", "public", true, "sort_by", "original_order.asc",
                        "created_by", obj("id", "standin", "name", "Stand-in", "username", "standin"),
                        "poster_path", null, "backdrop_path", null);
                r.putAll(pageOf(items, page, PAGE_SIZE));
                return Response.json(200, r);
            }
            return notFound();
        }

        static Response movieList(Predicate<Map<String, Object>> filter, Comparator<Map<String, Object>> order,
                                  int page, String lang, Map<String, Object> dates) {
            List<Object> results = new ArrayList<>();
            all("movies").stream().filter(filter).sorted(order).forEach(m -> results.add(movieSummary(m, lang)));
            Map<String, Object> r = new LinkedHashMap<>();
            if (dates != null) {
                r.put("dates", dates);
            }
            r.putAll(pageOf(results, page, PAGE_SIZE));
            return Response.json(200, r);
        }

        /**
         * TMDB pages its lists 20 results at a time, while movie lists, person search and v4 lists
         * here pass PAGE_SIZE, 5. So 12 matching movies give total_pages (12 + 5 - 1) / 5 = 3,
         * where TMDB would give 1.
         */
        static Map<String, Object> pageOf(List<Object> all, int page, int size) {
            int from = Math.min(all.size(), (page - 1) * size);
            int to = Math.min(all.size(), from + size);
            return obj("page", page, "results", new ArrayList<>(all.subList(from, to)),
                    "total_pages", Math.max(1, (all.size() + size - 1) / size), "total_results", all.size());
        }

        static LocalDate releaseDate(Map<String, Object> m) {
            String d = (String) m.get("date");
            if (d.startsWith("+") || d.startsWith("-")) {
                return LocalDate.now(ZoneOffset.UTC).plusDays(Long.parseLong(d));
            }
            return LocalDate.parse(d);
        }

        /** The text in the asked language when the data has it, else null. */
        @SuppressWarnings("unchecked")
        static String translated(Map<String, Object> m, String lang, String key) {
            Map<String, Object> tr = (Map<String, Object>) m.get("translations");
            Object t = tr == null || tr.get(lang) == null ? null : ((Map<String, Object>) tr.get(lang)).get(key);
            return (String) t;
        }

        static String text(Map<String, Object> m, String lang, String key) {
            String t = translated(m, lang, key);
            return t == null ? (String) m.get(key) : t;
        }

        static Object poster(Map<String, Object> m) {
            return m.containsKey("poster") ? m.get("poster") : "/" + slug((String) m.get("title")) + "-poster.jpg";
        }

        static Object backdrop(Map<String, Object> m) {
            return "/" + slug((String) m.get("title")) + "-backdrop.jpg";
        }

        static Map<String, Object> movieSummary(Map<String, Object> m, String lang) {
            return obj("adult", false, "backdrop_path", backdrop(m), "genre_ids", list(m, "genres"), "id", id(m),
                    "original_language", m.get("lang"), "original_title", m.getOrDefault("original_title", m.get("title")),
                    "overview", text(m, lang, "overview"), "popularity", m.get("popularity"), "poster_path", poster(m),
                    "release_date", releaseDate(m).toString(), "title", text(m, lang, "title"), "video", false,
                    "vote_average", m.get("vote_average"), "vote_count", m.get("vote_count"));
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> movieDetails(Map<String, Object> m, String lang) {
            Map<String, Object> d = movieSummary(m, lang);
            d.remove("genre_ids");
            List<Object> genres = new ArrayList<>();
            for (Object g : list(m, "genres")) {
                for (Map<String, Object> known : all("genres")) {
                    if (num(known.get("id")) == num(g)) {
                        genres.add(known);
                    }
                }
            }
            List<Object> companies = new ArrayList<>();
            for (Object c : list(m, "companies")) {
                companies.add(obj("id", 9000 + Math.abs(c.hashCode() % 1000), "logo_path", null, "name", c,
                        "origin_country", list(m, "countries").get(0)));
            }
            List<Object> countries = new ArrayList<>();
            for (Object c : list(m, "countries")) {
                countries.add(obj("iso_3166_1", c, "name", ((Map<String, Object>) data.get("countries")).get(c)));
            }
            boolean released = !releaseDate(m).isAfter(LocalDate.now(ZoneOffset.UTC));
            d.put("belongs_to_collection", null);
            d.put("budget", m.get("budget"));
            d.put("genres", genres);
            d.put("homepage", "");
            d.put("imdb_id", "tt9" + id(m));
            d.put("production_companies", companies);
            d.put("production_countries", countries);
            d.put("revenue", m.get("revenue"));
            d.put("runtime", m.get("runtime"));
            d.put("spoken_languages", List.of(obj("iso_639_1", m.get("lang"))));
            // Every movie dated after today is reported as Post Production, while TMDB also uses
            // Rumored, Planned, In Production and Canceled. Here homepage is always empty and
            // belongs_to_collection always null.
            d.put("status", released ? "Released" : "Post Production");
            d.put("tagline", m.get("tagline"));
            return d;
        }

        /** Videos in the asked language (all when none is asked), as TMDB filters them. */
        static List<Object> videos(Map<String, Object> m, String lang) {
            List<Object> out = new ArrayList<>();
            int i = 0;
            for (Object o : list(m, "videos")) {
                List<?> v = (List<?>) o;
                i++;
                if (lang == null || v.get(3).equals(lang)) {
                    out.add(obj("iso_639_1", v.get(3), "iso_3166_1", v.get(3).equals("en") ? "US" : "IN", "name", v.get(1),
                            "key", v.get(0), "site", "YouTube", "size", 1080, "type", v.get(2), "official", true,
                            "published_at", releaseDate(m).minusDays(30L * i) + "T10:00:00.000Z", "id", hexId(id(m), 500 + i)));
                }
            }
            return out;
        }

        static List<Object> reviews(Map<String, Object> m) {
            List<Object> out = new ArrayList<>();
            int i = 0;
            for (Object o : list(m, "reviews")) {
                List<?> r = (List<?>) o;
                String rid = hexId(id(m), 900 + (++i));
                String when = releaseDate(m).plusDays(7L * i) + "T12:00:00.000Z";
                out.add(obj("author", r.get(0), "author_details", obj("name", "", "username", r.get(0), "avatar_path", null,
                        "rating", r.get(2)), "content", r.get(1), "created_at", when, "id", rid, "updated_at", when,
                        "url", "https://www.themoviedb.org/review/" + rid));
            }
            return out;
        }

        static Map<String, Object> credits(Map<String, Object> m) {
            List<Object> cast = new ArrayList<>();
            List<Object> crew = new ArrayList<>();
            int i = 0;
            for (Object o : list(m, "cast")) {
                List<?> c = (List<?>) o;
                Map<String, Object> p = byId("people", ((Number) c.get(0)).longValue());
                Map<String, Object> e = personSummary(p, null);
                e.put("cast_id", i + 1);
                e.put("character", c.get(1));
                e.put("credit_id", hexId(id(m), id(p) * 10 + i));
                e.put("order", i++);
                cast.add(e);
            }
            for (Object o : list(m, "crew")) {
                List<?> c = (List<?>) o;
                Map<String, Object> p = byId("people", ((Number) c.get(0)).longValue());
                Map<String, Object> e = personSummary(p, null);
                e.put("credit_id", hexId(id(m), id(p) * 10 + (i++)));
                e.put("department", c.get(2));
                e.put("job", c.get(1));
                crew.add(e);
            }
            return obj("cast", cast, "crew", crew);
        }

        static Object profilePath(Map<String, Object> p) {
            return num(p.get("pictures")) > 0 ? "/" + slug((String) p.get("name")) + "-profile.jpg" : null;
        }

        /** A person as search results and credits list them; known_for only when lang is given (search). */
        static Map<String, Object> personSummary(Map<String, Object> p, String lang) {
            Map<String, Object> s = obj("adult", false, "gender", p.get("gender"), "id", id(p),
                    "known_for_department", p.getOrDefault("department", "Acting"), "name", p.get("name"),
                    "original_name", p.get("name"), "popularity", p.get("popularity"), "profile_path", profilePath(p));
            if (lang != null) {
                List<Object> known = new ArrayList<>();
                for (Object c : (List<?>) movieCredits(p, lang).get("cast")) {
                    if (known.size() < 3) {
                        known.add(c);
                    }
                }
                s.put("known_for", known);
            }
            return s;
        }

        static Map<String, Object> personDetails(Map<String, Object> p) {
            return obj("adult", false, "also_known_as", p.get("also_known_as"), "biography", p.get("biography"),
                    "birthday", p.get("birthday"), "deathday", p.get("deathday"), "gender", p.get("gender"),
                    "homepage", null, "id", id(p), "imdb_id", p.get("imdb_id"),
                    "known_for_department", p.getOrDefault("department", "Acting"), "name", p.get("name"),
                    "place_of_birth", p.get("place_of_birth"), "popularity", p.get("popularity"),
                    "profile_path", profilePath(p));
        }

        /** The person's cast and crew credits, newest first, each a movie summary with the role. */
        static Map<String, Object> movieCredits(Map<String, Object> p, String lang) {
            List<Object> cast = new ArrayList<>();
            List<Object> crew = new ArrayList<>();
            List<Map<String, Object>> movies = new ArrayList<>(all("movies"));
            movies.sort(Comparator.comparing(Tmdb::releaseDate).reversed());
            for (Map<String, Object> m : movies) {
                int i = 0;
                for (Object o : list(m, "cast")) {
                    List<?> c = (List<?>) o;
                    if (((Number) c.get(0)).longValue() == id(p)) {
                        Map<String, Object> e = movieSummary(m, lang);
                        e.put("character", c.get(1));
                        e.put("credit_id", hexId(id(m), id(p) * 10 + i));
                        e.put("order", i);
                        cast.add(e);
                    }
                    i++;
                }
                for (Object o : list(m, "crew")) {
                    List<?> c = (List<?>) o;
                    if (((Number) c.get(0)).longValue() == id(p)) {
                        Map<String, Object> e = movieSummary(m, lang);
                        e.put("credit_id", hexId(id(m), id(p) * 10 + i));
                        e.put("department", c.get(2));
                        e.put("job", c.get(1));
                        crew.add(e);
                    }
                    i++;
                }
            }
            return obj("cast", cast, "crew", crew);
        }

        static List<Object> profiles(Map<String, Object> p) {
            List<Object> out = new ArrayList<>();
            int n = (int) num(p.get("pictures"));
            for (int i = 0; i < n; i++) {
                String file = i == 0 ? (String) profilePath(p) : "/" + slug((String) p.get("name")) + "-" + (i + 1) + ".jpg";
                out.add(obj("aspect_ratio", 0.667, "height", 750, "iso_639_1", null, "file_path", file,
                        "vote_average", 5.3 - i * 0.1, "vote_count", 3 - i, "width", 500));
            }
            return out;
        }
    }

    // ---- YouTube Data API ----

    static final class YouTube {

        static Response error(int code, String message, String domain, String reason) {
            return Response.json(code, obj("error", obj("code", code, "message", message,
                    "errors", List.of(obj("message", message, "domain", domain, "reason", reason)))));
        }

        @SuppressWarnings("unchecked")
        static Response answer(String path, Map<String, String> q) {
            // Only the playlistItems path is answered; every other YouTube Data API path, such as
            // videos or search, gets 404 notFound here.
            if (!path.equals("/youtube/v3/playlistItems")) {
                return error(404, "Not Found", "global", "notFound");
            }
            // Any key value is taken here, and only a missing one gets 403. YouTube also rejects a
            // key it does not know.
            if (!q.containsKey("key")) {
                return error(403, "The request is missing a valid API key.", "global", "forbidden");
            }
            if (!q.containsKey("part")) {
                return error(400, "Required parameter: part", "global", "required");
            }
            Map<String, Object> pl = null;
            for (Map<String, Object> p : all("playlists")) {
                if (p.get("id").equals(q.get("playlistId"))) {
                    pl = p;
                }
            }
            if (pl == null) {
                return error(404, "The playlist identified with the request's <code>playlistId</code> parameter cannot be found.",
                        "youtube.playlistItem", "playlistNotFound");
            }
            // the app sends no maxResults and no pageToken: the first page, at YouTube's default size
            int max = 5;
            List<Object> videos = list(pl, "videos");
            List<String> parts = Arrays.asList(q.get("part").split(","));
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Math.min(videos.size(), max); i++) {
                List<?> v = (List<?>) videos.get(i);
                String vid = (String) v.get(0);
                Map<String, Object> item = obj("kind", "youtube#playlistItem", "etag", hexId(i, vid.hashCode() & 0xffffffL),
                        "id", pl.get("id") + "." + i);
                // Of the parts YouTube offers for playlist items, only snippet fills anything
                // here; contentDetails or status add nothing, unlike YouTube.
                if (parts.contains("snippet")) {
                    Map<String, Object> thumbs = obj(
                            "default", thumb(vid, "default", 120, 90),
                            "medium", thumb(vid, "mqdefault", 320, 180),
                            "high", thumb(vid, "hqdefault", 480, 360));
                    item.put("snippet", obj("publishedAt", v.get(2), "channelId", pl.get("channelId"), "title", v.get(1),
                            "description", "", "thumbnails", thumbs, "channelTitle", pl.get("channelTitle"),
                            "playlistId", pl.get("id"), "position", i,
                            "resourceId", obj("kind", "youtube#video", "videoId", vid),
                            "videoOwnerChannelTitle", pl.get("channelTitle"), "videoOwnerChannelId", pl.get("channelId")));
                }
                items.add(item);
            }
            Map<String, Object> r = obj("kind", "youtube#playlistItemListResponse", "etag", hexId(0, videos.size()));
            r.put("items", items);
            // No nextPageToken is ever given. With 8 videos, the answer reports totalResults 8 yet
            // only the first 5 can be reached, where YouTube would add a token for the remaining
            // 3.
            r.put("pageInfo", obj("totalResults", videos.size(), "resultsPerPage", max));
            return new Response(200, "application/json; charset=UTF-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
        }

        static Map<String, Object> thumb(String vid, String name, int w, int h) {
            return obj("url", "https://i.ytimg.com/vi/" + vid + "/" + name + ".jpg", "width", w, "height", h);
        }
    }

    // ---- images ----

    static final class Images {
        private static final Map<String, byte[]> cache = new ConcurrentHashMap<>();

        static Response answer(String host, String path) {
            int w;
            int h;
            String file;
            if (host.equals("image.tmdb.org")) {
                java.util.regex.Matcher m = java.util.regex.Pattern
                        .compile("/t/p/w(\\d+)/([A-Za-z0-9._-]+\\.(?:jpg|png))").matcher(path);
                if (!m.matches()) {
                    return new Response(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                }
                file = m.group(2);
                boolean wide = file.contains("backdrop");
                // TMDB sends a JPEG photo at the requested width and also serves an original size.
                // Here the answer is one solid-colour PNG, even under a .jpg name, at most 500
                // pixels wide and 3:2 tall, or 16:9 for backdrops. For example, w185 gives 185 by
                // 277 (185 * 3 / 2 rounded down), and w780 on a backdrop gives 500 by 281. A path
                // without w and digits, such as original, gets 404.
                w = Math.min(500, Integer.parseInt(m.group(1)));
                h = wide ? w * 9 / 16 : w * 3 / 2;
            } else {
                java.util.regex.Matcher m = java.util.regex.Pattern
                        .compile("/vi/([A-Za-z0-9_-]{11})/mqdefault\\.jpg").matcher(path);
                if (!m.matches()) {
                    return new Response(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                }
                file = m.group(1);
                // Only the mqdefault size is drawn, at 320 by 180. The default and hqdefault
                // thumbnails that the playlist answer links to get 404 here, while YouTube serves
                // them.
                w = 320;
                h = 180;
            }
            int fw = Math.max(1, w);
            int fh = Math.max(1, h);
            byte[] png = cache.computeIfAbsent(fw + "x" + fh + file, k -> draw(fw, fh, file));
            return new Response(200, "image/png", png);
        }

        /** One solid colour per file name. */
        static byte[] draw(int w, int h, String file) {
            float hue = (file.hashCode() & 0xffff) / 65536f;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(hue, 0.45f, 0.7f);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
    }

    // ---- a small JSON reader and writer ----

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(Object o) {
            return (Map<String, Object>) o;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) {
                throw j.fail("end of input");
            }
            return v;
        }

        private IllegalArgumentException fail(String wanted) {
            return new IllegalArgumentException("stand-in data: " + wanted + " expected at offset " + i);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean take(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private Object value() {
            ws();
            if (i >= s.length()) {
                throw fail("value");
            }
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (take('}')) {
                    return m;
                }
                do {
                    ws();
                    String k = string();
                    if (!take(':')) {
                        throw fail("':'");
                    }
                    m.put(k, value());
                } while (take(','));
                if (!take('}')) {
                    throw fail("'}'");
                }
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (take(']')) {
                    return l;
                }
                do {
                    l.add(value());
                } while (take(','));
                if (!take(']')) {
                    throw fail("']'");
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (String lit : new String[]{"true", "false", "null"}) {
                if (s.startsWith(lit, i)) {
                    i += lit.length();
                    return lit.equals("null") ? null : Boolean.valueOf(lit);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw fail("value");
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            if (i >= s.length() || s.charAt(i) != '"') {
                throw fail("string");
            }
            StringBuilder b = new StringBuilder();
            for (i++; s.charAt(i) != '"'; i++) {
                char c = s.charAt(i);
                if (c == '\\') {
                    char e = s.charAt(++i);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
            i++;
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(first ? "" : ",");
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    b.append(first ? "" : ",");
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else {
                b.append(v);
            }
        }
    }
}
