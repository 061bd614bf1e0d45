/*
 * Binds one volume stream to a SeekBar, a value label and a toggle icon. Every progress change
 * updates the label and icon and reports onVolumeChanging. The end of a drag and each icon tap
 * report onVolumeChanged with old and new values and log an adjust event. lastProgress holds the
 * value reported as old and the level restored on unmute.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlaro.app.businessbase.modelapi.volume.IVolumeChangeListener;
import com.renlaro.app.stat.BizLogBuilder;

/**
 * seekbar的触摸逻辑
 */
public class VolumeSeekBarController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final IVolumeChangeListener.Stream stream;

    private final IVolumeChangeListener listener;

    protected final SeekBar seekBar;

    protected final TextView valueText;

    protected final View imageView;

    private int lastProgress;

    protected Context getContext() {
        return imageView.getContext();
    }

    public VolumeSeekBarController(IVolumeChangeListener.Stream stream, SeekBar seekBar, View imageView, TextView valueText, IVolumeChangeListener listener) {
        this.listener = listener;
        this.seekBar = seekBar;
        this.valueText = valueText;
        this.stream = stream;
        this.imageView = imageView;

        this.seekBar.setOnSeekBarChangeListener(this);

        this.imageView.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueText.setText(String.valueOf(progress));

        // A selected icon means sound on, so it follows progress above zero.
        imageView.setSelected(progress > 0);

        this.listener.onVolumeChanging(stream, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Remembers the value at drag start so it can be reported as the old value on release.
        lastProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();

        listener.onVolumeChanged(stream, lastProgress, progress);

        // A drag that ends at 0 leaves lastProgress at 0, so the next unmute tap restores 100.
        lastProgress = progress;

        BizLogBuilder.map("volumn_adjust").putValue("type", stream.name())
                .putValue("status", "slide")
                .putValue("num", progress)
                .commitAsync();
    }

    @Override
    public void onClick(View v) {
        // E.g. lastProgress 60 with the icon selected: progress goes to 0 and (60, 0) is reported,
        // and lastProgress stays 60; the next tap restores 60 and reports (0, 60).
        boolean selected = v.isSelected();
        if (selected) {
            seekBar.setProgress(0);
            listener.onVolumeChanged(stream, lastProgress, 0);

            BizLogBuilder.map("volumn_adjust").putValue("type", stream.name())
                .putValue("status", "click")
                .putValue("num", 0)
                .commitAsync();
        } else {
            if (lastProgress == 0) {
                lastProgress = 100;
            }
            seekBar.setProgress(lastProgress);
            listener.onVolumeChanged(stream, 0, lastProgress);

            BizLogBuilder.map("volumn_adjust").putValue("type", stream.name())
                .putValue("status", "click")
                .putValue("num", lastProgress)
                .commitAsync();
        }
        // Flipped after reporting so the next tap takes the other branch.
        v.setSelected(!selected);
    }

    public void setLastProgress(int lastProgress) {
        this.lastProgress = lastProgress;
    }
}
