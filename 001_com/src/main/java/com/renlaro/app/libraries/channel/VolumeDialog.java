package com.renlaro.app.libraries.channel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlaro.app.businessbase.modelapi.volume.IVolumeChangeListener;
import com.renlaro.app.businessbase.modelapi.volume.IVolumeChangeListener.Stream;
import com.renlaro.app.businessbase.modelapi.volume.VolumeCallback;
import com.renlaro.app.businessbase.modelapi.volume.VolumeConfig;
import com.renlaro.app.businessbase.modelapi.volume.VolumeSituation;

import java.util.EnumMap;
import java.util.Map;

/**
 * Volume panel: one slider per stream the situation allows (mic and friend as its config says,
 * the game always); the mic slider follows the speak status.
 */
public class VolumeDialog extends Dialog implements VolumeView {

    private final Map<Stream, VolumeSeekBarController> controllers = new EnumMap<>(Stream.class);
    private final Map<Stream, SeekBar> seekBars = new EnumMap<>(Stream.class);
    private VolumeCallback callback;

    public VolumeDialog(Context context, IVolumeChangeListener listener, VolumeSituation situation, SpeakStatusProvider speakStatusProvider) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);
        VolumeConfig config = situation.volumeConfig();
        if (config.micEnabled) {
            addRow(content, Stream.MIC, "麦克风", listener, speakStatusProvider);
        }
        if (config.speakerEnabled) {
            addRow(content, Stream.FRIEND, "好友", listener, null);
        }
        addRow(content, Stream.GAME, "游戏", listener, null);
        setContentView(content);
        setOnDismissListener(dialog -> {
            if (callback != null) {
                callback.onStop();
            }
        });
    }

    private void addRow(LinearLayout content, Stream stream, String name, IVolumeChangeListener listener, SpeakStatusProvider speakStatusProvider) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView icon = new TextView(getContext());
        icon.setText(name);
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(100);
        TextView value = new TextView(getContext());
        row.addView(icon);
        row.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(value);
        content.addView(row);
        seekBars.put(stream, seekBar);
        controllers.put(stream, speakStatusProvider != null
            ? new SpeakStatusVolumeController(stream, seekBar, icon, value, listener, speakStatusProvider)
            : new VolumeSeekBarController(stream, seekBar, icon, value, listener));
    }

    @Override
    public void updateVolumes(Map<Stream, Integer> volumes) {
        for (Map.Entry<Stream, SeekBar> entry : seekBars.entrySet()) {
            Integer volume = volumes.get(entry.getKey());
            int progress = volume == null ? 0 : volume;
            entry.getValue().setProgress(progress);
            controllers.get(entry.getKey()).setLastProgress(progress);
        }
    }

    @Override
    public void setVolumeCallback(VolumeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        super.show();
        if (callback != null) {
            callback.onStart();
        }
    }
}
