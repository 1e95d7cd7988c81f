// Stands for the app's own backend (Configs.BASEURL + the mobile-api/ endpoints), which cannot be
// had here: a small working replacement on 127.0.0.1. Accounts live in memory, "SMS" is a line on
// its own log, menus come from menus.json, URLs and the app version from settings.properties, and
// it serves the images it points at from images/. Files are read from the folder named by
// -Dapi.dir (default stubs/apiserver, relative to the working directory).
// Run alone: java -cp <classes> [-Dapi.port=8090] [-Dapi.dir=stubs/apiserver] apiserver.ApiServer
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ApiServer {

    private static class Account {
        String mCountryCode, mPassword, mCode, mToken;
        boolean mVerified;
    }

    /** A failure reply with a Chinese message. */
    private static class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }

    private final File mDir;
    private final Properties mSettings = new Properties();
    private final Map<?, ?> mMenus;
    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final List<String> mLog = new ArrayList<String>();
    private final SecureRandom mRandom = new SecureRandom();
    private final HttpServer mServer;

    /** Starts on 127.0.0.1 at the given port (0 takes a free one). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(Integer.getInteger("api.port", 8090));
        System.out.println("API server stand-in at " + server.getBaseUrl() + " (files: "
                + server.mDir.getAbsolutePath() + ")");
    }

    private ApiServer(int port) throws IOException {
        mDir = new File(System.getProperty("api.dir", "stubs/apiserver"));
        mSettings.load(new StringReader(read("settings.properties")));
        mMenus = (Map<?, ?>) Json.parse(read("menus.json"));

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/mobile-api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String endpoint = exchange.getRequestURI().getPath()
                        .substring("/mobile-api/".length()).replaceAll("/+$", "");
                Map<String, String> form = parseForm(new String(
                        exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                int httpStatus = 200;
                synchronized (ApiServer.this) {
                    try {
                        Object data = answer(endpoint, form);
                        if (data == null) {
                            httpStatus = 404;
                            throw new Fail("未知的接口");
                        }
                        reply.put("status", "success");
                        reply.put("data", data);
                    } catch (Fail e) {
                        reply.put("status", "fail");
                        reply.put("message", e.getMessage());
                    }
                }
                send(exchange, httpStatus, "application/json; charset=utf-8",
                        Json.write(reply).getBytes(StandardCharsets.UTF_8));
            }
        });
        mServer.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/images/".length());
                File file = new File(mDir, "images/" + name);
                boolean found = name.matches("[\\w-]+\\.png") && file.isFile();
                send(exchange, found ? 200 : 404, "image/png",
                        found ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** A copy of the log: "SMS to ..." and "api-data ..." lines. */
    public synchronized List<String> getLog() {
        return new ArrayList<String>(mLog);
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The reply's data for an endpoint, or null for an unknown endpoint. */
    private Object answer(String endpoint, Map<String, String> form) throws Fail {
        if (endpoint.equals("get-header-menu-items")) {
            Object items = mMenus.get(need(form, "name"));
            if (items == null) {
                throw new Fail("菜单不存在");
            }
            return items;
        } else if (endpoint.equals("get-discovery-url")) {
            return setting("discovery.url");
        } else if (endpoint.equals("get-watermark-url")) {
            return setting("watermark.url");
        } else if (endpoint.equals("get-splash-screen-urls")) {
            return Arrays.asList(setting("splash.urls").split("\\s*,\\s*"));
        } else if (endpoint.equals("get-new-app-version")) {
            return setting("app.version");
        } else if (endpoint.equals("send-api-data")) {
            log("api-data " + need(form, "app-uuid") + " " + need(form, "data"));
            return new LinkedHashMap<String, Object>();
        }

        List<String> accountEndpoints = Arrays.asList("signup", "verify-signup",
                "resend-verification-sms", "login", "request-change-password", "verify-change-password");
        if (!accountEndpoints.contains(endpoint)) {
            return null;
        }
        Map<String, String> data = parseData(need(form, "data"));
        String userId = need(data, "user_id");
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("user_id", userId);

        if (endpoint.equals("signup")) {
            Account account = new Account();
            account.mPassword = need(data, "password");
            account.mCountryCode = need(data, "country_code");
            if (mAccounts.containsKey(userId)) {
                throw new Fail("该账号已注册");
            }
            mAccounts.put(userId, account);
            account.mCode = sms(userId, account, "verification code");
        } else if (endpoint.equals("verify-signup")) {
            String code = need(data, "verification_code");
            Account account = account(userId, need(data, "country_code"));
            if (!code.equals(account.mCode)) {
                throw new Fail("验证码错误");
            }
            account.mVerified = true;
            account.mCode = null;
        } else if (endpoint.equals("resend-verification-sms")) {
            Account account = account(userId, need(data, "country_code"));
            if (account.mVerified) {
                throw new Fail("该账号已验证");
            }
            account.mCode = sms(userId, account, "verification code");
        } else if (endpoint.equals("login")) {
            String password = need(data, "password");
            Account account = account(userId, null);
            if (!account.mPassword.equals(password)) {
                throw new Fail("密码错误");
            }
            if (!account.mVerified) {
                throw new Fail("账号尚未验证");
            }
            Map<String, Object> cookie = new LinkedHashMap<String, Object>();
            cookie.put("user_id", userId);
            cookie.put("session", String.format("%032x", new java.math.BigInteger(128, mRandom)));
            reply.put("auth_cookie", cookie);
        } else if (endpoint.equals("request-change-password")) {
            Account account = account(userId, need(data, "country_code"));
            account.mToken = sms(userId, account, "password token");
        } else {
            String password = need(data, "password");
            String token = need(data, "token");
            Account account = account(userId, null);
            if (!token.equals(account.mToken)) {
                throw new Fail("验证码错误或已失效");
            }
            account.mPassword = password;
            account.mToken = null;
        }
        return reply;
    }

    private Account account(String userId, String countryCode) throws Fail {
        Account account = mAccounts.get(userId);
        if (account == null || (countryCode != null && !countryCode.equals(account.mCountryCode))) {
            throw new Fail("账号不存在");
        }
        return account;
    }

    /** "Sends" a new random 6-digit code by SMS (a log line) and returns it. */
    private String sms(String userId, Account account, String what) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        log("SMS to " + account.mCountryCode + "-" + userId + ": " + what + " " + code);
        return code;
    }

    private String setting(String key) throws Fail {
        String value = mSettings.getProperty(key);
        if (value == null) {
            throw new Fail("服务器未配置该项");
        }
        return value.replace("{base}", getBaseUrl());
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(mDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private void log(String line) {
        mLog.add(line);
        System.out.println(line);
    }

    private static String need(Map<String, String> fields, String key) throws Fail {
        String value = fields.get(key);
        if (value == null || value.isEmpty()) {
            throw new Fail("缺少参数：" + key);
        }
        return value;
    }

    /** The "data" form field: a JSON object whose values are read as text. */
    private static Map<String, String> parseData(String text) throws Fail {
        Map<String, String> fields = new HashMap<String, String>();
        try {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) Json.parse(text)).entrySet()) {
                if (e.getValue() != null) {
                    fields.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
        } catch (RuntimeException e) {
            throw new Fail("数据格式错误");
        }
        return fields;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
