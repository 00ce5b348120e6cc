/*
 * Builds a screen in code with a content frame and a three-button RadioGroup, then hands both,
 * with three fragments, to FragmentTabSelector and follows which fragments are added, shown or
 * hidden as the selected tab moves. Fragment transactions are committed asynchronously, so the
 * main looper is idled after each change before any fragment state is read.
 */
package com.dramerix.androidwidget.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentTabSelectorTest {

    @Test
    public void aCheckedButtonShowsItsFragmentAndHidesTheOthers() {
        // setup() drives the activity to the resumed state, so its FragmentManager can commit the
        // selector's transactions.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        FrameLayout content = new FrameLayout(activity);
        // The container needs an id before the selector is built, because content.getId() is what
        // the selector receives; generateViewId gives one that cannot clash with resource ids.
        content.setId(View.generateViewId());
        RadioGroup group = new RadioGroup(activity);
        for (int i = 0; i < 3; i++) {
            RadioButton button = new RadioButton(activity);
            // RadioGroup reports checks by view id, so every button needs its own id for a check
            // to be told apart.
            button.setId(View.generateViewId());
            group.addView(button);
        }
        root.addView(content);
        root.addView(group);
        activity.setContentView(root);
        List<Fragment> fragments = Arrays.asList(new Fragment(), new Fragment(), new Fragment());

        FragmentTabSelector selector = new FragmentTabSelector(activity, fragments, content.getId(), group);
        // A one-element array lets the lambda store the reported index, since a captured local
        // must be effectively final.
        final int[] reported = {-1};
        selector.setOnRgsExtraCheckedChangedListener((radioGroup, checkedId, index) -> reported[0] = index);
        // Before any selection only the first fragment is added; the third is added only when its
        // tab is first chosen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.get(0).isAdded());
        assertFalse(fragments.get(2).isAdded());

        selector.setSelected(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, selector.getCurrentTab());
        assertEquals(2, reported[0]);
        assertTrue(fragments.get(2).isAdded());
        assertFalse(fragments.get(2).isHidden());
        assertTrue(fragments.get(0).isHidden());

        selector.setSelected(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragments.get(0).isHidden());
        assertTrue(fragments.get(2).isHidden());
        // Fragment 1 was never selected, so it was never added: fragments join the container only
        // on their first selection.
        assertFalse(fragments.get(1).isAdded());

        // a position past the buttons changes nothing
        selector.setSelected(3);
        // No looper idle is needed, because an out-of-range index is turned away before any
        // transaction and the tab stays at 0.
        assertEquals(0, selector.getCurrentTab());
    }
}
