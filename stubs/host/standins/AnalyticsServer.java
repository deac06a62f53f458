// Stand-in for the analytics API that ApiRequester posts to, which can't be had here; the
// setting lanrirel.api.url points ApiRequester at it. /session/start answers a new session id,
// the other four paths record what they get; a token it was not given gets 403.
package standins;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class AnalyticsServer {

    private static final List<String> SERVICES = Arrays.asList(
            "/session/start", "/log/log", "/log/checkpoint", "/log/reportCrash", "/feedback/submit");

    /** One line a request it took: the service, then the JSON it got (and the id it gave). */
    public final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer mServer;
    private final AtomicLong mLastSessionId = new AtomicLong();

    /** Listens on the port of the base URL, under its path, and knows the given tokens. */
    public AnalyticsServer(String baseUrl, Set<String> tokens) throws IOException {
        final URL url = new URL(baseUrl);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        mServer.createContext(url.getPath() + "/", exchange -> serve(exchange, url.getPath(), tokens));
        mServer.start();
    }

    private void serve(HttpExchange exchange, String base, Set<String> tokens) throws IOException {
        final String service = exchange.getRequestURI().getPath().substring(base.length());
        final JsonObject body = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String answer = "{\"status\":\"OK\"}";
        int status = 200;
        if (!SERVICES.contains(service)) {
            status = 404;
        } else if (!body.has("token") || !tokens.contains(body.get("token").getAsString())) {
            status = 403;
        } else if (service.equals("/session/start")) {
            final long id = mLastSessionId.incrementAndGet();
            answer = "{\"payload\":" + id + ",\"status\":\"OK\"}";
            records.add(service + " " + body + " -> session " + id);
        } else {
            records.add(service + " " + body);
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        mServer.stop(0);
    }
}
