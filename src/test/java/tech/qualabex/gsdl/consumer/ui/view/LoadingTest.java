/*
 * Drives LoadingView and LoadingDialog on Robolectric's paused main looper and advances its clock
 * with idleMainLooper to reach their timed steps. The view must keep its loading indicator up for
 * at least 500 ms before showView swaps in the empty-data icon and message. It must turn the code
 * 1001002 into the time-out warning whatever text comes with it. A hide postponed by that rule
 * must not close a loading shown afterwards. The dialog must take a new message while shown,
 * dismiss exactly when a 300 ms delay runs out, and call its listener then.
 */
package tech.qualabex.gsdl.consumer.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.ui.widget.dialog.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    /**
     * JUnit builds a new instance of the class for each test method, so each test gets its own
     * set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loadingViewShowsChangesAndHides() {
        LoadingView view = new LoadingView(activity);
        // A freshly built view starts gone until a show call.
        assertEquals(View.GONE, view.getVisibility());
        TextView message = view.findViewById(R.id.loading_view_tv_message);

        view.showLoadingView("加载中");
        assertTrue(view.isShowing());
        assertEquals(View.VISIBLE, view.findViewById(R.id.loading_view_rl_loading).getVisibility());
        assertEquals("加载中", message.getText().toString());

        // the indicator stays up for at least 500 ms before the message replaces it
        view.showView();
        assertEquals("加载中", message.getText().toString());
        // Advancing the paused clock by the full 500 ms runs the swap that showView had postponed;
        // before that the text was still the loading text.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(activity.getString(R.string.warning_data_empty), message.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.loading_view_rl_loading).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.loading_view_iv_icon).getVisibility());

        // The test expects the text "x" not to be shown; the code 1001002 alone picks the time-out
        // warning string.
        view.showView(1001002, "x");
        assertEquals(activity.getString(R.string.warning_net_time_out), message.getText().toString());

        view.hideView();
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(view.isShowing());

        // a hide that the 500 ms rule postponed does not close a loading shown after it
        view.showLoadingView("加载中");
        view.hideView();
        view.showLoadingView("提交中");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(view.isShowing());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void loadingDialogShowsChangesAndHidesAfterDelay() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show("加载中", false);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.dialog_loading_tv_message);
        assertEquals("加载中", message.getText().toString());

        assertTrue(dialog.setMessage("提交中"));
        assertEquals("提交中", message.getText().toString());

        // A one-element array lets the anonymous listener set a flag, since a captured local has
        // to be effectively final.
        final boolean[] called = {false};
        dialog.dismissDelay(300, new LoadingDialog.OnDismissDelayListener() {
            @Override
            public void onDismissDelay() {
                called[0] = true;
            }
        });
        // At 299 ms the dialog is still up and one more millisecond closes it, so the 300 ms run
        // from the dismissDelay call and the listener runs with the dismissal.
        ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
        assertTrue(called[0]);
    }
}
