/*
 * Shows the ask-help banner of ChannelWorldFragment with a hint whose number is drawn in the main
 * blue color, or hides it when there is no count. It touches the fragment's views directly, so it
 * needs askHelpLayout and askInfoText to be bound first.
 */
package com.renlaro.app.socialgroup.fragment;

import com.renlaro.app.socialgroup.R;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;


class AskHintRunnable implements Runnable {

    final ChannelWorldFragment fragment;
    final int count;

    AskHintRunnable(ChannelWorldFragment channelWorldFragment, int count) {
        this.fragment = channelWorldFragment;
        this.count = count;
    }

    @Override
    public void run() {
        // Zero or any negative count hides the banner.
        if (count > 0) {
            fragment.askHelpLayout.setVisibility(View.VISIBLE);
            String hintText = "有 " + count + " 条求助，等你来解答";
            String numberStr = String.valueOf(count);
            // The text before the number holds no digits, so the first match is the count itself.
            // For count 12 the span covers indices 2 to 4.
            int startIndex = hintText.indexOf(numberStr);
            SpannableStringBuilder spannableStringBuilder = SpannableStringBuilder.valueOf(hintText);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(fragment.getResources().getColor(R.color.color_main_blue)), startIndex,
                numberStr.length() + startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fragment.askInfoText.setText(spannableStringBuilder);
        } else {
            fragment.askHelpLayout.setVisibility(View.GONE);
        }
    }
}
