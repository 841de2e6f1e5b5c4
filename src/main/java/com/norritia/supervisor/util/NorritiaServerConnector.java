/*
 * postData and sendMultipartRequestEdited each build a request body, take a configured POST
 * connection from open and read the answer through reply, which parses the whole body as one JSON
 * object. postData turns any failure into null, while the multipart call throws IOException. All
 * state is static and shared by every caller: the credentials, the cached base URL and version,
 * and the one-shot path flag. remember fills that cache during postData, but
 * sendMultipartRequestEdited never calls it, so it relies on an earlier postData with a context,
 * or on the system property, for its base URL. The two getBitmapFromURL overloads are plain
 * downloads that use none of this state.
 */
package com.norritia.supervisor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norritia.supervisor.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one door to its backend. Every request is a POST to the base URL (the setting
 * R.string.server_base_url, or the system property norritia.server.url where one is given) followed
 * by "/service", or by "/driver_reg" when URL_PATH_TYPE was set to "DRIVER_REG" for that request.
 * The credentials from setUserIdPwd and the app version travel as headers with every request.
 */
public class NorritiaServerConnector {

    /** Set to "DRIVER_REG" just before a driver-registration request; it holds for that request only. */
    public static String URL_PATH_TYPE = "";

    /**
     * Static, so one login serves every request in the process; baseUrl stays null until remember
     * has run with a non-null context.
     */
    private static String userId = null;
    private static String password = null;
    private static String appVersion = "";
    private static String baseUrl = null;

    /**
     * Either value may be null, in which case open leaves out its header rather than sending an
     * empty one.
     */
    public static void setUserIdPwd(String user, String pwd) {
        userId = user;
        password = pwd;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Form-POSTs every entry of params and returns the parsed reply, or null on any failure. */
    public static JSONObject postData(HashMap<String, String> params, Context context) {
        // HttpURLConnection.getInputStream throws for an HTTP error status, so a 4xx or 5xx reply
        // also ends in the catch below.
        try {
            // Must come before open, which reads baseUrl and appVersion.
            remember(context);
            StringBuilder body = new StringBuilder();
            // Pairs follow HashMap iteration order, which is unspecified; {a=1, b=x y} can go out
            // as "a=1&b=x+y" or "b=x+y&a=1", since URLEncoder turns a space into '+'.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The '&' only goes between pairs, never before the first.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            // open also clears URL_PATH_TYPE, so any driver-registration flag is spent on this
            // request.
            HttpURLConnection connection = open("application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return reply(connection);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** POSTs the fields and one file as multipart/form-data and returns the parsed reply. */
    public static JSONObject sendMultipartRequestEdited(HashMap<String, String> fields, String fileField, byte[] data,
                                                        String fileName, String mimeType) throws IOException {
        // The millisecond clock gives a new boundary for each call; field values are written as
        // they are, without scanning them for the boundary.
        String boundary = "----norritia" + System.currentTimeMillis();
        HttpURLConnection connection = open("multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        // Each field becomes its own part: boundary line, Content-Disposition with the field name,
        // a blank line, then the value, with a null value sent as empty.
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                    + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
        }
        // The file part is always written; when data is null it goes out with its headers and an
        // empty body.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                + fileName + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8"));
        if (data != null) out.write(data);
        // The closing boundary carries a trailing "--", which ends the multipart body.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        // A reply that is not a JSON object is rethrown as IOException, so callers handle only the
        // one checked exception.
        try {
            return reply(connection);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** Downloads an image; null on any failure. */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            // A GET with no timeouts set; BitmapFactory.decodeStream returns null for bytes it
            // cannot decode, so null can also mean not an image.
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Downloads src to destPath and returns that path, or null on any failure. */
    public static String getBitmapFromURL(String src, String destPath) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            // A non-200 status returns null before any file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(new File(destPath))) {
                copy(in, out);
            } catch (IOException e) {
                // A failed copy removes the partial file; the rethrow reaches the outer catch,
                // which returns null.
                new File(destPath).delete();
                throw e;
            }
            return destPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void remember(Context context) {
        // Runs once per process: after the first successful call, later contexts are ignored; a
        // null context leaves the cache empty.
        if (baseUrl != null || context == null) return;
        baseUrl = context.getString(R.string.server_base_url);
        try {
            // If the version lookup fails, appVersion stays "" while baseUrl is already stored, so
            // remember will not try again.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static HttpURLConnection open(String contentType) throws IOException {
        // Read and cleared together, so the flag serves exactly one connection: set "DRIVER_REG",
        // and this call goes to "/driver_reg" while the next goes to "/service".
        String path = "DRIVER_REG".equals(URL_PATH_TYPE) ? "/driver_reg" : "/service";
        URL_PATH_TYPE = "";
        // The system property, when present, wins over the cached setting for every request.
        String base = System.getProperty("norritia.server.url", baseUrl);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // 15 s to connect and 30 s between reads, in milliseconds.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("X-App-Version", appVersion);
        if (userId != null) connection.setRequestProperty("X-User-Id", userId);
        if (password != null) connection.setRequestProperty("X-Password", password);
        return connection;
    }

    private static JSONObject reply(HttpURLConnection connection) throws IOException, org.json.JSONException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The finally closes the stream even when copy fails midway.
        try {
            copy(in, bytes);
        } finally {
            in.close();
        }
        // The whole body must be a single JSON object; an array or plain text throws
        // JSONException.
        return new JSONObject(bytes.toString("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 only at end of stream, and each pass writes exactly the n bytes just
        // read.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
    }
}
