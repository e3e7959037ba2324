package com.nortebex.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The me tab: counters, points and the day's point tasks, received gifts, the school's messages, feedback.
 * Points come from the day's tasks (works, comments, "point" rows of type "share") less the points of the gifts sent
 * ("giftRecord" rows, as /api/gift/sendGift writes them).
 * Rows of "message" {title, content, createTime, userno (none: to every user)} come as the school sends them.
 */
public class MineApi {
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd");

    static void register(ApiServer s) {
        s.route("/api/user/usercenter", r -> {
            Map<String, Object> u = r.user();
            List<Map<String, Object>> works = r.store.findAll("work", "userno", u.get("userno"));
            int atiWorks = 0, praise = 0;
            for (Map<String, Object> w : works) {
                if (WorkApi.inActivity(w))
                    atiWorks++;
                praise += r.store.findAll("giftRecord", "workId", w.get("id")).size();
            }
            return Store.row("giftCount", received(r.store, u, ((Number) u.getOrDefault("giftTime", 0L)).longValue()).size(),
                    "unreadMsg", "" + messages(r.store, u, ((Number) u.getOrDefault("msgTime", 0L)).longValue(), true).size(),
                    "point", "" + points(r.store, u), "sentiment", "" + praise,
                    "friendsCount", "" + r.store.findAll("friend", "uid", u.get("uid")).size(),
                    "atiWorkCount", "" + atiWorks, "workCount", "" + works.size(),
                    "focusCount", "" + r.store.findAll("focus", "userno", u.get("userno")).size());
        });
        s.route("/api/user/pointInfo", r -> {
            Map<String, Object> u = r.user();
            Map<String, Set<String>> days = taskDays(r.store, u);
            Map<String, Object> info = Store.row("uid", u.get("uid"), "headpic", r.res(u.get("headpic")), "name", u.get("username"),
                    "point", points(r.store, u, days));
            for (Map.Entry<String, Set<String>> task : days.entrySet())
                info.put(task.getKey(), task.getValue().contains(DAY.format(new Date())));
            return info;
        });
        s.route("/api/gift/listRecord", r -> r.page(received(r.store, seen(r, "giftTime"), 0), g -> {
            Map<String, Object> gift = r.store.find("gift", "id", g.get("giftId"));
            return Store.row("id", g.get("id"), "name", gift.get("name"), "descript", gift.get("descript"), "raw", r.res(gift.get("raw")),
                    "username", g.get("fromuser"), "fromUser", g.get("fromUid"), "createTime", g.get("createTime"), "giftId", g.get("giftId"));
        }));
        s.route("/api/gift/listWorkGift", r -> r.page(received(r.store, seen(r, "giftTime"), 0), g -> Store.row("id", g.get("id"),
                "fromUid", g.get("fromUid"), "fromuser", g.get("fromuser"), "workId", g.get("workId"),
                "workPic", r.res(g.get("workPic") == null ? null : g.get("workPic").toString().split(",")[0]), "createTime", g.get("createTime"))));
        // 10 a page, newest first; "timestamp" 0 asks for the newest, else for those older than it
        s.route("/api/message/listMessage", r -> {
            long before = Long.parseLong(r.get("timestamp") == null ? "0" : r.get("timestamp"));
            List<Map<String, Object>> list = messages(r.store, before == 0 ? seen(r, "msgTime") : r.user(), before, false);
            list = list.subList(0, Math.min(10, list.size()));
            return Store.row("list", list, "timestamp", list.isEmpty() ? before : list.get(list.size() - 1).get("createTime"));
        });
        s.route("/api/feedback/add", r -> {
            r.store.insert("feedback", Store.row("userno", r.user().get("userno"), "content", r.need("content"),
                    "createtime", System.currentTimeMillis()));
            return null;
        });
    }

    /** The caller, now marked as having seen everything up to this moment under the key. */
    private static Map<String, Object> seen(Req r, String key) throws ApiServer.ApiError {
        Map<String, Object> u = r.user();
        u.put(key, System.currentTimeMillis());
        return u;
    }

    /** The gifts sent to the user after the time, newest first. */
    private static List<Map<String, Object>> received(Store store, Map<String, Object> u, long after) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> g : store.findAll("giftRecord", "toUid", u.get("uid")))
            if (((Number) g.get("createTime")).longValue() > after)
                out.add(0, g);
        return out;
    }

    /** The user's messages newest first: those after the time when newer, else those before it (0: all). */
    private static List<Map<String, Object>> messages(Store store, Map<String, Object> u, long time, boolean newer) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : store.list("message")) {
            long t = ((Number) m.get("createTime")).longValue();
            if ((m.get("userno") == null || Store.same(m.get("userno"), u.get("userno"))) && (newer ? t > time : time == 0 || t < time))
                out.add(m);
        }
        out.sort(Comparator.comparing((Map<String, Object> m) -> ((Number) m.get("createTime")).longValue()).reversed());
        return out;
    }

    /** The days (yyyyMMdd) the user did each daily task: published a work, commented, shared. */
    private static Map<String, Set<String>> taskDays(Store store, Map<String, Object> u) {
        Map<String, Set<String>> days = new HashMap<String, Set<String>>();
        String[][] tasks = {{"isSubWork", "work"}, {"isCommen", "comment"}, {"isShare", "point"}};
        for (String[] task : tasks) {
            days.put(task[0], new HashSet<String>());
            for (Map<String, Object> row : store.findAll(task[1], "userno", u.get("userno")))
                if (!task[1].equals("point") || "share".equals(row.get("type")))
                    days.get(task[0]).add(DAY.format(new Date(((Number) row.get("createtime")).longValue())));
        }
        return days;
    }

    /** Points: 1 a day for publishing, 1 for commenting, 2 for sharing, less the gifts the user sent. */
    public static int points(Store store, Map<String, Object> u) {
        return points(store, u, taskDays(store, u));
    }

    private static int points(Store store, Map<String, Object> u, Map<String, Set<String>> days) {
        int sum = days.get("isSubWork").size() + days.get("isCommen").size() + 2 * days.get("isShare").size();
        for (Map<String, Object> g : store.findAll("giftRecord", "fromUid", u.get("uid")))
            sum -= ((Number) g.get("point")).intValue();
        return sum;
    }
}
