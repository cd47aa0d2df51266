/*
 * Declares the GWT remote service for searching, paging through results, following resource
 * references, looking up directory entries and exporting CSV. The service is bound to the servlet
 * path "EhrRS_HpdConsumer", resolved relative to the module's base URL. The client never calls
 * these blocking signatures directly; it goes through the paired async interface, whose proxy Util
 * supplies.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdPagingRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdResourceRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;

/**
 * The client-side stub for the RPC service.
 */
@RemoteServiceRelativePath("EhrRS_HpdConsumer")
public interface EhrRS_HpdConsumer extends RemoteService {

	HpdBundleResponse search(HpdSearchRequest request)  throws Exception;

	/**
	 * Paging calls take an HpdPagingRequest and, like search, return an HpdBundleResponse holding
	 * one bundle.
	 */
	HpdBundleResponse next(HpdPagingRequest request)  throws Exception;
	
	HpdBundleResponse previous(HpdPagingRequest request)  throws Exception;
	
	HpdBundleResponse getResourceReferencedBy(HpdResourceRequest request)  throws Exception;
	
	DirectoryResponse searchDirectory(DirectoryRequest request)  throws Exception;
	
	CsvExportResponse csvExport(CsvExportRequest request)  throws Exception;
	
	/**
	 * Utility/Convenience class.
	 * Use EhrRS_HpdConsumer.Util.getInstance() to access static instance of EhrRS_HpdConsumerAsync
	 */
	public static class Util { 
		/**
		 * Created on the first getInstance call and reused afterwards, so every caller shares a
		 * single proxy.
		 */
		private static EhrRS_HpdConsumerAsync instance;
		public static EhrRS_HpdConsumerAsync getInstance(){
			if (instance == null) {
				// GWT.create on the synchronous interface yields the generated proxy, which
				// implements the matching async interface, hence the cast.
				instance = (EhrRS_HpdConsumerAsync) GWT.create( EhrRS_HpdConsumer.class );
			}
			return instance;
		}
	}
}
