/*
 * Checks NetUtils.get and NetUtils.post against a fresh loopback server for each test. The
 * server's handler answers with the request method, a space and the request body. A 200 reply
 * should come back as that text, while a 404 reply or a port with nothing listening should come
 * back as null.
 */
package com.tellaza.zgh5.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** NetUtils against an HTTP server on 127.0.0.1 that echoes what it is sent. */
public class NetUtilsTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 has the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // So a GET with no body echoes "GET " and a POST of a=1 echoes "POST a=1".
            byte[] body = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            int status = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void okGivesTheBody() {
        assertEquals("GET ", NetUtils.get(base + "/page"));
        assertEquals("POST a=1", NetUtils.post(base + "/page", "a=1"));
    }

    @Test
    public void anotherStatusOrNoServerGivesNull() {
        assertNull(NetUtils.get(base + "/missing"));
        assertNull(NetUtils.post(base + "/missing", "a=1"));
        // Once the server is stopped nothing listens on the port, so the calls below fail to
        // connect and must still give null rather than throw.
        server.stop(0);
        assertNull(NetUtils.get(base + "/page"));
        assertNull(NetUtils.post(base + "/page", "a=1"));
    }
}
