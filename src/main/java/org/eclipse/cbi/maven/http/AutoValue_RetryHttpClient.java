/*
 * Holds the five settings of a retrying HTTP client in immutable fields and gives them value
 * semantics. The nested Builder collects each setting. It rejects null for the unit, the delegate
 * and the logger as they are set. autoBuild then checks that all five were supplied before calling
 * the private constructor, so a built instance has no null field. equals, hashCode and toString
 * all read the same five fields, so instances built from equal settings compare equal and hash
 * alike.
 */
package org.eclipse.cbi.maven.http;

import java.util.concurrent.TimeUnit;

import org.eclipse.cbi.maven.Logger;

/**
 * AutoValue-style value implementation of {@link RetryHttpClient}, together with its {@link Builder}.
 * */
final class AutoValue_RetryHttpClient extends RetryHttpClient {

    private final int maxRetries;
    private final long retryInterval;
    private final TimeUnit retryIntervalUnit;
    private final HttpClient delegate;
    private final Logger log;

    private AutoValue_RetryHttpClient(
            int maxRetries,
            long retryInterval,
            TimeUnit retryIntervalUnit,
            HttpClient delegate,
            Logger log) {
        this.maxRetries = maxRetries;
        this.retryInterval = retryInterval;
        this.retryIntervalUnit = retryIntervalUnit;
        this.delegate = delegate;
        this.log = log;
    }

    @Override
    int maxRetries() {
        return maxRetries;
    }

    @Override
    long retryInterval() {
        return retryInterval;
    }

    @Override
    TimeUnit retryIntervalUnit() {
        return retryIntervalUnit;
    }

    @Override
    HttpClient delegate() {
        return delegate;
    }

    @Override
    Logger log() {
        return log;
    }

    @Override
    public String toString() {
        return "RetryHttpClient{"
                + "maxRetries=" + maxRetries + ", "
                + "retryInterval=" + retryInterval + ", "
                + "retryIntervalUnit=" + retryIntervalUnit + ", "
                + "delegate=" + delegate + ", "
                + "log=" + log
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any RetryHttpClient can match, not only this class, because the other side is read
        // through its accessors rather than its fields.
        if (o instanceof RetryHttpClient) {
            RetryHttpClient that = (RetryHttpClient) o;
            return this.maxRetries == that.maxRetries()
                    && this.retryInterval == that.retryInterval()
                    && this.retryIntervalUnit.equals(that.retryIntervalUnit())
                    && this.delegate.equals(that.delegate())
                    && this.log.equals(that.log());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 before mixing in each field, so the field order affects the
        // result.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= maxRetries;
        h$ *= 1000003;
        // Folds the long into 32 bits by XORing its high half onto its low half, and the compound
        // assignment narrows the result to int. For example, an interval of 5 has a zero high half
        // and contributes 5.
        h$ ^= (retryInterval >>> 32) ^ retryInterval;
        h$ *= 1000003;
        h$ ^= retryIntervalUnit.hashCode();
        h$ *= 1000003;
        h$ ^= delegate.hashCode();
        h$ *= 1000003;
        h$ ^= log.hashCode();
        return h$;
    }

    static final class Builder extends RetryHttpClient.Builder {
        /**
         * Boxed Integer and Long let null mean "never set", which keeps an unset count or interval
         * distinct from an explicit 0.
         */
        private Integer maxRetries;
        private Long retryInterval;
        private TimeUnit retryIntervalUnit;
        private HttpClient delegate;
        private Logger log;
        @Override
		public RetryHttpClient.Builder maxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }
        @Override
		RetryHttpClient.Builder retryInterval(long retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }
        @Override
		RetryHttpClient.Builder retryIntervalUnit(TimeUnit retryIntervalUnit) {
            // Rejecting null here makes the failure point at the caller that passed it, not at the
            // later build.
            if (retryIntervalUnit == null) {
                throw new NullPointerException("Null retryIntervalUnit");
            }
            this.retryIntervalUnit = retryIntervalUnit;
            return this;
        }
        @Override
		RetryHttpClient.Builder delegate(HttpClient delegate) {
            if (delegate == null) {
                throw new NullPointerException("Null delegate");
            }
            this.delegate = delegate;
            return this;
        }
        @Override
		public RetryHttpClient.Builder log(Logger log) {
            if (log == null) {
                throw new NullPointerException("Null log");
            }
            this.log = log;
            return this;
        }
        @Override
        RetryHttpClient autoBuild() {
            // Collects the name of every unset property, so one exception reports all of them at
            // once. With only delegate and log unset, the message reads "Missing required
            // properties: delegate log".
            String missing = "";
            if (this.maxRetries == null) {
                missing += " maxRetries";
            }
            if (this.retryInterval == null) {
                missing += " retryInterval";
            }
            if (this.retryIntervalUnit == null) {
                missing += " retryIntervalUnit";
            }
            if (this.delegate == null) {
                missing += " delegate";
            }
            if (this.log == null) {
                missing += " log";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The checks above guarantee that the boxed count and interval are non-null, so
            // unboxing them for the constructor cannot throw.
            return new AutoValue_RetryHttpClient(
                    this.maxRetries,
                    this.retryInterval,
                    this.retryIntervalUnit,
                    this.delegate,
                    this.log);
        }
    }

}
