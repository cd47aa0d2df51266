/*
 * Fills patient, order-derived, MIME type and Fuco metadata into an XDS DocumentItem from one
 * ArchiveLinkOrder, logging each step to the STLSoap log. The constructor builds an
 * XDSSubmissionCreator from the scan configuration's CSV-to-XDS mapping and the organization
 * configuration, and every update method hands it the same order. The patient step queries the
 * configured patient databank only when the order has no XDS id yet. It then rewrites the order's
 * patient and XDS ids in place, so later calls see the rewritten values.
 */
package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.mdr.handler.massscan.MassScanUtils;
import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.mdr.handler.massscan.patient.PatientData;
import com.lanbelor.mdr.handler.massscan.xds.XDSSubmissionCreator;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.query.metadata.DocumentItem;

public class ArchiveDocumentUpdater {

	private ArchiveLinkScanConfiguration archiveLinkScanConfiguration = null;

	private OrganizationConfiguration organizationConfiguration = null;

	private WrappedSAMLAssertion assertion = null;

	private XDSSubmissionCreator xdsSubmissionCreator = null;

	private STLSoap stl = null;

	/**
	 * The order is shared, mutable state: updateDocumentPatientInformation overwrites its ids and
	 * demographics, and the other update methods pass it to the submission creator as it then
	 * stands.
	 */
	private ArchiveLinkOrder order = null;

	public ArchiveDocumentUpdater(ArchiveLinkScanConfiguration archiveLinkScanConfiguration,
			OrganizationConfiguration organizationConfiguration,
			ArchiveLinkOrder order, WrappedSAMLAssertion assertion, STLSoap stl) {
		this.archiveLinkScanConfiguration = archiveLinkScanConfiguration;
		this.organizationConfiguration = organizationConfiguration;
		this.order = order;
		this.assertion = assertion;
		this.stl = stl;
		xdsSubmissionCreator = new XDSSubmissionCreator(
				archiveLinkScanConfiguration.getCsvToXdsMappingConfiguration(),
				organizationConfiguration);
	}

	/**
	 * Updates the current file patient information.
	 *
	 * @throws SException if the patient could not be found
	 */
	public void updateDocumentPatientInformation(DocumentItem documentItem) throws SException {
		//Get the Local Patient ID
		if (order.getXdsId() == null) {
			stl.info(CommandUtils.currentTime() + ": Querying the PDQ Supplier");
			// Forcing applies only when the order's user is ADMIN, matched ignoring case; a null
			// user yields false.
			boolean forceCheckIfNotSuccess = order.getUser() != null && order.getUser().equalsIgnoreCase("ADMIN");
			PatientData patient = MassScanUtils.executeSupplier(
					() -> archiveLinkScanConfiguration.getPatientDatabank().checkPatient(PatientData.fromOrder(order),
							assertion,
							organizationConfiguration, stl, forceCheckIfNotSuccess),
					SExceptionInfoArchiveLink.ARLI_UNABLE_TO_FIND_PATIENT,
					"The patient could not be queried/created");
			// A null result and one whose isSuccess is false are treated alike, and both abort
			// with ARLI_UNABLE_TO_FIND_PATIENT.
			if (patient == null || !patient.isSuccess()) {
				throw new SException(SExceptionInfoArchiveLink.ARLI_UNABLE_TO_FIND_PATIENT,
						"Patient could not be found in the PIX",
						null, null);
			}

			stl.info(CommandUtils.currentTime() + ": Setting PDS Patient Attributes into Order");
			// Copies the databank's pid, XDS id, names, gender and birth time into the order,
			// replacing the values it carried.
			setOrderPatientAttributes(patient, organizationConfiguration.getXdsDomain().domain());
		}
		stl.info(CommandUtils.currentTime() + ": Updating Patient Details in Document");
		// Reached on both branches: when the order already had an XDS id, the databank is skipped
		// and the order's own patient id is used here.
		II patientLocalID = IdentifierCreator.createIdentifier(organizationConfiguration.getSourceDomain().domain(),
				order.getPatientId());
		// The local id is stored as a CX string: an identifier with extension 12345 and root 1.2.3
		// gives 12345^^^&1.2.3&ISO.
		order.setPatientId(patientLocalID.getExtension() + "^^^&" + patientLocalID.getRoot() + "&ISO");

		stl.info(CommandUtils.currentTime() + ": LOCAL-ID created : " + order.getPatientId());
		// The bare XDS id gets the same CX suffix built from the XDS domain, so ABC with domain
		// 1.2.9 becomes ABC^^^&1.2.9&ISO, and the order keeps this formatted value.
		order.setXdsId(order.getXdsId() + "^^^&" + organizationConfiguration.getXdsDomain().domain() + "&ISO");

		stl.info(CommandUtils.currentTime() + ": XDS-ID extracted " + order.getXdsId());

		//Setting Patient Details to the Document
		xdsSubmissionCreator.setPatientDetails(documentItem,
				order);
		stl.info(CommandUtils.currentTime() + ": Patient Details Updated in Document");

	}

	public void updateDocumentStaticMetatadata(DocumentItem documentItem) {
		stl.info(CommandUtils.currentTime() + ": Updating Static Metadata in Document");
		xdsSubmissionCreator.setOrderValues(documentItem, order);
		stl.info(CommandUtils.currentTime() + ": Static Metadata Updated in Document");
	}

	public void updateDocumentMimeTypeMetadata(DocumentItem documentItem) {
		stl.info(CommandUtils.currentTime() + ": Updating MIME Type Metadata in Document");
		xdsSubmissionCreator.setMimeTypeValues(documentItem, order);
		stl.info(CommandUtils.currentTime() + ": MIME Type Metadata Updated in Document");
	}

	public void updateDocumentFucosMetadata(DocumentItem documentItem) {
		stl.info(CommandUtils.currentTime() + ": Updating Focus Metadata in Document");
		xdsSubmissionCreator.setFucoValues(documentItem, order);
		stl.info(CommandUtils.currentTime() + ": Focus Metadata Updated in Document");
	}

	/**
	 * Sets the PDS patient attributes in the order.
	 *
	 * @param patient the patient from the PDS supplier
	 * @param xdsDomain the XDS domain
	 */
	private void setOrderPatientAttributes(PatientData patient, String xdsDomain) {
		if (patient != null) {
			order.setPatientId(patient.getPid());
			order.setXdsId(patient.getXdsId());
			order.setPatientFamilyName(patient.getFamilyName());
			order.setPatientGivenName(patient.getGivenName());
			order.setPatientGender(patient.getGender());
			order.setPatientBirthTime(patient.getBirthTime());
		}
	}

}
