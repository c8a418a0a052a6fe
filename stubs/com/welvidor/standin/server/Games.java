/*
 * Part of the stand-in for the app's remote hosts (see StandInServer): the slots (fruit machine)
 * server (/user/loadInitData, /userBet/bet, /user/getPrize, /user/syncStatus, /user/giftExchange)
 * and the wheel server (/user/loadInitData, /user/refresh, /prize/lottery, /prize/gettime,
 * /prize/getonetime). Replies use "result" (1 = success) and "msg". Fruit rounds run on the
 * server's clock from seed timings; each round's winning fruit is fixed by its number.
 */
package com.welvidor.standin.server;

import com.welvidor.standin.server.State.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Games {

    private static final int SLOTS = 14;
    private final State s;
    /** Bets per "round:uid", fruit id to coins. */
    private final Map<String, Map<Integer, Integer>> bets = new HashMap<String, Map<Integer, Integer>>();

    Games(State s) {
        this.s = s;
    }

    // ---- fruit machine ----

    private JSONObject cfg() {
        return s.seed.optJSONObject("fruit");
    }

    private int cycle() {
        return cfg().optInt("betTime") + cfg().optInt("waitTime") + cfg().optInt("drawTime");
    }

    private long elapsed() {
        return (System.currentTimeMillis() - s.startMillis) / 1000;
    }

    private int round() {
        return (int) (elapsed() / cycle()) + 1;
    }

    /** 1 betting, 2 waiting for the draw, 3 drawing. */
    private int status() {
        long t = elapsed() % cycle();
        return t < cfg().optInt("betTime") ? 1 : t < cfg().optInt("betTime") + cfg().optInt("waitTime") ? 2 : 3;
    }

    private static int winner(int round) {
        return Math.floorMod(round * 5 + 3, 6) + 1;
    }

    private static boolean lucky(int round) {
        return Math.floorMod(round, 10) == 0;
    }

    private String serialId(int round) {
        return new SimpleDateFormat("yyMMdd").format(new Date(s.startMillis)) + String.format("%04d", round);
    }

    /** The twelve rounds ending with the given one, oldest first. */
    private List<JSONObject> history(int last) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int n = last - 11; n <= last; n++) {
            list.add(Json.o("fruitId", winner(n), "luck", lucky(n) ? 1 : 0));
        }
        return list;
    }

    private Map<Integer, Integer> betsOf(int round, User u) {
        String key = round + ":" + u.uid;
        if (!bets.containsKey(key)) {
            bets.put(key, new HashMap<Integer, Integer>());
        }
        return bets.get(key);
    }

    private static JSONObject result(int result, String msg, Object... kv) {
        JSONObject o = Json.o(kv);
        Json.put(o, "result", result);
        Json.put(o, "msg", msg);
        return o;
    }

    JSONObject fruit(String path, Req r) {
        User me = s.user(r.s("userId"));
        if (me == null) {
            return result(-1, "NO USER");
        }
        int round = round();
        int status = status();
        switch (path) {
            case "/user/loadInitData": {
                long t = elapsed() % cycle();
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (Map.Entry<Integer, Integer> e : betsOf(round, me).entrySet()) {
                    mine.add(Json.o("fruitId", e.getKey(), "coin", e.getValue()));
                }
                String first = "fruitFirst:" + me.uid;
                int isFirst = s.claimedKeys.add(first) ? 1 : 0;
                return result(1, "OK", "data", Json.o("historyLotteryInfo", history(status == 3 ? round : round - 1),
                        "config", new JSONArray().put(cfg().optInt("betTime")).put(cfg().optInt("waitTime")),
                        "serialId", serialId(round), "vipLimit", cfg().optInt("vipLimit"), "bet", mine,
                        "currentStatus", status,
                        "remainingTime", status == 1 ? cfg().optInt("betTime") - t : cycle() - t, "isFirst", isFirst));
            }
            case "/userBet/bet": {
                int fruitId = r.i(0, "fruitId");
                int coin = r.i(0, "coin");
                if (status != 1) {
                    return result(-7, "Betting is closed");
                }
                if (fruitId < 1 || fruitId > 6 || coin <= 0) {
                    return result(-13, "Wrong bet");
                }
                if (me.balance < coin) {
                    return result(-8, "Not enough gold");
                }
                s.spend(me, coin);
                Map<Integer, Integer> mine = betsOf(round, me);
                Integer old = mine.get(fruitId);
                mine.put(fruitId, (old == null ? 0 : old) + coin);
                return result(1, "OK", "data", Json.o("fruitId", fruitId, "coin", mine.get(fruitId)));
            }
            case "/user/getPrize": {
                int n = status == 1 ? round - 1 : round;
                int fruit = winner(n);
                int cell = fruit + 6 * Math.floorMod(n, 3);
                JSONArray cells = new JSONArray().put(cell);
                if (lucky(n)) {
                    cells.put(Math.floorMod(cell + 5, 18) + 1).put(Math.floorMod(cell + 11, 18) + 1);
                }
                JSONObject data = Json.o("historyLotteryInfo", history(n), "prize", Json.o("cell", cells));
                Integer bet = betsOf(n, me).get(fruit);
                if (bet != null && bet > 0) {
                    int cost = bet * cfg().optInt("odds") * (lucky(n) ? 2 : 1);
                    int giftSn = cfg().optInt("prizeGift");
                    JSONObject gift = s.gift(giftSn);
                    int nums = Math.max(1, cost / Math.max(1, gift == null ? 1 : gift.optInt("price")));
                    if (s.claimedKeys.add("fruitPrize:" + n + ":" + me.uid)) {
                        Integer have = me.fruitGifts.get(giftSn);
                        me.fruitGifts.put(giftSn, (have == null ? 0 : have) + nums);
                    }
                    Json.put(data, "gifts", Json.o("items", new JSONArray().put(Json.o("giftId", giftSn, "nums", nums)),
                            "cost", cost));
                }
                return result(1, "OK", "data", data);
            }
            case "/user/syncStatus":
                return result(1, "OK", "data", Json.o("waitingTime", cycle() - elapsed() % cycle(),
                        "serialId", serialId(round + 1)));
            default: {
                int giftSn = r.i(0, "giftId");
                int nums = r.i(0, "nums");
                Integer have = me.fruitGifts.get(giftSn);
                if (nums <= 0 || have == null || have < nums) {
                    return result(-1, "Not enough gifts");
                }
                if (have == nums) {
                    me.fruitGifts.remove(giftSn);
                } else {
                    me.fruitGifts.put(giftSn, have - nums);
                }
                JSONObject gift = s.gift(giftSn);
                s.logGift(me, s.user(r.s("hostId")), giftSn, nums, (gift == null ? 0 : gift.optLong("price")) * nums);
                return result(1, "OK");
            }
        }
    }

    // ---- wheel ----

    private JSONArray slots(User u) {
        if (u.wheelSlots == null) {
            JSONArray prizes = s.seed.optJSONObject("wheel").optJSONArray("prizes");
            u.wheelSlots = new JSONArray();
            for (int i = 0; i < SLOTS; i++) {
                JSONObject p = prizes.optJSONObject(Math.floorMod(i + u.wheelRound * 3, prizes.length()));
                u.wheelSlots.put(Json.o("id", p.optInt("id"), "name", p.optString("name"), "num", p.optString("num")));
            }
        }
        return u.wheelSlots;
    }

    /** The bag item a prize gives: its seeded giftSn (the cards 8001-8004), else the prize id itself. */
    private int prizeItem(int id) {
        JSONArray prizes = s.seed.optJSONObject("wheel").optJSONArray("prizes");
        for (int i = 0; i < prizes.length(); i++) {
            if (prizes.optJSONObject(i).optInt("id") == id) {
                return prizes.optJSONObject(i).optInt("giftSn", id);
            }
        }
        return id;
    }

    private JSONObject wheelInfo(User u) {
        return result(1, "OK", "data", Json.o("prize", slots(u), "resetTime", u.wheelResets, "getTime", u.wheelSpins));
    }

    /**
     * The user's wheel tasks: the seed's targets (nextValue), with progress and state worked out
     * from the user. Charge today (type 1) counts today's charged gold, shown in 10,000s; the VIP
     * task (type 3) counts the VIP level. State 0 = not reached, 1 = claimable, 2 = claimed.
     */
    private List<JSONObject> wheelTasks(User u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray seeded = s.seed.optJSONObject("wheel").optJSONArray("tasks");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject t = Json.parse(seeded.optJSONObject(i).toString());
            int type = t.optInt("awardType");
            long done = type == 1 ? s.chargedSince(u, State.periodStart(1)) * s.seed.optLong("goldPerYuan", 100)
                    : type == 3 ? u.vip : 0;
            Json.put(t, "completedValue", type == 1 ? done / 10000 : done);
            Json.put(t, "status", s.claimedKeys.contains(wheelClaim(u, t)) ? 2 : done >= t.optLong("nextValue") ? 1 : 0);
            Json.put(t, "userId", u.uid);
            list.add(t);
        }
        return list;
    }

    /** A task's claim key: the charge task is claimed once a day, the others once. */
    private static String wheelClaim(User u, JSONObject task) {
        return "wheel:" + u.uid + ":" + task.optInt("id") + (task.optInt("awardType") == 1 ? ":" + State.today() : "");
    }

    private JSONObject tasks(User u) {
        return result(1, "OK", "data", Json.o("list", wheelTasks(u), "canOpenCount", u.wheelSpins));
    }

    JSONObject wheel(String path, Req r) {
        User me = s.user(r.s("userId"));
        if (me == null) {
            return result(-1, "NO USER");
        }
        switch (path) {
            case "/user/loadInitData":
                return wheelInfo(me);
            case "/user/refresh": {
                if (me.wheelResets <= 0 || me.wheelResets > 6) {
                    return result(-10, "No refreshes left");
                }
                int cost = 2000 << (6 - me.wheelResets);
                if (me.balance < cost) {
                    return result(-8, "Not enough gold");
                }
                s.spend(me, cost);
                me.wheelResets--;
                me.wheelRound++;
                me.wheelSlots = null;
                return wheelInfo(me);
            }
            case "/prize/lottery": {
                if (me.wheelSpins <= 0) {
                    return result(-7, "No chances left", "position", -2);
                }
                JSONArray slots = slots(me);
                int start = Math.floorMod(me.wheelRound * 5 + s.seq++ * 3, SLOTS);
                for (int k = 0; k < SLOTS; k++) {
                    int pos = (start + k) % SLOTS;
                    JSONObject slot = slots.optJSONObject(pos);
                    if (slot.optInt("id") != 0) {
                        int giftId = slot.optInt("id");
                        s.addStuff(me, prizeItem(giftId), Math.max(1, Integer.parseInt(slot.optString("num", "1"))));
                        me.wheelSpins--;
                        Json.put(slot, "id", 0);
                        slot.remove("name");
                        slot.remove("num");
                        return result(1, "OK", "data", Json.o("position", pos + 1, "giftId", giftId));
                    }
                }
                return result(-7, "The wheel is empty", "position", -1);
            }
            case "/prize/gettime":
                return tasks(me);
            default: {
                if (me.mobile.isEmpty()) {
                    return result(-1000, "Bind a mobile number first");
                }
                int type = r.i(0, "awardType");
                for (JSONObject t : wheelTasks(me)) {
                    if (t.optInt("awardType") == type && t.optInt("status") == 1) {
                        s.claimedKeys.add(wheelClaim(me, t));
                        me.wheelSpins++;
                        return tasks(me);
                    }
                }
                return result(-1, "Nothing to claim");
            }
        }
    }
}
