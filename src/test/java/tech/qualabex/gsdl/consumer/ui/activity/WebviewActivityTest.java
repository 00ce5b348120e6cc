/*
 * Starts the web page screen with an Intent carrying a serialized LocalMessageInfos and a title.
 * It checks that the WebView was asked to load the content's Url and that the toolbar shows the
 * title. It then checks that the toolbar's back button finishes the activity.
 */
package tech.qualabex.gsdl.consumer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.model.LocalMessageInfos;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void showsContentUrlUnderTitleAndBackFinishes() {
        LocalMessageInfos content = new LocalMessageInfos();
        // Robolectric's shadow WebView only records the URL it is given and fetches nothing, so
        // this address never has to answer.
        content.Url = "http://127.0.0.1:9/page.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("content", content).putExtra("title", "用户服务协议");
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        WebviewActivity activity = controller.get();

        WebView webView = activity.findViewById(R.id.webview_wv_content);
        assertEquals(content.Url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("用户服务协议", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // isFinishing only shows that finish() was called; destroy afterwards still runs the rest
        // of the lifecycle, so the activity is torn down before the next test.
        activity.findViewById(R.id.layout_common_toolbar_ib_back).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
    }
}
