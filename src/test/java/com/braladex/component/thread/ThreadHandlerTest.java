/*
 * Tests the thread helpers of this package: ThreadHandler's life cycle from start through Prepare
 * and Run to Complete, Exception or Stop, with release closing it; ThreadSynchronizer counting set
 * calls; Event's predicate filter and handler removal; and ThreadService rebuilding its executor
 * and tracing new threads. Every handler made by the helper records each new state into the shared
 * list, and the tests read that list by index, so the order of state changes is what they assert.
 */
package com.braladex.component.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.braladex.component.delegate.Callback;
import com.braladex.component.delegate.Event;
import com.braladex.component.delegate.Predicate;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadHandlerTest {

    /**
     * Synchronized because states are added from the handler's worker thread while the test thread
     * reads them; JUnit makes a new instance per test method, so each test starts with an empty
     * list.
     */
    private final List<ThreadHandler.State> states = Collections.synchronizedList(new ArrayList<ThreadHandler.State>());

    private ThreadHandler<String> handler(Callback.SingleParameterCallback.ThrowExceptionCallback<ThreadHandler<String>> start,
                                          Callback.SingleParameterCallback<ThreadHandler<String>> exception) {
        ThreadHandler<String> handler = new ThreadHandler<String>("context", start, null, exception);
        // The state handler is added before start, so the first recorded state is Prepare.
        handler.getStateChangeEvent().addEventHandler(new Event.EventHandler<ThreadHandler.StateChangeEventArgs>() {
            @Override
            public void handle(Object sender, ThreadHandler.StateChangeEventArgs e) {
                states.add(e.newState());
            }
        });
        return handler;
    }

    @Test
    public void runsToCompleteAndReleaseClosesIt() throws Exception {
        final List<String> seen = new ArrayList<String>();
        ThreadHandler<String> handler = handler(new Callback.SingleParameterCallback.ThrowExceptionCallback<ThreadHandler<String>>() {
            @Override
            public void invoke(ThreadHandler<String> h) {
                seen.add(h.context());
            }
        }, null);
        // Taken before release and start, so the test holds the synchronizer before anything can
        // close the handler.
        ThreadSynchronizer synchronizer = handler.synchronizer();
        // release is called before start, and the test shows it takes effect later, on Complete,
        // not at once.
        handler.release();
        handler.start();
        // sync returns true once the run has ended, and only then are the recorded text and the
        // first three states checked.
        assertTrue(synchronizer.sync());
        assertEquals(Collections.singletonList("context"), seen);
        assertEquals(ThreadHandler.State.Prepare, states.get(0));
        assertEquals(ThreadHandler.State.Run, states.get(1));
        assertEquals(ThreadHandler.State.Complete, states.get(2));
        // release closes the handler on Complete, which drops its event
        for (int i = 0; i < 500 && handler.getStateChangeEvent() != null; i++) {
            // Polls up to 500 times at 10 ms, about 5 s, because the close happens on another
            // thread after sync has returned.
            Thread.sleep(10);
        }
        assertNull(handler.getStateChangeEvent());
    }

    @Test
    public void failureGoesToExceptionWithItsError() {
        final Exception failure = new IllegalStateException("boom");
        final List<Exception> errors = new ArrayList<Exception>();
        ThreadHandler<String> handler = handler(new Callback.SingleParameterCallback.ThrowExceptionCallback<ThreadHandler<String>>() {
            @Override
            public void invoke(ThreadHandler<String> h) throws Exception {
                throw failure;
            }
        }, new Callback.SingleParameterCallback<ThreadHandler<String>>() {
            @Override
            public void invoke(ThreadHandler<String> h) {
                // The callback reads the failure back from the handler through Error().
                errors.add(h.Error());
            }
        });
        handler.start();
        // sync still returns true after a failure, so it marks the end of the run whatever the
        // outcome.
        assertTrue(handler.synchronizer().sync());
        // assertSame checks identity, so the thrown exception must arrive unwrapped.
        assertSame(failure, errors.get(0));
        // The final state stays Exception; here it is read from state() instead of the list.
        assertEquals(ThreadHandler.State.Exception, handler.state());
    }

    @Test
    public void stopInterruptsARunningHandler() throws Exception {
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch interrupted = new CountDownLatch(1);
        ThreadHandler<String> handler = handler(new Callback.SingleParameterCallback.ThrowExceptionCallback<ThreadHandler<String>>() {
            @Override
            public void invoke(ThreadHandler<String> h) {
                // Tells the test the body has started, before it blocks for 10 s.
                running.countDown();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // Counted down only if the sleep is interrupted; without an interrupt, the 5 s
                    // wait below times out long before the 10 s sleep ends.
                    interrupted.countDown();
                }
            }
        }, null);
        handler.start();
        assertTrue(running.await(5, TimeUnit.SECONDS));
        // The body can start before the change to Run is published, so the test waits for Run
        // before calling stop.
        while (handler.state() != ThreadHandler.State.Run) {
            Thread.sleep(5);
        }
        handler.stop();
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
        // Third entry after Prepare and Run, so Stop must be the next state recorded.
        assertEquals(ThreadHandler.State.Stop, states.get(2));
    }

    @Test
    public void synchronizerWaitsForItsSemaphore() throws Exception {
        // Built with 2, it needs two set calls before sync returns.
        final ThreadSynchronizer synchronizer = new ThreadSynchronizer(2);
        final CountDownLatch passed = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronizer.sync();
                passed.countDown();
            }
        }).start();
        // One set of the two needed; 200 ms without passing shows sync still waits.
        synchronizer.set();
        assertFalse(passed.await(200, TimeUnit.MILLISECONDS));
        // a wake-up before the count is reached keeps it waiting
        synchronized (synchronizer) {
            // A bare notifyAll on the synchronizer's monitor must not release sync, which has to
            // check its count again after waking.
            synchronizer.notifyAll();
        }
        assertFalse(passed.await(200, TimeUnit.MILLISECONDS));
        // The second set reaches the count of 2 and lets the waiting thread go within 5 s.
        synchronizer.set();
        assertTrue(passed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void eventSkipsHandlersWhosePredicateFails() {
        Event<Integer> event = new Event<Integer>();
        final List<Integer> seen = new ArrayList<Integer>();
        Event.EventHandler<Integer> handler = new Event.EventHandler<Integer>() {
            @Override
            public void handle(Object sender, Integer e) {
                seen.add(e);
            }
        };
        // The predicate admits only even values, so firing 1 skips the handler.
        event.addEventHandler(handler, new Predicate.SingleParameterPredicate<Integer>() {
            @Override
            public boolean invoke(Integer e) {
                return e % 2 == 0;
            }
        });
        event.fireEvent(this, 1);
        event.fireEvent(this, 2);
        // Removing by handler alone also drops its predicate entry, so 4 is not delivered even
        // though it is even.
        event.removeEventHandler(handler);
        event.fireEvent(this, 4);
        // Only 2 gets through: 1 fails the predicate and 4 comes after removal.
        assertEquals(Collections.singletonList(2), seen);
    }

    @Test
    public void serviceRunsTasksAgainAfterShutdown() throws Exception {
        // Creates the shared executor first, so shutdown has a live one to shut down.
        ThreadService.getExecutorService();
        ThreadService.shutdown();
        final CountDownLatch ran = new CountDownLatch(1);
        // getExecutorService after shutdown must return a working executor; a shut-down one would
        // reject this submit.
        ThreadService.getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                ran.countDown();
            }
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void serviceTracesNewThreadsThroughItsPredicate() throws Exception {
        final List<ThreadService.ExecuteEventArgs.Stage> stages = Collections.synchronizedList(new ArrayList<ThreadService.ExecuteEventArgs.Stage>());
        Event.EventHandler<ThreadService.ExecuteEventArgs> trace = new Event.EventHandler<ThreadService.ExecuteEventArgs>() {
            @Override
            public void handle(Object sender, ThreadService.ExecuteEventArgs e) {
                stages.add(e.stage());
            }
        };
        // Adds the handler to ThreadService's execute event with a predicate that admits only the
        // Prepare stage, so other stages never reach it.
        ThreadService.trace(trace, new Predicate.SingleParameterPredicate<ThreadService.ExecuteEventArgs>() {
            @Override
            public boolean invoke(ThreadService.ExecuteEventArgs e) {
                return e.stage() == ThreadService.ExecuteEventArgs.Stage.Prepare;
            }
        });
        // one more task than the pool has threads needs a new thread
        final CountDownLatch hold = new CountDownLatch(1);
        // The pool size counts the threads created so far; with 3 it submits 4 tasks, and since
        // all block on hold until every one has started, the fourth has to run on a new thread.
        int count = ((ThreadPoolExecutor) ThreadService.getExecutorService()).getPoolSize() + 1;
        final CountDownLatch started = new CountDownLatch(count);
        for (int i = 0; i < count; i++) {
            ThreadService.getExecutorService().submit(new Runnable() {
                @Override
                public void run() {
                    started.countDown();
                    try {
                        // Keeps each task's thread busy, so no task can reuse a thread freed by
                        // another.
                        hold.await();
                    } catch (InterruptedException e) {
                    }
                }
            });
        }
        // All tasks must be running at the same time within 5 s before the trace is checked.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Releases the blocked tasks so the pool threads are free again for other tests.
        hold.countDown();
        // Removed so the shared service stops calling this test's handler.
        ThreadService.getExecuteEvent().removeEventHandler(trace);
        assertFalse(stages.isEmpty());
        // Non-empty means the new thread produced at least one Prepare event, and the set being
        // exactly Prepare shows the predicate kept every other stage out.
        assertEquals(Collections.singleton(ThreadService.ExecuteEventArgs.Stage.Prepare), new java.util.HashSet<>(stages));
    }
}
