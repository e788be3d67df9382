/*
 * Keeps the whole service state in memory, loaded by the constructor from a JSON data file, and
 * answers each API action: call() maps an action string to a private handler that returns a Reply
 * holding a code and optional data. Every method called from outside, apart from the constructor,
 * is synchronized on the instance, so the maps and lists of users, devices, rows, events, tokens
 * and codes are shared under one lock. Rows link a user to each channel of a bound device, and
 * rowOf decides which events a user may see, count, change or be charged space for. Some actions
 * only work after an earlier one: a token from newToken is checked by checkToken, sendEmailCode
 * must store a code before register, updateEmail or checkReset use it up, and checkReset must
 * succeed before resetPwd takes effect.
 */
package cloudservice;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's cloud web service: the accounts, bound devices, events,
 * cloud space and version data it keeps in memory, and the answer to each API action.
 * Initial data comes from stubs/service-data.json; everything resets on each start.
 *
 * Reply codes (the app has an e<code> text for each one that it shows):
 *   200 ok
 *   102 unknown appid, 103 wrong secret (auth/token; the app shows nothing)
 *   104 unknown token, 105 expired token, 106 data not encoded with this token (the app fetches
 *       a new token and sends again)
 *   203 unknown action or missing parameter
 *   300 no such user (e-mail or userid); outside the login screen the app opens the login screen
 *   301 wrong password
 *   302 e-mail address already registered
 *   303 e-mail verification code wrong or expired (or no code was sent)
 *   304 captcha (picture code) wrong
 *   305 too many failed logins: log in with the captcha
 *   306 old password wrong
 *   307 not a valid e-mail address
 *   400 device (UID) unknown or not bound to this account
 *   401 device already bound to this account
 *   402 device bound to another account
 *   403 device user name or password wrong
 *   500 event not found
 *   600 feedback text empty
 */
class ServiceState {

    static final long TOKEN_TTL = Long.getLong("camapp.service.tokenTtl", 7200L);
    static final long EMAILCODE_TTL = 10 * 60 * 1000L;
    static final int PAGE = 10;

    static class User {
        int id;
        String email, pwd, firstName = "", lastName = "", sex = "", type = "Free", lang = "1001";
        double spaceTotal, spaceBase;
        int failures;
        JSONObject push;
    }

    static class Device {
        String uuid, user, pwd, devtype, version, description;
        int channels, status, cancon, sid, hd, audioin;
    }

    /** One bound channel of a device, one row of the app's device list. */
    static class Row {
        int userchid, channelid, userid, cid;
        String uuid, name;
    }

    static class Event {
        int eid, cid;
        long time;
        String uuid, type, desc, video;
        List<String> images = new ArrayList<String>();
        boolean keep, read;
    }

    static class Token {
        long expires;
        String clientid, lang;
    }

    static class Reply {
        int code;
        Object data;

        Reply(int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private String appid, secret;
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    private final List<Row> rows = new ArrayList<Row>();
    private final List<Event> events = new ArrayList<Event>();
    private final Map<String, Token> tokens = new HashMap<String, Token>();
    private final Map<String, String[]> emailCodes = new HashMap<String, String[]>();
    private final Set<String> resetAllowed = new HashSet<String>();
    private final Map<String, String> vcodes = new HashMap<String, String>();
    private final List<JSONObject> feedback = new ArrayList<JSONObject>();
    private JSONObject app, firmware;
    private int nextUser = 10001, nextRow = 1;
    String lastEmailCode;

    ServiceState(String dataFile) throws Exception {
        JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        appid = d.getString("appid");
        secret = d.getString("secret");
        app = d.getJSONObject("app");
        firmware = d.getJSONObject("firmware");
        JSONArray a = d.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = newUser(o.getString("email"), CloudService.md5(o.getString("password")));
            u.firstName = o.optString("first_name");
            u.lastName = o.optString("last_name");
            u.sex = o.optString("sex");
            u.type = o.optString("type", "Free");
            u.spaceTotal = o.optDouble("space_total", 1024);
            u.spaceBase = o.optDouble("space_used", 0);
        }
        a = d.getJSONArray("devices");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Device v = new Device();
            v.uuid = o.getString("uuid");
            v.user = o.getString("user");
            v.pwd = o.getString("pwd");
            v.devtype = o.getString("devtype");
            v.version = o.getString("version");
            v.channels = o.optInt("channels", 1);
            v.status = o.optInt("status", 1);
            v.cancon = o.optInt("cancon", 1);
            v.hd = o.optInt("hd");
            v.audioin = o.optInt("audioin");
            v.sid = i + 1;
            devices.put(v.uuid, v);
            if (o.has("owner")) {
                JSONArray names = o.getJSONArray("names");
                for (int c = 0; c < v.channels; c++) {
                    addRow(userByEmail(o.getString("owner")).id, v.uuid, c, names.getString(c));
                }
            }
        }
        a = d.getJSONArray("events");
        long now = System.currentTimeMillis() / 60000 * 60000;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Event e = new Event();
            e.eid = i + 1;
            e.uuid = o.getString("uuid");
            e.cid = o.optInt("cid", 0);
            e.type = o.getString("type");
            e.time = now - o.getLong("minutes_ago") * 60000;
            e.desc = o.optString("desc");
            e.video = o.optString("video");
            JSONArray im = o.getJSONArray("images");
            for (int k = 0; k < im.length(); k++) e.images.add(im.getString(k));
            e.keep = o.optBoolean("keep");
            e.read = o.optBoolean("read");
            events.add(e);
        }
    }

    // ---- tokens and request checks ----

    synchronized JSONObject newToken(String appid, String secret, String clientid, String lang) {
        JSONObject r = new JSONObject();
        try {
            if (!this.appid.equals(appid)) return r.put("code", 102);
            if (!this.secret.equals(secret)) return r.put("code", 103);
            String t = CloudService.md5(clientid + random.nextLong() + System.nanoTime());
            Token k = new Token();
            k.expires = System.currentTimeMillis() + TOKEN_TTL * 1000;
            k.clientid = clientid;
            k.lang = lang;
            tokens.put(t, k);
            return r.put("code", 200).put("data", new JSONObject().put("token", t).put("expires", String.valueOf(TOKEN_TTL)));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** 0 when the token may be used, else the reply code. */
    synchronized int checkToken(String token) {
        Token k = token == null ? null : tokens.get(token);
        if (k == null) return 104;
        return k.expires < System.currentTimeMillis() ? 105 : 0;
    }

    synchronized String lang(String token) {
        Token k = tokens.get(token);
        return k == null ? null : k.lang;
    }

    synchronized void expireTokens() {
        for (Token k : tokens.values()) k.expires = 0;
    }

    synchronized JSONObject pushBinding(String email) {
        User u = userByEmail(email);
        return u == null ? null : u.push;
    }

    synchronized String newVcode(String clientid) {
        String code = String.format("%04d", random.nextInt(10000));
        vcodes.put(clientid, code);
        return code;
    }

    synchronized String vcode(String clientid) {
        return vcodes.get(clientid);
    }

    synchronized String emailCode(String email) {
        String[] c = emailCodes.get(email.toLowerCase(Locale.US));
        return c == null ? null : c[0];
    }

    synchronized boolean hasImage(String file) {
        for (Event e : events) {
            for (String f : e.images) if (file.equals(f) || file.equals("t_" + f)) return true;
        }
        return false;
    }

    synchronized boolean hasVideo(String file) {
        for (Event e : events) if (file.equals(e.video)) return true;
        return false;
    }

    /** Bytes of an update package named in app/firmware data, or null. */
    synchronized byte[] download(String file) throws JSONException {
        int size = -1;
        if (file.equals(app.getString("file"))) size = app.getInt("size");
        for (java.util.Iterator<String> it = firmware.keys(); it.hasNext(); ) {
            JSONObject f = firmware.getJSONObject(it.next());
            if (file.equals(f.getString("file"))) size = f.getInt("size");
        }
        if (size < 0) return null;
        // The returned bytes are generated rather than read from a real package: the length comes
        // from the "size" in the app or firmware data and each byte is (i * 31 + name length) cut
        // to a byte, so for a file name of 5 characters the bytes start 5, 36, 67.
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + file.length());
        return b;
    }

    // ---- the API ----

    synchronized Reply call(String action, JSONObject p, String token) throws JSONException {
        switch (action) {
            case "user/login_ex": return login(p, false);
            case "user/login_with_vcode_ex": return login(p, true);
            case "user/get_emailcode": return sendEmailCode(p, false);
            case "user/get_emailcode_reset_ex": return sendEmailCode(p, true);
            case "user/reg_ex": return register(p);
            case "user/check_emailcode_reset_ex": return checkReset(p);
            case "user/check_emailcode": return new Reply(emailCodeOk(p.optString("email"), p.optString("vcode")) ? 200 : 303, null);
            case "user/reset_pwd_ex": return resetPwd(p);
            case "user/get_userinfo_ex": return userinfo(p);
            case "user/update_userinfo_ex": return updateUserinfo(p);
            case "user/update_email": return updateEmail(p);
            case "user/change_pwd": return changePwd(p);
            case "user/logout": tokens.remove(token); return ok(null);
            case "user/bindpush": return bindPush(p, true);
            case "user/unbindpush": return bindPush(p, false);
            case "user/getspace": return space(p);
            case "device/get_cid_list": return cidList(p);
            case "device/get_list": return deviceList(p);
            case "device/bind": return bind(p);
            case "device/update": return rename(p);
            case "device/unbind": return unbind(p);
            case "event/total": return eventTotal(p);
            case "event/get_list": return eventList(p);
            case "event/update_keep": return updateEvent(p, "keep");
            case "event/update_status": return updateEvent(p, "read");
            case "event/delete": return updateEvent(p, "delete");
            case "event/update_status_all": return readAll(p);
            case "event/get_detail": return eventDetail(p);
            case "sys/update": return update(p);
            case "sys/change_lang": tokens.get(token).lang = p.optString("lang"); return ok(null);
            case "sys/feedback": return feedback(p);
            default: return new Reply(203, null);
        }
    }

    private Reply login(JSONObject p, boolean withVcode) throws JSONException {
        User u = userByEmail(p.optString("email"));
        if (u == null) return new Reply(300, null);
        if (withVcode) {
            String code = vcodes.remove(p.optString("clientid"));
            if (code == null || !code.equalsIgnoreCase(p.optString("vcode"))) return new Reply(304, null);
        } else if (u.failures >= 3) {
            return new Reply(305, null);
        }
        if (!u.pwd.equalsIgnoreCase(p.optString("pwd"))) {
            u.failures++;
            return new Reply(301, null);
        }
        u.failures = 0;
        return ok(new JSONObject().put("userid", u.id).put("email", u.email).put("type", u.type)
                .put("space_total", mb(u.spaceTotal) + " MB").put("space", mb(used(u)) + " MB"));
    }

    private Reply sendEmailCode(JSONObject p, boolean reset) {
        String email = p.optString("email").trim().toLowerCase(Locale.US);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return new Reply(307, null);
        if (reset && userByEmail(email) == null) return new Reply(300, null);
        if (!reset && userByEmail(email) != null) return new Reply(302, null);
        // No mail is sent here: the six-digit code only goes to standard output and to
        // lastEmailCode, where a test can read it, and is kept with its creation time for the
        // ten-minute check in emailCodeOk.
        String code = String.format("%06d", random.nextInt(1000000));
        emailCodes.put(email, new String[] {code, String.valueOf(System.currentTimeMillis())});
        lastEmailCode = code;
        System.out.println("EMAILCODE " + email + " " + code);
        return ok(null);
    }

    /** True when vcode is the unexpired code last mailed to email. */
    private boolean emailCodeOk(String email, String vcode) {
        String[] c = emailCodes.get(email.trim().toLowerCase(Locale.US));
        return c != null && c[0].equals(vcode) && System.currentTimeMillis() - Long.parseLong(c[1]) <= EMAILCODE_TTL;
    }

    /** True (and the code used up) when vcode is the unexpired code last mailed to email. */
    private boolean useEmailCode(String email, String vcode) {
        if (!emailCodeOk(email, vcode)) return false;
        emailCodes.remove(email.trim().toLowerCase(Locale.US));
        return true;
    }

    private Reply register(JSONObject p) throws JSONException {
        String email = p.optString("email").trim();
        if (userByEmail(email) != null) return new Reply(302, null);
        if (!useEmailCode(email, p.optString("vcode"))) return new Reply(303, null);
        User u = newUser(email, p.optString("pwd").toLowerCase(Locale.US));
        u.spaceTotal = 1024;
        return ok(new JSONObject().put("userid", u.id).put("email", CloudService.urlEncode(u.email)));
    }

    private Reply checkReset(JSONObject p) {
        String email = p.optString("email").trim();
        if (userByEmail(email) == null) return new Reply(300, null);
        if (!useEmailCode(email, p.optString("vcode"))) return new Reply(303, null);
        resetAllowed.add(email.toLowerCase(Locale.US));
        return ok(null);
    }

    private Reply resetPwd(JSONObject p) {
        String email = p.optString("email").trim();
        User u = userByEmail(email);
        if (u == null) return new Reply(300, null);
        if (!resetAllowed.remove(email.toLowerCase(Locale.US))) return new Reply(303, null);
        u.pwd = p.optString("newpwd").toLowerCase(Locale.US);
        u.failures = 0;
        return ok(null);
    }

    private Reply userinfo(JSONObject p) throws JSONException {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        return ok(new JSONObject().put("email", CloudService.urlEncode(u.email))
                .put("last_name", CloudService.urlEncode(u.lastName)).put("first_name", CloudService.urlEncode(u.firstName))
                .put("sex", CloudService.urlEncode(u.sex)));
    }

    private Reply updateUserinfo(JSONObject p) {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        if (p.has("last_name")) u.lastName = p.optString("last_name");
        if (p.has("first_name")) u.firstName = p.optString("first_name");
        if (p.has("name")) u.firstName = p.optString("name");
        if (p.has("sex")) u.sex = p.optString("sex");
        return ok(null);
    }

    private Reply updateEmail(JSONObject p) {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        String email = p.optString("email").trim();
        if (userByEmail(email) != null) return new Reply(302, null);
        if (!useEmailCode(email, p.optString("vcode"))) return new Reply(303, null);
        u.email = email;
        return ok(null);
    }

    private Reply changePwd(JSONObject p) {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        if (!u.pwd.equalsIgnoreCase(p.optString("oldpwd"))) return new Reply(306, null);
        u.pwd = p.optString("newpwd").toLowerCase(Locale.US);
        return ok(null);
    }

    private Reply bindPush(JSONObject p, boolean bind) {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        u.push = bind ? p : null;
        return ok(null);
    }

    private Reply space(JSONObject p) throws JSONException {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        return ok(new JSONObject().put("total", mb(u.spaceTotal)).put("used", mb(used(u))));
    }

    // ---- devices ----

    private Reply cidList(JSONObject p) throws JSONException {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        JSONArray a = new JSONArray();
        for (Row r : rows) {
            if (r.userid != u.id) continue;
            Device v = devices.get(r.uuid);
            int unread = 0;
            for (Event e : events) if (e.uuid.equals(r.uuid) && e.cid == r.cid && !e.read) unread++;
            a.put(new JSONObject().put("name", r.name).put("uuid", r.uuid).put("cid", r.cid).put("user", v.user)
                    .put("pwd", v.pwd).put("cancon", v.cancon).put("devtype", v.devtype).put("eventcount", unread)
                    .put("channelid", r.channelid).put("userchid", r.userchid).put("sid", v.sid).put("status", v.status)
                    .put("hd", v.hd).put("audioin", v.audioin));
        }
        return ok(a);
    }

    private Reply deviceList(JSONObject p) throws JSONException {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        JSONArray a = new JSONArray();
        Set<String> seen = new HashSet<String>();
        for (Row r : rows) {
            if (r.userid != u.id || !seen.add(r.uuid)) continue;
            Device v = devices.get(r.uuid);
            JSONObject f = firmware.optJSONObject(v.devtype);
            a.put(new JSONObject().put("uuid", v.uuid).put("devtype", v.devtype).put("dev_version", v.version)
                    .put("version", v.version).put("versionname", f == null ? v.version : f.getString("version"))
                    .put("description", f == null ? "" : f.getString("description")).put("status", v.status));
        }
        return ok(a);
    }

    private Reply bind(JSONObject p) {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        Device v = null;
        for (Device d : devices.values()) if (d.uuid.equalsIgnoreCase(p.optString("uuid").trim())) v = d;
        if (v == null) return new Reply(400, null);
        for (Row r : rows) {
            if (r.uuid.equals(v.uuid)) return new Reply(r.userid == u.id ? 401 : 402, null);
        }
        if (!credentialsOk(v, p)) return new Reply(403, null);
        String name = p.optString("name", "IPC");
        for (int c = 0; c < v.channels; c++) addRow(u.id, v.uuid, c, v.channels > 1 ? name + "-" + (c + 1) : name);
        return ok(null);
    }

    private Reply rename(JSONObject p) {
        for (Row r : rows) {
            if (r.userid == p.optInt("userid", -1) && r.uuid.equals(p.optString("uuid"))
                    && String.valueOf(r.userchid).equals(p.optString("userchid"))) {
                r.name = p.optString("name");
                return ok(null);
            }
        }
        return new Reply(users.containsKey(p.optInt("userid", -1)) ? 400 : 300, null);
    }

    private Reply unbind(JSONObject p) {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        Device v = devices.get(p.optString("uuid"));
        boolean bound = false;
        for (Row r : rows) bound |= r.userid == u.id && v != null && r.uuid.equals(v.uuid);
        if (!bound) return new Reply(400, null);
        if (!credentialsOk(v, p)) return new Reply(403, null);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).userid == u.id && rows.get(i).uuid.equals(v.uuid)) rows.remove(i);
        }
        return ok(null);
    }

    /** The app sends an empty user and password when the owner acts from the device list. */
    private boolean credentialsOk(Device v, JSONObject p) {
        String user = p.optString("user"), pwd = p.optString("pwd");
        return user.isEmpty() && pwd.isEmpty() || v.user.equals(user) && v.pwd.equals(pwd);
    }

    // ---- events ----

    private Reply eventTotal(JSONObject p) throws JSONException {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        int n = 0;
        for (Event e : events) if (!e.read && rowOf(u.id, e) != null) n++;
        return ok(new JSONObject().put("new", n));
    }

    private Reply eventList(JSONObject p) throws JSONException {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        String uuid = p.optString("uuid"), type = p.optString("type"), date = p.optString("date");
        int channelid = p.optInt("channelid", -1), tz = p.optInt("timezone", 0);
        long etime = p.optLong("etime", 0) * 1000;
        boolean older = "0".equals(p.optString("direction"));
        List<Event> found = new ArrayList<Event>();
        for (Event e : events) {
            Row r = rowOf(u.id, e);
            if (r == null) continue;
            if (!uuid.isEmpty() && !uuid.equals(e.uuid)) continue;
            if (channelid >= 0 && channelid != r.channelid) continue;
            if (!type.isEmpty() && !type.equals("100000") && !type.equals(e.type)) continue;
            if (!date.isEmpty() && !date.equals("1000")
                    && e.time < System.currentTimeMillis() - Long.parseLong(date) * 24 * 3600 * 1000) continue;
            if (p.optInt("keep") == 1 && !e.keep) continue;
            if (etime > 0 && (older ? e.time >= etime : e.time <= etime)) continue;
            found.add(e);
        }
        found.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.eid - a.eid);
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(tz >= 0 ? "GMT+" + tz : "GMT" + tz));
        JSONArray a = new JSONArray();
        for (Event e : found.subList(0, Math.min(PAGE, found.size()))) {
            a.put(new JSONObject().put("eid", e.eid).put("uuid", e.uuid).put("channelid", rowOf(u.id, e).channelid)
                    .put("name", rowOf(u.id, e).name).put("type", e.type).put("time", f.format(new Date(e.time)))
                    .put("etime", String.valueOf(e.time / 1000)).put("desc", e.desc)
                    .put("img", e.images.isEmpty() ? "" : e.images.get(0)).put("video", e.video)
                    .put("iskeep", e.keep ? 1 : 0).put("status", e.read ? 1 : 0));
        }
        return ok(a);
    }

    /** The event list screen sends the event id as "channelid", the detail screen as "eid". */
    private Reply updateEvent(JSONObject p, String what) {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        Event e = event(u, p.has("eid") ? p.optInt("eid") : p.optInt("channelid", -1));
        if (e == null) return new Reply(500, null);
        if (what.equals("keep")) e.keep = p.optInt("iskeep") == 1;
        else if (what.equals("read")) e.read = p.optInt("status", 1) == 1;
        else events.remove(e);
        return ok(null);
    }

    private Reply readAll(JSONObject p) {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        int channelid = p.optInt("channelid", -1);
        for (Event e : events) {
            Row r = rowOf(u.id, e);
            if (r != null && r.uuid.equals(p.optString("uuid")) && (channelid < 0 || channelid == r.channelid)) {
                e.read = p.optInt("status", 1) == 1;
            }
        }
        return ok(null);
    }

    private Reply eventDetail(JSONObject p) throws JSONException {
        User u = users.get(p.optInt("userid", -1));
        if (u == null) return new Reply(300, null);
        Event e = event(u, p.optInt("eid", -1));
        if (e == null) return new Reply(500, null);
        JSONArray a = new JSONArray();
        for (String f : e.images) a.put(new JSONObject().put("thumb", "t_" + f).put("img", f).put("isvideo", 0));
        return ok(new JSONObject().put("eid", e.eid).put("vurl", a));
    }

    // ---- system ----

    private Reply update(JSONObject p) throws JSONException {
        String apptype = p.optString("apptype");
        JSONObject latest = apptype.equals("0") ? app : firmware.optJSONObject(apptype);
        if (latest == null) return new Reply(203, null);
        long current = digits(p.optString("vs")), newest = digits(latest.getString("version"));
        JSONObject r = new JSONObject().put("version", latest.getString("version"));
        if (current >= newest) return ok(r.put("vercode", 702).put("description", ""));
        return ok(r.put("vercode", 701).put("description", latest.getString("description")).put("size", latest.getInt("size"))
                .put("downurl", "http://app.service.camapp.example/download/" + latest.getString("file")));
    }

    private Reply feedback(JSONObject p) {
        if (!users.containsKey(p.optInt("userid", -1))) return new Reply(300, null);
        if (p.optString("content").trim().isEmpty()) return new Reply(600, null);
        feedback.add(p);
        System.out.println("FEEDBACK " + p.optInt("userid") + " " + p.optString("content"));
        return ok(null);
    }

    // ---- helpers ----

    private static Reply ok(Object data) {
        return new Reply(200, data);
    }

    private User newUser(String email, String pwdMd5) {
        User u = new User();
        u.id = nextUser++;
        u.email = email;
        u.pwd = pwdMd5;
        users.put(u.id, u);
        return u;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private void addRow(int userid, String uuid, int cid, String name) {
        Row r = new Row();
        r.userid = userid;
        r.uuid = uuid;
        r.cid = cid;
        r.name = name;
        r.channelid = 100 + nextRow;
        r.userchid = nextRow++;
        rows.add(r);
    }

    private Row rowOf(int userid, Event e) {
        for (Row r : rows) if (r.userid == userid && r.uuid.equals(e.uuid) && r.cid == e.cid) return r;
        return null;
    }

    private Event event(User u, int eid) {
        for (Event e : events) if (e.eid == eid && rowOf(u.id, e) != null) return e;
        return null;
    }

    /** Space taken: the account's base plus 0.2 MB per event image and 1.5 MB per video. */
    private double used(User u) {
        double mb = u.spaceBase;
        for (Event e : events) {
            if (rowOf(u.id, e) != null) mb += e.images.size() * 0.2 + (e.video.isEmpty() ? 0 : 1.5);
        }
        return mb;
    }

    private static double mb(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** "V1.2.3" -> 123, "7" -> 7. */
    private static long digits(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }
}
