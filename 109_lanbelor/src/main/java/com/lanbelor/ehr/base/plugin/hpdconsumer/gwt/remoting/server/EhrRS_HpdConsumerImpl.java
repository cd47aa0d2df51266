/*
 * Server-side servlet for the HPD consumer remote service, handling each RPC from the GWT client.
 * Each operation forwards its request unchanged to the plug-in reached through the caller's
 * session and returns the plug-in's response as is. The servlet keeps no plug-in reference of its
 * own, so the plug-in is fetched again for every call, and errors from the lookup or the plug-in
 * propagate to the client.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.hpdconsumer.HpdConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.hpdconsumer.HpdConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdPagingRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdResourceRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_HpdConsumerImpl extends SpiritRemoteServiceServlet implements EhrRS_HpdConsumer {

	private static final long serialVersionUID = -8176221529728313703L;

	@Override
	public HpdBundleResponse search(HpdSearchRequest request)  throws Exception {
		// The request object is passed through without checks; validating it is left to the
		// plug-in.
		return getHpdConsumerPlugin().search(request);
	}

	@Override
	public HpdBundleResponse next(HpdPagingRequest request)  throws Exception {
		return getHpdConsumerPlugin().next(request);
	}
	
	@Override
	public HpdBundleResponse previous(HpdPagingRequest request)  throws Exception {
		return getHpdConsumerPlugin().previous(request);
	}
	
	@Override
	public HpdBundleResponse getResourceReferencedBy(HpdResourceRequest request)  throws Exception {
		return getHpdConsumerPlugin().getResourceReferencedBy(request);
	}
	
	@Override
	public DirectoryResponse searchDirectory(DirectoryRequest request)  throws Exception {
		return getHpdConsumerPlugin().searchDirectory(request);
	}

	@Override
	public CsvExportResponse csvExport(CsvExportRequest request)  throws Exception {
		return getHpdConsumerPlugin().csvExport(request);
	}
	
	/**
	 * Get access to this user's HpdConsumerEBPAccess interface
	 * @return An interface to plug-in 
	 * @throws EhrException
	 */
	private HpdConsumerEBPAccess getHpdConsumerPlugin() throws EhrException {
		// Looks up the plug-in by its registered name in the current session and casts it, so the
		// registered object must implement HpdConsumerEBPAccess.
		return (HpdConsumerEBPAccess) this.getEhrSession().getPluginAccess(HpdConsumerEBPCreator.PLUGIN_NAME);
	}
}
