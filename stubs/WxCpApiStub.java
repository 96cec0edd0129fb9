/*
 * 替身（stand-in）：企业微信 API 服务器。真实的企业微信服务器在此无法使用，本程序只实现本项目调用的
 * /cgi-bin/gettoken 和 /cgi-bin/message/update_template_card，并打印接受的更新。
 * 启动：java stubs/WxCpApiStub.java 9081
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WxCpApiStub {
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    /** 每个 response_code 只能使用一次 */
    private static final Set<String> USED_CODES = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/cgi-bin/gettoken", exchange -> {
            Map<String, String> query = query(exchange);
            if (query.getOrDefault("corpid", "").isEmpty() || query.getOrDefault("corpsecret", "").isEmpty()) {
                answer(exchange, 40013, "corpid and corpsecret required", "");
                return;
            }
            // Any non-empty corpid and corpsecret get a token here, unlike WeCom, which checks
            // them against the enterprise's credentials; tokens are never removed from TOKENS, so
            // they never expire, despite expires_in 7200.
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.add(token);
            answer(exchange, 0, "ok", ",\"access_token\":\"" + token + "\",\"expires_in\":7200");
        });
        server.createContext("/cgi-bin/message/update_template_card", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String code = field(body, "response_code");
            if (!TOKENS.contains(query(exchange).get("access_token"))) {
                answer(exchange, 40014, "invalid access_token", "");
            } else if (field(body, "agentid") == null || field(body, "userids") == null || code == null) {
                answer(exchange, 41000, "agentid, userids and response_code required", "");
            } else if (!USED_CODES.add(code)) {
                answer(exchange, 40001, "response_code already used", "");
            } else {
                // No card is changed: where WeCom updates the card the users see, the stub only
                // marks the code used and prints the request.
                System.out.println("accepted " + body);
                answer(exchange, 0, "ok", "");
            }
        });
        server.start();
        System.out.println("WxCpApiStub listening on " + args[0]);
    }

    /** JSON 中一个字符串或数字字段的值，没有时为 null */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return matcher.find() && !matcher.group(1).isEmpty() ? matcher.group(1) : null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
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
