/*
 * Sends JSON requests over HttpURLConnection and returns the response text; get, post and
 * postEmpty all go through request, which resolves the address with buildUrl and turns any failure
 * into a RuntimeException. Relative paths are joined to the configured api_url and carry app_key
 * as an app query parameter, and JSON conversion is handed to Utils.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiClient {

    public static String get(String path) {
        return request("GET", path, null);
    }

    public static String post(String path, Object o) {
        // The serialized text is trimmed so surrounding whitespace is not sent in the body.
        String data = toJson(o).trim();
        return request("POST", path, data);
    }

    public static String postEmpty(String path, String ignored) {
        // Passing null data makes request skip the output stream, so this POST carries headers
        // only.
        return request("POST", path, null);
    }

    public static String toJson(Object o) {
        return Utils.toJson(o, false);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return Utils.fromJson(json, clazz);
    }

    private static String request(String method, String url, String data) {
        DataOutputStream wr = null;
        BufferedReader in = null;
        try {
            try {
                url = buildUrl(url);
                Logger.info("## " + method.toUpperCase(), url);

                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod(method);
                con.setRequestProperty("Content-Type", "application/json");
                con.setDoInput(true);

                // Output is enabled only when there is a body, so GET and postEmpty send no
                // request body.
                if (data != null) {
                    con.setDoOutput(true);
                    wr = new DataOutputStream(con.getOutputStream());
                    wr.write(data.getBytes("UTF8"));
                    wr.flush();
                }

                int status = con.getResponseCode();
                boolean failed = status >= 400;

                InputStream stream = failed ? con.getErrorStream() : con.getInputStream();
                // An error answer with no body has no error stream: it reads as empty.
                in = new BufferedReader(new InputStreamReader(stream != null ? stream : new ByteArrayInputStream(new byte[0])));
                String line = null;

                StringBuilder response = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    // readLine drops line terminators, so each line is re-terminated with a
                    // newline; a non-empty body therefore always ends in one.
                    response.append(line + "\n");
                }

                // A 401 gets a fixed message, and other failing statuses carry the response body
                // as the exception message.
                if (failed) {
                    if (url.matches("") && status == 404) {
                        System.out.println("STATUS " +status);
                        System.out.println(response);
                    }
                    else
                    if (status == 401) {
                        throw new RuntimeException("Not authorized (401)");
                    }
                    else
                        throw new RuntimeException(response.toString());
                }

                return response.toString();
            } finally {
                if (wr != null) {
                    wr.close();
                }
                if (in != null) {
                    in.close();
                }
            }
        }
        catch (Exception e) {
            // Everything thrown above, including the exceptions built for error statuses, is
            // caught here and wrapped again, so callers find the original as the cause.
            throw new RuntimeException(e);
        }
    }

    private static String buildUrl(String path) {
        // A path starting with http is used as a full URL and gets neither the base nor the app
        // parameter.
        if (path.indexOf("http")==0) {
            return path;
        }
        String base = AppConfig.getRequired("api_url");
        String key = AppConfig.getRequired("app_key");
        // Picks the separator so the key follows any existing query: "/items?x=1" becomes base +
        // "/items?x=1&app=" + key, while "/items" becomes base + "/items?app=" + key.
        String q = path.contains("?") ? "&" : "?";
        return base+path+q+"app="+key;
    }

}
