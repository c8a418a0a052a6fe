/*
 * Part of the stand-in for the app's remote hosts (see StandInServer): the in-memory state (users,
 * hosts and rooms, gifts, follows, the gift log behind the ranks, orders, codes, zone photos,
 * reports) seeded from seed.json, and the views of it that several replies share (profiles, host
 * list items, ranks).
 * Callers hold the State's lock.
 */
package com.welvidor.standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class State {

    static final String STATIC = "http://static.gift-cdn.example/ivp/images/";

    static final class Car {
        int carSn;
        String expireTime;
        boolean inUse;
    }

    static final class User {
        int uid;
        String account = "", mobile = "", password = "", openId = "", nickName = "", avatar = "";
        String sessionId = "", secretKey = "", pnotice = "", badgeIds = "";
        int gender, level, richLevel, vip, goodnum, authenticated, charmLevel;
        boolean avatarSet;
        long balance, paidTotal, charm, spent;
        final List<Car> cars = new ArrayList<Car>();
        final Set<Integer> follows = new LinkedHashSet<Integer>();
        final Set<Integer> blacklist = new HashSet<Integer>();
        final Map<Integer, Integer> stuff = new TreeMap<Integer, Integer>();
        final Map<Integer, Integer> fruitGifts = new TreeMap<Integer, Integer>();
        final List<JSONObject> treasures = new ArrayList<JSONObject>();
        final List<JSONObject> packages = new ArrayList<JSONObject>();
        final Set<String> signedDays = new TreeSet<String>();
        final Set<Integer> signClaims = new HashSet<Integer>();
        final Set<Integer> missionsClaimed = new HashSet<Integer>();
        final Set<Integer> festivalClaimed = new HashSet<Integer>();
        final Map<String, Integer> msgLimits = new HashMap<String, Integer>();
        String day = "";
        boolean loggedInToday, paidToday;
        final Set<Integer> dailyClaimed = new HashSet<Integer>();
        int freeGifts, hammers, hammerGains, smashes;
        int wheelResets, wheelSpins, wheelRound;
        JSONArray wheelSlots;
        Room room;
    }

    static final class Room {
        String roomId;
        int hostId, isLive, roomType, people;
        String city = "", tag = "", title = "";
        boolean newer, listed = true;
        final Set<Integer> audience = new LinkedHashSet<Integer>();
        final Map<Integer, Integer> guards = new LinkedHashMap<Integer, Integer>();
        final Set<Integer> muted = new HashSet<Integer>();
        final Set<Integer> kicked = new HashSet<Integer>();
    }

    static final class Sent {
        int from, to, giftSn, num;
        long value, time;
    }

    static final class Photo {
        int id, uid, voiceLength;
        String description = "", addTime = "";
        final List<JSONObject> comments = new ArrayList<JSONObject>();
        final Map<Integer, Integer> hearts = new LinkedHashMap<Integer, Integer>();
    }

    static final class Order {
        String id, card;
        int uid;
        long yuan, paidTime;
        boolean paid, cardAnswered;
    }

    final JSONObject seed;
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    final Map<Integer, JSONObject> gifts = new LinkedHashMap<Integer, JSONObject>();
    final List<Sent> log = new ArrayList<Sent>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Set<String> usedCodes = new HashSet<String>();
    final Set<String> claimedKeys = new HashSet<String>();
    final Map<Integer, Integer> seals = new HashMap<Integer, Integer>();
    final List<String> goodNumbers = new ArrayList<String>();
    final Map<Integer, JSONObject> families = new LinkedHashMap<Integer, JSONObject>();
    final Map<Integer, List<JSONObject>> donations = new HashMap<Integer, List<JSONObject>>();
    final Map<Integer, Photo> photos = new TreeMap<Integer, Photo>();
    final List<JSONObject> reports = new ArrayList<JSONObject>();
    final List<JSONObject> feedback = new ArrayList<JSONObject>();
    final long startMillis = System.currentTimeMillis();
    int nextUid = 30001;
    int seq = 1;

    State(JSONObject seed) {
        this.seed = seed;
        JSONArray g = seed.optJSONArray("gifts");
        for (int i = 0; g != null && i < g.length(); i++) {
            gifts.put(g.optJSONObject(i).optInt("giftSn"), g.optJSONObject(i));
        }
        JSONArray us = seed.optJSONArray("users");
        for (int i = 0; us != null && i < us.length(); i++) {
            addSeedUser(us.optJSONObject(i));
        }
        JSONArray nums = seed.optJSONArray("goodNumbers");
        for (int i = 0; nums != null && i < nums.length(); i++) {
            goodNumbers.add(nums.optString(i));
        }
        JSONArray fams = seed.optJSONArray("families");
        for (int i = 0; fams != null && i < fams.length(); i++) {
            families.put(fams.optJSONObject(i).optInt("familyId"), fams.optJSONObject(i));
        }
        JSONArray ps = seed.optJSONArray("photos");
        for (int i = 0; ps != null && i < ps.length(); i++) {
            Photo p = new Photo();
            p.id = ps.optJSONObject(i).optInt("photoId");
            p.uid = ps.optJSONObject(i).optInt("uid");
            p.description = ps.optJSONObject(i).optString("description");
            p.addTime = ps.optJSONObject(i).optString("addTime");
            p.voiceLength = ps.optJSONObject(i).optInt("voiceLength");
            photos.put(p.id, p);
        }
    }

    static JSONObject readSeed() throws IOException {
        InputStream in = State.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream(System.getProperty("standin.seed",
                    "stubs/com/welvidor/standin/server/seed.json"));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            JSONObject seed = Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
            if (seed == null) {
                throw new IOException("seed.json is not a JSON object");
            }
            return seed;
        } finally {
            in.close();
        }
    }

    private void addSeedUser(JSONObject j) {
        User u = newUser(j.optInt("uid"), j.optString("nickName"));
        u.account = j.optString("account");
        u.mobile = j.optString("mobile");
        u.password = j.optString("password");
        u.gender = j.optInt("gender");
        u.level = j.optInt("level");
        u.richLevel = j.optInt("richLevel");
        u.vip = j.optInt("vip");
        u.balance = j.optLong("balance");
        u.paidTotal = j.optLong("paidTotal");
        u.authenticated = j.optInt("isAuthenticated");
        u.badgeIds = j.optString("badgeIds");
        u.goodnum = j.optInt("goodnum");
        u.spent = Math.max(0, levelAmount("richLevels", u.richLevel));
        u.charm = Math.max(0, levelAmount("hostLevels", u.level));
        JSONArray cars = j.optJSONArray("cars");
        for (int i = 0; cars != null && i < cars.length(); i++) {
            Car c = new Car();
            c.carSn = cars.optInt(i);
            c.expireTime = "";
            c.inUse = i == 0;
            u.cars.add(c);
        }
        JSONArray follows = j.optJSONArray("follows");
        for (int i = 0; follows != null && i < follows.length(); i++) {
            u.follows.add(follows.optInt(i));
        }
        JSONObject stuff = j.optJSONObject("stuff");
        if (stuff != null) {
            for (Iterator<String> it = stuff.keys(); it.hasNext(); ) {
                String k = it.next();
                u.stuff.put(Integer.parseInt(k), stuff.optInt(k));
            }
        }
        JSONArray tr = j.optJSONArray("treasures");
        for (int i = 0; tr != null && i < tr.length(); i++) {
            u.treasures.add(tr.optJSONObject(i));
        }
        JSONArray pk = j.optJSONArray("packages");
        for (int i = 0; pk != null && i < pk.length(); i++) {
            u.packages.add(pk.optJSONObject(i));
        }
        JSONObject r = j.optJSONObject("room");
        if (r != null) {
            Room room = new Room();
            room.roomId = r.optString("roomId", String.valueOf(u.uid));
            room.hostId = u.uid;
            room.isLive = r.optInt("isLive");
            room.people = r.optInt("people");
            room.city = r.optString("city");
            room.tag = r.optString("tag");
            room.title = r.optString("title");
            room.roomType = r.optInt("roomType");
            room.newer = r.optBoolean("newer");
            room.listed = r.optBoolean("listed", true);
            rooms.put(room.roomId, room);
            u.room = room;
        }
    }

    User newUser(int uid, String nickName) {
        User u = new User();
        u.uid = uid;
        u.nickName = nickName;
        u.avatar = STATIC + "avatar/" + uid + ".png";
        JSONObject eggs = seed.optJSONObject("eggs");
        u.hammers = eggs == null ? 0 : eggs.optInt("hammers");
        JSONObject wheel = seed.optJSONObject("wheel");
        if (wheel != null) {
            u.wheelResets = wheel.optInt("resetTimes");
            u.wheelSpins = wheel.optInt("spins");
        }
        users.put(uid, u);
        if (uid >= nextUid) {
            nextUid = uid + 1;
        }
        return u;
    }

    // ---- look-ups ----

    User user(String id) {
        try {
            return id == null || id.isEmpty() ? null : users.get((int) Double.parseDouble(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    User bySession(String session) {
        if (session == null || session.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (session.equals(u.sessionId) || session.equals(u.secretKey)) {
                return u;
            }
        }
        return null;
    }

    /**
     * The caller: the userId the url carries (getOpenUrl adds the app's current uid), else the
     * body's own user fields, else the session id (query, header or body).
     */
    User me(Req r) {
        User u = user(r.query.get("userId"));
        if (u == null) {
            u = user(r.s("uid", "userId", "uId"));
        }
        if (u == null) {
            u = bySession(r.s("sessionId", "userSecretKey", "sid"));
        }
        return u;
    }

    /** The first of the keys naming a known user other than me; failing that, any known user. */
    User other(Req r, User me, String... keys) {
        User any = null;
        for (String k : keys) {
            User u = user(r.d(k));
            if (u != null && (me == null || u.uid != me.uid)) {
                return u;
            }
            if (any == null) {
                any = u;
            }
        }
        return any;
    }

    Room room(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            User host = user(roomId);
            room = host == null ? null : host.room;
        }
        return room;
    }

    User byAccount(String account) {
        for (User u : users.values()) {
            if (!account.isEmpty() && (account.equals(u.account) || account.equals(u.mobile))) {
                return u;
            }
        }
        return null;
    }

    // ---- time ----

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Start of the current hour (0), day (1), week (2) or month (3), in millis. */
    static long periodStart(int period) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (period >= 1) {
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (period == 2) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else if (period == 3) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    /** Resets the user's daily counters when the day changed. */
    void rollDay(User u) {
        String d = today();
        if (!d.equals(u.day)) {
            u.day = d;
            u.loggedInToday = false;
            u.paidToday = false;
            u.dailyClaimed.clear();
            u.freeGifts = 0;
            JSONObject eggs = seed.optJSONObject("eggs");
            u.hammerGains = eggs == null ? 0 : eggs.optInt("gainsPerDay");
        }
    }

    // ---- money, gifts, ranks ----

    JSONObject gift(int giftSn) {
        return gifts.get(giftSn);
    }

    String giftName(int giftSn) {
        JSONObject g = gifts.get(giftSn);
        return g == null ? "Gift " + giftSn : g.optString("giftName");
    }

    void addStuff(User u, int giftSn, int num) {
        Integer have = u.stuff.get(giftSn);
        int n = (have == null ? 0 : have) + num;
        if (n > 0) {
            u.stuff.put(giftSn, n);
        } else {
            u.stuff.remove(giftSn);
        }
    }

    int stuffCount(User u, int giftSn) {
        Integer have = u.stuff.get(giftSn);
        return have == null ? 0 : have;
    }

    void logGift(User from, User to, int giftSn, int num, long value) {
        Sent s = new Sent();
        s.from = from.uid;
        s.to = to == null ? 0 : to.uid;
        s.giftSn = giftSn;
        s.num = num;
        s.value = value;
        s.time = System.currentTimeMillis();
        log.add(s);
        if (to != null) {
            to.charm += value;
            raiseLevels(to);
        }
    }

    /** Gold the user spends: off the balance, onto what raises the rich level. */
    void spend(User u, long gold) {
        u.balance -= gold;
        u.spent += gold;
        raiseLevels(u);
    }

    /** Where a level starts in a seed table (richLevels by gold spent, hostLevels by charm); -1 past its top. */
    long levelAmount(String table, int level) {
        JSONArray t = seed.optJSONArray(table);
        return t == null || level < 0 || level >= t.length() ? -1 : t.optLong(level);
    }

    /** Raises the rich level to what the gold spent reaches and the host level to what the charm reaches. */
    void raiseLevels(User u) {
        while (levelAmount("richLevels", u.richLevel + 1) != -1 && u.spent >= levelAmount("richLevels", u.richLevel + 1)) {
            u.richLevel++;
        }
        while (levelAmount("hostLevels", u.level + 1) != -1 && u.charm >= levelAmount("hostLevels", u.level + 1)) {
            u.level++;
        }
    }

    /** Gold value (or, with giftSn set, gift count) per user since a time, highest first. */
    List<Map.Entry<Integer, Long>> rank(boolean byReceiver, long since, int onlyTo, int giftSn) {
        return rank(byReceiver, since, Long.MAX_VALUE, onlyTo, giftSn);
    }

    List<Map.Entry<Integer, Long>> rank(boolean byReceiver, long since, long until, int onlyTo, int giftSn) {
        Map<Integer, Long> sums = new HashMap<Integer, Long>();
        for (Sent s : log) {
            if (s.time < since || s.time >= until || (onlyTo != 0 && s.to != onlyTo) || (giftSn != 0 && s.giftSn != giftSn)) {
                continue;
            }
            int key = byReceiver ? s.to : s.from;
            if (key == 0) {
                continue;
            }
            Long old = sums.get(key);
            sums.put(key, (old == null ? 0 : old) + (giftSn != 0 ? s.num : s.value));
        }
        List<Map.Entry<Integer, Long>> list = new ArrayList<Map.Entry<Integer, Long>>(sums.entrySet());
        Collections.sort(list, (a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    long sentToday(User u) {
        long sum = 0;
        long since = periodStart(1);
        for (Sent s : log) {
            if (s.from == u.uid && s.time >= since) {
                sum += s.value;
            }
        }
        return sum;
    }

    Order newOrder(User u, long yuan) {
        Order o = new Order();
        o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", seq++);
        o.uid = u.uid;
        o.yuan = yuan;
        orders.put(o.id, o);
        return o;
    }

    synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) {
            return false;
        }
        o.paid = true;
        o.paidTime = System.currentTimeMillis();
        User u = users.get(o.uid);
        rollDay(u);
        u.balance += o.yuan * seed.optLong("goldPerYuan", 100);
        u.paidTotal += o.yuan;
        u.paidToday = true;
        JSONArray levels = seed.optJSONArray("vipLevels");
        for (int i = 0; levels != null && i < levels.length(); i++) {
            if (u.paidTotal >= levels.optLong(i) && u.vip < i + 1) {
                u.vip = i + 1;
            }
        }
        return true;
    }

    /** The card's charge order (1029): one order a card number, made at its first use. */
    Order cardOrder(User u, long yuan, String card) {
        for (Order o : orders.values()) {
            if (o.uid == u.uid && card.equals(o.card)) {
                return o;
            }
        }
        Order o = newOrder(u, yuan);
        o.card = card;
        return o;
    }

    /** Yuan of the user's orders paid since a time. */
    long chargedSince(User u, long since) {
        long sum = 0;
        for (Order o : orders.values()) {
            sum += o.uid == u.uid && o.paid && o.paidTime >= since ? o.yuan : 0;
        }
        return sum;
    }

    synchronized String lastOrderId() {
        String last = null;
        for (String id : orders.keySet()) {
            last = id;
        }
        return last;
    }

    // ---- shared views ----

    String carsJson(User u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Car c : u.cars) {
            list.add(Json.o("carSn", c.carSn, "carName", carName(c.carSn), "expireTime", c.expireTime,
                    "isUse", c.inUse ? 1 : 0));
        }
        return Json.a(list).toString();
    }

    int carInUse(User u) {
        for (Car c : u.cars) {
            if (c.inUse) {
                return c.carSn;
            }
        }
        return 0;
    }

    JSONObject carDef(int carSn) {
        JSONArray cars = seed.optJSONArray("cars");
        for (int i = 0; cars != null && i < cars.length(); i++) {
            if (cars.optJSONObject(i).optInt("id") == carSn) {
                return cars.optJSONObject(i);
            }
        }
        return null;
    }

    String carName(int carSn) {
        JSONObject c = carDef(carSn);
        return c == null ? "Car " + carSn : c.optString("name");
    }

    /** Everything the own-profile (1020) and other-profile (1005) parsers read, in one object. */
    JSONObject profile(User u, User viewer) {
        long next = levelAmount("hostLevels", u.level + 1);
        JSONObject p = Json.o("uid", u.uid, "zUserId", u.uid, "userId", u.uid,
                "nickname", u.nickName, "nickName", u.nickName, "userNickname", u.nickName,
                "avatarUrl", u.avatar, "userAvatarUrl", u.avatar, "level", u.level, "richLevel", u.richLevel,
                "vip", u.vip, "gender", u.gender, "goodnum", u.goodnum,
                "isAuthentication", u.authenticated, "isAuthenticated", u.authenticated,
                "followingNum", u.follows.size(), "followedNum", fans(u).size(),
                "isFollowingUser", viewer != null && viewer.follows.contains(u.uid) ? 1 : 0,
                "virtualCurrency", u.balance, "pnotice", u.pnotice, "uploadUrl", uploadUrl(),
                "mobileNo", u.mobile, "levelamount", u.spent, "nextlevelamount", levelAmount("richLevels", u.richLevel + 1),
                "levelscore", u.charm, "nextlevelscore", next, "charmLevel", u.charmLevel,
                "currCharmValue", u.charm, "nextCharmValue", next,
                "vipChargeAmt", u.paidTotal, "nextVipChargeAmt", nextVipAmount(u),
                "isLive", u.room == null ? 0 : u.room.isLive, "car", carsJson(u), "badgeIds", u.badgeIds);
        return p;
    }

    long nextVipAmount(User u) {
        JSONArray levels = seed.optJSONArray("vipLevels");
        if (levels == null || u.vip >= levels.length()) {
            return 0;
        }
        return levels.optLong(u.vip);
    }

    static String uploadUrl() {
        return "http://upload.live-site.example/app/upload/avatar";
    }

    List<User> fans(User u) {
        List<User> list = new ArrayList<User>();
        for (User f : users.values()) {
            if (f.follows.contains(u.uid)) {
                list.add(f);
            }
        }
        return list;
    }

    int people(Room room) {
        return room.people + room.audience.size();
    }

    /** One host as the host list, search and banner parsers read it. */
    JSONObject hostItem(User h) {
        Room r = h.room;
        return Json.o("imgUrl", h.avatar, "level", h.level, "roomId", r.roomId, "uid", h.uid,
                "nickName", h.nickName, "isLive", r.isLive, "roomPeople", people(r), "city", r.city,
                "tag", r.tag, "roomType", r.roomType, "title", r.title,
                "mediaUrl", "http://media.live-site.example/live/" + r.roomId + ".flv");
    }

    /** The user card (2185) fields, also mapped by Gson onto RoomAudienceInfo. */
    JSONObject card(User u) {
        return Json.o("userId", u.uid, "goodnum", u.goodnum, "nickName", u.nickName, "avatar", u.avatar,
                "level", u.level, "richLevel", u.richLevel, "vipLevel", u.vip, "badgeIds", u.badgeIds,
                "car", carInUse(u));
    }

    /** The keys the gift list parsers (CommonData.saveGiftList and the mobile list) read. */
    JSONArray giftList() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject g : gifts.values()) {
            if (g.optInt("categoryId") > 5) {
                continue;
            }
            list.add(Json.o("giftSn", String.valueOf(g.optInt("giftSn")), "giftName", g.optString("giftName"),
                    "giftSenderCurrency", String.valueOf(g.optInt("price")),
                    "lotteryType", String.valueOf(g.optInt("lotteryType")), "displayType", "1",
                    "giftType", String.valueOf(g.optInt("giftType")),
                    "categoryId", String.valueOf(g.optInt("categoryId")),
                    "vipLevel", g.optInt("vipLevel"), "richLevel", g.optInt("richLevel")));
        }
        return Json.a(list);
    }
}
