/*
 * Launches a Python server script once per JVM on a free local port and publishes its URL and a
 * temporary printer file as system properties. start must run first, because every request and
 * printer-file access uses the url and printerFile fields it sets. reset then clears the server
 * and the printer file between tests, and the other methods post form-encoded bodies to control or
 * service paths.
 */
package com.norritia.supervisor.testutil;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Runs the backend stand-in of stubs/server once per test JVM and talks to it directly. */
public final class StandIn {

    private static String url;
    private static File printerFile;

    private StandIn() {
    }

    static synchronized void start() throws Exception {
        // Later calls return at once, so every test shares one server; synchronized keeps two
        // threads from launching two processes.
        if (url != null) return;
        int port;
        // Binding port 0 makes the OS choose a free port, which is released again before the
        // script binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process process = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(port))
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until a line containing "listening" appears, echoing earlier lines; the loop also
        // ends if the output ends.
        for (String line; (line = out.readLine()) != null && !line.contains("listening"); ) {
            System.out.println("[stand-in] " + line);
        }
        // Keeps consuming the merged output so the process never stalls on a full pipe; as a
        // daemon it does not hold the JVM open.
        Thread drain = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) System.out.println("[stand-in] " + line);
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        url = "http://127.0.0.1:" + port;
        System.setProperty("norritia.server.url", url);
        printerFile = File.createTempFile("norritia-printer", ".txt");
        System.setProperty("norritia.printer.file", printerFile.getPath());
    }

    static void reset() throws Exception {
        post("/control/reset", "");
        // Truncating to zero bytes makes printed return only what this test printed.
        Files.write(printerFile.toPath(), new byte[0]);
    }

    /** Fixes the server's clock ("yyyy-MM-dd HH:mm:ss"). */
    public static void setClock(String time) throws Exception {
        post("/control/clock", "time=" + URLEncoder.encode(time, "UTF-8"));
    }

    /** Replaces one top-level key of the stand-in's data (json) until the next reset. */
    public static void setData(String key, String json) throws Exception {
        post("/control/set", "key=" + URLEncoder.encode(key, "UTF-8") + "&value=" + URLEncoder.encode(json, "UTF-8"));
    }

    /** A direct request to the stand-in, as the app would send it; keyValues are name, value pairs. */
    public static JSONObject call(String action, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder("_action_code=" + action);
        // A trailing name without a value is skipped; call("login", "id", "7") posts
        // _action_code=login&id=7, with the action itself not URL-encoded.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.append('&').append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return new JSONObject(post("/service", body.toString()));
    }

    /** Everything the printer stand-in has printed since the test began. */
    public static String printed() throws Exception {
        return new String(Files.readAllBytes(printerFile.toPath()), StandardCharsets.UTF_8);
    }

    private static String post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a rejected request reaches the caller
        // as an exception.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        }
    }
}
