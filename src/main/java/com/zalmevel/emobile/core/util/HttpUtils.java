package com.zalmevel.emobile.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.emobile.common.util.R;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * 调用外部服务的 HTTP 工具
 */
public class HttpUtils {

	private static final HttpClient HTTP = HttpClient.newHttpClient();

	/** body 为空时 GET，否则 POST，返回应答内容 */
	public static String send(String url, byte[] body) throws IOException, InterruptedException {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
		if (body != null) {
			request.POST(HttpRequest.BodyPublishers.ofByteArray(body));
		}
		// The HTTP status is not checked here; callers see only the body text.
		return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** POST 并把 JSON 应答转为 R：errcode 不为 0 时为错误，其余字段原样带回 */
	public static R postForR(String url, byte[] body) throws IOException, InterruptedException {
		JsonObject answer = JsonParser.parseString(send(url, body)).getAsJsonObject();
		// A reply that is not a JSON object, or that has no errcode, throws a runtime exception
		// here.
		int errcode = answer.get("errcode").getAsInt();
		if (errcode != 0) {
			return R.error(answer.get("errmsg").getAsString()).put("errcode", errcode);
		}
		R r = R.ok();
		// Keys starting with "err" are skipped because R.ok has already set them. Other values
		// pass through Gson, so JSON numbers come back as Double: "size":5 becomes 5.0.
		answer.entrySet().stream().filter(e -> !e.getKey().startsWith("err"))
				.forEach(e -> r.put(e.getKey(), new Gson().fromJson(e.getValue(), Object.class)));
		return r;
	}
}
