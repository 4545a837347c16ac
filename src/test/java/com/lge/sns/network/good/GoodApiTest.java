/*
 * Runs GoodApi against a local HttpServer that answers each request with the next queued pair of
 * status code and body. The get helper queues one or more answers, issues a GET on a fixed path
 * and returns the parsed JSON as text. This checks envelope unwrapping, a retry on gateway
 * timeout, and the mapping of failure codes to exceptions. The server's port is chosen at bind
 * time and passed to GoodApi through the server_url property.
 */
package com.lge.sns.network.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Properties;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;

import com.lge.sns.network.exception.HttpUnauthorizatedException;
import com.lge.sns.network.exception.SNGConnectException;
import com.sun.net.httpserver.HttpServer;

/** GoodApi's reading of the gateway's answers (good-protocol.md §1-2), against a server that gives the answers queued here. */
public class GoodApiTest {

	/**
	 * Each entry is {Integer status, String body}, consumed in order by the server handler, one
	 * per request.
	 */
	private final ArrayDeque<Object[]> answers = new ArrayDeque<Object[]>();
	private final HttpServer server;
	private final GoodApi api;

	public GoodApiTest() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for server_url.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			Object[] a = answers.poll();
			byte[] b = ((String) a[1]).getBytes("UTF-8");
			// A length of -1 tells HttpServer there is no response body, which is used for empty
			// answers.
			ex.sendResponseHeaders((Integer) a[0], b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		Properties p = new Properties();
		p.setProperty("server_url", "http://localhost:" + server.getAddress().getPort());
		api = new GoodApi(new GoodContext(p));
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Only the first body gets the given status; each later one is sent as 200. For example,
	 * get(false, 504, "", ok) queues 504 with an empty body, then 200 with ok, so a retried
	 * request gets the second.
	 */
	private String get(boolean array, int status, String... bodies) throws Exception {
		for (String b : bodies) {
			answers.add(new Object[] {status, b});
			status = 200;
		}
		return (array ? api.executeRequestAsJSONArray(api.createHttpGet("/isa/fb/X"))
				: api.executeRequestAsJSONObject(api.createHttpGet("/isa/fb/X"))).toString();
	}

	@Test
	public void anOkEnvelopeGivesItsContent() throws Exception {
		assertEquals("{\"a\":1}", get(false, 200, "{\"status\":\"ok\",\"content\":{\"a\":1}}"));
		// The status word is matched without regard to case ("ok" and "OK").
		assertEquals("[1,2]", get(true, 200, "{\"status\":\"OK\",\"content\":[1,2]}"));
		// a gateway timeout is asked once more
		assertEquals("{\"a\":2}", get(false, 504, "", "{\"status\":\"OK\",\"content\":{\"a\":2}}"));
	}

	@Test
	public void errorCodesAndHttpFailuresBecomeExceptions() throws Exception {
		try {
			get(false, 200, "{\"status\":\"FAIL\",\"code\":130,\"sn_message\":\"captcha\"}");
			fail();
		} catch (HttpUnauthorizatedException e) {
			// A FAIL envelope with code 130 becomes HttpUnauthorizatedException carrying 130 as
			// its status code, and the message lists sn_message.
			assertEquals(130, e.getStatusCode());
			assertTrue(e.getMessage().contains("sn_message=captcha\n"));
		}
		// A FAIL with code 0, an HTTP 401, and an HTTP 404 with an empty body all become
		// SNGConnectException. So 401 is not mapped to the unauthorized exception here.
		for (String[] failure : new String[][] {{"200", "{\"status\":\"FAIL\",\"code\":0}"}, {"401", "{}"}, {"404", ""}}) {
			try {
				get(true, Integer.parseInt(failure[0]), failure[1]);
				fail(failure[0] + " " + failure[1]);
			} catch (SNGConnectException e) {
			}
		}
		try {
			get(false, 200, "{\"status\":\"FAIL\"}");
			fail();
		} catch (JSONException e) {
		}
	}
}
