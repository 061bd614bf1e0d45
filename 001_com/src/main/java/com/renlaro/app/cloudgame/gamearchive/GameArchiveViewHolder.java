/*
 * Row view for one saved game archive, showing its formatted archive time and a recover button.
 * bind hands the archive to the base class and wires the button to this holder. A button click
 * forwards the row position to the holder's listener when that listener is an AdapterView
 * item-click listener, which is how the list dialog learns which archive was picked.
 */
package com.renlaro.app.cloudgame.gamearchive;

import com.renlaro.app.cloudgame.R;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.cloudgame.gamearchive.model.pojo.GameArchive;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.ToastUtils;

public class GameArchiveViewHolder extends BizLogItemViewHolder implements View.OnClickListener {

    public static final int LAYOUT_RES = R.layout.cg_game_archive_viewholder;

    private TextView timeText;
    private TextView recoverButton;

    public GameArchiveViewHolder(View view) {
        super(view);
        timeText = (TextView) findView(R.id.tv_time);
        recoverButton = (TextView) findView(R.id.tv_recover);
    }

    @Override
    public void onItemSelected(Object obj) {
        bind((GameArchive) obj);
    }

    public void bind(GameArchive archive) {
        // Calls the base onItemSelected directly, not this class's override, so the base handling
        // runs without looping back into bind.
        super.onItemSelected(archive);

        timeText.setText(TimeUtils.formatMillis(archive.archiveTime, TimeUtils.YEAR_MONTH_DAY_TIME_FORMAT));
        recoverButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        ToastUtils.ignoreMessage("click " + TimeUtils.formatMillis(((GameArchive) getData()).archiveTime, TimeUtils.ISO_DATE_TIME_FORMAT));
        if (getListener() instanceof AdapterView.OnItemClickListener) {
            ((AdapterView.OnItemClickListener) getListener()).onItemClick(null, v, getItemPosition(), 0);
        }
    }

}
