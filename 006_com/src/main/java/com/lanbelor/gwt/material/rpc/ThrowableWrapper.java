/*
 * Carries a cause together with a title, a detail and a context string, each returned unchanged by
 * its getter; handing the cause to Throwable's constructor also makes the cause's toString the
 * message.
 */
package com.lanbelor.gwt.material.rpc;

public class ThrowableWrapper extends Throwable {

	private static final long	serialVersionUID	= -6825996412679805644L;

	private String				title				= null;
	private String				detail				= null;
	private String				context				= null;

	public ThrowableWrapper(Throwable e, String title, String detail, String context) {
		super(e);

		this.title = title;
		this.detail = detail;
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public String getContext() {
		return context;
	}

}
