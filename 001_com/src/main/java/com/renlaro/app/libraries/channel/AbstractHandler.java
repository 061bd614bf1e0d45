package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

public abstract class AbstractHandler<I, O> implements ChainHandler<I, O> {
    /**
     * Starts at the shared EMPTY handler, so an unlinked handler still has a non-null successor.
     */
    private AbstractHandler next = EMPTY;
    private String name;

    @Override
    public abstract O handle(ChannelChain chain, I i) throws ChannelException;

    AbstractHandler getNext() {
        return next;
    }

    @Override
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * A null argument is ignored, so the link can never become null and every chain ends at EMPTY,
     * which returns null for any input.
     */
    void setNext(AbstractHandler next) {
        if (next != null)
            this.next = next;
    }

    static final AbstractHandler EMPTY = new EmptyHandler();

    static final class EmptyHandler extends AbstractHandler {

        @Override
        public Object handle(ChannelChain chain, Object o) {
            return null;
        }

        @Override
        public String getName() {
            return "empty";
        }
    }
}
