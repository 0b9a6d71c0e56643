/*
 * Stand-in for the vehicle platform that http.HttpManage calls through http.HttpLink
 * (https://www.platform.example/apis/..., plus the SIM-card hosts api.simcard.example /v1/card, /v1/purchase and
 * m.simcard.example /renew/order/<Id>). It replaces those servers in tests and in the Launcher: a JDK HttpServer on
 * 127.0.0.1, ephemeral port; the app is pointed at it with the system property hbcar.http = PlatformServer.url().
 * Answers in the envelope the app parses ({Success, Code, Message, Result}; the SIM hosts {code, msg, result}).
 * Users, tokens, bindings, fences and alarm switches live in memory and change with the calls; what no call can create
 * (demo user, terminals, trips, track points, alarms, shop items, SIM cards and plans) comes from stubs/data/platform.json.
 * A token not issued here gets Code 4 (the app logs in again). A SIM renewal order is a purchase: it answers unpaid.
 * Test-side only (JDK + org.json from android-all); own code written from the app's callers.
 */
package com.jaltato.hbcar.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlatformServer {
    /** Paths answered without a token (login, register, password reset, SMS code, shop; the dealer check, which the
     *  app sends with header slot 1, a slot it never fills). */
    private static final List<String> OPEN = Arrays.asList("/apis/AppUserApi/Login", "/apis/AppUserApi/Insert",
            "/apis/AppUserApi/ResetPassWord", "/apis/ValiCodeApi/GenSmsValiCode", "/apis/NodeStoreApi/Search",
            "/apis/NodeStoreApi/getStoreInfo", "/apis/WxTerminalApi/SearchTerminals");
    private static final String TOKEN_HEADER = "Authorization";

    private static HttpServer server;
    private static JSONObject data;
    private static final Map<String, JSONObject> users = new HashMap<>();          // UserName -> {UserName, Password, Id}
    private static final Map<String, Integer> tokens = new HashMap<>();            // token -> user Id
    private static final Map<String, JSONObject> terminals = new LinkedHashMap<>(); // TerminalId -> terminal
    private static final Map<String, JSONObject> bindings = new LinkedHashMap<>();  // TerminalId -> {WxUser, TerminalName, BindTime}
    private static final Map<Integer, JSONObject> fences = new LinkedHashMap<>();   // fence ID -> fence as sent
    private static final Map<Integer, JSONObject> fenceLinks = new LinkedHashMap<>(); // ID -> {Fence, ID, CreateTime, Terminal}
    private static final Map<String, JSONArray> alarmSettings = new HashMap<>();   // WxUser -> [{AlarmTypeCode, Valid}]
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static int nextId;

    private PlatformServer() {
    }

    /** Starts the server once (fresh state from the data file) and returns its base URL. */
    public static synchronized String start() throws Exception {
        if (server != null) return url();
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", PlatformServer::handle);
        server.start();
        return url();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void load() throws Exception {
        String text;
        try (InputStream in = PlatformServer.class.getResourceAsStream("/stubs/platform.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        data = new JSONObject(text);
        users.clear(); tokens.clear(); terminals.clear(); bindings.clear(); fences.clear(); fenceLinks.clear();
        alarmSettings.clear(); smsCodes.clear();
        nextId = 5000;
        JSONArray ts = data.getJSONArray("terminals");
        for (int i = 0; i < ts.length(); i++) terminals.put(ts.getJSONObject(i).getString("TerminalId"), ts.getJSONObject(i));
        JSONArray us = data.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            users.put(u.getString("UserName"), u);
            JSONArray bound = u.optJSONArray("Bound");
            for (int j = 0; bound != null && j < bound.length(); j++)
                bindings.put(bound.getString(j), new JSONObject().put("WxUser", u.getInt("Id"))
                        .put("TerminalName", "电动车").put("BindTime", "2024-03-01 08:00:00"));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) query.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            answer = route(path, body.startsWith("{") ? new JSONObject(body) : new JSONObject(), query,
                    ex.getRequestHeaders().getFirst(TOKEN_HEADER));
            if (answer == null) {
                status = 404;
                answer = "{\"Success\":false,\"Code\":-1,\"Message\":\"not found: " + path + "\"}";
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"Success\":false,\"Code\":-1,\"Message\":\"" + e.toString().replace("\"", "'") + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String route(String path, JSONObject b, Map<String, String> q, String token) throws Exception {
        if (path.startsWith("/apis/") && !OPEN.contains(path) && (token == null || !tokens.containsKey(token)))
            return env(false, 4, "登录已失效，请重新登录", null);
        JSONObject user = users.get(b.optString("UserName"));
        JSONObject term = terminals.get(b.optString("TerminalId"));
        switch (path.startsWith("/renew/order/") ? "/renew/order/" : path) {
            case "/apis/AppUserApi/Login": {
                if (user == null) return env(false, -1, "该用户不存在", null);
                if (!user.getString("Password").equals(b.optString("Password"))) return env(false, -1, "密码错误", null);
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, user.getInt("Id"));
                return env(true, 0, "登录成功", new JSONObject().put("Token", t).put("Id", user.getInt("Id")));
            }
            case "/apis/AppUserApi/Insert":
                if (user != null) return env(false, -1, "该用户已存在", null);
                users.put(b.getString("UserName"), new JSONObject().put("UserName", b.getString("UserName"))
                        .put("Password", b.getString("Password")).put("Id", ++nextId));
                return env(true, 0, "注册成功", null);
            case "/apis/AppUserApi/EditPassWord":
                if (user == null || !user.getString("Password").equals(b.optString("OldPassword")))
                    return env(false, -1, "原密码错误", null);
                user.put("Password", b.getString("Password"));
                return env(true, 0, "修改成功", null);
            case "/apis/AppUserApi/ResetPassWord":
                if (user == null) return env(false, -1, "该用户不存在", null);
                if (!b.optString("ValiCode").equals(smsCodes.get(b.optString("UserName")))) return env(false, -1, "验证码错误", null);
                user.put("Password", b.getString("Password"));
                return env(true, 0, "重置成功", null);
            case "/apis/ValiCodeApi/GenSmsValiCode":
                smsCodes.put(b.getString("mobile"), data.getString("smsCode"));
                return env(true, 0, "验证码已发送", null);
            case "/apis/WxUserApi/BindTerminal": {
                if (term == null) return env(false, -1, "不存在该设备号", null);
                JSONObject bound = bindings.get(term.getString("TerminalId"));
                if (bound != null)
                    return env(false, -1, bound.getInt("WxUser") == b.getInt("WxUser") ? "该设备已存在" : "该设备已被其他用户绑定", null);
                bindings.put(term.getString("TerminalId"), new JSONObject().put("WxUser", b.getInt("WxUser"))
                        .put("TerminalName", b.optString("TerminalName", "电动车")).put("BindTime", now()));
                return env(true, 0, "绑定成功", null);
            }
            case "/apis/WxUserApi/BindTerminalUserInfo": {
                if (term == null) return env(false, -1, "不存在该设备号", null);
                JSONArray owners = new JSONArray();
                JSONObject bound = bindings.get(term.getString("TerminalId"));
                for (JSONObject u : users.values())
                    if (bound != null && u.getInt("Id") == bound.getInt("WxUser")) owners.put(new JSONObject().put("UserName", u.getString("UserName")));
                return env(true, 0, "", owners);
            }
            case "/apis/WxTerminalApi/SearchUserTerminals": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONObject> e : bindings.entrySet())
                    if (e.getValue().getInt("WxUser") == b.getInt("WxUser")) {
                        JSONObject t = new JSONObject(terminals.get(e.getKey()).toString());
                        t.remove("Last");
                        list.put(t.put("TerminalName", e.getValue().getString("TerminalName")).put("BindTime", e.getValue().getString("BindTime")));
                    }
                return env(true, 0, "", page(list, b.optInt("Skip"), b.optInt("Limit", 100)));
            }
            case "/apis/WxTerminalApi/SearchTerminals":   // CarSetActivity's dealer settings: DeveloperMode 1 = activated
                if (term == null) return env(false, -1, "不存在该设备号", null);
                return env(true, 0, "", new JSONObject().put("DeveloperMode", term.optInt("DeveloperMode")));
            case "/apis/WxTerminalApi/unBindTerminal":
                for (Map.Entry<String, JSONObject> e : bindings.entrySet())
                    if (e.getValue().getInt("WxUser") == b.getInt("WxUser")
                            && terminals.get(e.getKey()).getString("Terminal").equals(b.optString("Terminal"))) {
                        bindings.remove(e.getKey());
                        return env(true, 0, "解绑成功", null);
                    }
                return env(false, -1, "未绑定该设备", null);
            case "/apis/WxTerminalApi/UpdateTerminalSimCard":
                if (term == null) return env(false, -1, "不存在该设备号", null);
                if (b.has("SimcardNo")) term.put("SIM", b.getString("SimcardNo"));
                return env(true, 0, "", null);
            case "/apis/WxTerminalApi/SearchTripTrack":
                if (!terminals.containsKey(b.optString("TerminalKey"))) return env(false, -1, "不存在该设备号", null);
                return env(true, 0, "", page(listOf("trips", b.getString("TerminalKey")), b.optInt("Skip"), b.optInt("Limit", 20)));
            case "/apis/WxTerminalApi/AlarmlogList": {
                if (term == null) return env(false, -1, "不存在该设备号", null);
                String types = String.valueOf(b.optJSONArray("AlarmType"));
                JSONArray all = listOf("alarms", term.getString("TerminalId")), out = new JSONArray();
                for (int i = 0; i < all.length(); i++)
                    if (types.matches(".*\\b" + all.getJSONObject(i).getInt("AlarmType") + "\\b.*")) out.put(all.get(i));
                return env(true, 0, "", page(out, 0, b.optInt("Limit", 500)));
            }
            case "/apis/WxMessageList/GetAlarmSetting":
                return env(true, 0, "", new JSONObject().put("SettingDtails", settings(b.getString("WxUser"))));
            case "/apis/WxMessageList/AlarmSetting": {
                JSONArray s = settings(b.getString("WxUser"));
                for (int i = 0; i < s.length(); i++)
                    if (s.getJSONObject(i).getInt("AlarmTypeCode") == b.getInt("AlarmType")) s.remove(i--);
                s.put(new JSONObject().put("AlarmTypeCode", b.getInt("AlarmType")).put("Valid", b.getBoolean("IsValid")));
                return env(true, 0, "设置成功", null);
            }
            case "/apis/IOTService/ListPage": {
                if (!terminals.containsKey(b.optString("num"))) return env(false, -1, "不存在该设备号", null);
                JSONArray all = listOf("track", b.getString("num")), in = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    String at = all.getJSONObject(i).getString("LocateTime").replace('T', ' ');
                    if (at.compareTo(b.optString("begintime")) >= 0 && at.compareTo(b.optString("endtime", "9999")) <= 0) in.put(all.get(i));
                }
                JSONObject res = new JSONObject().put("Items", page(in, b.optInt("skip"), b.optInt("limit", 1000))).put("TotalCount", in.length());
                return new JSONObject(env(true, 0, "", res)).put("TotalCount", in.length()).toString();
            }
            case "/apis/IOTService/Last": {
                JSONArray nums = b.getJSONArray("nums"), out = new JSONArray();
                for (int i = 0; i < nums.length(); i++)
                    if (terminals.containsKey(nums.getString(i)) && terminals.get(nums.getString(i)).has("Last"))
                        out.put(terminals.get(nums.getString(i)).getJSONObject("Last"));
                return env(true, 0, "", out);
            }
            case "/apis/FenceManagementApi/AppInsert": {
                JSONObject fence = b.getJSONArray("datas").getJSONObject(0);
                JSONArray on = b.getJSONArray("terminals");
                for (int i = 0; i < on.length(); i++)
                    if (!terminals.containsKey(on.getString(i))) return env(false, -1, "不存在该设备号", null);
                if (fences.containsKey(fence.optInt("ID"))) {
                    fences.put(fence.getInt("ID"), fence);
                    return env(true, 0, "修改成功", null);
                }
                fence.put("ID", ++nextId);
                fences.put(fence.getInt("ID"), fence);
                for (int i = 0; i < on.length(); i++) {
                    int link = ++nextId;
                    fenceLinks.put(link, new JSONObject().put("Fence", fence.getInt("ID")).put("ID", link).put("CreateTime", now())
                            .put("Terminal", terminals.get(on.getString(i)).getString("Terminal")));
                }
                return env(true, 0, "添加成功", null);
            }
            case "/apis/FenceManagementApi/GetFenceOnwer": {
                JSONArray list = new JSONArray();
                for (JSONObject l : fenceLinks.values())
                    if (l.getString("Terminal").equals(b.optString("Terminal"))) list.put(l);
                int size = b.optInt("PageSize", 10);
                return env(true, 0, "", page(list, b.optInt("Page") * size, size));
            }
            case "/apis/FenceManagementApi/GetFenceWxUserFence":
                if (!fences.containsKey(b.optInt("Fence"))) return env(false, -1, "围栏不存在", null);
                return env(true, 0, "", fences.get(b.getInt("Fence")));
            case "/apis/FenceManagementApi/DeleteFenceWxUser": {
                JSONObject link = fenceLinks.remove(b.optInt("FenceWxUser"));
                if (link == null) return env(false, -1, "围栏不存在", null);
                fences.remove(link.getInt("Fence"));
                return env(true, 0, "删除成功", null);
            }
            case "/apis/NodeStoreApi/Search":
                return env(true, 0, "", new JSONObject().put("Items", data.getJSONArray("shop")).put("TotalCount", data.getJSONArray("shop").length()));
            case "/apis/NodeStoreApi/getStoreInfo": {
                JSONArray shop = data.getJSONArray("shop");
                for (int i = 0; i < shop.length(); i++)
                    if (shop.getJSONObject(i).getInt("Id") == b.optInt("Id")) return env(true, 0, "", new JSONObject().put("Items", shop.get(i)));
                return env(false, -1, "商品不存在", null);
            }
            case "/apis/NodeShareApi/ShareUserName":
                if (user == null || term == null) return env(false, -1, "用户或设备不存在", null);
                return env(true, 0, "分享成功", null);
            case "/v1/card": {
                JSONObject card = data.getJSONObject("simCards").optJSONObject(String.valueOf(q.get("cNo")));
                if (card == null) return new JSONObject().put("code", 1).put("msg", "卡号不存在").put("result", new JSONObject()).toString();
                return new JSONObject().put("code", 0).put("msg", "ok").put("result", card).toString();
            }
            case "/v1/purchase":
                if (!data.getJSONObject("simCards").has(String.valueOf(q.get("cNo"))))
                    return new JSONObject().put("code", 1).put("msg", "卡号不存在").put("result", new JSONObject()).toString();
                return new JSONObject().put("code", 0).put("msg", "ok").put("result", new JSONObject().put("1", data.getJSONArray("simPlans"))).toString();
            case "/renew/order/":
                return new JSONObject().put("code", 1).put("msg", "订单未支付").put("result", new JSONArray()).toString();
            default:
                return null;
        }
    }

    private static String env(boolean ok, int code, String message, Object result) throws Exception {
        JSONObject o = new JSONObject().put("Success", ok).put("Code", code).put("Message", message);
        if (result != null) o.put("Result", result);
        return o.toString();
    }

    private static JSONArray page(JSONArray all, int skip, int limit) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = Math.max(skip, 0); i < all.length() && i < skip + limit; i++) out.put(all.get(i));
        return out;
    }

    private static JSONArray listOf(String key, String terminalId) throws Exception {
        JSONArray a = data.getJSONObject(key).optJSONArray(terminalId);
        return a != null ? a : new JSONArray();
    }

    private static JSONArray settings(String wxUser) throws Exception {
        if (!alarmSettings.containsKey(wxUser)) alarmSettings.put(wxUser, new JSONArray(data.getJSONArray("alarmSettings").toString()));
        return alarmSettings.get(wxUser);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
