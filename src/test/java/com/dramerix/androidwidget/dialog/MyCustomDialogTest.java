/*
 * Builds MyCustomDialog with its chained setters on a live activity, shows it, and checks which
 * parts are visible, what they say, and what a click does. The three tests cover two side buttons,
 * a single long button on a dialog built with false, and an item list. Together they show when a
 * click dismisses the dialog and what each listener receives.
 */
package com.dramerix.androidwidget.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dramerix.androidwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCustomDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(MyCustomDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void titleMessageAndButtons() {
        final View[] clicked = new View[1];
        // The setters return the dialog, so they chain; the right button takes a string resource
        // and shows its text.
        MyCustomDialog dialog = new MyCustomDialog(activity)
                .setTitleMsg("提示").setMessage("确定删除吗？")
                .setLeftButton("取消", null)
                .setRightButton(R.string.confirm, v -> clicked[0] = v);
        dialog.show();
        assertEquals("提示", text(dialog, R.id.custom_dialog_title));
        assertEquals("确定删除吗？", text(dialog, R.id.custom_dialog_content));
        assertEquals("确定", text(dialog, R.id.custom_dialog_tv_right_button));
        // With left and right buttons set, the long button stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_tv_long_button).getVisibility());

        View right = dialog.findViewById(R.id.custom_dialog_tv_right_button);
        // The listener receives the clicked view itself, and the dialog is dismissed after the
        // click.
        right.performClick();
        assertSame(right, clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutTitleTheTitleStaysHiddenAndNoDismissKeepsDialog() {
        final int[] clicks = new int[1];
        // Built with false, the dialog runs the button's listener on click but stays showing.
        MyCustomDialog dialog = new MyCustomDialog(activity, false)
                .setMessage("正在处理").setLongButton("知道了", v -> clicks[0]++);
        dialog.show();
        // No title was set, so the whole title row stays GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_llayout_title).getVisibility());
        dialog.findViewById(R.id.custom_dialog_tv_long_button).performClick();
        assertEquals(1, clicks[0]);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void listItemsReportTheTappedIndex() {
        final int[] selected = {-1};
        MyCustomDialog dialog = new MyCustomDialog(activity).setTitleMsg("选择")
                .setLeftButton("取消", null)
                .setItems(new String[]{"拍照", "相册", "文件"}, index -> selected[0] = index);
        dialog.show();
        // An item list replaces both the message area and the bottom button row, even though a
        // left button was set.
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_sv_content).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_llayout_bottom_root).getVisibility());
        ListView list = dialog.findViewById(R.id.custom_dialog_listview);
        assertEquals(3, list.getAdapter().getCount());
        // Builds row 1 straight from the adapter, so the item text is checked without laying out
        // the list.
        TextView row = (TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.adapter_custom_dialog_list_item_tv_content);
        assertEquals("相册", row.getText().toString());

        // Position 2 is passed to the listener as the index, and then the dialog closes.
        list.performItemClick(null, 2, 2);
        assertEquals(2, selected[0]);
        assertFalse(dialog.isShowing());
    }
}
