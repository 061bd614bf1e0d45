/*
 * Keeps a list of TypedEntry wrappers in step with an observable message list. The wrappers are
 * filled once, then a listener installed on the message list replays each change onto them.
 * Positions on both lists are assumed to line up, and each handler guards against the wrapper list
 * being shorter. Only inserts are passed on to the optional caller listener.
 */
package com.renlaro.messageapi;

import cn.gardero.hradapter.model.ObservableList;
import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.ObservableList.ChangeListener;

import com.renlaro.app.libraries.channel.LogFacade;

import java.util.List;

public class MessageListBinder {
    public static void bindMessages(cn.gardero.im.core.entity.ObservableList<MessageInfo> messages, final ObservableList<TypedEntry> itemObservableList,
                                    final ChangeListener<MessageInfo> listener) {
        // Fill first so that changes arriving after setListener apply to a list that already
        // matches the source.
        itemObservableList.setAll(TypedItem.wrapList(messages));
        messages.setListener(new ChangeListener<MessageInfo>() {
            @Override
            public void onCleared(cn.gardero.im.core.entity.ObservableList<MessageInfo> conversation) {
                LogFacade.debugObject("BindingUtil onChanged:" + conversation);
                itemObservableList.setAll(TypedItem.wrapList(conversation));
            }

            @Override
            public void onSet(cn.gardero.im.core.entity.ObservableList<MessageInfo> conversation, int position, int itemCount) {
                LogFacade.debugObject("BindingUtil onItemRangeChanged:" + conversation
                        + " positionStart:" + position + " itemCount:" + itemCount);
                // Indexes past the wrapper list's end are appended instead of set: setting 2 items
                // at 4 on a 5-entry list sets index 4 and appends index 5.
                for (int i = position; i < position + itemCount; i++) {
                    if (i < itemObservableList.size()) {
                        itemObservableList.set(i, TypedItem.wrap(conversation.get(i)));
                    } else {
                        itemObservableList.add(TypedItem.wrap(conversation.get(i)));
                    }
                }
            }

            @Override
            public void onInserted(cn.gardero.im.core.entity.ObservableList<MessageInfo> conversation, int position, int itemCount) {
                LogFacade.debugObject("BindingUtil onItemRangeInserted:" + conversation
                        + " positionStart:" + position + " itemCount:" + itemCount);
                // Clamped so addAll never gets an index past the end. With 3 items, an insert at 5
                // becomes an insert at 3, and the wrapped items are read from the source starting
                // at that clamped index.
                if (position > itemObservableList.size()) {
                    position = itemObservableList.size();
                }

                List<MessageInfo> list = conversation.subList(position, position + itemCount);
                itemObservableList.addAll(position, TypedItem.wrapList(list));

                if (listener != null) {
                    // The listener receives the clamped position, not the one reported.
                    listener.onInserted(conversation, position, itemCount);
                }
            }

            @Override
            public void onRemoved(cn.gardero.im.core.entity.ObservableList<MessageInfo> conversation, int position, int itemCount) {
                LogFacade.debugObject("BindingUtil onItemRangeRemoved:" + conversation
                        + " positionStart:" + position + " itemCount:" + itemCount);
                for (int i = 0; i < itemCount; i++) {
                    // Removal happens at the same index each time because later entries shift
                    // down; the check skips items the wrapper list never had.
                    if (position < itemObservableList.size()) {
                        itemObservableList.remove(position);
                    }
                }
            }

            @Override
            public void onMoved(cn.gardero.im.core.entity.ObservableList<MessageInfo> conversation, int fromPosition, int toPosition, int itemCount) {

                LogFacade.debugObject("BindingUtil onItemRangeMoved:" + conversation
                        + " fromPosition:" + fromPosition + " toPosition:" + toPosition
                        + " itemCount:" + itemCount);
                // Single-item moves map directly. Larger moves replace the item list with the
                // whole source list, wrapped again.
                if (itemCount == 1) {
                    itemObservableList.move(fromPosition, toPosition);
                } else {
                    List<MessageInfo> list = conversation;
                    itemObservableList.setAll(TypedItem.wrapList(list));
                }
            }
        });
    }
}
