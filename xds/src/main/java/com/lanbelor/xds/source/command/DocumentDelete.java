package com.lanbelor.xds.source.command;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Removes the content of a document entry from its repository (ITI-86 Remove Documents, sent to
 * the endpoint), with the content of its previous versions unless told otherwise.
 */
public class DocumentDelete
{
	private final WSE endpoint;
	private final boolean withPreviousVersions;

	public DocumentDelete(WSE endpoint)
	{
		this(endpoint, true);
	}

	public DocumentDelete(WSE endpoint, boolean withPreviousVersions)
	{
		this.endpoint = endpoint;
		this.withPreviousVersions = withPreviousVersions;
	}

	/**
	 * Sends the Remove Documents request.
	 *
	 * @throws Exception when the request fails or the repository answers a failure
	 */
	public void execute(DocumentItem document, Element[] assertions, STLSoap stl) throws Exception
	{
		List<DocumentItem> docs = new ArrayList<DocumentItem>();
		for (DocumentItem doc = document; doc != null; doc = withPreviousVersions ? doc.getPreviousVersionDocument() : null)
			docs.add(doc);
		new XdsUpdateRequest().removeDocuments(new MetadataUpdateCreator().createRemoveDocuments(docs), new XdsB12Endpoint(endpoint, assertions),
				new XdsAuditParameter(stl.getDevice() != null ? stl.getDevice().toString() : null, null, null, null), stl);
	}
}
