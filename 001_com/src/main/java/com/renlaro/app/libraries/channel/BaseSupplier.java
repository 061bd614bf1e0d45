/*
 * Supplier whose get() hands back the supplier itself, so a Work fed by it receives this object as
 * its input.
 */
package com.renlaro.app.libraries.channel;

import java.util.ArrayList;
import java.util.List;

abstract class BaseSupplier implements Supplier<Object> {

    @Override
    public Object get() {
        return asSelf();
    }

    public List<Work> newWorkList() {
        return new ArrayList<>();
    }

    public BaseSupplier asSelf() {
        return this;
    }
}
