package com.melleren.coffee.stubs;

import com.codename1.io.JSONParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A stand-in for the coffee chain's backend, which the repository does not hold. It keeps its
 * tables in memory, starts with seed data of its own (two outlets, the coffee, milk, size,
 * sweetener and extra types, food types with options and choices, reward programs, loyalty
 * products and one member, jane@example.com / latte123, with a full and a partly stamped card)
 * and does the real work behind every URL the app calls:
 * <ul>
 * <li>POST /auth/start, /auth/login, /auth/register: the XOR protocol of AuthenticatedUser;</li>
 * <li>GET|POST /cypria/sync/&lt;seconds&gt; (body: the passcode): a tar.gz of the rows changed since
 * then, the member's own ones only; POST /cypria/update (multipart "file"): stores uploaded rows
 * and answers the new IDs of the app's local ones;</li>
 * <li>POST /coffee/redeemcard/ (passcode|cardID), and OrderManager's /coffee/startorder/,
 * cancelorder/, deleteorder/ (passcode|orderID), deleteitem/ (passcode|Table|ID), myorders/
 * (passcode), orderstatus/ (passcode|orderID), GET modules/ and tnc/ (and the terms page);</li>
 * <li>POST /usererror/login (form fields message, platform) from UserErrorReports; GET /auth/reset,
 * the Forgot password page, whose form (POST, field email) passes the request on to the staff;</li>
 * <li>GET|POST /i: the Countly SDK's analytics requests (sessions, events, crashes), as Countly's
 * server takes them: each needs app_key and device_id, and is kept.</li>
 * </ul>
 * What the café's staff do is done with the admin calls:
 * <ul>
 * <li>POST /admin/stamp, body email|cardID: stamps the member's card, answers the stamp's ID;</li>
 * <li>POST /admin/orderstate, body orderID|state: moves an order on (1 sent, 2-3 received,
 * 4 delayed, 5 ready, 0 back to editable, -1 collected);</li>
 * <li>GET /admin/orders (ID,MemberID,State,OutletID,Name per line), GET /admin/reports (the user error
 * reports and password reset requests), GET /admin/analytics (the Countly requests, decoded, one per
 * line).</li>
 * </ul>
 * Start: {@code mvn -q -pl stubs exec:java} (port 8910 on 127.0.0.1, or args[0]).
 */
public class BackendServer {

    static final byte[] KEY = System.getProperty("coffee.sharedKey", "YOUR_SHARED_KEY_HERE").getBytes(StandardCharsets.ISO_8859_1);
    static final String MODULES = "1,1,0,1,0,1";
    static final String[] STANDARD = {"ID", "Created", "LastEdited", "ClassName", "Hash"};
    /** The columns of each table besides the standard ones; a has-one X is the column XID. */
    static final Map<String, String[]> COLUMNS = new LinkedHashMap<>();
    /** Tables whose rows belong to one member (Member itself by its ID, the others by MemberID). */
    static final List<String> OWNED = Arrays.asList("Member", "Card", "Stamp", "CoffeeOrder", "Coffee", "CoffeeExtra", "Food");
    static final List<String> BOOLEANS = Arrays.asList("Loyalty", "Ordering", "FoodOrdering", "ECommerce", "IncludesMilk",
            "Singular", "Optional", "ExtraShot", "FlavourShot", "Redeemed", "Favourite");

    static {
        COLUMNS.put("Outlet", new String[]{"Name", "Lat", "Lng", "Phone", "Address", "Loyalty", "Ordering", "FoodOrdering", "ECommerce"});
        COLUMNS.put("CoffeeType", new String[]{"Name", "Description", "IncludesMilk", "OnlyAllowTheseSweetners", "OnlyAllowTheseSizes",
                "OnlyAllowTheseExtras", "OnlyAllowTheseMilkTypes", "OutletID"});
        COLUMNS.put("MilkType", new String[]{"Name", "Description", "OutletID"});
        COLUMNS.put("SizeOption", new String[]{"Name", "Description", "OutletID"});
        COLUMNS.put("SweetnerType", new String[]{"Name", "Description", "OutletID"});
        COLUMNS.put("ExtraType", new String[]{"Name", "Description", "OnlyOneGroup", "Singular", "OutletID"});
        COLUMNS.put("RewardProgram", new String[]{"Name", "StampsRequired", "OutletID"});
        COLUMNS.put("LoyaltyProduct", new String[]{"Name", "RewardDescription", "ShortCode", "RewardProgramID"});
        COLUMNS.put("FoodType", new String[]{"Name", "Description", "OutletID"});
        COLUMNS.put("FoodOption", new String[]{"Name", "Optional", "FoodTypeID"});
        COLUMNS.put("FoodChoice", new String[]{"Name", "Description", "FoodOptionID"});
        COLUMNS.put("Member", new String[]{"FirstName", "Surname", "Email", "Phone", "DeviceID", "Birthday"});
        COLUMNS.put("Card", new String[]{"Title", "ShortName", "Description", "Size", "ExtraShot", "FlavourShot", "MemberID", "OutletID", "RewardProgramID"});
        COLUMNS.put("Stamp", new String[]{"Redeemed", "MemberID", "CardID"});
        COLUMNS.put("CoffeeOrder", new String[]{"Name", "State", "Favourite", "MemberID", "OutletID"});
        COLUMNS.put("Coffee", new String[]{"Name", "Note", "Count", "Type", "MilkType", "Size", "SweetnerType", "SweetnerCount", "MemberID", "OrderID"});
        COLUMNS.put("CoffeeExtra", new String[]{"Type", "Count", "MemberID", "CoffeeID"});
        COLUMNS.put("Food", new String[]{"Type", "Name", "Note", "Count", "Options", "MemberID", "OrderID"});
    }

    final Map<String, TreeMap<Integer, Map<String, String>>> tables = new HashMap<>();
    final Map<String, Integer> lastIDs = new HashMap<>();
    /** Deleted rows as {ClassName, ID, MemberID or null, seconds}, sent to the syncs that follow. */
    final List<String[]> deleted = new ArrayList<>();
    final Map<Integer, String> passwords = new HashMap<>();
    final Map<Integer, String> seeds = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final List<String> reports = new ArrayList<>();
    final List<String> analytics = new ArrayList<>();
    final Random random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        HttpServer server = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8910);
        System.out.println("Backend replacement listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(String host, int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.seed();
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", backend::handle);
        server.start();
        return server;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        Object[] answer;
        try {
            answer = route(path, ex, body);
        } catch (Exception e) {
            answer = reply(400, String.valueOf(e));
        }
        byte[] out = answer[1] instanceof byte[] ? (byte[]) answer[1] : String.valueOf(answer[1]).getBytes(StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + answer[0]);
        if (String.valueOf(answer[1]).startsWith("<html>")) {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        ex.sendResponseHeaders((Integer) answer[0], out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Object[] reply(int code, Object body) {
        return new Object[]{code, body};
    }

    Object[] route(String path, HttpExchange ex, byte[] body) throws IOException {
        if (path.startsWith("/cypria/sync/")) {
            return sync(Long.parseLong(path.substring("/cypria/sync/".length())), body);
        }
        switch (path) {
            case "/auth/start":
                return authStart(new String(body, StandardCharsets.UTF_8).trim());
            case "/auth/login":
                return login(body);
            case "/auth/register":
                return register(body);
            case "/auth/reset":
                if ("POST".equals(ex.getRequestMethod())) {
                    reports.add(System.currentTimeMillis() + "|reset|Password reset asked for " + form(body).get("email"));
                    return reply(200, "<html><body><p>Your request has been passed on to our staff.</p></body></html>");
                }
                return reply(200, "<html><body><h1>Forgot your password?</h1><form method=\"post\">"
                        + "Email <input name=\"email\"> <input type=\"submit\" value=\"Reset\"></form></body></html>");
            case "/cypria/update":
                return update(ex.getRequestHeaders().getFirst("Content-Type"), body);
            case "/coffee/redeemcard":
                return redeem(fields(body, 2));
            case "/coffee/startorder":
                return orderCall(fields(body, 2), 1);
            case "/coffee/cancelorder":
                return orderCall(fields(body, 2), 0);
            case "/coffee/deleteorder":
                return orderCall(fields(body, 2), null);
            case "/coffee/deleteitem":
                return deleteItem(fields(body, 3));
            case "/coffee/myorders":
                return myOrders(member(new String(body, StandardCharsets.UTF_8)));
            case "/coffee/orderstatus":
                return orderStatus(fields(body, 2));
            case "/coffee/modules":
                return reply(200, MODULES);
            case "/coffee/tnc":
                return reply(200, "http://" + ex.getRequestHeaders().getFirst("Host") + "/coffee/terms");
            case "/coffee/terms":
                return reply(200, "<html><body><h1>Terms and Conditions</h1><p>Stamps are per card and have no cash value."
                        + " A full card is redeemed for the reward it names.</p></body></html>");
            case "/usererror/login":
                reports.add(System.currentTimeMillis() + "|" + form(body).get("platform") + "|" + form(body).get("message"));
                return reply(200, "OK");
            case "/i":
                // The SDK sends its parameters as the query, or as the body when they are long.
                byte[] request = "POST".equals(ex.getRequestMethod()) ? body
                        : String.valueOf(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                Map<String, String> params = form(request);
                // This stub accepts any app_key, even an empty one, and only stores each request
                // as decoded text for /admin/analytics; Countly's own server answers with an error
                // for an app_key that belongs to none of its apps, and turns the requests into
                // session, event and crash data.
                if (params.get("app_key") == null || params.get("device_id") == null) {
                    return reply(400, "{\"result\":\"Missing parameter app_key or device_id\"}");
                }
                analytics.add(URLDecoder.decode(new String(request, StandardCharsets.UTF_8), StandardCharsets.UTF_8));
                return reply(200, "{\"result\":\"Success\"}");
            case "/admin/stamp":
                return adminStamp(fields(body, 2));
            case "/admin/orderstate":
                return adminOrderState(fields(body, 2));
            case "/admin/orders":
                StringBuilder sb = new StringBuilder();
                for (Map<String, String> o : table("CoffeeOrder").values()) {
                    sb.append(o.get("ID")).append(',').append(o.get("MemberID")).append(',').append(o.get("State")).append(',').append(o.get("OutletID")).append(',').append(o.get("Name")).append('\n');
                }
                return reply(200, sb);
            case "/admin/reports":
                return reply(200, String.join("\n", reports));
            case "/admin/analytics":
                return reply(200, String.join("\n", analytics));
            default:
                return reply(404, "Not found: " + path);
        }
    }

    // ---------------------------------------------------------------- authentication

    Object[] authStart(String email) {
        Integer member = memberByEmail(email);
        if (member == null) {
            return reply(404, "Unknown user");
        }
        String seed = randomText(16);
        seeds.put(member, seed);
        return reply(200, seed);
    }

    /**
     * The body is XOR(email|##|XOR(password, XOR(key, seed)), key); the answer XOR(token|##|ID, key)
     * is the member's passcode from then on.
     */
    Object[] login(byte[] body) {
        String submission = new String(xor(body, KEY), StandardCharsets.ISO_8859_1);
        int sep = submission.indexOf("|##|");
        Integer member = sep < 0 ? null : memberByEmail(submission.substring(0, sep));
        if (member == null) {
            return reply(404, "Unknown user");
        }
        String seed = seeds.remove(member);
        byte[] encPassword = submission.substring(sep + 4).getBytes(StandardCharsets.ISO_8859_1);
        if (seed == null || !hash(xor(encPassword, xor(KEY, seed.getBytes(StandardCharsets.ISO_8859_1)))).equals(passwords.get(member))) {
            return reply(403, "Wrong password");
        }
        String token = passcodeToken(member);
        tokens.put(token, member);
        return reply(200, xor((token + "|##|" + member).getBytes(StandardCharsets.ISO_8859_1), KEY));
    }

    /**
     * The body is XOR(email|##|password|##|Key->Value..., key). Creates the member and answers a seed
     * for the login that follows.
     */
    Object[] register(byte[] body) {
        String[] parts = new String(xor(body, KEY), StandardCharsets.UTF_8).split("\\|##\\|");
        if (memberByEmail(parts[0]) != null) {
            return reply(409, "Email already registered");
        }
        Map<String, String> row = new HashMap<>();
        row.put("Email", parts[0]);
        for (int i = 2; i < parts.length; i++) {
            int arrow = parts[i].indexOf("->");
            if (arrow > 0) {
                row.put(parts[i].substring(0, arrow), parts[i].substring(arrow + 2));
            }
        }
        int id = insert("Member", row, null);
        passwords.put(id, hash(parts[1].getBytes(StandardCharsets.UTF_8)));
        String seed = randomText(16);
        seeds.put(id, seed);
        return reply(200, seed);
    }

    Integer memberByEmail(String email) {
        for (Map<String, String> m : table("Member").values()) {
            if (email.equalsIgnoreCase(m.get("Email"))) {
                return Integer.valueOf(m.get("ID"));
            }
        }
        return null;
    }

    /**
     * A token whose passcode (the XOR-encoded login answer) is plain printable text, since the app
     * keeps it in a String and sends it in bodies, JSON and "passcode|ID" pairs.
     */
    String passcodeToken(int member) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder token = new StringBuilder();
        while (true) {
            if (token.length() >= 16 && (token.length() > 200 || safe(xor((token + "|##|" + member).getBytes(StandardCharsets.ISO_8859_1), KEY)))) {
                return token.toString();
            }
            for (int tries = 0; tries < 100; tries++) {
                char c = chars.charAt(random.nextInt(chars.length()));
                if (tries == 99 || safe(new byte[]{(byte) (c ^ KEY[token.length() % KEY.length])})) {
                    token.append(c);
                    break;
                }
            }
        }
    }

    static boolean safe(byte[] text) {
        for (byte b : text) {
            if (b < '0' || b > 'z' || "|\\^`".indexOf(b) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** The member a passcode names, or null. */
    Integer member(String passcode) {
        String answer = new String(xor(passcode.getBytes(StandardCharsets.ISO_8859_1), KEY), StandardCharsets.ISO_8859_1);
        int sep = answer.indexOf("|##|");
        Integer member = sep < 0 ? null : tokens.get(answer.substring(0, sep));
        return member != null && answer.substring(sep + 4).equals(member.toString()) ? member : null;
    }

    static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    static String hash(byte[] password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- Cypria sync and update

    /**
     * The rows changed since the given second: reference tables to everyone, owned rows to their
     * member only, and the deletions among them; data.json's To is the date of the next sync.
     */
    Object[] sync(long since, byte[] body) throws IOException {
        Integer member = body.length == 0 ? null : member(new String(body, StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            for (String name : COLUMNS.keySet()) {
                StringBuilder csv = new StringBuilder();
                for (Map<String, String> row : table(name).values()) {
                    if (Long.parseLong(row.get("LastEdited")) / 1000 >= since && visible(name, row, member)) {
                        csvLine(csv, row, columns(name));
                    }
                }
                if (csv.length() > 0) {
                    StringBuilder header = new StringBuilder(String.join(",", columns(name))).append('\n');
                    tarEntry(out, name + ".csv", header.append(csv).toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            StringBuilder deletes = new StringBuilder("ClassName,ID\n");
            for (String[] d : deleted) {
                if (Long.parseLong(d[3]) >= since && (d[2] == null || d[2].equals(String.valueOf(member)))) {
                    deletes.append(d[0]).append(',').append(d[1]).append('\n');
                }
            }
            tarEntry(out, "DeletedObject.csv", deletes.toString().getBytes(StandardCharsets.UTF_8));
            tarEntry(out, "data.json", ("{\"To\": " + System.currentTimeMillis() / 1000 + "}").getBytes(StandardCharsets.UTF_8));
            out.write(new byte[1024]);
        }
        return reply(200, bytes.toByteArray());
    }

    static boolean visible(String table, Map<String, String> row, Integer member) {
        if (!OWNED.contains(table)) {
            return true;
        }
        String owner = "Member".equals(table) ? row.get("ID") : row.get("MemberID");
        return member != null && member.toString().equals(owner);
    }

    static void csvLine(StringBuilder csv, Map<String, String> row, List<String> columns) {
        for (int i = 0; i < columns.size(); i++) {
            String v = row.get(columns.get(i));
            v = v == null ? "" : v;
            if (v.indexOf(',') >= 0 || v.indexOf('"') >= 0 || v.indexOf('\n') >= 0 || v.indexOf('\r') >= 0) {
                v = '"' + v.replace("\"", "\"\"") + '"';
            }
            csv.append(i == 0 ? "" : ",").append(v);
        }
        csv.append('\n');
    }

    /**
     * Stores the member's uploaded rows. Rows the server doesn't hold for this member (the app's
     * local ones have negative IDs) get new IDs, and has-one columns naming them follow. Answers
     * {"Table": {"oldID": newID}}; -1 tells the app to drop a row that isn't the member's.
     */
    Object[] update(String contentType, byte[] body) throws IOException {
        Map<String, byte[]> files = untar(new GZIPInputStream(new ByteArrayInputStream(multipartFile(contentType, body))));
        Map<String, Object> data = json(files.get("data.json"));
        Integer member = data == null ? null : member(String.valueOf(data.get("AdditionalData")));
        if (member == null) {
            return reply(403, "Unknown passcode");
        }
        if (data.get("Delete") instanceof List) {
            for (Object o : (List) data.get("Delete")) {
                Map d = (Map) o;
                String table = String.valueOf(d.get("ClassName"));
                Integer id = d.get("ID") == null ? null : number(d.get("ID"));
                if (!"Member".equals(table) && id != null && own(table, id, member) != null) {
                    delete(table, id);
                }
            }
        }
        Map<String, Map<Integer, Integer>> newIDs = new LinkedHashMap<>();
        Map<String, List> items = new LinkedHashMap<>();
        for (String table : OWNED) {
            Map<String, Object> file = json(files.get(table + ".json"));
            if (file == null) {
                continue;
            }
            items.put(table, (List) file.get("items"));
            Map<Integer, Integer> ids = new LinkedHashMap<>();
            for (Object o : (List) file.get("items")) {
                int id = number(((Map) o).get("ID"));
                if ("Member".equals(table)) {
                    if (id != member) {
                        ids.put(id, -1);
                    }
                } else if (own(table, id, member) == null) {
                    ids.put(id, nextID(table));
                }
            }
            newIDs.put(table, ids);
        }
        for (Map.Entry<String, List> e : items.entrySet()) {
            String table = e.getKey();
            for (Object o : e.getValue()) {
                Map item = (Map) o;
                int id = newIDs.get(table).getOrDefault(number(item.get("ID")), number(item.get("ID")));
                if (id < 0) {
                    continue;
                }
                Map<String, String> old = table(table).get(id);
                Map<String, String> row = new HashMap<>();
                for (String column : COLUMNS.get(table)) {
                    String value = text(column, item.get(column));
                    Map<Integer, Integer> targetIDs = newIDs.get(target(column));
                    if (value != null && targetIDs != null && targetIDs.containsKey(Integer.valueOf(value))) {
                        value = String.valueOf(targetIDs.get(Integer.valueOf(value)));
                    }
                    row.put(column, value);
                }
                if (!"Member".equals(table)) {
                    row.put("MemberID", member.toString());
                }
                if ("CoffeeOrder".equals(table)) {
                    // an order's state is the server's: only the order calls and the café change it
                    row.put("State", old == null ? "0" : old.get("State"));
                }
                row.put("Hash", item.get("Hash") != null ? item.get("Hash").toString() : null);
                row.put("Created", old != null ? old.get("Created") : text("Created", item.get("Created")));
                insert(table, row, id);
            }
        }
        StringBuilder answer = new StringBuilder("{");
        for (Map.Entry<String, Map<Integer, Integer>> e : newIDs.entrySet()) {
            if (!e.getValue().isEmpty()) {
                answer.append(answer.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":{");
                int n = 0;
                for (Map.Entry<Integer, Integer> id : e.getValue().entrySet()) {
                    answer.append(n++ > 0 ? "," : "").append('"').append(id.getKey()).append("\":").append(id.getValue());
                }
                answer.append('}');
            }
        }
        return reply(200, answer.append('}'));
    }

    /** The table a has-one column XID points at. */
    static String target(String column) {
        if (!column.endsWith("ID")) {
            return null;
        }
        String name = column.substring(0, column.length() - 2);
        return "Order".equals(name) ? "CoffeeOrder" : name;
    }

    /** A JSON value as the text the tables hold: whole numbers without ".0", booleans as 1/0. */
    static String text(String column, Object value) {
        if (value == null) {
            return null;
        }
        if (BOOLEANS.contains(column)) {
            return "true".equals(value.toString()) || "1".equals(value.toString()) ? "1" : "0";
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString();
    }

    static int number(Object value) {
        return (int) Double.parseDouble(value.toString());
    }

    static Map<String, Object> json(byte[] data) throws IOException {
        return data == null ? null : new JSONParser().parseJSON(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8));
    }

    static byte[] multipartFile(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("name=\"file\"")) {
                String content = part.substring(start + 4);
                return content.substring(0, content.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        throw new IllegalArgumentException("No file part");
    }

    static void tarEntry(OutputStream out, String name, byte[] data) throws IOException {
        byte[] header = new byte[512];
        put(header, 0, name);
        put(header, 100, "0000644");
        put(header, 108, "0000000");
        put(header, 116, "0000000");
        put(header, 124, String.format("%011o", data.length));
        put(header, 136, String.format("%011o", System.currentTimeMillis() / 1000));
        put(header, 148, "        ");
        header[156] = '0';
        put(header, 257, "ustar");
        put(header, 263, "00");
        int sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        put(header, 148, String.format("%06o", sum));
        header[154] = 0;
        out.write(header);
        out.write(data);
        out.write(new byte[(512 - data.length % 512) % 512]);
    }

    static void put(byte[] header, int offset, String value) {
        byte[] b = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, header, offset, b.length);
    }

    static Map<String, byte[]> untar(InputStream in) throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        byte[] header = in.readNBytes(512);
        while (header.length == 512 && header[0] != 0) {
            String name = field(header, 0, 100);
            int size = Integer.parseInt(field(header, 124, 12), 8);
            byte[] data = in.readNBytes(size);
            in.readNBytes((512 - size % 512) % 512);
            if (header[156] == '0' || header[156] == 0) {
                files.put(name.substring(name.lastIndexOf('/') + 1), data);
            }
            header = in.readNBytes(512);
        }
        return files;
    }

    static String field(byte[] header, int offset, int length) {
        int end = offset;
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, StandardCharsets.UTF_8).trim();
    }

    // ---------------------------------------------------------------- cards and orders

    /** Marks the stamps of a full card redeemed and answers their IDs, e.g. "5,6,7". */
    Object[] redeem(String[] args) {
        Integer member = member(args[0]);
        Map<String, String> card = member == null ? null : own("Card", Integer.parseInt(args[1]), member);
        if (card == null) {
            return reply(404, "No such card");
        }
        Map<String, String> program = card.get("RewardProgramID") == null ? null : table("RewardProgram").get(Integer.valueOf(card.get("RewardProgramID")));
        int required = program == null ? 10 : Integer.parseInt(program.get("StampsRequired"));
        List<Map<String, String>> stamps = new ArrayList<>();
        for (Map<String, String> s : table("Stamp").values()) {
            if (card.get("ID").equals(s.get("CardID")) && !"1".equals(s.get("Redeemed")) && stamps.size() < required) {
                stamps.add(s);
            }
        }
        if (stamps.size() < required) {
            return reply(409, "The card is not full yet");
        }
        List<String> ids = new ArrayList<>();
        for (Map<String, String> s : stamps) {
            s.put("Redeemed", "1");
            s.put("LastEdited", String.valueOf(System.currentTimeMillis()));
            ids.add(s.get("ID"));
        }
        return reply(200, String.join(",", ids));
    }

    /**
     * Places (state 1) or cancels (state 0) an order, or with a null state deletes it with its
     * items; answers the order's state. Placing needs an order that isn't in progress, cancelling
     * one that is and isn't ready yet (5), deleting one that isn't in progress.
     */
    Object[] orderCall(String[] args, Integer state) {
        Integer member = member(args[0]);
        Map<String, String> order = member == null ? null : own("CoffeeOrder", Integer.parseInt(args[1]), member);
        if (order == null) {
            return reply(404, "No such order");
        }
        int current = Integer.parseInt(order.get("State") == null ? "0" : order.get("State"));
        if (state == null) {
            if (current > 0) {
                return reply(409, "The order is in progress");
            }
            for (String itemTable : new String[]{"Coffee", "Food"}) {
                for (Map<String, String> item : new ArrayList<>(table(itemTable).values())) {
                    if (order.get("ID").equals(item.get("OrderID"))) {
                        deleteItem(new String[]{args[0], itemTable, item.get("ID")});
                    }
                }
            }
            delete("CoffeeOrder", Integer.parseInt(order.get("ID")));
            return reply(200, current);
        }
        if (state == 1 ? current > 0 : current <= 0 || current == 5) {
            return reply(409, state == 1 ? "The order is already in progress" : "The order can't be cancelled now");
        }
        setState(order, state);
        return reply(200, state);
    }

    /** Deletes one of the member's coffees (with its extras), extras or food items. */
    Object[] deleteItem(String[] args) {
        Integer member = member(args[0]);
        String table = args[1];
        Map<String, String> item = member == null || !Arrays.asList("Coffee", "CoffeeExtra", "Food").contains(table)
                ? null : own(table, Integer.parseInt(args[2]), member);
        if (item == null) {
            return reply(404, "No such item");
        }
        if ("Coffee".equals(table)) {
            for (Map<String, String> extra : new ArrayList<>(table("CoffeeExtra").values())) {
                if (item.get("ID").equals(extra.get("CoffeeID"))) {
                    delete("CoffeeExtra", Integer.parseInt(extra.get("ID")));
                }
            }
        }
        delete(table, Integer.parseInt(item.get("ID")));
        return reply(200, "OK");
    }

    /** The member's orders as ID:State pairs, e.g. "12:1,14:0". */
    Object[] myOrders(Integer member) {
        if (member == null) {
            return reply(403, "Unknown passcode");
        }
        List<String> orders = new ArrayList<>();
        for (Map<String, String> o : table("CoffeeOrder").values()) {
            if (member.toString().equals(o.get("MemberID"))) {
                orders.add(o.get("ID") + ":" + (o.get("State") == null ? "0" : o.get("State")));
            }
        }
        return reply(200, String.join(",", orders));
    }

    Object[] orderStatus(String[] args) {
        Integer member = member(args[0]);
        Map<String, String> order = member == null ? null : own("CoffeeOrder", Integer.parseInt(args[1]), member);
        return order == null ? reply(404, "No such order") : reply(200, order.get("State") == null ? "0" : order.get("State"));
    }

    Object[] adminStamp(String[] args) {
        Integer member = memberByEmail(args[0]);
        Map<String, String> card = member == null ? null : own("Card", Integer.parseInt(args[1]), member);
        if (card == null) {
            return reply(404, "No such card for that member");
        }
        return reply(200, insert("Stamp", row("Redeemed", "0", "MemberID", member.toString(), "CardID", card.get("ID")), null));
    }

    Object[] adminOrderState(String[] args) {
        Map<String, String> order = table("CoffeeOrder").get(Integer.valueOf(args[0]));
        if (order == null) {
            return reply(404, "No such order");
        }
        setState(order, Integer.parseInt(args[1]));
        return reply(200, "OK");
    }

    void setState(Map<String, String> order, int state) {
        order.put("State", String.valueOf(state));
        order.put("LastEdited", String.valueOf(System.currentTimeMillis()));
    }

    // ---------------------------------------------------------------- tables

    TreeMap<Integer, Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, n -> new TreeMap<>());
    }

    static List<String> columns(String table) {
        List<String> columns = new ArrayList<>(Arrays.asList(STANDARD));
        columns.addAll(Arrays.asList(COLUMNS.get(table)));
        return columns;
    }

    /** The member's row of an owned table, or null. */
    Map<String, String> own(String table, int id, int member) {
        Map<String, String> row = table(table).get(id);
        return row != null && visible(table, row, member) ? row : null;
    }

    int nextID(String table) {
        int id = lastIDs.getOrDefault(table, 0) + 1;
        lastIDs.put(table, id);
        return id;
    }

    /** Stores a row under the given ID (a new one when null), stamped as changed now. */
    int insert(String table, Map<String, String> row, Integer id) {
        id = id == null ? nextID(table) : id;
        lastIDs.put(table, Math.max(id, lastIDs.getOrDefault(table, 0)));
        String now = String.valueOf(System.currentTimeMillis());
        row.put("ID", id.toString());
        row.put("ClassName", table);
        row.putIfAbsent("Created", now);
        row.put("LastEdited", now);
        if (row.get("Hash") == null) {
            row.put("Hash", randomText(24));
        }
        table(table).put(id, row);
        return id;
    }

    void delete(String table, int id) {
        Map<String, String> row = table(table).remove(id);
        if (row != null) {
            deleted.add(new String[]{table, String.valueOf(id), row.get("MemberID"), String.valueOf(System.currentTimeMillis() / 1000)});
        }
    }

    static Map<String, String> row(String... pairs) {
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }

    static Map<String, String> form(byte[] body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** Splits "a|b|c" into n fields from the right, so the first (the passcode) may hold anything. */
    static String[] fields(byte[] body, int n) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        String[] out = new String[n];
        for (int i = n - 1; i > 0; i--) {
            int sep = s.lastIndexOf('|');
            if (sep < 0) {
                throw new IllegalArgumentException("Expected " + n + " fields separated by |");
            }
            out[i] = s.substring(sep + 1);
            s = s.substring(0, sep);
        }
        out[0] = s;
        return out;
    }

    // ---------------------------------------------------------------- seed data

    void seed() {
        insert("Outlet", row("Name", "Melleren Coffee Quay Street", "Lat", "-36.8443", "Lng", "174.7676", "Phone", "09 300 1001",
                "Address", "12 Quay Street, Auckland", "Loyalty", "1", "Ordering", "1", "FoodOrdering", "1", "ECommerce", "0"), null);
        insert("Outlet", row("Name", "Melleren Coffee Ponsonby", "Lat", "-36.8570", "Lng", "174.7460", "Phone", "09 300 1002",
                "Address", "210 Ponsonby Road, Auckland", "Loyalty", "1", "Ordering", "1", "FoodOrdering", "1", "ECommerce", "0"), null);
        // OutletID 0 rows are offered at every outlet that has none of its own (Outlet.getRelated)
        String[][] coffees = {
            {"Flat White", "Espresso with velvety steamed milk", "1", "", "Regular, Large", "", ""},
            {"Latte", "Espresso with steamed milk and a little foam", "1", "", "Regular, Large", "", ""},
            {"Cappuccino", "Espresso with foamed milk and chocolate", "1", "", "", "", "Full Cream, Trim"},
            {"Long Black", "Espresso over hot water", "0", "", "Regular, Large", "Extra Shot, Decaf", ""},
            {"Espresso", "A single short shot", "0", "None, Sugar", "Small", "Extra Shot", ""},
            {"Mocha", "Espresso, chocolate and steamed milk", "1", "", "", "", ""}};
        for (String[] c : coffees) {
            insert("CoffeeType", row("Name", c[0], "Description", c[1], "IncludesMilk", c[2], "OnlyAllowTheseSweetners", c[3],
                    "OnlyAllowTheseSizes", c[4], "OnlyAllowTheseExtras", c[5], "OnlyAllowTheseMilkTypes", c[6], "OutletID", "0"), null);
        }
        for (String milk : new String[]{"Full Cream", "Trim", "Soy", "Almond"}) {
            insert("MilkType", row("Name", milk, "Description", milk + " milk", "OutletID", "0"), null);
        }
        for (String size : new String[]{"Small", "Regular", "Large"}) {
            insert("SizeOption", row("Name", size, "Description", size + " cup", "OutletID", "0"), null);
        }
        // Ponsonby has no large cups
        for (String size : new String[]{"Small", "Regular"}) {
            insert("SizeOption", row("Name", size, "Description", size + " cup", "OutletID", "2"), null);
        }
        for (String sweetener : new String[]{"None", "Sugar", "Raw Sugar", "Stevia"}) {
            insert("SweetnerType", row("Name", sweetener, "Description", sweetener, "OutletID", "0"), null);
        }
        String[][] extras = {{"Extra Shot", "0", "0"}, {"Decaf", "0", "1"}, {"Vanilla Syrup", "1", "0"}, {"Caramel Syrup", "1", "0"},
            {"Whipped Cream", "0", "1"}};
        for (String[] e : extras) {
            insert("ExtraType", row("Name", e[0], "Description", e[0], "OnlyOneGroup", e[1], "Singular", e[2], "OutletID", "0"), null);
        }
        int club = insert("RewardProgram", row("Name", "Coffee Club", "StampsRequired", "8", "OutletID", "0"), null);
        int regulars = insert("RewardProgram", row("Name", "Ponsonby Regulars", "StampsRequired", "10", "OutletID", "2"), null);
        insert("LoyaltyProduct", row("Name", "Any regular coffee", "RewardDescription", "A free regular coffee", "ShortCode", "REG",
                "RewardProgramID", String.valueOf(club)), null);
        insert("LoyaltyProduct", row("Name", "Any large coffee", "RewardDescription", "A free large coffee with a shot",
                "ShortCode", "LRG", "RewardProgramID", String.valueOf(regulars)), null);
        String[][][] food = {
            {{"Toasted Sandwich", "Made to order on the press"}, {"Bread", "0", "White", "Wholemeal", "Sourdough"},
                {"Filling", "0", "Ham & Cheese", "Chicken & Avocado", "Vegetarian"}, {"Extras", "1", "Tomato", "Relish"}},
            {{"Muffin", "Baked this morning"}, {"Flavour", "0", "Blueberry", "Chocolate", "Banana"}, {"Warmed", "1", "Yes"}},
            {{"Bagel", "Toasted bagel"}, {"Spread", "0", "Cream Cheese", "Butter", "Jam"}}};
        for (String[][] type : food) {
            int typeID = insert("FoodType", row("Name", type[0][0], "Description", type[0][1], "OutletID", "0"), null);
            for (int o = 1; o < type.length; o++) {
                int optionID = insert("FoodOption", row("Name", type[o][0], "Optional", type[o][1], "FoodTypeID", String.valueOf(typeID)), null);
                for (int c = 2; c < type[o].length; c++) {
                    insert("FoodChoice", row("Name", type[o][c], "Description", type[o][c], "FoodOptionID", String.valueOf(optionID)), null);
                }
            }
        }
        int jane = insert("Member", row("FirstName", "Jane", "Surname", "Doe", "Email", "jane@example.com", "Phone", "021 555 0101",
                "DeviceID", "", "Birthday", "642643200000"), null);
        passwords.put(jane, hash("latte123".getBytes(StandardCharsets.UTF_8)));
        int full = insert("Card", row("Title", "Coffee Club", "ShortName", "Free coffee", "Description", "Any regular coffee",
                "Size", "Regular", "ExtraShot", "0", "FlavourShot", "0", "MemberID", String.valueOf(jane), "OutletID", "1",
                "RewardProgramID", String.valueOf(club)), null);
        int partial = insert("Card", row("Title", "Ponsonby Regulars", "ShortName", "Free large coffee",
                "Description", "Any large coffee with an extra shot", "Size", "Large", "ExtraShot", "1", "FlavourShot", "1",
                "MemberID", String.valueOf(jane), "OutletID", "2", "RewardProgramID", String.valueOf(regulars)), null);
        for (int i = 0; i < 11; i++) {
            insert("Stamp", row("Redeemed", "0", "MemberID", String.valueOf(jane), "CardID", String.valueOf(i < 8 ? full : partial)), null);
        }
    }
}
