package com.nortebex.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Activities (seed.json) and votes in them, a work's comments, follows, and the teacher and classmate lists. */
class ActivityApi {
    static void register(ApiServer s) {
        s.route("/api/activity/list", r -> r.page(newestFirst(r.store.list("activity")), a -> activity(r, a)));
        s.route("/api/activity/detail", r -> activity(r, r.store.need("activity", "id", r.get("activityid"), 5000301, "活动不存在")));
        s.route("/api/activity/voteWork", r -> {
            Map<String, Object> u = r.user(), w = WorkApi.work(r, "workId");
            if (r.store.find("vote", "workid", w.get("id"), "userno", u.get("userno")) != null)
                throw new ApiServer.ApiError(5000303, "你已经投过票了");
            r.store.insert("vote", Store.row("workid", w.get("id"), "userno", u.get("userno"), "createtime", System.currentTimeMillis()));
            w.put("votes", num(w.get("votes")) + 1);
            return w.get("votes");
        });
        s.route("/api/comment/list", r -> r.page(r.store.findAll("comment", "workid", r.need("workid")), c -> WorkApi.comment(r, c)).get("list"));
        s.route("/api/friend/addFocus", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> t = r.store.need("user", "id", r.get("destUid"), 5000100, "用户不存在");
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
            return r.page(rows, t -> teacher(r, me, t));
        });
        s.route("/api/user/myTeacher", r -> {
            Map<String, Object> me = r.user();
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> f : r.store.findAll("focus", "userno", me.get("userno"))) {
                Map<String, Object> t = r.store.find("user", "id", f.get("destUid"));
                if (t != null && Store.same(t.get("identity_id"), 2))
                    out.add(teacher(r, me, t));
            }
            return Store.row("totalCount", out.size(), "list", out);
        });
        s.route("/api/user/listStudent", r -> {
            Map<String, Object> me = r.user();
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> u : newestFirst(r.store.findAll("user", "identity_id", 1)))
                if (u != me)
                    out.add(student(r, u));
            return out;
        });
    }

    /** An activity as ActivityModel/ActivityDetailModel read it, with its works counted (all ended when it has). */
    private static Map<String, Object> activity(Req r, Map<String, Object> a) {
        Map<String, Object> out = Store.row();
        out.putAll(a);
        out.put("pic", r.res(a.get("pic")));
        int works = r.store.findAll("work", "activity_id", a.get("id")).size();
        out.put("workcount", works);
        out.put("wqcount", WorkApi.ended(a) ? works : 0);
        return out;
    }

    /** A teacher as TeacherModel reads it (the profile, areas named), with whether the caller follows them. */
    static Map<String, Object> teacher(Req r, Map<String, Object> me, Map<String, Object> t) {
        Map<String, Object> out = ProfileApi.detail(r, t);
        out.put("isFocus", focus(r.store, me, t.get("id")) != null);
        return out;
    }

    /** A pupil as FriendsDto reads it. */
    static Map<String, Object> student(Req r, Map<String, Object> u) {
        Map<String, Object> b = AuthApi.brief(u);
        b.put("headpic", r.res(u.get("headpic")));
        b.put("avatar", r.res(u.get("avatar")));
        b.put("signature", u.get("signature"));
        b.put("signatureVoice", r.res(u.get("signature_url")));
        b.put("voiceLength", u.get("voiceLength"));
        return b;
    }

    private static Map<String, Object> focus(Store store, Map<String, Object> me, Object destUid) {
        return store.find("focus", "userno", me.get("userno"), "destUid", destUid);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
        Collections.reverse(out);
        return out;
    }

    private static int num(Object v) {
        return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString());
    }
}
