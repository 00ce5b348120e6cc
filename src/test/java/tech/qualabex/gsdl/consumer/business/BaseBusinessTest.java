/*
 * Runs QueryVersionBusiness and QueryConfigBusiness against a local ApiServer to check how each
 * HTTP outcome becomes the message handed to a listener. start points NetConst at the server's
 * address before the activity is built. Each listener stores its arguments in result, and await
 * pumps the main looper until that field is filled, then resets it so the next request can be
 * awaited. One test method reuses one server and changes its status between calls, ending by
 * stopping it.
 */
package tech.qualabex.gsdl.consumer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dramerix.androidwidget.utils.Global;
import com.pritenor.api.model.Version;
import com.pritenor.api.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.utils.NetConst;

/**
 * BaseBusiness's rules on a reply, through the two businesses against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseBusinessTest {

    /**
     * Client key the businesses send. Versions are stored on the server under this key so the
     * version query finds them.
     */
    private static final String CLIENT = "cowx-gsmh-consumer-foreground-Android";

    private Activity activity;
    /**
     * Latest listener arguments, or null while a reply is pending. The listener writes it on the
     * main looper and await clears it.
     */
    private Object[] result;

    @Before
    public void start() throws Exception {
        NetConst.setServerIp(ApiServer.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        ApiServer.stop();
        NetConst.setServerIp("");
    }

    /**
     * Runs the main looper until the listener has the version and message.
     */
    private Object[] await() throws InterruptedException {
        // Ten-second deadline. idle runs the callbacks the background request posted to the main
        // looper, and the short sleep gives the network thread time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On time-out the assertion fails the test instead of returning null.
        assertNotNull(result);
        Object[] value = result;
        // Cleared so that a later await waits for a fresh answer instead of returning this one
        // again.
        result = null;
        return value;
    }

    private String configMessage() throws InterruptedException {
        // query returns true when a request was started. For every outcome used here the test
        // expects the first listener argument to be null, and it returns only the message.
        assertTrue(new QueryConfigBusiness(activity, (version, message) -> result = new Object[]{version, message}).query());
        Object[] value = await();
        assertNull(value[0]);
        return (String) value[1];
    }

    @Test
    public void versionQueryGivesTheStoredVersionAndRefusesASecondQueryMeanwhile() throws Exception {
        Version version = new Version();
        version.Number = 5;
        version.Name = "5.0";
        ApiServer.putVersion(CLIENT, version);
        QueryVersionBusiness business = new QueryVersionBusiness(activity, (secret, item, message) -> result = new Object[]{secret, item, message});
        assertTrue(business.query(true));
        // A second query while the first is still in flight returns false, so exactly one answer
        // arrives.
        assertFalse(business.query(true));
        Object[] value = await();
        // The first listener argument echoes the flag passed to query.
        assertEquals(true, value[0]);
        assertEquals("5.0", ((Version) value[1]).Name);
        assertNull(value[2]);
        assertFalse(business.isRequesting());
    }

    @Test
    public void repliesOtherThan200GiveTheirMessages() throws Exception {
        // 400: the Base64 Message header's text
        assertEquals(ApiServer.NoVersion, configMessage());
        // 400 EX_IllegalVersion: the app's own warning
        Version version = new Version();
        // A stored number one below the installed version code ends in the illegal-version case.
        // The listener gets the app's own warning string there, not server text.
        version.Number = Global.getVersionCode(activity) - 1;
        ApiServer.putVersion(CLIENT, version);
        new QueryVersionBusiness(activity, (secret, item, message) -> result = new Object[]{item, message}).query(false);
        Object[] value = await();
        assertNull(value[0]);
        assertEquals(activity.getString(R.string.warning_version_illegal), value[1]);
        // 401 and 502: an exception without text
        ApiServer.setStatus(401);
        assertNull(configMessage());
        ApiServer.setStatus(502);
        assertNull(configMessage());
        // any other status: the HTTP error text
        ApiServer.setStatus(500);
        assertEquals(activity.getString(R.string.warning_http_error), configMessage());
        // no server: the time-out text
        ApiServer.stop();
        // After stop nothing listens on the address, so the failure arrives as the time-out text.
        assertEquals(activity.getString(R.string.warning_net_time_out), configMessage());
    }
}
