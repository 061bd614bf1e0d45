/*
 * Fluent builder for a list of value matchers, each tied to a WorkFlow.BaseWork handler. A
 * condition call (equality, comparison or range) sets the pending matcher, not() marks it for
 * negation, and withHandler attaches the handler and appends the matcher to matchers. Only
 * withHandler commits, so a condition that gets no handler is replaced by the next one. Numeric
 * matchers convert their bounds to the tested value's class before comparing.
 */
package com.renlaro.app.libraries.channel;

import java.util.ArrayList;
import java.util.List;

public class MatcherBuilder {

    /**
     * Committed matchers, in the order withHandler was called.
     */
    final List<Matcher2> matchers = new ArrayList<>();


    /**
     * The pending condition and its negation flag; commitMatcher clears both.
     */
    private Matcher2 current;
    private boolean negated;

    private void commitMatcher() {
        if (current != null) {
            // Wrapping happens after the handler is set, because NotMatcher copies the handler
            // only when it is constructed.
            if (negated) {
                matchers.add(new NotMatcher(current));
            } else {
                matchers.add(current);
            }
            negated = false;
            current = null;
        }
    }

    /**
     * The flag is read at commit time, so it negates the pending condition whether not() comes
     * before or after the condition call.
     */
    public MatcherBuilder not() {
        negated = true;
        return this;
    }

    public <T> MatcherBuilder equalTo(T value) {
        current = new EqualsMatcher<>(value);
        return this;
    }

    /**
     * Already negated; adding not() wraps it again, so the result matches equal values.
     */
    public <T> MatcherBuilder notEqualTo(T value) {
        current = new NotMatcher<>(new EqualsMatcher<>(value));
        return this;
    }

    public <T extends Number & Comparable> MatcherBuilder greaterThan(T number) {
        current = new GreaterThanMatcher<>(number);
        return this;
    }

    public <T extends Number & Comparable> MatcherBuilder lessThan(T number) {
        current = new LessThanMatcher<>(number);
        return this;
    }

    public <T extends Number & Comparable> MatcherBuilder betweenExclusive(T low, T high) {
        current = new ExclusiveRangeMatcher<>(low, high);
        return this;
    }

    public <T extends Number & Comparable> MatcherBuilder betweenInclusive(T low, T high) {
        current = new InclusiveRangeMatcher<>(low, high);
        return this;
    }

    /**
     * A condition must be set first; for example greaterThan(5).withHandler(h) appends a
     * GreaterThanMatcher for 5 that carries h.
     */
    public MatcherBuilder withHandler(WorkFlow.BaseWork handler) {
        current.setHandler(handler);
        commitMatcher();
        return this;
    }

    public static class InclusiveRangeMatcher<T extends Number & Comparable> extends
            NumberMatcher<T> {

        public InclusiveRangeMatcher(T low, T high) {
            super(low, high);
        }

        @Override
        protected boolean matches(T value) {
            // Both ends are inclusive: with Integer bounds 1 and 10, a Long 10L is compared
            // against 1L and 10L and matches.
            Class<? extends Number> numberClass = value.getClass();
            return (value.compareTo(getBound(numberClass, 0)) >= 0)
                    && (value.compareTo(getBound(numberClass, 1)) <= 0);
        }
    }

    public static class ExclusiveRangeMatcher<T extends Number & Comparable> extends
            NumberMatcher<T> {

        public ExclusiveRangeMatcher(T low, T high) {
            super(low, high);
        }

        @Override
        protected boolean matches(T value) {
            Class<? extends Number> numberClass = value.getClass();
            // Both ends are exclusive: with bounds 1 and 10, 10 fails and 9 passes.
            return (value.compareTo(getBound(numberClass, 0)) > 0)
                    && (value.compareTo(getBound(numberClass, 1)) < 0);
        }
    }

    public static class LessThanMatcher<T extends Number & Comparable> extends
            NumberMatcher<T> {

        public LessThanMatcher(T value) {
            super(value);
        }

        @Override
        protected boolean matches(T value) {
            return value.compareTo(getBound(value.getClass(), 0)) < 0;
        }
    }

    public static class GreaterThanMatcher<T extends Number & Comparable> extends
            NumberMatcher<T> {

        public GreaterThanMatcher(T value) {
            super(value);
        }

        @Override
        protected boolean matches(T value) {
            return value.compareTo(getBound(value.getClass(), 0)) > 0;
        }
    }

    private static abstract class NumberMatcher<T extends Number & Comparable> extends
            Matcher2<T> {

        public NumberMatcher(T... values) {
            super(values);
        }

        /**
         * Converts the bound at index to the tested value's boxed type so compareTo sees equal
         * types; a Float bound of 2.7 becomes Integer 2 for an Integer value, because intValue
         * truncates. Other Number classes get null.
         */
        protected Object getBound(Class<? extends Number> numberClass, int index) {
            Number value = values[index];
            if (numberClass == Integer.class) {
                return value.intValue();
            } else if (numberClass == Long.class) {
                return value.longValue();
            } else if (numberClass == Short.class) {
                return value.shortValue();
            } else if (numberClass == Float.class) {
                return value.floatValue();
            } else if (numberClass == Double.class) {
                return value.doubleValue();
            } else {
                return null;
            }
        }
    }

    public static class EqualsMatcher<T> extends Matcher2<T> {

        public EqualsMatcher(T value) {
            super(value);
        }

        @Override
        protected boolean matches(T value) {
            // values[0] is the expected value; a null tested value never equals it.
            return values[0].equals(value);
        }
    }

    public static class NotMatcher<T> extends Matcher2<T> {

        private Matcher2<T> inner;

        /**
         * Passes no values, which leaves an empty array; the handler is copied once, here.
         */
        public NotMatcher(Matcher2<T> inner) {
            super();
            this.inner = inner;
            setHandler(inner.getHandler());
        }

        @Override
        protected boolean matches(T value) {
            return !inner.matches(value);
        }
    }

    /**
     * Base of all matchers: values holds the constructor arguments, with index 0 for the single
     * value or low bound and 1 for the high bound.
     */
    abstract static class Matcher2<T> {

        protected WorkFlow.BaseWork handler;

        protected T[] values;

        public Matcher2(T... values) {
            this.values = values;
        }

        public void setHandler(WorkFlow.BaseWork handler) {
            this.handler = handler;
        }

        public WorkFlow.BaseWork getHandler() {
            return handler;
        }

        protected abstract boolean matches(T value);
    }
}
