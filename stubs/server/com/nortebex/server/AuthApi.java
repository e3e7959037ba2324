package com.nortebex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Accounts: codes, register, login, password reset, Weibo/QQ sign-in, phone binding, lookups by chat id. */
public class AuthApi {
    private static final Random RANDOM = new Random();

    static void register(ApiServer s) {
        s.route("/api/auth/register/genCode", r -> {
            String phone = r.need("phone");
            unregistered(r.store, phone);
            newCode(r.store, phone);
            return null;
        });
        s.route("/api/auth/register", r -> {
            String phone = r.need("phone");
            checkCode(r.store, phone, r.get("code"));
            unregistered(r.store, phone);
            return login(newUser(r.store, phone, r.need("password"), r.getInt("identityId", 1)));
        });
        s.route("/api/auth/login", r -> {
            Map<String, Object> u = r.store.need("user", "userid", r.need("userid"), 5000100, "用户不存在");
            if (!r.need("password").equals(u.get("password")))
                throw new ApiServer.ApiError(5000102, "用户名密码错误");
            return login(u);
        });
        s.route("/api/auth/pwd/genCode", r -> {
            String phone = r.need("phone");
            r.store.need("user", "userid", phone, 5000100, "用户不存在");
            newCode(r.store, phone);
            return null;
        });
        s.route("/api/auth/pwd/change", r -> {
            String phone = r.need("userid");
            Map<String, Object> u = r.store.need("user", "userid", phone, 5000100, "用户不存在");
            checkCode(r.store, phone, r.get("code"));
            u.put("password", r.need("newpassword"));
            return null;
        });
        s.route("/api/auth/wblogin", r -> openLogin(r, "weibo"));
        s.route("/api/auth/qqlogin", r -> openLogin(r, "qq"));
        s.route("/api/user/bindPhone", r -> {
            Map<String, Object> u = r.user();
            String phone = r.need("phone");
            checkCode(r.store, phone, r.get("code"));
            unregistered(r.store, phone);
            u.put("userid", phone);
            u.put("identity_id", r.getInt("identityId", 1));
            return null;
        });
        s.route("/api/user/getMultiByHids", r -> {
            List<Object> out = new ArrayList<Object>();
            for (String hid : String.valueOf(r.get("hids")).split(",")) {
                Map<String, Object> u = r.store.find("user", "hid", hid);
                if (u != null)
                    out.add(brief(u));
            }
            return out;
        });
        s.route("/api/user/getByHid", r -> {
            return brief(r.store.need("user", "hid", r.need("hid"), 5000100, "用户不存在"));
        });
    }

    /** A new account; its chat id and password are the server's to give. */
    public static Map<String, Object> newUser(Store store, String phone, String password, int identity) {
        Map<String, Object> u = store.insert("user", Store.row("userid", phone, "password", password, "identity_id", identity,
                "username", "", "headpic", ""));
        Object id = u.get("id");
        u.put("uid", id);
        u.put("userno", 100000 + ((Number) id).intValue());
        u.put("hid", "h" + u.get("userno"));
        u.put("hpass", Long.toHexString(RANDOM.nextLong()));
        u.put("token", Long.toHexString(RANDOM.nextLong()));
        return u;
    }

    private static Object openLogin(Req r, String platform) throws ApiServer.ApiError {
        String uname = r.need("uname");
        Map<String, Object> u = r.store.find("user", "platform", platform, "uname", uname);
        if (u == null) {
            u = newUser(r.store, null, null, 1);
            u.put("platform", platform);
            u.put("uname", uname);
            u.put("username", r.get("nickname") == null ? "" : r.get("nickname"));
            u.put("headpic", r.get("avatar") == null ? "" : r.get("avatar"));
        }
        return login(u);
    }

    private static void unregistered(Store store, String phone) throws ApiServer.ApiError {
        if (store.find("user", "userid", phone) != null)
            throw new ApiServer.ApiError(5000101, "手机号码已经被注册");
    }

    /** Keeps a new code for the phone, as an SMS would deliver it; the answer doesn't carry it. */
    private static void newCode(Store store, String phone) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        Map<String, Object> row = store.find("code", "phone", phone);
        if (row == null)
            store.insert("code", Store.row("phone", phone, "code", code));
        else
            row.put("code", code);
    }

    private static void checkCode(Store store, String phone, String code) throws ApiServer.ApiError {
        Map<String, Object> row = store.find("code", "phone", phone);
        if (row == null || !row.get("code").equals(code))
            throw new ApiServer.ApiError(5000105, "错误的验证码");
        store.list("code").remove(row);
    }

    /** What a login answers (LoginDto). */
    private static Map<String, Object> login(Map<String, Object> u) {
        return Store.row("uid", u.get("uid"), "hid", u.get("hid"), "hpass", u.get("hpass"), "identity_id", u.get("identity_id"),
                "userid", u.get("userid"), "headpic", u.get("headpic"), "username", u.get("username"), "school", u.get("school"),
                "sex", u.get("sex"), "userno", u.get("userno"), "token", u.get("token"));
    }

    /** A user as contact lists read it (QueryDto and getMultiByHids rows). */
    static Map<String, Object> brief(Map<String, Object> u) {
        return Store.row("uid", u.get("uid"), "hid", u.get("hid"), "userno", u.get("userno"), "username", u.get("username"),
                "nickname", u.get("username"), "headpic", u.get("headpic"), "identity_id", u.get("identity_id"),
                "sex", u.get("sex"), "age", u.get("age"));
    }
}
