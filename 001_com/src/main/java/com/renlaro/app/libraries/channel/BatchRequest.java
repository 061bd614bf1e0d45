/*
 * Batch request holding parallel arrays of names, parameter bundles and types, meant to be read
 * together by index; the constructor always marks it async.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;

public class BatchRequest extends BaseRequest {

    public String[] names;
    public Bundle[] paramsArray;
    public int[] types;

    public BatchRequest(String[] names, Bundle[] paramsArray, int[] types) {
        super();
        this.names = names;
        this.paramsArray = paramsArray;
        this.types = types;
        setAsync(true);
    }

    @Override
    public String getName() {
        // Arrays don't override toString, so this yields the array type and an identity hash, not
        // the joined names.
        return names.toString();
    }
}
