/*
 * Tests the Net HTTP helpers against an in-process HttpServer whose one handler echoes the method,
 * the request URI and the raw body, so each assertion shows exactly what was sent. Requests to
 * /missing get a 404 with the same echo. The server is created for each test on a free port and
 * stopped afterwards; the second test stops it early to make the connection fail.
 */
package Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] body = request.getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void http() {
        // The builder starts as "old" to show that a successful call clears the previous error
        // text.
        StringBuilder error = new StringBuilder("old");
        // Form pairs are URL-encoded and joined with "&", with a space sent as "+".
        assertEquals("POST /page Command=DIR&Par1=a+b", Net.WebPost(base + "/page", Strings.NameValuePairFromString("Command=DIR\nPar1=a b", "\n"), error, ""));
        assertEquals("", error.toString());
        // The euro sign goes out as its three UTF-8 bytes, each percent-encoded.
        assertEquals("POST /page Par1=5%E2%82%AC", Net.WebPost(base + "/page", Strings.NameValuePairFromString("Par1=5\u20ac", "\n"), error, ""));
        // GET sends no body, so the echo ends with the separating space.
        assertEquals("GET /page?x=1 ", Net.WebGet(base + "/page?x=1", error, ""));

        // On a 404 both calls return "", but POST reports only the reason phrase while GET
        // prefixes the status code, as in "404-Not Found".
        assertEquals("", Net.WebPost(base + "/missing", new ArrayList<>(), error, ""));
        assertEquals("Not Found", error.toString());
        assertEquals("", Net.WebGet(base + "/missing", error, ""));
        assertEquals("404-Not Found", error.toString());

        // The proxy string is host|port|user|password; aiming it at the echo server exposes the
        // proxied request, whose URI is the full absolute URL.
        String proxy = "127.0.0.1|" + server.getAddress().getPort() + "|ana|secret";
        assertEquals("GET http://filetool.test/page ", Net.WebGet("http://filetool.test/page", error, proxy));
        assertEquals("POST http://filetool.test/page User=ana", Net.WebPost("http://filetool.test/page", Strings.NameValuePairFromString("User=ana", "\n"), error, proxy));

        // "&" becomes %26 and ñ its UTF-8 bytes %C3%B1.
        assertEquals("a+b%26%C3%B1", Net.UrlEncoder("a b&\u00f1"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(Net.IsOnline(RuntimeEnvironment.getApplication()));
        // With no active network IsOnline turns false; Robolectric's default connectivity reports
        // one, so the earlier check is true.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Net.IsOnline(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void unreachableServerGivesTheErrorText() {
        server.stop(0);
        StringBuilder error = new StringBuilder();
        assertEquals("", Net.WebPost(base + "/page", new ArrayList<>(), error, ""));
        // Only the "Error " prefix and the word "Connect" are fixed, so the exact exception text
        // may vary.
        assertTrue(error.toString(), error.toString().startsWith("Error ") && error.toString().contains("Connect"));
        Net.WebGet(base + "/page", error, "");
        assertTrue(error.toString(), error.toString().startsWith("Error ") && error.toString().contains("Connect"));
    }
}
