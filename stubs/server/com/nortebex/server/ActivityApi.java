package com.nortebex.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Activities (seed.json) and votes in them, a work's comments, follows, and the teacher and classmate lists. */
class ActivityApi {
    static void register(ApiServer s) {
        s.route("/api/activity/list", r -> {
            List<Map<String, Object>> rows = newestFirst(r.store.list("activity"));
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> a : page(rows, r))
                out.add(activity(r.store, a, rows.size()));
            return Store.row("totalCount", rows.size(), "list", out);
        });
        s.route("/api/activity/detail", r -> activity(r.store, find(r.store, "activity", r.get("activityid"), 5000301, "活动不存在"), 0));
        s.route("/api/activity/voteWork", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> w = find(r.store, "work", r.get("workId"), 2, "作品不存在");
            for (Map<String, Object> v : r.store.findAll("vote", "workid", w.get("id")))
                if (Store.same(v.get("userno"), u.get("userno")))
                    throw new ApiServer.ApiError(5000303, "你已经投过票了");
            r.store.insert("vote", Store.row("workid", w.get("id"), "userno", u.get("userno"), "createtime", System.currentTimeMillis()));
            w.put("votes", num(w.get("votes")) + 1);
            return w.get("votes");
        });
        s.route("/api/comment/list", r -> page(r.store.findAll("comment", "workid", r.need("workid")), r));
        s.route("/api/commen/subCommen", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> w = find(r.store, "work", r.get("workid"), 2, "作品不存在");
            Map<String, Object> c = r.store.insert("comment", Store.row("workid", w.get("id"), "userno", u.get("userno"),
                    "userid", u.get("userid"), "username", u.get("username"), "headpic", u.get("headpic"), "identity_id",
                    u.get("identity_id"), "content", r.need("content"), "p_userno", r.get("p_userno"), "createtime", System.currentTimeMillis()));
            w.put("comments", num(w.get("comments")) + 1);
            return c;
        });
        s.route("/api/friend/addFocus", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> t = find(r.store, "user", r.get("destUid"), 5000100, "用户不存在");
            if (focus(r.store, u, t.get("id")) == null)
                r.store.insert("focus", Store.row("userno", u.get("userno"), "destUid", t.get("id"), "createtime", System.currentTimeMillis()));
            return null;
        });
        s.route("/api/friend/removeFocus", r -> {
            r.store.list("focus").remove(focus(r.store, r.user(), r.need("destUid")));
            return null;
        });
        // search by "keywork" (the name the app sends) in name, school and teaching content; filter by subject
        s.route("/api/user/listTeacher", r -> {
            Map<String, Object> me = r.user();
            String key = r.get("keywork"), subject = r.get("subject");
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : newestFirst(r.store.findAll("user", "identity_id", 2)))
                if ((subject == null || Store.same(t.get("subject"), subject)) && (key == null
                        || (t.get("username") + " " + t.get("school") + " " + t.get("tc_content")).contains(key)))
                    rows.add(t);
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> t : page(rows, r))
                out.add(teacher(r.store, me, t));
            return Store.row("totalCount", rows.size(), "list", out);
        });
        s.route("/api/user/myTeacher", r -> {
            Map<String, Object> me = r.user();
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> f : r.store.findAll("focus", "userno", me.get("userno"))) {
                Map<String, Object> t = r.store.find("user", "id", f.get("destUid"));
                if (t != null && Store.same(t.get("identity_id"), 2))
                    out.add(teacher(r.store, me, t));
            }
            return Store.row("totalCount", out.size(), "list", out);
        });
        s.route("/api/user/listStudent", r -> {
            Map<String, Object> me = r.user();
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> u : newestFirst(r.store.findAll("user", "identity_id", 1)))
                if (u != me) {
                    Map<String, Object> b = AuthApi.brief(u);
                    b.put("avatar", u.get("avatar"));
                    b.put("signature", u.get("signature"));
                    b.put("signatureVoice", u.get("signature_url"));
                    b.put("voiceLength", u.get("voiceLength"));
                    out.add(b);
                }
            return out;
        });
    }

    /** An activity as ActivityModel/ActivityDetailModel read it, with its works counted. */
    private static Map<String, Object> activity(Store store, Map<String, Object> a, int total) {
        Map<String, Object> out = Store.row();
        out.putAll(a);
        List<Map<String, Object>> works = store.findAll("work", "activity_id", a.get("id"));
        int wq = 0;
        for (Map<String, Object> w : works)
            wq += Store.same(w.get("iswq"), 1) ? 1 : 0;
        out.put("workcount", works.size());
        out.put("wqcount", wq);
        out.put("totalcount", total);
        return out;
    }

    /** A teacher as TeacherModel reads it, with whether the caller follows them. */
    private static Map<String, Object> teacher(Store store, Map<String, Object> me, Map<String, Object> t) {
        Map<String, Object> out = Store.row();
        out.putAll(t);
        out.remove("password");
        out.remove("hpass");
        out.remove("token");
        out.put("isFocus", focus(store, me, t.get("id")) != null);
        return out;
    }

    private static Map<String, Object> focus(Store store, Map<String, Object> me, Object destUid) {
        for (Map<String, Object> f : store.findAll("focus", "userno", me.get("userno")))
            if (Store.same(f.get("destUid"), destUid))
                return f;
        return null;
    }

    private static Map<String, Object> find(Store store, String table, String id, int code, String message) throws ApiServer.ApiError {
        Map<String, Object> row = store.find(table, "id", id);
        if (row == null)
            throw new ApiServer.ApiError(code, message);
        return row;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
        Collections.reverse(out);
        return out;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Req r) {
        int size = r.getInt("pagesize", 10), from = Math.max(0, (r.getInt("page", 1) - 1) * size);
        return new ArrayList<Map<String, Object>>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    private static int num(Object v) {
        return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString());
    }
}
