package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;

import org.w3c.dom.Element;

/**
 * This class queries the registry for documents by their unique id.
 */
public class DocumentConsumer {

	private WSE registryEndpoint = null;

	/**
	 * Sets the registry endpoint.
	 *
	 * @param registryEndpoint
	 *            the registry endpoint
	 */
	public DocumentConsumer(WSE registryEndpoint) {
		this.registryEndpoint = registryEndpoint;
	}

	/**
	 * Checks if the document exists in the registry (using the unique xds id)
	 *
	 * @param uniqueId
	 *            the unique id
	 * @param stl
	 *            the stl
	 * @param assertions
	 *            the assertions
	 * @return true if the document exists, false otherwise
	 * @throws Exception
	 *             the exception
	 */
	public boolean documentExists(String uniqueId, STLSoap stl,
			Element[] assertions) throws Exception {
		boolean ret = false;
		PatientContent patientContent = queryForPatientContent(uniqueId, stl,
				assertions);
		stl.info(CommandUtils.currentTime()
				+ ": XDS query performed successfully, parsing the response");
		stl.info(CommandUtils.currentTime()
				+ ": XDS query response parsed, extracting the document");
		// Several matches also count as existing. Only null or empty content means the document is
		// absent.
		if (patientContent != null && patientContent.getDocuments() != null
				&& patientContent.getDocuments().size() > 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Queries for the document (using the unique xds id).
	 *
	 * @param uniqueId
	 *            the unique id
	 * @param stl
	 *            the stl
	 * @param assertions
	 *            the assertions
	 * @return the response from the query
	 * @throws Exception
	 *             the exception
	 */
	public DocumentItem queryForUniqueId(String uniqueId, STLSoap stl,
			Element[] assertions) throws Exception {
		PatientContent patientContent = queryForPatientContent(uniqueId, stl,
				assertions);
		stl.info(CommandUtils.currentTime()
				+ ": XDS query performed successfully, parsing the response");
		stl.info(CommandUtils.currentTime()
				+ ": XDS query response parsed, extracting the document");

		// Exactly one match is required. Several matches raise the 409 error and none raise the
		// 404 error.
		if (patientContent != null && patientContent.getDocuments() != null
				&& patientContent.getDocuments().size() != 0) {
			if (patientContent.getDocuments().size() > 1) {
				throw new SException(
						SExceptionInfoArchiveLink.ARLI_MORE_THAN_ONE_DOCUMENT_FOUND,
						"More than one Document Found in the Registry", null, null);
			}
			stl.info(CommandUtils.currentTime()
					+ ": One Document Found using Document Unique Id: "
					+ uniqueId);

			return (DocumentItem) patientContent.getDocuments().get(0);
		}
		throw new SException(
				SExceptionInfoArchiveLink.ARLI_NO_DOCUMENT_FOUND,
				"No Document Found in the Registry", null, null);
	}

	/**
	 * Query for patient content method.
	 *
	 * @param uniqueId
	 *            the uniqueId
	 * @param stl
	 *            the STL
	 * @param assertions
	 *            the assertions
	 * @return the registry query response
	 * @throws Exception
	 *             the exception
	 */

	private PatientContent queryForPatientContent(String uniqueId,
			STLSoap stl, Element[] assertions) throws Exception {
		stl.info(CommandUtils.currentTime()
				+ ": Querying for Patient Content using Document Unique Id: "
				+ uniqueId);

		XdsB12Endpoint endpoint = new XdsB12Endpoint(this.registryEndpoint,
				assertions);
		XdsQualifiedQuery query = new XdsQualifiedQuery(endpoint, stl);

		// The device name from the log is the only audit value filled in here.
		XdsAuditParameter auditParams = new XdsAuditParameter(stl.getDevice()
				.toString(), null, null, "");

		stl.info(CommandUtils.currentTime()
				+ ": XDS query request created, calling the Server");
		// The query is made for the single unique id. A null or empty result is passed back to the
		// caller unchanged.
		PatientContent patientContent = query.getAllByDocumentID(auditParams,
				null, new String[] { uniqueId }, null, "1", null);
		stl.info(CommandUtils.currentTime()
				+ ": XDS query performed successfully, parsing the response");
		stl.info(CommandUtils.currentTime()
				+ ": XDS query response parsed, extracting the document");

		return patientContent;
	}
}
