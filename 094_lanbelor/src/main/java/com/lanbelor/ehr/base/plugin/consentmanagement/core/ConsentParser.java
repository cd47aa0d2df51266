/*
 * Turns a patient consent into a ConsentParserResult that holds one ConsentParserUseCase per
 * use-case, from either of two sources. The byte-array parse reads an XACML-style policy document
 * and runs path queries through XmlInspector to find each use-case's PolicySetId, its permitted
 * organisations and its resource values. The DocumentClientDto parse instead takes one
 * organisation id from the document's author and turns each event code whose coding scheme matches
 * a given static or custom scheme into a use-case. Both paths fill the use-case lists through
 * their live getters.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core;

import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.EnumSAttributeId;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.EnumSDataType;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.inspection.data.CExpression;
import com.lanbelor.xml.inspection.data.CNode;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is responsible for parsing an incoming patient policy/patient consent document.
 */
public class ConsentParser {

	/**
	 * Ids starting with this prefix count as static use-cases in the id constructor; any other id
	 * is marked custom.
	 */
	protected static final String USECASE_ID_STATIC_PREFIX = "acp:rsp:";

	/**
	 * Each use-case is queried with the raw PolicySetId, while the stored use-case id may be
	 * shortened by the constructor, so the two can differ.
	 */
	public static ConsentParserResult parse(byte[] bytesXml) throws Exception {
		// >>Read Document
		Document xmlDocument = new XmlReader().read(bytesXml);

		// >>for each use-case
		ArrayList<String> objPolicySetIdList = getInsurantUseCaseIDs(xmlDocument);

		// The result is returned even if no policy sets match, in which case it holds no
		// use-cases.
		ConsentParserResult result = new ConsentParserResult();

		for (String strPolicySetId : objPolicySetIdList) {
			// define use-case
			ConsentParserUseCase useCase = new ConsentParserUseCase(strPolicySetId);
			result.getUseCases().add(useCase);
			// get permitted organizations
			ArrayList<String> objOrganizationIdList = getPermittedOrganizationForUseCase(xmlDocument, strPolicySetId);
			for (String strOrganisationId : objOrganizationIdList) {
				useCase.getOrganisations().add(strOrganisationId);

			}

			// >get permitted document uids
			ArrayList<String> objDocumentUidList = getPermittedResourceForUseCase(xmlDocument, strPolicySetId,
					EnumSAttributeId.ResourceId.toString());
			for (String strDocumentUId : objDocumentUidList) {
				useCase.getDocumentUids().add(strDocumentUId);
			}

			// >get permitted event codes
			ArrayList<String> objEventCodeList = getPermittedResourceForUseCase(xmlDocument, strPolicySetId,
					EnumSAttributeId.EventCode.toString());
			for (String strEventCode : objEventCodeList) {
				useCase.getEventCodes().add(strEventCode);
			}

			System.out.println("***********************");
		}

		return result;
	}

	/**
	 * Returns the PolicySetId attribute of each third-level PolicySet node matched under the
	 * document element, in the order XmlInspector returns the nodes.
	 */
	public static ArrayList<String> getInsurantUseCaseIDs(Document xmlInsurantPolicy) throws Exception {
		// Result holder
		ArrayList<String> objPolicySetIdList = new ArrayList<String>(0);

		// replace stuff
		String cPath = "PolicySet/PolicySet/PolicySet";
		CNode objNode = new CNode(new CExpression(cPath));
		System.out.println(objNode);

		// compare nodes with pattern
		ArrayList<Node> objPolicySetList = new ArrayList<Node>();
		XmlInspector.compareNodes(objPolicySetList, xmlInsurantPolicy.getDocumentElement(), objNode);
		System.out.println("policies count=" + objPolicySetList.size());
		for (Node objPolicySetNode : objPolicySetList) {
			String strPolicySetId = XmlInspector.getAttributeValue(objPolicySetNode, "PolicySetId");
			objPolicySetIdList.add(strPolicySetId);
		}
		return objPolicySetIdList;
	}

	/**
	 * Inserts the id between single quotes in the path predicate and collects the text content of
	 * each Subject AttributeValue under that use-case's policies, one organisation id per node.
	 */
	public static ArrayList<String> getPermittedOrganizationForUseCase(Document xmlInsurantPolicy,
			String strPolicySetId) throws Exception {
		// Result holder
		ArrayList<String> objOrganizationIdList = new ArrayList<String>(0);
		// replace stuff
		String cPath = "PolicySet/PolicySet/PolicySet[@PolicySetId='" + strPolicySetId
				+ "']/PolicySet/Policy/Target/Subjects/Subject/SubjectMatch/AttributeValue";
		CNode objNode = new CNode(new CExpression(cPath));

		// compare nodes with pattern
		ArrayList<Node> objNodeResultList = new ArrayList<Node>();
		XmlInspector.compareNodes(objNodeResultList, xmlInsurantPolicy.getDocumentElement(), objNode);
		System.out.println(strPolicySetId + ": count=" + objNodeResultList.size());

		for (Node objSubject : objNodeResultList) {
			System.out.println(strPolicySetId + ": Sub=" + objSubject.getTextContent());
			objOrganizationIdList.add(objSubject.getTextContent());
		}
		return objOrganizationIdList;
	}

	/**
	 * Matches whole ResourceMatch elements whose designator has the XACML resource-id attribute
	 * and collects each element's full text content, so the results are not the bare
	 * AttributeValue strings that getPermittedResourceForUseCase returns.
	 */
	public static ArrayList<String> getPermittedDocumentUidsForUseCase(Document xmlInsurantPolicy,
			String strPolicySetId) throws Exception {
		// Result holder
		ArrayList<String> objDocumentUidList = new ArrayList<String>(0);
		// replace stuff
		String cPath = "PolicySet/PolicySet/PolicySet[@PolicySetId='" + strPolicySetId
				+ "']/PolicySet/Policy/Target/Resources/Resource/ResourceMatch[ResourceAttributeDesignator[@AttributeId='urn:oasis:names:tc:xacml:1.0:resource:resource-id']]";
		CNode objNode = new CNode(new CExpression(cPath));

		// compare nodes with pattern
		ArrayList<Node> objNodeResultList = new ArrayList<Node>();
		XmlInspector.compareNodes(objNodeResultList, xmlInsurantPolicy.getDocumentElement(), objNode);
		System.out.println(strPolicySetId + ": count=" + objNodeResultList.size());

		for (Node objSubject : objNodeResultList) {
			System.out.println(strPolicySetId + ": Sub=" + objSubject.getTextContent());
			objDocumentUidList.add(objSubject.getTextContent());
		}

		return objDocumentUidList;
	}

	/**
	 * Gets all "entries", to which the given ResourceId refers.<br>
	 * <b>Example1:</b><br>
	 * For the enumeration {@link EnumSAttributeId#ResourceId} only the ResourceId-Strings are returned.
	 * @param xmlInsurantPolicy The policy-document, out of which the data will be retrieved.
	 * @param strPolicySetId The id of the use-case in the policy (the PolicySetId in the policy).
	 * @param strResourceId The id of the resource.
	 * @return Returns the Strings, to which the attribute is representing. If there is no such attribute an empty list is returned.
	 * @throws Exception
	 */
	public static ArrayList<String> getPermittedResourceForUseCase(Document xmlInsurantPolicy, String strPolicySetId,
			String strResourceId) throws Exception
	{
		ArrayList<String> objResourceValList = new ArrayList<String>(0);//Result holder

		// The designator is matched by its AttributeId, and "../AttributeValue" then steps back to
		// the enclosing ResourceMatch to read its AttributeValue, which sits beside the
		// designator.
		String cPath = "PolicySet/PolicySet/PolicySet[@PolicySetId='"
				 + strPolicySetId
				 +"']/PolicySet/Policy/Target/Resources/Resource/ResourceMatch/ResourceAttributeDesignator[@AttributeId='"
				 + strResourceId
				 +"']/../AttributeValue";
		CNode objNode = new CNode(new CExpression(cPath));
		System.out.println(objNode);

		//Compare nodes with pattern
		ArrayList<Node> objAttributeValueList = new ArrayList<Node>();
		XmlInspector.compareNodes(objAttributeValueList, xmlInsurantPolicy.getDocumentElement(), objNode);
		System.out.println("resource count="+ objAttributeValueList.size());

		for(Node objAttrValNode : objAttributeValueList)
		{
			// The DataType decides how the value is read; values whose DataType is neither String
			// nor HL7 CV are left out of the result.
			String strDataType = XmlInspector.getAttributeValue(objAttrValNode, "DataType");

			//String
			if(strDataType.equals(EnumSDataType.String.toString()))
			{
				String StrResourceVal  = objAttrValNode.getTextContent();
				objResourceValList.add(StrResourceVal);
			}
			//HL7 coded value
			else if(strDataType.equals(EnumSDataType.HL7CV.toString()))
			{
				// For HL7 coded values, only the code attribute of the CodedValue child goes into
				// the list.
				String strCode 		= XmlInspector.getAttributeValueFromChildByNameAndAttribute((Element) objAttrValNode, "CodedValue", "code");
				XmlInspector.getAttributeValueFromChildByNameAndAttribute((Element) objAttrValNode, "CodedValue", "codeSystem");

				objResourceValList.add(strCode);
			}
		}

		return objResourceValList;
	}

	/**
	 * Needs the author's institution to give an organisation id; without one, or with a null
	 * document, an empty result is returned. Use-cases built here carry only that organisation id,
	 * with no document uids or event codes.
	 */
	public static ConsentParserResult parse(DocumentClientDto documentOdd, String codingSchemeUseCaseStatic, String codingSchemeUseCaseCustom, STLSoap t) {
		t.info("Parse given OddDocument");

		//The result
		ConsentParserResult result = new ConsentParserResult();

		if(documentOdd != null) {
			//Find the organisation ID
			String organisationId = null;
			if(documentOdd.getAuthor() != null && !documentOdd.getAuthor().isEmpty()) {
				if(documentOdd.getAuthor() != null && !documentOdd.getAuthor().isEmpty()) {
					//Have the institution id
					//Expected format: <institution name>^^^^^^^^^<organisation id>
					if(documentOdd.getAuthor().get(0).getInstitution() != null && !documentOdd.getAuthor().get(0).getInstitution().isEmpty()) {
						String institution = documentOdd.getAuthor().get(0).getInstitution().get(0);
						t.info("Found Institution: " + institution);

						// The separator is nine carets. For example, "Name^^^^^^^^^1234" splits
						// into ["Name", "1234"] and yields 1234. A string with no separator, or
						// one that ends in the separator (trailing empty parts are dropped), gives
						// one part, and a second separator gives three, so in those cases no id is
						// found.
						String[] splittedInstitution = institution.split("\\^\\^\\^\\^\\^\\^\\^\\^\\^");
						t.info("Splitted Institution size: " + splittedInstitution.length);
						if(splittedInstitution != null && splittedInstitution.length == 2) {
							organisationId = splittedInstitution[1];
						}
					}
				}
			}
			t.info("Found OrganistionId: " + organisationId);

			//Organisation ID must exist!
			if(organisationId != null && !organisationId.isEmpty()) {
				//Parse each event code!
				ArrayList<IHEClassificationClientDto> eventCodes = documentOdd.getEventCode();
				if(eventCodes != null) {
					t.info("DocumentOdd has EventCodes: " + eventCodes.size());

					for(IHEClassificationClientDto currentEventCode: eventCodes) {
						String nodeRepresentation = currentEventCode.getNodeRepresentation();
						String localizedString = currentEventCode.getValue();
						String[] codingSchemes = currentEventCode.getSchema();

						t.info("CurrentEventCode (nodeRepresentation): " + currentEventCode.getNodeRepresentation());
						t.info("CurrentEventCode (localizedString): " + currentEventCode.getValue());
						t.info("CurrentEventCode (codingSchemes): " + java.util.Arrays.toString(codingSchemes));

						//Compare the coding scheme with the expected use-case
						ConsentParserUseCase useCase = null;
						// Schemes are checked in array order, and at each scheme the static scheme
						// is compared before the custom one. The first match decides, so with
						// schemes [custom, static] the event code becomes a custom use-case.
						if(codingSchemes != null && codingSchemes.length > 0) {
							//Compare each codingScheme with the given codingSchemeUseCaseStatic and codingSchemeUseCaseCustom
							for(String currentCodingScheme: codingSchemes) {
								t.info("Compare: " + currentCodingScheme + " || " + codingSchemeUseCaseStatic);

								if(currentCodingScheme.equals(codingSchemeUseCaseStatic)) {
									t.info("Is a static UseCase");

									useCase = createConsentParserUseCase(nodeRepresentation, localizedString, codingSchemes);

									break;
								} else {
									t.info("Compare: " + currentCodingScheme + " || " + codingSchemeUseCaseCustom);
									if(currentCodingScheme.equals(codingSchemeUseCaseCustom)) {
										t.info("Is a custom UseCase");

										useCase = createConsentParserUseCase(nodeRepresentation, localizedString, codingSchemes);
										// The no-argument constructor leaves isCustom false, so
										// custom use-cases must be flagged here.
										useCase.setCustom(true);

										break;
									}
								}
							}
						}

						//If no UseCase has been found by the codingScheme, IGNORE the eventCode from the document!
						//No special handling here
						if(useCase != null) {
							// Each accepted event code gets its own use-case, all sharing the same
							// single organisation id.
							useCase.getOrganisations().add(organisationId);
							result.getUseCases().add(useCase);
						} else {
							t.info("Is no UseCase --> ignore");
						}
					}
				} else {
					t.info("DocumentOdd has no EventCodes");
				}
			} else {
				t.warn("No OrganisationId from OddDocument!");
			}
		}

		return result;
	}

	/**
	 * Uses the no-argument constructor, so the node representation is stored unchanged, with no
	 * prefix stripping and no custom detection.
	 */
	protected static ConsentParserUseCase createConsentParserUseCase(String nodeRepresentation, String localizedString, String[] codingSchemes) {
		ConsentParserUseCase consentParserUseCase = new ConsentParserUseCase();
		consentParserUseCase.setId(nodeRepresentation);
		consentParserUseCase.setName(localizedString);
		consentParserUseCase.setCodingSchemes(codingSchemes);

		return consentParserUseCase;
	}

	/**
	 * Represents use-case context data derived from a policy.
	 */
	public static class ConsentParserUseCase
	{
		/**
		 * Use-case id, shortened for static ids when set through the id constructor.
		 */
		protected String			id			= null;
		protected String			name	= null;
		protected String[] codingSchemes  = null;

		/**
		 * Lists start empty and are returned by reference from the getters, so callers fill them
		 * in place; the setters replace the list objects.
		 */
		protected ArrayList<String> organisations	= new ArrayList<String>(0);
		protected ArrayList<String> documentUids	= new ArrayList<String>(0);
		/**
		 * Filled only by the byte-array parse, from EventCode resource values.
		 */
		protected ArrayList<String> eventCodes		= new ArrayList<String>(0);//Value of the event code

		/**
		 * True for use-cases that are not static: ids without the static prefix, or event codes
		 * that matched the custom coding scheme.
		 */
		protected boolean isCustom = false;

		public ConsentParserUseCase() {

		}

		/**
		 * id must not be null, since startsWith is called on it. For a static id, everything from
		 * the last colon onward is cut off: "acp:rsp:abc:x" becomes "acp:rsp:abc", and the bare
		 * prefix "acp:rsp:" becomes "acp:rsp".
		 */
		public ConsentParserUseCase(String id) {
			this.id = id;

			if(!id.startsWith(ConsentParser.USECASE_ID_STATIC_PREFIX)) {
				isCustom = true;
			} else {
				//is a static case (starts with acp:rsp:)
				//Find last ":" to cut off the appendix of the static UseCase (like ":viewableAndStoreableByHcp")
				int indexPrefix = id.lastIndexOf(":");

				if(indexPrefix >= 0) {
					this.id = id.substring(0, indexPrefix);
				}
			}
		}


		public String getId()
		{
			return id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setOrganisations(ArrayList<String> organisations) {
			this.organisations = organisations;
		}

		public boolean isCustom()
		{
			return isCustom;
		}

		public void setCustom(boolean isCustom) {
			this.isCustom = isCustom;
		}

		public String[] getCodingSchemes() {
			return codingSchemes;
		}

		public void setCodingSchemes(String[] codingSchemes) {
			this.codingSchemes = codingSchemes;
		}

		public ArrayList<String> getOrganisations()
		{
			return organisations;
		}

		public ArrayList<String> getDocumentUids()
		{
			return documentUids;
		}

		public void setDocumentUids(ArrayList<String> documentUids)
		{
			this.documentUids = documentUids;
		}

		public ArrayList<String> getEventCodes()
		{
			return eventCodes;
		}

		public void setEventCodes(ArrayList<String> eventCodes)
		{
			this.eventCodes = eventCodes;
		}
	}

	/**
	 * Class which represents the parsing result.
	 */
	public static class ConsentParserResult
	{
		/**
		 * Use-cases appear in the order the parser added them.
		 */
		protected ArrayList<ConsentParserUseCase>  	useCases 	= new ArrayList<ConsentParserUseCase>(0);

		public ArrayList<ConsentParserUseCase> getUseCases()
		{
			return useCases;
		}
	}

	/**
	 * Reads xacmlTest2.xml from the working directory, parses it with the byte-array parse and
	 * prints each use-case's id, organisations, document uids and event codes.
	 */
	public static void main(String[] args) throws Exception {
		byte[] bytesXml = Files.readAllBytes(Paths.get("xacmlTest2.xml"));

		ConsentParserResult result = ConsentParser.parse(bytesXml);

		for(ConsentParserUseCase currentUseCase: result.getUseCases()) {
			System.out.println("UseCase: " + currentUseCase.getId());

			for(String currentOrganisation: currentUseCase.getOrganisations()) {
				System.out.println("  Organisation: " + currentOrganisation);
			}

			for(String currentDocumentUid: currentUseCase.getDocumentUids()) {
				System.out.println("  DocumentUid: " + currentDocumentUid);
			}

			for(String currentEventCode: currentUseCase.getEventCodes()) {
				System.out.println("  EventCode: " + currentEventCode);
			}
		}
	}
}
