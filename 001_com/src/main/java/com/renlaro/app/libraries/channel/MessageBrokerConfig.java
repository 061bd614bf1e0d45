/*
 * Holds broker settings, set only through its Builder, which writes into one instance and fills in
 * defaults when build runs.
 */
package com.renlaro.app.libraries.channel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MessageBrokerConfig {
    private MessageBroker broker;

    private ExecutorProvider executorProvider;

    private Set<Integer> targetTypes;

    private int maxQueueSize;

    public MessageBroker getBroker() {
        return broker;
    }

    public ExecutorProvider getExecutorProvider() {
        return executorProvider;
    }

    public Set<Integer> getTargetTypes() {
        return targetTypes;
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    private MessageBrokerConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * build returns this same object, so a second build or any later setter call changes a
         * config already handed out.
         */
        MessageBrokerConfig config = new MessageBrokerConfig();

        private Builder() {
        }

        public Builder setBroker(MessageBroker broker) {
            config.broker = broker;
            return this;
        }

        /**
         * Null or empty input leaves the previous set, and duplicates collapse, so {3, 3, 5}
         * becomes a two-element read-only set.
         */
        public Builder setTargetTypes(int[] types) {
            if (types != null && types.length > 0) {
                HashSet<Integer> set = new HashSet<>(types.length);
                for (int type : types) {
                    set.add(type);
                }

                config.targetTypes = Collections.unmodifiableSet(set);
            }

            return this;
        }

        public Builder setMaxQueueSize(int maxQueueSize) {
            // Negative sizes clamp to zero, so -5 is stored as 0.
            if (maxQueueSize < 0) {
                maxQueueSize = 0;
            }

            config.maxQueueSize = maxQueueSize;
            return this;
        }

        public MessageBrokerConfig build() {
            // No builder method sets the provider, so build installs a DefaultExecutorProvider.
            if (config.executorProvider == null) {
                config.executorProvider = new DefaultExecutorProvider();
            }
            // An unset target list becomes an empty set, never null.
            if (config.targetTypes == null) {
                config.targetTypes = Collections.emptySet();
            }

            return config;
        }
    }
}
