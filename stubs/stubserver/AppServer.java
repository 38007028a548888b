/*
 * Stand-in for the app's own server, which cannot be had here. A small HTTP server on this machine
 * (JDK com.sun.net.httpserver) that answers the calls SealHttpAction and the photo upload make,
 * working on its own in-memory data. Sign-in and payment are stand-ins: an unknown phone is
 * registered on its first sign-in, and a payment is always answered unpaid; only markPaid, a Java
 * call a test makes itself, turns a user into a VIP. Its app config answers switchStatus "1", so
 * the app starts behind its VIP / free-use gate.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Every request goes to handle, which serves a stored image under /files/ and passes an upload to
 * upload. Any other body is parsed as a URL-encoded form for call to answer by path; null from
 * call gives 404 and any exception gives 500. call finds the caller's phone through the token map,
 * which gets a fresh UUID on each sign-in, and builds each non-null answer with ok or fail as
 * code/message/data JSON. Uploaded and processed images share the files map keyed by a UUID name,
 * so process finds an uploaded image by the last segment of its URL.
 */
public class AppServer {
    /** The app config that getAppAd answers; a test may change it. */
    public final Map<String, String> config = new ConcurrentHashMap<>();
    /** Banners that getBannerList answers (imgUrl, remarks, goContent, goType). */
    public final List<JSONObject> banners = new ArrayList<>();
    /** VIP plans: id, specsName, specsMoney in fen, specsDay. */
    public final List<JSONObject> specs = new ArrayList<>();
    /** The plan id of each payment a signed-in user sent, in order. */
    public final List<String> orders = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AppServer(int port) throws IOException {
        config.put("switchStatus", "1");
        config.put("switchUrl", "");
        config.put("switchJiami", "0");
        config.put("switchRemark", "2");
        specs.add(new JSONObject(Map.of("id", 1, "specsName", "月度会员", "specsMoney", 1990, "specsDay", 30)));
        specs.add(new JSONObject(Map.of("id", 2, "specsName", "年度会员", "specsMoney", 6800, "specsDay", 365)));
        specs.add(new JSONObject(Map.of("id", 3, "specsName", "永久会员", "specsMoney", 12800, "specsDay", 36500)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the app's ZZApplication.serverUrl should point at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The billing stand-in's only way to a paid user: a test calls it itself. */
    public void markPaid(String phone) throws Exception {
        users.get(phone).put("vipState", "1").put("vipDay", "36500");
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(ex, 200, files.get(path.substring(7)), "image/png");
                return;
            }
            Object answer;
            if (path.startsWith("/file/uploadFileShangHai")) {
                answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                answer = call(path, form(new String(body, StandardCharsets.UTF_8)));
            }
            if (answer == null) {
                send(ex, 404, new byte[0], "text/plain");
            } else {
                send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private JSONObject call(String path, Map<String, String> p) throws Exception {
        String phone = tokens.get(p.getOrDefault("token", ""));
        switch (path) {
            case "/app/getAppAd":
                return ok(new JSONArray().put(new JSONObject(config)));
            case "/app/getBannerList":
                return ok(new JSONArray(banners));
            case "/user/login": {
                String user = p.getOrDefault("phone", "");
                String password = p.getOrDefault("password", "");
                if (user.isEmpty() || password.isEmpty()) {
                    return fail(400, "手机号和密码不能为空");
                }
                if (!users.containsKey(user)) {
                    users.put(user, new JSONObject().put("userCode", String.valueOf(100000 + users.size()))
                            .put("userPhone", user).put("userName", "").put("userUrl", "").put("vipState", "0")
                            .put("vipTime", "").put("vipDay", "0").put("gender", "").put("birthDay", ""));
                    passwords.put(user, password);
                } else if (!passwords.get(user).equals(password)) {
                    return fail(400, "密码错误");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return userData(token, user);
            }
            case "/user/getUserData":
                return phone == null ? fail(401, "登录已失效，请重新登录") : userData(p.get("token"), phone);
            case "/user/updateUserName":
                if (phone == null) {
                    return fail(401, "登录已失效，请重新登录");
                }
                users.get(phone).put("userName", p.getOrDefault("userName", ""));
                return ok("");
            case "/user/changePassword":
                if (phone == null) {
                    return fail(401, "登录已失效，请重新登录");
                }
                if (!passwords.get(phone).equals(p.get("oldPassword"))) {
                    return fail(400, "原密码错误");
                }
                passwords.put(phone, p.getOrDefault("newPassword", ""));
                return ok("");
            case "/pay/getPaySpecs":
                return ok(new JSONArray(specs));
            case "/pay/payOrder":
                if (phone != null) {
                    orders.add(p.getOrDefault("specsId", ""));
                }
                return phone == null ? fail(401, "登录已失效，请重新登录") : fail(402, "支付未完成");
            case "/image/aliEnhanceImageColor":
            case "/image/aliColorizeImage":
                return process(p.getOrDefault("imageUrl", ""), path.equals("/image/aliColorizeImage"));
            default:
                return null;
        }
    }

    private JSONObject userData(String token, String phone) throws Exception {
        return ok(new JSONObject().put("token", token).put("userInfo", users.get(phone)));
    }

    private JSONObject upload(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=");
        if (part < 0) {
            return fail(400, "没有上传文件");
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        byte[] data = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        if (ImageIO.read(new ByteArrayInputStream(data)) == null) {
            return fail(400, "图片格式不支持");
        }
        return ok(new JSONArray().put(new JSONObject().put("fileUrl", store(data))));
    }

    /** Enhance: stretches each channel's contrast. Colorize: maps brightness onto a warm palette. */
    private JSONObject process(String imageUrl, boolean colorize) throws Exception {
        byte[] data = files.get(imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
        BufferedImage src = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        if (src == null) {
            return fail(400, "图片不存在");
        }
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int rgb = src.getRGB(x, y);
                int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
                if (colorize) {
                    int l = (r * 299 + g * 587 + b * 114) / 1000;
                    r = clamp(l * 1.15 + 20);
                    g = clamp(l * 0.95 + 10);
                    b = clamp(l * 0.7);
                } else {
                    r = clamp((r - 128) * 1.3 + 128);
                    g = clamp((g - 128) * 1.3 + 128);
                    b = clamp((b - 128) * 1.3 + 128);
                }
                out.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return ok(new JSONObject().put("data", new JSONObject().put("imageURL", store(png.toByteArray()))));
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, v));
    }

    private String store(byte[] data) {
        String name = UUID.randomUUID() + ".png";
        files.put(name, data);
        return url() + "/files/" + name;
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 200).put("message", "成功").put("data", data);
    }

    private static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
