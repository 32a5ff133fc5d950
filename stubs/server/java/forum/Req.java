// Stand-in for the forum's HTTP server, used by the app's tests and start command.
// This file holds one request's parameters (query string, urlencoded or multipart body) and its caller.
package forum;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Store s;
    private byte[] file;

    Req(Store s) { this.s = s; }

    /** The last value sent under k, or null. */
    String p(String k) {
        List<String> v = params.get(k);
        return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
    }

    /** The last value sent under k, or def when it is missing or empty. */
    String p(String k, String def) {
        String v = p(k);
        return v == null || v.isEmpty() ? def : v;
    }

    int i(String k, int def) {
        try {
            return Integer.parseInt(p(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    List<String> all(String k) { return params.getOrDefault(k, List.of()); }

    /** The signed-in user: the last access_token value that is a live session. */
    Store.User userOrNull() {
        List<String> tokens = all("access_token");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            Integer uid = s.sessions.get(tokens.get(i));
            if (uid != null) return s.users.get(uid);
        }
        return null;
    }

    Store.User user() {
        Store.User u = userOrNull();
        if (u == null) throw new Api.Fail("hapn.u_login");
        return u;
    }

    /** The access_token value that is an unbound outside sign-in (the client may send two tokens). */
    String pendingToken() {
        List<String> tokens = all("access_token");
        for (int i = tokens.size() - 1; i >= 0; i--) if (s.pending.containsKey(tokens.get(i))) return tokens.get(i);
        throw new Api.Fail("hapn.u_login");
    }

    byte[] file() {
        if (file == null || file.length == 0) throw new Api.Fail("hapn.u_noFile");
        return file;
    }

    void form(String raw) {
        if (raw == null) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            add(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
        }
    }

    void body(String type, byte[] body) {
        Matcher m = BOUNDARY.matcher(type == null ? "" : type);
        if (m.find()) multipart(body, ("--" + m.group(1).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1));
        else form(new String(body, StandardCharsets.UTF_8));
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)multipart/.*boundary=(\"[^\"]+\"|[^;\\s]+)");
    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\""), FILENAME = Pattern.compile("(?i)filename=\"");

    /** Text parts become params; the one part with a filename is the uploaded file. */
    private void multipart(byte[] b, byte[] delim) {
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int next = indexOf(b, delim, start), head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
            Matcher name = NAME.matcher(headers);
            if (FILENAME.matcher(headers).find()) file = content;
            else if (name.find()) add(name.group(1), new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
