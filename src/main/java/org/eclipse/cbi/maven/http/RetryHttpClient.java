package org.eclipse.cbi.maven.http;

import java.io.IOException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.TimeUnit;

import org.eclipse.cbi.maven.Logger;

/**
 * An {@link HttpClient} that sends through its delegate and, when that fails with an
 * {@link IOException}, logs the failure, waits the retry interval and tries again, up to
 * {@link #maxRetries()} times.
 */
public abstract class RetryHttpClient implements HttpClient {

    abstract int maxRetries();

    abstract long retryInterval();

    abstract TimeUnit retryIntervalUnit();

    abstract HttpClient delegate();

    abstract Logger log();

    /**
     * A builder sending through the given delegate, with 3 retries one second apart.
     */
    public static Builder builder(HttpClient delegate) {
        return new AutoValue_RetryHttpClient.Builder()
                .delegate(delegate)
                .maxRetries(3)
                .retryInterval(1)
                .retryIntervalUnit(TimeUnit.SECONDS);
    }

    @Override
    public <T> HttpResponse<T> send(HttpRequest request, HttpResponse.BodyHandler<T> handler) throws IOException, InterruptedException {
        for (int retries = 0;; retries++) {
            try {
                return delegate().send(request, handler);
            } catch (IOException e) {
                if (retries >= maxRetries()) {
                    throw e;
                }
                log().warn("Sending " + request.method() + " " + request.uri() + " failed (" + e + "), retry "
                        + (retries + 1) + " of " + maxRetries() + " in " + retryInterval() + " " + retryIntervalUnit());
                retryIntervalUnit().sleep(retryInterval());
            }
        }
    }

    public abstract static class Builder {

        public abstract Builder maxRetries(int maxRetries);

        abstract Builder retryInterval(long retryInterval);

        abstract Builder retryIntervalUnit(TimeUnit retryIntervalUnit);

        abstract Builder delegate(HttpClient delegate);

        public abstract Builder log(Logger log);

        abstract RetryHttpClient autoBuild();

        public RetryHttpClient build() {
            return autoBuild();
        }
    }
}
