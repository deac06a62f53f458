// Stand-in for the feed hosts that the loading tasks call (api.dotaprj.me, api.matchfeed.example),
// which can't be had here. The host names reach it through stubs/hosts (-Djdk.net.hosts.file);
// it serves each requested path from <folder>/<host name>/<path>, and answers 404 where no such
// file is.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FeedServer {

    private final HttpServer mServer;

    public FeedServer(final File folder, int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", exchange -> serve(exchange, folder.getCanonicalFile()));
        mServer.start();
    }

    private static void serve(HttpExchange exchange, File folder) throws IOException {
        final String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        final File file = new File(new File(folder, host), exchange.getRequestURI().getPath()).getCanonicalFile();
        final boolean found = file.isFile() && file.getPath().startsWith(folder.getPath() + File.separator);
        final byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        mServer.stop(0);
    }
}
