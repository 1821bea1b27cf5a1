package com.pelrelio.stub.notify;

import android.content.Context;

import com.nordaren.utils.AppConfigUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the announcement and log server that com.pelrelio.notify.NotifyServiceImpl posts
 * to: a local HTTPS server on 127.0.0.1 (JDK com.sun.net.httpserver) for /Client/InitAnnouncement,
 * /Client/CheckAppAuthWithJump, /Monitor/Monitor_log and /Phone/Show_AppManual. It answers from
 * the state it holds: the announcement, app log and device log, the download links, which model
 * is bound to which app identifier and that identifier's jump links, the manual pages, the keys it
 * accepts (at start the two keys of the app's config that KeyUtil reads) and the logs it
 * received. Its certificate is stubs/notify-stub.p12 (CN and SAN 127.0.0.1), which the tests
 * trust through javax.net.ssl.trustStore.
 * <p>
 * Use: {@code NotifyStubServer server = NotifyStubServer.start(context);} binds a free port and
 * points the app at it ({@link #pointApp}); {@link #stop()} ends it.
 */
public class NotifyStubServer {
    public static final String KEYSTORE = "stubs/notify-stub.p12";
    public static final String KEYSTORE_PASSWORD = "notifystub";

    private final HttpsServer server;
    private final Set<String> keys = new HashSet<>();
    private final Map<String, JSONObject> notices = new HashMap<>();
    private final JSONObject links = new JSONObject();
    private final Map<String, String> boundModels = new HashMap<>();
    private final Map<String, String[]> jumps = new HashMap<>();
    private final Map<String, String> manuals = new HashMap<>();
    private final List<String> logs = new ArrayList<>();
    private int version = 1;

    private NotifyStubServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        };
        for (String path : new String[]{"/Client/InitAnnouncement", "/Client/CheckAppAuthWithJump",
                "/Monitor/Monitor_log", "/Phone/Show_AppManual"}) {
            server.createContext(path, handler);
        }
    }

    /** Starts the server on a free port, accepting the app's two keys, and points the app at it. */
    public static NotifyStubServer start(Context context) throws Exception {
        NotifyStubServer stub = new NotifyStubServer();
        stub.setKeys(AppConfigUtil.getConfigString(context, "PW_CONFIG_NOTIFY_DEFAULT_KEY"),
                AppConfigUtil.getConfigString(context, "PW_CONFIG_NOTIFY_SINGLE_KEY"));
        stub.server.start();
        stub.pointApp(context);
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** host:port of the server, as the app keeps it under __notify_link_ip__. */
    public String getAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Writes this server as both announcement hosts into the preference file NotifyServiceImpl reads. */
    public void pointApp(Context context) {
        context.getSharedPreferences("__NotifyNetConfigSp__" + AppConfigUtil.getSpNameSuffix(context), 0)
                .edit().putString("__notify_link_ip__", linkIp().toString()).commit();
    }

    public synchronized void setKeys(String... accepted) {
        keys.clear();
        keys.addAll(Arrays.asList(accepted));
    }

    /**
     * Sets the "msg", "applog" or "devlog" part. A part with an id (the announcement) is sent with
     * status false to a client that already has that id as its mid.
     */
    public synchronized void setNotice(String part, String id, boolean status, String title, String text) {
        JSONObject notice = new JSONObject();
        put(notice, "id", id == null ? "" : id);
        put(notice, "status", status);
        put(notice, "title", title);
        put(notice, "text", text);
        notices.put(part, notice);
        version++;
    }

    /** Sets a download link: cn_sm, en_sm, cn_360 or en_360. */
    public synchronized void setLink(String name, String url) {
        put(links, name, url);
        version++;
    }

    /** Binds a device model to the app identifier (prefix) it belongs to. */
    public synchronized void bindModel(String model, String identifier) {
        boundModels.put(model, identifier);
    }

    /** The jump links of an app identifier; jumping is enabled only for models bound to it. */
    public synchronized void setJump(String identifier, boolean enabled, String linkCn, String linkEn) {
        jumps.put(identifier, new String[]{enabled ? "enabled" : "disabled", linkCn, linkEn});
    }

    public synchronized void setManual(String lan, String text) {
        manuals.put(lan, text);
    }

    /** The log bodies received on /Monitor/Monitor_log, oldest first. */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    private void serve(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            Map<String, String> form = new HashMap<>();
            for (String pair : body.toString("UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String reply;
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), form);
            }
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private String answer(String path, Map<String, String> form) {
        boolean keyOk = keys.contains(form.get("key"));
        switch (path) {
            case "/Client/InitAnnouncement": {
                if (!keyOk) {
                    return "key_error";
                }
                JSONObject reply = new JSONObject();
                put(reply, "version", "1." + version);
                put(reply, "link_ip", linkIp());
                put(reply, "link", links);
                for (String part : new String[]{"msg", "applog", "devlog"}) {
                    put(reply, part, part(notices.get(part), form.get("mid")));
                }
                return reply.toString();
            }
            case "/Client/CheckAppAuthWithJump": {
                if (!keyOk) {
                    return "key_error";
                }
                String prefix = form.get("prefix");
                String bound = boundModels.get(form.get("mac"));
                String result = bound == null ? "no_detection" : bound.equals(prefix) ? "success" : "unmatched";
                String[] jump = jumps.containsKey(prefix) ? jumps.get(prefix) : new String[]{"disabled", "", ""};
                JSONObject reply = new JSONObject();
                put(reply, "result", result);
                put(reply, "jump", result.equals("success") ? jump[0] : "disabled");
                put(reply, "jump_address_android_cn", jump[1]);
                put(reply, "jump_address_android_en", jump[2]);
                return reply.toString();
            }
            case "/Monitor/Monitor_log": {
                if (!keyOk) {
                    return "key_error";
                }
                String log = form.get("log");
                if (log == null || log.isEmpty()) {
                    return "parameter_error";
                }
                logs.add(log);
                return "success";
            }
            default: {
                if (!keyOk) {
                    return "Permission denied";
                }
                String text = manuals.get(form.get("lan"));
                return "<html><body>" + (text == null ? "" : text) + "</body></html>";
            }
        }
    }

    /** A part as sent: {status, content:{id, title, text}}, line breaks written as 0x0d. */
    private static JSONObject part(JSONObject notice, String mid) {
        JSONObject part = new JSONObject();
        JSONObject content = new JSONObject();
        boolean status = false;
        if (notice != null) {
            String id = notice.optString("id");
            status = notice.optBoolean("status") && (id.isEmpty() || !id.equals(mid));
            put(content, "id", id);
            put(content, "title", notice.optString("title"));
            put(content, "text", notice.optString("text").replace("\r\n", "0x0d"));
        } else {
            put(content, "id", "");
            put(content, "title", "");
            put(content, "text", "");
        }
        put(part, "status", status);
        put(part, "content", content);
        return part;
    }

    private JSONObject linkIp() {
        JSONObject ip = new JSONObject();
        put(ip, "webcn", getAddress());
        put(ip, "weben", getAddress());
        return ip;
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
