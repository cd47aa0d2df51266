/*
 * Client-side asynchronous mirror of the HPD consumer service, with one method per service
 * operation. Each method returns immediately, and the result or a thrown exception is delivered
 * later to the supplied AsyncCallback.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdPagingRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdResourceRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;

public interface EhrRS_HpdConsumerAsync {

	/**
	 * The callback's type argument must match the return type of the same-named synchronous
	 * method, as GWT pairs the two interfaces by name.
	 */
	void search(HpdSearchRequest request, AsyncCallback<HpdBundleResponse> callback);

	void next(HpdPagingRequest request, AsyncCallback<HpdBundleResponse> callback);
	
	void previous(HpdPagingRequest request, AsyncCallback<HpdBundleResponse> callback);
	
	void getResourceReferencedBy(HpdResourceRequest request, AsyncCallback<HpdBundleResponse> callback);
	
	void searchDirectory(DirectoryRequest request, AsyncCallback<DirectoryResponse> callback);
	
	void csvExport(CsvExportRequest request, AsyncCallback<CsvExportResponse> callback);
	
}
