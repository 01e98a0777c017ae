/*
 * Runs XmlServlet in one Jetty server shared by every test, then reaches it by bsql -s, by plain
 * HTTP GET and by calling ReplaceParams directly. start seeds a store with rows (1, ann) and (2,
 * bob) and maps the servlet twice: /xmlservlet with no settings, and /locked with init parameters
 * that fix the store, bar connection changes and set the output type. The server must start before
 * any test runs and stops after the last.
 */
package com.borland.sqltools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** XmlServlet in Jetty as web.xml maps it, reached by bsql -s and by plain HTTP. */
class XmlServletTest {

    @TempDir
    static Path dir;
    static String store;
    static Server server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        store = dir.resolve("store").toString();
        BsqlTest.bsql("", "-f", store, "-q", "initialize; create table t (id int, name varchar(10));"
            + " insert into t values (1, 'ann'); insert into t values (2, 'bob')");
        // Port 0 lets the system pick a free port, read back once the server has started.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(XmlServlet.class, "/xmlservlet");
        ServletHolder locked = context.addServlet(XmlServlet.class, "/locked");
        locked.setInitParameter("file", store);
        // With this set, a connection element in a request does not replace the store configured
        // above.
        locked.setInitParameter("noconnection", "true");
        locked.setInitParameter("output-type", "text/xml");
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * Only query is URL-encoded; path must already end with the parameter name and "=".
     */
    static HttpURLConnection get(String path, String query) throws IOException {
        return (HttpURLConnection)new URL(base + path + URLEncoder.encode(query, StandardCharsets.UTF_8))
            .openConnection();
    }

    static String body(HttpURLConnection connection) throws IOException {
        // getInputStream throws IOException when the servlet answers with an HTTP error status.
        return new String(connection.getInputStream().readAllBytes());
    }

    @Test
    void bsqlRunsQueriesThroughTheServlet() {
        String other = dir.resolve("other").toString();
        // The connection statement points the servlet at a new store, which the same request
        // initializes and fills.
        assertEquals("X\n7\n", BsqlTest.bsql("", "-s", base + "/xmlservlet", "-q", "connection " + other
            + "; initialize; create table o (x int); insert into o values (7); select x from o"));
    }

    @Test
    void getReplacesNamedParameters() throws IOException {
        // The request parameter id=2 takes the place of :id in the query.
        HttpURLConnection c = get("/xmlservlet?id=2&query=",
            "connection " + store + "; select name from t where id=:id;");
        assertEquals("NAME\nbob\n", body(c));
    }

    @Test
    void noconnectionKeepsTheConfiguredStoreAndOutputTypeSetsContentType() throws IOException {
        // The document asks for store "elsewhere", but the locked mapping keeps its own, so table
        // t is still found.
        HttpURLConnection c = get("/locked?query=", "<?xml version=\"1.0\"?><connection file=\"elsewhere\"/>"
            + "<report type=\"html\"/><query>select id from t where id = 1;</query>");
        assertEquals("<table>\n<tr><td>ID</td></tr>\n<tr><td>1</td></tr>\n</table>\n", body(c));
        // A charset may follow the media type after ';', so only the part before it is compared.
        assertEquals("text/xml", c.getContentType().split(";")[0]);
    }

    @Test
    void replaceEndsAKeyAtTheNearestSpaceSemicolonOrTag() {
        final Map<String, String> params = Map.of("id", "3", "name", "'al'");
        // Each call on this proxy looks its first argument up in params, so getParameter(name)
        // yields the map's value.
        HttpServletRequest req = (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletRequest.class}, (proxy, method, args) -> params.get(args[0]));
        assertEquals("where id=3;", ReplaceParams.replace("where id=:id;", req));
        assertEquals("id=3 and name='al'", ReplaceParams.replace("id=:id and name=:name", req));
        // The key ends at '<', and :other, having no parameter, is left as written.
        assertEquals("<q>3</q> :other", ReplaceParams.replace("<q>:id</q> :other", req));
    }
}
