/*
 * Checks that the BaseApplication Robolectric creates registers itself as the singleton, and that
 * onCreate picks up the stored login cookie and the server.ip system property. rewritten pushes a
 * URI through the communicator's request event, the same hook that requests pass through, and
 * returns what the listeners left in the context. tearDown clears the property, the NetConst
 * address and the static cookie, so later tests start with no override.
 */
package tech.qualabex.gsdl.consumer.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.braladex.component.communication.http.Communicator;
import com.braladex.component.communication.http.implement.HttpContext;
import com.pritenor.api.host.Endpoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.qualabex.gsdl.consumer.utils.NetConst;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @After
    public void tearDown() {
        System.clearProperty("server.ip");
        NetConst.setServerIp("");
        Endpoint.Cookie = null;
    }

    private static String rewritten(String uri) {
        HttpContext context = new HttpContext(uri);
        // Firing with a null sender runs every registered request listener on the context. The URI
        // is read only afterwards because the listeners rewrite it in place.
        Endpoint.communicator().getRequestEvent().fireEvent(null, new Communicator.RequestEventArgs(context));
        return context.uri();
    }

    @Test
    public void startSetsInstanceCookieAndServerAddress() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());
        // no setting: requests keep their own address
        assertEquals("https://api.example/a/Get?client=x", rewritten("https://api.example/a/Get?client=x"));

        app.getSharedPreferencesUtil().setLastLoginCookie("sid=42");
        System.setProperty("server.ip", "http://127.0.0.1:8080");
        // Robolectric has already run onCreate before this test body. It is called again here so
        // the cookie and property set just above are read.
        app.onCreate();

        assertEquals("sid=42", Endpoint.Cookie);
        assertEquals("http://127.0.0.1:8080", NetConst.getServerIp());
        // scheme, host and port go; path and query stay
        assertEquals("http://127.0.0.1:8080/a/Get?client=x", rewritten("https://api.example:444/a/Get?client=x"));
        assertEquals("http://127.0.0.1:8080/Mall/Upload.ashx", rewritten("http://www.mallsite.example/Mall/Upload.ashx"));
    }
}
