package org.eclipse.cbi.maven;

/**
 * Receives the messages of the HTTP clients, e.g. a failed try that is repeated.
 */
public interface Logger {

    void warn(String message);
}
