/*
 * Tests HttpDataLoader's request, upload and server-time helpers against a local ApiServer.
 * Success and failure callbacks run on other threads and put their arguments into the blocking
 * queue results. next drains that queue with a ten-second limit, so assertions follow the order in
 * which replies arrive. NetConst's address is taken from the server before each test and emptied
 * afterwards, so the loader builds its URLs against this server.
 */
package tech.qualabex.gsdl.consumer.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braladex.component.communication.http.Progress;
import com.braladex.component.communication.http.implement.HttpContext;
import com.pritenor.api.host.Endpoint;
import com.pritenor.api.model.Version;
import com.pritenor.api.server.ApiServer;
import com.pritenor.api.service.VersionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tech.qualabex.gsdl.consumer.utils.NetConst;

@RunWith(RobolectricTestRunner.class)
public class HttpDataLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Hands results from the callback threads to the test thread. Each callback adds one array, so
     * every request must be matched by exactly one next.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        NetConst.setServerIp(ApiServer.start());
    }

    @After
    public void stop() {
        ApiServer.stop();
        NetConst.setServerIp("");
    }

    private Object[] next() throws InterruptedException {
        // poll returns null on time-out, and the assertion turns that into a test failure.
        Object[] result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    /**
     * Builds the version Get request for one client key. The server answers only keys that were
     * stored with putVersion.
     */
    private static VersionService.GetRequest get(String client) {
        VersionService.GetRequest request = new VersionService.GetRequest();
        request.client = client;
        return request;
    }

    @Test
    public void requestDecodesAfterTheLoadingTimeAndTakesTheServerTime() throws Exception {
        Version version = new Version();
        version.Number = 2;
        ApiServer.putVersion("shop", version);
        // Sentinel value, so the check below can tell that the request updated the static offset.
        HttpDataLoader.diffMillsToServer = Long.MIN_VALUE;
        long start = System.currentTimeMillis();
        HttpDataLoader.request(get("shop"), Version.class, (item, context) -> results.add(new Object[]{item, System.currentTimeMillis() - start}),
                (context, e) -> results.add(new Object[]{e}));
        Object[] result = next();
        assertEquals(2, ((Version) result[0]).Number);
        // The test expects at least 400 ms between the call and the decoded result reaching the
        // success callback.
        assertTrue((Long) result[1] >= 400);
        // the Date header has whole seconds
        assertNotEquals(Long.MIN_VALUE, HttpDataLoader.diffMillsToServer);
        // The offset is only checked against a loose 5-second bound, because the header's
        // whole-second resolution rules out an exact value.
        assertTrue(Math.abs(HttpDataLoader.diffMillsToServer) < 5000);
        // getServerTime(null) applies that offset to the current time, so it stays within the same
        // bound of the local clock.
        assertTrue(Math.abs(HttpDataLoader.getServerTime(null).getTime() - System.currentTimeMillis()) < 5000);

        // without decoding, a 200 with a body gives a marker and a refusal gives null
        HttpDataLoader.request(get("shop"), Object.class, (item, context) -> results.add(new Object[]{item}), null, false, false);
        assertNotNull(next()[0]);
        // Even the refused "other" client reaches the success callback, with a null item and the
        // context. No failure callback is passed here.
        HttpDataLoader.request(get("other"), Object.class, (item, context) -> results.add(new Object[]{item, context}), null, false, false);
        result = next();
        assertNull(result[0]);
        // getErrorMessage reads the refusal text from the context. It is the same NoVersion text
        // that BaseBusinessTest gets through the listener.
        assertEquals(ApiServer.NoVersion, HttpDataLoader.getErrorMessage((HttpContext) result[1]));
    }

    @Test
    public void uploadGivesTheStoredFilesUrlWhichDownloadsWithProgress() throws Exception {
        File file = folder.newFile("photo.jpg");
        // The fixed seed gives the same 50000 bytes on every run. That exact size is checked
        // against totalBytes below.
        byte[] bytes = new byte[50000];
        new Random(7).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        HttpDataLoader.UploadFileRequest request = new HttpDataLoader.UploadFileRequest();
        request.FilePath = file.getPath();
        HttpDataLoader.upload(request, (url, context) -> results.add(new Object[]{url}), (context, e) -> results.add(new Object[]{e}));
        String url = (String) next()[0];
        // The returned URL must sit under the NetConst address, so the download below goes to the
        // same server.
        assertTrue(url, url.startsWith(NetConst.getServerIp() + "/"));

        List<Progress> progress = Collections.synchronizedList(new ArrayList<>());
        // Progress reports arrive from another thread, which is why the list is synchronized.
        Endpoint.communicator().download(new HttpContext(url), progress::add, context -> results.add(new Object[]{context}),
                (context, e) -> results.add(new Object[]{e}));
        assertArrayEquals(bytes, ((HttpContext) next()[0]).data());
        // Only the last report is checked: it must show 100 percent and all 50000 bytes.
        Progress last = progress.get(progress.size() - 1);
        assertEquals(100, last.percentage());
        assertEquals(50000, last.totalBytes());

        ApiServer.stop();
        HttpDataLoader.upload(request, (url2, context) -> results.add(new Object[]{url2}), (context, e) -> results.add(new Object[]{e}));
        // With the server stopped, the upload fails and the failure callback receives an
        // IOException.
        assertTrue(next()[0] instanceof IOException);
    }
}
