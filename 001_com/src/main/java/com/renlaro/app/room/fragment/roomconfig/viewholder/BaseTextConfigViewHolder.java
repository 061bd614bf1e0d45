/*
 * Shared base for config rows that show a text value and change it through a ValueEditor. A tap
 * opens the editor, and the accepted string is reported to the listener, shown in the row and kept
 * for the next edit. Subclasses set the label and supply the editor.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder;

import com.renlaro.app.room.R;
import android.text.TextUtils;
import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.businessbase.ui.view.OptionNaviView;
import com.renlaro.app.libraries.channel.ValueListener;
import com.renlaro.app.room.fragment.roomconfig.viewholder.editor.ResultCallback;
import com.renlaro.app.room.fragment.roomconfig.viewholder.editor.ValueEditor;

public abstract class BaseTextConfigViewHolder extends BaseViewHolder {

    public OptionNaviView optionView;
    private String editedText;
    private ValueEditor<String, String> editor;

    @Override
    public void setData(Object data) {
        bindText((String) data);
    }

    public BaseTextConfigViewHolder(View itemView) {
        super(itemView);
        optionView = (OptionNaviView) itemView.findViewById(R.id.op_view);
        // createEditor runs inside this constructor, before any subclass constructor body runs, so
        // an implementation must not read subclass fields.
        editor = createEditor();
    }

    public void bindText(final String text) {
        super.setData(text);
        if (TextUtils.isEmpty(text)) {
            optionView.setContentText("");
        } else {
            optionView.setContentText(text);
        }
        if (getListener() instanceof ValueListener) {
            final ValueListener<String> listener = (ValueListener) getListener();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A stored editedText takes priority over the bound text. For example, bound
                    // "abc" edited to "xyz" reopens at "xyz". An empty editedText falls back to
                    // the bound text, and editedText is not cleared on rebind.
                    editor.edit(TextUtils.isEmpty(editedText) ? text : editedText, new ResultCallback<String>() {
                        @Override
                        public void accept(String s) {
                            listener.onResult(s);
                            optionView.setContentText(s);
                            editedText = s;
                        }
                    });
                }
            });
        }
    }

    protected abstract ValueEditor createEditor();
}
