/*
 * Runs a key through ordered lists of handlers that share one RunContext, and returns the last
 * handler's Result with the accumulated trace attached. Every run starts with the primary chain.
 * runWithFallback and runNetwork then go on to the fallback or network chain when the primary
 * result is still unresolved. Set localOnly and forceRefresh before a run, because runPrimary
 * copies them into the context at its start.
 */
package com.renlaro.app.libraries.channel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChainRunner {

    private List<NetworkHandler> networkHandlers = new LinkedList<>();
    private List<FallbackHandler> fallbackHandlers = new LinkedList<>();
    private List<PrimaryHandler> primaryHandlers = new LinkedList<>();
    /**
     * This context is shared by all three chains and never replaced, so its trace builder keeps
     * every message appended on this runner, across runs as well as stages.
     */
    private RunContext context = new RunContext();
    private boolean localOnly;
    private boolean forceRefresh;
    /**
     * Both flags only ever go from false to true; nothing in this class clears them between runs.
     */
    private boolean fallbackUsed;
    private boolean networkUsed;

    public void setNetworkHandlers(List<NetworkHandler> networkHandlers) {
        this.networkHandlers = networkHandlers;
    }

    public void setFallbackHandlers(List<FallbackHandler> fallbackHandlers) {
        this.fallbackHandlers = fallbackHandlers;
    }

    public void setPrimaryHandlers(List<PrimaryHandler> primaryHandlers) {
        this.primaryHandlers = primaryHandlers;
    }

    public Result runPrimary(String key){
        context.setLocalOnly(localOnly);
        context.setForceRefresh(forceRefresh);

        // With an empty primary list no handler runs, and this new Result is returned with only
        // its trace set.
        Result result = new Result();
        if (!primaryHandlers.isEmpty()) {
            // move on to the next handler only while the result is still unresolved
            for (PrimaryHandler ph : primaryHandlers){
                result = ph.handle(key,context);
                context.getTraceBuilder().append(result.getMessage());
                // The chain also stops at the first failure. For example, with handlers A, B and
                // C: if A succeeds unresolved and B fails, C never runs and B's failure is
                // returned.
                if (!result.isSuccess() ||(!result.getChannelResult().isUnresolved())) {
                    break;
                }
            }
        }
        result.setTrace(context.getTraceBuilder().toString());
        return result;
    }

    public Result runWithFallback(String key){
        Result result = runPrimary(key);
        // Fallback is tried only after a successful but unresolved primary result; a failure or a
        // resolved value is returned as it is.
        if (result.isSuccess() && result.getChannelResult().isUnresolved()) {
            if (!fallbackHandlers.isEmpty()) {
                fallbackUsed = true;
                for (FallbackHandler fh : fallbackHandlers){
                    result = fh.handle(key,context);
                    context.getTraceBuilder().append(result.getMessage());
                    // A fallback counts only if it succeeds with a non-null, non-empty value.
                    // Otherwise the next one runs, and if none qualifies, the last handler's
                    // result is returned.
                    if (result.isSuccess() && result.getChannelResult().getValue() != null && !result.getChannelResult().getValue().isEmpty()){
                        break;
                    }
                }
            }
        }
        result.setTrace(context.getTraceBuilder().toString());
        return result;
    }

    public Result runNetwork(String key,byte[] payload,Map<String, String> headers) {
        Result result = runPrimary(key);
        // This check ignores success, so networkUsed becomes true even for a failed primary
        // result. The network handlers still run only when that result succeeded.
        if (result.getChannelResult().isUnresolved()) {
            networkUsed = true;
            if (!networkHandlers.isEmpty() && result.isSuccess()) {
                for (NetworkHandler nh : networkHandlers){
                    result = nh.handle(key,payload,headers,context);
                    context.getTraceBuilder().append(result.getMessage());
                    // The first successful network handler ends the chain; when all of them fail,
                    // the last failure is returned.
                    if (result.isSuccess()) {
                        break;
                    }
                }
            }
        }
        result.setTrace(context.getTraceBuilder().toString());

        return result;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    public boolean isFallbackUsed() {
        return fallbackUsed;
    }

    public boolean isNetworkUsed() {
        return networkUsed;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
