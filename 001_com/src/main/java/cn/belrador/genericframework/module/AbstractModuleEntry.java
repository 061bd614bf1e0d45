/*
 * Shared base for module entries. It tracks a module's load state, queues navigation requests that
 * arrive before the module is ready, and tells listeners about state changes. loadAsync marks the
 * entry as loading and posts the module identity to the handler that ModuleManager supplies; that
 * handler runs performLoad on a worker thread and, on success, calls triggerOperations to replay
 * the queue through the framework navigator. loadSync runs performLoad on the calling thread
 * instead. Subclasses supply performLoad, isNotLoaded, the factory methods and the context.
 */
package cn.belrador.genericframework.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.libraries.channel.BatchRequest;
import com.renlaro.app.libraries.channel.BaseRequest;
import com.renlaro.app.libraries.channel.ListenerRequest;
import com.renlaro.app.libraries.channel.MessageRequest;
import com.renlaro.app.libraries.channel.ModulePaths;
import com.renlaro.app.libraries.channel.ViewRequest;
import com.renlaro.app.libraries.channel.FrameworkLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class AbstractModuleEntry implements ModuleEntry {

    public static final int STATE_NONE = 0;

    public static final int STATE_LOADING = 1;

    public static final int STATE_LOADED = 2;

    protected String entryName;

    protected ModuleIdentity moduleInfo;

    protected Context context;

    /**
     * Created by DynamicModuleEntry on its first successful load and torn down by release; stays
     * null when no entry class name was given.
     */
    protected DefaultModuleEnvironment environment = null;

    /**
     * Plain list iterated by each notify method; ModuleManager adds one listener per dynamic entry
     * at registration.
     */
    private ArrayList<ModuleStateListener> listeners = new ArrayList();

    /**
     * A synchronized list that also serves as the lock for compound steps, such as the duplicate
     * check and the snapshot in triggerOperations.
     */
    private List<BaseRequest> pendingOperations = Collections.synchronizedList(new ArrayList());

    private Handler handler;

    /**
     * Volatile because the load runs on ModuleManager's executor thread while other threads read
     * the state.
     */
    volatile int state = STATE_NONE;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void loadAsync() {
        // Without a handler the call does nothing. Setting LOADING before posting means that, for
        // DynamicModuleEntry, a second call no longer finds the entry not-loaded and posts
        // nothing.
        if (handler != null) {
            FrameworkLogger.debug("ModuleLoader", "load module asyn");
            if (isNotLoaded()) {
                setState(STATE_LOADING);
                Message message = Message.obtain();
                message.what = ModuleManager.MSG_LOAD_MODULE;
                message.obj = moduleInfo;
                handler.sendMessage(message);
            }
        }
    }

    public boolean loadSync() {
        FrameworkLogger.debug("ModuleLoader", "load module syn");
        // If a load is already in progress, DynamicModuleEntry's isNotLoaded is false, so this
        // returns false at once without waiting for that load.
        boolean isSuc = isLoaded();
        if (isNotLoaded()) {
            setState(STATE_LOADING);
            isSuc = performLoad();
        }
        return isSuc;
    }

    protected boolean performLoad() {
        return false;
    }

    private BaseRequest getFirstOperation() {
        // Passed to each listener as the oldest queued request, or null when nothing is queued.
        return pendingOperations.size() > 0 ? pendingOperations.get(0) : null;
    }

    public void addOperation(BaseRequest op) {
        FrameworkLogger.debug("ModuleLoader", "cache operation:" + op.getName());
        synchronized (pendingOperations) {
            if (op instanceof MessageRequest) {
                // 同名的消息请求只缓存一次
                for (BaseRequest f : pendingOperations) {
                    if (f != null && f.getName().equals(op.getName())) {
                        return;
                    }
                }
            }
            // Every other request type is appended even if an equal one is already queued, so
            // arrival order is kept.
            pendingOperations.add(op);
        }
    }

    public void triggerOperations() {
        List<BaseRequest> ops;
        synchronized (pendingOperations) {
            // Copy under the lock, then replay without holding it, so navigator calls cannot block
            // addOperation on other threads.
            ops = new ArrayList<BaseRequest>(pendingOperations);
        }
        for (BaseRequest op : ops) {
            FrameworkLogger.debug("ModuleLoader", "trigger operation:" + op.getName());
            if (op instanceof ListenerRequest) {
                ListenerRequest lrObj = (ListenerRequest) op;
                Framework.getInstance().getNavigator().openPageForResult(lrObj.name, lrObj.params, lrObj.listener);
            } else if (op instanceof MessageRequest) {
                MessageRequest messageRequest = (MessageRequest) op;
                // Only types 1, 2 and 3 map to a navigator call; any other type is skipped but is
                // still removed from the queue afterwards.
                switch (messageRequest.type) {
                    case 1:
                        Framework.getInstance().getNavigator().replacePageWithOptions(messageRequest.name, messageRequest.params, messageRequest.force, messageRequest.priority);
                        break;
                    case 2:
                        Framework.getInstance().getNavigator().openPageForResultWithOptions(
                                messageRequest.name,
                                messageRequest.params,
                                messageRequest.listener,
                                messageRequest.force,
                                messageRequest.timeout);
                        break;
                    case 3:
                        Framework.getInstance().getNavigator().replacePage(messageRequest.name, messageRequest.params, messageRequest.listener);
                        break;
                }
            } else if (op instanceof BatchRequest) {
                BatchRequest batchRequest = (BatchRequest) op;
                Framework.getInstance().getNavigator().openPagesWithFlags(batchRequest.names, batchRequest.paramsArray, batchRequest.types);
            } else if (op instanceof ViewRequest) {
                ViewRequest viewRequest = (ViewRequest) op;
                Framework.getInstance().getNavigator().addPageListener(viewRequest.name, viewRequest.view);
            }
        }
        // Requests added while the loop runs stay queued for a later replay.
        synchronized (pendingOperations) {
            // Clearing the first ops.size() entries works because addOperation only appends, so
            // the snapshot is still the front of the list. Example: 3 requests queued and 1 added
            // during replay gives size 4; indices 0 to 2 are cleared and the new one remains.
            pendingOperations.subList(0, ops.size()).clear();
        }
    }

    public void addListener(ModuleStateListener listener) {
        listeners.add(listener);
    }

    public void notifyLoading() {
        setState(STATE_LOADING);
        for (ModuleStateListener listener : listeners) {
            listener.onLoading(moduleInfo, getFirstOperation());
        }
    }

    public void notifyLoaded() {
        setState(STATE_LOADED);
        for (ModuleStateListener listener : listeners) {
            listener.onLoaded(moduleInfo, getFirstOperation());
        }
    }

    public void notifyUnloaded() {
        setState(STATE_NONE);
        for (ModuleStateListener listener : listeners) {
            listener.onUnloaded(moduleInfo, getFirstOperation());
        }
    }

    public String getInstallDir() {
        // Path lookups key on moduleInfo.name, so setModuleInfo must have been called first;
        // getModuleFile also uses the version.
        return ModulePaths.getInstance().getModuleDir(moduleInfo.name);
    }

    public String getDexDir() {
        return ModulePaths.getInstance().getDataPath(moduleInfo.name);
    }

    public String getModuleFile() {
        return ModulePaths.getInstance().getSoPath(moduleInfo.name, moduleInfo.version);
    }

    public boolean isLoaded() {
        return state == STATE_LOADED;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ModuleIdentity getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(ModuleIdentity moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public void release() {
        // Only tears down the environment; the state, listeners and queued requests are left as
        // they are.
        if (environment != null) {
            environment.onDestroy();
        }
    }
}
