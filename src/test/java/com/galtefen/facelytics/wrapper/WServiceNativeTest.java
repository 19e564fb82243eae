/*
 * Starts a JDK HttpServer on a free loopback port for each test and records in seen each request's
 * method, URI, the k1, k2 and Content-type headers, and its body. The handler answers 404 with
 * "none" for /missing and 200 with {"ok":true} otherwise. wsGet and wsPost must return
 * "status;body", send the header string as headers, and give "0;empty" for a blank or empty URL.
 */
package com.galtefen.facelytics.wrapper;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's REST calls, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class WServiceNativeTest {

	private HttpServer server;
	private String base;
	/**
	 * The handler runs on server threads, so the record list is a CopyOnWriteArrayList that the
	 * test thread can read.
	 */
	private final List<String> seen = new CopyOnWriteArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back to build the base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " k1=" + exchange.getRequestHeaders().getFirst("k1")
					+ " k2=" + exchange.getRequestHeaders().getFirst("k2") + " type=" + exchange.getRequestHeaders().getFirst("Content-type")
					+ " body=" + body);
			byte[] answer = (exchange.getRequestURI().getPath().equals("/missing") ? "none" : "{\"ok\":true}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// stop(0) closes the server without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void getAndPostSendHeadersAndBodyAndAnswerStatusAndBody() {
		// The header string "k1;v1#k2;v2" splits pairs on "#" and name from value on ";", so the
		// server sees k1=v1 and k2=v2.
		assertEquals("200;{\"ok\":true}", WServiceNative.wsGet(base + "/faces?id=3", "k1;v1#k2;v2"));
		assertEquals("404;none", WServiceNative.wsGet(base + "/missing", null));
		assertEquals("200;{\"ok\":true}", WServiceNative.wsPost(base + "/faces", "{\"age\":31}", "k1;v1#k2;v2", "application/json"));
		// GET sends no Content-type and an empty body, and a null header string sends neither
		// header; POST sends the body and the given content type.
		assertEquals(List.of(
				"GET /faces?id=3 k1=v1 k2=v2 type=null body=",
				"GET /missing k1=null k2=null type=null body=",
				"POST /faces k1=v1 k2=v2 type=application/json body={\"age\":31}"), seen);

		// A blank URL and an empty URL both answer "0;empty" instead of a status.
		assertEquals("0;empty", WServiceNative.wsGet(" ", "k1;v1"));
		assertEquals("0;empty", WServiceNative.wsPost("", "{}", null, "application/json"));
	}
}
