package com.lanbelor.gwt.ehr.gui.client.rpc.view;

import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.Date;

/**
 * This class is used to handle service methods into an object which indicates the blocking time, the data transfer
 * object target and the component.
 **/
public class RpcInputOutput extends Label {

	private Date start = null;
	private Date end = null;
	private Object object = null;
	private EhrRequestBase request = null;
	private EhrResponseBase response = null;
	private Throwable exception = null;

	/**
	 * Initialize object.
	 * 
	 * @param start (Date) is the starting date of this communication.
	 * @param end (Date) is the end date of this communication.
	 * @param object (Object) is the RPC object, meaning its class is of interest for analysis.
	 * @param request (EhrRequestBase) is the requested extended server-side operation, if available.
	 * @param response (EhrResponseBase) is the result of the extended RPC operation, if available.
	 */
	public RpcInputOutput(Date start, Date end, Object object, EhrRequestBase request, EhrResponseBase response) {
		setText(object.getClass().getName());
		setStyleName("label_dto_class_green");
		this.start = start;
		this.end = end;
		this.object = object;
		this.request = request;
		this.response = response;
	}

	/**
	 * Initialize object.
	 * 
	 * @param start (Date) is the starting date of this communication.
	 * @param end (Date) is the end date of this communication.
	 * @param object (Object) is the RPC object, meaning its class is of interest for analysis.
	 * @param request (EhrRequestBase) is the requested extended server-side operation, if available.
	 * @param exception (Throwable) is the result of the extended RPC operation, if available.
	 */
	public RpcInputOutput(Date start, Date end, Object object, EhrRequestBase request, Throwable exception) {
		setText(object.getClass().getName());
		setStyleName("label_dto_class_red");
		this.start = start;
		this.end = end;
		this.object = object;
		this.request = request;
		this.exception = exception;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	public Object getObject() {
		return object;
	}

	public EhrRequestBase getRequest() {
		return request;
	}

	public EhrResponseBase getResponse() {
		return response;
	}

	public Throwable getThrowable() {
		return exception;
	}
}
