package com.lanbelor.gwt.ehr.portal.licensed;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RpcRequestBuilder;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.rpc.AuthorizationRequestServiceAsync;

/**
 * Test only (the test module EhrPortalLicensed): the portal's authorization service answering that every right and
 * every licensed profile ("Profile.XDM", ...) is granted, so that the screens behind the licence check open in the
 * page tests.
 */
public class GrantingAuthorizationRequestService implements AuthorizationRequestServiceAsync, ServiceDefTarget {

	private String entryPoint = null;

	@Override
	public void requestAuthorization(AsyncCallback<Authorization> callback) {
		callback.onSuccess(new Authorization() {
			private static final long serialVersionUID = 1L;

			@Override
			public Boolean get(Object key) {
				return Boolean.TRUE;
			}
		});
	}

	@Override
	public String getSerializationPolicyName() {
		return null;
	}

	@Override
	public String getServiceEntryPoint() {
		return entryPoint;
	}

	@Override
	public void setRpcRequestBuilder(RpcRequestBuilder builder) {
	}

	@Override
	public void setServiceEntryPoint(String address) {
		entryPoint = address;
	}
}
