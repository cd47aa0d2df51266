/*
 * Adds a timeout to ChartLoader.loadApi. Each call schedules a Timer that reports failure unless
 * the library load finishes first and cancels it. isLoading stays true between the call and
 * whichever of the two runs first.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logstatistic;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.googlecode.gwt.charts.client.ChartLoader;
import com.googlecode.gwt.charts.client.ChartPackage;

public class SpiritChartLoader extends ChartLoader
{
	protected Timer recentTimeoutTimer;
	protected int timeoutTimeMs = 3000;
	protected boolean isLoading = false;

	public SpiritChartLoader(ChartPackage... chartPackage) {
		super(chartPackage);
	}

	public void loadApi(final AsyncCallback<ChartPackage[]> callback)
	{
		// Only the newest timer is kept, so a pending one is cancelled to stop it firing onFailure
		// on an earlier callback.
		if(recentTimeoutTimer != null && recentTimeoutTimer.isRunning())
		{
			recentTimeoutTimer.cancel();
		}
		recentTimeoutTimer = new Timer() {
			@Override
			public void run()
			{
				isLoading = false;
				callback.onFailure(new Exception("Timed out while loading the requested API libraries."));
			}
		};

		// The timeout is read at call time, so setTimeoutTimeMs affects only later calls.
		recentTimeoutTimer.schedule(timeoutTimeMs);
		isLoading = true;
		
		super.loadApi(new Runnable(){

			@Override
			public void run()
			{
				isLoading = false;
				recentTimeoutTimer.cancel();
				callback.onSuccess(getPackages());
			}
			
		});
	}

	public int getTimeoutTimeMs()
	{
		return timeoutTimeMs;
	}

	public void setTimeoutTimeMs(int timeoutTimeMs)
	{
		this.timeoutTimeMs = timeoutTimeMs;
	}
	
	public boolean isLoading()
	{
		return isLoading;
	}

}
