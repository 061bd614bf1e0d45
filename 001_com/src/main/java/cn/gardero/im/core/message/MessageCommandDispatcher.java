/*
 * Routes incoming command messages by data type to a handler class, and runs a new handler
 * instance for each command on a background executor. accept checks the type against three fixed
 * strings. executeCommand builds the handler reflectively with this dispatcher's SdkContext and
 * MessageDispatcher, then calls execute on the command.
 */
package cn.gardero.im.core.message;

import android.support.annotation.NonNull;

import com.renlaro.app.libraries.channel.CommandMessage;
import com.renlaro.app.libraries.channel.CommandFilter;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.CommandHandler;
import com.renlaro.app.libraries.channel.InternalUpdateCommand;
import com.renlaro.app.libraries.channel.RecallCommand;
import com.renlaro.app.libraries.channel.UpdateCommand;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.ThreadUtils;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

class MessageCommandDispatcher implements CommandFilter {

    public static final String TAG = "MessageCommandCenter";

    private MessageDispatcher commandContext;
    private SdkContext messageCenter;
    private ExecutorService executor = ThreadUtils.getSerialExecutor();

    public MessageCommandDispatcher(SdkContext messageCenter, MessageDispatcher commandContext) {
        this.messageCenter = messageCenter;
        this.commandContext = commandContext;
    }

    /**
     * The handler class must expose a public constructor taking (SdkContext, MessageDispatcher),
     * because getConstructor finds only public constructors. The Future returned by submit is
     * dropped. An exception from the lookup, the construction or execute stays inside that Future,
     * and the done log line is skipped.
     */
    private void executeCommand(final Class<? extends CommandHandler> processorCls, final CommandMessage command) {
        executor.submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                CommandHandler commandProcessor;
                Constructor<? extends CommandHandler> constructor = processorCls.getConstructor(SdkContext
                        .class, MessageDispatcher.class);
                commandProcessor = constructor.newInstance(messageCenter, commandContext);
                commandProcessor.execute(command);
                ImLog.info(TAG, "%s >> execute done %s", TAG, command);
                return null;
            }
        });
    }

    @Override
    public boolean accept(@NonNull final CommandMessage command) {
        // The three types are distinct strings, so at most one branch runs per command. An unknown
        // type schedules nothing.
        if ("cmd_back_msg".equals(command.getDataType())) {
            executeCommand(RecallCommand.class, command);
        }

        if (InternalUpdateMessageCommand.CMD_INTERNAL_UPDATE_MSG.equals(command.getDataType())) {
            executeCommand(InternalUpdateCommand.class, command);
        }

        if ("cmd_update_msg".equals(command.getDataType())) {
            executeCommand(UpdateCommand.class, command);
        }
        // Returns false in every case, whether or not a handler was scheduled.
        return false;
    }
}
