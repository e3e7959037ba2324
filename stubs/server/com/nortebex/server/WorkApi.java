package com.nortebex.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Works: the feed, lists and search, publishing, detail and deleting; gifts, comments and reports on works. */
class WorkApi {
    /** /api/work/add fields kept as sent (HomePublicActivity, ActivityPublicActivity). */
    private static final String[] ADD = {"title", "content", "subject", "pic", "vurl", "toastUser", "awardUser", "labels", "loc_lat",
            "loc_lng", "address", "voiceLength", "province", "city", "zone", "tc_userno", "tearchername", "activity_id", "group", "school"};

    static void register(ApiServer s) {
        s.route("/api/work/index", WorkApi::list);
        s.route("/api/work/list", WorkApi::list);
        s.route("/api/work/add", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> w = Store.row("userno", u.get("userno"), "username", u.get("username"), "headpic", u.get("headpic"),
                    "identity_id", u.get("identity_id"), "school", u.get("school"), "createtime", System.currentTimeMillis(), "votes", 0);
            r.need("pic");
            for (String f : ADD)
                if (r.get(f) != null)
                    w.put(f, r.get(f));
            if (r.get("labels") != null)
                w.put("school", r.get("labels"));
            w.put("subjectVoice", r.get("voiceUrl"));
            w.put("toUserName", r.get("awardUserName"));
            w.put("giftType", r.get("awardUser") == null ? 0 : 1);
            w.put("asGift", "true".equals(r.get("asGift")));
            return view(r, r.store.insert("work", w));
        });
        s.route("/api/work/detail", r -> view(r, work(r, "workid")));
        s.route("/api/work/deleteWork", r -> {
            Map<String, Object> w = work(r, "workid");
            if (!Store.same(w.get("userno"), r.user().get("userno")))
                throw new ApiServer.ApiError(2, "只能删除自己的作品");
            r.store.list("work").remove(w);
            r.store.list("comment").removeAll(r.store.findAll("comment", "workid", w.get("id")));
            return null;
        });
        s.route("/api/gift/list", r -> {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> g : r.store.list("gift")) {
                out.add(new LinkedHashMap<String, Object>(g));
                out.get(out.size() - 1).put("raw", r.res(g.get("raw")));
            }
            return out;
        });
        // the receiver is the work's author; the gift's points come off the sender's (MineApi.points)
        s.route("/api/gift/sendGift", r -> {
            Map<String, Object> u = r.user(), g = r.store.find("gift", "id", r.need("giftId")), w = work(r, "workId");
            if (g == null)
                throw new ApiServer.ApiError(2, "礼物不存在");
            int cost = ((Number) g.get("point")).intValue();
            if (MineApi.points(r.store, u) < cost)
                throw new ApiServer.ApiError(5000308, "积分不足，不能参与");
            Map<String, Object> to = r.store.find("user", "userno", w.get("userno"));
            r.store.insert("giftRecord", Store.row("fromUid", u.get("uid"), "fromuser", u.get("username"), "fromUserno", u.get("userno"),
                    "toUid", to == null ? null : to.get("uid"), "workId", w.get("id"), "workPic", w.get("pic"), "giftId", g.get("id"),
                    "point", cost, "createTime", System.currentTimeMillis()));
            return null;
        });
        s.route("/api/commen/postCommenUrl", WorkApi::postComment);
        s.route("/api/commen/subCommen", WorkApi::postComment);
        s.route("/api/commen/deleteCommen", r -> {
            Map<String, Object> c = r.store.need("comment", "id", r.need("cid"), 2, "评论不存在");
            if (!Store.same(c.get("userno"), r.user().get("userno")))
                throw new ApiServer.ApiError(2, "只能删除自己的评论");
            r.store.list("comment").remove(c);
            return null;
        });
        s.route("/api/feedback/reportWork", r -> {
            Map<String, Object> u = r.user(), w = work(r, "workid");
            r.store.insert("report", Store.row("workid", w.get("id"), "userno", u.get("userno"), "content", r.need("content"),
                    "createtime", System.currentTimeMillis()));
            return null;
        });
    }

    /** A comment as the app reads it (CommentModel): its writer and the one it replies to, as now. */
    static Map<String, Object> comment(Req r, Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(c);
        Map<String, Object> u = r.store.find("user", "userno", c.get("userno")), p = r.store.find("user", "userno", c.get("p_userno"));
        if (u != null)
            for (String f : new String[]{"username", "headpic", "identity_id"})
                v.put(f, u.get(f));
        v.put("nickname", v.get("username"));
        v.put("p_username", p == null ? null : p.get("username"));
        v.put("headpic", r.res(v.get("headpic")));
        v.put("voiceUrl", r.res(v.get("voiceUrl")));
        return v;
    }

    /** Text in "content" or an uploaded voice in "voice"; p_userno names the one replied to. */
    private static Object postComment(Req r) throws ApiServer.ApiError {
        Map<String, Object> u = r.user(), w = work(r, "workid");
        if (r.get("voice") == null)
            r.need("content");
        return comment(r, r.store.insert("comment", Store.row("workid", w.get("id"), "userno", u.get("userno"), "content", r.get("content"),
                "voiceUrl", r.get("voice"), "voiceLength", r.get("voiceLength"), "p_userno", r.get("p_userno"), "type", r.get("type"),
                "createtime", System.currentTimeMillis())));
    }

    /** The work the parameter names. */
    static Map<String, Object> work(Req r, String param) throws ApiServer.ApiError {
        return r.store.need("work", "id", r.need(param), 2, "作品不存在");
    }

    /**
     * Newest first, a page of them with the total. Filters as callers send them: myuserno (author), identity_id (author's),
     * subject, keyword (title, text or author), actid (that activity's works), activity_id (any value: works sent to an
     * activity), iswq (1: works of an activity that has ended).
     */
    private static Object list(Req r) {
        String key = r.get("keyword");
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> w : r.store.list("work")) {
            Map<String, Object> v = base(r, w);
            if (r.get("myuserno") != null && !Store.same(v.get("userno"), r.get("myuserno"))
                    || r.get("identity_id") != null && !Store.same(v.get("identity_id"), r.get("identity_id"))
                    || r.get("subject") != null && !Store.same(v.get("subject"), r.get("subject"))
                    || r.get("actid") != null && !Store.same(v.get("activity_id"), r.get("actid"))
                    || r.get("activity_id") != null && !inActivity(v)
                    || r.get("iswq") != null && !Store.same(v.get("iswq"), r.get("iswq"))
                    || key != null && !(v.get("title") + " " + v.get("content") + " " + v.get("username")).contains(key))
                continue;
            all.add(0, v);
        }
        return r.page(all, v -> feedback(r, v));
    }

    /** A work as the app reads it (HomeModel): its author as now, addresses, comments and gifts. */
    static Map<String, Object> view(Req r, Map<String, Object> w) {
        return feedback(r, base(r, w));
    }

    /** The work with its author as now, addresses, and whether its activity has ended. */
    private static Map<String, Object> base(Req r, Map<String, Object> w) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(w);
        Map<String, Object> u = r.store.find("user", "userno", w.get("userno"));
        if (u != null)
            for (String f : new String[]{"uid", "hid", "username", "headpic", "identity_id"})
                v.put(f, u.get(f));
        v.put("userid", v.get("uid"));
        v.put("nickname", v.get("username"));
        for (String f : new String[]{"headpic", "pic", "vurl", "subjectVoice"})
            v.put(f, r.res(v.get(f)));
        if (ended(r.store.find("activity", "id", w.get("activity_id"))))
            v.put("iswq", 1);
        return v;
    }

    /** The work's view with its comments and gifts added. */
    private static Map<String, Object> feedback(Req r, Map<String, Object> v) {
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : r.store.findAll("comment", "workid", v.get("id")))
            comments.add(comment(r, c));
        v.put("commentarr", comments);
        v.put("comments", comments.size());
        List<Map<String, Object>> gifts = r.store.findAll("giftRecord", "workId", v.get("id"));
        v.put("praise", gifts.size());
        v.put("ispraise", 0);
        for (Map<String, Object> g : gifts)
            if (r.get("userno") != null && Store.same(g.get("fromUserno"), r.get("userno")))
                v.put("ispraise", 1);
        return v;
    }

    /** Whether the work was sent to an activity. */
    static boolean inActivity(Map<String, Object> w) {
        return w.get("activity_id") != null && !Store.same(w.get("activity_id"), 0);
    }

    /** Whether the activity (may be null) has ended. */
    static boolean ended(Map<String, Object> act) {
        return act != null && act.get("endtime") instanceof Number && ((Number) act.get("endtime")).longValue() < System.currentTimeMillis();
    }
}
