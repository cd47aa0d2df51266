/*
 * Throttles matching to roughly a configured percentage of calls by comparing the running share of
 * accepted calls with that limit. The atomic counters total and hits are shared by all callers.
 * match is synchronized, so reading, deciding and incrementing happen as one step. main is a
 * standalone demo that hammers one instance from a thread pool.
 */
package com.lanbelor.mdr.handler.validation;

import com.lanbelor.mdr.concurrent.CustomThreadPoolExecutor;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.util.concurrent.atomic.AtomicInteger;

public class FrequencyCalculator {
	/**
	 * Percentage limit; when null, every call matches and nothing is counted.
	 */
	private Double frequency;
	private AtomicInteger total;
	private AtomicInteger hits;

	public FrequencyCalculator(Double frequency) {
		this.frequency = frequency;
		this.total = new AtomicInteger();
		this.hits = new AtomicInteger();
	}

	// matches as long as the share of hits so far stays below the configured percentage
	public synchronized boolean match(STL stl) {
		boolean ret = true;
		if (frequency != null)  {
			// The current call is counted in the denominator before the ratio is taken. With a
			// frequency of 50: call 1 gives 0/1 = 0% and is accepted; call 2 gives 1/2 = 50% and
			// is rejected; call 3 gives 1/3 ≈ 33% and is accepted; call 4 gives 2/4 = 50% and is
			// rejected.
			int totalCount = this.total.incrementAndGet();
			int hitcount = this.hits.get();
			double percentage = ((double)hitcount / (double)totalCount) * 100.0;
			ret = percentage < frequency;
			stl.info(CommandUtils.currentTime() + ": FrequencyCalculator : Total Count: " + totalCount);
			stl.info(CommandUtils.currentTime() + ": FrequencyCalculator : Hit Count: " + hitcount);
			stl.info(CommandUtils.currentTime() + ": FrequencyCalculator : Percentage: " + percentage);
			stl.info(CommandUtils.currentTime() + ": FrequencyCalculator : Decision: " + ret);
			
			// Only accepted calls raise hits, which pulls later ratios back toward the limit.
			if (ret) {
				this.hits.incrementAndGet();
			}
		}
		return ret;
	}

	/**
	 * Demo: submits 100 match calls at 99% to a five-thread pool. It polls once a second and shuts
	 * the pool down when completed tasks equal submitted tasks and the queue is empty.
	 */
	public static void main(String[] args) {
		try {
			int count = 100;
			Double frequency = 99.00;
			FrequencyCalculator frequencyCalculator = new FrequencyCalculator(frequency);
			CustomThreadPoolExecutor executorService = new CustomThreadPoolExecutor("frequencyCalculator", 5, -1);
			for(int i=0; i<count; i++) {
				executorService.execute(() -> frequencyCalculator.match(new STLSysOut()));
			}
			while (!executorService.isShutdown()) {
				System.out.println(CommandUtils.currentTime() + ": ActiveCount: " + executorService.getActiveCount()
						+ ", CompletedTaskCount: " + executorService.getCompletedTaskCount() + ", TaskCount: "
						+ executorService.getTaskCount() + ", Queue.size(): " + executorService.getQueue().size());
				if (executorService.getCompletedTaskCount() == executorService.getTaskCount()
						&& executorService.getQueue().size() == 0) {
					executorService.shutdown();
				}
				Thread.sleep(1000);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}	
}
