/*
 * Shows a centered, rounded list of strings in a RecyclerView and reports which row was tapped.
 * The constructor builds the adapter, so setItems can be called before the dialog is shown;
 * onCreate inflates the layout and attaches that adapter. Each row is a TextViewHolder whose click
 * goes through the listener registered with the holder factory to the OnItemClickListener last
 * set. Outside-touch cancel uses local flags kept in step with the platform setters.
 */
package com.renlaro.app.businessbase.ui.dialog;

import com.renlaro.app.businessbase.R;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.noober.background.drawable.DrawableCreator;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListDialog extends BaseDialog {
    private ReplyAdapter adapter;
    private OnItemClickListener itemClickListener;

    public ListDialog(Context context) {
        super(context);
        cn.gardero.hradapter.viewholder.MultiTypeHolderFactory holderFactory = new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<>();
        // View type 0 is the only type registered; the anonymous listener reads itemClickListener
        // at click time, so setOnItemClickListener works whenever it is called.
        holderFactory.register(0, TextViewHolder.layoutId, TextViewHolder.class, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        adapter = new ReplyAdapter(getContext(), new ArrayList(), holderFactory);
    }

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        if (w != null) {
            w.getAttributes().gravity = Gravity.CENTER;
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Routes through the override below, so both local flags become true.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_list);
        recyclerView = findViewById(R.id.recycler_view);
        // The background is built in code: 8 dp rounded corners filled with the bar background
        // colour.
        recyclerView.setBackground(new DrawableCreator.Builder()
                .setCornersRadius(DensityUtil.dp2px(getContext(), 8.0F))
                .setSolidColor(getContext().getResources().getColor(R.color.color_set_bar_bg))
                .build());
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void setItems(List<String> items) {
        // Strings are wrapped by TypedItem.wrapList before reaching the adapter; the raw
        // Collection cast bridges the generic types.
        adapter.setData((Collection) cn.gardero.hradapter.model.TypedItem.wrapList(items));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private boolean canceledOnTouchOutside;
    private boolean cancelable;

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (cancelable && canceledOnTouchOutside) {
            cancel();
        }
        return true;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        if (cancel) {
            cancelable = true;
        }
        canceledOnTouchOutside = cancel;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
        if (!cancelable) {
            canceledOnTouchOutside = false;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public static class TextViewHolder extends cn.gardero.hradapter.viewholder.BaseViewHolder {
        public static final int layoutId = R.layout.vh_text;

        private TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onItemSelected(Object item) {
            // The item arrives as Object; the cast expects the wrapped strings from setItems.
            bind((String) item);
        }

        public void bind(String text) {
            // Calls the base onItemSelected first, then sets the text and a fresh click listener
            // on each bind.
            super.onItemSelected(text);
            textView.setText(text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast expects the factory's listener to be an OnItemClickListener, as the
                    // one registered in the constructor is; it reports the holder's item position.
                    if (getListener() != null) {
                        ((OnItemClickListener) getListener()).onItemClick(getItemPosition());
                    }
                }
            });
        }
    }
}
