/*
 * Carries a list of RecallMessageCommand objects in one public field, and @Keep stops code
 * shrinking from removing or renaming it.
 */
package cn.gardero.im.core.entity.message.recall;

import android.support.annotation.Keep;

import cn.gardero.im.core.entity.message.command.RecallMessageCommand;

import java.util.List;

@Keep
public class RecallMessageResult {

    public List<RecallMessageCommand> list;
}
