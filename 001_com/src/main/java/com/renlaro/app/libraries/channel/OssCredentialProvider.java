package com.renlaro.app.libraries.channel;

import cn.gardero.oss.sdk.ClientException;

/**
 * Hands the storage client the credentials of the current upload token.
 */
public abstract class OssCredentialProvider {
    public abstract OssCredentials getCredentials() throws ClientException;
}
