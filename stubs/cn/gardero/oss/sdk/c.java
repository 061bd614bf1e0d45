package cn.gardero.oss.sdk;

import android.content.Context;

import cn.gardero.oss.sdk.internal.h;
import cn.gardero.oss.sdk.model.OSSRequest;
import cn.gardero.oss.sdk.model.ah;
import cn.gardero.oss.sdk.model.ai;
import cn.gardero.oss.sdk.model.ak;
import cn.gardero.oss.sdk.model.al;

import com.renlaro.app.libraries.channel.OssCredentialProvider;
import com.renlaro.app.libraries.channel.OssCredentials;
import com.renlaro.app.libraries.channel.UploadCompletedCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the OSS SDK's client (not served): an upload is one HTTP PUT of the file to
 * endpoint/bucket/objectKey with the token's security token; the storage server keeps it there.
 * A resumable upload is sent the same way, whole.
 */
public class c {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private final String endpoint;
    private final OssCredentialProvider credentialProvider;
    private final a config;

    public c(Context context, String endpoint, OssCredentialProvider credentialProvider, a config) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        this.config = config;
    }

    public h<ai> a(final ah request, final UploadCompletedCallback<ah, ai> callback) {
        return new h<>(POOL.submit(new Callable<ai>() {
            @Override
            public ai call() {
                try {
                    ai result = new ai(put(request.getBucketName(), request.b(), request.getUploadFilePath(), request));
                    callback.onSuccess(request, result);
                    return result;
                } catch (ClientException e) {
                    callback.onFailure(request, e, null);
                } catch (ServiceException e) {
                    callback.onFailure(request, null, e);
                }
                return null;
            }
        }));
    }

    public h<al> a(final ak request, final UploadCompletedCallback<ak, al> callback) {
        return new h<>(POOL.submit(new Callable<al>() {
            @Override
            public al call() {
                try {
                    al result = new al(put(request.getBucketName(), request.b(), request.getUploadFilePath(), request));
                    callback.onSuccess(request, result);
                    return result;
                } catch (ClientException e) {
                    callback.onFailure(request, e, null);
                } catch (ServiceException e) {
                    callback.onFailure(request, null, e);
                }
                return null;
            }
        }));
    }

    private String put(String bucket, String objectKey, String filePath, OSSRequest progress)
        throws ClientException, ServiceException {
        OssCredentials credentials = credentialProvider.getCredentials();
        File file = new File(filePath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(endpoint + "/" + bucket + "/" + objectKey).openConnection();
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.socketTimeout);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            if (credentials.getSecurityToken() != null) {
                connection.setRequestProperty("x-oss-security-token", credentials.getSecurityToken());
            }
            long sent = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    sent += count;
                    progress.onProgress(sent, file.length());
                }
            }
            int code = connection.getResponseCode();
            InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = body == null ? "" : read(body);
            if (code >= 300) {
                throw new ServiceException(code, "upload refused: " + code, String.valueOf(code), text);
            }
            return text;
        } catch (java.io.IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
