/*
 * Stands in for the data and the business rules of the app's remote service: every (path, res)
 * the app sends, answered from the data file /notestub/data.json and the state kept while the
 * server runs (users, points, purchases, reads, phones, SMS codes and WeChat bindings).
 */
package notestub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The state of the note service and one answer per route. Lists answer status 0 with a possibly
 * empty payload; a lookup of an unknown student or note answers status 1.
 */
class NoteStore {

    private static final AtomicInteger OUTBOX_SEQ = new AtomicInteger();

    private final Random random = new Random();
    private JsonArray parents;
    private JsonArray provinces;
    private final Map<String, JsonObject> notes = new LinkedHashMap<>();
    private final Map<String, JsonObject> students = new LinkedHashMap<>();
    /** stuId → bought note ids, in the order bought. */
    private final Map<String, List<String>> purchases = new HashMap<>();
    /** phone → the last SMS code sent to it. */
    private final Map<String, Integer> smsCodes = new HashMap<>();

    NoteStore() {
        reset();
    }

    synchronized void reset() {
        JsonObject data = new Gson().fromJson(NoteServer.resource("/notestub/data.json"), JsonObject.class);
        parents = data.getAsJsonArray("courseTypes");
        provinces = data.getAsJsonArray("provinces");
        notes.clear();
        for (JsonElement e : data.getAsJsonArray("notes")) {
            notes.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        students.clear();
        for (JsonElement e : data.getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("deviceToken", "");
            students.put(str(s, "id"), s);
        }
        purchases.clear();
        smsCodes.clear();
    }

    /**
     * The envelope for one request: path and res echoed, status and payload from the route.
     */
    synchronized JsonObject handle(String path, String res, JsonObject p) {
        JsonObject answer;
        switch (path + "/" + res) {
            case "CmCourseMgr/GetCourseType": answer = courseTypes(); break;
            case "ExamNoteMgr/GetExamNoteType": answer = noteTypes(p); break;
            case "ExamNoteMgr/GetExamNoteList": answer = noteList(p); break;
            case "ExamNoteMgr/GetStuExamNote": answer = boughtNotes(p); break;
            case "ExamNoteMgr/GetExamNoteDescript": answer = noteIntro(p); break;
            case "ExamNoteMgr/GetRandomExamNoteList": answer = randomNotes(p); break;
            case "ExamNoteMgr/BuyExamNote": answer = buyNote(p); break;
            case "ExamNoteMgr/GetExamNoteDetail": answer = noteDetail(p); break;
            case "ExamNoteMgr/ExamNoteSendEmail": answer = sendEmail(p); break;
            case "SmStudentMgr/GetStuPoint": answer = points(p); break;
            case "SmStudentMgr/ModifyStuPoint": answer = modifyPoints(p); break;
            case "SmStudentMgr/StudentLogin": answer = login(p); break;
            case "SmStudentMgr/StudentLoginUserWeiXin": answer = weixinLogin(p); break;
            case "SmStudentMgr/checkuserName": answer = checkUserName(p); break;
            case "SmStudentMgr/StuRegister": answer = register(p); break;
            case "SmStudentMgr/StudentModifyPwd": answer = modifyPwd(p); break;
            case "SmStudentMgr/StudentChangePwd": answer = changePwd(p); break;
            case "SmStudentMgr/StudentChangePhoneNum": answer = changePhone(p); break;
            case "SmStudentMgr/checkphone": answer = checkPhone(p); break;
            case "SmStudentMgr/StuPhoneExist": answer = phoneExists(p); break;
            case "SmStudentMgr/StudentBindWeiXin": answer = bindWeixin(p); break;
            case "BaAppSettingMgr/UcsSendSms": answer = sendSms(p); break;
            case "BaAppSettingMgr/GetProviceCity": answer = reply(0, provinces.deepCopy()); break;
            default: answer = reply(1, new JsonArray()); break;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("path", path);
        envelope.addProperty("res", res);
        envelope.add("status", answer.get("status"));
        envelope.add("payload", answer.get("payload"));
        return envelope;
    }

    // ---- courses and notes

    /** Every course as {type (its parent's name), id, name, parent, order}, grouped by parent. */
    private JsonObject courseTypes() {
        JsonArray list = new JsonArray();
        for (JsonElement pe : parents) {
            JsonObject parent = pe.getAsJsonObject();
            JsonArray courses = parent.getAsJsonArray("courses");
            for (int i = 0; i < courses.size(); i++) {
                JsonObject c = courses.get(i).getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("type", str(parent, "name"));
                item.addProperty("id", str(c, "id"));
                item.addProperty("name", str(c, "name"));
                item.addProperty("parent", str(parent, "id"));
                item.addProperty("order", i + 1);
                list.add(item);
            }
        }
        return reply(0, list);
    }

    private JsonObject noteTypes(JsonObject p) {
        String courseId = str(p, "courseTypeId");
        for (JsonElement pe : parents) {
            for (JsonElement ce : pe.getAsJsonObject().getAsJsonArray("courses")) {
                if (str(ce.getAsJsonObject(), "id").equals(courseId)) {
                    return reply(0, ce.getAsJsonObject().getAsJsonArray("noteTypes").deepCopy());
                }
            }
        }
        return reply(0, new JsonArray());
    }

    /** noteTag 1 newest first, 2 best notes only (newest first), 3 most read first; then one page. */
    private JsonObject noteList(JsonObject p) {
        List<JsonObject> found = notesOf(str(p, "courseTypeId"), str(p, "noteTypeId"));
        int tag = num(p, "noteTag");
        if (tag == 2) {
            found.removeIf(n -> !n.get("isBest").getAsBoolean());
        }
        if (tag == 3) {
            found.sort(Comparator.comparingInt((JsonObject n) -> num(n, "readNum")).reversed());
        } else {
            found.sort(Comparator.comparing((JsonObject n) -> str(n, "createTime")).reversed());
        }
        int page = Math.max(1, num(p, "page"));
        int size = num(p, "pagecount") > 0 ? num(p, "pagecount") : 10;
        int from = (page - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            list.add(listItem(found.get(i), str(p, "stuId")));
        }
        return reply(0, list);
    }

    /** The student's bought notes, the last bought first. */
    private JsonObject boughtNotes(JsonObject p) {
        String stuId = str(p, "stuId");
        List<String> ids = new ArrayList<>(purchases.getOrDefault(stuId, new ArrayList<>()));
        Collections.reverse(ids);
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(listItem(notes.get(id), stuId));
        }
        return reply(0, list);
    }

    private JsonObject randomNotes(JsonObject p) {
        List<JsonObject> found = notesOf(str(p, "courseTypeId"), str(p, "noteTypeId"));
        Collections.shuffle(found, random);
        JsonArray list = new JsonArray();
        for (int i = 0; i < found.size() && i < num(p, "showCount"); i++) {
            list.add(listItem(found.get(i), str(p, "stuId")));
        }
        return reply(0, list);
    }

    private JsonObject noteIntro(JsonObject p) {
        JsonObject n = notes.get(str(p, "noteId"));
        if (n == null) {
            return reply(1, new JsonArray());
        }
        return reply(0, pick(n, "id", "title", "descript", "readNum", "point"));
    }

    /** The note's HTML; each call counts one more read. */
    private JsonObject noteDetail(JsonObject p) {
        JsonObject n = notes.get(str(p, "noteId"));
        if (n == null) {
            return reply(1, new JsonArray());
        }
        n.addProperty("readNum", num(n, "readNum") + 1);
        return reply(0, pick(n, "id", "title", "content", "readNum", "point", "descript"));
    }

    /**
     * Deducts the points the request names and records the purchase; a note bought before costs
     * nothing again. ret false for an unknown student or note, or too few points.
     */
    private JsonObject buyNote(JsonObject p) {
        JsonObject s = students.get(str(p, "stuId"));
        String noteId = str(p, "noteId");
        int point = num(p, "point");
        if (s == null || !notes.containsKey(noteId) || point < 0) {
            return ret(false);
        }
        List<String> bought = purchases.computeIfAbsent(str(s, "id"), k -> new ArrayList<>());
        if (bought.contains(noteId)) {
            return ret(true);
        }
        if (num(s, "point") < point) {
            return ret(false);
        }
        s.addProperty("point", num(s, "point") - point);
        bought.add(noteId);
        return ret(true);
    }

    /** Writes the mail (To, Subject: the note title, the note as HTML) into the outbox. */
    private JsonObject sendEmail(JsonObject p) {
        JsonObject n = notes.get(str(p, "noteId"));
        String email = str(p, "email");
        if (n == null || email.isEmpty()) {
            return ret(false);
        }
        String mail = "To: " + email + "\n"
                + "Subject: " + str(n, "title") + "\n"
                + "Content-Type: text/html; charset=UTF-8\n\n"
                + "<html><head><meta charset=\"utf-8\"><title>" + str(n, "title") + "</title></head><body>"
                + str(n, "content") + "</body></html>\n";
        writeOutbox("mail", ".eml", mail);
        return ret(true);
    }

    private List<JsonObject> notesOf(String courseId, String noteTypeId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject n : notes.values()) {
            if ((courseId.isEmpty() || str(n, "courseTypeId").equals(courseId))
                    && (noteTypeId.isEmpty() || str(n, "noteTypeId").equals(noteTypeId))) {
                found.add(n);
            }
        }
        return found;
    }

    private JsonObject listItem(JsonObject n, String stuId) {
        JsonObject item = pick(n, "id", "title", "createTime", "readNum", "descript", "isBest");
        item.addProperty("isBuy", purchases.getOrDefault(stuId, Collections.emptyList()).contains(str(n, "id")));
        return item;
    }

    // ---- students

    private JsonObject points(JsonObject p) {
        JsonObject s = students.get(str(p, "stuId"));
        if (s == null) {
            return reply(1, new JsonArray());
        }
        return reply(0, pick(s, "point"));
    }

    /** opt 1 adds point, any other opt subtracts it (refused when the student has fewer). */
    private JsonObject modifyPoints(JsonObject p) {
        JsonObject s = students.get(str(p, "stuId"));
        int point = num(p, "point");
        if (s == null || point < 0) {
            return ret(false);
        }
        int now = num(s, "point") + (num(p, "opt") == 1 ? point : -point);
        if (now < 0) {
            return ret(false);
        }
        s.addProperty("point", now);
        return ret(true);
    }

    private JsonObject login(JsonObject p) {
        JsonObject s = byField("userName", str(p, "name"));
        // A student made by a WeChat binding has no password until one is set by phone.
        if (s == null || str(p, "pwd").isEmpty() || !str(s, "pwd").equals(str(p, "pwd"))) {
            return reply(1, new JsonArray());
        }
        s.addProperty("deviceToken", str(p, "deviceToken"));
        return reply(0, user(s));
    }

    /** status 0 with the student bound to the openId, 2 when no student is bound to it. */
    private JsonObject weixinLogin(JsonObject p) {
        JsonObject s = byField("openId", str(p, "openId"));
        return s == null ? reply(2, new JsonArray()) : reply(0, user(s));
    }

    private JsonObject checkUserName(JsonObject p) {
        boolean taken = byField("userName", str(p, "userName")) != null;
        return reply(0, codeMsg(taken ? 1 : 0, taken ? "用户名已存在" : "用户名可用"));
    }

    /** status 1 when a field is empty, the name is taken or the phone is registered already. */
    private JsonObject register(JsonObject p) {
        String name = str(p, "userName");
        String phone = str(p, "phone");
        String msg = null;
        if (name.isEmpty() || str(p, "pwd").isEmpty()) {
            msg = "用户名和密码不能为空";
        } else if (byField("userName", name) != null) {
            msg = "用户名已存在";
        } else if (byField("phoneNum", phone) != null) {
            msg = "手机号已注册";
        }
        JsonObject item = new JsonObject();
        if (msg != null) {
            item.addProperty("msg", msg);
            return reply(1, item);
        }
        JsonObject s = newStudent(name, str(p, "pwd"), phone);
        item.addProperty("userId", str(s, "id"));
        item.addProperty("msg", "注册成功");
        return reply(0, item);
    }

    /** status 0 changed, 2 old password wrong, 1 unknown user or empty new password. */
    private JsonObject modifyPwd(JsonObject p) {
        JsonObject s = students.get(str(p, "userId"));
        if (s == null || str(p, "newPwd").isEmpty()) {
            return reply(1, msg("修改密码失败"));
        }
        if (!str(s, "pwd").equals(str(p, "oldPwd"))) {
            return reply(2, msg("旧密码错误"));
        }
        s.addProperty("pwd", str(p, "newPwd"));
        return reply(0, msg("修改密码成功"));
    }

    /** status 0 changed, 2 no student with that phone, 1 empty password. */
    private JsonObject changePwd(JsonObject p) {
        JsonObject s = byField("phoneNum", str(p, "phoneNum"));
        if (s == null) {
            return reply(2, msg("学员信息不存在"));
        }
        if (str(p, "pwd").isEmpty()) {
            return reply(1, msg("密码不能为空"));
        }
        s.addProperty("pwd", str(p, "pwd"));
        return reply(0, msg("修改成功"));
    }

    /** ret false for an unknown student, an empty phone or one another student uses. */
    private JsonObject changePhone(JsonObject p) {
        JsonObject s = students.get(str(p, "id"));
        String phone = str(p, "phonenum");
        JsonObject owner = byField("phoneNum", phone);
        if (s == null || phone.isEmpty() || (owner != null && owner != s)) {
            return ret(false);
        }
        s.addProperty("phoneNum", phone);
        return ret(true);
    }

    private JsonObject checkPhone(JsonObject p) {
        boolean registered = byField("phoneNum", str(p, "phone")) != null;
        return reply(0, codeMsg(registered ? 1 : 0, registered ? "手机号已注册" : "手机号未注册"));
    }

    private JsonObject phoneExists(JsonObject p) {
        return ret(byField("phoneNum", str(p, "phone")) != null);
    }

    /**
     * Binds the openId to the student with that phone, or makes a new student (name from the
     * WeChat name, made unique) with that phone, province and city. An openId belongs to one
     * student, so an earlier binding of it is dropped.
     */
    private JsonObject bindWeixin(JsonObject p) {
        String openId = str(p, "openId");
        String phone = str(p, "phone");
        if (openId.isEmpty() || phone.isEmpty()) {
            return reply(1, new JsonArray());
        }
        JsonObject s = byField("phoneNum", phone);
        if (s == null) {
            String base = str(p, "name").trim().isEmpty() ? "微信用户" : str(p, "name").trim();
            String name = base;
            for (int i = 2; byField("userName", name) != null; i++) {
                name = base + i;
            }
            s = newStudent(name, "", phone);
            s.addProperty("stuHeadPic", str(p, "pic"));
            s.addProperty("proviceId", str(p, "proviceId"));
            s.addProperty("cityId", str(p, "cityId"));
        }
        for (JsonObject other : students.values()) {
            if (str(other, "openId").equals(openId)) {
                other.addProperty("openId", "");
            }
        }
        s.addProperty("openId", openId);
        return reply(0, user(s));
    }

    private JsonObject newStudent(String name, String pwd, String phone) {
        JsonObject s = new JsonObject();
        s.addProperty("id", UUID.randomUUID().toString().toUpperCase());
        s.addProperty("userName", name);
        s.addProperty("pwd", pwd);
        s.addProperty("phoneNum", phone);
        s.addProperty("point", 0);
        s.addProperty("stuSex", "");
        s.addProperty("stuHeadPic", "");
        s.addProperty("openId", "");
        s.addProperty("proviceId", "");
        s.addProperty("cityId", "");
        s.addProperty("deviceToken", "");
        students.put(str(s, "id"), s);
        return s;
    }

    /** The user record of LoginEntity.PayloadBean. */
    private JsonObject user(JsonObject s) {
        return pick(s, "id", "userName", "phoneNum", "stuSex", "stuHeadPic", "deviceToken");
    }

    /** The student whose field equals value; none for an empty value. */
    private JsonObject byField(String field, String value) {
        if (value.isEmpty()) {
            return null;
        }
        for (JsonObject s : students.values()) {
            if (str(s, field).equals(value)) {
                return s;
            }
        }
        return null;
    }

    // ---- settings

    /** A random 6-digit code, kept for the phone, the message written into the outbox. */
    private JsonObject sendSms(JsonObject p) {
        String phone = str(p, "phoneNum");
        if (phone.isEmpty()) {
            return reply(1, new JsonArray());
        }
        int code = 100000 + random.nextInt(900000);
        smsCodes.put(phone, code);
        writeOutbox("sms", ".txt", "To: " + phone + "\n"
                + "Message: 您的验证码是" + code + "，5分钟内有效，请勿泄露。\n");
        JsonObject item = new JsonObject();
        item.addProperty("value", code);
        item.addProperty("msg", "验证码已发送");
        return reply(0, item);
    }

    private static void writeOutbox(String kind, String suffix, String text) {
        File dir = NoteServer.outbox();
        dir.mkdirs();
        File file = new File(dir, kind + "-" + System.currentTimeMillis() + "-" + OUTBOX_SEQ.incrementAndGet() + suffix);
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- small helpers

    private static JsonObject reply(int status, JsonElement payload) {
        JsonArray list;
        if (payload.isJsonArray()) {
            list = payload.getAsJsonArray();
        } else {
            list = new JsonArray();
            list.add(payload);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.add("payload", list);
        return answer;
    }

    private static JsonObject ret(boolean ret) {
        JsonObject item = new JsonObject();
        item.addProperty("ret", ret);
        return reply(0, item);
    }

    private static JsonObject msg(String msg) {
        JsonObject item = new JsonObject();
        item.addProperty("msg", msg);
        return item;
    }

    private static JsonObject codeMsg(int code, String msg) {
        JsonObject item = msg(msg);
        item.addProperty("code", code);
        return item;
    }

    private static JsonObject pick(JsonObject from, String... fields) {
        JsonObject item = new JsonObject();
        for (String f : fields) {
            if (from.has(f)) {
                item.add(f, from.get(f).deepCopy());
            }
        }
        return item;
    }

    /** The field as text; "" when it is missing or null. */
    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
