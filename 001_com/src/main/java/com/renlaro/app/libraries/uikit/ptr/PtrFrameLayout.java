package com.renlaro.app.libraries.uikit.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrUIHandlerHook;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh layout (header + one content view) on the ultra-ptr frame. A header that is a
 * {@link PtrUIHandler} follows the pull; when a refresh completes the frame waits for the header's
 * completion animation ({@link #onRefreshCompleteAnimationEnd()}) before it scrolls back.
 */
public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {

    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private PtrHandler ptrHandler;
    private boolean success = true;
    private boolean instant;
    private byte lastStatus = PTR_STATUS_INIT;

    private final PtrUIHandlerHook completeHook = new PtrUIHandlerHook() {
        @Override
        public void run() {
            if (instant || uiHandlers.isEmpty()) {
                resume();
                return;
            }
            for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
                handler.onUIRefreshComplete(PtrFrameLayout.this, success);
            }
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPtrIndicator(new PtrIndicator());
        setRefreshCompleteHook(completeHook);
        addPtrUIHandler(new in.srain.cube.views.ptr.PtrUIHandler() {
            @Override
            public void onUIReset(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                for (PtrUIHandler handler : uiHandlers) {
                    handler.onUIReset(PtrFrameLayout.this);
                }
                if (ptrHandler != null) {
                    ptrHandler.onReset();
                }
            }

            @Override
            public void onUIRefreshPrepare(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                for (PtrUIHandler handler : uiHandlers) {
                    handler.onUIRefreshPrepare(PtrFrameLayout.this);
                }
            }

            @Override
            public void onUIRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                for (PtrUIHandler handler : uiHandlers) {
                    handler.onUIRefreshBegin(PtrFrameLayout.this, getIndicator());
                }
            }

            @Override
            public void onUIRefreshComplete(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                // The plain refreshComplete() next time reports a success with the header's
                // animation.
                success = true;
                instant = false;
                for (PtrUIHandler handler : uiHandlers) {
                    handler.onUIRefreshEnd(PtrFrameLayout.this);
                }
                if (ptrHandler != null) {
                    ptrHandler.onRefreshFinish();
                }
            }

            @Override
            public void onUIPositionChange(in.srain.cube.views.ptr.PtrFrameLayout frame, boolean isUnderTouch,
                                           byte status, in.srain.cube.views.ptr.indicator.PtrIndicator indicator) {
                for (PtrUIHandler handler : uiHandlers) {
                    handler.onUIPositionChange(PtrFrameLayout.this, isUnderTouch, status, getIndicator());
                }
                if (ptrHandler != null) {
                    if (status != lastStatus) {
                        lastStatus = status;
                        ptrHandler.onStatusChanged(status);
                    }
                    ptrHandler.onOffsetChanged(indicator.getCurrentPosY());
                }
            }
        });
    }

    private PtrIndicator indicator;

    @Override
    public void setPtrIndicator(in.srain.cube.views.ptr.indicator.PtrIndicator slider) {
        super.setPtrIndicator(slider);
        if (slider instanceof PtrIndicator) {
            indicator = (PtrIndicator) slider;
        }
    }

    private PtrIndicator getIndicator() {
        return indicator;
    }

    public void setPtrHandler(final PtrHandler handler) {
        ptrHandler = handler;
        setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
                return handler.checkCanDoRefresh(PtrFrameLayout.this, content, header);
            }

            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onRefreshBegin(PtrFrameLayout.this);
            }
        });
    }

    @Override
    public void setHeaderView(View header) {
        View old = getHeaderView();
        if (old instanceof PtrUIHandler) {
            uiHandlers.remove(old);
        }
        super.setHeaderView(header);
        if (header instanceof PtrUIHandler) {
            uiHandlers.add((PtrUIHandler) header);
        }
    }

    /**
     * Ends the refresh; the header shows whether it succeeded. With instant the header goes back
     * without waiting for its completion animation.
     */
    public void refreshComplete(boolean instant, boolean success) {
        this.success = success;
        this.instant = instant;
        refreshComplete();
    }

    /**
     * Called by the header when its completion animation is over; the header then scrolls back.
     */
    public void onRefreshCompleteAnimationEnd() {
        completeHook.resume();
    }
}
