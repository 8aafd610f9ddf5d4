// Stand-in for the speed-test server that TestFragment downloads from, out of reach here: a small
// HTTP server on this machine that answers GET /download?...&size=N with N bytes. It sends each
// connection's bytes at about 3 MB/s, as over a broadband line, so that the eight download chains
// leave the machine's processors to the app.
package speedtest;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class SpeedTestServer {
    private static HttpServer server;

    /**
     * Starts the server on 127.0.0.1:port unless it runs already. A port that is taken counts as
     * running: Robolectric loads this class once per sandbox, and another copy may hold it.
     */
    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/download", exchange -> {
            long size = Long.parseLong(exchange.getRequestURI().getQuery().replaceAll(".*size=(\\d+).*", "$1"));
            exchange.sendResponseHeaders(200, size);
            byte[] chunk = new byte[32 * 1024];
            try (OutputStream body = exchange.getResponseBody()) {
                for (long left = size; left > 0; left -= chunk.length) {
                    body.write(chunk, 0, (int) Math.min(left, chunk.length));
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }
}
