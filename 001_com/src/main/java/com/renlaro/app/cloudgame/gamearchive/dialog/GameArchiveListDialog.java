/*
 * Dialog fragment that lists saved game archives read from its extras and lets the user pick one
 * to reload. The list is stored under ARCHIVE_DATA_KEY and shown with a single view type. Clicking
 * a row's recover button posts a reload notification carrying that archive's id and then closes
 * the dialog. The close icon only dismisses.
 */
package com.renlaro.app.cloudgame.gamearchive.dialog;

import com.renlaro.app.cloudgame.R;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.ui.BaseDialogFragment;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.cloudgame.gamearchive.GameArchiveViewHolder;
import com.renlaro.app.cloudgame.gamearchive.model.pojo.GameArchive;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.uikit.recyclerview.DividerItemDecoration;
import com.renlaro.app.libraries.uikit.recyclerview.ColorDividerDrawable;

import java.util.List;

public class GameArchiveListDialog extends BaseDialogFragment {

    /**
     * Key under which the parcelable list of GameArchive items must be placed in the extras.
     */
    public static final String ARCHIVE_DATA_KEY = "game_archive_data";

    private RecyclerView recyclerView;
    private ReplyAdapter<GameArchive> archiveAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cg_layout_dialog_game_archive, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_content);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        view.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);

        // Takes the accent colour, the screen width minus 16dp, and 1. For example, on a
        // 1080px-wide screen at density 3 the width is 1080 - 48 = 1032px.
        ColorDividerDrawable divider = new ColorDividerDrawable(getContext().getResources().getColor(R.color.account_color_accent_alpha_4),
                DensityUtil.getDisplayWidth(getContext()) - DensityUtil.dpToPx(getContext(), 16.0F), 1);
        divider.setBounds(0, 0, 0, 1);
        recyclerView.addItemDecoration(new DividerItemDecoration(divider, false, true));

        MultiTypeHolderFactory holderFactory = new MultiTypeHolderFactory<>();
        // View type 0 is the only type registered. This listener is what GameArchiveViewHolder
        // reaches through getListener when its button is clicked, along with the row position.
        holderFactory.register(0, GameArchiveViewHolder.LAYOUT_RES, GameArchiveViewHolder.class, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The archive is looked up in the adapter's model by the holder's position, and
                // the dialog is dismissed even when that entry is null.
                GameArchive archive = archiveAdapter.getModel().get(position);
                if (null != archive) {
                    // Posts a named framework notification with the archive id under a fixed key,
                    // so any receiver must use these exact strings.
                    Framework.getInstance().getNavigator().postNotification(FrameworkNotification.create(
                            "settingstate_btn_reload_game",
                            new BundleBuilder()
                                    .putLong("settingstate_btn_game_save_id", archive.id)
                                    .getBundle()
                    ));
                }

                dismissAllowingStateLoss();
            }
        });

        archiveAdapter = new ReplyAdapter<>(getContext(), holderFactory);
        List<GameArchive> archiveList = BundleUtils.getParcelableList(getExtras(), ARCHIVE_DATA_KEY);
        // If the extras hold no list, the adapter stays empty and the dialog shows no rows.
        if (null!=archiveList) {
            archiveAdapter.addAllItems(archiveList);
        }

        recyclerView.setAdapter(archiveAdapter);
    }

    private void onCloseClick(View v) {
        dismissAllowingStateLoss();
    }

}
