/*
 * Process-wide facade over the IM modules: the constructor of the lazily created singleton binds
 * each service interface to its module class in ModuleManager, and init copies an ImConfig into
 * ImClientBuilder. Lifecycle calls (login, pause, resume, reconnect, stop, release) check
 * ModuleManager's created or started state first; pause, resume, reconnect and stop emit
 * ERROR_NOT_STARTED through the SDK context when called too early, and login and release do
 * nothing. Nested adapters bridge the user's log callback and token refresher to the SDK's own
 * interfaces.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.Nullable;

import cn.gardero.im.channel.ChannelModule;
import cn.gardero.im.friend.FriendBizModule;
import cn.gardero.im.group.GroupManager;

/**
 * IM 服务.
 */
public final class ImSdk {

    private static ImSdk instance;

    /** 获取服务实例. */
    public static ImSdk getInstance() {
        // The second check inside the class lock means two callers that both saw null still create
        // only one instance.
        if (instance == null) {
            synchronized (ImSdk.class) {
                if (instance == null) {
                    instance = new ImSdk();
                }
            }
        }
        return instance;
    }

    /** 私有构造器. */
    private ImSdk() {
        // Binds each service interface to its module class; ImChannelService, the channel contract and
        // CommandChannel all map to ChannelModule, and SessionService and ChannelUserOperations
        // both map to ChannelUserModule.
        ModuleManager.register(ChatApi.class, ChatModule.class);
        ModuleManager.register(FriendService.class, FriendBizModule.class);
        ModuleManager.register(GroupService.class, GroupManager.class);
        ModuleManager.register(ImChannelService.class, ChannelModule.class);
        ModuleManager.register(cn.gardero.im.channel.ImChannel.class, ChannelModule.class);
        ModuleManager.register(CommandChannel.class, ChannelModule.class);
        ModuleManager.register(SessionService.class, ChannelUserModule.class);
        ModuleManager.register(ChannelUserOperations.class, ChannelUserModule.class);
    }

    /**
     * IM 初始化.
     *
     * @param config SDK 配置
     * @throws IllegalArgumentException config 为 null 时
     */
    public void init(ImConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("Argument 'config' is null on initing IM SDK.");
        }
        // Each config field is handed to the builder as is, except the log callback and token
        // refresher, which are wrapped in LogAdapter and TokenFetcher.
        new ImClientBuilder()
            .setContext(config.context)
            .setDebug(config.debugEnabled)
            .setAppKey(config.appKey)
            .setEnv(config.env, config.hostMap)
            .setConfigParams(config.tracker)
            .setAppSecret(config.appSecret)
            .setToken(config.token)
            .setTopics(config.topics)
            .setLogCallback(new LogAdapter(config.logCallback))
            .setStringCipher(config.connectListener)
            .setChannelFactory(config.exceptionHandler)
            .setRetryErrorCodes(config.retryErrorCodes)
            .setAllowedHosts(config.allowedHosts)
            .setTimeout(config.timeout)
            .setTokenProvider(new TokenFetcher(config.tokenRefresher))
            .init();
    }

    public <T extends LifecycleModule> void registerService(Class<T> service, Class<? extends T> clazz) {
        ModuleManager.register(service, clazz);
    }

    /**
     * Synchronized on the singleton, so concurrent lookups are serialized.
     */
    public synchronized <T extends LifecycleModule> T getService(Class<T> service) {
        return ModuleManager.get(service);
    }

    /**
     * 登录.
     *
     * @param uid 用户 id
     */
    public void login(String uid) {
        // Does nothing unless modules are created; the user is logged in before the modules start.
        if (ModuleManager.isCreated()) {
            ModuleManager.get(ChannelUserOperations.class).login(uid);
            ModuleManager.start();
        }
    }

    /**
     * 暂停通信服务.
     */
    public void pause() {
        // The context is read before the started check so the not-started branch can still report
        // an error; a started SDK clears its token before disconnecting.
        SdkContext context = ModuleManager.getSdkContext();
        if (ModuleManager.isStarted()) {
            context.getTokenManager().clearToken();
            ModuleManager.get(ImChannelService.class).disconnect();
        } else if (context != null) {
            context.emitError(ErrorCodes.ERROR_NOT_STARTED, "Cannot pause before start!");
        }
    }

    /** 恢复通信服务. */
    public void resume() {
        if (ModuleManager.isStarted()) {
            ModuleManager.get(ImChannelService.class).connect();
        } else {
            SdkContext context = ModuleManager.getSdkContext();
            if (context != null) {
                context.emitError(ErrorCodes.ERROR_NOT_STARTED, "Cannot resume before start!");
            }
        }
    }

    /** 重连服务器. */
    public void reconnect() {
        if (ModuleManager.isStarted()) {
            ModuleManager.get(ImChannelService.class).reconnect();
        } else {
            SdkContext context = ModuleManager.getSdkContext();
            if (context != null) {
                context.emitError(ErrorCodes.ERROR_NOT_STARTED, "Cannot reconnect before start!");
            }
        }
    }

    /** 停止通信服务. */
    public void stop() {
        if (ModuleManager.isStarted()) {
            // Modules are stopped before the user is logged out.
            ModuleManager.stop();
            ModuleManager.get(ChannelUserOperations.class).logout();
        } else {
            SdkContext context = ModuleManager.getSdkContext();
            if (context != null) {
                context.emitError(ErrorCodes.ERROR_NOT_STARTED, "Cannot stop before start!");
            }
        }
    }

    /** 终止 IM 服务. */
    public void release() {
        // Destroying only created modules makes a second release a no-op.
        if (ModuleManager.isCreated()) {
            ModuleManager.destroy();
        }
    }

    /** IM 是否已初始化. */
    public boolean isInitialized() {
        return ModuleManager.isCreated();
    }

    /** IM 是否已启动. */
    public boolean isStarted() {
        return ModuleManager.isStarted();
    }

    /** 获取消息相关服务. */
    public ChatApi getMessageService() {
        return ModuleManager.get(ChatApi.class);
    }

    /** 获取好友相关服务. */
    public FriendService getFriendService() {
        return ModuleManager.get(FriendService.class);
    }

    /** 获取群相关服务. */
    public GroupService getGroupService() {
        return ModuleManager.get(GroupService.class);
    }

    /** 获取通信通道服务. */
    public ImChannelService getChannelService() {
        return ModuleManager.get(ImChannelService.class);
    }

    /** 获取会话相关服务. */
    public SessionService getSessionService() {
        return ModuleManager.get(SessionService.class);
    }


    /**
     * IM 中使用的错误码.
     */
    public static class ErrorCodes {
        // 服务未启动.

        public static final int ERROR_NOT_STARTED = 100001;

        // 网络错误.

        public static final int ERROR_CONNECT_FAILED = 200001;          // 链接失败
        public static final int ERROR_CONNECT_TIMEOUT = 200002;         // 链接超时
        public static final int ERROR_AUTH_FAILED = 200003;             // 连接鉴权失败
        public static final int ERROR_NETWORK = 200004;                 // 网络异常

        // 发送错误.

        public static final int ERROR_SEND_FAILED = 300001;             // 消息发送失败
        public static final int ERROR_SEND_TIMEOUT = 300002;            // 消息发送超时

        // 请求错误.

        public static final int ERROR_BAD_REQUEST = 400001;             // 错误的请求
        public static final int ERROR_UNAUTHORIZED = 400002;            // 未经授权
        public static final int ERROR_FORBIDDEN = 400003;               // 被禁止

        private ErrorCodes() {
        }
    }


    /** 日志回调适配器 */
    static class LogAdapter implements ImClientLogCallback {

        private ImLogCallback listener;

        public LogAdapter(ImLogCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onLog(int level, String message, @Nullable Throwable throwable) {
            // A null listener drops the log line; an exception thrown by the listener is swallowed
            // so logging never breaks the caller.
            if (listener != null) {
                try {
                    listener.log(level, message, throwable);
                } catch (Exception e) {
                    // 忽略日志回调抛出的异常
                }
            }
        }
    }


    /** 令牌拉取适配器 */
    static class TokenFetcher implements TokenProvider {

        private TokenRefresher tokenRequester;

        TokenFetcher(TokenRefresher tokenRequester) {
            this.tokenRequester = tokenRequester;
        }

        @Override
        public void fetchToken(final DataResultCallback<Token> callback) {
            SdkContext context = ModuleManager.getSdkContext();
            // The current token is copied, or null when none is held, before being handed to the
            // refresher.
            ExpiringToken oldToken = ExpiringToken.copyOf(context.getTokenManager().getToken());
            // The client id is the device id and user id joined by "@", e.g. device "d1" and user
            // "u1" give "d1@u1".
            tokenRequester.requestToken(context.getDeviceId() + "@" + context.getUserId(), oldToken, new DataResultCallback<ExpiringToken>() {
                @Override
                public void onSuccess(final ExpiringToken t) {
                    // Results are re-posted through ThreadUtils rather than delivered on the
                    // refresher's own thread.
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(t);
                        }
                    });
                }

                @Override
                public void onFailure(final String code, final String message) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(code, message);
                        }
                    });
                }
            });
        }
    }
}
