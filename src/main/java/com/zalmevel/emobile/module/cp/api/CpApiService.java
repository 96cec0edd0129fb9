/*
 * Client for one app of the enterprise messaging API, holding its credentials and a cached access
 * token. Public calls first get a token through getAccessToken, which refetches it when it is
 * missing or expired. They then go through call, which turns transport failures and non-zero
 * errcode replies into CpErrorException.
 */
package com.zalmevel.emobile.module.cp.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.emobile.core.util.HttpUtils;
import com.zalmevel.emobile.module.cp.api.error.CpError;
import com.zalmevel.emobile.module.cp.api.error.CpErrorException;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 一个企业微信应用的接口服务
 */
public class CpApiService {
    private final String apiUrl;
    private final String corpId;
    private final String secret;
    /**
     * Shared by every caller of this instance, and only read or written inside the synchronized
     * getAccessToken.
     */
    private String accessToken;
    /**
     * Time in epoch milliseconds from which the token is fetched again.
     */
    private long expiresAt;

    public CpApiService(String apiUrl, String corpId, String secret) {
        this.apiUrl = apiUrl;
        this.corpId = corpId;
        this.secret = secret;
    }

    /**
     * 更新模版卡片消息
     */
    public void updateWxTempCardMsg(String json) throws CpErrorException {
        // The token is fetched first, so a token failure throws before the update is sent; json
        // goes out unchanged as the POST body.
        call("/cgi-bin/message/update_template_card?access_token=" + getAccessToken(), json);
    }

    /**
     * synchronized makes concurrent threads wait, so a second caller reuses the token the first
     * one fetched.
     */
    private synchronized String getAccessToken() throws CpErrorException {
        if (accessToken == null || System.currentTimeMillis() >= expiresAt) {
            JsonObject token = call("/cgi-bin/gettoken?corpid=" + URLEncoder.encode(corpId, StandardCharsets.UTF_8)
                    + "&corpsecret=" + URLEncoder.encode(secret, StandardCharsets.UTF_8), null);
            accessToken = token.get("access_token").getAsString();
            // expires_in is in seconds: a value of 7200 at time t sets expiresAt to t plus
            // 7,200,000 ms.
            expiresAt = System.currentTimeMillis() + token.get("expires_in").getAsLong() * 1000;
        }
        return accessToken;
    }

    /**
     * body 为空时 GET，否则 POST；errcode 不为 0 或调用失败时抛出 CpErrorException
     */
    private JsonObject call(String path, String body) throws CpErrorException {
        JsonObject answer;
        try {
            answer = JsonParser.parseString(HttpUtils.send(apiUrl + path, body == null ? null : body.getBytes(StandardCharsets.UTF_8))).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            // Transport and parse failures become code -1 with the exception's message;
            // RuntimeException covers replies that are not JSON objects.
            throw new CpErrorException(new CpError(-1, String.valueOf(e.getMessage())));
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so that code further up can still see the thread was
            // interrupted.
            Thread.currentThread().interrupt();
            throw new CpErrorException(new CpError(-1, "请求被中断"));
        }
        // A reply without errcode counts as success.
        int errcode = answer.has("errcode") ? answer.get("errcode").getAsInt() : 0;
        if (errcode != 0) {
            throw new CpErrorException(new CpError(errcode, answer.has("errmsg") ? answer.get("errmsg").getAsString() : ""));
        }
        return answer;
    }
}
