// Stand-in for Taobao Agoo (push SDK, not served): the activity a push notification click opens.
// The intent goes to the listeners added before onCreate; the first that reads a message from it
// gives the "body" handed to onMessage, else the intent is handed on as it came.
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BaseNotifyClickActivity extends Activity {

    public interface INotifyListener {

        String parseMsgFromIntent(Intent intent);

        String getMsgSource();
    }

    private final List<INotifyListener> listeners = new ArrayList<>();

    public void addNotifyListener(INotifyListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        for (INotifyListener listener : listeners) {
            String body = listener.parseMsgFromIntent(intent);
            if (body != null) {
                onMessage(new Intent(intent).putExtra("body", body).putExtra("source", listener.getMsgSource()));
                return;
            }
        }
        onMessage(intent);
    }

    public void onMessage(Intent intent) {
    }
}
