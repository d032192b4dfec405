/*
 * Runs the JDK's HttpServer on loopback and answers every request with UTF-8 JSON under a
 * text/html type that names no charset. It checks that postRequest and postCookie both return the
 * text unchanged.
 */
package com.zenvono.helper;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

public class HttpUtilTest {

	@Test
	public void aUtf8ReplyWhoseTypeNamesNoCharsetKeepsItsText() throws Exception {
		final byte[] body = "{\"name\":\"角色扮演\"}".getBytes("UTF-8");
		// Port 0 lets the system pick a free port, which getAddress reads back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				ex.getResponseHeaders().set("Content-Type", "text/html");
				// The length is the byte count of the UTF-8 body, not its character count.
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php";
			assertEquals("{\"name\":\"角色扮演\"}", HttpUtil.postRequest(url, Collections.singletonMap("sn", "24")));
			assertEquals("{\"name\":\"角色扮演\"}", HttpUtil.postCookie(url, Collections.singletonMap("sn", "24"), "id"));
		} finally {
			server.stop(0);
		}
	}
}
