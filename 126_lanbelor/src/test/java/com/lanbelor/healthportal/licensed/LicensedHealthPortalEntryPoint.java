package com.lanbelor.healthportal.licensed;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RootPanel;
import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.healthportal.application.client.HealthPortalEntryPoint;

/**
 * The health portal of the page tests: with the URL parameter licensed=all it holds every licence, so the module
 * screens pass the module manager's licence check; without it the portal's own licence access decides. Errors the
 * page does not handle, and the cause of a failed start, are written into the page (element testErrors) for the tests.
 */
public class LicensedHealthPortalEntryPoint extends HealthPortalEntryPoint {

	@Override
	public void onModuleLoad() {
		GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
			@Override
			public void onUncaughtException(Throwable e) {
				report("uncaught", e);
			}
		});
		super.onModuleLoad();
	}

	@Override
	protected LicenseAccess getLicenseAccess() {
		if ("all".equals(Window.Location.getParameter("licensed"))) {
			return new LicenseAccess() {
				@Override
				public boolean hasLicense(String license) {
					return true;
				}
			};
		}
		return super.getLicenseAccess();
	}

	@Override
	protected void showStartError(String message, Throwable caught) {
		super.showStartError(message, caught);
		report(message, caught);
	}

	private static void report(String message, Throwable e) {
		StringBuilder text = new StringBuilder(message);
		for (Throwable t = e; t != null; t = t.getCause()) {
			text.append("\n").append(t);
			for (StackTraceElement element : t.getStackTrace()) {
				text.append("\n  at ").append(element);
			}
		}
		HTML errors = new HTML();
		errors.getElement().setId("testErrors");
		errors.getElement().getStyle().setProperty("display", "none");
		errors.setText(text.toString());
		RootPanel.get().add(errors);
	}
}
