/*
 * 替身（stand-in）：泛微（EC）文档服务器。真实的服务器在此无法使用，本程序只实现 EcologyUtils 调用的接口：
 * /api/file/upload 上传文件，/api/file/share 共享已上传的文件，/api/doc/create 由文件创建文档，
 * /api/disk/save 存入用户云盘。参数在查询串中，文件内容为请求体；每条记录得到一个数字id，并打印出来。
 * 启动：java stubs/EcServerStub.java 9082
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves every path under /api/ from one handler. Upload, doc/create and disk/save share one
 * counter that starts at 1, but only uploads are remembered, so share answers errcode 404 for any
 * id not uploaded since start, including an empty ids list. Every answer has HTTP status 200.
 */
public class EcServerStub {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    /** 上传的文件：id -> 上传参数 */
    private static final Map<String, Map<String, String>> FILES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange);
            int size = exchange.getRequestBody().readAllBytes().length;
            if (path.equals("/api/file/share")) {
                for (String id : query.getOrDefault("ids", "").split(",")) {
                    if (!FILES.containsKey(id)) {
                        answer(exchange, 404, "file " + id + " not found", "");
                        return;
                    }
                }
                System.out.println("share " + query);
                answer(exchange, 0, "ok", "");
            } else if (path.matches("/api/(file/upload|doc/create|disk/save)")) {
                String id = String.valueOf(SEQUENCE.incrementAndGet());
                if (path.equals("/api/file/upload")) {
                    FILES.put(id, query);
                }
                System.out.println(path.substring(5) + " " + id + " (" + size + " bytes) " + query);
                answer(exchange, 0, "ok", ",\"media_id\":\"" + id + "\"");
            } else {
                answer(exchange, 404, "no such api", "");
            }
        });
        server.start();
        System.out.println("EcServerStub listening on " + args[0]);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new TreeMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int errcode, String errmsg, String more) throws IOException {
        byte[] json = ("{\"errcode\":" + errcode + ",\"errmsg\":\"" + errmsg + "\"" + more + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }
}
