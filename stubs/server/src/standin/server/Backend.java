/*
 * Part of the stand-in backend (see StandInServer): the in-memory state and the answers of every
 * endpoint. Seeded from stubs/server/data/ (accounts.json, serials.json, catalogue.json,
 * prompts.json, vin.json, wirepic/pictures.json). Not the real service.
 *
 * Answers use the app's envelope {"code":200,"message":"...","data":...} (always HTTP 200).
 * Error codes: 400 missing parameter, 401 no or unknown token, 402 token expired, 1001 unknown
 * account, 1002 wrong password, 1003 unknown serial, 1004 wrong serial password, 1005 serial bound
 * to another account, 1006 wrong or expired verification code, 1007 account exists, 1009 serial not
 * bound to this account/session, 1011 not purchased or expired, 1012 unknown software, 1013 already
 * purchased. api/open/prompt/ gives their texts per language.
 *
 * Purchases belong to an owner: the account of an account session, or the serial of a serial
 * session. A paid package (chargeState 1) is listed and served only while an owner of the serial
 * (the serial itself or the account it is bound to) holds an unexpired purchase of it. Orders stay
 * unpaid; only the test hook StandInServer.markPaid turns them into purchases.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Backend {

    static final String VIN_PATH = "api/public/faslink/vin/info";
    static final String PUBLIC_SERIAL = "ffffffffff";
    private static final String WIRE_LINK = "down/mPgYfGXUujsa";
    private static final long CODE_TTL = 10 * 60_000L;

    /** A download answer. */
    static final class Blob {
        final String name;
        final String type;
        final byte[] data;

        Blob(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    /** Ends a request with an error answer. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ------------------------------------------------------------ seed records (Gson-filled)

    static final class Account {
        String account, password, name, company, country, email;
        List<String> serials = new ArrayList<>();
        List<Purchase> purchases = new ArrayList<>();
    }

    static final class Purchase {
        int buyid;
        String validUntil; // yyyy-MM-dd, last valid day
    }

    static final class Serial {
        String serialNumber, password, productCode, productName, mcuid;
        JsonArray config;
        List<String> languages = new ArrayList<>();
        List<String> brands = new ArrayList<>();
        List<Fleet> fleet = new ArrayList<>();
    }

    static final class Fleet {
        String code, name;
    }

    static final class Catalogue {
        List<Category> categories;
        List<Pkg> packages;
        List<JsonObject> productTypes;
        List<Product> products;
        List<BasePack> baseData;
        List<JsonObject> appVersions;
    }

    static final class Category {
        String id, classic, classic_en;
    }

    static final class Pkg {
        String code, category, cnname, enname, twname, carDescCN, carDescEN, size;
        int chargeState;
        List<String> languages;
        List<Ver> versions;
    }

    static final class Ver {
        int id, state, firmwareVersion;
        String version, updateMessageEN, updateMessageCN;
    }

    static final class Product {
        int buyid, validDays;
        String softwareCode, cid, group, price, upgrade_desc_cn, upgrade_desc_en;
    }

    static final class BasePack {
        String code, folder;
        boolean firmware;
        List<Ver> versions;
    }

    // ------------------------------------------------------------ run-time records

    private static final class Session {
        final String account; // key of accounts, or null for a serial session
        final String serial;  // key of serials, or null for an account session
        final long issued = System.currentTimeMillis();

        Session(String account, String serial) {
            this.account = account;
            this.serial = serial;
        }

        String owner() {
            return account != null ? "acct:" + account : "sn:" + serial;
        }
    }

    private static final class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private static final class Order {
        String orderNo, owner, pay, total;
        List<Integer> buyids = new ArrayList<>();
        boolean paid;
    }

    private final Gson gson = new Gson();
    private final Path feedbackDir;
    private final long tokenTtl;
    private final Packer packer;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Serial> serials = new LinkedHashMap<>();
    private final Catalogue cat;
    private final JsonObject prompts;
    private final JsonObject vins;
    private final JsonObject pictures;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, List<Purchase>> purchases = new HashMap<>();
    private final Map<String, LinkedHashSet<Integer>> carts = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, byte[]> packed = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int orderSeq = 1000;
    private int feedbackSeq;
    /** The message of the current successful answer ("success" unless a handler sets another). */
    private String okMessage;

    Backend(Path data, Path feedbackDir, long tokenTtl) throws IOException {
        this.feedbackDir = feedbackDir;
        this.tokenTtl = tokenTtl;
        this.packer = new Packer(data);
        List<Account> accountList = gson.fromJson(read(data.resolve("accounts.json")), new TypeToken<List<Account>>() { }.getType());
        for (Account a : accountList) {
            List<String> keys = new ArrayList<>();
            for (String s : a.serials) {
                keys.add(s.toLowerCase(Locale.ROOT));
            }
            a.serials = keys;
            accounts.put(key(a.account), a);
            if (a.purchases != null) {
                purchases.put("acct:" + key(a.account), new ArrayList<>(a.purchases));
            }
        }
        List<Serial> serialList = gson.fromJson(read(data.resolve("serials.json")), new TypeToken<List<Serial>>() { }.getType());
        for (Serial s : serialList) {
            serials.put(key(s.serialNumber), s);
        }
        cat = gson.fromJson(read(data.resolve("catalogue.json")), Catalogue.class);
        prompts = JsonParser.parseString(read(data.resolve("prompts.json"))).getAsJsonObject();
        vins = JsonParser.parseString(read(data.resolve("vin.json"))).getAsJsonObject();
        pictures = JsonParser.parseString(read(data.resolve("wirepic/pictures.json"))).getAsJsonObject();
    }

    private static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    private static String key(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    // ------------------------------------------------------------ API dispatch

    synchronized JsonObject api(StandInServer.Req r) {
        try {
            if (r.path.equals(VIN_PATH)) {
                return vin(r);
            }
            okMessage = "success";
            Object data = route(r);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            answer.addProperty("message", okMessage);
            if (data != null) {
                answer.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            }
            return answer;
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        }
    }

    private JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message != null ? message : promptText(code, "EN"));
        return answer;
    }

    private Object route(StandInServer.Req r) {
        switch (r.path) {
            // open
            case "api/open/getVCode": return getVCode(r);
            case "api/open/register": return register(r);
            case "api/open/login": return accountLogin(r);
            case "api/open/findPassword": return findPassword(r);
            case "api/open/prompt": return promptText(parseInt(require(r, "errorCode"), 0), r.param("language"));
            case "api/open/feedback": return feedback(r);
            // product
            case "api/product/login": return serialLogin(r);
            case "api/product/languageList": return serial(r.param("serialNumber")).languages;
            case "api/product/bindList": return bindList(r);
            // app
            case "api/app/checkUpdate": return cat.appVersions.get(cat.appVersions.size() - 1);
            case "api/app/updateList": return cat.appVersions;
            case "api/app/lang": return null;
            // member (token)
            case "api/member/info": return memberInfo(session(r));
            case "api/member/modify": return memberModify(r, session(r));
            case "api/member/serialNumbers": return serialNumbers(session(r));
            case "api/member/bindSerialNumber": return bindSerial(r, session(r));
            case "api/member/unbind": return unbind(r, session(r));
            case "api/member/serialNumber": return serialMember(r, session(r));
            // software: base data (no token)
            case "api/software/appConfig": return appConfig(r);
            // software: catalogue and store (token)
            case "api/software/list": return softwareList(r, session(r));
            case "api/software/softlist": return softList(r, session(r));
            case "api/software/byCategorySoftList": return byCategory(r, session(r));
            case "api/software/softDetail": return softDetail(r, session(r));
            case "api/software/addToCart": return addToCart(r, session(r));
            case "api/software/delToCart": return delToCart(r, session(r));
            case "api/software/viewToCart": return viewCart(session(r));
            case "api/software/ordercreate": return orderCreate(r, session(r));
            case "api/software/purchasedSoftware": return purchased(session(r));
            case "api/software/download": return download(r, session(r));
            // customised vehicles
            case "api/customized/selcarall": return selCarAll(r);
            case "api/customized/memselcarlist": return fleetOf(serial(r.param("serialNumber")));
            case "api/customized/savecarname": return saveCarName(r, session(r));
            case "api/customized/savemercar": return saveMerCar(r, session(r));
            default: throw new Fail(404, "unknown endpoint " + r.path);
        }
    }

    // ------------------------------------------------------------ helpers

    private static String require(StandInServer.Req r, String name) {
        String v = r.param(name);
        if (v == null || v.isEmpty()) {
            throw new Fail(400, "missing parameter " + name);
        }
        return v;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Session session(StandInServer.Req r) {
        Session s = r.token == null ? null : sessions.get(r.token.trim());
        if (s == null) {
            throw new Fail(401, promptText(401, "EN"));
        }
        if (System.currentTimeMillis() - s.issued > tokenTtl) {
            throw new Fail(402, promptText(402, "EN"));
        }
        return s;
    }

    private String newSession(String account, String serial) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(account, serial));
        return token;
    }

    private Account account(String name) {
        Account a = accounts.get(key(name));
        if (a == null) {
            throw new Fail(1001, promptText(1001, "EN"));
        }
        return a;
    }

    /** The account of an account session; a serial session gets 401 for member-only calls. */
    private Account accountOf(Session s) {
        if (s.account == null) {
            throw new Fail(401, "this call needs an account login");
        }
        return accounts.get(s.account);
    }

    private Serial serial(String number) {
        Serial s = serials.get(key(number));
        if (s == null || number == null || number.trim().isEmpty()) {
            throw new Fail(1003, promptText(1003, "EN"));
        }
        return s;
    }

    private Account ownerOf(Serial s) {
        String k = key(s.serialNumber);
        for (Account a : accounts.values()) {
            if (a.serials.contains(k)) {
                return a;
            }
        }
        return null;
    }

    private boolean covers(Session s, Serial sn) {
        String k = key(sn.serialNumber);
        return k.equals(s.serial) || (s.account != null && accounts.get(s.account).serials.contains(k));
    }

    /** Owners whose purchases a session sees: the session owner plus its serials or its account. */
    private Set<String> owners(Session s) {
        Set<String> o = new LinkedHashSet<>();
        o.add(s.owner());
        if (s.account != null) {
            for (String sn : accounts.get(s.account).serials) {
                o.add("sn:" + sn);
            }
        } else {
            Account a = ownerOf(serials.get(s.serial));
            if (a != null) {
                o.add("acct:" + key(a.account));
            }
        }
        return o;
    }

    private Set<String> owners(Serial sn) {
        Set<String> o = new LinkedHashSet<>();
        o.add("sn:" + key(sn.serialNumber));
        Account a = ownerOf(sn);
        if (a != null) {
            o.add("acct:" + key(a.account));
        }
        return o;
    }

    private static boolean valid(Purchase p) {
        return !LocalDate.now().isAfter(LocalDate.parse(p.validUntil));
    }

    /** The newest unexpired purchase of a buyid among the owners, or null. */
    private Purchase activePurchase(Set<String> owners, int buyid) {
        Purchase best = null;
        for (String o : owners) {
            for (Purchase p : purchases.getOrDefault(o, new ArrayList<>())) {
                if (p.buyid == buyid && valid(p) && (best == null || p.validUntil.compareTo(best.validUntil) > 0)) {
                    best = p;
                }
            }
        }
        return best;
    }

    private Product productOf(String softwareCode) {
        for (Product p : cat.products) {
            if (p.softwareCode.equals(softwareCode)) {
                return p;
            }
        }
        return null;
    }

    private Product product(String buyid) {
        int id = parseInt(buyid == null ? "" : buyid, -1);
        for (Product p : cat.products) {
            if (p.buyid == id) {
                return p;
            }
        }
        throw new Fail(1012, promptText(1012, "EN"));
    }

    private Pkg pkg(String code) {
        for (Pkg p : cat.packages) {
            if (p.code.equals(code)) {
                return p;
            }
        }
        return null;
    }

    /** Free packages always; paid ones only with an unexpired purchase of one of the owners. */
    private boolean entitled(Set<String> owners, Pkg p) {
        if (p.chargeState == 0) {
            return true;
        }
        Product product = productOf(p.code);
        return product != null && activePurchase(owners, product.buyid) != null;
    }

    /**
     * The versions a softState asks for: 0 = history (all state-0 versions); 1 = the newest formal
     * version; 2 (beta) and 3 (private beta) = the newest version with 1 <= state <= softState.
     */
    private static List<Ver> pick(List<Ver> versions, int softState) {
        List<Ver> out = new ArrayList<>();
        if (softState == 0) {
            for (Ver v : versions) {
                if (v.state == 0) {
                    out.add(v);
                }
            }
            return out;
        }
        Ver best = null;
        for (Ver v : versions) {
            if (v.state >= 1 && v.state <= Math.max(1, softState) && (best == null || num(v.version) > num(best.version))) {
                best = v;
            }
        }
        if (best != null) {
            out.add(best);
        }
        return out;
    }

    private static String langOf(Pkg p, String lang) {
        String l = lang == null ? "" : lang.trim().toUpperCase(Locale.ROOT);
        if (p.languages.contains(l)) {
            return l;
        }
        return p.languages.contains("EN") ? "EN" : p.languages.get(0);
    }

    private String promptText(int code, String language) {
        JsonObject texts = prompts.getAsJsonObject(String.valueOf(code));
        if (texts == null) {
            return "Error " + code;
        }
        String l = language == null ? "EN" : language.trim().toUpperCase(Locale.ROOT);
        if (texts.has(l)) {
            return texts.get(l).getAsString();
        }
        if (l.equals("TW") && texts.has("CN")) {
            return texts.get("CN").getAsString();
        }
        return texts.get("EN").getAsString();
    }

    // ------------------------------------------------------------ open

    private Object getVCode(StandInServer.Req r) {
        String account = require(r, "account");
        String codeType = r.param("codeType");
        boolean exists = accounts.containsKey(key(account));
        if ("1".equals(codeType) && exists) {
            throw new Fail(1007, promptText(1007, "EN"));
        }
        if ("2".equals(codeType) && !exists) {
            throw new Fail(1001, promptText(1001, "EN"));
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(key(account), new Code(code, System.currentTimeMillis() + CODE_TTL));
        StandInServer.log("verification code for " + account + " (" + ("1".equals(r.param("type")) ? "email" : "sms")
                + ", codeType " + codeType + "): " + code);
        okMessage = "verification code sent";
        return null;
    }

    private void checkCode(String account, String given) {
        Code c = codes.get(key(account));
        if (c == null || System.currentTimeMillis() > c.expires || !c.code.equals(given == null ? "" : given.trim())) {
            throw new Fail(1006, promptText(1006, "EN"));
        }
        codes.remove(key(account));
    }

    private Object register(StandInServer.Req r) {
        String account = require(r, "account");
        String password = require(r, "password");
        if (accounts.containsKey(key(account))) {
            throw new Fail(1007, promptText(1007, "EN"));
        }
        checkCode(account, r.param("vcode") != null ? r.param("vcode") : r.param("code"));
        Account a = new Account();
        a.account = account.trim();
        a.password = password;
        a.name = "";
        a.company = r.param("company") == null ? "" : r.param("company");
        a.country = r.param("country") == null ? "" : r.param("country");
        a.email = account.contains("@") ? account.trim() : (r.param("email") == null ? "" : r.param("email"));
        accounts.put(key(account), a);
        return null;
    }

    private Object accountLogin(StandInServer.Req r) {
        Account a = account(require(r, "account"));
        if (!a.password.equals(require(r, "password"))) {
            throw new Fail(1002, promptText(1002, "EN"));
        }
        return newSession(key(a.account), null);
    }

    private Object findPassword(StandInServer.Req r) {
        String name = require(r, "account");
        String password = require(r, "newPassword");
        Account a = account(name);
        checkCode(name, require(r, "vcode"));
        a.password = password;
        return null;
    }

    private Object feedback(StandInServer.Req r) {
        String folder = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + "-" + (++feedbackSeq);
        Path dir = feedbackDir.resolve(folder);
        Set<String> used = new LinkedHashSet<>();
        try {
            Files.createDirectories(dir);
            Gson pretty = new GsonBuilder().setPrettyPrinting().create();
            Files.write(dir.resolve("fields.json"), pretty.toJson(r.params).getBytes(StandardCharsets.UTF_8));
            for (StandInServer.Part part : r.files) {
                String name = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                if (name.isEmpty() || name.startsWith(".")) {
                    name = "file" + name;
                }
                String unique = name;
                for (int i = 2; !used.add(unique); i++) {
                    unique = i + "_" + name;
                }
                Files.write(dir.resolve(unique), part.data);
            }
        } catch (IOException e) {
            throw new Fail(500, "feedback not stored: " + e);
        }
        StandInServer.log("feedback stored in " + dir.toAbsolutePath() + " (" + r.files.size() + " files): " + String.join(", ", used));
        okMessage = "feedback stored (" + r.params.size() + " fields, " + r.files.size() + " files)";
        return folder;
    }

    // ------------------------------------------------------------ product

    /**
     * A serial bound to an account also takes the account's password: the app's re-login at start
     * sends the saved password, which after an account login is the account's.
     */
    private Object serialLogin(StandInServer.Req r) {
        Serial s = serial(require(r, "serialNum"));
        String password = require(r, "password");
        Account owner = ownerOf(s);
        if (!s.password.equals(password) && (owner == null || !owner.password.equals(password))) {
            throw new Fail(1004, promptText(1004, "EN"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("config", s.config.toString());
        d.addProperty("productCode", s.productCode);
        d.addProperty("token", newSession(null, key(s.serialNumber)));
        d.addProperty("mcuid", s.mcuid);
        d.addProperty("serialNum", s.serialNumber);
        d.addProperty("productName", s.productName);
        return d;
    }

    /** The serial's brands, then the vehicles saved for it (savemercar) that are not among them. */
    private Object bindList(StandInServer.Req r) {
        Serial s = serial(r.param("serialNumber"));
        Set<String> brands = new LinkedHashSet<>(s.brands);
        for (Fleet f : s.fleet) {
            Pkg p = pkg(f.code);
            brands.add(p == null ? f.name : p.enname);
        }
        JsonObject d = new JsonObject();
        d.addProperty("serialNumber", s.serialNumber);
        d.add("data", gson.toJsonTree(brands));
        return d;
    }

    // ------------------------------------------------------------ member

    private Object memberInfo(Session s) {
        Account a = s.account != null ? accounts.get(s.account) : ownerOf(serials.get(s.serial));
        JsonObject d = new JsonObject();
        d.addProperty("account", a == null ? "" : a.account);
        d.addProperty("name", a == null ? "" : a.name);
        d.addProperty("company", a == null ? "" : a.company);
        d.addProperty("country", a == null ? "" : a.country);
        d.addProperty("email", a == null ? "" : a.email);
        return d;
    }

    private Object memberModify(StandInServer.Req r, Session s) {
        Account a = accountOf(s);
        if (r.param("name") != null) a.name = r.param("name");
        if (r.param("company") != null) a.company = r.param("company");
        if (r.param("country") != null) a.country = r.param("country");
        if (r.param("email") != null) a.email = r.param("email");
        return memberInfo(s);
    }

    private JsonObject serialBean(Serial s) {
        JsonObject o = new JsonObject();
        o.addProperty("serialnumber", s.serialNumber);
        o.addProperty("productCode", s.productCode);
        o.addProperty("productName", s.productName);
        o.addProperty("config", s.config.toString());
        o.addProperty("mcuid", s.mcuid);
        return o;
    }

    private Object serialNumbers(Session s) {
        JsonArray list = new JsonArray();
        if (s.account == null) {
            list.add(serialBean(serials.get(s.serial)));
        } else {
            for (String sn : accounts.get(s.account).serials) {
                list.add(serialBean(serials.get(sn)));
            }
        }
        return list;
    }

    private Object bindSerial(StandInServer.Req r, Session s) {
        Account a = accountOf(s);
        Serial sn = serial(require(r, "serialNumber"));
        if (!sn.password.equals(require(r, "password"))) {
            throw new Fail(1004, promptText(1004, "EN"));
        }
        Account owner = ownerOf(sn);
        if (owner != null && owner != a) {
            throw new Fail(1005, promptText(1005, "EN"));
        }
        if (owner == null) {
            a.serials.add(key(sn.serialNumber));
        }
        return null;
    }

    private Object unbind(StandInServer.Req r, Session s) {
        Account a = accountOf(s);
        if (!a.password.equals(require(r, "password"))) {
            throw new Fail(1002, promptText(1002, "EN"));
        }
        List<String> remove = new ArrayList<>();
        for (String number : require(r, "serialNumbers").split(",")) {
            Serial sn = serial(number);
            if (!a.serials.contains(key(sn.serialNumber))) {
                throw new Fail(1009, promptText(1009, "EN"));
            }
            remove.add(key(sn.serialNumber));
        }
        a.serials.removeAll(remove);
        return null;
    }

    /** The member of a serial: "code" is the account it is bound to ("" if none). */
    private Object serialMember(StandInServer.Req r, Session s) {
        Serial sn = serial(r.param("serialNumber"));
        Account a = ownerOf(sn);
        JsonObject d = new JsonObject();
        d.addProperty("serialNumber", sn.serialNumber);
        d.addProperty("code", a == null ? "" : a.account);
        d.addProperty("productCode", sn.productCode);
        return d;
    }

    // ------------------------------------------------------------ software: vehicle catalogue and base data

    private static String softPath(String code, String version, String lang) {
        return "files/soft/" + code + "/" + version + "/" + code + (lang == null ? "" : "_" + lang) + ".7z";
    }

    private static String basePath(String code, String version) {
        return "files/base/" + code + "/" + version + "/" + code + ".7z";
    }

    private static String logoPath(String code) {
        return "files/logo/" + code + ".png";
    }

    private Object softwareList(StandInServer.Req r, Session s) {
        String number = r.param("serialNumber");
        Set<String> owners;
        if (PUBLIC_SERIAL.equals(key(number))) {
            owners = new LinkedHashSet<>(); // the public list: free packages only
        } else {
            Serial sn = serial(number);
            if (!covers(s, sn)) {
                throw new Fail(1009, promptText(1009, "EN"));
            }
            owners = owners(sn);
        }
        int softState = parseInt(r.param("softState") == null ? "1" : r.param("softState"), 1);
        String lang = r.param("languageCode");
        JsonArray data = new JsonArray();
        for (int c = 0; c < cat.categories.size(); c++) {
            Category category = cat.categories.get(c);
            JsonArray software = new JsonArray();
            for (Pkg p : cat.packages) {
                if (!p.category.equals(category.id) || !entitled(owners, p)) {
                    continue;
                }
                for (Ver v : pick(p.versions, softState)) {
                    software.add(softwareBean(p, v, c + 1, lang, owners));
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("classic", category.classic);
            group.addProperty("classic_en", category.classic_en);
            group.add("software", software);
            data.add(group);
        }
        return data;
    }

    private JsonObject softwareBean(Pkg p, Ver v, int classify, String lang, Set<String> owners) {
        String l = langOf(p, lang);
        Product product = productOf(p.code);
        Purchase purchase = product == null ? null : activePurchase(owners, product.buyid);
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("softwareCode", p.code);
        o.addProperty("version", num(v.version));
        o.addProperty("languageCode", l);
        o.addProperty("downloadPath", softPath(p.code, v.version, null));
        o.addProperty("updateMessageEN", v.updateMessageEN);
        o.addProperty("updateMessageCN", v.updateMessageCN);
        o.addProperty("classify", classify);
        o.addProperty("enname", p.enname);
        o.addProperty("cnname", p.cnname);
        o.addProperty("twname", p.twname);
        o.addProperty("languagePath", softPath(p.code, v.version, l));
        o.addProperty("languageVersion", num(v.version));
        o.addProperty("carDescEN", p.carDescEN);
        o.addProperty("carDescCN", p.carDescCN);
        o.addProperty("chargeState", p.chargeState);
        o.addProperty("validDate", purchase == null ? "" : purchase.validUntil);
        o.addProperty("buyPrice", product == null ? 0 : num(product.price));
        o.addProperty("renewPrice", product == null ? 0 : num(product.price));
        o.addProperty("size", p.size);
        o.addProperty("logoCn", logoPath(p.code));
        o.addProperty("logoEn", logoPath(p.code));
        return o;
    }

    private Object appConfig(StandInServer.Req r) {
        serial(r.param("serialNumber"));
        int softState = parseInt(r.param("softState") == null ? "1" : r.param("softState"), 1);
        JsonArray data = new JsonArray();
        for (BasePack b : cat.baseData) {
            for (Ver v : pick(b.versions, softState)) {
                JsonObject o = new JsonObject();
                o.addProperty("softwareCode", b.code);
                o.addProperty("version", v.version);
                o.addProperty("downloadPath", basePath(b.code, v.version));
                o.addProperty("languageCode", "");
                data.add(o);
            }
        }
        return data;
    }

    // ------------------------------------------------------------ software: paid store

    private JsonObject productBean(Product pr) {
        Pkg p = pkg(pr.softwareCode);
        List<Ver> formal = pick(p.versions, 1);
        JsonObject o = new JsonObject();
        o.addProperty("buyid", pr.buyid);
        o.addProperty("software_code", pr.softwareCode);
        o.addProperty("cname", p.cnname);
        o.addProperty("ename", p.enname);
        o.addProperty("car_desc_cn", p.carDescCN);
        o.addProperty("car_desc_en", p.carDescEN);
        o.addProperty("logo", logoPath(p.code));
        o.addProperty("logo_cn", logoPath(p.code));
        o.addProperty("logo_en", logoPath(p.code));
        o.addProperty("price", pr.price);
        o.addProperty("size", p.size);
        o.addProperty("version", formal.isEmpty() ? "" : formal.get(0).version);
        o.addProperty("validDays", pr.validDays);
        return o;
    }

    private Object softList(StandInServer.Req r, Session s) {
        String keyword = key(r.param("keyword"));
        JsonArray software = new JsonArray();
        for (Product pr : cat.products) {
            Pkg p = pkg(pr.softwareCode);
            if (keyword.isEmpty() || key(p.enname).contains(keyword) || key(p.cnname).contains(keyword) || key(p.code).contains(keyword)) {
                software.add(productBean(pr));
            }
        }
        JsonObject d = new JsonObject();
        d.add("cartype", gson.toJsonTree(cat.productTypes));
        d.add("software", software);
        return d;
    }

    private Object byCategory(StandInServer.Req r, Session s) {
        String cid = require(r, "id");
        List<Product> products = new ArrayList<>();
        for (Product pr : cat.products) {
            if (pr.cid.equals(cid)) {
                products.add(pr);
            }
        }
        return grouped(products);
    }

    /** Products in their named groups, the form that the app parses as SoftListBean. */
    private JsonArray grouped(List<Product> products) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (Product pr : products) {
            groups.computeIfAbsent(pr.group, g -> new JsonArray()).add(productBean(pr));
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", g.getKey());
            o.add("grouplist", g.getValue());
            data.add(o);
        }
        return data;
    }

    private Object softDetail(StandInServer.Req r, Session s) {
        Product pr = product(require(r, "buyid"));
        JsonObject b = productBean(pr);
        JsonObject d = new JsonObject();
        for (String k : new String[]{"cname", "ename", "logo_cn", "logo_en", "price", "size", "version"}) {
            d.add(k, b.get(k));
        }
        d.addProperty("code", pr.softwareCode);
        d.addProperty("upgrade_desc_cn", pr.upgrade_desc_cn);
        d.addProperty("upgrade_desc_en", pr.upgrade_desc_en);
        return d;
    }

    private Object addToCart(StandInServer.Req r, Session s) {
        Product pr = product(require(r, "buyid"));
        if (activePurchase(owners(s), pr.buyid) != null) {
            throw new Fail(1013, promptText(1013, "EN"));
        }
        carts.computeIfAbsent(s.owner(), o -> new LinkedHashSet<>()).add(pr.buyid);
        return null;
    }

    /** Collects the values of indexed keys such as did[0], did[2]. */
    private static List<String> indexed(StandInServer.Req r, String name) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().equals(name) || e.getKey().startsWith(name + "[")) {
                values.add(e.getValue().trim());
            }
        }
        return values;
    }

    private Object delToCart(StandInServer.Req r, Session s) {
        LinkedHashSet<Integer> cart = carts.computeIfAbsent(s.owner(), o -> new LinkedHashSet<>());
        for (String id : indexed(r, "did")) {
            cart.remove(parseInt(id, -1));
        }
        return null;
    }

    /** The cart in named groups, the form of byCategorySoftList (CartFragment parses it as SoftListBean). */
    private Object viewCart(Session s) {
        List<Product> products = new ArrayList<>();
        for (int buyid : carts.getOrDefault(s.owner(), new LinkedHashSet<>())) {
            products.add(product(String.valueOf(buyid)));
        }
        return grouped(products);
    }

    /** Creates an UNPAID order; the answer is a one-element list (OrderActivity parses it as BindVehicle). */
    private Object orderCreate(StandInServer.Req r, Session s) {
        List<String> ids = indexed(r, "id");
        if (ids.isEmpty()) {
            throw new Fail(400, "missing parameter id[0]");
        }
        Order order = new Order();
        double total = 0;
        for (String id : ids) {
            Product pr = product(id);
            order.buyids.add(pr.buyid);
            total += num(pr.price);
        }
        order.orderNo = "O" + (++orderSeq);
        order.owner = s.owner();
        order.pay = r.param("pay") == null ? "" : r.param("pay");
        order.total = String.format(Locale.ROOT, "%.2f", total);
        orders.add(order);
        okMessage = "order created, awaiting payment";
        StandInServer.log("order " + order.orderNo + " created for " + order.owner + ": " + order.buyids + ", " + order.total + " via " + order.pay + " (UNPAID)");
        JsonObject o = new JsonObject();
        o.addProperty("code", order.orderNo);
        o.addProperty("name", "UNPAID");
        o.addProperty("orderNo", order.orderNo);
        o.addProperty("status", "UNPAID");
        o.addProperty("pay", order.pay);
        o.addProperty("total", order.total);
        o.add("buyids", gson.toJsonTree(order.buyids));
        JsonArray list = new JsonArray();
        list.add(o);
        return list;
    }

    private Object purchased(Session s) {
        JsonArray unexpired = new JsonArray();
        JsonArray expired = new JsonArray();
        Set<Integer> seen = new LinkedHashSet<>();
        for (String owner : owners(s)) {
            for (Purchase p : purchases.getOrDefault(owner, new ArrayList<>())) {
                if (!seen.add(p.buyid)) {
                    continue;
                }
                Purchase best = activePurchase(owners(s), p.buyid);
                Product pr = product(String.valueOf(p.buyid));
                Pkg pk = pkg(pr.softwareCode);
                JsonObject o = new JsonObject();
                o.addProperty("buyid", pr.buyid);
                o.addProperty("name", pk.enname);
                o.addProperty("software_code", pk.code);
                o.addProperty("desc_cn", pk.carDescCN);
                o.addProperty("desc_en", pk.carDescEN);
                o.addProperty("logo", logoPath(pk.code));
                o.addProperty("size", pk.size);
                if (best != null) {
                    o.addProperty("daytime", best.validUntil);
                    unexpired.add(o);
                } else {
                    String last = p.validUntil;
                    for (String ow : owners(s)) {
                        for (Purchase q : purchases.getOrDefault(ow, new ArrayList<>())) {
                            if (q.buyid == p.buyid && q.validUntil.compareTo(last) > 0) last = q.validUntil;
                        }
                    }
                    o.addProperty("daytime", ChronoUnit.DAYS.between(LocalDate.parse(last), LocalDate.now()));
                    o.addProperty("price", pr.price);
                    expired.add(o);
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("unexpired", unexpired);
        d.add("expired", expired);
        return d;
    }

    /** Download links of purchased software (did[i] = buyid); 1011 unless the purchase is valid. */
    private Object download(StandInServer.Req r, Session s) {
        List<String> ids = indexed(r, "did");
        if (ids.isEmpty()) {
            throw new Fail(400, "missing parameter did[0]");
        }
        JsonArray list = new JsonArray();
        for (String id : ids) {
            Product pr = product(id);
            Purchase purchase = activePurchase(owners(s), pr.buyid);
            if (purchase == null) {
                throw new Fail(1011, promptText(1011, "EN"));
            }
            Pkg p = pkg(pr.softwareCode);
            Ver v = pick(p.versions, 1).get(0);
            String l = langOf(p, r.lang);
            JsonObject o = new JsonObject();
            o.addProperty("id", v.id);
            o.addProperty("softwareCode", p.code);
            o.addProperty("version", v.version);
            o.addProperty("languageCode", l);
            o.addProperty("downloadPath", softPath(p.code, v.version, null));
            o.addProperty("languagePath", softPath(p.code, v.version, l));
            o.addProperty("languageVersion", v.version);
            o.addProperty("updateMessageEN", v.updateMessageEN);
            o.addProperty("updateMessageCN", v.updateMessageCN);
            o.addProperty("enname", p.enname);
            o.addProperty("cnname", p.cnname);
            o.addProperty("twname", p.twname);
            o.addProperty("carDescEN", p.carDescEN);
            o.addProperty("carDescCN", p.carDescCN);
            o.addProperty("validDate", purchase.validUntil);
            o.addProperty("buyPrice", pr.price);
            o.addProperty("renewPrice", pr.price);
            o.addProperty("size", p.size);
            o.addProperty("logoCn", logoPath(p.code));
            o.addProperty("logoEn", logoPath(p.code));
            list.add(o);
        }
        return list;
    }

    /** Test hook behind StandInServer.markPaid. */
    synchronized int markPaid(String orderOrBuyId) {
        String wanted = orderOrBuyId == null ? "" : orderOrBuyId.trim();
        int paid = 0;
        for (Order o : orders) {
            boolean match = o.orderNo.equalsIgnoreCase(wanted) || o.buyids.contains(parseInt(wanted, Integer.MIN_VALUE));
            if (o.paid || !match) {
                continue;
            }
            o.paid = true;
            paid++;
            for (int buyid : o.buyids) {
                Product pr = product(String.valueOf(buyid));
                Purchase p = new Purchase();
                p.buyid = buyid;
                p.validUntil = LocalDate.now().plusDays(pr.validDays).toString();
                purchases.computeIfAbsent(o.owner, k -> new ArrayList<>()).add(p);
                LinkedHashSet<Integer> cart = carts.get(o.owner);
                if (cart != null) {
                    cart.remove(buyid);
                }
            }
            StandInServer.log("order " + o.orderNo + " marked paid (test hook)");
        }
        return paid;
    }

    synchronized String lastCode(String account) {
        Code c = codes.get(key(account));
        return c == null ? null : c.code;
    }

    // ------------------------------------------------------------ customised vehicles

    private Object selCarAll(StandInServer.Req r) {
        Serial sn = serial(r.param("serialNumber"));
        JsonArray list = new JsonArray();
        for (Pkg p : cat.packages) {
            if (!p.category.equals("vehicle")) {
                continue;
            }
            boolean selected = false;
            for (Fleet f : sn.fleet) {
                selected |= f.code.equals(p.code);
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", p.code);
            o.addProperty("cname", p.cnname);
            o.addProperty("ename", p.enname);
            o.addProperty("selected", selected ? 1 : 0);
            list.add(o);
        }
        return list;
    }

    private JsonArray fleetOf(Serial sn) {
        JsonArray list = new JsonArray();
        for (Fleet f : sn.fleet) {
            Pkg p = pkg(f.code);
            JsonObject o = new JsonObject();
            o.addProperty("code", f.code);
            o.addProperty("name", f.name);
            o.addProperty("cname", p == null ? f.name : p.cnname);
            o.addProperty("ename", p == null ? f.name : p.enname);
            list.add(o);
        }
        return list;
    }

    private Object saveCarName(StandInServer.Req r, Session s) {
        String code = require(r, "carcode");
        String name = require(r, "cusname");
        for (String owner : owners(s)) {
            if (!owner.startsWith("sn:")) {
                continue;
            }
            for (Fleet f : serials.get(owner.substring(3)).fleet) {
                if (f.code.equals(code)) {
                    f.name = name;
                    return null;
                }
            }
        }
        throw new Fail(1012, promptText(1012, "EN"));
    }

    /** Adds vehicles (code or carcode, comma-separated) to a serial's customised list. */
    private Object saveMerCar(StandInServer.Req r, Session s) {
        Serial sn = serial(r.param("serialNumber"));
        if (!covers(s, sn)) {
            throw new Fail(1009, promptText(1009, "EN"));
        }
        String codes = r.param("code") != null ? r.param("code") : require(r, "carcode");
        for (String code : codes.split(",")) {
            Pkg p = pkg(code.trim());
            if (p == null) {
                throw new Fail(1012, promptText(1012, "EN"));
            }
            boolean present = false;
            for (Fleet f : sn.fleet) {
                present |= f.code.equals(p.code);
            }
            if (!present) {
                Fleet f = new Fleet();
                f.code = p.code;
                f.name = p.enname;
                sn.fleet.add(f);
            }
        }
        return fleetOf(sn);
    }

    // ------------------------------------------------------------ VIN look-up

    /** {"code":200,"message":..,"vininfo":[..],"recall":[..],"serviceBulletins":[..]}, no data envelope. */
    private JsonObject vin(StandInServer.Req r) {
        String vin = key(r.param("vin")).toUpperCase(Locale.ROOT);
        if (vin.length() != 17) {
            return error(400, "a VIN has 17 characters");
        }
        JsonObject found = vins.getAsJsonObject(vin);
        if (found == null) {
            return error(404, "VIN not found");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", "success");
        answer.addProperty("vin", vin);
        for (Map.Entry<String, JsonElement> e : found.entrySet()) {
            answer.add(e.getKey(), e.getValue().deepCopy());
        }
        return answer;
    }

    // ------------------------------------------------------------ files

    private synchronized boolean purchasedBySomeone(Pkg p) {
        Product pr = productOf(p.code);
        return pr != null && activePurchase(purchases.keySet(), pr.buyid) != null;
    }

    /**
     * Downloads: files/soft/CODE/VERSION/CODE[_LANG].7z, files/base/CODE/VERSION/CODE.7z,
     * files/logo/NAME.png and the file host's down/mPgYfGXUujsa?fname=... . The file host does not
     * know who downloads, so a paid package is served once anybody holds a valid purchase of it.
     */
    Blob file(StandInServer.Req r) throws IOException {
        Matcher m;
        if (r.path.equals(WIRE_LINK)) {
            String fname = r.param("fname") == null ? "" : r.param("fname").replaceFirst("^/+", "");
            Matcher chunk = Pattern.compile("^(wirePic2?_\\d\\d)_([A-Z]{2})\\.7z$").matcher(fname);
            if (chunk.matches()) {
                JsonArray files = pictures.getAsJsonObject("chunks").getAsJsonArray(chunk.group(1));
                if (files == null) {
                    return null;
                }
                List<String> names = new ArrayList<>();
                files.forEach(f -> names.add(f.getAsString()));
                return blob(fname, "application/x-7z-compressed", "pic:" + fname, () -> packer.pictures(names));
            }
            if (pictures.getAsJsonObject("pictures").has(fname)) {
                return blob(fname, "image/png", "png:" + fname, () -> Packer.wiringPicture(fname));
            }
            return null;
        }
        if ((m = Pattern.compile("^files/soft/([^/]+)/([^/]+)/([^/]+)\\.7z$").matcher(r.path)).matches()) {
            Pkg p = pkg(m.group(1));
            Ver v = p == null ? null : findVer(p.versions, m.group(2));
            if (v == null || (p.chargeState != 0 && !purchasedBySomeone(p))) {
                return null;
            }
            String lang;
            if (m.group(3).equals(p.code)) {
                lang = null;
            } else if (m.group(3).startsWith(p.code + "_") && p.languages.contains(m.group(3).substring(p.code.length() + 1))) {
                lang = m.group(3).substring(p.code.length() + 1);
            } else {
                return null;
            }
            return blob(m.group(3) + ".7z", "application/x-7z-compressed", r.path,
                    () -> packer.vehicle(p.code, v.version, p.enname, p.languages, lang));
        }
        if ((m = Pattern.compile("^files/base/([^/]+)/([^/]+)/([^/]+)\\.7z$").matcher(r.path)).matches()) {
            for (BasePack b : cat.baseData) {
                Ver v = findVer(b.versions, m.group(2));
                if (b.code.equals(m.group(1)) && b.code.equals(m.group(3)) && v != null) {
                    return blob(b.code + ".7z", "application/x-7z-compressed", r.path,
                            () -> b.firmware ? packer.firmware(v.version, v.firmwareVersion) : packer.baseData(b.folder));
                }
            }
            return null;
        }
        if ((m = Pattern.compile("^files/logo/([A-Za-z0-9_]+)\\.png$").matcher(r.path)).matches()) {
            String name = m.group(1);
            return blob(name + ".png", "image/png", r.path, () -> Packer.png(name, 96, 96, 0));
        }
        return null;
    }

    private static Ver findVer(List<Ver> versions, String version) {
        for (Ver v : versions) {
            if (v.version.equals(version)) {
                return v;
            }
        }
        return null;
    }

    private interface Maker {
        byte[] make() throws IOException;
    }

    private Blob blob(String name, String type, String cacheKey, Maker maker) throws IOException {
        byte[] data = packed.get(cacheKey);
        if (data == null) {
            data = maker.make();
            packed.put(cacheKey, data);
        }
        return new Blob(name, type, data);
    }
}
