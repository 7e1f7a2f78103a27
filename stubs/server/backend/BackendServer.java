/*
 * Stand-in for the app's backend, which can't be reached from here: an HTTPS server on
 * 127.0.0.1:443 that answers applogin.php, setid.php and register.php for real, on its own
 * account list (stubs/server/accounts.txt). Its key is the keystore that the JVM is given as
 * its trust store; stubs/hosts points the app's host names here. It speaks HTTP/1.0 over the
 * JDK's SSL server socket: the JDK's HttpsServer does not hand-shake with the SSL provider that
 * Robolectric installs first.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    /** mobile -> {password, message count, support count} */
    static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** issued token -> mobile */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** issued token -> push id */
    static final Map<String, String> pushIds = new ConcurrentHashMap<>();
    private static ServerSocket server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get("stubs/server/accounts.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 4 && !f[0].startsWith("#")) {
                accounts.put(f[0], new String[]{f[1], f[2], f[3]});
            }
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread exchange = new Thread(() -> serve(socket));
                    exchange.setDaemon(true);
                    exchange.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** Reads one request, answers it and closes the connection. */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            String[] lines = head.toString("ISO-8859-1").split("\r\n");
            int length = 0;
            for (String line : lines) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            String[] request = lines[0].split(" ");
            Exchange ex = new Exchange(request[0], new String(in.readNBytes(length), StandardCharsets.UTF_8));
            String path = request[1].split("\\?")[0];
            if (path.equals("/app/ws2/applogin.php")) {
                login(ex);
            } else if (path.equals("/app/ws2/setid.php")) {
                setId(ex);
            } else if (path.equals("/app/ws2/register.php")) {
                register(ex);
            } else {
                ex.status = "404 Not Found";
                answer(ex, "text/plain", "not found");
            }
            byte[] bytes = ex.body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.0 " + ex.status + "\r\nContent-Type: " + ex.type + "; charset=utf-8\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** One request and what is answered to it. */
    private static class Exchange {
        final String method, request;
        String status = "200 OK", type, body;

        Exchange(String method, String request) {
            this.method = method;
            this.request = request;
        }
    }

    /** The push id that setid.php holds for a token, or null. */
    public static String pushId(String token) {
        return pushIds.get(token);
    }

    private static void login(Exchange ex) {
        Map<String, String> form = form(ex);
        String[] account = accounts.get(form.getOrDefault("user", ""));
        if (account == null || !account[0].equals(form.get("pass"))) {
            answer(ex, "application/json", "{\"type\":\"error\",\"text\":\"شماره همراه یا رمز عبور اشتباه است\"}");
            return;
        }
        String token = issue(form.get("user"));
        answer(ex, "application/json", "{\"type\":\"success\",\"token\":\"" + token + "\",\"msg\":\"" + account[1]
                + "\",\"support\":\"" + account[2] + "\"}");
    }

    private static void setId(Exchange ex) {
        Map<String, String> form = form(ex);
        String token = form.getOrDefault("token", "");
        if (!tokens.containsKey(token)) {
            answer(ex, "text/plain", "error: unknown token");
            return;
        }
        String regId = form.getOrDefault("regid", "");
        if (regId.isEmpty()) {
            pushIds.remove(token);
        } else {
            pushIds.put(token, regId);
        }
        answer(ex, "text/plain", "ok");
    }

    private static void register(Exchange ex) {
        if (!ex.method.equals("POST")) {
            answer(ex, "text/html", page(""));
            return;
        }
        Map<String, String> form = form(ex);
        String mobile = form.getOrDefault("mobile", ""), password = form.getOrDefault("password", "");
        if (mobile.length() < 6 || password.length() < 6) {
            answer(ex, "text/html", page("شماره همراه و رمز عبور دست کم 6 کاراکتر باشند"));
        } else if (accounts.putIfAbsent(mobile, new String[]{password, "0", "0"}) != null) {
            answer(ex, "text/html", page("این شماره همراه پیش از این ثبت شده است"));
        } else {
            answer(ex, "text/html", "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"></head><body>"
                    + "<script>Android.register('" + issue(mobile) + "');</script></body></html>");
        }
    }

    private static String issue(String mobile) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, mobile);
        return token;
    }

    private static String page(String reason) {
        return "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>ثبت نام</title></head><body>"
                + "<h1>ثبت نام</h1><p>" + reason + "</p><form method=\"post\">"
                + "<input name=\"mobile\" placeholder=\"شماره همراه\"><input name=\"password\" type=\"password\" placeholder=\"رمز عبور\">"
                + "<button>ثبت نام</button></form>"
                + "<a href=\"#\" onclick=\"Android.register('login')\">حساب دارم، ورود</a></body></html>";
    }

    private static Map<String, String> form(Exchange ex) {
        Map<String, String> form = new HashMap<>();
        for (String pair : ex.request.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(Exchange ex, String type, String body) {
        ex.type = type;
        ex.body = body;
    }
}
