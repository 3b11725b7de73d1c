package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend, which can't be had here. It serves the four hosts the app
 * names (the app reaches it through the JVM's http.proxyHost / http.proxyPort, so it routes by
 * path), works on the question bank in stubs/backend/bank.json, keeps sign-ups (with their
 * password) and answers in memory and computes every reply from them. A user is known by the
 * phone and device id that the app sends with each request; nobody is VIP.
 */
public class BackendServer implements HttpHandler {

    private static final int PAGE_SIZE = 5;

    private final HttpServer mServer;
    private final JSONArray mCategories;
    private final List<JSONObject> mQuestions = new ArrayList<>();
    private final Random mRandom = new SecureRandom();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, String> mSms = new HashMap<>();
    private final Map<String, String> mDevices = new LinkedHashMap<>();
    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> mAnswers = new HashMap<>();
    private final Map<String, Set<String>> mWrong = new HashMap<>();

    private BackendServer(int port) throws IOException {
        JSONObject bank = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/backend/bank.json").toPath()), "UTF-8"));
        mCategories = bank.getJSONArray("categories");
        for (int i = 0; i < bank.getJSONArray("questions").size(); i++) {
            mQuestions.add(bank.getJSONArray("questions").getJSONObject(i));
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The last SMS sent to the phone, as the phone would show it. */
    public synchronized String lastSms(String phone) {
        return mSms.get(phone);
    }

    /** The password the phone signed up with, if it gave one. */
    public synchronized String passwordOf(String phone) {
        return mPasswords.get(phone);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(readBody(exchange.getRequestBody()), params);
        String body;
        String contentType = "application/json; charset=UTF-8";
        if (path.equals("/terms") || path.equals("/site/privacy")) {
            contentType = "text/html; charset=UTF-8";
            body = "<html><body><h1>" + (path.equals("/terms") ? "用户协议" : "隐私政策")
                    + "</h1><p>本应用仅用于答题练习，手机号只用于登录。</p></body></html>";
        } else {
        JSONObject reply = route(path, params);
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = reply.toJSONString();
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject route(String path, Map<String, String> params) {
        String user = params.get("phone");
        if (user == null || !String.valueOf(params.get("deviceId")).equals(mDevices.get(user))) {
            user = null;
        }
        switch (path) {
            case "/sms":
                return sendCode(params.get("telephone"));
            case "/signup":
                return signUp(params);
            case "/category/ch":
                return reply(200, "", mCategories);
            case "/category/noanswer":
                final String remark = params.get("remark");
                List<JSONObject> list = unanswered(user, remark);
                int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
                int from = Math.min((page - 1) * PAGE_SIZE, list.size());
                return reply(user == null ? 209 : 200, "", rows(list.subList(from, Math.min(from + PAGE_SIZE, list.size()))));
        }
        if (!path.startsWith("/ch/")) {
            return null;
        }
        if (user == null) {
            return reply(209, "请先登录", null);
        }
        Map<String, JSONObject> answers = answersOf(user);
        Set<String> wrong = wrongOf(user);
        switch (path) {
            case "/ch/rank":
                return reply(200, "", rank());
            case "/ch/wrong":
                return reply(200, "", rows(select(wrong::contains)));
            case "/ch/notes":
                return reply(200, "", rows(select(answers::containsKey)));
            case "/ch/rand":
                List<JSONObject> open = new ArrayList<>();
                for (JSONObject question : unanswered(user, null)) {
                    if (!question.getBooleanValue("vip")) {
                        open.add(question);
                    }
                }
                return open.isEmpty() ? reply(201, "题目已全部答完", null)
                        : reply(200, "", open.get(mRandom.nextInt(open.size())).getString("id"));
            case "/ch/del":
                return wrong.remove(params.get("question_id")) ? reply(200, "删除成功", null)
                        : reply(202, "该题不在错题集中", null);
        }
        boolean answering = path.equals("/ch/answer");
        JSONObject question = question(answering ? params.get("question_id") : path.substring("/ch/".length()));
        if (question == null) {
            return reply(201, "题目不存在", null);
        }
        if (question.getBooleanValue("vip")) {
            return reply(202, "该题为VIP专属题目，开通VIP后即可查看", null);
        }
        String id = question.getString("id");
        if (answering) {
            if (answers.containsKey(id)) {
                return reply(201, "您已回答该题", null);
            }
            String answer = params.containsKey("answer") ? params.get("answer").trim() : "";
            boolean right = answer.equalsIgnoreCase(question.getString("answer"));
            JSONObject record = new JSONObject();
            record.put("answer", answer);
            record.put("result", right ? 1 : 0);
            answers.put(id, record);
            if (!right) {
                wrong.add(id);
            }
        }
        String type = params.get("type");
        List<JSONObject> list = "answered".equals(type) ? select(answers::containsKey)
                : "wrong".equals(type) ? select(wrong::contains) : unanswered(user, question.getString("remark"));
        return reply(200, "", detail(question, answers.get(id), list));
    }

    private JSONObject sendCode(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return reply(201, "手机号格式不正确", null);
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(phone, code);
        mSms.put(phone, "【题库】您的验证码是" + code + "，5分钟内有效。");
        System.out.println("SMS to " + phone + ": " + mSms.get(phone));
        return reply(200, "验证码已发送", null);
    }

    private JSONObject signUp(Map<String, String> params) {
        String phone = params.get("telephone");
        String code = params.get("code");
        if (code == null || !code.equals(mCodes.get(phone)) || params.get("device_no") == null) {
            return reply(201, "验证码错误", null);
        }
        mCodes.remove(phone);
        mDevices.put(phone, params.get("device_no"));
        if (params.get("password") != null && !params.get("password").isEmpty()) {
            mPasswords.put(phone, params.get("password"));
        }
        return reply(200, "登录成功", null);
    }

    private JSONObject detail(JSONObject question, JSONObject mine, List<JSONObject> list) {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"id", "remark", "type", "title", "choice_a", "choice_b", "choice_c", "choice_d", "taudio", "audio"}) {
            data.put(key, question.getString(key));
        }
        data.put("result", mine == null ? -1 : mine.getIntValue("result"));
        data.put("answered", mine == null ? "" : mine.getString("answer"));
        data.put("answer", mine == null ? "" : question.getString("answer"));
        data.put("note", mine == null ? "" : question.getString("note"));
        int total = 0;
        int right = 0;
        for (Map<String, JSONObject> answers : mAnswers.values()) {
            if (answers.containsKey(question.getString("id"))) {
                total++;
                right += answers.get(question.getString("id")).getIntValue("result");
            }
        }
        data.put("total", String.valueOf(total));
        data.put("ratio", (total == 0 ? 0 : right * 100 / total) + "%");
        data.put("rtotal", String.valueOf(right));
        data.put("wtotal", total - right);
        int id = question.getIntValue("id");
        String pid = "";
        String nid = "";
        for (JSONObject other : list) {
            int otherId = other.getIntValue("id");
            if (otherId < id) {
                pid = other.getString("id");
            } else if (otherId > id && nid.isEmpty()) {
                nid = other.getString("id");
            }
        }
        data.put("pid", pid);
        data.put("nid", nid);
        return data;
    }

    private JSONArray rank() {
        List<JSONObject> rank = new ArrayList<>();
        for (String phone : mDevices.keySet()) {
            int right = 0;
            for (JSONObject answer : answersOf(phone).values()) {
                right += answer.getIntValue("result");
            }
            JSONObject row = new JSONObject();
            row.put("telephone", phone.substring(0, 3) + "****" + phone.substring(7));
            row.put("rtotal", right);
            rank.add(row);
        }
        rank.sort((a, b) -> b.getIntValue("rtotal") - a.getIntValue("rtotal"));
        return new JSONArray(new ArrayList<Object>(rank));
    }

    /** The questions of the category (all categories when null) that the user has not answered. */
    private List<JSONObject> unanswered(String user, String remark) {
        Map<String, JSONObject> answers = user == null ? new HashMap<String, JSONObject>() : answersOf(user);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject question : mQuestions) {
            if ((remark == null || remark.equals(question.getString("remark"))) && !answers.containsKey(question.getString("id"))) {
                list.add(question);
            }
        }
        return list;
    }

    private List<JSONObject> select(Predicate<String> byId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject question : mQuestions) {
            if (byId.test(question.getString("id"))) {
                list.add(question);
            }
        }
        return list;
    }

    private JSONObject question(String id) {
        for (JSONObject question : mQuestions) {
            if (question.getString("id").equals(id)) {
                return question;
            }
        }
        return null;
    }

    private static JSONArray rows(List<JSONObject> questions) {
        JSONArray rows = new JSONArray();
        for (JSONObject question : questions) {
            JSONObject row = new JSONObject();
            for (String key : new String[]{"id", "remark", "type", "title"}) {
                row.put(key, question.getString(key));
            }
            rows.add(row);
        }
        return rows;
    }

    private Map<String, JSONObject> answersOf(String user) {
        if (!mAnswers.containsKey(user)) {
            mAnswers.put(user, new LinkedHashMap<String, JSONObject>());
        }
        return mAnswers.get(user);
    }

    private Set<String> wrongOf(String user) {
        if (!mWrong.containsKey(user)) {
            mWrong.put(user, new LinkedHashSet<String>());
        }
        return mWrong.get(user);
    }

    private static JSONObject reply(int code, String message, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
