/*
 * Sends chat messages to a service over HTTP. Each message becomes a small JSON body and is
 * POSTed; the reply's id and status are copied onto the same Message2 object, and the caller's
 * callback is told success or failure. One lazily created instance owns a single AsyncHttpClient
 * with no retries and a one-second timeout. The base URL is read from the system property on every
 * post, so it can change between calls.
 */
package com.belralio.mechatlibrary;

import android.os.Looper;

import com.belralio.mechatlibrary.callback.ResendCallback;
import com.belralio.mechatlibrary.callback.SendCallback;
import com.belralio.mechatlibrary.model.ImageMessage;
import com.belralio.mechatlibrary.model.Message2;
import com.belralio.mechatlibrary.model.VoiceMessage;
import com.belralio.mechatlibrary.utils.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与客服服务通信。消息以 JSON POST 到 &lt;服务地址&gt;/messages（重发为 /messages/resend），
 * 应答 {"id":..,"status":"arrived"}，出错时 {"error":".."}。服务地址取系统属性
 * chat.service.url。回调都在主线程。
 */
public class ChatManager {
    private static final String TAG = "ChatManager";
    public static final String SERVICE_URL_PROPERTY = "chat.service.url";
    private static final String DEFAULT_SERVICE_URL = "http://chat.service.example";
    private static ChatManager instance;
    private final AsyncHttpClient client;

    private ChatManager() {
        client = new AsyncHttpClient();
        // No retries and a 1000 ms timeout, so a slow or absent service fails quickly with status
        // code 0.
        client.setMaxRetriesAndTimeout(0, 1000);
    }

    /**
     * Synchronised lazy creation keeps a single client across threads.
     */
    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * On success the message carries the service's id and status.
     */
    public void sendMessage(Message2 message, SendCallback callback) {
        post("/messages", message, callback);
    }

    /**
     * Like sendMessage; fails with "no service online" while no agent is online.
     */
    public void resendMessage(Message2 message, final ResendCallback callback) {
        // The resend callback is adapted to SendCallback so both paths share post and its response
        // handling.
        post("/messages/resend", message, new SendCallback() {
            @Override
            public void onSuccess(Message2 message) {
                callback.onSuccess(message);
            }

            @Override
            public void onFailure(Message2 message, String errMsg) {
                callback.onFailure(message, errMsg);
            }
        });
    }

    private void post(String path, final Message2 message, final SendCallback callback) {
        String url = System.getProperty(SERVICE_URL_PROPERTY, DEFAULT_SERVICE_URL) + path;
        StringEntity entity;
        try {
            entity = new StringEntity(toJson(message).toString(), "UTF-8");
        } catch (Exception e) {
            // A serialisation error is reported at once on the calling thread, not on the main
            // looper, and no request is made.
            callback.onFailure(message, e.toString());
            return;
        }
        Logger.debug(TAG, "post " + url);
        client.post(null, url, entity, "application/json",
                new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        String errMsg;
                        String id = null;
                        String status = null;
                        try {
                            // A null body makes new String throw, which ends up as "bad response".
                            JSONObject json = new JSONObject(new String(body, "UTF-8"));
                            // An error field wins even when the HTTP status was 2xx.
                            errMsg = json.optString("error", null);
                            if (errMsg == null) {
                                // A missing id throws JSONException and becomes a "bad response"
                                // failure.
                                id = json.getString("id");
                                status = json.optString("status", "arrived");
                            }
                        } catch (Exception e) {
                            errMsg = "bad response: " + e;
                        }
                        if (errMsg != null) {
                            callback.onFailure(message, errMsg);
                        } else {
                            // The message is changed only on success, and the same object is
                            // handed back.
                            message.setId(id);
                            message.setStatus(status);
                            callback.onSuccess(message);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] body,
                                          Throwable error) {
                        // Status 0 means no HTTP response at all, so the Throwable's text is used;
                        // otherwise, for example, a 500 gives "HTTP 500".
                        String errMsg = statusCode != 0 ? "HTTP " + statusCode : String.valueOf(error);
                        try {
                            // An error field in the body replaces that default; a null or non-JSON
                            // body keeps it.
                            errMsg = new JSONObject(new String(body, "UTF-8")).getString("error");
                        } catch (Exception e) {
                            // 应答没有 error 字段
                        }
                        Logger.debug(TAG, "post failed: " + errMsg);
                        callback.onFailure(message, errMsg);
                    }
                });
    }

    /**
     * Local paths are never sent; remote_url is added for image and voice messages, and duration
     * for voice. org.json drops a key whose value is null, so a null content or URL is left out of
     * the body.
     */
    private static JSONObject toJson(Message2 message) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("content_type", message.getContentType());
        json.put("content", message.getContent());
        if (message instanceof ImageMessage) {
            json.put("remote_url", ((ImageMessage) message).getRemoteUrl());
        } else if (message instanceof VoiceMessage) {
            json.put("remote_url", ((VoiceMessage) message).getRemoteUrl());
            json.put("duration", ((VoiceMessage) message).getDuration());
        }
        return json;
    }
}
