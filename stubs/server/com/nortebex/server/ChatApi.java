package com.nortebex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Friends (rows uid, destUid, one each way), user search, and shares counted as "point" rows of type "share". */
public class ChatApi {
    static void register(ApiServer s) {
        s.route("/api/friend/add", r -> {
            Map<String, Object> me = r.user();
            befriend(r.store, me, other(r, me));
            return null;
        });
        s.route("/api/friend/remove", r -> {
            Map<String, Object> me = r.user(), other = other(r, me);
            r.store.list("friend").remove(friend(r.store, me, other));
            r.store.list("friend").remove(friend(r.store, other, me));
            return null;
        });
        s.route("/api/user/search", r -> {
            String name = r.need("name");
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> u : r.store.list("user"))
                if (String.valueOf(u.get("username")).contains(name) || name.equals(u.get("userid")))
                    out.add(AuthApi.brief(u));
            return out.isEmpty() ? null : out;
        });
        s.route("/api/user/shareReturn", r -> {
            Map<String, Object> me = r.user();
            if (r.getInt("status", 0) == 1)
                r.store.insert("point", Store.row("uid", me.get("uid"), "userno", me.get("userno"), "type", "share",
                        "createtime", System.currentTimeMillis()));
            return null;
        });
    }

    private static Map<String, Object> other(Req r, Map<String, Object> me) throws ApiServer.ApiError {
        Map<String, Object> other = r.store.find("user", "uid", r.need("destUid"));
        if (other == null || other == me)
            throw new ApiServer.ApiError(5000100, "用户不存在");
        return other;
    }

    /** The row saying b is a friend of a, or null. */
    public static Map<String, Object> friend(Store store, Map<String, Object> a, Map<String, Object> b) {
        return store.find("friend", "uid", a.get("uid"), "destUid", b.get("uid"));
    }

    /** Makes the two users friends of each other. */
    public static void befriend(Store store, Map<String, Object> a, Map<String, Object> b) {
        if (friend(store, a, b) == null)
            store.insert("friend", Store.row("uid", a.get("uid"), "destUid", b.get("uid")));
        if (friend(store, b, a) == null)
            store.insert("friend", Store.row("uid", b.get("uid"), "destUid", a.get("uid")));
    }
}
