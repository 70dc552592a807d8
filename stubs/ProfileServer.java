/*
 * Stand-in for the account back end's profiles rows (the real one is a hosted
 * service that is not rebuilt here). It keeps each user's stats_scope in memory
 * and answers the two calls Profile makes:
 *   GET   /profiles?id=eq.UID&select=stats_scope -> [{"stats_scope":"..."}], or [] when there is no row
 *   PATCH /profiles?id=eq.UID  with a JSON body  -> stores the row's stats_scope, 204
 * A request without a Bearer token gets 401.
 *
 * Start: java stubs/ProfileServer.java PORT   (0 picks a free port; it prints the one it listens on)
 * Point the app at it: Prefs.setApiBase(c, "http://127.0.0.1:PORT")
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileServer {
    private static final Map<String, String> scopes = new ConcurrentHashMap<>();
    private static final Pattern ID = Pattern.compile("(?:^|&)id=eq\\.([^&]+)");
    private static final Pattern SCOPE = Pattern.compile("\"stats_scope\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/profiles", ProfileServer::handle);
        server.start();
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) { send(ex, 401, ""); return; }
            Matcher id = ID.matcher(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
            if (!id.find()) { send(ex, 400, ""); return; }
            String uid = id.group(1);
            switch (ex.getRequestMethod()) {
                case "GET": {
                    String scope = scopes.get(uid);
                    send(ex, 200, scope == null ? "[]" : "[{\"stats_scope\":\"" + scope + "\"}]");
                    break;
                }
                case "PATCH": {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    Matcher scope = SCOPE.matcher(body);
                    if (!scope.find()) { send(ex, 400, ""); return; }
                    scopes.put(uid, scope.group(1));
                    send(ex, 204, "");
                    break;
                }
                default:
                    send(ex, 405, "");
            }
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }
}
