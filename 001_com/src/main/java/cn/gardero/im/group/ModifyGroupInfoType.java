package cn.gardero.im.group;

/**
 * What {@link GroupManager#modifyGroupInfo} changes: the mute-all switch, the title or the icon.
 */
public enum ModifyGroupInfoType {
    Modify_Group_Mute,
    Modify_Group_Name,
    Modify_Group_Portrait
}
