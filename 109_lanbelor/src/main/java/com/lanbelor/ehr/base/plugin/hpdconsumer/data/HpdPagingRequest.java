package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;

/**
 * Request of the next or previous page of a search: the bundle of the current page (as the plugin
 * returned it), whose paging links are followed.
 */
public class HpdPagingRequest extends EhrRequestBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bundle = null;

	public HpdPagingRequest() {
		super();
	}

	public HpdPagingRequest(String bundle) {
		super();
		this.bundle = bundle;
	}

	public String getBundle() {
		return bundle;
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		return sb.toString();
	}
}
