package com.renlaro.app.libraries.channel;

public interface LoadCallback {
    public void onSuccess();
    public void onFailure(Exception e);
}
