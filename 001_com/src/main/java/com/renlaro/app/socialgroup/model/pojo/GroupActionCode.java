/*
 * Pairs an action label with a numeric code: the constructor maps ACTION_LABEL_TWO to 1,
 * ACTION_LABEL_ONE to 2 and ACTION_LABEL_THREE to 3.
 */
package com.renlaro.app.socialgroup.model.pojo;

public class GroupActionCode {
    public int code;
    public String label;
    public int reserved;

    public final static String ACTION_LABEL_ONE = "删除";
    public final static String ACTION_LABEL_TWO = "转发";
    public final static String ACTION_LABEL_THREE = "上运营位";


    public GroupActionCode(String label){
        this.label = label;
        // Any other label leaves code at 0, and a null label throws NullPointerException from the
        // string switch.
        switch (label){
            case ACTION_LABEL_ONE:
                code = 2;
                break;
            case ACTION_LABEL_TWO:
                code = 1;
                break;
            case ACTION_LABEL_THREE:
                code = 3;
                break;
        }
    }
}
