// Stand-in for the app's API server: answers the app's requests from stubs/server/data.json inside the test JVM.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    public static final String DATA_FILE = "stubs/server/data.json";
    public static final String KEYSTORE = "target/stub-keystore.p12";
    static final String IMG = "http://img.stubcdn.example/";
    static final String DL = "http://dl.stubcdn.example/";
    static final String WEB = "http://www.stubgames.example/";
    static final String CHECK_BASE = "http://www.company-site.example/cn_verify/";
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAIgBJqV4BqZKTpNL+ctFu7FJ62wDjedkow2N9Ze+d6o2pXH2cXKwjmSGyYejhNThdTAU1C2hsBJQ8Vve4q4miJ5HYIaC8MoGViqEA/Ay8VeDttKdBvGvXVaz/jIDhWxgJdbY9y8sCvV9y39c71hxDgYPx35dh2JBvjCmqve3qS5HAgMBAAECgYBDFxZCYAAfvd4fCUaTALZDEazhnqs8r0dD43h4P4v2WniozCJQqknDyz3U/FQFU6akblHwpKcfkfBOGpgFwpp3iFEYUahe8sWHQCOCzN6lmCgRKntN1xhlDAkfmirlYEpkxWKeTUtcZXPLbJ/nOXm8S/QV6HJu9uLODdQVrzzNgQJBAKUL3cA7y49tVAUtuWu9Ha7bvr4GuBP0SDuSq45ZvTNvdUBE1ukEiXEERkr9kcgI3CKEEDz41rJfvu9H0GeoYEECQQDS9CqMVSB1Ng9MUW18EaRKXsr33pOPHm4+BuoeZRLqa3qU1E1ZxyGZ0I1QCA9js4BOIujedSmvC4uEnLvEg2yHAkBsGdqTZ1bLyXLntWwmKgcAGYPUWPhGcZDCHC3rndFzmAQ3JR+SHdubv43+3hiW6V6t6Mvt85pD2LxpYyMYUctBAkEAwvCjiP75eZc1V98/f5GF8rvacGgcj/sdAPC+1MuuSTZ9Fp+Bw18DK/LPQ4/POOEdxhb4fupiVMIkca2szpJsbQJAOFcteEXyHWJskBQ8Mp6ivhrnzedD5zgNN1TFOCRcXh+TL6o9blU9d+ODip6gxVVaWkwIZuN8+sPoIEyd95FY2g==";

    private static boolean started;
    private static Data data;
    private static Map<Integer, LinkedList<String>> pools;
    private static Map<String, User> users;
    private static Map<String, List<Held>> imeiCodes;
    private static Map<Integer, Integer> weedCount;
    private static List<Map<String, String>> feedback;
    private static List<String> crashReports;
    private static Map<String, String> checks;
    private static String lastCheckToken;
    private static int nextUserId, nextToken, version;
    private static boolean must;
    private static volatile int apkDelay;
    private static volatile boolean apkChunked;
    private static String updateBase;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- data and state ----
    static class Cat { int id; String name; }
    static class Game {
        String id, title, packageName, size, version, content, inputtime, kftime, kfname, amount;
        int cat, downloads; float score; boolean focus; String[] tags;
    }
    static class Gift {
        int id, typeid, total, left, amount; String gameid, haoname, gift, starttime, endtime, exchange;
    }
    static class News { String id, gameid, catname, title, description, time, content; }
    static class Focus { String id, title, linked, inputtime; }
    static class Update { int version; String notice; }
    static class CoinRule { String amount_condition_name; int amount_condition_time, amount_condition_type; }
    static class Data {
        List<Cat> categories; CoinRule coin_rule; List<Game> games; List<Focus> focus; Focus boot;
        List<News> news; Map<String, String> gift_types; List<Gift> gifts; List<Integer> weedout;
        List<String> keywords, share_texts; Map<String, Integer> share_rewards; int signin_coins; Update update;
    }
    static class User {
        String userid, username, password, email, signDay;
        int coins, installCoins;
        List<Record> records = new ArrayList<Record>();
        List<Record> messages = new ArrayList<Record>();
        List<Held> gifts = new ArrayList<Held>();
        Set<String> paidGames = new HashSet<String>();
    }
    static class Record { int amount; long time; String note, gameid, picurl; }
    static class Held { Gift gift; String code; long time; }

    /** Starts the HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443) listeners once; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        if (data == null) reset();
        try {
            final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "api-stub");
                    t.setDaemon(true);
                    return t;
                }
            });
            HttpHandler handler = new HttpHandler() {
                public void handle(HttpExchange ex) {
                    serve(ex);
                }
            };
            final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", handler);
            http.setExecutor(pool);
            HttpsServer https = null;
            File ks = new File(KEYSTORE);
            if (ks.isFile()) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                FileInputStream in = new FileInputStream(ks);
                try {
                    store.load(in, "changeit".toCharArray());
                } finally {
                    in.close();
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, "changeit".toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", handler);
                https.setExecutor(pool);
            } else {
                System.err.println("ApiServer: " + KEYSTORE + " missing, no HTTPS listener");
            }
            final HttpsServer httpsServer = https;
            // the servers' dispatcher threads take the daemon flag of the thread that starts them
            Thread starter = new Thread(new Runnable() {
                public void run() {
                    http.start();
                    if (httpsServer != null) httpsServer.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in could not start", e);
        }
    }

    /** Reloads the data and forgets every account, claim, coin, record, sign-in, feedback and crash report. */
    public static synchronized void reset() {
        try {
            InputStreamReader r = new InputStreamReader(new FileInputStream(DATA_FILE), "UTF-8");
            try {
                data = GSON.fromJson(r, Data.class);
            } finally {
                r.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
        pools = new HashMap<Integer, LinkedList<String>>();
        for (Gift g : data.gifts) {
            LinkedList<String> codes = new LinkedList<String>();
            for (int i = 0; i < g.left; i++) codes.add(code(g, i));
            pools.put(g.id, codes);
        }
        users = new LinkedHashMap<String, User>();
        imeiCodes = new HashMap<String, List<Held>>();
        weedCount = new HashMap<Integer, Integer>();
        feedback = new ArrayList<Map<String, String>>();
        crashReports = new ArrayList<String>();
        checks = new HashMap<String, String>();
        lastCheckToken = null;
        nextUserId = 1001;
        nextToken = 1;
        version = data.update.version;
        must = false;
        apkDelay = 0;
        apkChunked = false;
        updateBase = DL;
    }

    // ---- accessors for tests ----
    /** The feedback kept, oldest first: maps with message, email, version_code. */
    public static synchronized List<Map<String, String>> feedback() {
        return new ArrayList<Map<String, String>>(feedback);
    }

    /** The crash report bodies posted to /cpi/crash, oldest first. */
    public static synchronized List<String> crashReports() {
        return new ArrayList<String>(crashReports);
    }

    /** A user's current coins, or -1 for an unknown user name. */
    public static synchronized int coins(String username) {
        User u = byName(username);
        return u == null ? -1 : u.coins;
    }

    /** A user's id, or null for an unknown user name. */
    public static synchronized String userId(String username) {
        User u = byName(username);
        return u == null ? null : u.userid;
    }

    /** Codes left in a gift's pool, or -1 for an unknown gift. */
    public static synchronized int remain(int giftId) {
        LinkedList<String> p = pools.get(giftId);
        return p == null ? -1 : p.size();
    }

    /** The version that version.xml announces. */
    public static synchronized int version() {
        return version;
    }

    public static synchronized void setVersion(int v) {
        version = v;
    }

    /** Whether version.xml marks the update as required (false after reset). */
    public static synchronized void setMust(boolean m) {
        must = m;
    }

    /** A pause in milliseconds after each 8 KB of an APK sent, as on a slow link (0 after reset). */
    public static void setApkDelay(int millis) {
        apkDelay = millis;
    }

    /** Sends APKs chunked, with no Content-Length (false after reset). */
    public static void setApkChunked(boolean chunked) {
        apkChunked = chunked;
    }

    /** Where version.xml's update link points, e.g. "https://api.portal.example/" (the APK host after reset). */
    public static synchronized void setUpdateBase(String base) {
        updateBase = base;
    }

    /** The tiles (four indices, e.g. "3705") that the last picture check asks for, or null. */
    public static synchronized String lastCheckAnswer() {
        return lastCheckToken == null ? null : checks.get(lastCheckToken);
    }

    // ---- HTTP ----
    static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/index.php")) {
                Map<String, String> f = form(new String(body, "UTF-8"));
                if ("qd".equals(q.get("a"))) {
                    send(ex, 200, "text/html; charset=utf-8", signIn(f.get("p")));
                } else if (f.get("sn") != null) {
                    send(ex, 200, "text/html; charset=utf-8", api(f.get("sn"), f.get("info")));
                } else {
                    send(ex, 400, "text/plain; charset=utf-8", "missing sn");
                }
            } else if (path.equals("/phpsso_server/version.xml")) {
                send(ex, 200, "text/xml; charset=utf-8", versionXml());
            } else if (path.startsWith("/cn_verify/")) {
                check(ex, path.substring(11), q, form(new String(body, "UTF-8")));
            } else if (path.equals("/cpi/crash")) {
                send(ex, 200, "application/json; charset=utf-8", crash(new String(body, "UTF-8")));
            } else if (path.startsWith("/apk/") || path.startsWith("/update/")) {
                apk(ex, path);
            } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
                send(ex, 200, "image/png", Media.placeholder(path));
            } else if (path.endsWith(".html") && (path.startsWith("/game/") || path.startsWith("/news/"))) {
                String page = page(path);
                if (page == null) send(ex, 404, "text/plain; charset=utf-8", "not found");
                else send(ex, 200, "text/html; charset=utf-8", page);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws Exception {
        send(ex, code, type, body.getBytes("UTF-8"));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Parses a urlencoded form or query; the first value of a repeated name wins. */
    static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.length() == 0) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!m.containsKey(k)) m.put(k, v);
        }
        return m;
    }

    static void apk(HttpExchange ex, String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        File file = null;
        if (path.startsWith("/apk/") && name.endsWith(".apk")) {
            String pkg = name.substring(0, name.length() - 4);
            Game g = null;
            synchronized (ApiServer.class) {
                for (Game x : data.games) if (x.packageName.equals(pkg)) g = x;
            }
            if (g != null) file = Media.apk(g.packageName, 1, g.version, g.title);
        } else if (name.matches("game-center-\\d+\\.apk")) {
            int v = Integer.parseInt(name.replaceAll("\\D", ""));
            file = Media.apk("com.game.alarm", v, v + ".0", "Game Center");
        }
        if (file == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such apk");
            return;
        }
        long len = file.length(), start = 0, end = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.trim().startsWith("bytes=");
        if (partial) {
            String[] se = range.trim().substring(6).split("-", -1);
            start = se[0].trim().length() == 0 ? len - Long.parseLong(se[1].trim()) : Long.parseLong(se[0].trim());
            if (se[0].trim().length() > 0 && se[1].trim().length() > 0) end = Math.min(end, Long.parseLong(se[1].trim()));
            if (start < 0 || start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain; charset=utf-8", "bad range");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        long count = end - start + 1;
        ex.sendResponseHeaders(partial ? 206 : 200, apkChunked ? 0 : count);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        OutputStream out = ex.getResponseBody();
        try {
            raf.seek(start);
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
                if (apkDelay > 0) Thread.sleep(apkDelay);
            }
        } finally {
            raf.close();
            out.close();
        }
    }

    // ---- RSA ----
    static PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    /** Decrypts the client's Base64 text (128-byte blocks encrypted with the public key). */
    static String decrypt(String b64) throws Exception {
        byte[] in = Base64.getMimeDecoder().decode(b64);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, privateKey());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += 128) out.write(c.doFinal(in, off, Math.min(128, in.length - off)));
        return new String(out.toByteArray(), "UTF-8");
    }

    /** Splits text into pieces of at most 117 UTF-8 bytes (whole characters), each encrypted with the private key. */
    static List<String> encryptPieces(String text) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, privateKey());
        List<String> out = new ArrayList<String>();
        int i = 0;
        while (i < text.length()) {
            int j = i, bytes = 0;
            while (j < text.length()) {
                int cp = text.codePointAt(j);
                int n = new String(Character.toChars(cp)).getBytes("UTF-8").length;
                if (bytes + n > 117) break;
                bytes += n;
                j += Character.charCount(cp);
            }
            out.add(Base64.getEncoder().encodeToString(c.doFinal(text.substring(i, j).getBytes("UTF-8"))));
            i = j;
        }
        return out;
    }

    // ---- the API ----
    static synchronized String api(String snText, String infoText) throws Exception {
        int sn = Integer.parseInt(snText.trim());
        JsonObject info = null;
        if (infoText != null && infoText.trim().length() > 0) {
            JsonElement e = JsonParser.parseString(infoText);
            if (e.isJsonObject()) info = e.getAsJsonObject();
        }
        if (info != null && info.has("content") && info.get("content").isJsonPrimitive()) {
            info = JsonParser.parseString(decrypt(info.get("content").getAsString())).getAsJsonObject();
        }
        int size = num(str(info, "size"), 0);
        switch (sn) {
            case 1: return giftList(info, size);
            case 2: return heldPage(imeiCodes.get(str(info, "imei")), size);
            case 4: return json(page(gameJsons(sorted(data.games, str(info, "order"))), size, 10));
            case 6: return json(page(gameJsons(hotOpen()), size, 10));
            case 8: return gameGifts(str(info, "id"));
            case 9: return gameDetails(game(str(info, "id")));
            case 11: return giftDetails(gift(num(str(info, "id"), -1)));
            case 13: return json(page(newsList(), size, 10));
            case 14: return newsDetail(str(info, "id"));
            case 16: return giftSearch(str(info, "keyword"), size);
            case 19: return feedback(info);
            case 20: return json(page(gameJsons(sorted(data.games, "time")), size, 10));
            case 24: return info == null ? json(categories()) : json(page(gameJsons(sorted(inCategory(num(str(info, "youximoshi"), -1)), str(info, "order"))), size, 10));
            case 27: return weedOut(num(str(info, "haoid"), -1));
            case 29: return weedOutList(size);
            case 36: return json(page(gameJsons(data.games), size, 25));
            case 37: return focusPics();
            case 38: return claimByImei(num(str(info, "haoid"), -1), str(info, "imei"));
            case 40: return info == null ? keywords() : json(page(gameJsons(titled(str(info, "keyword"))), size, 10));
            case 50: return login(str(info, "username"), str(info, "password"));
            case 51: return register(str(info, "username"), str(info, "password"), str(info, "email"));
            case 54: return costRecords(user(str(info, "userid")), size);
            case 56: return installCoins(user(str(info, "userid")), str(info, "gamename"));
            case 57: return user(str(info, "userid")) == null ? heldPage(null, size) : heldPage(user(str(info, "userid")).gifts, size);
            case 58: return claimByUser(num(str(info, "haoid"), -1), user(str(info, "userid")));
            case 60: return json(page(gameJsons(coinGames()), size, 10));
            case 61: return messages(user(str(info, "userid")), size);
            case 64: return shareCoins(user(str(info, "userid")), str(info, "type"));
            case 66: return json(page(gameJsons(user(str(info, "userid")) == null ? new ArrayList<Game>() : focusGames()), size, 10));
            case 68: return bootMessage();
            case 69: return shareTexts();
            default: throw new IllegalArgumentException("unknown sn " + sn);
        }
    }

    static String json(Object o) {
        return GSON.toJson(o);
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static Map<String, Object> page(List<?> all, int offset, int step) {
        return page(all, offset, step, "isover");
    }

    static Map<String, Object> page(List<?> all, int offset, int step, String overKey) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = Math.min(all.size(), from + step);
        m.put("list", new ArrayList<Object>(all.subList(from, to)));
        m.put(overKey, to >= all.size() ? 1 : 0);
        return m;
    }

    static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- games ----
    static Game game(String id) {
        for (Game g : data.games) if (g.id.equals(id)) return g;
        return null;
    }

    static String catName(int id) {
        for (Cat c : data.categories) if (c.id == id) return c.name;
        return "";
    }

    static String icon(Game g) {
        return IMG + "icon/" + g.id + ".png";
    }

    static String download(Game g) {
        return DL + "apk/" + g.packageName + ".apk";
    }

    static List<Game> sorted(List<Game> games, String order) {
        List<Game> list = new ArrayList<Game>(games);
        final boolean byTime = "time".equals(order);
        Collections.sort(list, new Comparator<Game>() {
            public int compare(Game a, Game b) {
                return byTime ? b.inputtime.compareTo(a.inputtime) : b.downloads - a.downloads;
            }
        });
        return list;
    }

    static List<Game> inCategory(int cat) {
        List<Game> list = new ArrayList<Game>();
        for (Game g : data.games) if (g.cat == cat) list.add(g);
        return list;
    }

    static List<Game> hotOpen() {
        List<Game> list = new ArrayList<Game>();
        for (Game g : data.games) if (g.kftime != null) list.add(g);
        Collections.sort(list, new Comparator<Game>() {
            public int compare(Game a, Game b) {
                return b.kftime.compareTo(a.kftime);
            }
        });
        return list;
    }

    static List<Game> coinGames() {
        List<Game> list = new ArrayList<Game>();
        for (Game g : data.games) if (g.amount != null) list.add(g);
        return list;
    }

    static List<Game> focusGames() {
        List<Game> list = new ArrayList<Game>();
        for (Game g : data.games) if (g.focus) list.add(g);
        return list;
    }

    static List<Game> titled(String keyword) {
        List<Game> list = new ArrayList<Game>();
        if (keyword != null && keyword.trim().length() > 0)
            for (Game g : data.games) if (g.title.contains(keyword.trim())) list.add(g);
        return list;
    }

    static List<Object> gameJsons(List<Game> games) {
        List<Object> list = new ArrayList<Object>();
        for (Game g : games) list.add(gameJson(g));
        return list;
    }

    static Map<String, Object> gameJson(Game g) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", g.id);
        m.put("title", g.title);
        m.put("gamename", g.title);
        m.put("version", g.version);
        m.put("picurl", icon(g));
        m.put("androiddownload", download(g));
        m.put("content", g.content);
        m.put("size", g.size);
        m.put("downloads", g.downloads);
        m.put("youximoshi", catName(g.cat));
        m.put("youxiticai", g.tags.length > 0 ? g.tags[0] : "");
        m.put("inputtime", g.inputtime);
        if (g.kftime != null) {
            m.put("kftime", g.kftime);
            m.put("kfname", g.kfname);
        }
        if (g.amount != null) {
            m.put("amount_condition_name", data.coin_rule.amount_condition_name);
            m.put("amount_condition_time", data.coin_rule.amount_condition_time);
            m.put("amount_condition_type", data.coin_rule.amount_condition_type);
            m.put("amount", g.amount);
        }
        return m;
    }

    static String gameDetails(Game g) {
        if (g == null) return "null";
        Map<String, Object> m = gameJson(g);
        m.put("url", WEB + "game/" + g.id + ".html");
        m.put("tag", g.tags);
        m.put("score", g.score);
        m.put("views", g.downloads * 3);
        m.put("zuixinbanben", g.version);
        m.put("zhichiyuyan", "中文");
        m.put("inputime", g.inputtime);
        m.put("description", "<p>" + g.content + "</p><p>类型：" + catName(g.cat) + "，题材：" + join(g.tags) + "</p>");
        List<Object> shots = new ArrayList<Object>();
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> s = new LinkedHashMap<String, Object>();
            s.put("fileurl", IMG + "shot/" + g.id + "_" + i + ".png");
            s.put("filename", g.id + "_" + i + ".png");
            shots.add(s);
        }
        m.put("youxijietu_all", shots);
        List<Game> similar = inCategory(g.cat);
        similar.remove(g);
        m.put("similar_game", gameJsons(similar.subList(0, Math.min(4, similar.size()))));
        return json(m);
    }

    static String join(String[] a) {
        StringBuilder sb = new StringBuilder();
        for (String s : a) sb.append(sb.length() > 0 ? "、" : "").append(s);
        return sb.toString();
    }

    static List<Object> categories() {
        List<Object> list = new ArrayList<Object>();
        for (Cat c : data.categories) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("youximosi", c.id);
            m.put("youximosi_name", c.name);
            m.put("pic", IMG + "cat/" + c.id + ".png");
            m.put("count", inCategory(c.id).size());
            list.add(m);
        }
        return list;
    }

    static String keywords() {
        List<Object> list = new ArrayList<Object>();
        for (String k : data.keywords) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("keyword", k);
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("list", list);
        return json(m);
    }

    static String focusPics() {
        List<Object> list = new ArrayList<Object>();
        for (Focus f : data.focus) list.add(picEntry(f, "focus/"));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("list", list);
        return json(m);
    }

    static Map<String, Object> picEntry(Focus f, String dir) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", f.id);
        m.put("title", f.title);
        m.put("thumb", IMG + dir + f.id + ".png");
        m.put("inputtime", f.inputtime);
        m.put("url", f.linked.startsWith("http") ? f.linked : "");
        m.put("linked", f.linked);
        return m;
    }

    static String bootMessage() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("list", Collections.singletonList(picEntry(data.boot, "boot/")));
        return json(m);
    }

    static String shareTexts() {
        Map<String, Object> texts = new LinkedHashMap<String, Object>();
        for (int i = 0; i < data.share_texts.size(); i++) texts.put("msg[" + i + "]", data.share_texts.get(i));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("list", texts);
        return json(m);
    }

    // ---- news ----
    static List<Object> newsList() {
        List<News> all = new ArrayList<News>(data.news);
        Collections.sort(all, new Comparator<News>() {
            public int compare(News a, News b) {
                return b.time.compareTo(a.time);
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (News n : all) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", n.id);
            m.put("catname", n.catname);
            m.put("title", n.title);
            m.put("thumb", IMG + "news/" + n.id + ".png");
            m.put("description", n.description);
            m.put("time", n.time);
            m.put("url", WEB + "news/" + n.id + ".html");
            m.put("flag", "0");
            list.add(m);
        }
        return list;
    }

    static News news(String id) {
        for (News n : data.news) if (n.id.equals(id)) return n;
        return null;
    }

    static String newsDetail(String id) {
        News n = news(id);
        if (n == null) return "null";
        Game g = game(n.gameid);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("title", n.title);
        m.put("time", n.time);
        m.put("content", n.content);
        m.put("url", WEB + "news/" + n.id + ".html");
        if (g != null) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("id", g.id);
            r.put("title", g.title);
            r.put("version", g.version);
            r.put("picurl", icon(g));
            r.put("androiddownload", download(g));
            r.put("content", g.content);
            r.put("size", g.size);
            r.put("good", String.valueOf(Math.round(g.score * 10)));
            r.put("bad", String.valueOf(100 - Math.round(g.score * 10)));
            r.put("downloads", g.downloads);
            m.put("relation_game", r);
        }
        return json(m);
    }

    static String page(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        String title, body;
        synchronized (ApiServer.class) {
            if (path.startsWith("/game/")) {
                Game g = game(id);
                if (g == null) return null;
                title = g.title;
                body = "<p>" + g.content + "</p><p>" + catName(g.cat) + " · " + g.size + " MB · " + g.downloads + "次下载</p>";
            } else {
                News n = news(id);
                if (n == null) return null;
                title = n.title;
                body = n.content;
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // ---- gifts ----
    /** Code i of a gift: codes below `left` start in the pool; the others were handed out before (weed-out codes). */
    static String code(Gift g, int i) {
        long n = (g.id * 2654435761L + i * 40503L) & 0xFFFFFFFFL;
        String s = Long.toString(n, 36).toUpperCase();
        while (s.length() < 7) s = "0" + s;
        return "G" + g.id + "-" + s;
    }

    static Gift gift(int id) {
        for (Gift g : data.gifts) if (g.id == id) return g;
        return null;
    }

    static String times(Gift g) {
        return date(Long.parseLong(g.starttime), "yyyy-MM-dd") + " - " + date(Long.parseLong(g.endtime), "yyyy-MM-dd");
    }

    static Map<String, Object> giftJson(Gift g) {
        Game game = game(g.gameid);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", g.id);
        m.put("haoid", String.valueOf(g.id));
        m.put("title", g.haoname);
        m.put("haoname", g.haoname);
        m.put("gift", g.gift);
        m.put("typeid", g.typeid);
        m.put("typename", data.gift_types.get(String.valueOf(g.typeid)));
        m.put("picurl", icon(game));
        m.put("androiddownload", download(game));
        m.put("times", times(g));
        m.put("gameid", g.gameid);
        m.put("gamename", game.title);
        m.put("total", g.total);
        m.put("remain", pools.get(g.id).size());
        m.put("amount", g.amount);
        return m;
    }

    static List<Object> giftJsons(List<Gift> gifts) {
        List<Object> list = new ArrayList<Object>();
        for (Gift g : gifts) list.add(giftJson(g));
        return list;
    }

    static List<Gift> newestGifts() {
        List<Gift> all = new ArrayList<Gift>(data.gifts);
        Collections.sort(all, new Comparator<Gift>() {
            public int compare(Gift a, Gift b) {
                return b.starttime.equals(a.starttime) ? b.id - a.id : b.starttime.compareTo(a.starttime);
            }
        });
        return all;
    }

    static String giftList(JsonObject info, int size) {
        int type = num(str(info, "type"), 3);
        List<Gift> list = new ArrayList<Gift>();
        for (Gift g : newestGifts()) if (type == 3 || g.typeid == type) list.add(g);
        return json(page(giftJsons(list), size, 10));
    }

    static String giftSearch(String keyword, int size) {
        List<Gift> list = new ArrayList<Gift>();
        String k = keyword == null ? "" : keyword.trim();
        if (k.length() > 0)
            for (Gift g : newestGifts()) if (g.haoname.contains(k) || game(g.gameid).title.contains(k)) list.add(g);
        return json(page(giftJsons(list), size, 10));
    }

    static String gameGifts(String gameId) {
        Game game = game(gameId);
        List<Gift> list = new ArrayList<Gift>();
        for (Gift g : newestGifts()) if (g.gameid.equals(gameId)) list.add(g);
        Map<String, Object> m = page(giftJsons(list), 0, 10);
        if (game != null) {
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("gameid", game.id);
            d.put("gamename", game.title);
            d.put("picurl", icon(game));
            d.put("size", game.size);
            d.put("downloads", String.valueOf(game.downloads));
            d.put("androiddownload", download(game));
            m.put("gamedetail", d);
        }
        return json(m);
    }

    static String giftDetails(Gift g) {
        if (g == null) return "null";
        Game game = game(g.gameid);
        Map<String, Object> gi = new LinkedHashMap<String, Object>();
        gi.put("id", Integer.parseInt(game.id));
        gi.put("gameid", Integer.parseInt(game.id));
        gi.put("haoname", g.haoname);
        gi.put("gift", g.gift);
        gi.put("starttime", g.starttime);
        gi.put("endtime", g.endtime);
        gi.put("total", String.valueOf(g.total));
        gi.put("remain", pools.get(g.id).size());
        gi.put("amount", String.valueOf(g.amount));
        gi.put("gamename", game.title);
        gi.put("picurl", icon(game));
        gi.put("youxiticai", game.tags.length > 0 ? game.tags[0] : "");
        gi.put("youximoshi", catName(game.cat));
        gi.put("androiddownload", download(game));
        gi.put("size", game.size);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("gameinfo", gi);
        m.put("gift", g.gift);
        m.put("content", "<p>" + g.gift + "</p>");
        m.put("exchange", g.exchange);
        m.put("instruction", "<p>礼包内容：" + g.gift + "</p><p>有效期：" + times(g) + "</p><p>兑换方式：" + g.exchange
                + "</p><p>" + (g.amount == 0 ? "免费领取，" : "需要" + g.amount + "金币，") + "每人限领一个。</p>");
        return json(m);
    }

    static String weedOutList(int size) {
        List<Gift> list = new ArrayList<Gift>();
        for (Integer id : data.weedout) if (gift(id) != null) list.add(gift(id));
        return json(page(giftJsons(list), size, 10));
    }

    static String weedOut(int haoid) {
        Gift g = gift(haoid);
        if (g == null || !data.weedout.contains(haoid) || g.total <= g.left) return "null";
        int n = weedCount.containsKey(haoid) ? weedCount.get(haoid) : 0;
        weedCount.put(haoid, n + 1);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("isget", true);
        m.put("cardinfo", code(g, g.left + n % (g.total - g.left)));
        m.put("received", n + 1);
        return json(m);
    }

    static boolean holds(List<Held> list, Gift g) {
        if (list != null) for (Held h : list) if (h.gift == g) return true;
        return false;
    }

    static Held take(Gift g) {
        Held h = new Held();
        h.gift = g;
        h.code = pools.get(g.id).removeFirst();
        h.time = now();
        return h;
    }

    static String claimByImei(int haoid, String imei) {
        Gift g = gift(haoid);
        if (g == null || imei == null || imei.length() == 0 || g.amount > 0 || pools.get(g.id).isEmpty()
                || holds(imeiCodes.get(imei), g)) return "null";
        Held h = take(g);
        if (!imeiCodes.containsKey(imei)) imeiCodes.put(imei, new ArrayList<Held>());
        imeiCodes.get(imei).add(0, h);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("isget", true);
        m.put("cardinfo", h.code);
        m.put("received", g.total - pools.get(g.id).size());
        return json(m);
    }

    static String claimByUser(int haoid, User u) throws Exception {
        Gift g = gift(haoid);
        if (g == null || u == null || pools.get(g.id).isEmpty() || holds(u.gifts, g) || u.coins < g.amount) return "null";
        Held h = take(g);
        u.gifts.add(0, h);
        Game game = game(g.gameid);
        if (g.amount > 0) change(u, -g.amount, "使用金币领取了 " + game.title + " " + g.haoname, game);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("isget", true);
        m.put("received", g.total - pools.get(g.id).size());
        m.put("cardinfo", encryptPieces(h.code));
        return json(m);
    }

    static String heldPage(List<Held> held, int size) {
        List<Object> list = new ArrayList<Object>();
        if (held != null) for (Held h : held) {
            Map<String, Object> m = giftJson(h.gift);
            m.put("hao_content", h.code);
            m.put("getdate", "领取时间：" + date(h.time, "yyyy-MM-dd HH:mm"));
            list.add(m);
        }
        return json(page(list, size, 10));
    }

    // ---- accounts and coins ----
    static User user(String userid) {
        return userid == null ? null : users.get(userid);
    }

    static User byName(String name) {
        for (User u : users.values()) if (u.username.equals(name)) return u;
        return null;
    }

    static void message(User u, String text) {
        Record r = new Record();
        r.time = now();
        r.note = text;
        u.messages.add(0, r);
    }

    /** Adds (or, negative, takes) coins and records it; game null means no game (gameid "0"). */
    static void change(User u, int amount, String note, Game game) {
        u.coins += amount;
        Record r = new Record();
        r.amount = amount;
        r.time = now();
        r.note = note;
        r.gameid = game == null ? "0" : game.id;
        r.picurl = game == null ? "" : icon(game);
        u.records.add(0, r);
        message(u, note + (amount >= 0 ? "，获得" + amount : "，花费" + (-amount)) + "金币，现有" + u.coins + "金币");
    }

    static String userRecord(User u) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("userid", u.userid);
        info.put("username", u.username);
        info.put("nickname", u.username);
        info.put("avater", IMG + "avatar/" + u.userid + ".png");
        info.put("email", u.email == null ? "" : u.email);
        info.put("mobile", "");
        info.put("amount", String.valueOf(u.coins));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userinfo", info);
        m.put("haocount", u.gifts.size());
        m.put("install_amount", u.installCoins);
        m.put("today_check_in", today().equals(u.signDay));
        return json(m);
    }

    static String today() {
        return date(now(), "yyyy-MM-dd");
    }

    static String status(boolean ok, String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", ok);
        m.put("msg", msg);
        return json(m);
    }

    static String userBack(User u, String msg) throws Exception {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", true);
        m.put("msg", msg);
        m.put("recordset", encryptPieces(userRecord(u)));
        return json(m);
    }

    static String login(String name, String password) throws Exception {
        if (name == null || name.length() == 0 || password == null || password.length() == 0)
            return status(false, "用户名和密码不能为空");
        User u = byName(name);
        if (u == null) return status(false, "用户不存在");
        if (!u.password.equals(password)) return status(false, "密码错误");
        return userBack(u, "登录成功");
    }

    static String register(String name, String password, String email) throws Exception {
        if (name == null || name.trim().length() == 0 || password == null || password.length() == 0)
            return status(false, "用户名和密码不能为空");
        if (byName(name) != null) return status(false, "用户名已存在");
        User u = new User();
        u.userid = String.valueOf(nextUserId++);
        u.username = name;
        u.password = password;
        u.email = email;
        users.put(u.userid, u);
        message(u, "欢迎加入，" + name + "！签到、分享和安装游戏都能赚金币。");
        return userBack(u, "注册成功");
    }

    static String costRecords(User u, int size) {
        List<Object> list = new ArrayList<Object>();
        int income = 0, spend = 0;
        if (u != null) for (Record r : u.records) {
            if (r.amount >= 0) income += r.amount;
            else spend -= r.amount;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("amount", String.valueOf(r.amount));
            m.put("time", date(r.time, "yyyy-MM-dd HH:mm"));
            m.put("usernote", r.note);
            m.put("gameid", r.gameid);
            m.put("picurl", r.picurl);
            list.add(m);
        }
        Map<String, Object> m = page(list, size, 10, "isiver");
        m.put("account", String.valueOf(income));
        m.put("spend", String.valueOf(spend));
        return json(m);
    }

    static String installCoins(User u, String gamename) {
        Game g = null;
        for (Game x : data.games) if (x.title.equals(gamename)) g = x;
        if (u == null) return status(false, "用户不存在");
        if (g == null || g.amount == null) return status(false, "该游戏没有金币奖励");
        if (u.paidGames.contains(g.id)) return status(false, "已经领取过该游戏的金币");
        int amount = num(g.amount, 0);
        u.paidGames.add(g.id);
        u.installCoins += amount;
        change(u, amount, "安装游戏 " + g.title, g);
        return status(true, "获得" + amount + "金币");
    }

    static String shareCoins(User u, String type) {
        Integer amount = type == null ? null : data.share_rewards.get(type);
        if (u == null) return status(false, "用户不存在");
        if (amount == null) return status(false, "未知的分享类型");
        change(u, amount, "分享给好友", null);
        return status(true, "获得" + amount + "金币");
    }

    static String messages(User u, int size) {
        List<Object> list = new ArrayList<Object>();
        if (u != null) for (Record r : u.messages) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("starttime", date(r.time, "yyyy-MM-dd HH:mm"));
            m.put("message", r.note);
            list.add(m);
        }
        return json(page(list, size, 10));
    }

    static String feedback(JsonObject info) {
        String message = str(info, "message"), email = str(info, "email");
        if (message == null || message.trim().length() == 0) return status(false, "反馈内容不能为空");
        if (email == null || !email.contains("@")) return status(false, "邮箱格式不正确");
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("message", message);
        f.put("email", email);
        f.put("version_code", str(info, "version_code"));
        feedback.add(f);
        return status(true, "感谢您的反馈，我们会尽快处理");
    }

    static synchronized String signIn(String p) {
        String text;
        try {
            User u = p == null ? null : user(str(JsonParser.parseString(decrypt(p)).getAsJsonObject(), "userid"));
            if (u == null) {
                text = "请先登录后再签到";
            } else if (today().equals(u.signDay)) {
                text = u.username + "，今天已经签到过了，明天再来吧。现有" + u.coins + "金币";
            } else {
                u.signDay = today();
                change(u, data.signin_coins, "每日签到", null);
                text = u.username + "，签到成功！获得" + data.signin_coins + "金币，现有" + u.coins + "金币";
            }
        } catch (Exception e) {
            text = "签到失败：参数错误";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>每日签到</title></head><body><h2>每日签到</h2><p>"
                + text + "</p></body></html>";
    }

    // ---- version, picture check, crash reports ----
    static synchronized String versionXml() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><version>" + version + "</version><gonggao>"
                + data.update.notice.replace("&", "&amp;").replace("<", "&lt;") + "</gonggao><url>" + updateBase
                + "update/game-center-" + version + ".apk</url><must>" + must + "</must></update>";
    }

    static void check(HttpExchange ex, String page, Map<String, String> q, Map<String, String> f) throws Exception {
        String token = q.get("t");
        if (page.equals("verify.php") && "get".equals(q.get("m"))) {
            String answer;
            synchronized (ApiServer.class) {
                token = "c" + (nextToken++) + Long.toString(System.nanoTime() % 100000, 36);
                List<Integer> tiles = new ArrayList<Integer>();
                for (int i = 0; i < 9; i++) tiles.add(i);
                Collections.shuffle(tiles, new Random());
                answer = "" + tiles.get(0) + tiles.get(1) + tiles.get(2) + tiles.get(3);
                checks.put(token, answer);
                lastCheckToken = token;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("api_url", CHECK_BASE);
            m.put("sudoku_img", "img.php?t=" + token + "&i=");
            m.put("sudoku_len", 9);
            m.put("verify_img", "prompt.php?t=" + token);
            m.put("verify", "?m=check&t=" + token);
            send(ex, 200, "text/html; charset=utf-8", json(m));
        } else if (page.equals("verify.php") && "check".equals(q.get("m"))) {
            boolean ok;
            synchronized (ApiServer.class) {
                String answer = token == null ? null : checks.remove(token);
                ok = answer != null && answer.equals(f.get("code"));
            }
            send(ex, 200, "text/html; charset=utf-8", ok ? "1" : "0");
        } else if (page.equals("img.php") && num(q.get("i"), -1) >= 0 && num(q.get("i"), -1) < 9) {
            send(ex, 200, "image/png", Media.tile(num(q.get("i"), 0), 80));
        } else if (page.equals("prompt.php")) {
            String answer;
            synchronized (ApiServer.class) {
                answer = token == null ? null : checks.get(token);
            }
            if (answer == null) send(ex, 404, "text/plain; charset=utf-8", "unknown check");
            else send(ex, 200, "image/png", Media.prompt(answer));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
        }
    }

    static synchronized String crash(String body) {
        if (body.trim().length() == 0) return "{\"en\":1}";
        crashReports.add(body);
        return "{\"en\":0}";
    }
}
