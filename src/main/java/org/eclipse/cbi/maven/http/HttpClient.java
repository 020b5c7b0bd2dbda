package org.eclipse.cbi.maven.http;

import java.io.IOException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Sends an HTTP request and gives back its response; {@code java.net.http.HttpClient.newHttpClient()::send} is one.
 */
public interface HttpClient {

    <T> HttpResponse<T> send(HttpRequest request, HttpResponse.BodyHandler<T> handler) throws IOException, InterruptedException;
}
