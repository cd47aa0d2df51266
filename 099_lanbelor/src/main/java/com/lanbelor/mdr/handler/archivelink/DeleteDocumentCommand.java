package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.soap.fault.Fault;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.source.command.DocumentDelete;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to delete documents, their associations and submission
 * sets in the registry.
 */
public class DeleteDocumentCommand {

	private WSE registryEndpoint = null;

	/**
	 * Sets registry endpoint.
	 *
	 * @param registryEndpoint
	 *            the registry endpoint
	 */
	public DeleteDocumentCommand(WSE registryEndpoint) {
		this.registryEndpoint = registryEndpoint;
	}

	/**
	 * Executes a delete of the provided Entry.
	 *
	 * @param document
	 *            the document
	 * @param assertionElement
	 *            the assertion element
	 * @param log
	 *            the log
	 * @throws Exception
	 *             the exception
	 */
	public void delete(DocumentItem document, Element[] assertionElement,
			STLSoap log) throws Exception {

		// The DocumentDelete command runs before the version chain is collected and before any of
		// the checks below, so an exception thrown later in this method does not undo it.
		new DocumentDelete(this.registryEndpoint).execute(document,
				assertionElement, log);

		// This endpoint carries the same assertions and is used only for the final delete request
		// built from the three collected lists.
		XdsB12Endpoint soapEndpoint = new XdsB12Endpoint(this.registryEndpoint,
				assertionElement);

		ArrayList<DocumentItem> docContainer = new ArrayList<DocumentItem>();
		ArrayList<SubmissionSetItem> subContainer = new ArrayList<SubmissionSetItem>();
		ArrayList<AssociationItem> assocContainer = new ArrayList<AssociationItem>();

		boolean isMultiSubmission = false;

		// With a null document all lists stay empty and the multi-submission flag stays false, so
		// the submission set check below throws.
		if (document != null) {
			docContainer.add(document);

			// check if associations and submission set is available
			isMultiSubmission = collectAssociations(subContainer, assocContainer,
					document);

			// collect all previous versions of the document as well
			DocumentItem nextDokument = document
					.getPreviousVersionDocument();
			// Walks the version chain from newest to oldest until a document has no previous
			// version. Every version goes into the delete request together with its associations
			// and submission sets.
			while (nextDokument != null) {
				docContainer.add(nextDokument);
				// check if associations and submission set is available
				isMultiSubmission = (collectAssociations(subContainer,
						assocContainer, nextDokument) || isMultiSubmission);
				nextDokument = nextDokument.getPreviousVersionDocument();
			}
		}

		// a removable submission set or a multi submission is required
		if (subContainer.size() == 0 && !isMultiSubmission) {
			throw new Exception(
					"If you want to delete a document you have also to provide the SubmissionSet!");
		}

		if (assocContainer.size() == 0) {
			throw new Exception(
					"If you want to delete a document you have also to provide all Associations!");
		}

		delete(soapEndpoint, assertionElement, docContainer, subContainer,
				assocContainer, log);
	}

	/**
	 * Collect all associations from a document for deletion and returns a boolan
	 * "MultiSubmission"  if this document is not removeable (because of more than
	 * only one association). If all assoc. could be found the document is
	 * removeable and MultiSubmission = false.
	 *
	 * @param subContainer
	 *            the sub container
	 * @param assocContainer
	 *            the assoc container
	 * @param document
	 *            the document
	 * @return the boolean
	 * @throws Exception
	 *             the exception
	 */
	private boolean collectAssociations(
			ArrayList<SubmissionSetItem> subContainer,
			ArrayList<AssociationItem> assocContainer, DocumentItem document)
					throws Exception {

		// Starts as true and turns false as soon as one single-submission set is found, whether it
		// is the document's own set or one reached through an association.
		boolean isMultiSubmission = true;

		// The document must come from a query that also returned its submission set. Without it
		// the method throws before adding anything to the lists.
		if (document.getSubmissionSet() == null) {
			throw new Exception(
					"Document contains no SubmissionSet, delete not possible! "
							+ "You need a xds query which "
							+ "returns also SubmissionSet");
		}

		// Both null and empty association lists are rejected, so every document that passes adds
		// at least one association.
		if (document.getAssociationItems() == null
				|| document.getAssociationItems().size() == 0) {
			throw new Exception(
					"Document contains no Associations, delete not possible! "
							+ "You need a xds query which "
							+ "returns also Associations");
		}

		if (document.getSubmissionSet().isSingleSubmission()) {
			subContainer.add(document.getSubmissionSet());
			isMultiSubmission = false;
		}

		// check if there are all associations available or not
		List<AssociationItem> associationContainer = document
				.getAssociationItems();
		// Each association is added together with its nested association, if it has one. Nothing
		// here removes duplicates, so an association reached from several versions is added once
		// per version.
		for (AssociationItem associationItem : associationContainer) {
			assocContainer.add(associationItem);
			if (associationItem.getAssociationItem() != null) {
				assocContainer.add(associationItem.getAssociationItem());
			}

			if (associationItem.getSubmissionSet() != null) {
				if (associationItem.getSubmissionSet().isSingleSubmission()) {
					subContainer.add(associationItem.getSubmissionSet());
					isMultiSubmission = false;
				}
			}
		}
		return isMultiSubmission;
	}

	/**
	 * Delete.
	 *
	 * @param soapEndpoint
	 *            the soap endpoint
	 * @param assertionElement
	 *            the assertion element
	 * @param documentContainer
	 *            the document container
	 * @param submissionSetContainer
	 *            the submission set container
	 * @param associationContainer
	 *            the association container
	 * @param log
	 *            the log
	 * @throws Exception
	 *             the exception
	 */
	private void delete(SoapEndpoint soapEndpoint, Element[] assertionElement,
			ArrayList<DocumentItem> documentContainer,
			ArrayList<SubmissionSetItem> submissionSetContainer,
			ArrayList<AssociationItem> associationContainer, STLSoap log)
					throws Exception {

		XdsUpdateRequest xdsUpdate = new XdsUpdateRequest();
		MetadataUpdateCreator muc = new MetadataUpdateCreator();

		Document deleteDoc = muc
				.createDeleteDocumentSet(documentContainer, null,
						submissionSetContainer, associationContainer);

		// Send delete to registry and set response message.
		SOAPMessage response = xdsUpdate.deleteDocumentSet(deleteDoc,
				soapEndpoint, log);

		// Check Response
		checkResponse(response);
	}

	/**
	 * Check response soap message.
	 *
	 * @param soapMessage
	 *            the soap message
	 * @return the soap message
	 * @throws Exception
	 *             the exception
	 */
	private SOAPMessage checkResponse(SOAPMessage soapMessage) throws Exception {
		String status = null;

		Document soap = soapMessage.getSOAPBody().getOwnerDocument();
		NodeList nl = soap.getElementsByTagNameNS(
				"urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0",
				"RegistryResponse");

		// Exactly one RegistryResponse element counts as a registry answer. Zero or several
		// matches fall through to the SOAP fault branch.
		if (nl != null && nl.getLength() == 1) {
			status = ((Element) nl.item(0)).getAttribute("status");
			// DOM getAttribute returns an empty string, not null, when the attribute is absent, so
			// the length check is what catches a missing status.
			if (status == null || status.length() == 0) {
				throw new Exception(
						"Response has no status attribute available");
			} else if (status.indexOf("Failure") != -1) {
				// find RegistryError-Tag for this fault
				String errorCode = getRegistryErrorCode((Element) nl.item(0));
				// Only the first RegistryError's code is reported. When a RegistryError has no
				// errorCode attribute the result is an empty string, not null.
				if (errorCode == null) {
					throw new Exception("RegistryResponse Status: " + status);
				} else {
					throw new Exception("RegistryErrorCode: " + errorCode);
				}

			}
		} else {

			Fault soapFault = getSoapFault(soapMessage.getSOAPBody());
			String errorMessage = null;
			String code = null;
			String reason = null;

			if (soapFault == null) {
				throw new Exception(
						"Result is not valid, mandatory tag RegistryResponse missing!\nPlease check the registry response.");
			} else {
				// The fault is assumed to always have a code. The reason is read only when both
				// the detail and its reason are present.
				code = soapFault.getCode().getValue();
				if (soapFault.getDetail() != null
						&& soapFault.getDetail().getReason() != null) {
					reason = soapFault.getDetail().getReason().getValue();
				}

			}
			// The message is built from the parts that were found. For code "X" and reason "Y" it
			// reads "SoapFault: X\nReason: Y". With neither part it falls back to the generic
			// text.
			errorMessage = "";

			if (code != null)
				errorMessage = "SoapFault: " + code + "\n";
			if (reason != null)
				errorMessage += "Reason: " + reason;
			if (errorMessage.length() == 0)
				errorMessage = "SoapFault error happens!\nPlease check the registry response.";

			throw new Exception(errorMessage);
		}
		return soapMessage;
	}

	/**
	 * Gets the soap fault from the soap body.
	 *
	 * @param soap_body
	 *            the soap body
	 * @return the soap fault
	 */
	private Fault getSoapFault(Element soap_body) {
		Fault ret_value = null;

		Node sub_node = soap_body.getFirstChild();

		while (sub_node != null) {
			// Only text nodes are skipped. Any other child is checked by name and cast to Element
			// when it matches.
			if (sub_node.getNodeType() != Node.TEXT_NODE) {
				String node_name = sub_node.getNodeName();

				// This is a substring match on the qualified name, so any namespace prefix
				// matches. The first matching child wins.
				if (node_name.contains("Fault")) {
					ret_value = new Fault((Element) sub_node);
					break;
				}
			}

			sub_node = sub_node.getNextSibling();
		}

		return (ret_value);
	}

	/**
	 * Returns first registry error code from soap response message. It will
	 * not check if response is OK or failure. This has to be checked from
	 * programmers outside of this method.
	 *
	 * @param elem
	 *            the elem
	 * @return the registry error code
	 */
	private String getRegistryErrorCode(Element elem) {
		String returnCode = null;
		NodeList registryErrorNodes = elem.getElementsByTagNameNS(
				"urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "RegistryError");
		if (registryErrorNodes != null
				&& registryErrorNodes.getLength() != 0) {
			// Only the first RegistryError anywhere below the response element is read.
			returnCode = ((Element) registryErrorNodes.item(0))
					.getAttribute("errorCode");
		}
		return returnCode;
	}
}
