/*
 * Drives ParameterService and VersionService against an in-process ApiServer, covering adds, gets,
 * queries, modifies, removes, refusals, cancellation and a missing server. Every service call is
 * asynchronous: its complete and error callbacks push an item-and-context pair onto a blocking
 * queue and next() waits for one, so each call is followed by exactly one next() and results are
 * read in call order. Hooks on the shared Endpoint communicator's request event let tests read
 * headers or cancel a request; each is removed in finally, and the server, address and cookie are
 * reset after every test.
 */
package com.pritenor.api.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braladex.component.communication.http.Communicator;
import com.braladex.component.communication.http.Context;
import com.braladex.component.composition.Indictor;
import com.braladex.component.composition.Pager;
import com.braladex.component.cryptography.Base64;
import com.braladex.component.delegate.Callback;
import com.braladex.component.delegate.Event;
import com.pritenor.api.host.Endpoint;
import com.pritenor.api.model.Parameter;
import com.pritenor.api.model.ParameterPagedResult;
import com.pritenor.api.model.Version;
import com.pritenor.api.model.VersionPagedResult;
import com.pritenor.api.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tech.qualabex.gsdl.consumer.utils.NetConst;

/**
 * The parameter and version services against the stand-in server, reached through the app's
 * NetConst.ServerIp setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Filled from the callbacks and drained by the test thread; LinkedBlockingQueue makes add and
     * poll thread-safe across them.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        // start() returns the server's address; giving it to NetConst routes every service call to
        // this server.
        NetConst.setServerIp(ApiServer.start());
    }

    @After
    public void stop() {
        ApiServer.stop();
        NetConst.setServerIp("");
        // Cookie is static on Endpoint, so it is cleared to keep a cookie set in one test out of
        // the next one's requests.
        Endpoint.Cookie = null;
    }

    private <T> Callback.DoubleParameterCallback<T, Context> complete() {
        // A success is stored as {item, context}, the same layout as an error, so next() serves
        // both.
        return (item, context) -> results.add(new Object[]{item, context});
    }

    private Callback.DoubleParameterCallback<Context, Exception> error() {
        // An error puts the exception first, so result[0] is the exception on failure.
        return (context, e) -> results.add(new Object[]{e, context});
    }

    /**
     * The next result: the decoded item (or the exception) and the context.
     */
    private Object[] next() throws InterruptedException {
        // The 10 s bound keeps a lost callback from hanging the test; null then fails the
        // assertion.
        Object[] result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    private static void assertRefused(Object[] result, String message) {
        Context context = (Context) result[1];
        // Refusals arrive as HTTP 400.
        assertEquals(400, context.status().code());
        // The reason is carried Base64-encoded in the Message header and is compared with the
        // server's constant after decoding.
        assertEquals(message, Base64.decodeString(context.headers().get("Message")));
    }

    private static Parameter parameter(String code, String value) {
        Parameter parameter = new Parameter();
        parameter.Code = code;
        parameter.Value = value;
        return parameter;
    }

    private static Version version(int number, String name) {
        Version version = new Version();
        version.Number = number;
        version.Name = name;
        // A fixed instant with a 123 ms part lets the round-trip check compare down to the
        // millisecond.
        version.UpdateTime = new Date(1700000000123L);
        return version;
    }

    private static Pager pager(int index, int size) {
        Pager pager = new Pager();
        pager.Index = index;
        pager.Size = size;
        return pager;
    }

    @Test
    public void parameterServiceAddsGetsQueriesModifiesAndRemoves() throws Exception {
        ParameterService.AddRequest add = new ParameterService.AddRequest();
        add.Item = parameter("a", "1");
        ParameterService.Add(add, complete(), error());
        // Indictor.Count reports how many rows the call touched; here one was added.
        assertEquals(1, ((Indictor) next()[0]).Count);
        add.Item = parameter("b", "2");
        ParameterService.Add(add, complete(), error());
        next();
        // a code that is there already is refused with the reason in the Message header
        ParameterService.Add(add, complete(), error());
        // The third add repeats code "b", so it goes to the error callback.
        assertRefused(next(), ApiServer.BadRequest);

        ParameterService.ModifyRequest modify = new ParameterService.ModifyRequest();
        modify.Item = parameter("a", "9");
        ParameterService.Modify(modify, complete(), error());
        assertEquals(1, ((Indictor) next()[0]).Count);
        ParameterService.GetRequest get = new ParameterService.GetRequest();
        get.Code = "a";
        ParameterService.Get(get, complete(), error());
        assertEquals("9", ((Parameter) next()[0]).Value);
        // an unknown code: 200 without a body decodes to null
        get.Code = "x";
        ParameterService.Get(get, complete(), error());
        Object[] missing = next();
        assertNull(missing[0]);
        // The missing code is not an error: the complete callback runs with a null item and status
        // 200.
        assertEquals(200, ((Context) missing[1]).status().code());

        ParameterService.QueryRequest query = new ParameterService.QueryRequest();
        // Index 1 with size 1 skips one item and returns "b", the second one added.
        query.Pager = pager(1, 1);
        ParameterService.Query(query, complete(), error());
        assertEquals("b", ((ParameterPagedResult) next()[0]).Items[0].Code);

        ParameterService.RemoveRequest remove = new ParameterService.RemoveRequest();
        // One existing and one unknown code: the count is 1 because only existing rows are
        // removed.
        remove.Items = new Parameter[]{parameter("a", null), parameter("x", null)};
        ParameterService.Remove(remove, complete(), error());
        assertEquals(1, ((Indictor) next()[0]).Count);
        // A query with no pager returns every remaining item.
        ParameterService.Query(new ParameterService.QueryRequest(), complete(), error());
        Parameter[] items = ((ParameterPagedResult) next()[0]).Items;
        assertEquals(1, items.length);
        assertEquals("b", items[0].Code);
    }

    @Test
    public void versionServiceAddsQueriesModifiesRemovesAndGetsTheLatest() throws Exception {
        VersionService.AddRequest add = new VersionService.AddRequest();
        add.Item = version(1, "1.0");
        VersionService.Add(add, complete(), error());
        assertEquals(1, ((Indictor) next()[0]).Count);
        add.Item = version(2, "2.0");
        VersionService.Add(add, complete(), error());
        next();
        VersionService.ModifyRequest modify = new VersionService.ModifyRequest();
        // Modify finds the row by Number and replaces its name with "2.1".
        modify.Item = version(2, "2.1");
        VersionService.Modify(modify, complete(), error());
        assertEquals(1, ((Indictor) next()[0]).Count);
        VersionService.RemoveRequest remove = new VersionService.RemoveRequest();
        // Removal goes by number, so the name can be null.
        remove.Items = new Version[]{version(1, null)};
        VersionService.Remove(remove, complete(), error());
        assertEquals(1, ((Indictor) next()[0]).Count);
        VersionService.QueryRequest query = new VersionService.QueryRequest();
        // Page 0 with size 5 covers everything left.
        query.Pager = pager(0, 5);
        VersionService.Query(query, complete(), error());
        Version[] items = ((VersionPagedResult) next()[0]).Items;
        assertEquals(1, items.length);
        assertEquals("2.1", items[0].Name);
        // dates travel in the encoder's format and come back unchanged
        assertEquals(new Date(1700000000123L), items[0].UpdateTime);

        // putVersion stores the latest version for client "shop" on the server directly, without
        // going through the service.
        ApiServer.putVersion("shop", version(3, "3.0"));
        VersionService.GetRequest get = new VersionService.GetRequest();
        get.client = "shop";
        // number is the installed version; 2 is below 3, so the latest comes back.
        get.number = 2;
        VersionService.Get(get, complete(), error());
        assertEquals(3, ((Version) next()[0]).Number);
        // an installed number above the latest one is illegal
        get.number = 4;
        VersionService.Get(get, complete(), error());
        assertRefused(next(), ApiServer.IllegalVersion);
        // A client with no stored version is refused with NoVersion.
        get.client = "other";
        VersionService.Get(get, complete(), error());
        assertRefused(next(), ApiServer.NoVersion);
    }

    @Test
    public void unauthorizedStreamedPostCompletesThroughThreadHandlerWithTheCookieSent() throws Exception {
        final String[] cookie = new String[1];
        // The handler runs on the request event before sending and copies the outgoing Cookie
        // header.
        Event.EventHandler<Communicator.RequestEventArgs> capture = (sender, e) -> cookie[0] = e.context().headers().get("Cookie");
        Endpoint.communicator().getRequestEvent().addEventHandler(capture);
        try {
            Endpoint.Cookie = "session=1";
            // From here the server answers every request with 401.
            ApiServer.setStatus(401);
            ParameterService.AddRequest add = new ParameterService.AddRequest();
            add.Item = parameter("a", "1");
            ParameterService.Add(add, complete(), error());
            Object[] result = next();
            // A 401 reaches the complete callback with a null item rather than the error callback.
            assertNull(result[0]);
            assertEquals(401, ((Context) result[1]).status().code());
            assertEquals("session=1", cookie[0]);
        } finally {
            Endpoint.communicator().getRequestEvent().removeEventHandler(capture);
        }
    }

    @Test
    public void cancelledRequestIsNeitherSentNorCompleted() throws Exception {
        // Setting cancel on the request event stops the request from being sent.
        Event.EventHandler<Communicator.RequestEventArgs> cancel = (sender, e) -> e.cancel(true);
        Endpoint.communicator().getRequestEvent().addEventHandler(cancel);
        ParameterService.AddRequest add = new ParameterService.AddRequest();
        add.Item = parameter("a", "1");
        try {
            ParameterService.Add(add, complete(), error());
            // Half a second passes with neither callback firing.
            assertNull(results.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            Endpoint.communicator().getRequestEvent().removeEventHandler(cancel);
        }
        // The empty query result shows the cancelled add never reached the server.
        ParameterService.Query(new ParameterService.QueryRequest(), complete(), error());
        assertArrayEquals(new Parameter[0], ((ParameterPagedResult) next()[0]).Items);
    }

    @Test
    public void noServerGoesToError() throws Exception {
        // With the server stopped the address points nowhere, so the connection failure goes to
        // the error callback as an IOException.
        ApiServer.stop();
        ParameterService.Get(new ParameterService.GetRequest(), complete(), error());
        assertTrue(next()[0] instanceof IOException);
    }
}
