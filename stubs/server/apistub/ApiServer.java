/*
 * Stand-in for the app's API server, which can't be had here. A small HTTP server on loopback,
 * written from the app's request classes: it reads the fields of each request (the form's signed
 * `param` JSON, the query of a GET, or a JSON body), checks the signature `cs`, and answers in the
 * envelope BaseResponse reads: {"status": 0, "message": ..., "response": {...}}, or a positive
 * status with a message on a refusal. It also stands in for the SMS gateway (codes are printed on
 * its output), for WeChat's code exchange, and for the menu host of MenuDataLoader: it answers
 * GET /static/menu.php with menu.json, also when asked as an HTTP proxy (the absolute URI in the
 * request line). Members, codes and sign-ups live in memory.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=apistub.ApiServer
 *      -Dexec.args="--port 8080 --compatible-version 1.0"
 */
package apistub;

import com.d.d.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velrivan.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class ApiServer {
    public static final int STATUS_BAD_SIGNATURE = 100;
    public static final int STATUS_PHONE_TAKEN = 102;
    public static final int STATUS_PHONE_UNKNOWN = 103;
    public static final int STATUS_WRONG_CODE = 104;
    public static final int STATUS_WRONG_PASSWORD = 105;
    public static final int STATUS_NOT_SIGNED_IN = 106;
    public static final int STATUS_MISSING_FIELD = 107;

    private static final int CODE_REGISTER = 4;
    private static final int CODE_RESET_PASSWORD = 5;
    private static final String[] REGISTER_FIELDS = {"name", "birthday", "place_of_birth", "nationality",
            "province_id", "city_id", "county_id", "address", "mobile", "wechat"};

    /** One member: found by phone or by WeChat user. */
    static class Member {
        long id;
        String token = UUID.randomUUID().toString();
        String password;
        final Set<Long> joinedEvents = new HashSet<>();
    }

    private final HttpServer server;
    private final String key = new AppConfig(null).getSecretKey();
    private final String compatibleVersion;
    private final String latestVersion;
    private final String forceUpdateUrl;
    private final JSONArray news;
    private final JSONObject events;
    private final JSONObject menu;
    private final Random random = new Random();
    private final Map<String, Member> membersByPhone = new HashMap<>();
    private final Map<String, Member> membersByWeChat = new HashMap<>();
    private final Map<Long, Member> membersById = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JSONObject> signUps = new ArrayList<>();

    public ApiServer(int port, String compatibleVersion, String latestVersion, String forceUpdateUrl) throws IOException {
        this.compatibleVersion = compatibleVersion;
        this.latestVersion = latestVersion;
        this.forceUpdateUrl = forceUpdateUrl;
        try {
            news = new JSONArray(resource("news.json"));
            events = new JSONObject(resource("event.json"));
            menu = new JSONObject(resource("menu.json"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server and prints where it listens. Options: --port, --compatible-version,
     *  --latest-version, --force-update-url. */
    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        ApiServer server = new ApiServer(Integer.parseInt(options.getOrDefault("--port", "8080")),
                options.getOrDefault("--compatible-version", "1.0"),
                options.getOrDefault("--latest-version", "1.2"),
                options.getOrDefault("--force-update-url", "https://www.sampleapp.example/download"));
        System.out.println("API stand-in listening on " + server.url()
                + " (run the app with -Dvelrivan.api.url=" + server.url() + ")");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent to the phone for the type, as the SMS gateway would deliver it. */
    public synchronized String smsCode(String phone, int type) {
        return codes.get(phone + ":" + type);
    }

    /** The sign-ups stored so far, each the fields it was sent with. */
    public synchronized List<JSONObject> signUps() {
        return new ArrayList<>(signUps);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject reply;
            String path = exchange.getRequestURI().getPath();
            JSONObject fields = new JSONObject();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                putAll(fields, parseForm(query));
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (body.trim().startsWith("{")) {
                putAll(fields, new JSONObject(body));
                reply = answer(path, fields);
            } else {
                Map<String, String> form = contentType.startsWith("multipart/form-data")
                        ? parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9))
                        : parseForm(body);
                String param = form.get("param");
                if (param != null && !StringUtils.hash(param + key).equals(form.get("cs"))) {
                    reply = refuse(STATUS_BAD_SIGNATURE, "签名错误");
                } else {
                    if (param != null) {
                        putAll(fields, new JSONObject(param));
                    }
                    reply = answer(path, fields);
                }
            }
            if (reply == null) {
                send(exchange, 404, "{\"status\": 404, \"message\": \"no such path\"}");
            } else {
                send(exchange, 200, reply.toString());
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, JSONObject.quote(String.valueOf(e)));
        }
    }

    private JSONObject answer(String path, JSONObject in) throws JSONException {
        JSONObject out = new JSONObject();
        switch (path) {
            case "/Config/getAppConfig":
                return ok(out.put("config", new JSONObject().put("compatible_version", compatibleVersion)
                        .put("latest_version", latestVersion).put("force_update_url", forceUpdateUrl)));
            case "/Member/getPhoneCode": {
                String phone = in.optString("phone");
                int type = in.optInt("type");
                if (type == CODE_REGISTER && membersByPhone.containsKey(phone)) {
                    return refuse(STATUS_PHONE_TAKEN, "该手机号已注册");
                }
                if (type == CODE_RESET_PASSWORD && !membersByPhone.containsKey(phone)) {
                    return refuse(STATUS_PHONE_UNKNOWN, "该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + ":" + type, code);
                // The code is only printed to standard output and kept in codes for smsCode.
                // Nothing is sent to the phone, unlike a real SMS gateway, which delivers the code
                // by text message.
                System.out.println("SMS to " + phone + " (type " + type + "): " + code);
                return ok(out);
            }
            case "/Member/registerPhone": {
                String phone = in.optString("phone");
                if (!checkCode(phone, CODE_REGISTER, in.optString("phone_code"))) {
                    return refuse(STATUS_WRONG_CODE, "验证码错误");
                }
                if (membersByPhone.containsKey(phone)) {
                    return refuse(STATUS_PHONE_TAKEN, "该手机号已注册");
                }
                Member member = newMember();
                member.password = in.optString("password");
                membersByPhone.put(phone, member);
                return signedIn(member);
            }
            case "/Member/signInPhone": {
                Member member = membersByPhone.get(in.optString("phone"));
                if (member == null || !member.password.equals(in.optString("password"))) {
                    return refuse(STATUS_WRONG_PASSWORD, "手机号或密码错误");
                }
                return signedIn(member);
            }
            case "/Member/resetPassword": {
                String phone = in.optString("phone");
                Member member = membersByPhone.get(phone);
                if (member == null) {
                    return refuse(STATUS_PHONE_UNKNOWN, "该手机号未注册");
                }
                if (!checkCode(phone, CODE_RESET_PASSWORD, in.optString("phone_code"))) {
                    return refuse(STATUS_WRONG_CODE, "验证码错误");
                }
                member.password = in.optString("password");
                return ok(out);
            }
            case "/Member/entryWeChat": {
                // oauth_code is taken as the WeChat user itself, with no exchange. The same code
                // therefore always signs into the same member and can be used any number of times.
                // WeChat's own exchange instead turns a one-time code into the user's identity.
                String weChatUser = in.optString("oauth_code");
                if (weChatUser.isEmpty()) {
                    return refuse(STATUS_WRONG_CODE, "微信授权码无效");
                }
                Member member = membersByWeChat.get(weChatUser);
                if (member == null) {
                    member = newMember();
                    membersByWeChat.put(weChatUser, member);
                }
                return signedIn(member);
            }
            case "/News/getNewsList": {
                int offset = Math.max(0, in.optInt("record_offset"));
                int count = in.optInt("record_count", 10);
                JSONArray page = new JSONArray();
                for (int i = offset; i < Math.min(news.length(), offset + count); i++) {
                    page.put(news.getJSONObject(i));
                }
                int next = offset + count < news.length() ? offset + count : 0;
                return ok(out.put("news_list", page).put("next_record_offset", next));
            }
            case "/Event/getEventList": {
                Member member = member(in);
                JSONArray list = new JSONArray();
                JSONArray all = events.getJSONArray("events");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject event = new JSONObject(all.getJSONObject(i).toString());
                    boolean joined = member != null && member.joinedEvents.contains(event.getLong("event_id"));
                    list.put(event.put("is_joined", joined ? 1 : 0));
                }
                return ok(out.put("event_list", list));
            }
            case "/Event/getLocationList":
                return ok(locations(in.optLong("province_id"), in.optLong("city_id")));
            case "/Event/register": {
                Member member = member(in);
                if (member == null) {
                    return refuse(STATUS_NOT_SIGNED_IN, "请先登录");
                }
                JSONArray eventIds = in.optJSONArray("event_ids");
                if (eventIds == null || eventIds.length() == 0) {
                    return refuse(STATUS_MISSING_FIELD, "请选择参赛项目");
                }
                for (String field : REGISTER_FIELDS) {
                    if (in.optString(field).isEmpty() || "0".equals(in.optString(field))) {
                        return refuse(STATUS_MISSING_FIELD, "缺少报名信息: " + field);
                    }
                }
                for (int i = 0; i < eventIds.length(); i++) {
                    member.joinedEvents.add(eventIds.getLong(i));
                }
                signUps.add(in);
                return ok(out);
            }
            case "/static/menu.php":
                return menu;
            default:
                return null;
        }
    }

    /** Provinces; or with a province id its cities; or with a city id its counties. */
    private JSONObject locations(long provinceId, long cityId) throws JSONException {
        JSONArray provinces = events.getJSONArray("provinces");
        JSONArray list = new JSONArray();
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject province = provinces.getJSONObject(i);
            JSONArray cities = province.getJSONArray("cities");
            if (cityId <= 0 && provinceId <= 0) {
                list.put(new JSONObject().put("province_id", province.get("province_id"))
                        .put("province_name", province.get("province_name")));
            }
            for (int j = 0; j < cities.length(); j++) {
                JSONObject city = cities.getJSONObject(j);
                if (cityId <= 0 && province.getLong("province_id") == provinceId) {
                    list.put(new JSONObject().put("city_id", city.get("city_id")).put("city_name", city.get("city_name")));
                } else if (cityId > 0 && city.getLong("city_id") == cityId) {
                    list = city.getJSONArray("counties");
                }
            }
        }
        String name = cityId > 0 ? "county_list" : provinceId > 0 ? "city_list" : "province_list";
        return new JSONObject().put(name, list);
    }

    private boolean checkCode(String phone, int type, String code) {
        String sent = codes.get(phone + ":" + type);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        codes.remove(phone + ":" + type);
        return true;
    }

    private Member newMember() {
        Member member = new Member();
        member.id = membersById.size() + 1;
        membersById.put(member.id, member);
        return member;
    }

    /** The member that member_id and member_token name, or null. */
    private Member member(JSONObject in) {
        Member member = membersById.get(in.optLong("member_id"));
        return member != null && member.token.equals(in.optString("member_token")) ? member : null;
    }

    private JSONObject signedIn(Member member) throws JSONException {
        return ok(new JSONObject().put("member_id", member.id).put("member_token", member.token));
    }

    private static JSONObject ok(JSONObject response) throws JSONException {
        return new JSONObject().put("status", 0).put("message", "").put("response", response);
    }

    private static JSONObject refuse(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static void putAll(JSONObject target, Map<String, String> values) throws JSONException {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            target.put(entry.getKey(), entry.getValue());
        }
    }

    private static void putAll(JSONObject target, JSONObject values) throws JSONException {
        for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String name = keys.next();
            target.put(name, values.get(name));
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The text parts of a multipart body; file parts (those with a filename) are left out. */
    private static Map<String, String> parseMultipart(String body, String boundary) {
        Map<String, String> form = new HashMap<>();
        for (String part : body.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || part.substring(0, headerEnd).contains("filename=")) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4);
            form.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return form;
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
