/*
 * Stand-in for the ad service's API that ApiClient calls. GET /phrases answers the phrase set
 * from the JSON file it is given; POST /messages and POST /events answer 200 and print each body
 * (and keep it, for a caller in the same process). Other paths answer 404.
 *
 * Run: java -cp target/classes standin.ApiServer PORT PHRASES.json
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ApiServer {

    /** Each request that was posted, as "PATH BODY". */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    private final HttpServer server;

    public ApiServer(int port, Path phrases) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/phrases", exchange -> answer(exchange, 200, Files.readString(phrases)));
        server.createContext("/messages", this::record);
        server.createContext("/events", this::record);
        server.start();
    }

    private void record(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        System.out.println("API " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        received.add(path + " " + body);
        answer(exchange, 200, "");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("API stand-in on http://localhost:" + args[0] + " with " + args[1]);
    }
}
