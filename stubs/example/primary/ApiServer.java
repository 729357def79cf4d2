/*
 * Stand-in for the API at primary.example and at backup.example, which can't be had here: a small server
 * on loopback that answers GET /api.php?act=kanmanhua123 with the site address it was started with for
 * that host, as the whole body, and 404 when it has no address or for another act. The app reaches it
 * through the JVM's proxy settings (http.proxyHost, http.proxyPort); its own URLs stay as they are.
 */
package example.primary;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ApiServer {

    /** Starts the stand-in on the given loopback port (0: any free one); either site may be null. */
    public static HttpServer start(int port, String site, String backupSite) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api.php", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            boolean asked = "GET".equals(exchange.getRequestMethod()) && query != null
                    && Arrays.asList(query.split("&")).contains("act=kanmanhua123");
            String host = exchange.getRequestHeaders().getFirst("Host");
            String answer = "backup.example".equals(host) ? backupSite : site;
            if (asked && answer != null) {
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
