/*
 * 替身（stand-in）：发票识别服务。真实的识别服务在此无法使用，本程序读取文本发票中 "名称: 值" 的各行，
 * 作为该发票的字段返回；没有这样的行时返回错误。识别结果打印出来。
 * 启动：java stubs/InvoiceStub.java 9083，接口 POST /invoice/recognize，请求体为发票文件
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers any method on /invoice/recognize. Each body line, read as UTF-8, that has an ASCII or
 * full-width colon becomes one field, and repeated names are all kept. The HTTP status is always
 * 200.
 */
public class InvoiceStub {
    private static final Pattern FIELD = Pattern.compile("(?m)^\\s*([^:：\\r\\n]+?)\\s*[:：]\\s*(.*?)\\s*$");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/invoice/recognize", exchange -> {
            Matcher matcher = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            StringBuilder fields = new StringBuilder();
            while (matcher.find()) {
                fields.append(fields.length() == 0 ? "" : ",").append(quote(matcher.group(1))).append(':').append(quote(matcher.group(2)));
            }
            String json = fields.length() == 0 ? "{\"errcode\":1,\"errmsg\":\"no invoice fields\"}"
                    : "{\"errcode\":0,\"errmsg\":\"ok\",\"fields\":{" + fields + "}}";
            System.out.println("recognized " + json);
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("InvoiceStub listening on " + args[0]);
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }
}
