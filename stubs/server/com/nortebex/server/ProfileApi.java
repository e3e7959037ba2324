package com.nortebex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Profiles: a user's detail (TeacherModel), the hobby catalog, saving the profile form. Areas are seed rows. */
class ProfileApi {
    private static final String[] TEXT = {"username", "school", "sex", "signature", "tc_content", "province", "city", "zone", "address",
            "tc_province", "tc_city", "tc_zone", "tc_address", "voiceLength"};
    private static final String[] NUMBER = {"age", "hobby", "subject", "ishome_tc", "isfixed_addr"};
    private static final String[] FILE = {"headpic", "avatar", "signature_url"};

    static void register(ApiServer s) {
        s.route("/api/user/detail", r -> {
            return detail(r, r.store.need("user", "userno", r.need("userno"), 5000100, "用户不存在"));
        });
        s.route("/api/user/hobby", r -> {
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> h : r.store.list("hobby"))
                out.add(Store.row("ID", Store.num((Number) h.get("id")), "classname", h.get("classname")));
            return out;
        });
        // the form sends what it holds; pictures and voice come as stored paths or as the full /res/ addresses detail gave
        s.route("/api/profile/update", r -> {
            Map<String, Object> u = r.user();
            for (String f : TEXT)
                if (r.params.containsKey(f))
                    u.put(f, r.params.get(f));
            for (String f : NUMBER)
                if (r.params.containsKey(f))
                    u.put(f, r.getInt(f, 0));
            for (String f : FILE)
                if (r.params.containsKey(f))
                    u.put(f, r.params.get(f).startsWith(r.base) ? r.params.get(f).substring(r.base.length()) : r.params.get(f));
            return null;
        });
    }

    /** A user as the profile screens read it: stored paths as addresses (none when empty), area codes with their names. */
    static Map<String, Object> detail(Req r, Map<String, Object> u) {
        Map<String, Object> d = Store.row("id", u.get("id"), "uid", u.get("uid"), "userno", u.get("userno"), "userid", u.get("userid"),
                "hid", u.get("hid"), "identity_id", u.get("identity_id"), "username", u.get("username"), "nickname", u.get("username"),
                "headpic", res(r, u.get("headpic")), "avatar", res(r, u.get("avatar")), "voiceSignature", res(r, u.get("signature_url")));
        for (String f : TEXT)
            d.put(f, u.get(f) == null ? "" : u.get(f));
        for (String f : NUMBER)
            d.put(f, u.get(f) == null ? 0 : u.get(f));
        for (String p : new String[]{"", "tc_"}) {
            d.put(p + "provincename", name(r.store, "province", u.get(p + "province")));
            d.put(p + "cityname", name(r.store, "city", u.get(p + "city")));
            d.put(p + "zonename", name(r.store, "zone", u.get(p + "zone")));
        }
        return d;
    }

    private static String res(Req r, Object path) {
        return "".equals(path) ? null : r.res(path);
    }

    private static Object name(Store store, String table, Object id) {
        Map<String, Object> row = store.find(table, "id", id);
        return row == null ? "" : row.get("name");
    }
}
