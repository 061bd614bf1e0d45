/*
 * Maps this module's Android data binding layouts to their binding classes, and tags and variable
 * ids back to resource ids and names. To create a binding, getDataBinder turns a layout resource
 * id into a small internal code through LAYOUT_ID_TO_CODE. It then checks that the root view's tag
 * equals the expected tag string before building the matching binding, and gives null for an id it
 * does not know. getLayoutId goes the other way, from tag string to resource id, through
 * LayoutTagLookup, and convertBrIdToString turns a binding variable id into its name through
 * VariableNameLookup. All tables are static, filled once during class initialization and not
 * modified anywhere afterwards.
 */
package com.renlaro.app.im;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.renlaro.app.im.databinding.DialogImDetailContainerBindingImpl;
import com.renlaro.app.im.databinding.DialogImReplyMessageDetailBindingImpl;
import com.renlaro.app.im.databinding.DialogImUrlCardMessageDetailBindingImpl;
import com.renlaro.app.im.databinding.ImFragmentFloatMessageListBindingImpl;
import com.renlaro.app.im.databinding.ImFragmentMessageListBindingImpl;
import com.renlaro.app.im.databinding.ImFragmentMessageListGroupBindingImpl;
import com.renlaro.app.im.databinding.ImItemViewFloatMessageConversationBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailListVideoBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageBottomSendbarBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageBottomSendbarBlackBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageListAllMsgCountBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageListHeaderContainerBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageListImageBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageListMultiImgTxtBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageListReplyContainerBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageListSubRecallBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageListSubTextBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageListSubUnsupportBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageListSubUrlBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageListUnsupportedBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutMessageInputExtPanelBindingImpl;
import com.renlaro.app.im.databinding.ImLayoutMessageSendBarBindingLandImpl;
import com.renlaro.app.im.databinding.ImLayoutMessageSendBarBindingPortImpl;
import com.renlaro.app.im.databinding.ImLayoutMessageSendBarReplyPanelBindingImpl;
import com.renlaro.app.im.databinding.ImUrlDetailReplyPanelBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends the data binding library's DataBinderMapper; instances keep no fields of their own, so
 * every lookup goes through the static tables and any instance behaves the same.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Internal codes run from 1 to 24, one per layout. 0 is deliberately unused because
     * SparseIntArray.get returns 0 for a missing key, which getDataBinder reads as "not a layout
     * of this mapper". A new layout needs a fresh positive code, a put in the static block below,
     * a case in the switch and a tag entry in LayoutTagLookup.
     */
    private static final int LAYOUT_DIALOG_IM_DETAIL_CONTAINER = 1;

    private static final int LAYOUT_DIALOG_IM_REPLY_MESSAGE_DETAIL = 2;

    private static final int LAYOUT_DIALOG_IM_URL_CARD_MESSAGE_DETAIL = 3;

    private static final int LAYOUT_IM_FRAGMENT_FLOAT_MESSAGE_LIST = 4;

    private static final int LAYOUT_IM_FRAGMENT_MESSAGE_LIST = 5;

    private static final int LAYOUT_IM_FRAGMENT_MESSAGE_LIST_GROUP = 6;

    private static final int LAYOUT_IM_ITEM_VIEW_FLOAT_MESSAGE_CONVERSATION = 7;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_LIST_VIDEO = 8;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_BOTTOM_SENDBAR = 9;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_BOTTOM_SENDBAR_BLACK = 10;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_ALL_MSG_COUNT = 11;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_HEADER_CONTAINER = 12;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_IMAGE = 13;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_MULTI_IMG_TXT = 14;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_REPLY_CONTAINER = 15;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_SUB_RECALL = 16;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_SUB_TEXT = 17;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_SUB_UNSUPPORT = 18;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_SUB_URL = 19;

    private static final int LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_UNSUPPORTED = 20;

    private static final int LAYOUT_IM_LAYOUT_MESSAGE_INPUT_EXT_PANEL = 21;

    private static final int LAYOUT_IM_LAYOUT_MESSAGE_SEND_BAR = 22;

    private static final int LAYOUT_IM_LAYOUT_MESSAGE_SEND_BAR_REPLY_PANEL = 23;

    private static final int LAYOUT_IM_URL_DETAIL_REPLY_PANEL = 24;

    /**
     * Resource id to internal code, sized for its 24 entries; the switch in getDataBinder works on
     * these fixed codes rather than on resource ids.
     */
    private static final SparseIntArray LAYOUT_ID_TO_CODE = new SparseIntArray(24);

    static {
        // Each layout gets one code here. The send bar layout appears only once even though it has
        // portrait and landscape variants, because both variants share one resource id and are
        // told apart later by tag.
        LAYOUT_ID_TO_CODE.put(R.layout.dialog_im_detail_container, LAYOUT_DIALOG_IM_DETAIL_CONTAINER);
        LAYOUT_ID_TO_CODE.put(R.layout.dialog_im_reply_message_detail, LAYOUT_DIALOG_IM_REPLY_MESSAGE_DETAIL);
        LAYOUT_ID_TO_CODE.put(R.layout.dialog_im_url_card_message_detail, LAYOUT_DIALOG_IM_URL_CARD_MESSAGE_DETAIL);
        LAYOUT_ID_TO_CODE.put(R.layout.im_fragment_float_message_list, LAYOUT_IM_FRAGMENT_FLOAT_MESSAGE_LIST);
        LAYOUT_ID_TO_CODE.put(R.layout.im_fragment_message_list, LAYOUT_IM_FRAGMENT_MESSAGE_LIST);
        LAYOUT_ID_TO_CODE.put(R.layout.im_fragment_message_list_group, LAYOUT_IM_FRAGMENT_MESSAGE_LIST_GROUP);
        LAYOUT_ID_TO_CODE.put(R.layout.im_item_view_float_message_conversation, LAYOUT_IM_ITEM_VIEW_FLOAT_MESSAGE_CONVERSATION);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_list_video, LAYOUT_IM_LAYOUT_DETAIL_LIST_VIDEO);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_message_bottom_sendbar, LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_BOTTOM_SENDBAR);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_message_bottom_sendbar_black, LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_BOTTOM_SENDBAR_BLACK);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_message_list_all_msg_count, LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_ALL_MSG_COUNT);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_message_list_header_container, LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_HEADER_CONTAINER);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_message_list_image, LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_IMAGE);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_message_list_multi_img_txt, LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_MULTI_IMG_TXT);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_message_list_reply_container, LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_REPLY_CONTAINER);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_message_list_sub_recall, LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_SUB_RECALL);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_message_list_sub_text, LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_SUB_TEXT);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_message_list_sub_unsupport, LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_SUB_UNSUPPORT);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_message_list_sub_url, LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_SUB_URL);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_detail_message_list_unsupported, LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_UNSUPPORTED);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_message_input_ext_panel, LAYOUT_IM_LAYOUT_MESSAGE_INPUT_EXT_PANEL);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_message_send_bar, LAYOUT_IM_LAYOUT_MESSAGE_SEND_BAR);
        LAYOUT_ID_TO_CODE.put(R.layout.im_layout_message_send_bar_reply_panel, LAYOUT_IM_LAYOUT_MESSAGE_SEND_BAR_REPLY_PANEL);
        LAYOUT_ID_TO_CODE.put(R.layout.im_url_detail_reply_panel, LAYOUT_IM_URL_DETAIL_REPLY_PANEL);
    }

    /**
     * Builds the binding for a single-root layout in three steps: resource id to code, code 0
     * returns null, otherwise the root tag must be present and must equal the expected string or
     * an exception is thrown. For example, R.layout.im_fragment_message_list maps to code 5, and a
     * root tagged "layout/im_fragment_message_list_0" yields an ImFragmentMessageListBindingImpl.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = LAYOUT_ID_TO_CODE.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is read only for known layouts, so a view from a layout outside this table
            // is not required to carry a tag for this method to return null.
            final Object tag = view.getTag();
            // A known layout whose root has no tag fails at once instead of returning null, so the
            // caller sees the mismatch rather than silently getting no binding.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Codes 1 to 24 each have a case below, and every case either returns a binding or
            // throws. Control therefore leaves the switch only by return or exception.
            switch (localizedLayoutId) {
                case LAYOUT_DIALOG_IM_DETAIL_CONTAINER: {
                    if ("layout/dialog_im_detail_container_0".equals(tag)) {
                        return new DialogImDetailContainerBindingImpl(bindingComponent, view);
                    }
                    // This guards against a view inflated from a different layout than layoutId
                    // claims; the message includes the received tag so the mismatch can be traced.
                    throw new IllegalArgumentException("The tag for dialog_im_detail_container is invalid. Received: " + tag);
                }
                case LAYOUT_DIALOG_IM_REPLY_MESSAGE_DETAIL: {
                    if ("layout/dialog_im_reply_message_detail_0".equals(tag)) {
                        return new DialogImReplyMessageDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_im_reply_message_detail is invalid. Received: " + tag);
                }
                case LAYOUT_DIALOG_IM_URL_CARD_MESSAGE_DETAIL: {
                    if ("layout/dialog_im_url_card_message_detail_0".equals(tag)) {
                        return new DialogImUrlCardMessageDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_im_url_card_message_detail is invalid. Received: " + tag);
                }
                case LAYOUT_IM_FRAGMENT_FLOAT_MESSAGE_LIST: {
                    if ("layout/im_fragment_float_message_list_0".equals(tag)) {
                        return new ImFragmentFloatMessageListBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_fragment_float_message_list is invalid. Received: " + tag);
                }
                case LAYOUT_IM_FRAGMENT_MESSAGE_LIST: {
                    if ("layout/im_fragment_message_list_0".equals(tag)) {
                        return new ImFragmentMessageListBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_fragment_message_list is invalid. Received: " + tag);
                }
                case LAYOUT_IM_FRAGMENT_MESSAGE_LIST_GROUP: {
                    if ("layout/im_fragment_message_list_group_0".equals(tag)) {
                        return new ImFragmentMessageListGroupBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_fragment_message_list_group is invalid. Received: " + tag);
                }
                case LAYOUT_IM_ITEM_VIEW_FLOAT_MESSAGE_CONVERSATION: {
                    if ("layout/im_item_view_float_message_conversation_0".equals(tag)) {
                        return new ImItemViewFloatMessageConversationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_item_view_float_message_conversation is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_DETAIL_LIST_VIDEO: {
                    if ("layout/im_layout_detail_list_video_0".equals(tag)) {
                        return new ImLayoutDetailListVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_list_video is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_BOTTOM_SENDBAR: {
                    if ("layout/im_layout_detail_message_bottom_sendbar_0".equals(tag)) {
                        return new ImLayoutDetailMessageBottomSendbarBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_message_bottom_sendbar is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_BOTTOM_SENDBAR_BLACK: {
                    if ("layout/im_layout_detail_message_bottom_sendbar_black_0".equals(tag)) {
                        return new ImLayoutDetailMessageBottomSendbarBlackBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_message_bottom_sendbar_black is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_ALL_MSG_COUNT: {
                    if ("layout/im_layout_detail_message_list_all_msg_count_0".equals(tag)) {
                        return new ImLayoutDetailMessageListAllMsgCountBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_message_list_all_msg_count is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_HEADER_CONTAINER: {
                    if ("layout/im_layout_detail_message_list_header_container_0".equals(tag)) {
                        return new ImLayoutDetailMessageListHeaderContainerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_message_list_header_container is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_IMAGE: {
                    if ("layout/im_layout_detail_message_list_image_0".equals(tag)) {
                        return new ImLayoutDetailMessageListImageBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_message_list_image is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_MULTI_IMG_TXT: {
                    if ("layout/im_layout_detail_message_list_multi_img_txt_0".equals(tag)) {
                        return new ImLayoutDetailMessageListMultiImgTxtBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_message_list_multi_img_txt is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_REPLY_CONTAINER: {
                    if ("layout/im_layout_detail_message_list_reply_container_0".equals(tag)) {
                        return new ImLayoutDetailMessageListReplyContainerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_message_list_reply_container is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_SUB_RECALL: {
                    if ("layout/im_layout_detail_message_list_sub_recall_0".equals(tag)) {
                        return new ImLayoutDetailMessageListSubRecallBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_message_list_sub_recall is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_SUB_TEXT: {
                    if ("layout/im_layout_detail_message_list_sub_text_0".equals(tag)) {
                        return new ImLayoutDetailMessageListSubTextBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_message_list_sub_text is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_SUB_UNSUPPORT: {
                    if ("layout/im_layout_detail_message_list_sub_unsupport_0".equals(tag)) {
                        return new ImLayoutDetailMessageListSubUnsupportBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_message_list_sub_unsupport is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_SUB_URL: {
                    if ("layout/im_layout_detail_message_list_sub_url_0".equals(tag)) {
                        return new ImLayoutDetailMessageListSubUrlBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_message_list_sub_url is invalid. Received: " + tag);
                }
                // This is a separate layout from the sub_unsupport one at code 18, with its own
                // tag and binding class, so the two cannot be swapped.
                case LAYOUT_IM_LAYOUT_DETAIL_MESSAGE_LIST_UNSUPPORTED: {
                    if ("layout/im_layout_detail_message_list_unsupported_0".equals(tag)) {
                        return new ImLayoutDetailMessageListUnsupportedBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_detail_message_list_unsupported is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_MESSAGE_INPUT_EXT_PANEL: {
                    if ("layout/im_layout_message_input_ext_panel_0".equals(tag)) {
                        return new ImLayoutMessageInputExtPanelBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_message_input_ext_panel is invalid. Received: " + tag);
                }
                // The send bar is the only layout with two resource variants. The tag records the
                // folder the view came from, so a portrait root gets the Port binding and a
                // landscape root gets the Land binding, while both share code 22.
                case LAYOUT_IM_LAYOUT_MESSAGE_SEND_BAR: {
                    if ("layout-port/im_layout_message_send_bar_0".equals(tag)) {
                        return new ImLayoutMessageSendBarBindingPortImpl(bindingComponent, view);
                    }
                    if ("layout-land/im_layout_message_send_bar_0".equals(tag)) {
                        return new ImLayoutMessageSendBarBindingLandImpl(bindingComponent, view);
                    }
                    // A tag from any other folder, such as the plain "layout/" prefix, matches
                    // neither variant and is rejected.
                    throw new IllegalArgumentException("The tag for im_layout_message_send_bar is invalid. Received: " + tag);
                }
                case LAYOUT_IM_LAYOUT_MESSAGE_SEND_BAR_REPLY_PANEL: {
                    if ("layout/im_layout_message_send_bar_reply_panel_0".equals(tag)) {
                        return new ImLayoutMessageSendBarReplyPanelBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_layout_message_send_bar_reply_panel is invalid. Received: " + tag);
                }
                case LAYOUT_IM_URL_DETAIL_REPLY_PANEL: {
                    if ("layout/im_url_detail_reply_panel_0".equals(tag)) {
                        return new ImUrlDetailReplyPanelBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for im_url_detail_reply_panel is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when layoutId is absent from LAYOUT_ID_TO_CODE and so looked up as code 0.
        return null;
    }

    /**
     * Multi-root overload. A null or empty array gives null before any lookup. For a known layout
     * it only checks that the first view has a tag and throws if it does not. No binding is built
     * here, so every path that does not throw returns null, for known and unknown layouts alike.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = LAYOUT_ID_TO_CODE.get(layoutId);
        // Unknown layouts skip the tag check entirely and fall through to null.
        if(localizedLayoutId > 0) {
            // Only views[0] is inspected; tags on the other roots are never read.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Reverse lookup from a root tag to its layout resource id. Both a null tag and an
     * unrecognized tag give 0, which Android never uses as a valid resource id, so 0 stands for
     * "no layout".
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // HashMap.get returns null for a tag not in the table, and the ternary below turns that
        // into 0 instead of letting auto-unboxing throw a NullPointerException. This call is also
        // what first initializes LayoutTagLookup and fills its map.
        Integer tmpVal = LayoutTagLookup.TAG_TO_ID.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Gives the name for a binding variable id, or null when there is no entry, because
     * SparseArray.get returns null for absent keys. Only ids 0, 1, 2, 4 and 5 are mapped, so
     * convertBrIdToString(2) gives "vm" while 3, any negative id or any id above 5 gives null.
     */
    @Override
    public String convertBrIdToString(int localizedId) {
        return VariableNameLookup.VARIABLE_NAMES.get(localizedId);
    }

    /**
     * Builds a new list on every call, holding fresh instances of two other mappers: the data
     * binding library's base adapters mapper and the mapper in the businessbase package.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 2 matches the two mappers added below, so the list never grows.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.renlaro.app.businessbase.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder class: Java initializes a nested class on first use, not together with the outer
     * class, so this map is built only when convertBrIdToString is first called.
     */
    private static class VariableNameLookup {
        /**
         * Keys are binding variable ids and need not be contiguous; id 3 has no entry here.
         */
        static final SparseArray<String> VARIABLE_NAMES = new SparseArray<String>(6);
        static {
            VARIABLE_NAMES.put(0, "_all");
            VARIABLE_NAMES.put(1, "presenter");
            VARIABLE_NAMES.put(2, "vm");
            VARIABLE_NAMES.put(4, "lightStyle");
            VARIABLE_NAMES.put(5, "msgCount");
        }
    }

    /**
     * A holder like VariableNameLookup; its map is filled on the first getLayoutId call that has a
     * non-null tag, since a null tag returns before this class is touched.
     */
    private static class LayoutTagLookup {
        /**
         * Holds 25 entries for 24 layouts because the send bar appears twice. The keys are the
         * same strings getDataBinder compares against, so a tag accepted there also resolves here;
         * when adding a layout, both places have to be changed together.
         */
        static final HashMap<String, Integer> TAG_TO_ID = new HashMap<String, Integer>(25);
        static {
            TAG_TO_ID.put("layout/dialog_im_detail_container_0", R.layout.dialog_im_detail_container);
            TAG_TO_ID.put("layout/dialog_im_reply_message_detail_0", R.layout.dialog_im_reply_message_detail);
            TAG_TO_ID.put("layout/dialog_im_url_card_message_detail_0", R.layout.dialog_im_url_card_message_detail);
            TAG_TO_ID.put("layout/im_fragment_float_message_list_0", R.layout.im_fragment_float_message_list);
            TAG_TO_ID.put("layout/im_fragment_message_list_0", R.layout.im_fragment_message_list);
            TAG_TO_ID.put("layout/im_fragment_message_list_group_0", R.layout.im_fragment_message_list_group);
            TAG_TO_ID.put("layout/im_item_view_float_message_conversation_0", R.layout.im_item_view_float_message_conversation);
            TAG_TO_ID.put("layout/im_layout_detail_list_video_0", R.layout.im_layout_detail_list_video);
            TAG_TO_ID.put("layout/im_layout_detail_message_bottom_sendbar_0", R.layout.im_layout_detail_message_bottom_sendbar);
            TAG_TO_ID.put("layout/im_layout_detail_message_bottom_sendbar_black_0", R.layout.im_layout_detail_message_bottom_sendbar_black);
            TAG_TO_ID.put("layout/im_layout_detail_message_list_all_msg_count_0", R.layout.im_layout_detail_message_list_all_msg_count);
            TAG_TO_ID.put("layout/im_layout_detail_message_list_header_container_0", R.layout.im_layout_detail_message_list_header_container);
            TAG_TO_ID.put("layout/im_layout_detail_message_list_image_0", R.layout.im_layout_detail_message_list_image);
            TAG_TO_ID.put("layout/im_layout_detail_message_list_multi_img_txt_0", R.layout.im_layout_detail_message_list_multi_img_txt);
            TAG_TO_ID.put("layout/im_layout_detail_message_list_reply_container_0", R.layout.im_layout_detail_message_list_reply_container);
            TAG_TO_ID.put("layout/im_layout_detail_message_list_sub_recall_0", R.layout.im_layout_detail_message_list_sub_recall);
            TAG_TO_ID.put("layout/im_layout_detail_message_list_sub_text_0", R.layout.im_layout_detail_message_list_sub_text);
            TAG_TO_ID.put("layout/im_layout_detail_message_list_sub_unsupport_0", R.layout.im_layout_detail_message_list_sub_unsupport);
            TAG_TO_ID.put("layout/im_layout_detail_message_list_sub_url_0", R.layout.im_layout_detail_message_list_sub_url);
            TAG_TO_ID.put("layout/im_layout_detail_message_list_unsupported_0", R.layout.im_layout_detail_message_list_unsupported);
            TAG_TO_ID.put("layout/im_layout_message_input_ext_panel_0", R.layout.im_layout_message_input_ext_panel);
            // Both orientation tags map to the same resource id, so getLayoutId cannot tell the
            // variants apart; only getDataBinder distinguishes them, by the tag itself.
            TAG_TO_ID.put("layout-port/im_layout_message_send_bar_0", R.layout.im_layout_message_send_bar);
            TAG_TO_ID.put("layout-land/im_layout_message_send_bar_0", R.layout.im_layout_message_send_bar);
            TAG_TO_ID.put("layout/im_layout_message_send_bar_reply_panel_0", R.layout.im_layout_message_send_bar_reply_panel);
            TAG_TO_ID.put("layout/im_url_detail_reply_panel_0", R.layout.im_url_detail_reply_panel);
        }
    }
}
