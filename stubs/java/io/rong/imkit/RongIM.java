// Stand-in for the RongCloud SDK: connection, user infos, extension providers, private chat and sent messages.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final String TOKEN_PREFIX = "imtoken-";
    private static final RongIM INSTANCE = new RongIM();
    private static ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private static UserInfoProvider userInfoProvider;
    static final Map<String, UserInfo> userInfoCache = new HashMap<>();
    static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders = new HashMap<>();
    static final Map<String, List<MessageContent>> messages = new HashMap<>();

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        RongContext.init(context);
    }

    /**
     * Registers nothing, whereas the SDK records the type for decoding.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
    }

    // Tokens are "imtoken-" + the IM user id, as the backend stand-in issues them.
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        // No network connection is made and onError is never reached; the status never returns to
        // DISCONNECTED.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null || !token.startsWith(TOKEN_PREFIX) || token.length() == TOKEN_PREFIX.length()) {
                callback.onTokenIncorrect();
            } else {
                status = ConnectionStatus.CONNECTED;
                callback.onSuccess(token.substring(TOKEN_PREFIX.length()));
            }
        });
    }

    /**
     * isCacheUserInfo is ignored: found infos are always cached.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        extendProviders.put(type, providers);
    }

    static UserInfo userInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void refreshUserInfoCache(UserInfo info) {
        userInfoCache.put(info.getUserId(), info);
    }

    public void setCurrentUserInfo(UserInfo info) {
        refreshUserInfoCache(info);
    }

    public void setMessageAttachedUserInfo(boolean attached) {
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        context.startActivity(new Intent(context, StandInConversationActivity.class)
                .putExtra("targetId", targetId).putExtra("title", title));
    }

    /**
     * Only files the content under its target in memory; nothing is sent and the callback is never
     * called.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, RongIMClient.SendImageMessageCallback callback) {
        List<MessageContent> list = messages.get(targetId);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(targetId, list);
        }
        list.add(content);
    }
}
