/*
 * Serves the HPD consumer remote interface as a servlet. search answers with the raw contents of
 * one of two local files, picked by resource type. The other five operations hand the request to
 * the HPD consumer plugin looked up from the caller's session, so results from next or previous do
 * not follow on from the file-based search.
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class EhrRS_HpdConsumerMockImpl extends SpiritRemoteServiceServlet implements EhrRS_HpdConsumer
{
	private static final long serialVersionUID = -8176221529728313703L;

	// Returns a canned bundle read from a local file instead of querying the directory
	@Override
	public HpdBundleResponse search(final HpdSearchRequest request) throws Exception {
		// The match ignores case, so "Organization" also picks the organization file; any other
		// value falls through to the practitioner file. A null resource throws
		// NullPointerException before a file is opened.
		if (request.getResource().equalsIgnoreCase("organization")) {
			try (final FileInputStream hpdResponse = new FileInputStream(new File("E:\\development\\java\\svn-6.1.0\\HpdConsumerEBP\\hpdOrganizations.txt"))) {
				final ByteArrayOutputStream temp = new ByteArrayOutputStream(); 
				// Reads in 65536-byte chunks until read returns -1; write copies only the count
				// just read, so a short final chunk adds no leftover bytes.
				byte[] buffer = new byte[64 * 1024];
				int bytes = 0;
				while((bytes = hpdResponse.read(buffer)) != -1)
					temp.write(buffer, 0, bytes);
				// The bytes are decoded with the platform default charset, and try-with-resources
				// closes the stream on return or when a read fails.
				return new HpdBundleResponse(new String(temp.toByteArray()), "fhirVersion");
			}
		}
		
		try (final FileInputStream hpdResponse = new FileInputStream(new File("E:\\development\\java\\svn-6.1.0\\HpdConsumerEBP\\hpdPractitioners.txt"))) {
			final ByteArrayOutputStream temp = new ByteArrayOutputStream(); 
			byte[] buffer = new byte[64 * 1024];
			int bytes = 0;
			while((bytes = hpdResponse.read(buffer)) != -1)
				temp.write(buffer, 0, bytes);
			return new HpdBundleResponse(new String(temp.toByteArray()), "fhirVersion");
		}
	}
	
	@Override
	public HpdBundleResponse next(final HpdPagingRequest request) throws Exception {
		// Paging, referenced resources, directory search and CSV export all use the live plugin
		// rather than files.
		return this.getHpdConsumerPlugin().next(request);
	}
	
	@Override
	public HpdBundleResponse previous(final HpdPagingRequest request) throws Exception {
		return this.getHpdConsumerPlugin().previous(request);
	}
	
	@Override
	public HpdBundleResponse getResourceReferencedBy(final HpdResourceRequest request) throws Exception {
		return this.getHpdConsumerPlugin().getResourceReferencedBy(request);
	}

	@Override
	public DirectoryResponse searchDirectory(final DirectoryRequest request) throws Exception { 
		return this.getHpdConsumerPlugin().searchDirectory(request);
	}

	@Override
	public CsvExportResponse csvExport(final CsvExportRequest request) throws Exception {
		return this.getHpdConsumerPlugin().csvExport(request);
	}

	/**
	 * The plugin is looked up by name in the current session on every call and cast; an object of
	 * another type fails with ClassCastException.
	 */
	private HpdConsumerEBPAccess getHpdConsumerPlugin() throws EhrException {
		return (HpdConsumerEBPAccess) this.getEhrSession().getPluginAccess(HpdConsumerEBPCreator.PLUGIN_NAME);
	}
}
