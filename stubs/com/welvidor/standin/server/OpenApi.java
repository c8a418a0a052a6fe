/*
 * Part of the stand-in for the app's remote hosts (see StandInServer): the open API
 * (.../app/open/open.do?ACID=N, JSON {requeststamp, data} POSTed), the shop's /mall/buyCar, the
 * avatar upload and the Yeepay page's order. Each reply is computed from the request and the
 * state, in the shape the app's parsers read (codes as strings: "200" success; "401" session;
 * "501"/"502" failures; plus the per-request codes the app checks).
 */
package com.welvidor.standin.server;

import com.welvidor.standin.server.State.Car;
import com.welvidor.standin.server.State.Room;
import com.welvidor.standin.server.State.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class OpenApi {

    private static final String PNG = State.STATIC + "gift_show_mobile/png/";
    private final State s;

    OpenApi(State s) {
        this.s = s;
    }

    JSONObject handle(int acid, Req r) {
        User me = s.me(r);
        if (me != null) {
            s.rollDay(me);
        }
        switch (acid) {
            case 1002:
                return login(s.byAccount(r.s("email", "account")), r.s("password"));
            case 2174:
                return login(s.byAccount(r.s("mobileNo", "mobile")), r.s("password"));
            case 1040:
                return thirdPartyLogin(r);
            case 2173:
                return register(r);
            case 2170:
                return sendSms(r);
            case 2171:
                return bindMobile(r, me);
            case 2172:
                // The stand-in WeChat's code names its user before the '.'.
                return Json.ok("data", Json.o("openId", "wx-" + r.s("code").replaceAll("\\..*", ""),
                        "nickname", "WeChat user"));
            case 2176:
                return setPassword(r, me);
            case 1063:
                return changePassword(r, me);
            case 1009:
                return version(r);
            case 1091: {
                JSONObject a = s.seed.optJSONObject("activeInfo");
                return Json.ok("wxPay", a.optString("wxPay"), "registerType", a.optInt("registerType"),
                        "isFruitGameOpen", a.optInt("isFruitGameOpen"), "isGameCenterOpen", a.optInt("isGameCenterOpen"));
            }
            case 2188:
                return startupAd();
            case 1075:
                return Json.ok("data", Json.o("uploadUrl", State.uploadUrl(), "onlineLimit", 100,
                        "wxUrl", "http://shop.host-a.example", "userSecretKey", me == null ? "" : me.secretKey));
            case 2165:
                return activities();
            case 2183:
                return Json.ok("data", Json.o("version", s.seed.optString("badgeVersion"),
                        "badgeInfos", s.seed.optJSONArray("badges")));
            case 2184:
                return carInfos();
            case 2199:
                return vipKeep(me);
            case 2075:
                return hostList(r, me);
            case 2000:
                return search(r);
            case 2163:
                return taskSummary(me);
            case 2155:
                return dailyTasks(me);
            case 2156:
                return claimDaily(r, me);
            case 2161:
                return festival(me);
            case 2162:
                return claimFestival(r, me);
            case 2191:
                return Json.ok("data", Json.o("seconds", festivalDef().optInt("ticketSeconds")));
            case 1020:
                return me == null ? needLogin() : Json.ok("data", s.profile(me, me));
            case 1005: {
                User u = s.other(r, me, "zUserId", "toUserId", "targetUid", "userId", "uid");
                return u == null ? Json.fail("501", "No such user") : Json.ok("data", s.profile(u, me));
            }
            case 1097:
                return useCar(r, me);
            case 1025:
            case 1026:
                return follow(acid == 1025, r, me);
            case 1017:
                return followList(r, me);
            case 1037:
                return missions(me);
            case 1038:
                return claimMission(r, me);
            case 1045:
                return signInData(me);
            case 1046:
                return signIn(r, me);
            case 1047:
                return claimSignAward(r, me);
            case 1008:
                return modifyInfo(r, me);
            case 2135:
                return exchange(r, me);
            case 1004:
                return enterRoom(r, me);
            case 1007:
                return audience(r, me);
            case 2185: {
                User u = s.user(r.d("userId", "uid", "id", "emceeId"));
                return u == null ? Json.fail("501", "No such user") : Json.ok("result", 1, "data", s.card(u));
            }
            case 2186:
            case 2187:
                return shutOrKick(acid == 2187, r, me);
            case 2205: {
                Room room = s.room(r.s("roomId"));
                int target = r.i(0, "toUserId");
                return Json.ok("data", Json.o("result", room != null && room.kicked.contains(target) ? 1 : 0));
            }
            case 1090:
            case 2192:
                return Json.ok("version", s.seed.optString("giftVersion"), "pngFilepath", PNG,
                        "swfFilePath", State.STATIC + "gift_show_mobile/swf/",
                        "gifFilePath", State.STATIC + "gift_show_mobile/gif/", "giftDisplayNum", "10",
                        "data", Json.o("giftList", s.giftList().toString()));
            case 1101:
                return me == null ? needLogin() : Json.ok("data", bag(me));
            case 1102:
                return openPackage(r, me);
            case 1006:
                return sendGift(r, me);
            case 2190:
                return openTreasure(r, me);
            case 2109:
                return buyGuard(r, me);
            case 2110:
                return guards(r);
            case 2124: {
                int wealth = 0;
                for (int id = 8001; me != null && id <= 8004; id++) {
                    wealth += s.stuffCount(me, id);
                }
                return Json.ok("data", Json.o("userGodWealth", wealth));
            }
            case 2178:
            case 2179:
                return freeGift(acid == 2178, me);
            case 2181:
                return shakePanel();
            case 2182:
                return honor(r);
            case 1033:
                return me == null ? needLogin() : Json.ok("jdnumber", me.balance,
                        "amountAdditional", me.paidTotal > 0 ? 0 : s.seed.optInt("amountAdditional"),
                        "amountAdditionalLimit", s.seed.optInt("amountAdditionalLimit"));
            case 1098:
                return pay(me, price("flyScreen"));
            case 2157:
                return pay(me, price("speaker"));
            case 1099:
                return seal(r, me);
            case 2195:
                return claimOnce(me, "redpacket:" + r.s("onlyKey"), s.seed.optJSONObject("rewards").optInt("redPacket"), false);
            case 2196:
                return claimOnce(me, "runway:" + r.s("runwaySn"), s.seed.optJSONObject("rewards").optInt("runway"), true);
            case 1093:
                return eggInfo(r, me);
            case 1094:
                return smashEgg(me);
            case 1100:
                return fruitWarehouse(me);
            case 2125:
                return Json.ok("data", Json.o("numList", s.goodNumbers));
            case 2126:
                return takeGoodNumber(r, me);
            case 2117:
                return vipTips(me);
            case 2119:
            case 2127:
            case 2166:
            case 1029:
                return chargeOrder(acid, r, me);
            case 2147:
                return donate(r, me);
            case 2148:
                return donateHistory(r, me);
            case 2149:
                return familyMall(r, me);
            case 2150:
                return familyBuy(r, me);
            case 2303:
                return giftRank(r);
            case 2305:
                return girlRank();
            case 2306:
                return collectRank(r);
            case 2048:
                return weekRank();
            case 2049:
                return combinedRank();
            case 2047:
                return rankPage();
            case 2100:
                return privateMessage(r, me);
            case 2104:
            case 2105: {
                User u = s.other(r, me, "toUserId", "targetUid", "targetId", "blackUid", "userId", "uid");
                if (me == null || u == null) {
                    return me == null ? needLogin() : Json.fail("501", "No such user");
                }
                if (acid == 2104) {
                    me.blacklist.add(u.uid);
                } else {
                    s.reports.add(Json.o("from", me.uid, "to", u.uid, "roomId", "", "reason", "", "time", State.now()));
                }
                return Json.ok();
            }
            case 2101:
                if (me == null) {
                    return needLogin();
                }
                for (String k : new String[] {"msgLimit", "fansLimit", "focusLimit", "vipLimit"}) {
                    me.msgLimits.put(k, r.i(0, k));
                }
                return Json.ok();
            case 2113:
                return photoList(r);
            case 2114:
                return sendPhoto(r, me);
            case 1069:
                return zone(r);
            case 2067:
                return photoDetail(r, me);
            case 2112:
                return comment(r, me);
            case 2111:
                return deleteComment(r, me);
            case 2068:
                return hearts(r, me);
            case 2203:
                return roomReport(r, me);
            case 1010:
                return feedback(r, me);
            case 2001:
                return Json.ok("data", Json.o("list", activityList()));
            case 2134:
                return voiceCards(r, me);
            case 2136:
                return rewardApps(r);
            case 2145:
                return userFamily(r, me);
            case 2146:
                return familyRank();
            default:
                System.err.println("[stand-in] no handler for ACID " + acid);
                return Json.fail("501", "Unknown request " + acid);
        }
    }

    private static JSONObject needLogin() {
        return Json.fail("401", "Please log in");
    }

    private int price(String key) {
        return s.seed.optJSONObject("prices").optInt(key);
    }

    private JSONObject festivalDef() {
        JSONObject f = s.seed.optJSONObject("festival");
        return f == null ? new JSONObject() : f;
    }

    // ---- accounts ----

    private JSONObject login(User u, String password) {
        if (u == null) {
            return Json.fail("10022", "No such account");
        }
        if (!u.password.equals(password)) {
            return Json.fail("10021", "Wrong account or password");
        }
        return loginReply(u);
    }

    private JSONObject loginReply(User u) {
        s.rollDay(u);
        u.sessionId = "s" + u.uid + "-" + s.seq++;
        u.secretKey = "k" + u.uid + "-" + s.seq++;
        u.loggedInToday = true;
        int liveFollowed = 0;
        for (int id : u.follows) {
            User h = s.users.get(id);
            if (h != null && h.room != null && h.room.isLive == 1) {
                liveFollowed++;
            }
        }
        return Json.ok("uid", u.uid, "sessionId", u.sessionId, "nickName", u.nickName, "mobileNo", u.mobile,
                "avatarUrl", u.avatar, "uploadUrl", State.uploadUrl(), "liveHostNum", String.valueOf(liveFollowed),
                "followerUser", String.valueOf(s.fans(u).size()), "richLevel", u.richLevel, "level", u.level,
                "virtualCurrency", u.balance, "vip", u.vip, "isAuthenticated", u.authenticated,
                "firstChargeTimes", u.paidTotal > 0 ? 0 : 1, "guajiTimes", u.hammerGains,
                "hasRecharged", u.paidTotal > 0 ? 1 : 0, "token", u.sessionId, "easemobKey", "",
                "isNewer", u.missionsClaimed.isEmpty() ? 1 : 0, "is2WeekUser", 0, "mediaUpUrl", "",
                "mRoomId", u.room == null ? "" : u.room.roomId);
    }

    private JSONObject thirdPartyLogin(Req r) {
        String openId = r.s("openId");
        if (openId.isEmpty()) {
            return Json.fail("10022", "No account");
        }
        for (User u : s.users.values()) {
            if (openId.equals(u.openId)) {
                return loginReply(u);
            }
        }
        String nick = r.s("nickname");
        User u = s.newUser(s.nextUid, nick.isEmpty() ? "Guest " + s.nextUid : nick);
        u.openId = openId;
        return loginReply(u);
    }

    private static String mobileOf(Req r) {
        String m = r.d("mobileNo", "mobile", "phone");
        if (m.isEmpty()) {
            for (Iterator<String> it = r.data.keys(); it.hasNext(); ) {
                String v = r.data.optString(it.next());
                if (v.matches("1[0-9]{10}")) {
                    return v;
                }
            }
        }
        return m;
    }

    private JSONObject sendSms(Req r) {
        String mobile = mobileOf(r);
        if (!mobile.matches("1[0-9]{10}")) {
            return Json.fail("501", "Wrong mobile number");
        }
        String code = String.format(Locale.ROOT, "%06d", Math.floorMod(mobile.hashCode() * 31 + s.seq++, 1000000));
        s.smsCodes.put(mobile, code);
        System.out.println("[stand-in] verification code for " + mobile + ": " + code);
        return Json.ok();
    }

    private JSONObject register(Req r) {
        String mobile = r.s("mobileNo");
        if (s.byAccount(mobile) != null) {
            return Json.fail("501", "This mobile number is registered");
        }
        if (!r.s("code").equals(s.smsCodes.get(mobile))) {
            return Json.fail("502", "Wrong verification code");
        }
        String nick = r.s("nickname");
        User u = s.newUser(s.nextUid, nick.isEmpty() ? mobile : nick);
        u.account = mobile;
        u.mobile = mobile;
        u.password = r.s("password");
        s.smsCodes.remove(mobile);
        return loginReply(u);
    }

    private JSONObject bindMobile(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        String mobile = mobileOf(r);
        String code = r.d("code", "mobileCode", "verifyCode");
        if (!code.equals(s.smsCodes.get(mobile))) {
            return Json.fail("500", "Wrong verification code");
        }
        User other = s.byAccount(mobile);
        if (other != null && other != me) {
            return Json.fail("500", "This mobile number is bound to another account");
        }
        me.mobile = mobile;
        s.smsCodes.remove(mobile);
        return Json.ok();
    }

    private JSONObject setPassword(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        String pwd = r.s("newpwd", "password", "pwd");
        if (pwd.isEmpty()) {
            return Json.fail("501", "Empty password");
        }
        me.password = pwd;
        return Json.ok();
    }

    private JSONObject changePassword(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        if (!me.password.equals(r.s("oldpwd"))) {
            return Json.fail("201", "Wrong old password");
        }
        me.password = r.s("newpwd");
        return Json.ok();
    }

    private JSONObject version(Req r) {
        String client = r.s("oldVersion");
        if (client.isEmpty() && r.s("rankCode").matches("[0-9]+(\\.[0-9]+)*")) {
            client = r.s("rankCode");
        }
        if (client.isEmpty()) {
            client = r.query.containsKey("VERS") ? r.query.get("VERS") : "";
        }
        String latest = s.seed.optString("appVersion");
        if (compareVersions(latest, client) > 0) {
            // The update's file_path is under the reserved .example domain, which never resolves,
            // so a client that follows it downloads nothing.
            return Json.ok("message", "success", "new_version", latest,
                    "version_message", s.seed.optString("versionMessage"),
                    "file_path", "http://download.live-site.example/app/update-" + latest + ".apk",
                    "is_update", s.seed.optInt("forceUpdate"));
        }
        return Json.ok("message", "latest");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("[0-9]+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("[0-9]+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private JSONObject modifyInfo(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        String info = r.s("info");
        switch (r.i(0, "type")) {
            case 1:
                me.nickName = info;
                break;
            case 2:
                me.gender = r.i(0, "info");
                break;
            default:
                me.pnotice = info;
                break;
        }
        return Json.ok();
    }

    /** The avatar upload (multipart part "pic"): the reply names the new avatar's address. */
    JSONObject upload(Req r) {
        User me = s.user(r.query.get("userId"));
        if (me == null) {
            me = s.bySession(r.headers.getFirst("sessionId"));
        }
        if (me == null) {
            return needLogin();
        }
        if (r.body.length == 0) {
            return Json.fail("501", "Empty upload");
        }
        me.avatar = State.STATIC + "avatar/" + me.uid + "-" + s.seq++ + ".png";
        me.avatarSet = true;
        return Json.ok("url", me.avatar);
    }

    private JSONObject exchange(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        String code = r.d("code", "exchangeCode", "cdkey", "key").trim();
        JSONArray codes = s.seed.optJSONArray("exchangeCodes");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONObject c = codes.optJSONObject(i);
            if (c.optString("code").equalsIgnoreCase(code)) {
                if (!s.usedCodes.add(c.optString("code"))) {
                    return Json.fail("501", "This code was used");
                }
                me.balance += c.optLong("gold");
                if (c.has("giftSn")) {
                    s.addStuff(me, c.optInt("giftSn"), c.optInt("num", 1));
                }
                return Json.ok("data", Json.o("amount", me.balance));
            }
        }
        return Json.fail("502", "No such code");
    }

    // ---- main page ----

    private JSONObject startupAd() {
        JSONObject ad = s.seed.optJSONObject("startupAd");
        return ad == null ? Json.fail("201", "No ad") : Json.ok("data", ad);
    }

    private JSONObject activities() {
        JSONArray acts = s.seed.optJSONArray("activities");
        int has = acts != null && acts.length() > 0 ? 1 : 0;
        return Json.ok("data", Json.o("hasActivity", has, "activities", has == 1 ? acts.toString() : "[]"));
    }

    private JSONObject carInfos() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray cars = s.seed.optJSONArray("cars");
        for (int i = 0; cars != null && i < cars.length(); i++) {
            JSONObject c = cars.optJSONObject(i);
            list.add(Json.o("id", c.optInt("id"), "name", c.optString("name"), "desc", c.optString("desc"),
                    "getMethod", Json.o("canBuy", c.optInt("canBuy"), "gold", c.optInt("gold"),
                            "days", c.optInt("days"), "remark", c.optString("remark"))));
        }
        return Json.ok("data", Json.o("version", s.seed.optString("carVersion"), "carInfos", list));
    }

    /** The activity centre's list (2001): the keys the activity parsers read. */
    private List<JSONObject> activityList() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray acts = s.seed.optJSONArray("activities");
        for (int i = 0; acts != null && i < acts.length(); i++) {
            JSONObject a = acts.optJSONObject(i);
            list.add(Json.o("id", a.optInt("id"), "activityName", a.optString("activityName"),
                    "activityUrl", a.optString("activityUrl"), "icon", a.optString("icon"),
                    "updateTime", a.optString("updateTime")));
        }
        return list;
    }

    /** The user's recordings (greeting cards, 2134). */
    private JSONObject voiceCards(Req r, User me) {
        User u = s.user(r.d("uid", "userId"));
        u = u == null ? me : u;
        if (u == null) {
            return needLogin();
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray cards = s.seed.optJSONArray("voiceCards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject c = cards.optJSONObject(i);
            if (c.optInt("uid") == u.uid) {
                list.add(Json.o("cardId", c.optString("cardId"), "voiceLabel", c.optString("voiceLabel"),
                        "addTime", c.optString("addTime"), "fromType", c.optString("fromType")));
            }
        }
        return Json.ok("data", Json.o("list", list));
    }

    /** One page (ten apps) of the reward missions (2136); the device works out each status. */
    private JSONObject rewardApps(Req r) {
        int page = Math.max(1, r.i(1, "page"));
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray apps = s.seed.optJSONArray("rewardApps");
        for (int i = (page - 1) * 10; apps != null && i < apps.length() && i < page * 10; i++) {
            JSONObject a = apps.optJSONObject(i);
            list.add(Json.o("name", a.optString("name"), "packageName", a.optString("packageName"),
                    "downloadUrl", a.optString("downloadUrl"), "status", 0));
        }
        return Json.ok("data", Json.o("list", list));
    }

    private List<User> hosts() {
        List<User> list = new ArrayList<User>();
        for (User u : s.users.values()) {
            if (u.room != null && u.room.listed) {
                list.add(u);
            }
        }
        return list;
    }

    private JSONObject hostList(Req r, User me) {
        int page = Math.max(1, r.i(1, "pagenum", "pageNo"));
        List<User> full = hosts();
        full.sort((a, b) -> a.room.isLive != b.room.isLive ? b.room.isLive - a.room.isLive
                : s.people(b.room) - s.people(a.room));
        List<User> hot = new ArrayList<User>();
        List<User> newer = new ArrayList<User>();
        List<User> followed = new ArrayList<User>();
        List<User> mobile = new ArrayList<User>();
        for (User h : full) {
            if (h.room.isLive == 1) {
                hot.add(h);
            }
            if (h.room.newer) {
                newer.add(h);
            }
            if (me != null && me.follows.contains(h.uid)) {
                followed.add(h);
            }
            if (h.room.roomType == 9) {
                mobile.add(h);
            }
        }
        JSONObject index = Json.o("fullList", page(full, page), "hotList", page(hot, page),
                "newerList", page(newer, page), "followedList", page(followed, page),
                "mLiveList", page(mobile, page));
        JSONObject banner = s.seed.optJSONObject("banner");
        Json.put(index, "banner", banner == null ? Json.o("isOpen", 0)
                : Json.o("isOpen", 1, "content", Json.o("type", 1, "advertisement", banner)));
        return Json.ok("data", Json.o("index", index));
    }

    private List<JSONObject> page(List<User> hosts, int page) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = (page - 1) * 10; i < hosts.size() && i < page * 10; i++) {
            items.add(s.hostItem(hosts.get(i)));
        }
        return items;
    }

    private JSONObject search(Req r) {
        String key = r.s("keyword", "key").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (User h : hosts()) {
            if (!key.isEmpty() && (h.nickName.toLowerCase(Locale.ROOT).contains(key)
                    || String.valueOf(h.uid).equals(key) || h.room.roomId.equals(key))) {
                found.add(s.hostItem(h));
            }
        }
        return Json.ok("data", Json.o("searchedList", found));
    }

    // ---- tasks, missions, sign-in ----

    private boolean dailyDone(User u, int task) {
        switch (task) {
            case 1:
                return true;
            case 2:
                return s.sentToday(u) >= 100;
            default:
                return u.paidToday;
        }
    }

    private int dailyProgress(User u, int task) {
        return u.dailyClaimed.contains(task) ? 2 : dailyDone(u, task) ? 1 : 0;
    }

    private JSONObject dailyTasks(User me) {
        if (me == null) {
            return needLogin();
        }
        return Json.ok("data", Json.o("login", dailyProgress(me, 1), "gift100", dailyProgress(me, 2),
                "rechargeAny", dailyProgress(me, 3)));
    }

    private JSONObject claimDaily(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        int task = r.i(0, "taskId");
        if (task < 1 || task > 3 || !dailyDone(me, task)) {
            return Json.fail("501", "This task is not done yet");
        }
        if (me.dailyClaimed.contains(task)) {
            return Json.fail("502", "Already claimed");
        }
        if (me.mobile.isEmpty()) {
            return Json.fail("505", "Bind a mobile number first");
        }
        me.dailyClaimed.add(task);
        me.balance += s.seed.optJSONObject("rewards").optInt(task == 1 ? "login" : task == 2 ? "gift100" : "rechargeAny");
        return Json.ok();
    }

    private int missionStatus(User u, int id, String kind) {
        if (u.missionsClaimed.contains(id)) {
            return 2;
        }
        boolean done;
        switch (kind) {
            case "avatar":
                done = u.avatarSet;
                break;
            case "follow":
                done = !u.follows.isEmpty();
                break;
            case "gift":
                done = sentAny(u);
                break;
            case "mobile":
                done = !u.mobile.isEmpty();
                break;
            default:
                done = true;
                break;
        }
        return done ? 1 : 0;
    }

    private boolean sentAny(User u) {
        for (State.Sent x : s.log) {
            if (x.from == u.uid) {
                return true;
            }
        }
        return false;
    }

    private JSONObject missions(User me) {
        if (me == null) {
            return needLogin();
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray ms = s.seed.optJSONArray("missions");
        for (int i = 0; ms != null && i < ms.length(); i++) {
            JSONObject m = ms.optJSONObject(i);
            list.add(Json.o("id", m.optInt("id"), "missionName", m.optString("missionName"),
                    "rewardCurrency", m.optInt("rewardCurrency"),
                    "status", missionStatus(me, m.optInt("id"), m.optString("kind"))));
        }
        JSONObject five = s.seed.optJSONObject("fiveStar");
        User host = hosts().isEmpty() ? null : hosts().get(0);
        return Json.ok("data", Json.o("missionList", Json.a(list).toString(),
                "5Star", Json.o("id", five.optInt("id"), "missionName", five.optString("missionName"),
                        "rewardCurrency", five.optInt("rewardCurrency"),
                        "status", missionStatus(me, five.optInt("id"), "rate")),
                "emceeId", host == null ? 0 : host.uid, "roomId", host == null ? "" : host.room.roomId));
    }

    private JSONObject claimMission(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        int id = r.i(0, "missionId", "type");
        JSONArray ms = s.seed.optJSONArray("missions");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (int i = 0; ms != null && i < ms.length(); i++) {
            all.add(ms.optJSONObject(i));
        }
        all.add(Json.o("id", s.seed.optJSONObject("fiveStar").optInt("id"), "kind", "rate",
                "rewardCurrency", s.seed.optJSONObject("fiveStar").optInt("rewardCurrency")));
        for (JSONObject m : all) {
            if (m.optInt("id") == id) {
                int status = missionStatus(me, id, m.optString("kind"));
                if (status != 1) {
                    return Json.fail("501", status == 2 ? "Already claimed" : "This mission is not done yet");
                }
                me.missionsClaimed.add(id);
                me.balance += m.optInt("rewardCurrency");
                return Json.ok("data", Json.o("missionId", id, "amount", me.balance));
            }
        }
        return Json.fail("501", "No such mission");
    }

    private JSONObject taskSummary(User me) {
        if (me == null) {
            return needLogin();
        }
        boolean newUserDone = true;
        JSONArray ms = s.seed.optJSONArray("missions");
        for (int i = 0; ms != null && i < ms.length(); i++) {
            newUserDone &= me.missionsClaimed.contains(ms.optJSONObject(i).optInt("id"));
        }
        JSONObject f = festivalDef();
        JSONArray tasks = f.optJSONArray("tasks");
        boolean festivalDone = true;
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            festivalDone &= me.festivalClaimed.contains(tasks.optJSONObject(i).optInt("idx"));
        }
        return Json.ok("data", Json.o("newUserTask", newUserDone ? 1 : 0,
                "dayTask", me.dailyClaimed.size() == 3 ? 1 : 0, "hasFestivalTask", f.has("taskId") ? 1 : 0,
                "festivalTaskName", f.optString("name"), "festivalTaskIcon", f.optString("icon"),
                "festivalTask", festivalDone ? 1 : 0));
    }

    private int festivalCount(User u, int giftSn) {
        int n = 0;
        for (State.Sent x : s.log) {
            if (x.from == u.uid && x.giftSn == giftSn) {
                n += x.num;
            }
        }
        return n;
    }

    private JSONObject festival(User me) {
        JSONObject f = festivalDef();
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray tasks = f.optJSONArray("tasks");
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            JSONObject t = tasks.optJSONObject(i);
            int cur = me == null ? 0 : festivalCount(me, t.optInt("giftId"));
            int status = me != null && me.festivalClaimed.contains(t.optInt("idx")) ? 2
                    : cur >= t.optInt("floorNum") ? 1 : 0;
            list.add(Json.o("idx", t.optInt("idx"), "type", t.optInt("type"), "giftId", t.optInt("giftId"),
                    "period", t.optInt("period"), "floorNum", t.optInt("floorNum"),
                    "curNum", Math.min(cur, t.optInt("floorNum")), "status", status,
                    "taskDesc", t.optString("taskDesc"), "rewardTips", t.optString("rewardTips"),
                    "icon", t.optString("icon")));
        }
        return Json.ok("data", Json.o("taskNum", list.size(), "taskId", f.optInt("taskId"), "name", f.optString("name"),
                "activityUrl", f.optString("activityUrl"), "startTime", f.optString("startTime"),
                "endTime", f.optString("endTime"), "taskList", list,
                "needTimer", f.optInt("ticketSeconds") > 0 ? 1 : 0));
    }

    private JSONObject claimFestival(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        int idx = r.i(0, "idx");
        JSONArray tasks = festivalDef().optJSONArray("tasks");
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            JSONObject t = tasks.optJSONObject(i);
            if (t.optInt("idx") == idx) {
                if (me.festivalClaimed.contains(idx)) {
                    return Json.fail("502", "Already claimed");
                }
                if (festivalCount(me, t.optInt("giftId")) < t.optInt("floorNum")) {
                    return Json.fail("501", "This task is not done yet");
                }
                me.festivalClaimed.add(idx);
                me.balance += t.optInt("reward");
                return Json.ok();
            }
        }
        return Json.fail("501", "No such task");
    }

    private List<String> signedThisMonth(User u) {
        String month = State.today().substring(0, 8);
        List<String> days = new ArrayList<String>();
        for (String d : u.signedDays) {
            if (d.startsWith(month)) {
                days.add(d);
            }
        }
        return days;
    }

    private JSONObject signInData(User me) {
        if (me == null) {
            return needLogin();
        }
        List<JSONObject> signed = new ArrayList<JSONObject>();
        for (String d : signedThisMonth(me)) {
            signed.add(Json.o("signedDate", d));
        }
        List<JSONObject> awards = new ArrayList<JSONObject>();
        JSONArray defs = s.seed.optJSONArray("signInAwards");
        for (int i = 0; defs != null && i < defs.length(); i++) {
            JSONObject a = defs.optJSONObject(i);
            awards.add(Json.o("accumuDay", a.optInt("accumuDay"), "unit", a.optInt("unit"),
                    "award", a.optString("award"), "awardCount", a.optInt("awardCount"),
                    "isFinished", me.signClaims.contains(a.optInt("rank")) ? 1 : 0, "rank", a.optInt("rank")));
        }
        return Json.ok("data", Json.o("date", State.today(), "signedDateList", signed,
                "accumuSignedAwardList", awards));
    }

    private JSONObject signIn(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        String day = r.s("targetDate");
        if (!day.equals(State.today())) {
            return Json.fail("1002", "Only today can be signed");
        }
        if (!me.signedDays.add(day)) {
            return Json.fail("1001", "Already signed in today");
        }
        return Json.ok("message", "Signed in");
    }

    private JSONObject claimSignAward(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        int rank = r.i(0, "rank");
        JSONArray defs = s.seed.optJSONArray("signInAwards");
        for (int i = 0; defs != null && i < defs.length(); i++) {
            JSONObject a = defs.optJSONObject(i);
            if (a.optInt("rank") == rank) {
                if (me.signClaims.contains(rank)) {
                    return Json.fail("501", "Already claimed");
                }
                if (signedThisMonth(me).size() < a.optInt("accumuDay")) {
                    return Json.fail("501", "Not enough days signed");
                }
                me.signClaims.add(rank);
                if ("0".equals(a.optString("award"))) {
                    me.balance += a.optInt("awardCount");
                } else {
                    s.addStuff(me, Integer.parseInt(a.optString("award")), a.optInt("awardCount"));
                }
                return Json.ok("message", "Reward claimed");
            }
        }
        return Json.fail("501", "No such reward");
    }

    // ---- profile, follows ----

    private JSONObject useCar(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        int carSn = r.i(0, "carSn");
        boolean owned = false;
        for (Car c : me.cars) {
            owned |= c.carSn == carSn;
        }
        if (!owned) {
            return Json.fail("501", "You do not own this car");
        }
        for (Car c : me.cars) {
            c.inUse = c.carSn == carSn;
        }
        return Json.ok();
    }

    /** The shop's car purchase (form userId, carSn, sessionId): result 1 / msg. */
    JSONObject buyCar(Req r) {
        User me = s.user(r.s("userId"));
        JSONObject def = s.carDef(r.i(0, "carSn"));
        if (me == null) {
            return Json.o("result", -1, "msg", "Please log in");
        }
        if (def == null || def.optInt("canBuy") != 1) {
            return Json.o("result", -1, "msg", "This car is not for sale");
        }
        if (me.balance < def.optLong("gold")) {
            return Json.o("result", -2, "msg", "Not enough gold");
        }
        s.spend(me, def.optLong("gold"));
        Car car = null;
        for (Car c : me.cars) {
            car = c.carSn == def.optInt("id") ? c : car;
        }
        if (car == null) {
            car = new Car();
            car.carSn = def.optInt("id");
            me.cars.add(car);
        }
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DAY_OF_MONTH, def.optInt("days"));
        car.expireTime = new SimpleDateFormat("yyyy-MM-dd").format(until.getTime());
        return Json.o("result", 1, "msg", "OK", "amount", me.balance);
    }

    private JSONObject follow(boolean add, Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        User target = s.other(r, me, "followingUid", "toUserId", "targetUid", "targetId", "zUserId", "uid", "userId");
        if (target == null) {
            return Json.fail("501", "No such user");
        }
        if (target == me) {
            return Json.fail("501", "You cannot follow yourself");
        }
        if (add) {
            if (!me.follows.add(target.uid)) {
                return Json.fail("10253", "Already followed");
            }
        } else if (!me.follows.remove(target.uid)) {
            return Json.fail("501", "Not followed");
        }
        return Json.ok();
    }

    private JSONObject followList(Req r, User me) {
        User who = s.user(r.d("targetUid"));
        if (who == null) {
            who = me;
        }
        if (who == null) {
            return needLogin();
        }
        List<User> people = new ArrayList<User>();
        if (r.i(0, "type") == 0) {
            people.addAll(s.fans(who));
        } else {
            for (int id : who.follows) {
                if (s.users.containsKey(id)) {
                    people.add(s.users.get(id));
                }
            }
        }
        int begin = Math.max(0, r.i(0, "begin"));
        int limit = r.i(20, "limit");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = begin; i < people.size() && i < begin + limit; i++) {
            User u = people.get(i);
            list.add(Json.o("uid", u.uid, "imageUrl", u.avatar, "isAuthentication", u.authenticated,
                    "isFollowed", me != null && me.follows.contains(u.uid) ? 1 : 0, "level", u.level,
                    "richLevel", u.richLevel, "vip", u.vip, "nickName", u.nickName));
        }
        return Json.ok("data", Json.o("fansList", Json.a(list).toString()));
    }

    // ---- rooms ----

    private String enterMsg(User u) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            int v = u == null ? 0 : i == 0 ? u.uid : i == 1 ? u.richLevel : i == 2 ? u.level
                    : i == 6 ? u.vip : i == 14 ? s.carInUse(u) : 0;
            sb.append(i == 0 ? "" : "|").append(v);
        }
        return sb.toString();
    }

    private JSONObject enterRoom(Req r, User me) {
        Room room = s.room(r.s("roomId"));
        if (room == null) {
            return Json.fail("10045", "This room does not exist");
        }
        if (me != null && room.kicked.contains(me.uid)) {
            return Json.fail("10045", "You were removed from this room");
        }
        User host = s.users.get(room.hostId);
        if (me != null) {
            room.audience.add(me.uid);
        }
        JSONObject userMsg = Json.o("msg", enterMsg(me), "userBadgeIds", me == null ? "" : me.badgeIds);
        // The stream, publish and chat addresses in this reply are under the reserved .example
        // domain, which never resolves, so a player or chat client given them reaches no live
        // stream.
        return Json.ok("data", Json.o("userMsg", userMsg.toString(), "uid", me == null ? 0 : me.uid,
                "verifyCode", "v" + (me == null ? 0 : me.uid) + "-" + room.roomId,
                "zNickName", host.nickName, "hostAvatar", host.avatar, "hostId", host.uid, "zLevel", host.level,
                "roomId", room.roomId, "roomType", room.roomType, "isLive", room.isLive,
                "fmsUrl", "rtmp://live.live-site.example/live", "messageFmsUrl", "rtmp://chat.live-site.example/chat",
                "pubUrl", "rtmp://live.live-site.example/pub", "isFollow", me != null && me.follows.contains(host.uid) ? 1 : 0,
                "nickName", me == null ? "" : me.nickName, "userSecretKey", me == null ? "" : me.secretKey,
                "richLevel", me == null ? 0 : me.richLevel, "vip", me == null ? 0 : me.vip,
                "level", me == null ? 0 : me.level, "amount", me == null ? 0 : me.balance,
                "isAthentication", host.authenticated, "role", me != null && me.uid == host.uid ? "1" : "0",
                "privNotice", "", "carPngFilePath", "", "carSwfFilePath", "",
                "broadcastListNew", new JSONArray()));
    }

    private JSONObject audience(Req r, User me) {
        Room room = s.room(r.s("roomId"));
        if (room == null) {
            return Json.fail("10045", "This room does not exist");
        }
        // begin is the page (twenty a page); onlyAudienceNum 1 leaves the room's host out.
        int begin = Math.max(0, r.i(0, "begin")) * 20;
        List<Integer> ids = new ArrayList<Integer>(room.audience);
        if (r.i(0, "onlyAudienceNum") == 1) {
            ids.remove(Integer.valueOf(room.hostId));
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = begin; i < ids.size() && i < begin + 20; i++) {
            User u = s.users.get(ids.get(i));
            Integer seal = s.seals.get(u.uid);
            list.add(Json.o("uid", u.uid, "phoneAvatar", u.avatar, "level", u.level, "nickName", u.nickName,
                    "levelName", u.richLevel, "vip", u.vip, "seal", seal == null ? "" : String.valueOf(seal),
                    "isAuthentication", u.authenticated));
        }
        boolean signed = me != null && me.signedDays.contains(State.today());
        return Json.ok("userTotal", s.people(room), "isSignState", signed ? 1 : 0,
                "data", Json.o("infoList", Json.a(list).toString()));
    }

    private JSONObject shutOrKick(boolean kick, Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        Room room = s.room(r.s("roomId"));
        User target = s.other(r, me, "toUserId", "targetUid", "targetId", "userId", "uid");
        if (room == null || target == null) {
            return Json.fail("501", "No such room or user");
        }
        if (me.uid != room.hostId && me.vip <= target.vip) {
            return Json.fail("501", "No permission");
        }
        if (kick) {
            room.kicked.add(target.uid);
            room.audience.remove(target.uid);
        } else {
            room.muted.add(target.uid);
        }
        return Json.ok();
    }

    // ---- gifts ----

    private JSONObject bag(User me) {
        List<JSONObject> treasures = new ArrayList<JSONObject>();
        for (JSONObject t : me.treasures) {
            treasures.add(Json.o("treasureId", t.optInt("treasureId"), "id", t.optInt("id"),
                    "treasureName", t.optString("treasureName")));
        }
        List<JSONObject> packages = new ArrayList<JSONObject>();
        JSONObject defs = s.seed.optJSONObject("packages");
        for (JSONObject p : me.packages) {
            JSONArray detail = defs == null ? null : defs.optJSONArray(String.valueOf(p.optInt("packageId")));
            packages.add(Json.o("packageId", p.optInt("packageId"), "packageName", p.optString("packageName"),
                    "useType", p.optInt("useType"), "vipLevel", 0, "richLevel", 0,
                    "packageType", p.optInt("packageType"), "detail", detail == null ? new JSONArray() : detail));
        }
        List<JSONObject> stuff = new ArrayList<JSONObject>();
        for (Map.Entry<Integer, Integer> e : me.stuff.entrySet()) {
            JSONObject g = s.gift(e.getKey());
            stuff.add(Json.o("stuffSn", e.getKey(), "name", s.giftName(e.getKey()), "stuffNums", e.getValue(),
                    "useType", g == null ? 0 : g.optInt("useType"), "vipLevel", g == null ? 0 : g.optInt("vipLevel"),
                    "richLevel", g == null ? 0 : g.optInt("richLevel")));
        }
        return Json.o("treasureList", treasures, "packageList", packages, "stuffList", stuff);
    }

    private JSONObject openPackage(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        int id = r.i(0, "pkgId", "packageId");
        for (JSONObject p : me.packages) {
            if (p.optInt("packageId") == id) {
                JSONObject defs = s.seed.optJSONObject("packages");
                JSONArray detail = defs == null ? null : defs.optJSONArray(String.valueOf(id));
                for (int i = 0; detail != null && i < detail.length(); i++) {
                    s.addStuff(me, detail.optJSONObject(i).optInt("stuffSn"), detail.optJSONObject(i).optInt("stuffNums"));
                }
                me.packages.remove(p);
                return Json.ok("amount", me.balance, "data", bag(me));
            }
        }
        return Json.fail("501", "No such package");
    }

    private JSONObject openTreasure(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        int id = r.i(0, "taskId", "treasureId", "stuffSn", "id");
        for (JSONObject t : me.treasures) {
            if (t.optInt("id") == id || t.optInt("treasureId") == id) {
                JSONObject defs = s.seed.optJSONObject("treasures");
                JSONArray items = defs == null ? null : defs.optJSONArray(String.valueOf(t.optInt("treasureId")));
                for (int i = 0; items != null && i < items.length(); i++) {
                    s.addStuff(me, items.optJSONObject(i).optInt("stuffSn"), items.optJSONObject(i).optInt("stuffNums"));
                }
                me.treasures.remove(t);
                return Json.ok("data", Json.o("list", items == null ? new JSONArray() : items));
            }
        }
        return Json.fail("501", "No such treasure");
    }

    private JSONObject sendGift(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        int giftSn = r.i(0, "giftId", "giftSn");
        int num = Math.max(1, r.i(1, "giftNum"));
        boolean fromBag = r.i(0, "isConsumeStorage") == 1;
        JSONObject gift = s.gift(giftSn);
        if (gift == null && !(fromBag && s.stuffCount(me, giftSn) > 0)) {
            return Json.fail("501", "No such gift");
        }
        User to = s.user(r.d("receiveUid"));
        if (to == null) {
            Room room = s.room(r.s("roomId"));
            to = room == null ? null : s.users.get(room.hostId);
        }
        boolean prop = giftSn >= 8001 && giftSn <= 8004 && r.i(0, "receiveUid") == 0;
        if (!prop && to == null) {
            return Json.fail("501", "No receiver");
        }
        if (!prop && to.uid == me.uid) {
            return Json.fail("10064", "You cannot send a gift to yourself");
        }
        long value = (gift == null ? 0 : gift.optLong("price")) * num;
        if (fromBag) {
            if (s.stuffCount(me, giftSn) < num) {
                return Json.fail("501", "Not enough items in the bag");
            }
            s.addStuff(me, giftSn, -num);
        } else {
            if (me.balance < value) {
                return Json.fail("10062", "Not enough gold");
            }
            s.spend(me, value);
        }
        s.logGift(me, prop ? null : to, giftSn, num, value);
        if (!prop) {
            // The room's gift notice (type 4, act 0); msg: picture|count|name|receiver.
            String msg = giftSn + ".png|" + num + "|" + s.giftName(giftSn) + "|" + to.uid;
            StandInServer.relay(r.s("roomId"), Json.o("code", 0, "type", 4, "act", 0, "onlyKey", String.valueOf(s.log.size()),
                    "roomId", r.s("roomId"), "fi", me.uid, "fn", me.nickName, "ti", to.uid, "tn", to.nickName,
                    "msg", URLEncoder.encode(msg, StandardCharsets.UTF_8), "info", "",
                    "lianSongTime", r.i(0, "lianSongTime")).toString());
        }
        return Json.ok("amount", me.balance, "data", Json.o("amount", me.balance));
    }

    private JSONObject buyGuard(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        Room room = s.room(r.s("roomId"));
        if (room == null) {
            return Json.fail("500", "No such room");
        }
        int type = Math.max(1, r.i(1, "type"));
        int cost = price("guard" + type) > 0 ? price("guard" + type) : price("guard1");
        if (me.vip < price("guard" + type + "Vip")) {
            return Json.fail("502", "A higher VIP level is needed");
        }
        if (me.balance < cost) {
            return Json.fail("501", "Not enough gold");
        }
        s.spend(me, cost);
        room.guards.put(me.uid, type);
        return Json.ok("data", Json.o("amount", me.balance));
    }

    private JSONObject guards(Req r) {
        Room room = s.room(r.s("roomId"));
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (room != null) {
            for (Map.Entry<Integer, Integer> e : room.guards.entrySet()) {
                User u = s.users.get(e.getKey());
                list.add(Json.o("uid", u.uid, "nickname", u.nickName, "avatar", u.avatar, "type", e.getValue()));
            }
        }
        return Json.ok("data", Json.o("list", list));
    }

    private JSONObject freeGift(boolean claim, User me) {
        if (me == null) {
            return needLogin();
        }
        JSONObject def = s.seed.optJSONObject("freeGift");
        int limit = def.optInt("limit");
        if (claim && me.freeGifts < limit) {
            me.freeGifts++;
            s.addStuff(me, def.optInt("giftSn"), 1);
        }
        return Json.ok("data", Json.o("isLimited", me.freeGifts >= limit ? 1 : 0, "amount", me.freeGifts));
    }

    private JSONObject shakePanel() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray acts = s.seed.optJSONArray("activities");
        for (int i = 0; acts != null && i < acts.length(); i++) {
            list.add(Json.o("id", acts.optJSONObject(i).optInt("id"), "updateTime", acts.optJSONObject(i).optString("updateTime")));
        }
        return Json.ok("data", Json.o("mall", s.seed.optString("mallVersion"), "activities", list));
    }

    private JSONObject honor(Req r) {
        User host = s.user(r.d("emceeId", "hostId"));
        if (host == null) {
            return Json.fail("501", "No such host");
        }
        String[] names = {"hourRank", "dayRank", "weekRank", "monthRank"};
        String[] dataNames = {"hourData", "dayData", "weekData", "monthData"};
        JSONObject data = Json.o("activityBadges", new JSONArray());
        for (int type = 0; type < 4; type++) {
            long since = State.periodStart(type);
            List<JSONObject> fans = new ArrayList<JSONObject>();
            List<Map.Entry<Integer, Long>> rank = s.rank(false, since, host.uid, 0);
            for (int i = 0; i < rank.size() && i < 10; i++) {
                User u = s.users.get(rank.get(i).getKey());
                fans.add(Json.o("avatar", u.avatar, "level", u.level, "nickName", u.nickName, "rankIndex", i,
                        "score", rank.get(i).getValue(), "type", type, "userId", String.valueOf(u.uid), "vip", u.vip));
            }
            Json.put(data, names[type], fans);
            int pos = 0;
            List<Map.Entry<Integer, Long>> hosts = s.rank(true, since, 0, 0);
            for (int i = 0; i < hosts.size(); i++) {
                pos = hosts.get(i).getKey() == host.uid ? i + 1 : pos;
            }
            Json.put(data, dataNames[type], new JSONArray().put(pos));
        }
        Room room = host.room;
        int guards = room == null ? 0 : room.guards.size();
        JSONObject badges = new JSONObject();
        String[] badgeNames = {"Guard", "Angel", "Lover", "Car"};
        for (int i = 0; i < 4; i++) {
            int num = i == 0 ? guards : 0;
            Json.put(badges, String.valueOf(100 + i), Json.o("type", 100 + i, "process", Math.min(1.0, num / 10.0),
                    "num", num, "carNum", 0, "chariotNum", 0, "roseNum", 0, "kissNum", 0, "proposeNum", 0,
                    "endTime", "", "badgeId", 100 + i, "startTime", "", "badgeName", badgeNames[i],
                    "badgeDesc", badgeNames[i], "badgeImgGray", State.STATIC + "badge_show_mobile/png/" + (100 + i) + "_gray.png",
                    "badgeImgLight", State.STATIC + "badge_show_mobile/png/" + (100 + i) + ".png",
                    "giftNum", new JSONArray(), "giftId", new JSONArray(), "giftLimit", new JSONArray()));
        }
        Json.put(data, "emceeBadges", badges);
        return Json.ok("data", data);
    }

    private JSONObject pay(User me, int cost) {
        if (me == null) {
            return needLogin();
        }
        if (me.balance < cost) {
            return Json.fail("10431", "Not enough gold");
        }
        s.spend(me, cost);
        return Json.ok("data", Json.o("amount", me.balance));
    }

    private JSONObject seal(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        User target = s.other(r, me, "tid", "targetId", "toUserId", "targetUid", "zUserId", "ti", "userId", "uid");
        if (target == null) {
            return Json.fail("501", "No such user");
        }
        JSONObject reply = pay(me, price(r.i(1, "sealId", "seal") > 4100 ? "sealGreat" : "seal"));
        if ("200".equals(reply.optString("code"))) {
            s.seals.put(target.uid, r.i(1, "sealId", "seal"));
        }
        return reply;
    }

    private JSONObject claimOnce(User me, String key, int gold, boolean runway) {
        if (me == null) {
            return needLogin();
        }
        if (!s.claimedKeys.add(key + ":" + me.uid)) {
            return Json.fail("501", "Already taken");
        }
        me.balance += gold;
        return Json.ok("data", runway ? Json.o("prize", String.valueOf(gold), "awardType", 0, "amount", me.balance)
                : Json.o("amount", me.balance));
    }

    private JSONObject eggInfo(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        int result = 1;
        if (r.i(2, "type") == 1) {
            if (me.hammerGains > 0) {
                me.hammerGains--;
                me.hammers++;
            } else {
                result = 0;
            }
        }
        return Json.ok("data", Json.o("result", result, "totalTimes", me.hammers, "reqTimesLeft", me.hammerGains));
    }

    private JSONObject smashEgg(User me) {
        if (me == null) {
            return needLogin();
        }
        if (me.hammers <= 0) {
            return Json.fail("501", "No hammers left");
        }
        JSONObject eggs = s.seed.optJSONObject("eggs");
        me.hammers--;
        me.smashes++;
        boolean win = me.smashes % Math.max(1, eggs.optInt("winEvery")) == 0;
        int prize = win ? eggs.optInt("prize") : 0;
        me.balance += prize;
        return Json.ok("data", Json.o("result", win ? 1 : 0, "lotteryType", 0, "amount", me.balance,
                "lotteryData", prize, "totalTimes", me.hammers));
    }

    private JSONObject fruitWarehouse(User me) {
        if (me == null) {
            return needLogin();
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Map.Entry<Integer, Integer> e : me.fruitGifts.entrySet()) {
            JSONObject g = s.gift(e.getKey());
            list.add(Json.o("gift_sn", e.getKey(), "gift_num", e.getValue(), "price", g == null ? 0 : g.optInt("price")));
        }
        return Json.ok("data", Json.o("gifts", list, "virtualCurrency", me.balance));
    }

    private JSONObject takeGoodNumber(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        String num = String.valueOf(r.i(0, "goodNum"));
        if (!s.goodNumbers.remove(num)) {
            return Json.fail("502", "This number is taken");
        }
        me.goodnum = Integer.parseInt(num);
        return Json.ok();
    }

    // ---- charging ----

    private JSONObject vipTips(User me) {
        if (me == null) {
            return needLogin();
        }
        long next = s.nextVipAmount(me);
        return Json.ok("data", Json.o("tipsType", next > 0 ? 2 : 1, "currVipChargeAmt", me.paidTotal,
                "nextVipChargeAmt", Math.max(0, next - me.paidTotal), "currVipLevel", me.vip));
    }

    /**
     * The monthly VIP check (2199), which the app asks from the 15th: the level is kept while this
     * month's charges reach its amount; a good number is kept from the seed's VIP level on.
     */
    private JSONObject vipKeep(User me) {
        if (me == null) {
            return needLogin();
        }
        JSONArray levels = s.seed.optJSONArray("vipLevels");
        long keep = me.vip == 0 || levels == null ? 0 : levels.optLong(Math.min(me.vip, levels.length()) - 1);
        long month = s.chargedSince(me, State.periodStart(3));
        return Json.ok("data", Json.o("saveVipSucc", month >= keep ? 1 : 0, "vip", me.vip,
                "goodNumKeepVip", me.goodnum > 0 ? s.seed.optInt("goodNumberKeepVip") : 0,
                "hasRechargeRebate", 0, "rechargeRebateActivityVip", 0));
    }

    private static long yuan(String amount) {
        try {
            return Math.round(Double.parseDouble(amount));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JSONObject chargeOrder(int acid, Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        long yuan;
        if (acid == 2127) {
            yuan = yuan(r.s("totalFee"));
        } else if (acid == 1029) {
            yuan = yuan(r.s("cardMoney", "payMoney"));
        } else {
            yuan = yuan(r.s("totalFee")) / 100;
        }
        if (yuan <= 0) {
            return Json.fail("501", "Wrong amount");
        }
        State.Order o = acid == 1029 ? s.cardOrder(me, yuan, r.s("sn")) : s.newOrder(me, yuan);
        // The sign is only the hex form of the string hash of "orderId:yuan", not a key signature,
        // even though order 2127 reports signType RSA; a real payment client that verifies it
        // would not accept these orders.
        String sign = Integer.toHexString((o.id + ":" + yuan).hashCode());
        switch (acid) {
            case 2127:
                String info = "partner=\"standin\"&out_trade_no=\"" + o.id + "\"&subject=\"" + r.s("subject")
                        + "\"&total_fee=\"" + yuan + ".00\"";
                try {
                    info = URLEncoder.encode(info, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                return Json.ok("data", Json.o("orderId", o.id, "orderInfo", info, "sign", sign, "signType", "RSA"));
            case 2166:
                // The app id and partner id are fixed values, prepayId is the local order id, and
                // nonceStr and sign reuse the same hash, so the WeChat payment SDK has no real
                // prepay order to complete.
                return Json.ok("data", Json.o("orderId", o.id, "appId", "WECHAT_APP_ID", "partnerId", 1000001,
                        "prepayId", o.id, "nonceStr", sign, "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                        "packageValue", "Sign=WXPay", "sign", sign));
            case 2119:
                return Json.ok("data", Json.o("orderId", o.id, "tn", o.id));
            default:
                // A paid card order is answered as charged once; the same card sent again is refused.
                if (o.paid && !o.cardAnswered) {
                    o.cardAnswered = true;
                    return Json.ok("message", "Card charged, order " + o.id, "data", Json.o("orderId", o.id));
                }
                return Json.fail("501", (o.paid ? "The card was charged before, order " : "The card payment is not confirmed, order ") + o.id);
        }
    }

    /** The Yeepay page (query uid, totalFee in yuan): makes an unpaid order and returns its id. */
    String yeepayOrder(Req r) {
        User me = s.user(r.s("uid"));
        long yuan = yuan(r.s("totalFee"));
        if (me == null || yuan <= 0) {
            return "not made";
        }
        return s.newOrder(me, yuan).id;
    }

    // ---- family ----

    private JSONObject familyOf(User me, Req r) {
        JSONObject f = s.families.get(r.i(0, "familyId"));
        if (f == null) {
            for (JSONObject x : s.families.values()) {
                JSONArray members = x.optJSONArray("members");
                for (int i = 0; me != null && members != null && i < members.length(); i++) {
                    f = members.optInt(i) == me.uid ? x : f;
                }
            }
        }
        return f;
    }

    private List<JSONObject> history(JSONObject family) {
        int id = family.optInt("familyId");
        if (!s.donations.containsKey(id)) {
            s.donations.put(id, new ArrayList<JSONObject>());
        }
        return s.donations.get(id);
    }

    private int points(JSONObject family, User me) {
        int sum = 0;
        for (JSONObject d : history(family)) {
            sum += d.optInt("uid") == me.uid ? d.optInt("point") : 0;
        }
        return sum;
    }

    private JSONObject donate(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        JSONObject family = familyOf(me, r);
        if (family == null) {
            return Json.fail("501", "No such family");
        }
        int giftSn = r.i(0, "giftSn");
        int num = Math.max(1, r.i(1, "giftNum"));
        if (s.stuffCount(me, giftSn) < num) {
            return Json.fail("501", "Not enough goods");
        }
        s.addStuff(me, giftSn, -num);
        JSONObject g = s.gift(giftSn);
        int point = Math.max(1, (g == null ? 0 : g.optInt("price")) * num / 10);
        history(family).add(0, Json.o("uid", me.uid, "userNickname", me.nickName, "point", point, "giftSn", giftSn,
                "giftNum", num, "addTime", State.now()));
        return Json.ok();
    }

    private JSONObject donateHistory(Req r, User me) {
        JSONObject family = familyOf(me, r);
        if (family == null) {
            return Json.fail("501", "No such family");
        }
        int page = Math.max(1, r.i(1, "pageNo"));
        int size = r.i(20, "pageSize");
        List<JSONObject> all = history(family);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            list.add(all.get(i));
        }
        return Json.ok("data", Json.o("donateHistory", list));
    }

    private List<JSONObject> goods(JSONArray defs, User me) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; defs != null && i < defs.length(); i++) {
            JSONObject g = defs.optJSONObject(i);
            int sn = g.optInt("giftSn");
            list.add(Json.o("giftImgUrl", PNG + sn + ".png", "giftDesc", g.optString("giftDesc"),
                    "giftName", g.optString("giftName"), "giftSn", sn,
                    "hasByNum", me == null ? 0 : boughtCount(me, sn), "goldValue", g.optInt("gold"),
                    "contributePoint", g.optInt("point"), "buyRestrict", g.optInt("buyRestrict")));
        }
        return list;
    }

    private int boughtCount(User me, int giftSn) {
        int n = 0;
        for (String k : s.claimedKeys) {
            n += k.startsWith("familybuy:" + me.uid + ":" + giftSn + ":") ? 1 : 0;
        }
        return n;
    }

    private JSONObject familyMall(Req r, User me) {
        JSONObject family = familyOf(me, r);
        if (family == null) {
            return Json.fail("501", "No such family");
        }
        return Json.ok("data", Json.o("goods", goods(family.optJSONArray("goods"), me),
                "nextLevelGoods", goods(family.optJSONArray("nextLevelGoods"), me),
                "amount", me == null ? 0 : me.balance, "userPoint", me == null ? 0 : points(family, me),
                "familyLevel", family.optInt("level"), "familyBadgeWord", family.optString("badgeWord")));
    }

    private JSONObject familyBuy(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        JSONObject family = familyOf(me, r);
        JSONArray defs = family == null ? null : family.optJSONArray("goods");
        int sn = r.i(0, "giftSn");
        int num = Math.max(1, r.i(1, "giftNum"));
        for (int i = 0; defs != null && i < defs.length(); i++) {
            JSONObject g = defs.optJSONObject(i);
            if (g.optInt("giftSn") != sn) {
                continue;
            }
            if (boughtCount(me, sn) + num > g.optInt("buyRestrict")) {
                return Json.fail("501", "Purchase limit reached");
            }
            if (me.balance < g.optLong("gold") * num) {
                return Json.fail("501", "Not enough gold");
            }
            s.spend(me, g.optLong("gold") * num);
            s.addStuff(me, sn, num);
            for (int k = 0; k < num; k++) {
                s.claimedKeys.add("familybuy:" + me.uid + ":" + sn + ":" + s.seq++);
            }
            return Json.ok("data", Json.o("amount", me.balance));
        }
        return Json.fail("501", "No such goods");
    }

    private static boolean lists(JSONObject family, String key, int uid) {
        JSONArray ids = family.optJSONArray(key);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == uid) {
                return true;
            }
        }
        return false;
    }

    /** The user's family and the families they are a guest of (2145). */
    private JSONObject userFamily(Req r, User me) {
        User u = s.user(r.d("uid", "userId"));
        u = u == null ? me : u;
        if (u == null) {
            return needLogin();
        }
        JSONObject own = null;
        List<JSONObject> guest = new ArrayList<JSONObject>();
        for (JSONObject f : s.families.values()) {
            if (lists(f, "members", u.uid)) {
                own = own == null ? f : own;
            } else if (lists(f, "guests", u.uid)) {
                guest.add(Json.o("familyId", f.optInt("familyId"), "familyName", f.optString("familyName"),
                        "userBadgeType", f.optInt("level"), "familyBadgeWord", f.optString("badgeWord")));
            }
        }
        return Json.ok("data", Json.o("hasFamily", own == null ? 0 : 1,
                "familyId", own == null ? 0 : own.optInt("familyId"),
                "familyBadgeWord", own == null ? "" : own.optString("badgeWord"),
                "userBadgeType", own == null ? 0 : own.optInt("level"),
                "isEmcee", own != null && u.room != null ? 1 : 0, "gustFamilyIds", guest));
    }

    /** The families by popularity (2146): the gold their members received, then their size. */
    private JSONObject familyRank() {
        List<JSONObject> fams = new ArrayList<JSONObject>(s.families.values());
        final Map<Integer, Long> gold = new HashMap<Integer, Long>();
        for (JSONObject f : fams) {
            long sum = 0;
            for (State.Sent x : s.log) {
                sum += lists(f, "members", x.to) ? x.value : 0;
            }
            gold.put(f.optInt("familyId"), sum);
        }
        fams.sort((a, b) -> {
            int c = Long.compare(gold.get(b.optInt("familyId")), gold.get(a.optInt("familyId")));
            return c != 0 ? c : b.optJSONArray("members").length() - a.optJSONArray("members").length();
        });
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject f : fams) {
            list.add(Json.o("familyId", f.optInt("familyId"), "familyName", f.optString("familyName"),
                    "familyBadgeWord", f.optString("badgeWord")));
        }
        return Json.ok("data", Json.o("familyList", list));
    }

    // ---- ranks ----

    private JSONObject giftRank(Req r) {
        int type = r.i(1, "type");
        long since = State.periodStart(type == 2 ? 2 : type == 3 ? 3 : 1);
        List<JSONObject> giftList = new ArrayList<JSONObject>();
        JSONObject data = new JSONObject();
        for (JSONObject g : s.gifts.values()) {
            int sn = g.optInt("giftSn");
            List<Map.Entry<Integer, Long>> rank = s.rank(false, since, 0, sn);
            if (rank.isEmpty()) {
                continue;
            }
            long total = 0;
            List<JSONObject> users = new ArrayList<JSONObject>();
            for (Map.Entry<Integer, Long> e : rank) {
                User u = s.users.get(e.getKey());
                total += e.getValue();
                users.add(Json.o("avatar", u.avatar, "giftName", g.optString("giftName"), "giftNum", e.getValue(),
                        "giftSn", String.valueOf(sn), "level", u.level, "nickName", u.nickName,
                        "phoneAvatar", u.avatar, "uid", u.uid));
            }
            giftList.add(Json.o("giftSn", String.valueOf(sn), "score", String.valueOf(total), "giftName", g.optString("giftName")));
            Json.put(data, String.valueOf(sn), users);
        }
        Json.put(data, "giftList", giftList);
        return Json.ok("data", data);
    }

    private JSONObject girl(User u, int giftSn, long count) {
        return Json.o("avatar", u.avatar, "count", count, "giftSn", String.valueOf(giftSn), "level", u.level,
                "nickName", u.nickName, "nickname", u.nickName, "phoneAvatar", u.avatar, "uid", u.uid, "giftNum", count);
    }

    private JSONObject girlRank() {
        long since = State.periodStart(2);
        List<JSONObject> emcees = new ArrayList<JSONObject>();
        JSONObject users = new JSONObject();
        for (int sn = 1944; sn <= 1947; sn++) {
            for (Map.Entry<Integer, Long> e : s.rank(true, since, 0, sn)) {
                emcees.add(girl(s.users.get(e.getKey()), sn, e.getValue()));
            }
            List<JSONObject> senders = new ArrayList<JSONObject>();
            for (Map.Entry<Integer, Long> e : s.rank(false, since, 0, sn)) {
                senders.add(girl(s.users.get(e.getKey()), sn, e.getValue()));
            }
            Json.put(users, "users" + sn, senders);
        }
        return Json.ok("data", Json.o("emceeUsers", emcees, "user", users));
    }

    private JSONObject collectRank(Req r) {
        int type = r.i(1, "type");
        List<JSONObject> list = new ArrayList<JSONObject>();
        List<Map.Entry<Integer, Long>> rank = s.rank(false, State.periodStart(type == 2 ? 2 : type == 3 ? 3 : 1), 0, 0);
        for (int i = 0; i < rank.size(); i++) {
            User u = s.users.get(rank.get(i).getKey());
            list.add(Json.o("addTime", State.now(), "authentication", u.authenticated, "avatar", u.avatar,
                    "exchangeType", 0, "id", i + 1, "level", u.level, "nickname", u.nickName,
                    "richlevel", u.richLevel, "score", rank.get(i).getValue(), "userId", u.uid));
        }
        return Json.ok("data", Json.o("collectScoreRank", list));
    }

    private JSONObject weekRank() {
        long week = State.periodStart(2);
        long lastWeek = week - 7L * 24 * 3600 * 1000;
        List<JSONObject> thisWeek = new ArrayList<JSONObject>();
        List<JSONObject> last = new ArrayList<JSONObject>();
        JSONArray weekGifts = s.seed.optJSONArray("weekGifts");
        for (int i = 0; weekGifts != null && i < weekGifts.length(); i++) {
            int sn = weekGifts.optInt(i);
            String img = PNG + sn + ".png";
            List<JSONObject> top = new ArrayList<JSONObject>();
            List<Map.Entry<Integer, Long>> rank = s.rank(true, week, 0, sn);
            for (int k = 0; k < rank.size() && k < 6; k++) {
                User h = s.users.get(rank.get(k).getKey());
                top.add(Json.o("avatar", h.avatar, "count", String.valueOf(rank.get(k).getValue()),
                        "isLive", h.room == null ? 0 : h.room.isLive, "level", h.level, "nickname", h.nickName,
                        "roomId", h.room == null ? "" : h.room.roomId, "userId", h.uid));
            }
            thisWeek.add(Json.o("giftImag", img, "giftName", s.giftName(sn), "giftSn", String.valueOf(sn), "top6", top));
            List<Map.Entry<Integer, Long>> prev = s.rank(true, lastWeek, week, 0, sn);
            if (!prev.isEmpty()) {
                User h = s.users.get(prev.get(0).getKey());
                last.add(Json.o("avatar", h.avatar, "emceeId", h.uid, "giftCount", String.valueOf(prev.get(0).getValue()),
                        "giftImg", img, "giftName", s.giftName(sn), "giftSn", String.valueOf(sn),
                        "isLive", h.room == null ? 0 : h.room.isLive, "level", h.level, "nickname", h.nickName));
            }
        }
        return Json.ok("data", Json.o("rankThisWeek", thisWeek, "rankLastWeek", last));
    }

    /**
     * One list of the combined rank: kind 0 the hosts by gold received, 1 the hosts by how many
     * users sent them gifts, 2 the users by gold sent.
     */
    private List<JSONObject> starList(int kind, int period) {
        boolean hosts = kind < 2;
        List<JSONObject> list = new ArrayList<JSONObject>();
        List<Map.Entry<Integer, Long>> rank = kind == 1 ? fanCounts(State.periodStart(period))
                : s.rank(hosts, State.periodStart(period), 0, 0);
        for (int i = 0; i < rank.size() && i < 20; i++) {
            User u = s.users.get(rank.get(i).getKey());
            list.add(Json.o("imgUrl", u.avatar, "level", hosts ? u.level : u.richLevel,
                    "live", u.room == null ? 0 : u.room.isLive, "nickname", u.nickName, "pubId", u.uid,
                    "roomId", u.room == null ? "" : u.room.roomId, "userId", u.uid, "vip", u.vip));
        }
        return list;
    }

    /** Hosts by the number of different users who sent them gifts since a time, most first. */
    private List<Map.Entry<Integer, Long>> fanCounts(long since) {
        Map<Integer, Set<Integer>> fans = new HashMap<Integer, Set<Integer>>();
        for (State.Sent x : s.log) {
            if (x.time >= since && x.to != 0) {
                if (!fans.containsKey(x.to)) {
                    fans.put(x.to, new HashSet<Integer>());
                }
                fans.get(x.to).add(x.from);
            }
        }
        Map<Integer, Long> counts = new HashMap<Integer, Long>();
        for (Map.Entry<Integer, Set<Integer>> e : fans.entrySet()) {
            counts.put(e.getKey(), (long) e.getValue().size());
        }
        List<Map.Entry<Integer, Long>> list = new ArrayList<Map.Entry<Integer, Long>>(counts.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    /**
     * The combined rank (2049): index 0 the host rank and index 2 the rich-user rank, which the
     * rank tabs read; index 1 the hosts' popularity. The descriptions name each in the same order.
     */
    private JSONObject combinedRank() {
        List<JSONObject> ranks = new ArrayList<JSONObject>();
        for (int kind = 0; kind < 3; kind++) {
            ranks.add(Json.o("rankDayList", starList(kind, 1), "rankWeekList", starList(kind, 2),
                    "rankMonthList", starList(kind, 3)));
        }
        return Json.ok("data", Json.o("combinedRanks", ranks, "combinedRanksDesc",
                Json.a(Arrays.asList(Json.o("name", "Hosts", "isEmcee", 1), Json.o("name", "Popular", "isEmcee", 1),
                        Json.o("name", "Rich", "isEmcee", 0)))));
    }

    private JSONObject rankPage() {
        List<JSONObject> acts = new ArrayList<JSONObject>();
        JSONArray defs = s.seed.optJSONArray("activities");
        for (int i = 0; defs != null && i < defs.length(); i++) {
            acts.add(Json.o("imgUrl", defs.optJSONObject(i).optString("imgUrl"), "url", defs.optJSONObject(i).optString("activityUrl")));
        }
        List<JSONObject> normal = new ArrayList<JSONObject>();
        normal.add(Json.o("imgUrl", State.STATIC + "rank/combinedRank.png", "rankCode", "combinedRank"));
        return Json.ok("data", Json.o("activities", acts, "normal", normal));
    }

    // ---- messages, reports, photos ----

    private static int limit(User u, String key) {
        Integer v = u.msgLimits.get(key);
        return v == null ? 0 : v;
    }

    /**
     * A private message (2100): type 1 red hearts (the content is the heart gift's id), 2 text.
     * The receiver's limits (2101), when on, let through only their fans, the users they follow
     * and VIPs, as they chose.
     */
    private JSONObject privateMessage(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        User to = s.other(r, me, "toUserId", "targetUid", "targetId", "receiveUid", "ti", "userId", "uid");
        if (to == null) {
            return Json.fail("501", "No such user");
        }
        if (to.blacklist.contains(me.uid)) {
            return Json.o("code", "501", "message", "Blocked", "data", Json.o("tips", "This user does not take your messages"));
        }
        if (limit(to, "msgLimit") == 1 && !(limit(to, "fansLimit") == 1 && me.follows.contains(to.uid)
                || limit(to, "focusLimit") == 1 && to.follows.contains(me.uid)
                || limit(to, "vipLimit") == 1 && me.vip > 0)) {
            return Json.o("code", "501", "message", "Limited", "data", Json.o("tips", "This user limits who may send messages"));
        }
        int hearts = 0;
        if (r.i(2, "type") == 1) {
            int[][] kinds = {{1955, 1}, {1962, 9}, {1963, 99}, {1964, 999}};
            for (int[] k : kinds) {
                hearts = r.i(0, "content") == k[0] ? k[1] : hearts;
            }
            if (hearts == 0) {
                return Json.o("code", "501", "message", "No such gift", "data", Json.o("tips", "No such gift"));
            }
            to.charm += hearts;
            s.raiseLevels(to);
        }
        return Json.ok("data", Json.o("messageId", s.seq++, "tips", "", "incrCharmValue", String.valueOf(hearts)));
    }

    /** A report from a room's user dialog (2203): ti the room, fi the reporter, roomId the target. */
    private JSONObject roomReport(Req r, User me) {
        User from = s.user(r.d("fi"));
        from = from == null ? me : from;
        User target = s.user(r.d("roomId"));
        if (from == null) {
            return needLogin();
        }
        if (target == null || target == from) {
            return Json.fail("501", "No such user");
        }
        s.reports.add(Json.o("from", from.uid, "to", target.uid, "roomId", r.d("ti"), "reason", r.d("msg"),
                "time", State.now()));
        return Json.ok();
    }

    /** Feedback (1010): the text is kept with the app version it came from. */
    private JSONObject feedback(Req r, User me) {
        String text = r.d("propose").trim();
        if (text.isEmpty()) {
            return Json.fail("501", "Empty feedback");
        }
        s.feedback.add(Json.o("uid", me == null ? 0 : me.uid, "propose", text, "version", r.d("version"),
                "time", State.now()));
        return Json.ok();
    }

    private static String smallImg(State.Photo p) {
        return State.STATIC + "photo/" + p.id + "_s.png";
    }

    private static String bigImg(State.Photo p) {
        return State.STATIC + "photo/" + p.id + ".png";
    }

    private List<State.Photo> photosNewestFirst() {
        List<State.Photo> list = new ArrayList<State.Photo>(s.photos.values());
        list.sort((a, b) -> b.addTime.compareTo(a.addTime));
        return list;
    }

    /** The zone feed (1069): count posts from start, newest first. */
    private JSONObject zone(Req r) {
        int start = Math.max(0, r.i(0, "start"));
        int count = r.i(5, "count");
        List<State.Photo> all = photosNewestFirst();
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = start; i < all.size() && i < start + count; i++) {
            State.Photo p = all.get(i);
            User u = s.users.get(p.uid);
            list.add(Json.o("photoId", p.id, "uid", p.uid, "nickName", u.nickName, "avatar", u.avatar,
                    "smallImgUrl", smallImg(p), "description", p.description, "addTime", p.addTime));
        }
        return Json.ok("data", Json.o("list", list));
    }

    /** One page (twenty) of a user's photos (2113); the user is the body's userId. */
    private JSONObject photoList(Req r) {
        User u = s.user(r.d("userId", "uid"));
        if (u == null) {
            return Json.fail("501", "No such user");
        }
        int page = Math.max(1, r.i(1, "page"));
        List<State.Photo> mine = new ArrayList<State.Photo>();
        for (State.Photo p : photosNewestFirst()) {
            if (p.uid == u.uid) {
                mine.add(p);
            }
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = (page - 1) * 20; i < mine.size() && i < page * 20; i++) {
            list.add(Json.o("photoId", mine.get(i).id, "smallImgUrl", smallImg(mine.get(i)),
                    "bigImgUrl", bigImg(mine.get(i))));
        }
        return Json.ok("data", Json.o("photoList", list));
    }

    /** Sends one of the user's photos into a room (2114). */
    private JSONObject sendPhoto(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        State.Photo p = s.photos.get(r.i(0, "photoId"));
        if (p == null || p.uid != me.uid) {
            return Json.fail("501", "No such photo");
        }
        if (s.room(r.d("roomId")) == null) {
            return Json.fail("501", "No such room");
        }
        return Json.ok();
    }

    private JSONObject photoDetail(Req r, User me) {
        State.Photo p = s.photos.get(r.i(0, "photoId"));
        if (p == null) {
            return Json.fail("501", "No such photo");
        }
        User author = s.users.get(p.uid);
        List<JSONObject> hearts = new ArrayList<JSONObject>();
        int total = 0;
        for (Map.Entry<Integer, Integer> e : p.hearts.entrySet()) {
            User u = s.users.get(e.getKey());
            total += e.getValue();
            hearts.add(Json.o("uid", u.uid, "nickName", u.nickName, "imageUrl", u.avatar, "count", e.getValue()));
        }
        hearts.sort((a, b) -> b.optInt("count") - a.optInt("count"));
        return Json.ok("data", Json.o("photoId", p.id, "uid", author.uid, "nickName", author.nickName,
                "imageUrl", author.avatar, "isFollowed", me != null && me.follows.contains(author.uid) ? 1 : 0,
                "isLive", author.room == null ? 0 : author.room.isLive, "bigImgUrl", bigImg(p),
                "description", p.description, "addTime", p.addTime, "voiceLength", p.voiceLength,
                "voiceUrl", p.voiceLength > 0 ? State.STATIC + "voice/" + p.id + ".amr" : "",
                "playCount", 0, "heartCount", total, "commentCount", p.comments.size(),
                "commentList", p.comments, "redHeartList", hearts));
    }

    /** A comment on a photo (2112), replying to toUserId when it is not 0. */
    private JSONObject comment(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        State.Photo p = s.photos.get(r.i(0, "photoId"));
        String content = r.d("content").trim();
        if (p == null || content.isEmpty()) {
            return Json.fail("501", p == null ? "No such photo" : "Empty comment");
        }
        User to = s.user(r.d("toUserId"));
        int id = s.seq++;
        p.comments.add(Json.o("commentId", id, "uid", me.uid, "imageUrl", me.avatar, "nickName", me.nickName,
                "toNickName", to == null ? "" : to.nickName, "content", content, "addTime", State.now()));
        return Json.ok("data", Json.o("commentId", id));
    }

    /** Deletes a comment (2111): its writer or the photo's owner may. */
    private JSONObject deleteComment(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        State.Photo p = s.photos.get(r.i(0, "photoId"));
        for (int i = 0; p != null && i < p.comments.size(); i++) {
            JSONObject c = p.comments.get(i);
            if (c.optInt("commentId") == r.i(0, "commentId")) {
                if (c.optInt("uid") != me.uid && p.uid != me.uid) {
                    return Json.fail("501", "No permission");
                }
                p.comments.remove(i);
                return Json.ok();
            }
        }
        return Json.fail("501", "No such comment");
    }

    /** Red hearts for a photo (2068): succNum given now, totalNum the giver's total on it. */
    private JSONObject hearts(Req r, User me) {
        if (me == null) {
            return needLogin();
        }
        State.Photo p = s.photos.get(r.i(0, "photoId"));
        int nums = r.i(0, "nums");
        if (p == null || nums <= 0) {
            return Json.fail("501", p == null ? "No such photo" : "Wrong number");
        }
        if (p.uid == me.uid) {
            return Json.fail("501", "You cannot send hearts to your own photo");
        }
        Integer had = p.hearts.get(me.uid);
        p.hearts.put(me.uid, (had == null ? 0 : had) + nums);
        s.users.get(p.uid).charm += nums;
        s.raiseLevels(s.users.get(p.uid));
        return Json.ok("data", Json.o("succNum", nums, "totalNum", p.hearts.get(me.uid)));
    }
}
