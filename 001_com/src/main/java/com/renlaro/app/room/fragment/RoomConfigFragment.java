/*
 * Screen for creating a new room or editing an existing one. On view creation it reads a RoomBuild
 * draft and an official-room flag from the extras, keeps a copy for change detection, then builds
 * a toolbar and a RecyclerView of typed rows. Each editable row type is registered with a listener
 * that writes the user's input into roomConfig, so the list and the pending save share that one
 * object. Saving either creates the room through RoomManager and opens its page, or checks the
 * fields and sends a modify request before going back. Which rows appear is decided by buildItems
 * or buildOfficialItems.
 */
package com.renlaro.app.room.fragment;

import com.renlaro.app.room.R;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.gardero.hradapter.model.TypedItem;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.ValueListener;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.fragment.roomconfig.viewholder.RoomConfigEmptyViewHolder;
import com.renlaro.app.room.fragment.roomconfig.viewholder.RoomConfigGamePositionFreeViewHolder;
import com.renlaro.app.room.fragment.roomconfig.viewholder.RoomConfigGamePositionNumberViewHolder;
import com.renlaro.app.room.fragment.roomconfig.viewholder.RoomConfigGameViewHolder;
import com.renlaro.app.room.fragment.roomconfig.viewholder.RoomConfigLineFullViewHolder;
import com.renlaro.app.room.fragment.roomconfig.viewholder.RoomConfigLineViewHolder;
import com.renlaro.app.room.fragment.roomconfig.viewholder.RoomConfigLiveViewHolder;
import com.renlaro.app.room.fragment.roomconfig.viewholder.RoomConfigNameViewHolder;
import com.renlaro.app.room.fragment.roomconfig.viewholder.RoomConfigPasswordViewHolder;
import com.renlaro.app.room.fragment.roomconfig.viewholder.RoomConfigWelcomeViewHolder;
import com.renlaro.app.room.model.RoomJoiner;
import com.renlaro.app.room.pojo.RoomBuild;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.stat.RoomStatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the editable draft for the whole page life; every row listener, the toolbar and saveRoom
 * read or write the same roomConfig instance.
 */
public class RoomConfigFragment extends BaseBizRootViewFragment {

    private Toolbar toolbar;
    private RecyclerView recyclerView;

    // 房间创建信息。用于房间创建页面预览及最终房间创建
    // 对于房间修改场景，只用于最终修改房间
    private RoomBuild roomConfig;
    /**
     * Snapshot taken before any edit; in change mode the back icon compares it with roomConfig
     * through equals to decide whether to ask before leaving.
     */
    private RoomBuild originalRoomConfig;
    /**
     * Read from the "isOfficialRoom" extra; it only matters in change mode, where it selects the
     * shorter official row list.
     */
    private boolean officialRoom;

    /**
     * Used only in create mode, to fetch default values for a new room.
     */
    private RoomJoiner roomModel;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_config, container, false);
    }

    @Override
    public void onContentViewCreated() {
        toolbar = (Toolbar) findView(R.id.tool_bar);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);

        // 初始化
        if (getExtras() != null) {
            roomConfig = (RoomBuild) BundleUtils.getParcelable(getExtras(), "roomConfig");
            if (roomConfig == null) {
                // A missing "roomConfig" extra becomes an empty draft, so later code can use
                // roomConfig without null checks.
                roomConfig = RoomDetail.EMPTY.toRoomBuild();
            }
            // Must run before the list exists; if rows could edit roomConfig first, the unchanged
            // check on back would compare against already-edited values.
            originalRoomConfig = roomConfig.copy();
            officialRoom = BundleUtils.getBoolean(getExtras(), "isOfficialRoom");
            roomModel = new RoomJoiner();
        } else {
            AppTaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    handleBackPress();
                }
            });
            return;
        }
        initToolbar();
        initConfigList();
    }

    /**
     * Maps each row type code to a view holder, attaches an empty adapter, then fills it,
     * asynchronously in create mode and at once in change mode.
     */
    private void initConfigList() {
        if (roomConfig == null) {
            return;
        }

        cn.gardero.hradapter.viewholder.MultiTypeHolderFactory holderFactory = new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<TypedItem>(
            new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory.PositionConverter<TypedItem>() {
                @Override
                public int convert(List<TypedItem> list, int i) {
                    // The view type is the item's own type code, so every number passed to
                    // wrapWithType must have a matching register call; an item wrapped with 7, for
                    // example, is drawn by the name holder.
                    return list.get(i).getItemType();
                }
            }
        );
        // 空hold
        holderFactory.register(0, RoomConfigEmptyViewHolder.layoutRes, RoomConfigEmptyViewHolder.class);
        // 分隔线
        holderFactory.register(1, RoomConfigLineViewHolder.layoutRes, RoomConfigLineViewHolder.class);
        // 占满屏分隔线
        holderFactory.register(2, RoomConfigLineFullViewHolder.layoutRes, RoomConfigLineFullViewHolder.class);

        // 房间名称
        holderFactory.register(7, RoomConfigNameViewHolder.layoutRes, RoomConfigNameViewHolder.class, new ValueListener<String>() {
            @Override
            public void onResult(String roomName) {
                roomConfig.roomName = roomName;
            }
        });
        // 房间游戏
        holderFactory.register(8, RoomConfigGameViewHolder.layoutRes, RoomConfigGameViewHolder.class, new ValueListener<Game>() {
            @Override
            public void onResult(Game game) {
                // A null game leaves the previous gameId; only gameId is copied, gameName keeps
                // its old value.
                if (game != null) {
                    roomConfig.gameId = game.gameId;
                }
            }
        });
        // 房间欢迎语
        holderFactory.register(3, RoomConfigWelcomeViewHolder.layoutRes, RoomConfigWelcomeViewHolder.class, new ValueListener<String>() {
            @Override
            public void onResult(String roomWelcomeMessage) {
                if (roomConfig != null) {
                    roomConfig.roomWelcomeMessage = roomWelcomeMessage;
                }
            }
        });
        // 房间游戏位数量
        holderFactory.register(4, RoomConfigGamePositionNumberViewHolder.layoutRes, RoomConfigGamePositionNumberViewHolder.class, new ValueListener<Integer>() {
            @Override
            public void onResult(Integer gamePositionNumber) {
                if (roomConfig != null) {
                    roomConfig.gamePositionTotalNumber = gamePositionNumber;
                }
            }
        });
        // 房间密码
        holderFactory.register(5, RoomConfigPasswordViewHolder.layoutRes, RoomConfigPasswordViewHolder.class, new ValueListener<String>() {
            @Override
            public void onResult(String password) {
                roomConfig.password = password;
            }
        });
        // 游戏位分配
        holderFactory.register(9, RoomConfigGamePositionFreeViewHolder.layoutRes, RoomConfigGamePositionFreeViewHolder.class, new ValueListener<Integer>() {
            @Override
            public void onResult(Integer gamePositionType) {
                roomConfig.autoGamePosition = gamePositionType;
            }
        });
        // 直播
        holderFactory.register(6, RoomConfigLiveViewHolder.layoutRes, RoomConfigLiveViewHolder.class, new ValueListener<Integer>() {
            @Override
            public void onResult(Integer liveType) {
                roomConfig.liveType = liveType;
            }
        });

        // Starts with no rows; nothing shows until setData is called below.
        final ReplyAdapter adapter = new ReplyAdapter<TypedItem>(getContext(), new ArrayList<TypedItem>(), holderFactory);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        if (!roomConfig.isChangeRoom()) {
            // Create mode: defaults for the given game are fetched, and only the six fields below
            // are copied into roomConfig; autoGamePosition, liveType and gameSupportLive keep the
            // values from the extras, and buildItems reads those from roomConfig.
            roomModel.buildDefaultRoom((int) roomConfig.gameId, roomConfig.gameName, new ValueListener<RoomBuild>() {
                @Override
                public void onResult(RoomBuild roomBuild) {
                    if (roomBuild == null) {
                        // A null result falls back to the empty draft so the list is still built
                        // and the page is not left blank.
                        roomBuild = RoomDetail.EMPTY.toRoomBuild();
                    }
                    roomConfig.roomName = roomBuild.roomName;
                    roomConfig.gameId = roomBuild.gameId;
                    roomConfig.gameName = roomBuild.gameName;
                    roomConfig.roomWelcomeMessage = roomBuild.roomWelcomeMessage;
                    roomConfig.gamePositionTotalNumber = roomBuild.gamePositionTotalNumber;
                    roomConfig.password = roomBuild.password;
                    ArrayList<TypedItem> itemList = buildItems(roomBuild);
                    adapter.setData(itemList);
                }
            });
        } else {
            // Change mode uses the extras draft directly, with the reduced list for official
            // rooms.
            adapter.setData(officialRoom ? buildOfficialItems(roomConfig) : buildItems(roomConfig));
        }
    }

    private void initToolbar() {
        // Adds one toolbar item holding both the back icon and the save button.
        toolbar.setTransparent(0);
        toolbar.addItem(new ToolbarItem() {
            @Override
            public View getView() {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_toolbar_room_config_save, null, false);
                view.findViewById(R.id.toolbar_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back icon: in change mode an unchanged draft closes at once with a null
                        // result, while a changed one asks through a dialog; in create mode it
                        // always leaves with a null result and drops the draft.
                        if (roomConfig.isChangeRoom()) {
                            if (roomConfig.equals(originalRoomConfig)) {
                                setResult(null);
                                handleBackPress();
                                return;
                            }

                            Activity context = AppContext.getInstance().getTopActivity();
                            // The dialog needs the top activity; when there is none the tap does
                            // nothing and the page stays open.
                            if (context == null) {
                                return;
                            }
                            new MessageDialog(context)
                                .setContent("房间配置内容发送了变化，确定取消吗")
                                .setCancelText("取消")
                                .setConfirmText("保存")
                                .setCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel discards the edits and leaves with a null result;
                                        // confirm goes through saveRoom, which leaves only on
                                        // success.
                                        setResult(null);
                                        handleBackPress();
                                    }
                                })
                                .setConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveRoom();
                                    }
                                })
                                .show();
                        } else {
                            setResult(null);
                            handleBackPress();
                        }
                    }
                });
                view.findViewById(R.id.toolbar_btn_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No unchanged check here, so saving an unedited room still sends a modify
                        // request.
                        saveRoom();
                    }
                });
                return view;
            }

            @Override
            public LinearLayout.LayoutParams getBarLayoutParam() {
                return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }

            @Override
            public void setTransparent(float transparent) {

            }
        });
    }

    /**
     * Builds the full row list in a fixed order: full-width line, name, line, game, line, welcome,
     * then a spacer block (2, 0, 2), position count, line, password, line, position mode,
     * full-width line, and the optional live block. Null strings become "" so text rows never get
     * null, and a null room gives an empty list.
     */
    private ArrayList<TypedItem> buildItems(RoomBuild room) {
        ArrayList<TypedItem> itemList = new ArrayList<>();
        if (room != null) {
            itemList.add(TypedItem.wrapWithType("", 2));
            itemList.add(TypedItem.wrapWithType(room.roomName == null ? "" : room.roomName, 7));
            itemList.add(TypedItem.wrapWithType("", 1));
            Game game = new Game();
            game.gameId = room.gameId;
            game.gameName = room.gameName;
            itemList.add(TypedItem.wrapWithType(game, 8));
            itemList.add(TypedItem.wrapWithType("", 1));
            itemList.add(TypedItem.wrapWithType(room.roomWelcomeMessage == null ? "" : room.roomWelcomeMessage, 3));
            itemList.add(TypedItem.wrapWithType("", 2));
            itemList.add(TypedItem.wrapWithType("", 0));
            itemList.add(TypedItem.wrapWithType("", 2));
            itemList.add(TypedItem.wrapWithType(room.gamePositionTotalNumber, 4));
            itemList.add(TypedItem.wrapWithType("", 1));
            itemList.add(TypedItem.wrapWithType(room.password == null ? "" : room.password, 5));
            itemList.add(TypedItem.wrapWithType("", 1));
            // Position mode, and the live values below, come from roomConfig rather than the room
            // argument, so in create mode they keep the extras' values, not the fetched defaults.
            itemList.add(TypedItem.wrapWithType(roomConfig.autoGamePosition, 9));

            itemList.add(TypedItem.wrapWithType("", 2));

            boolean changeRoom = roomConfig.isChangeRoom();
            boolean inGame = RoomStatUtil.INSTANCE.inGame();
            boolean owner = RoomManager.getInstance().getCurrentRoom().isOwner();
            boolean supportLive = (roomConfig.gameSupportLive == 1);
            LogFacade.info((Object) ("Room### isChangeRoom:" + changeRoom + " inGame:" + inGame + " isOwner:" + owner + " supportLive:" + supportLive));
            // The live row shows only when the game supports live (gameSupportLive == 1) and
            // either a room is being created or the user owns the current room and is not in a
            // game. For example, editing while in a game hides it even for a live game, while
            // creating with gameSupportLive 1 shows it whatever the owner flag says.
            if ((!changeRoom || (!inGame && owner)) && supportLive ){
                itemList.add(TypedItem.wrapWithType("", 0));
                itemList.add(TypedItem.wrapWithType("", 2));
                itemList.add(TypedItem.wrapWithType(roomConfig.liveType, 6));
                itemList.add(TypedItem.wrapWithType("", 2));
            }
        }
        return itemList;
    }

    /**
     * Official rooms get only name, welcome message and position count, with no game, password,
     * position mode or live rows.
     */
    private ArrayList<TypedItem> buildOfficialItems(RoomBuild room) {
        ArrayList<TypedItem> itemList = new ArrayList<>();
        if (room != null) {
            itemList.add(TypedItem.wrapWithType("", 2));
            itemList.add(TypedItem.wrapWithType(room.roomName == null ? "" : room.roomName, 7));
            itemList.add(TypedItem.wrapWithType("", 1));
            itemList.add(TypedItem.wrapWithType(room.roomWelcomeMessage == null ? "" : room.roomWelcomeMessage, 3));
            itemList.add(TypedItem.wrapWithType("", 2));
            itemList.add(TypedItem.wrapWithType("", 0));
            itemList.add(TypedItem.wrapWithType("", 2));
            itemList.add(TypedItem.wrapWithType(room.gamePositionTotalNumber, 4));
            itemList.add(TypedItem.wrapWithType("", 2));
        }
        return itemList;
    }

    private void saveRoom() {
        // Change mode: the page closes only on success; errors need no handling here because
        // modifyRoom already shows a toast, and a failed field check never calls the callback, so
        // the page stays open for correction.
        if (roomConfig.isChangeRoom()) {
            // 修改房间
            modifyRoom(roomConfig, new VoidResultCallback() {
                @Override
                public void onSuccess() {
                    handleBackPress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });

        } else {
            // 创建房间
            RoomManager.getInstance().createRoom(roomConfig, new ServiceResultCallback<RoomDetail>() {
                @Override
                public void onSuccess(RoomDetail value) {
                    // 新建成功
                    setResult(value == null ? null : new BundleBuilder().putParcelable("roomConfig", value.toRoomBuild()).getBundle());
                    closePage();
                    if (value != null) {
                        RoomManager.getInstance().openRoomPage(value.getRoomId(), value);
                    }
                }

                @Override
                public void onError(int status, String message) {
                    // 创建失败
                    if (getResultListener() != null) {
                        getResultListener().onResult(null);
                    }
                }
            });
        }
    }

    /**
     * Checks roomId, gameId, name, welcome message and position count in that order; the first
     * failure shows a toast and returns without calling the callback, so no request is sent.
     */
    private void modifyRoom(final RoomBuild roomBuild, @NonNull final VoidResultCallback callback) {
        if (roomBuild.roomId <= 0) {
            ToastUtils.showAppShortToast("无效的roomId");
            return;
        }
        if (roomBuild.gameId <= 0) {
            ToastUtils.showAppShortToast("请选择游戏");
            return;
        }
        if (TextUtils.isEmpty(roomBuild.roomName)) {
            ToastUtils.showAppShortToast("请设置房间名称");
            return;
        }
        if (TextUtils.isEmpty(roomBuild.roomWelcomeMessage)) {
            ToastUtils.showAppShortToast("请设置房间欢迎语");
            return;
        }
        if (roomBuild.gamePositionTotalNumber <= 0) {
            ToastUtils.showAppShortToast("游戏位数量必须大于0");
            return;
        }

        // Every editable field is sent, whichever of them changed.
        HttpClient request = HttpClient.create().setHost(ChannelHost.CORE)
            .setPath("/client/1/room.modify")
            .put("roomId", roomBuild.roomId)
            .putString("name", roomBuild.roomName)
            .put("gameId", roomBuild.gameId)
            .put("gamePositionNumber", roomBuild.gamePositionTotalNumber)
            .putString("welcomeMessage", roomBuild.roomWelcomeMessage)
            .putString("password", roomBuild.password)
            .put("autoGamePosition", roomBuild.autoGamePosition)
            .put("liveType", roomBuild.liveType);

        // For always-on live the window starts at midnight of the current day, from the formatted
        // date plus the time, and the daily window covers the whole day.
        if (roomBuild.liveType == 1) { // 常驻直播
            final String NIGHT_END = "00:00:00";
            String currentDate = TimeUtils.formatMillis(System.currentTimeMillis(), TimeUtils.ISO_DATE_FORMAT);
            request.putString("strStartTime", currentDate + " " + NIGHT_END).putString("strEndTime", "2050-12-31 00:00:00");
            request.putString("dayLiveStartTime", "00:00").putString("dayLiveEndTime", "23:59");
        }

        request.execute(new DataResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Only liveType is copied onto the current room on success; the other changed
                // fields are not mirrored locally.
                RoomManager.getInstance().getCurrentRoom().setLiveType(roomBuild.liveType);
                callback.onSuccess();
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                // Shows the rewritten error text, then reports failure with code 0 and the raw
                // message.
                ToastUtils.showAppShortToast("房间修改失败: " + ChannelKeyParser.rewriteKey(errCode, errMsg));
                callback.onError(0, errMsg);
            }
        });
    }

}
