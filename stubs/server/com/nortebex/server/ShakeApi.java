package com.nortebex.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The shake screen: the running lottery (seed.json "shake", its prizes in "prize", draws in "draw"), whose
 * tickets are the prizes left and the works offered as gifts since it started; a random classmate or teacher.
 */
class ShakeApi {
    private static final Random RANDOM = new Random();

    static void register(ApiServer s) {
        s.route("/api/activity/shakeInit", r -> {
            Map<String, Object> me = r.user(), shake = running(r, me), out = Store.row();
            out.putAll(shake);
            out.put("partCount", draws(r, me, shake, true));
            return out;
        });
        s.route("/api/activity/shakeResult", r -> {
            Map<String, Object> me = r.user(), shake = running(r, me);
            if (!Store.same(shake.get("id"), r.need("id")))
                throw new ApiServer.ApiError(5000604, "暂时没有活动");
            List<Map<String, Object>> tickets = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> p : r.store.findAll("prize", "shakeId", shake.get("id")))
                for (int i = 0; i < ((Number) p.get("count")).intValue(); i++)
                    tickets.add(p);
            for (Map<String, Object> w : r.store.findAll("work", "asGift", true))
                if (w.get("winner") == null && !Store.same(w.get("userno"), me.get("userno"))
                        && ((Number) w.get("createtime")).longValue() >= ((Number) shake.get("starttime")).longValue())
                    tickets.add(w);
            if (tickets.isEmpty())
                throw new ApiServer.ApiError(5000605, "奖品已经抽完了");
            Map<String, Object> won = tickets.get(RANDOM.nextInt(tickets.size()));
            Map<String, Object> draw = r.store.insert("draw", Store.row("shakeId", shake.get("id"), "userno", me.get("userno"),
                    "createtime", System.currentTimeMillis()));
            Map<String, Object> out = Store.row("id", shake.get("id"), "atiId", shake.get("id"), "winTime", draw.get("createtime"),
                    "winnerUid", me.get("uid"), "winnerName", me.get("username"));
            if (won.containsKey("prizeImage")) {
                won.put("count", ((Number) won.get("count")).intValue() - 1);
                draw.put("prizeId", won.get("id"));
                out.put("type", 1);
                out.put("prizeName", won.get("prizeName"));
                out.put("sn", Store.row("id", draw.get("id"), "code", "SN" + (100000 + ((Number) draw.get("id")).intValue()), "type", 1,
                        "atiId", shake.get("id"), "prizeName", won.get("prizeName"), "prizeImage", r.res(won.get("prizeImage")),
                        "winTime", draw.get("createtime"), "winnerUid", me.get("uid"), "winnerName", me.get("username")));
            } else {
                won.put("winner", me.get("userno"));
                draw.put("workid", won.get("id"));
                out.put("type", 2);
                out.put("prizeName", won.get("title"));
                out.put("opusInfo", WorkApi.view(r, won));
            }
            return out;
        });
        s.route("/api/user/randomStudent", r -> ActivityApi.student(r, random(r, r.user(), 1, "暂时没有同学")));
        s.route("/api/user/randomTeacher", r -> {
            Map<String, Object> me = r.user();
            return ActivityApi.teacher(r, me, random(r, me, 2, "暂时没有老师"));
        });
    }

    /** The lottery running now (the latest started), if the caller still has draws in it. */
    private static Map<String, Object> running(Req r, Map<String, Object> me) throws ApiServer.ApiError {
        long now = System.currentTimeMillis();
        Map<String, Object> shake = null;
        for (Map<String, Object> row : r.store.list("shake")) {
            long start = ((Number) row.get("starttime")).longValue();
            if (start <= now && now < ((Number) row.get("endtime")).longValue()
                    && (shake == null || start >= ((Number) shake.get("starttime")).longValue()))
                shake = row;
        }
        if (shake == null)
            throw new ApiServer.ApiError(5000604, "暂时没有活动");
        if (draws(r, me, shake, false) >= ((Number) shake.get("maxTotal")).intValue())
            throw new ApiServer.ApiError(5000602, "全部的次数都用完了");
        if (draws(r, me, shake, true) >= ((Number) shake.get("maxPerday")).intValue())
            throw new ApiServer.ApiError(5000603, "今天的次数用完了");
        return shake;
    }

    private static int draws(Req r, Map<String, Object> me, Map<String, Object> shake, boolean today) {
        int n = 0;
        for (Map<String, Object> d : r.store.findAll("draw", "shakeId", shake.get("id")))
            if (Store.same(d.get("userno"), me.get("userno")) && (!today || LocalDate.now().equals(
                    Instant.ofEpochMilli(((Number) d.get("createtime")).longValue()).atZone(ZoneId.systemDefault()).toLocalDate())))
                n++;
        return n;
    }

    /** Someone else with a profile, of the caller's school when there is one there. */
    private static Map<String, Object> random(Req r, Map<String, Object> me, int identity, String none) throws ApiServer.ApiError {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(), mates = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> u : r.store.findAll("user", "identity_id", identity))
            if (u != me && u.get("username") != null && !"".equals(u.get("username"))) {
                all.add(u);
                if (me.get("school") != null && me.get("school").equals(u.get("school")))
                    mates.add(u);
            }
        List<Map<String, Object>> from = mates.isEmpty() ? all : mates;
        if (from.isEmpty())
            throw new ApiServer.ApiError(5000100, none);
        return from.get(RANDOM.nextInt(from.size()));
    }
}
