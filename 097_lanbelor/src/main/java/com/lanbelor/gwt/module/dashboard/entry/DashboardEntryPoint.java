package com.lanbelor.gwt.module.dashboard.entry;

import com.google.gwt.core.client.EntryPoint;

/**
 * Entry point of the dashboard module.
 */
public class DashboardEntryPoint implements EntryPoint {

	@Override
	public void onModuleLoad() {
		// Only logs; this entry point creates nothing itself.
		System.out.println("OnModuleLoad: DashboardEntryPoint");
	}

}
