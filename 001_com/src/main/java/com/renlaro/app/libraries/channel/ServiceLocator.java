/*
 * Keeps one process-wide slot per base service in static fields, so any code can fetch a service
 * through a static getter. A slot is filled either by register, which tests the object against
 * every service type and stores it in each slot it matches, or by that slot's own setter;
 * whichever write comes last wins. Every getter returns the slot as stored. Slots are null until
 * something fills them, so callers that run before registration receive null.
 */
package com.renlaro.app.libraries.channel;

/**
 * 提供跟底座交互的Service
 */
public class ServiceLocator {

    /**
     * Each field is one slot, null when the class loads. Only register and, where one is declared,
     * the matching setter write it.
     */
    private static com.renlaro.app.businessbase.modelapi.lineme.LineMeController linemeService;

    private static com.renlaro.app.businessbase.modelapi.cloudgame.CloudGameController cloudGameService;

    private static com.renlaro.app.businessbase.modelapi.room.RoomService roomService;

    /**
     * The file has no imports, so unqualified types such as EngineFactoryProxy, AccountService and
     * IMDetailProvider must belong to this same package. The fully qualified ones point into
     * businessbase.modelapi.
     */
    private static EngineFactoryProxy engineService;

    private static com.renlaro.app.businessbase.modelapi.appupdate.AppUpdateService appUpdateService;

    private static AccountService accountService;

    private static IMDetailProvider imDetailProvider;

    private static BlacklistServiceApi blacklistService;

    private static ShareService shareService;

    private static RealNameService realNameService;

    private static com.renlaro.app.businessbase.modelapi.voicechat.VoiceEngine voiceChatService;

    private static com.renlaro.app.businessbase.modelapi.volume.VolumeController volumeService;

    /**
     * The releaseLogService field holds the service that collects the release logs on demand.
     */
    private static ReleaseLogService releaseLogService;

    private static MediaService mediaService;

    /**
     * Only register writes this slot, as no setHelpService is declared here.
     */
    private static SeekHelpService helpService;

    /**
     * Puts a service into every slot whose type it implements, so the getters above read it.
     */
    public static void register(Object service) {
        // The checks are separate ifs, not else-if, so one object can fill several slots. An
        // object implementing both AccountService and ShareService ends up in accountService and
        // in shareService. A null argument fails every instanceof test and changes nothing. An
        // object matching no listed type is ignored without any error.
        if (service instanceof com.renlaro.app.businessbase.modelapi.lineme.LineMeController) {
            linemeService = (com.renlaro.app.businessbase.modelapi.lineme.LineMeController) service;
        }
        if (service instanceof com.renlaro.app.businessbase.modelapi.cloudgame.CloudGameController) {
            cloudGameService = (com.renlaro.app.businessbase.modelapi.cloudgame.CloudGameController) service;
        }
        if (service instanceof com.renlaro.app.businessbase.modelapi.room.RoomService) {
            roomService = (com.renlaro.app.businessbase.modelapi.room.RoomService) service;
        }
        if (service instanceof EngineFactoryProxy) {
            engineService = (EngineFactoryProxy) service;
        }
        if (service instanceof com.renlaro.app.businessbase.modelapi.appupdate.AppUpdateService) {
            appUpdateService = (com.renlaro.app.businessbase.modelapi.appupdate.AppUpdateService) service;
        }
        // This overwrites whatever setAccountService stored earlier, and a later setAccountService
        // overwrites this in turn, so the most recent write decides what getAccountService
        // returns.
        if (service instanceof AccountService) {
            accountService = (AccountService) service;
        }
        if (service instanceof IMDetailProvider) {
            imDetailProvider = (IMDetailProvider) service;
        }
        if (service instanceof BlacklistServiceApi) {
            blacklistService = (BlacklistServiceApi) service;
        }
        if (service instanceof ShareService) {
            shareService = (ShareService) service;
        }
        if (service instanceof RealNameService) {
            realNameService = (RealNameService) service;
        }
        if (service instanceof com.renlaro.app.businessbase.modelapi.voicechat.VoiceEngine) {
            voiceChatService = (com.renlaro.app.businessbase.modelapi.voicechat.VoiceEngine) service;
        }
        if (service instanceof com.renlaro.app.businessbase.modelapi.volume.VolumeController) {
            volumeService = (com.renlaro.app.businessbase.modelapi.volume.VolumeController) service;
        }
        if (service instanceof ReleaseLogService) {
            releaseLogService = (ReleaseLogService) service;
        }
        if (service instanceof MediaService) {
            mediaService = (MediaService) service;
        }
        if (service instanceof SeekHelpService) {
            helpService = (SeekHelpService) service;
        }
    }

    /**
     * Returns null until register has been passed a SeekHelpService.
     */
    public static SeekHelpService getHelpService() {
        return helpService;
    }

    public static com.renlaro.app.businessbase.modelapi.lineme.LineMeController getLinemeService() {
        return linemeService;
    }

    public static void setLinemeService(com.renlaro.app.businessbase.modelapi.lineme.LineMeController linemeService) {
        ServiceLocator.linemeService = linemeService;
    }

    public static com.renlaro.app.businessbase.modelapi.cloudgame.CloudGameController getCloudGameService() {
        return cloudGameService;
    }

    public static void setCloudGameService(com.renlaro.app.businessbase.modelapi.cloudgame.CloudGameController cloudGameService) {
        ServiceLocator.cloudGameService = cloudGameService;
    }

    public static com.renlaro.app.businessbase.modelapi.room.RoomService getRoomService() {
        return roomService;
    }

    public static void setAppUpdateService(com.renlaro.app.businessbase.modelapi.appupdate.AppUpdateService appUpdateService) {
        ServiceLocator.appUpdateService = appUpdateService;
    }

    public static com.renlaro.app.businessbase.modelapi.appupdate.AppUpdateService getAppUpdateService() {
        return appUpdateService;
    }

    public static EngineFactoryProxy getEngineService() {
        return engineService;
    }

    public static void setEngineService(EngineFactoryProxy engineService) {
        ServiceLocator.engineService = engineService;
    }

    public static void setRoomService(com.renlaro.app.businessbase.modelapi.room.RoomService roomService) {
        ServiceLocator.roomService = roomService;
    }

    public static void setAccountService(@android.support.annotation.NonNull AccountService accountService) {
        ServiceLocator.accountService = accountService;
    }

    /**
     * Returns the last stored AccountService or null. The default aliases on that interface, such
     * as isLoggedIn or getUid, forward to this same object's isLogin and getUserId.
     */
    public static AccountService getAccountService() {
        return accountService;
    }

    /**
     * The blacklistService field and its getter and setter use the BlacklistServiceApi type.
     */
    public static void setBlacklistService(BlacklistServiceApi blacklistService) {
        ServiceLocator.blacklistService = blacklistService;
    }

    /**
     * Marked non-null, but the getter returns null until setBlacklistService has run.
     */
    @android.support.annotation.NonNull
    public static BlacklistServiceApi getBlacklistService() {
        return blacklistService;
    }

    public static void setVoiceChatService(com.renlaro.app.businessbase.modelapi.voicechat.VoiceEngine voiceChatService) {
        ServiceLocator.voiceChatService = voiceChatService;
    }

    public static com.renlaro.app.businessbase.modelapi.voicechat.VoiceEngine getVoiceChatService() {
        return voiceChatService;
    }

    public static ShareService getShareService() {
        return shareService;
    }

    public static void setShareService(ShareService shareService) {
        ServiceLocator.shareService = shareService;
    }

    public static com.renlaro.app.businessbase.modelapi.volume.VolumeController getVolumeService() {
        return volumeService;
    }

    public static void setVolumeService(com.renlaro.app.businessbase.modelapi.volume.VolumeController volumeService) {
        ServiceLocator.volumeService = volumeService;
    }

    public static RealNameService getRealNameService() {
        return realNameService;
    }

    public static void setRealNameService(RealNameService realNameService) {
        ServiceLocator.realNameService = realNameService;
    }

    /**
     * The stored ReleaseLogService is returned as-is by getReleaseLogService.
     */
    public static void setReleaseLogService(ReleaseLogService releaseLogService) {
        ServiceLocator.releaseLogService = releaseLogService;
    }

    public static ReleaseLogService getReleaseLogService() {
        return releaseLogService;
    }

    public static IMDetailProvider getImDetailProvider() {
        return imDetailProvider;
    }

    /**
     * The IM detail provider is registered separately from accountService, so the two can be set independently.
     */
    public static void setImDetailProvider(IMDetailProvider imDetailProvider) {
        ServiceLocator.imDetailProvider = imDetailProvider;
    }

    public static MediaService getMediaService() {
        return mediaService;
    }

    /**
     * Setters store the argument as given, null included, so a null argument empties the slot for
     * every later getter call until something refills it.
     */
    public static void setMediaService(MediaService mediaService) {
        ServiceLocator.mediaService = mediaService;
    }
}
