/*
 * Stand-in for the DtCloud API server (a server that commands devices: a plain stand-in). HTTP on 127.0.0.1,
 * serving the paths of net/request/* under /index.php/. It keeps users, uid/token sessions, verification codes
 * (printed, as no mail is sent), user info, avatars, feedback, devices and timers in memory. A device is online
 * (status 1) while it is connected to the MQTT broker, as the broker's retained dtcloud/<mac>/online says (the
 * module stand-in's "1", or its will's "0"). It checks each request's sign with the app key, decrypts the AES
 * fields with it, and answers in the JSON that the SDK's listeners read: {"errcode":0,"data":…} or
 * {"errcode":n,"errmsg":…}. product/check_package_name always refuses.
 */
package com.bradavan.huajideng.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DtCloudApiServer {
    public static final int ERR_PARAMS = 400001;
    public static final int ERR_TOKEN = 400002;
    public static final int ERR_VCODE = 400003;
    public static final int ERR_USER_EXISTS = 400004;
    public static final int ERR_LOGIN = 400005;
    public static final int ERR_PACKAGE = 400006;
    public static final int ERR_NO_DEVICE = 400007;
    public static final int ERR_BOUND = 400010;
    public static final int ERR_NONE = 400011;

    /** A user's account and the info set_user_info stores. */
    public static class User {
        public String uid;
        public String username;
        public String password;
        public final Map<String, String> info = new TreeMap<>();
        public byte[] avatar;
    }

    /** A bound device: id is the binding's data id, users the uids it is bound or shared to. */
    public static class Device {
        public String id;
        public String deviceId;
        public String mac;
        public String type;
        public String name;
        public int power;
        public final List<String> users = new ArrayList<>();
    }

    private final String appKey;
    private final HttpServer server;
    private final Random random = new Random();
    private int nextId = 1000;
    public final Map<String, User> users = new HashMap<>();           // by username (or openid)
    public final Map<String, String> sessions = new HashMap<>();      // token -> uid
    public final Map<String, String> vcodes = new HashMap<>();        // type + ":" + username -> code
    public final List<Map<String, String>> feedback = new ArrayList<>();
    public final Map<String, Device> devices = new TreeMap<>();       // by mac
    public final Map<String, Map<String, String>> timers = new TreeMap<>(); // by id
    /** The macs of the devices connected to the broker. */
    public final Set<String> online = ConcurrentHashMap.newKeySet();

    public DtCloudApiServer(int port, String appKey, String broker) throws IOException, MqttException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        MqttClient presence = new MqttClient("tcp://" + broker + ":1883", MqttClient.generateClientId(), new MemoryPersistence());
        presence.connect();
        presence.subscribe("dtcloud/+/online", (topic, message) -> {
            String mac = topic.split("/")[1];
            if (new String(message.getPayload(), StandardCharsets.UTF_8).equals("1")) {
                online.add(mac);
            } else {
                online.remove(mac);
            }
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        try {
            if (path.startsWith("/avatar/")) {
                User user = userByUid(path.substring("/avatar/".length()));
                body = user == null || user.avatar == null ? new byte[0] : user.avatar;
                status = body.length == 0 ? 404 : 200;
            } else {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                readParams(exchange, params, files);
                body = answer(path.substring(path.indexOf("/index.php/") + "/index.php/".length()), params, files)
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> params, Map<String, byte[]> files) throws Exception {
        if (!checkSign(params)) {
            return error(ERR_PARAMS, "sign error");
        }
        if (path.equals("product/check_package_name")) {
            return error(ERR_PACKAGE, "package not allowed");
        }
        if (path.equals("new/user/send_vcode")) {
            String code = String.format("%06d", random.nextInt(1000000));
            String username = decrypt(params.get("username"));
            vcodes.put(params.get("type") + ":" + username, code);
            System.out.println("[DtCloud API] verification code for " + username + ": " + code);
            return ok(null);
        }
        if (path.equals("new/user/register")) {
            String username = decrypt(params.get("username"));
            if (!takeVcode("1", username, params.get("vcode"))) {
                return error(ERR_VCODE, "verification code error");
            }
            if (username.isEmpty() || users.containsKey(username)) {
                return error(ERR_USER_EXISTS, "user exists");
            }
            User user = new User();
            user.uid = String.valueOf(nextId++);
            user.username = username;
            user.password = decrypt(params.get("password"));
            users.put(username, user);
            return session(user);
        }
        if (path.equals("new/user/login")) {
            User user = users.get(decrypt(params.get("username")));
            if (user == null || user.password == null || !user.password.equals(decrypt(params.get("password")))) {
                return error(ERR_LOGIN, "username or password error");
            }
            return session(user);
        }
        if (path.equals("new/user/third_login")) {
            String openid = params.get("openid");
            if (openid == null || openid.isEmpty()) {
                return error(ERR_PARAMS, "openid missing");
            }
            User user = users.get("openid:" + openid);
            if (user == null) {
                user = new User();
                user.uid = String.valueOf(nextId++);
                user.username = "openid:" + openid;
                users.put(user.username, user);
            }
            return session(user);
        }
        if (path.equals("new/user/reset_pwd")) {
            String username = decrypt(params.get("username"));
            User user = users.get(username);
            if (!takeVcode("2", username, params.get("vcode"))) {
                return error(ERR_VCODE, "verification code error");
            }
            if (user == null) {
                return error(ERR_LOGIN, "no such user");
            }
            user.password = decrypt(params.get("password"));
            return ok(null);
        }

        // Every other path needs a session.
        User user = userByUid(sessions.get(params.get("token")));
        if (user == null || !user.uid.equals(params.get("uid"))) {
            return error(ERR_TOKEN, "token invalid");
        }
        switch (path) {
            case "new/user/change_pwd":
                if (user.password == null || !user.password.equals(decrypt(params.get("old_pwd")))) {
                    return error(ERR_LOGIN, "old password error");
                }
                user.password = decrypt(params.get("new_pwd"));
                return ok(null);
            case "new/user/set_user_info":
                for (String field : new String[]{"nickname", "sex", "birth", "height", "weight"}) {
                    if (params.containsKey(field)) {
                        user.info.put(field, params.get(field));
                    }
                }
                if (files.containsKey("image")) {
                    user.avatar = files.get("image");
                    user.info.put("avatar", "http://" + server.getAddress().getHostString() + ":"
                            + server.getAddress().getPort() + "/avatar/" + user.uid);
                }
                return ok(null);
            case "new/user/get_user_info":
                JSONObject info = new JSONObject(user.info);
                info.put("uid", user.uid);
                info.put("username", user.username);
                return ok(info);
            case "new/feedback/user_feedback":
                Map<String, String> item = new TreeMap<>();
                item.put("uid", user.uid);
                item.put("content", params.get("content"));
                item.put("type_id", params.get("type_id"));
                item.put("contact_way", params.get("contact_way"));
                feedback.add(item);
                return ok(null);
            case "device/bind":
                Device device = devices.get(params.get("device_mac"));
                boolean bound = device != null && device.users.contains(user.uid);
                if (device == null) {
                    device = new Device();
                    device.id = String.valueOf(nextId++);
                    device.deviceId = "DT" + params.get("device_mac");
                    device.mac = params.get("device_mac");
                    devices.put(device.mac, device);
                }
                device.type = params.get("type");
                device.name = params.get("name");
                if (!bound) {
                    device.users.add(user.uid);
                }
                JSONObject binding = new JSONObject();
                binding.put("id", device.id);
                binding.put("device_id", device.deviceId);
                JSONObject answer = ok(binding);
                answer.put("errcode", bound ? ERR_BOUND : 0);
                return answer;
            case "device/get_user_device":
            case "device/get_device_state":
                JSONArray list = new JSONArray();
                for (Device listed : devices.values()) {
                    if (listed.users.contains(user.uid)) {
                        list.put(new JSONObject().put("id", listed.id).put("device_id", listed.deviceId).put("mac", listed.mac)
                                .put("type", listed.type).put("name", listed.name).put("status", online.contains(listed.mac) ? 1 : 0).put("switch", listed.power));
                    }
                }
                if (path.equals("device/get_device_state")) {
                    return new JSONObject().put("result", list.length() > 0 ? "1" : "0").put("data", list);
                }
                return list.length() > 0 ? ok(list) : error(ERR_NONE, "no device");
            case "device/del_user_device":
                device = deviceBy("id", params.get("id"), user);
                if (device == null) {
                    return error(ERR_NO_DEVICE, "no such device");
                }
                device.users.remove(user.uid);
                if (device.users.isEmpty()) {
                    devices.remove(device.mac);
                }
                return ok(null);
            case "device/rename":
                device = deviceBy("id", params.get("id"), user);
                if (device == null) {
                    return error(ERR_NO_DEVICE, "no such device");
                }
                device.name = params.get("name");
                return ok(null);
            case "device/share":
                device = deviceBy("id", params.get("id"), user);
                User other = users.get(params.get("mobile"));
                if (device == null || other == null) {
                    return error(ERR_NO_DEVICE, "no such device or user");
                }
                if (device.users.contains(other.uid)) {
                    return error(ERR_BOUND, "already shared");
                }
                device.users.add(other.uid);
                return ok(null);
            case "device/get_device_bind_user":
                device = deviceBy("device_id", params.get("device_id"), user);
                if (device == null) {
                    return error(ERR_NO_DEVICE, "no such device");
                }
                list = new JSONArray();
                for (String uid : device.users) {
                    list.put(new JSONObject().put("uid", uid).put("username", userByUid(uid).username));
                }
                return ok(list);
            case "device/del_device_bind_user":
                device = deviceBy("device_id", params.get("device_id"), user);
                if (device == null || !device.users.remove(params.get("del_uid"))) {
                    return error(ERR_NO_DEVICE, "no such device or user");
                }
                return ok(null);
            case "new/timer/save":
                Map<String, String> timer = timers.get(params.get("id"));
                if (timer == null) {
                    timer = new TreeMap<>();
                    timer.put("id", String.valueOf(nextId++));
                    timer.put("switch", "1");
                    timers.put(timer.get("id"), timer);
                }
                for (String field : new String[]{"type", "device_mac", "openTime", "openSwitch", "closeTime", "closeSwitch", "days"}) {
                    if (params.containsKey(field)) {
                        timer.put(field, params.get(field));
                    }
                }
                return ok(new JSONObject(timer));
            case "new/timer/get_list":
                list = new JSONArray();
                for (Map<String, String> saved : timers.values()) {
                    if (saved.get("device_mac").equals(params.get("device_mac"))) {
                        list.put(new JSONObject(saved));
                    }
                }
                return list.length() > 0 ? ok(list) : error(ERR_NONE, "no timer");
            case "new/timer/set_switch":
            case "new/timer/del":
                timer = timers.get(params.get("id"));
                if (timer == null) {
                    return error(ERR_NO_DEVICE, "no such timer");
                }
                if (path.equals("new/timer/del")) {
                    timers.remove(timer.get("id"));
                } else {
                    timer.put("switch", params.get("switch"));
                }
                return ok(null);
            default:
                return error(ERR_PARAMS, "unknown path " + path);
        }
    }

    /** The user's device whose field ("id" or "device_id") has the value. */
    private Device deviceBy(String field, String value, User user) {
        for (Device device : devices.values()) {
            if (value != null && value.equals(field.equals("id") ? device.id : device.deviceId) && device.users.contains(user.uid)) {
                return device;
            }
        }
        return null;
    }

    private boolean takeVcode(String type, String username, String vcode) {
        String code = vcodes.get(type + ":" + username);
        if (code == null || !code.equals(vcode)) {
            return false;
        }
        vcodes.remove(type + ":" + username);
        return true;
    }

    private JSONObject session(User user) throws JSONException {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, user.uid);
        JSONObject data = new JSONObject();
        data.put("uid", user.uid);
        data.put("token", token);
        return ok(data);
    }

    public synchronized User userByUid(String uid) {
        for (User user : users.values()) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject ok(Object data) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("errcode", 0);
        answer.put("errmsg", "ok");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static JSONObject error(int errcode, String errmsg) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("errcode", errcode);
        answer.put("errmsg", errmsg);
        return answer;
    }

    /** The SDK's sign: md5 of the other parameters sorted by name, "k=v" joined with '&', then "&key=" + app key. */
    private boolean checkSign(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (!param.getKey().equals("sign")) {
                sb.append(sb.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue());
            }
        }
        sb.append("&key=").append(appKey);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b & 0xff));
        }
        return md5.toString().equals(params.get("sign"));
    }

    /** The SDK's AES fields: AES/CBC/PKCS5Padding, the app key, a zero IV, Base64. */
    private String decrypt(String field) throws Exception {
        if (field == null) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        return new String(cipher.doFinal(Base64.getDecoder().decode(field)), StandardCharsets.UTF_8);
    }

    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), params, files);
            return;
        }
        String form = exchange.getRequestURI().getRawQuery();
        form = (form == null ? "" : form + "&") + new String(body, StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void readMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = text.substring(headersStart, headersEnd);
            String name = between(headers, "name=\"", "\"");
            byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=\"")) {
                files.put(name, content);
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static String between(String text, String before, String after) {
        int from = text.indexOf(before) + before.length();
        return text.substring(from, text.indexOf(after, from));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
