/*
 * Tests the retrying client against a loopback server that drops a chosen number of connections
 * before answering. A counting delegate wraps the JDK client so each test can check how many sends
 * reached the network, and the log callback collects lines so retries can be counted. The last
 * test checks that building without a logger is refused.
 */
package org.eclipse.cbi.maven.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RetryHttpClientTest {

	private final java.net.http.HttpClient jdk = java.net.http.HttpClient.newHttpClient();
	private final List<String> logged = new ArrayList<String>();
	/**
	 * JUnit 5 makes a new instance per test by default, so this count starts at zero in each test.
	 */
	private int tries = 0;

	// Counts the tries and sends with the JDK's client
	private final HttpClient delegate = new HttpClient() {
		@Override
		public <T> HttpResponse<T> send(HttpRequest request, HttpResponse.BodyHandler<T> handler) throws IOException, InterruptedException {
			tries++;
			return jdk.send(request, handler);
		}
	};

	// A server on this machine that closes the first connections unanswered and answers "ok" to the later ones
	private static ServerSocket serve(int dropped) throws IOException {
		// Port 0 lets the system pick a free port, and the test reads it back through
		// getLocalPort.
		ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			for (int i = 0;; i++) {
				try (Socket s = server.accept()) {
					// Connections numbered below dropped are closed by the try-with-resources
					// without a reply. With dropped = 1, the first is dropped and the second gets
					// "ok".
					if (i >= dropped) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
						// Reads header lines up to the blank line that ends the head, so the reply
						// is sent only after the request arrives.
						while (!in.readLine().isEmpty()) {
							// skip the request's head
						}
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
					}
				} catch (IOException e) {
					// Closing the server at the end of a test makes accept throw, which ends this
					// loop.
					return;
				}
			}
		});
		// As a daemon, a thread still blocked in accept does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return server;
	}

	private RetryHttpClient client(int maxRetries) {
		return RetryHttpClient.builder(delegate).log(logged::add).maxRetries(maxRetries)
				.retryInterval(10).retryIntervalUnit(TimeUnit.MILLISECONDS).build();
	}

	// A POST, which the JDK's client does not repeat by itself
	private static HttpRequest post(ServerSocket server) {
		return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getLocalPort() + "/")).POST(HttpRequest.BodyPublishers.noBody()).build();
	}

	@Test
	void retriesAfterADroppedConnection() throws Exception {
		try (ServerSocket server = serve(1)) {
			HttpResponse<String> response = client(3).send(post(server), HttpResponse.BodyHandlers.ofString());
			assertEquals("ok", response.body());
			// One dropped send plus one answered send makes 2 tries, and the single retry gives
			// one log line.
			assertEquals(2, tries);
			assertEquals(1, logged.size());
		}
	}

	@Test
	void givesUpAfterMaxRetries() throws Exception {
		try (ServerSocket server = serve(Integer.MAX_VALUE)) {
			assertThrows(IOException.class, () -> client(2).send(post(server), HttpResponse.BodyHandlers.ofString()));
			// With maxRetries 2, the first try plus two retries makes 3 sends, and each retry adds
			// a log line, giving 2.
			assertEquals(3, tries);
			assertEquals(2, logged.size());
		}
	}

	@Test
	void buildingWithoutLoggerFails() {
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> RetryHttpClient.builder(delegate).build());
		assertEquals("Missing required properties: log", e.getMessage());
	}
}
