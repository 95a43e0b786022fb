/*
 * Stand-in for the loyalty server behind Config.getURL() (the ".ashx" handler taking opname=).
 * A JDK HttpServer on 127.0.0.1 that keeps members, cards, PINs, transactions, brands, branches,
 * offers, banners, wheel rewards, spins, feedback, surveys and sessions in memory and computes
 * every reply from that state and the request.
 */
package com.draranor.dotbnc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

public class StubServer implements HttpHandler {

    public static class Member {
        public String mobile, password, email, firstName, lastName, card, pin, customerId;
        public String maritalStatus = "", city = "", dob = "";
        public boolean verified;
        public boolean loggedIn;
        public String tokenId = "";
        public final List<Txn> transactions = new ArrayList<>();

        public int points() {
            int sum = 0;
            for (Txn t : transactions) {
                sum += t.type.equalsIgnoreCase("Earn") ? t.points : -t.points;
            }
            return sum;
        }

        public String tier() {
            int p = points();
            return p < 5000 ? "Red" : p < 20000 ? "Silver" : "Gold";
        }

        String fullName() {
            return firstName + " " + lastName;
        }
    }

    public static class Txn {
        public final String id, partner, branch, type, invoice;
        public final int points;
        public final double amount;
        public final long time;

        public Txn(String id, String partner, String branch, String type, int points, double amount, String invoice, long time) {
            this.id = id;
            this.partner = partner;
            this.branch = branch;
            this.type = type;
            this.points = points;
            this.amount = amount;
            this.invoice = invoice;
            this.time = time;
        }
    }

    public static class Spin {
        public final String card, gid, title;
        public int uses;

        Spin(String card, String gid, String title) {
            this.card = card;
            this.gid = gid;
            this.title = title;
        }
    }

    private static class Brand {
        final String code, name, img;

        Brand(String code, String name, String img) {
            this.code = code;
            this.name = name;
            this.img = img;
        }
    }

    private static class Branch {
        final String brandCode, title, lat, lng;

        Branch(String brandCode, String title, String lat, String lng) {
            this.brandCode = brandCode;
            this.title = title;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static class Offer {
        final String brandCode, en, ar, img;

        Offer(String brandCode, String en, String ar, String img) {
            this.brandCode = brandCode;
            this.en = en;
            this.ar = ar;
            this.img = img;
        }
    }

    private static class Banner {
        final String img, titleEn, titleAr, textEn, textAr;

        Banner(String img, String titleEn, String titleAr, String textEn, String textAr) {
            this.img = img;
            this.titleEn = titleEn;
            this.titleAr = titleAr;
            this.textEn = textEn;
            this.textAr = textAr;
        }
    }

    private static class Reward {
        final String id, title, description, image, color;

        Reward(String id, String title, String description, String image, String color) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.image = image;
            this.color = color;
        }
    }

    public static final String SEED_MOBILE = "0501234567";
    public static final String SEED_PASSWORD = "secret1";
    public static final String SEED_CARD = "7001780000010";
    public static final String SEED_PIN = "4821";

    private static StubServer running;

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final List<Brand> brands = new ArrayList<>();
    private final List<Branch> branches = new ArrayList<>();
    private final List<Offer> offers = new ArrayList<>();
    private final List<Banner> banners = new ArrayList<>();
    private final List<Reward> rewards = new ArrayList<>();
    private final Map<String, Spin> spins = new LinkedHashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<Map<String, String>> surveys = new ArrayList<>();
    private int nextCard, nextCustomer, nextTxn;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        reset();
    }

    public static synchronized StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        running = server;
        return server;
    }

    /** The running server, or a new one on the port of "api.port" or of the "dotbnc.api" URL. */
    public static synchronized StubServer startOnce() throws IOException {
        if (running != null) {
            return running;
        }
        int port = 0;
        String api = System.getProperty("dotbnc.api", "");
        if (System.getProperty("api.port", "").length() > 0) {
            port = Integer.parseInt(System.getProperty("api.port").trim());
        } else if (api.startsWith("http://127.0.0.1:")) {
            String rest = api.substring("http://127.0.0.1:".length());
            port = Integer.parseInt(rest.substring(0, rest.indexOf('/')));
        }
        StubServer server = start(port);
        if (api.length() == 0) {
            System.setProperty("dotbnc.api", server.apiUrl());
        }
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/api/v2.ashx?programid=";
    }

    public synchronized Member member(String mobnum) {
        return members.get(mobnum);
    }

    public synchronized Member memberByCard(String card) {
        for (Member m : members.values()) {
            if (m.card.equals(card)) {
                return m;
            }
        }
        return null;
    }

    public synchronized Member addMember(String mobnum, String password, String firstName, String lastName, boolean verified) {
        Member m = new Member();
        m.mobile = mobnum;
        m.password = password;
        m.firstName = firstName;
        m.lastName = lastName;
        m.email = firstName.toLowerCase(Locale.US) + "@mail.example";
        m.card = newCard();
        m.pin = String.valueOf(1000 + random.nextInt(9000));
        m.customerId = String.valueOf(nextCustomer++);
        m.verified = verified;
        members.put(mobnum, m);
        return m;
    }

    public synchronized void clearTransactions(String mobnum) {
        members.get(mobnum).transactions.clear();
    }

    public synchronized void clearOffers() {
        offers.clear();
    }

    public synchronized Spin spinOf(String card) {
        return spins.get(card);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<Map<String, String>> surveys() {
        return new ArrayList<>(surveys);
    }

    /** While true, every call is answered with HTTP 503, as by a server that is down. */
    public volatile boolean down;

    /** Drops every change and puts the seed data back. */
    public synchronized void reset() {
        down = false;
        members.clear();
        brands.clear();
        branches.clear();
        offers.clear();
        banners.clear();
        rewards.clear();
        spins.clear();
        feedback.clear();
        surveys.clear();
        nextCard = 11;
        nextCustomer = 5002;
        nextTxn = 90001;
        seed();
    }

    private void seed() {
        brands.add(new Brand("10003", "Amber Bakery", "amber_bakery.png"));
        brands.add(new Brand("10006", "Cedar Grill", "cedar_grill.png"));
        brands.add(new Brand("10008", "Olive Bistro", "olive_bistro.png"));
        brands.add(new Brand("10011", "Palm Juice Bar", "palm_juice_bar.png"));

        branches.add(new Branch("10003", "Olaya Street", "24.6934", "46.6852"));
        branches.add(new Branch("10003", "King Fahd Road", "24.7465", "46.6580"));
        branches.add(new Branch("10003", "Tahlia Street", "21.5498", "39.1590"));
        branches.add(new Branch("10006", "Al Nakheel Mall", "24.7726", "46.7125"));
        branches.add(new Branch("10006", "Granada Center", "24.7820", "46.7270"));
        branches.add(new Branch("10008", "Red Sea Mall", "21.6274", "39.1110"));
        branches.add(new Branch("10008", "Khobar Corniche", "26.2946", "50.2181"));
        branches.add(new Branch("10008", "Riyadh Park", "24.7559", "46.6290"));

        offers.add(new Offer("10003", "20% off all pastries every Sunday",
                "\u062e\u0635\u0645 \u0662\u0660\u066a \u0639\u0644\u0649 \u062c\u0645\u064a\u0639 \u0627\u0644\u0645\u0639\u062c\u0646\u0627\u062a \u0643\u0644 \u064a\u0648\u0645 \u0623\u062d\u062f",
                "offer_pastries.png"));
        offers.add(new Offer("10006", "Double points on family meals",
                "\u0646\u0642\u0627\u0637 \u0645\u0636\u0627\u0639\u0641\u0629 \u0639\u0644\u0649 \u0627\u0644\u0648\u062c\u0628\u0627\u062a \u0627\u0644\u0639\u0627\u0626\u0644\u064a\u0629",
                "offer_family.png"));
        offers.add(new Offer("10008", "Free dessert with any main course",
                "\u062d\u0644\u0649 \u0645\u062c\u0627\u0646\u064a \u0645\u0639 \u0623\u064a \u0637\u0628\u0642 \u0631\u0626\u064a\u0633\u064a",
                "offer_dessert.png"));
        offers.add(new Offer("10003", "Free coffee with every breakfast",
                "\u0642\u0647\u0648\u0629 \u0645\u062c\u0627\u0646\u064a\u0629 \u0645\u0639 \u0643\u0644 \u0641\u0637\u0648\u0631",
                "offer_coffee.png"));

        banners.add(new Banner("banner_welcome.png", "Welcome to the rewards club",
                "\u0645\u0631\u062d\u0628\u0627\u064b \u0628\u0643 \u0641\u064a \u0646\u0627\u062f\u064a \u0627\u0644\u0645\u0643\u0627\u0641\u0622\u062a",
                "Earn points on every visit",
                "\u0627\u0643\u0633\u0628 \u0646\u0642\u0627\u0637\u0627\u064b \u0645\u0639 \u0643\u0644 \u0632\u064a\u0627\u0631\u0629"));
        banners.add(new Banner("banner_wheel.png", "Spin and win",
                "\u0623\u062f\u0631 \u0648\u0627\u0631\u0628\u062d",
                "Try the wheel for a free reward",
                "\u062c\u0631\u0651\u0628 \u0627\u0644\u0639\u062c\u0644\u0629 \u0644\u062a\u0631\u0628\u062d \u0645\u0643\u0627\u0641\u0623\u0629 \u0645\u062c\u0627\u0646\u064a\u0629"));
        banners.add(new Banner("banner_gold.png", "Gold tier benefits",
                "\u0645\u0632\u0627\u064a\u0627 \u0627\u0644\u0641\u0626\u0629 \u0627\u0644\u0630\u0647\u0628\u064a\u0629",
                "Reach 20000 points to go Gold",
                "\u0627\u062c\u0645\u0639 \u0662\u0660\u0660\u0660\u0660 \u0646\u0642\u0637\u0629 \u0644\u062a\u0635\u0628\u062d \u0630\u0647\u0628\u064a\u0627\u064b"));

        rewards.add(new Reward("1", "Free Coffee", "One free coffee at any Amber Bakery branch", "reward_coffee.png", "#6D4C41"));
        rewards.add(new Reward("2", "Free Dessert", "One free dessert at Olive Bistro", "reward_dessert.png", "#E91E63"));
        rewards.add(new Reward("3", "50 Points", "50 bonus points on your next visit", "reward_points50.png", "#3F51B5"));
        rewards.add(new Reward("4", "10% Off", "10% off your next bill at Cedar Grill", "reward_discount.png", "#009688"));
        rewards.add(new Reward("5", "Free Juice", "One free juice at Palm Juice Bar", "reward_juice.png", "#FF9800"));
        rewards.add(new Reward("6", "100 Points", "100 bonus points on your next visit", "reward_points100.png", "#8BC34A"));

        Member m = new Member();
        m.mobile = SEED_MOBILE;
        m.password = SEED_PASSWORD;
        m.firstName = "Omar";
        m.lastName = "Khalid";
        m.email = "omar.khalid@mail.example";
        m.card = SEED_CARD;
        m.pin = SEED_PIN;
        m.customerId = "5001";
        m.maritalStatus = "Single";
        m.city = "Riyadh";
        m.dob = "14/05/1990";
        m.verified = true;
        members.put(m.mobile, m);

        // earn amounts in SAR (10 points each) and redeemed points, oldest first, three days apart
        double[] earn = {120.50, 86.00, 240.75, 45.25, 310.00, 99.90, 150.00, 64.50, 205.25, 133.00, 72.80, 188.40};
        int[] redeem = {500, 800, 300, 1200, 400, 600};
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"), Locale.US);
        c.clear();
        c.set(2025, Calendar.JANUARY, 4, 13, 20);
        int e = 0, r = 0;
        for (int i = 0; i < earn.length + redeem.length; i++) {
            Branch b = branches.get(i % branches.size());
            String partner = brand(b.brandCode).name;
            String id = String.valueOf(nextTxn++);
            if (i % 3 == 2 && r < redeem.length) {
                m.transactions.add(new Txn(id, partner, b.title, "Redeem", redeem[r], redeem[r] / 20.0, "R-" + id, c.getTimeInMillis()));
                r++;
            } else {
                m.transactions.add(new Txn(id, partner, b.title, "Earn", (int) Math.round(earn[e] * 10), earn[e], "INV-" + id, c.getTimeInMillis()));
                e++;
            }
            c.add(Calendar.DAY_OF_MONTH, 3);
            c.add(Calendar.MINUTE, 47);
        }
    }

    private String newCard() {
        String card;
        do {
            card = "70017800" + String.format(Locale.US, "%05d", nextCard++);
        } while (memberByCard(card) != null);
        return card;
    }

    private Brand brand(String code) {
        for (Brand b : brands) {
            if (b.code.equals(code)) {
                return b;
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        String path = ex.getRequestURI().getRawPath();
        if (!path.endsWith(".ashx")) {
            status = 404;
            body = reply("Error", "Not found").toString();
        } else if (down) {
            status = 503;
            body = reply("Error", "Service unavailable").toString();
        } else {
            try {
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                p.putAll(params(readBody(ex.getRequestBody()).replace('+', ' ')));
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "127.0.0.1:" + port();
                }
                String programId = p.containsKey("programid") ? p.get("programid") : "178";
                body = answer(p, "http://" + host + path + "?programid=" + programId + "&opname=", "http://" + host + "/images/").toString();
            } catch (Exception e) {
                status = 500;
                body = "{\"Response\":\"Error\",\"Value\":\"" + e.getClass().getSimpleName() + "\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Splits on "&" and the first "="; names ignore case; values lose only valid %XX escapes. */
    private static Map<String, String> params(String query) {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            } else if (pair.length() > 0) {
                map.put(pair, "");
            }
        }
        return map;
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] raw = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%' && i + 2 < raw.length && hex(raw[i + 1]) >= 0 && hex(raw[i + 2]) >= 0) {
                out.write(hex(raw[i + 1]) * 16 + hex(raw[i + 2]));
                i += 2;
            } else {
                out.write(raw[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    private static JSONObject reply(String response, Object value) {
        JSONObject o = new JSONObject();
        try {
            o.put("Response", response);
            o.put("Value", value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static String get(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    private synchronized JSONObject answer(Map<String, String> p, String api, String images) throws JSONException {
        String op = get(p, "opname");
        String mobnum = get(p, "mobnum");
        Member m = members.get(mobnum);
        switch (op.toLowerCase(Locale.US)) {
            case "registration": {
                if (mobnum.length() == 0) {
                    return reply("Error", "Mobile number is required");
                }
                if (m != null) {
                    return reply("Error", "This mobile number is already registered");
                }
                m = addMember(mobnum, get(p, "password"), get(p, "fname"), get(p, "lname"), false);
                m.email = get(p, "email");
                String cardno = get(p, "cardno");
                if (cardno.length() == 13 && memberByCard(cardno) == null) {
                    m.card = cardno;
                }
                m.tokenId = get(p, "tokenid");
                m.loggedIn = true;
                return reply("Done", "Registered, please verify your mobile number").put("Profile", profile(m).toString());
            }
            case "login": {
                if (m == null || !m.password.equals(get(p, "password"))) {
                    return reply("Error", "Wrong mobile number or password");
                }
                m.tokenId = get(p, "tokenid");
                m.loggedIn = true;
                return reply("Done", "Welcome back " + m.fullName()).put("Profile", profile(m).toString());
            }
            case "resendpinverification": {
                if (m == null) {
                    return reply("Error", "This mobile number is not registered");
                }
                return reply("Done", "Your PIN was sent to " + m.mobile);
            }
            case "activatepin": {
                if (m == null || !m.pin.equals(get(p, "pin"))) {
                    return reply("Error", "Wrong PIN, the account was not activated");
                }
                m.verified = true;
                return reply("Done", "Your account is activated");
            }
            case "forgotpassword": {
                if (m == null) {
                    return reply("Error", "This mobile number is not registered");
                }
                return reply("Done", "Your password was sent to " + m.mobile + ".");
            }
            case "dashboard": {
                if (m == null) {
                    return reply("Error", "Member not found").put("Message", "No member has the mobile number " + mobnum);
                }
                boolean arabic = get(p, "localcode").equals("2");
                JSONObject info = new JSONObject()
                        .put("CardNumber", m.card)
                        .put("CardTier", m.tier())
                        .put("FullName", m.fullName())
                        .put("CardPIN", m.pin)
                        .put("CurrentBalancePoints", String.valueOf(m.points()))
                        .put("CurrentBalanceSAR", String.format(Locale.US, "%.2f", m.points() / 20.0))
                        .put("CustomerID", m.customerId);
                JSONArray contents = new JSONArray();
                for (Banner b : banners) {
                    contents.put(new JSONObject()
                            .put("ImageLink", images + b.img)
                            .put("Title", arabic ? b.titleAr : b.titleEn)
                            .put("SpecialPromotionText", arabic ? b.textAr : b.textEn));
                }
                JSONObject contact = new JSONObject()
                        .put("email", "care@rewards.example")
                        .put("hotline", "920000178")
                        .put("wattsapp", "966500000178")
                        .put("facebook", "rewardsclub")
                        .put("instagram", "rewardsclub")
                        .put("twitter", "rewardsclub")
                        .put("snapchat", "rewardsclub")
                        .put("website", "https://www.rewards.example")
                        .put("faq", "https://www.rewards.example/faq");
                return reply("Done", new JSONObject()
                        .put("CustomerInfo", info)
                        .put("ContentsList", contents)
                        .put("contactDetails", contact));
            }
            case "advancetransactiondetails": {
                if (m == null) {
                    return reply("Error", "Member not found");
                }
                String type = get(p, "transactiontype");
                List<Txn> list = new ArrayList<>();
                for (Txn t : m.transactions) {
                    if (type.equalsIgnoreCase("all") || type.length() == 0 || t.type.equalsIgnoreCase(type)) {
                        list.add(t);
                    }
                }
                Collections.sort(list, new Comparator<Txn>() {
                    @Override
                    public int compare(Txn a, Txn b) {
                        return Long.compare(b.time, a.time);
                    }
                });
                int page = Math.max(1, Integer.parseInt("0" + get(p, "pagenumber").replaceAll("[^0-9]", "")));
                SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
                fmt.setTimeZone(TimeZone.getTimeZone("Asia/Riyadh"));
                JSONArray rows = new JSONArray();
                for (int i = (page - 1) * 10; i < Math.min(list.size(), page * 10); i++) {
                    Txn t = list.get(i);
                    rows.put(new JSONObject()
                            .put("PartnerName", t.partner)
                            .put("BranchTitle", t.branch)
                            .put("Date", fmt.format(t.time))
                            .put("TransactionID", t.id)
                            .put("Points", String.valueOf(t.points))
                            .put("Amount", String.format(Locale.US, "%.2f", t.amount))
                            .put("TransactionType", t.type)
                            .put("Invoice", t.invoice));
                }
                return reply("Done", rows);
            }
            case "getcustomerpin": {
                Member owner = memberByCard(get(p, "cardno"));
                if (owner == null) {
                    return reply("Error", "Card not found");
                }
                return reply("Done", owner.pin);
            }
            case "changepin": {
                String newPin = get(p, "NewPIN");
                if (m == null || !m.pin.equals(get(p, "oldpin"))) {
                    return reply("Error", "The old PIN is wrong");
                }
                if (!newPin.matches("[0-9]{4}")) {
                    return reply("Error", "The new PIN must be four digits");
                }
                m.pin = newPin;
                return reply("Done", "Your PIN is changed");
            }
            case "cardreplacement": {
                String newCard = get(p, "newcard");
                if (m == null || !m.card.equals(get(p, "oldcard"))) {
                    return reply("Error", "The old card does not belong to this member");
                }
                if (!newCard.matches("[0-9]{13}")) {
                    return reply("Error", "The new card number must have 13 digits");
                }
                if (memberByCard(newCard) != null) {
                    return reply("Error", "The new card is already in use");
                }
                Spin spin = spins.remove(m.card);
                if (spin != null) {
                    spins.put(newCard, spin);
                }
                m.card = newCard;
                return reply("Done", "Your card is replaced");
            }
            case "getallbrands": {
                JSONArray rows = new JSONArray();
                for (Brand b : brands) {
                    rows.put(new JSONObject()
                            .put("Img", images + b.img)
                            .put("BranchesAPILink", api + "getbrandbranches&Brand=" + b.code)
                            .put("Name", b.name)
                            .put("NumOfBranches", String.valueOf(branchesOf(b.code).size())));
                }
                return reply("Done", rows);
            }
            case "getbrandbranches": {
                String code = get(p, "Brand");
                List<Branch> list = brand(code) != null ? branchesOf(code) : branches;
                JSONArray rows = new JSONArray();
                for (Branch b : list) {
                    Brand owner = brand(b.brandCode);
                    rows.put(new JSONObject()
                            .put("Name", owner.name)
                            .put("BranchTitle", b.title)
                            .put("Img", images + owner.img)
                            .put("Latitude", b.lat)
                            .put("Longitude", b.lng));
                }
                return reply("Done", rows);
            }
            case "getalloffers": {
                boolean arabic = get(p, "localcode").equals("2");
                JSONArray rows = new JSONArray();
                for (Offer o : offers) {
                    rows.put(new JSONObject()
                            .put("PartnerOffer", arabic ? o.ar : o.en)
                            .put("PromotionImg", images + o.img)
                            .put("PartnerImg", images + brand(o.brandCode).img));
                }
                return reply("Done", rows);
            }
            case "getgamifications": {
                String card = get(p, "cardno");
                if (memberByCard(card) == null) {
                    return reply("Error", "Card not found");
                }
                Spin spin = spins.get(card);
                if (spin != null) {
                    return reply("Done", "You won " + spin.title).put("Status", "1");
                }
                JSONArray values = new JSONArray();
                for (Reward r : rewards) {
                    values.put(new JSONObject()
                            .put("GamificationID", r.id)
                            .put("Title", r.title)
                            .put("Description", r.description)
                            .put("URL", api + "redeemgamification&gid=" + r.id + "&cardno=")
                            .put("Image", images + r.image)
                            .put("color", r.color)
                            .toString());
                }
                return reply("Done", "Spin the wheel").put("Status", "0").put("Values", values);
            }
            case "redeemgamification": {
                String card = get(p, "cardno");
                String gid = get(p, "gid");
                Reward reward = null;
                for (Reward r : rewards) {
                    if (r.id.equals(gid)) {
                        reward = r;
                    }
                }
                if (memberByCard(card) == null || reward == null) {
                    return reply("Error", "Unknown card or reward");
                }
                Spin spin = spins.get(card);
                if (spin == null) {
                    spins.put(card, new Spin(card, gid, reward.title));
                    return reply("Done", "You won " + reward.title);
                }
                if (!spin.gid.equals(gid)) {
                    return reply("Error", "This card already won " + spin.title);
                }
                spin.uses++;
                return reply("Done", spin.title + " is used");
            }
            case "feedback": {
                String text = get(p, "feedbacktext");
                if (text.length() == 0) {
                    return reply("Error", "The feedback is empty");
                }
                feedback.add(mobnum + ": " + text);
                return reply("Done", "Thank you for your feedback");
            }
            case "submitsuvey": {
                Map<String, String> survey = new LinkedHashMap<>();
                for (String key : new String[]{"mobnum", "tid", "r1", "r2", "r3", "r4", "r5"}) {
                    survey.put(key, get(p, key));
                }
                surveys.add(survey);
                return reply("Done", "Thank you for your answers");
            }
            case "logout": {
                if (m != null) {
                    m.loggedIn = false;
                    m.tokenId = "";
                }
                return reply("Done", "Logged out");
            }
            default:
                return reply("Error", "Unknown operation " + op);
        }
    }

    private List<Branch> branchesOf(String code) {
        List<Branch> list = new ArrayList<>();
        for (Branch b : branches) {
            if (b.brandCode.equals(code)) {
                list.add(b);
            }
        }
        return list;
    }

    private static JSONObject profile(Member m) throws JSONException {
        return new JSONObject()
                .put("MobileNumber", m.mobile)
                .put("FullName", m.fullName())
                .put("FirstName", m.firstName)
                .put("LastName", m.lastName)
                .put("LoyaltyCustomerID", m.customerId)
                .put("Email", m.email)
                .put("CardTier", m.tier())
                .put("MaritalStatus", m.maritalStatus)
                .put("City", m.city)
                .put("DOB", m.dob)
                .put("CardNo", m.card)
                .put("CardPIN", m.pin)
                .put("MobileVerified", m.verified ? "1" : "0");
    }
}
