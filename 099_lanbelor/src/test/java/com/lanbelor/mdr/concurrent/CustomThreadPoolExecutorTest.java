package com.lanbelor.mdr.concurrent;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.concurrent.RejectedExecutionException;

import org.junit.jupiter.api.Test;

/**
 * The pool the handlers of this part run their tasks on: a task handed to a pool that was shut down (as a reload of
 * the handler's configuration does with the old one) is refused instead of being retried for ever.
 */
class CustomThreadPoolExecutorTest {

	@Test
	void aTaskAfterShutdownIsRefused() {
		CustomThreadPoolExecutor executor = new CustomThreadPoolExecutor("test", 1, 1);
		executor.shutdown();
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(RejectedExecutionException.class, () -> executor.execute(() -> {})));
	}
}
