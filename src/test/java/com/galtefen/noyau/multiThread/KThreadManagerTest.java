/*
 * Drives a KThreadManager with a single executor through the life of its requests. A request
 * registered on a free executor runs onStart, then onProcess on the executor's thread, then its
 * events, then onFinish; a second registration is refused while the executor is busy. Requests
 * block in onProcess on a latch so the test controls when the executor frees up, and waitAvailable
 * polls for that before the next step. The second test walks the manager's states: a refused
 * start, pause and restart, an event that throws, and kill followed by restart.
 */
package com.galtefen.noyau.multiThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class KThreadManagerTest {

	/**
	 * A manager with one executor, reached in every test as getExecutor()[0]; initExecutor
	 * supplies a plain executor for it.
	 */
	static class Manager extends KThreadManager<KThreadExecutor> {
		Manager() {
			super(1);
		}

		@Override
		public KThreadExecutor initExecutor(long k) {
			return new KThreadExecutor(k) {
			};
		}
	}

	/** Records its steps; onProcess waits for the gate. */
	static class Request extends KThreadRequest<KThreadExecutor> {
		/**
		 * Written from the executor thread and read from the test thread, hence a copy-on-write
		 * list.
		 */
		final List<String> steps = new CopyOnWriteArrayList<>();
		/**
		 * gate holds onProcess until the test opens it; finished opens in onFinish, so the test
		 * can wait for the whole run.
		 */
		final CountDownLatch gate = new CountDownLatch(1);
		final CountDownLatch finished = new CountDownLatch(1);
		final boolean start;

		Request(boolean start) {
			this.start = start;
			// Logs "event"; the tests expect it to come between process and finish.
			registerEvent(() -> steps.add("event"));
		}

		@Override
		public boolean onStart(KThreadExecutor executor) {
			steps.add("start");
			// Returning false refuses the start; the test then expects no further step.
			return start;
		}

		@Override
		public void onProcess(KThreadExecutor executor) {
			// Unnamed Java threads get names starting with "Thread-", which tells the executor's
			// thread apart from the JUnit caller.
			steps.add("process on " + (Thread.currentThread().getName().startsWith("Thread-") ? "executor thread" : "caller"));
			try {
				// A bounded wait, so a missed countDown stalls the test for at most 5 seconds.
				gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onFinish(KThreadExecutor executor) {
			steps.add("finish");
			finished.countDown();
		}
	}

	@Test
	public void registeredRequestRunsOnAnExecutorThread() throws Exception {
		Manager manager = new Manager();
		Request request = new Request(true);
		assertTrue(manager.registerRequest(request));
		// Refused because the gate still holds the first request in onProcess.
		assertFalse("the only executor is busy", manager.registerRequest(new Request(true)));
		request.gate.countDown();
		assertTrue(request.finished.await(5, TimeUnit.SECONDS));
		assertEquals(List.of("start", "process on executor thread", "event", "finish"), request.steps);
		waitAvailable(manager);
	}

	@Test
	public void refusedStartPausedAndKilledManagers() throws Exception {
		Manager manager = new Manager();
		Request refused = new Request(false);
		manager.registerRequest(refused);
		// Checked at once, without waiting: the test expects onStart to have run before
		// registerRequest returns.
		assertEquals(List.of("start"), refused.steps);
		Request next = new Request(true);
		// The gate is opened in advance so this request runs straight through.
		next.gate.countDown();
		assertTrue("a refused request leaves the executor free", manager.registerRequest(next));
		assertTrue(next.finished.await(5, TimeUnit.SECONDS));
		waitAvailable(manager);

		manager.pause();
		assertEquals(KThreadManager.KThreadManagerState.PAUSED, manager.getState());
		// While paused, the manager refuses new requests until restart.
		assertFalse(manager.registerRequest(new Request(true)));
		manager.restart();
		Request afterPause = new Request(true);
		afterPause.gate.countDown();
		assertTrue(manager.registerRequest(afterPause));
		assertTrue(afterPause.finished.await(5, TimeUnit.SECONDS));
		waitAvailable(manager);

		Request failing = new Request(true);
		failing.gate.countDown();
		// A second event that throws; the manager is expected to free the executor regardless.
		failing.registerEvent(() -> {
			throw new IllegalStateException("event failed");
		});
		assertTrue(manager.registerRequest(failing));
		waitAvailable(manager);

		manager.kill();
		assertEquals(KThreadManager.KThreadManagerState.STOPPED, manager.getState());
		KThreadExecutor killed = manager.getExecutor()[0];
		// kill interrupts the executor's thread and leaves it unavailable.
		assertTrue(killed.isInterrupted());
		assertFalse(killed.isAvailable());
		assertFalse(manager.registerRequest(new Request(true)));
		manager.restart();
		assertTrue("restart makes new executors", manager.getExecutor()[0].isAvailable());
	}

	private static void waitAvailable(Manager manager) throws InterruptedException {
		// Up to 500 polls 10 ms apart, about 5 seconds, before asserting that the executor is
		// free.
		for (int i = 0; i < 500 && !manager.getExecutor()[0].isAvailable(); i++) {
			Thread.sleep(10);
		}
		assertTrue(manager.getExecutor()[0].isAvailable());
	}
}
