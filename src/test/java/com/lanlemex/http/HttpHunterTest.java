/*
 * Starts a JDK HttpServer on loopback with two contexts and checks HttpHunter.postString against
 * it. On success, postString must send its body with POST and return the reply as a string. It
 * must return null when the status is an error or no server answers.
 */
package com.lanlemex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanlemex.util.IOUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class HttpHunterTest {
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		// Port 0 picks a free port and backlog 0 takes the system default; base is built from the
		// bound address afterwards.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Replies "<method> <request body>", so the test sees what was sent.
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] in = IOUtil.convertInputStreamToBytes(ex.getRequestBody());
				reply(ex, 200, ex.getRequestMethod() + " " + new String(in, "UTF-8"));
			}
		});
		server.createContext("/fail", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The body looks like a valid reply, so a null result can only come from the 500
				// status.
				reply(ex, 500, "{\"ret\":\"0\"}");
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] out = body.getBytes("UTF-8");
		// The byte length is sent, not the char count, because a UTF-8 body with Chinese text is
		// longer in bytes than in chars.
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postsTheBodyAndReturnsTheReply() {
		// Non-ASCII text must survive the round trip, so the body is sent and read back as UTF-8.
		assertEquals("POST {\"action\":\"书架\"}", HttpHunter.postString(base + "/echo", "{\"action\":\"书架\"}"));
	}

	@Test
	public void errorStatusOrRefusedConnectionGivesNull() throws IOException {
		assertNull(HttpHunter.postString(base + "/fail", "{}"));

		// Binding and then closing a socket yields a port that nothing listens on, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int closedPort = socket.getLocalPort();
		socket.close();
		assertNull(HttpHunter.postString("http://127.0.0.1:" + closedPort + "/echo", "{}"));
	}
}
