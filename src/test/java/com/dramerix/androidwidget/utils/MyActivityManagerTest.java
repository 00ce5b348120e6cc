/*
 * Exercises MyActivityManager, a process-wide singleton that keeps an ordered stack of activities:
 * pushing, reading the top, removing by exact class, popping one instance and finishing all or all
 * but some. Since the instance is shared by every test, it is emptied first so leftover activities
 * cannot disturb the order checks, and emptied again at the end.
 */
package com.dramerix.androidwidget.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ListActivity;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyActivityManagerTest {

    @Test
    public void pushPopRemoveAndFinish() {
        MyActivityManager manager = MyActivityManager.getInstance();
        manager.finishAllActivity();
        // create() is enough, because only isFinishing() is observed and finish() sets it at any
        // lifecycle stage.
        Activity plain = Robolectric.buildActivity(Activity.class).create().get();
        Activity fragments = Robolectric.buildActivity(FragmentActivity.class).create().get();
        Activity list = Robolectric.buildActivity(ListActivity.class).create().get();
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        for (Activity activity : Arrays.asList(plain, fragments, list, other)) {
            manager.pushOneActivity(activity);
        }
        // The top of the stack is the activity pushed last.
        assertSame(other, manager.getLastActivity());

        // only the first exact match is removed, and it is finished
        assertTrue(manager.removeTargetActivity(Activity.class));
        assertTrue(plain.isFinishing());
        assertFalse(other.isFinishing());
        assertEquals(Arrays.asList(fragments, list, other), manager.getActivityStack());

        assertTrue(manager.popOneActivity(other));
        assertTrue(other.isFinishing());
        // A null argument is answered with false and leaves the stack unchanged.
        assertFalse(manager.popOneActivity(null));

        // The instance overload keeps only that one activity and finishes every other.
        manager.finishAllActivityExceptTarget(list);
        assertTrue(fragments.isFinishing());
        assertFalse(list.isFinishing());
        assertEquals(Arrays.asList(list), manager.getActivityStack());
        // false when no activity of that exact class remains.
        assertFalse(manager.removeTargetActivity(FragmentActivity.class));

        // kept activities of two classes keep their order
        Activity dropped = Robolectric.buildActivity(FragmentActivity.class).create().get();
        Activity top = Robolectric.buildActivity(Activity.class).create().get();
        manager.pushOneActivity(dropped);
        manager.pushOneActivity(top);
        // The class overload keeps every activity whose class is among those listed, in their
        // stack order; dropped is a FragmentActivity, which is not listed.
        manager.finishAllActivityExceptTarget(ListActivity.class, Activity.class);
        assertTrue(dropped.isFinishing());
        assertEquals(Arrays.asList(list, top), manager.getActivityStack());
        assertSame(top, manager.getLastActivity());
        // Popping top leaves only list, so the final check shows finishAllActivity reaching it.
        manager.popOneActivity(top);

        manager.finishAllActivity();
        assertTrue(list.isFinishing());
        // On an empty stack the top is null, not an exception.
        assertNull(manager.getLastActivity());
    }
}
