/*
 * Runs application startup for whichever process it is in: the main process registers services,
 * queues and runs the init tasks, starts messaging, voice chat, emotions and stats, then schedules
 * two delayed jobs; the preload process only starts networking, and any other process only starts
 * the push initializer. Runnables given to post before the main-process init finishes are held in
 * a set and run right after it. A boolean in preferences, written by detach and read by
 * isAttached, decides whether AppApplication calls attach from onPrepare.
 */
package com.renlaro.app;

import android.app.Application;

import com.renlaro.app.libraries.base.ipc.ProcessRole;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.AppForegroundMonitor;
import com.renlaro.app.libraries.channel.ApplicationHolder;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BaseLibraryInitializer;
import com.renlaro.app.libraries.channel.BlacklistService;
import com.renlaro.app.libraries.channel.ChannelCallback;
import com.renlaro.app.libraries.channel.ChannelHost2;
import com.renlaro.app.libraries.channel.ChannelInitializer;
import com.renlaro.app.libraries.channel.DynamicConfigLoader;
import com.renlaro.app.libraries.channel.EmotionRegistry;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.LineMeManager;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.NetworkInitializer;
import com.renlaro.app.libraries.channel.NetworkMonitor;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.StartPermissionManager;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.VolumeChangeManager;
import com.renlaro.app.libraries.emoticon.emotion.EmotionManager;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.stat.AppLifecycleStat;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.app.stat.BizLogPageManager;
import com.renlaro.app.cloudgame.CloudGameServiceImpl;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.RoomModuleImpl;
import com.renlaro.app.socialgroup.SocialGroupManager;
import com.renlaro.app.share.ShareApiImpl;
import com.renlaro.app.businesscommon.releaseinfocollection.ReleaseLogCollector;
import com.renlaro.app.im.util.DetailFragmentFactory;
import com.renlaro.app.modules.aliyunauth.RealNameAuthProvider;
import com.renlaro.app.account.AccountIniter;
import com.renlaro.app.videoloader.VideoPlayerInitializer;
import com.renlaro.app.agoo.AgooInitializer;
import com.renlaro.appupdate.AppUpdater;
import com.renlaro.engineloader.EngineFactoryProxyImpl;
import com.renlaro.messageapi.MessageCenter;

import java.util.HashSet;
import java.util.Set;

class AppDelegate implements ChannelHost2 {
    private static final String PROCESS_START_EVENT = "process_start";
    private final Application mApplication;
    private ChannelCallback mConfig;
    /**
     * Becomes true only at the end of the main-process branch of attach; in the preload and other
     * processes it stays false, so runnables posted there are held and never run.
     */
    private boolean mInitialized; // 是否在前台初始化完成
    /**
     * A HashSet, so the same Runnable posted twice runs once, and the run order need not match the
     * post order.
     */
    private Set<Runnable> mInitListeners;   // 所有初始化完成监听者

    public AppDelegate(AppApplication application) {
        // The StartPermissionManager singleton serves as the channel info that getChannelInfo
        // returns, and pay is called on it as soon as AppApplication builds this delegate in its
        // preload-receiver hook.
        mConfig = StartPermissionManager.getInstance();
        mInitialized = false;
        mInitListeners = new HashSet<>();
        mApplication = application;
        mConfig.pay(application);
    }

    @Override
    public void attach() {
        Application application = mApplication;
        if (ProcessRole.getInstance().isMainProcess()) {//前台进程
            ApplicationHolder.init(application);
            BaseLibraryInitializer.init(application);
            new NetworkMonitor().registerNetworkReceiver();

            ChannelInitializer.init(application);
            application.registerActivityLifecycleCallbacks(AppForegroundMonitor.getInstance());

            AppInitializer.initSdks(application);

            Navigation.setDelegate(new AppNavigationHandler());

            // Services setup
            ServiceLocator.register(new CloudGameServiceImpl());
            ServiceLocator.register(new EngineFactoryProxyImpl(application));
            ServiceLocator.register(new RoomModuleImpl());
            ServiceLocator.register(new AppUpdater());
            ServiceLocator.register(new BlacklistService());
            ServiceLocator.register(new ShareApiImpl());
            ServiceLocator.register(new ReleaseLogCollector());
            ServiceLocator.register(SocialGroupManager.getInstance());

            // Only the main process passes this listener to NetworkInitializer; the preload
            // process builds NetworkInitializer without one, so its requests are not reported.
            RestfulStatListener listener = new RestfulStatListener();
            // Modules
            com.renlaro.app.libraries.channel.AppInitializer.getInstance().addTask(new NetworkInitializer(listener));
            com.renlaro.app.libraries.channel.AppInitializer.getInstance().addTask(new DynamicConfigLoader());
            com.renlaro.app.libraries.channel.AppInitializer.getInstance().addTask(new AccountIniter());
            com.renlaro.app.libraries.channel.AppInitializer.getInstance().addTask(new VideoPlayerInitializer());
            com.renlaro.app.libraries.channel.AppInitializer.getInstance().addTask(new AgooInitializer());
            // init(application) is called once, after all five tasks have been queued in the order
            // shown.
            com.renlaro.app.libraries.channel.AppInitializer.getInstance().init(application);

            MessageCenter.init(application);

            ServiceLocator.getEngineService().load(null);
            ServiceLocator.getReleaseLogService().start();

            // A failure in the voice chat setup is logged and passed to ToastUtils.ignoreMessage
            // instead of being thrown, so the rest of attach still runs.
            try {
                VoiceChatManager.instance().init(application);
            }
            catch (Exception e) {
                LogFacade.warnObject(e);
                ToastUtils.ignoreMessage("初始化语聊框架失败");
            }

            RoomManager.getInstance();
            EmotionManager.INSTANCE.init(EmotionRegistry.emotions, EmotionRegistry.callIcons);

            SocialGroupManager.getInstance().loadAllNoticeSettings();

            ServiceLocator.register(new VolumeChangeManager());
            ServiceLocator.register(new DetailFragmentFactory());
            ServiceLocator.register(new RealNameAuthProvider());
            ServiceLocator.register(new LineMeManager());

            BizLogPageManager.getInstance();
            AppLifecycleStat.getInstance();

            // The delays are 5000 ms for the share service setup and 500 ms for the cloud game
            // speed test and push registration, so startModules is scheduled to run first.
            AppTaskExecutor.postDelayed(5000L, () -> initModuleHost(application));
            AppTaskExecutor.postDelayed(500L, AppDelegate::startModules);

            // The flag is set before listeners run, so any post made during notification is not
            // queued but run at once.
            mInitialized = true;
            // Listeners run synchronously on the thread that calls attach, and the set is cleared
            // afterwards.
            notifyInitListeners();

            // The process_start event is committed only from the main process.
            BizLogBuilder.map(PROCESS_START_EVENT).commitAsync();

        } else if (ProcessRole.getInstance().isPreloadProcess()) {//预拉进程
            // The environment set in AppApplication is replaced here with a new AppEnvironment
            // before networking starts.
            AppContext.getInstance().setEnvironment(new AppEnvironment(application));
            com.renlaro.app.libraries.channel.AppInitializer.getInstance().addTask(new NetworkInitializer());
            com.renlaro.app.libraries.channel.AppInitializer.getInstance().init(application);

        } else {//后台消息进程
            // Processes that are neither main nor preload queue only the push initializer.
            com.renlaro.app.libraries.channel.AppInitializer.getInstance().addTask(new AgooInitializer());
            com.renlaro.app.libraries.channel.AppInitializer.getInstance().init(application);
        }
    }

    private static void initModuleHost(Application application) {
        ServiceLocator.getShareService().initialize(application);
    }

    private static void startModules() {
        ServiceLocator.getCloudGameService().startSpeedTest();
        ServiceLocator.getCloudGameService().registerHelpPlayPushMessage();
    }

    private void notifyInitListeners() {
        LogFacade.infoObject((Object) "初始化完成了，通知所有监听者，监听者个数：%d", mInitListeners.size());
        for (Runnable runnable : mInitListeners) {
            runnable.run();
        }
        // Clearing drops the references to the listeners already run; later post calls see
        // mInitialized true and run their runnable directly.
        mInitListeners.clear();
    }

    @Override
    public boolean isAttached() {
        // False until detach has written true under the same fixed key; no code here ever writes
        // false back.
        return AppContext.getInstance().getPreferences().getBoolean("88662C14D067E70C932BC1E8AD803FAF", false);
    }

    @Override
    public void detach() {
        AppContext.getInstance().getPreferences().putBoolean("88662C14D067E70C932BC1E8AD803FAF", true);
    }

    @Override
    public ChannelCallback getChannelInfo() {
        return mConfig;
    }

    @Override
    public void post(Runnable runnable) {
        // A runnable posted after init runs at once.
        if (!mInitialized) {
            mInitListeners.add(runnable);
            LogFacade.infoObject((Object) "监听者注册成功");
        } else {
            LogFacade.infoObject((Object) "已经初始化完成了，直接执行");
            runnable.run();
        }
    }
}
