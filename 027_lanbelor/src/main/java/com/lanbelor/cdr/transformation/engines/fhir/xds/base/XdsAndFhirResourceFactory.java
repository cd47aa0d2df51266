/*
 * Converts between XDS metadata values and FHIR STU3 data types in both directions. The create
 * methods build Binary resources, string or base64 extensions, Codings, CodeableConcepts and
 * Identifiers from XDS values or HL7 strings. The read methods turn Codings back into
 * XdsValueClassification, and readFhirPractitioner rebuilds XdsAuthor records from Practitioners
 * in a resource's contained list plus their matching PractitionerRoles. Every Coding built here
 * goes through _createFhirCoding, which sets only the non-null parts. HL7 composite strings are
 * parsed by one shared static HL7Types instance.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.base;

import ca.uhn.fhir.model.primitive.DateTimeDt;

import com.lanbelor.cdr.transformation.engines.BaseResource2JSONObject;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.CXiReader;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.HL7Types;
import com.lanbelor.cdr.transformation.engines.fhir.util.DateTimeUtil;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.hl7.fhir.dstu3.model.Base64BinaryType;
import org.hl7.fhir.dstu3.model.Binary;
import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.Coding;
import org.hl7.fhir.dstu3.model.ContactPoint;
import org.hl7.fhir.dstu3.model.DomainResource;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Practitioner;
import org.hl7.fhir.dstu3.model.PractitionerRole;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.dstu3.model.StringType;

public class XdsAndFhirResourceFactory {
	
	private final static HL7Types hl7types = new HL7Types();
	
	public Binary createFhirBinaryResource(String id,String contentType,byte[] data){
		Binary binary = new Binary();
		// The profile URL comes from the resource's type name, so a Binary gets
		// ".../STU3/Binary.html".
		binary.getMeta().addProfile("http://hl7.org/fhir/STU3/"+binary.fhirType()+".html");
		binary.setIdElement(BaseResource2JSONObject.createID(binary.getResourceType(), id, 1));
		binary.setContentType(contentType);
		binary.setContent(data);
		return binary;
	}

	/**
	 * Each non-null value of each private slot becomes one string extension whose URL is the slot
	 * id. A slot holding three values gives three extensions with the same URL, and slots with no
	 * value on obj add nothing.
	 */
	public List<Extension> mapSlots(List<XdsTagStringList> privateSlotsL,
			XdsObjBase obj) throws Exception{
		ArrayList<Extension> list = new ArrayList<Extension>();
		for (XdsTagStringList tagL : privateSlotsL) {
			String name = tagL.getId();
			XdsValueStringList valueL = tagL.getXValue(obj);
			if (valueL == null || valueL.value() == null)
				continue;;
			// The cast through the raw List treats the values as strings. A non-string element
			// fails with ClassCastException when it is assigned to the loop variable.
			for (String value : (List<String>) (List) valueL.value()) {
				if (value == null)
					continue;
				Extension valext = createStringExtension(name, value);
				list.add(valext);
			}
		}
			
		return list;
	}
	
	/**
	 * Returns false only when no extension is given. Otherwise any existing value is replaced by a
	 * string value.
	 */
	public boolean modifyExtensionValue(Extension src,String value){
		if (src == null)
			return false;
		src.setValue(new StringType(value));
		return true;
	}
	
	public String readExtensionValue(Extension src){
		if (src == null)
			return null;
		return src.getValueAsPrimitive().getValueAsString();
	}
	
	/**
	 * Matches the URL exactly and returns only the first match, or null when none matches.
	 */
	public Extension getExtensionByName(DomainResource src,String name){
		List<Extension> list = src.getExtensionsByUrl(name);
		if (list == null || list.size() == 0)
				return null;
		Extension ext = list.get(0);
		return ext;
	}
	
	public Extension createStringExtension(String name,String value) throws Exception{
		Extension extension = new Extension();
		extension.setUrl(name);
		extension.setValue(new StringType(value));
		return (extension);
	}

	public Extension createBase64Extension(String name,byte[] value) throws Exception{
		Extension extension = new Extension();
		extension.setUrl(name);
		extension.setValue(new Base64BinaryType(value));
		return (extension);
	}

	public CodeableConcept _createFhirCodeableConcept(String system,String code,String display) throws Exception{
		CodeableConcept cc = new CodeableConcept();
		Coding coding = _createFhirCoding(system, code, display);
		cc.addCoding(coding);
		return cc;
	}

	/**
	 * Produces one classification per coding, in the coding order.
	 */
	public List<XdsValueClassification> readFhirCodeableConcept(CodeableConcept cc) throws Exception{
		List<Coding> list = cc.getCoding();
		ArrayList <XdsValueClassification> xdsCodeList = new ArrayList <XdsValueClassification>();
		for (Coding coding : list) {
			XdsValueClassification xdscode = _readFhirCoding(coding);
			xdsCodeList.add(xdscode);
		}
		return xdsCodeList ;
	}

	/**
	 * Flattens the codings of all concepts into one list, concept by concept.
	 */
	public List<XdsValueClassification> readFhirCodeableConcept(List<CodeableConcept> ccL) throws Exception{
		ArrayList <XdsValueClassification> xdsCodeList = new ArrayList <XdsValueClassification>();
		for (CodeableConcept codeableConcept : ccL) {
			List<XdsValueClassification> xdsctmp = readFhirCodeableConcept(codeableConcept);
			xdsCodeList.addAll(xdsctmp);
		}
		return xdsCodeList ;
	}

	
	private Coding _createFhirCoding(String system,String code,String display) throws Exception{
		Coding coding = new Coding();
		if (code != null)
			coding.setCode(code);
		if (system != null)
			coding.setSystem(system);
		if (display != null)
			coding.setDisplay(display);
		return coding;
	}
	
	public XdsValueClassification readFhirCoding(Coding coding){
		return _readFhirCoding(coding);
	}

	/**
	 * Code becomes the node representation, system the single schema, and display the value.
	 * createFhirCoding reverses this by reading the first schema.
	 */
	private XdsValueClassification _readFhirCoding(Coding coding){
		XdsValueClassification classif = new XdsValueClassification();
		classif.setNodeRepresentation(coding.getCode());
		ArrayList<String> list = new ArrayList<String>() ;
		list.add(coding.getSystem());
		classif.setSchemas(list);
		classif.setValue(coding.getDisplay());
		return (classif);
	}

	public Coding createFhirCoding(XdsValueClassification classif) throws Exception{
		String code = classif.getNodeRepresentation();
		// The classification needs at least one schema; get(0) on an empty list throws
		// IndexOutOfBoundsException.
		String schema = (String) classif.getSchemas().get(0);
		String display = classif.getValue();
		Coding cod = _createFhirCoding(schema,code,display);
		return cod;
	}

	/**
	 * Joins the parts in CX layout, and string concatenation turns null parts into "null". For
	 * example, value "A1", system "urn:oid:1.2" and type code "T" give "A1^^^urn:oid:1.2^T".
	 */
	public String readReferenceIdListIdentifier(Identifier idf){
		String id = idf.getValue();
		String assign = idf.getSystem();
		String name = idf.getType().getCodingFirstRep().getCode();
		return (id+"^^^"+assign+"^"+name);
	}

	public ArrayList<Identifier> createReferenceIdListIdentifier(List<String> refIdsL) throws Exception {
		ArrayList<Identifier> list = new ArrayList<Identifier>();
		if (refIdsL == null)
			return list;
		for (String value : refIdsL) {
			CXiReader xcn = hl7types.getAsCXi(value);
			// The type code comes from component 5 of the parsed value, with a fixed coding
			// system, and the whole raw string is kept as the type text.
			Coding code = _createFhirCoding("urn:ietf:rfc:3986", xcn.getdentifierTypeCode_5(), null);
			Identifier ident = new Identifier();
			ident.getType().addCoding(code);
			ident.getType().setText(value);
			String system = xcn.getAssigningAuthorityOID_4();
			// Values longer than one character that lack a "urn:" prefix get "urn:oid:". For
			// example, "1.2.3" becomes "urn:oid:1.2.3", while null, one-character and "urn:"
			// values are left as they are.
			if (system != null && system.length()> 1 && ! system.startsWith("urn:"))
				system = "urn:oid:"+system;
			ident.setSystem(system);
			String id = xcn.getID_1();
			if (id != null && id.length()> 1 && ! id.startsWith("urn:"))
				id = "urn:oid:"+id;
			ident.setValue(id);
			list.add(ident );
		}
		return list;
	}
	
	/**
	 * Compares codeSystem with the code of each type coding, not with its system, and returns the
	 * first identifier that matches. codeSystem must not be null, since equals is called on it.
	 */
	public Identifier readIdentifieForCodeSystem(List<Identifier> list,String codeSystem){
		ArrayList<Identifier> rslt = new ArrayList<Identifier>();
		for (Identifier id : list) {
			List<Coding> codeL = id.getType().getCoding();
			for (Coding coding : codeL) {
				String code = coding.getCode();
				if (codeSystem.equals(code))
					return id;
			}
		}
		return null;
	}

	
	public Identifier createIdentifier(String id,
			String typeSystem,Identifier.IdentifierUse iduse) throws Exception {
		Coding code = _createFhirCoding("urn:ietf:rfc:3986", typeSystem, null);
		Identifier ident = new Identifier();
		ident.getType().addCoding(code);
		ident.setValue(id);
		ident.setUse(iduse);
		return ident;
	}

	/**
	 * Same as the three-argument overload, but also sets the identifier system when idDomain is
	 * not null.
	 */
	public Identifier createIdentifier(String id,String idDomain,
			String typeSystem,Identifier.IdentifierUse iduse) throws Exception {
		Coding code = _createFhirCoding("urn:ietf:rfc:3986", typeSystem, null);
		Identifier ident = new Identifier();
		ident.getType().addCoding(code);
		ident.setValue(id);
		ident.setUse(iduse);
		if (idDomain != null)
			ident.setSystem(idDomain);
		return ident;
	}

	public CodeableConcept createFhirCodeableConcept(XdsValueClassification classif) throws Exception{
		String code = classif.getNodeRepresentation();
		String schema = (String) classif.getSchemas().get(0);
		String display = classif.getValue();
		CodeableConcept cc = _createFhirCodeableConcept(schema,code,display);
		return cc;
	}

	/**
	 * The string is parsed by DateTimeUtil into a Date before it is wrapped in a DateTimeDt.
	 */
	public DateTimeDt createDateTime(String datetimeUTC) throws Exception{
		DateTimeDt dt = new DateTimeDt(DateTimeUtil.createDate(datetimeUTC));
		return dt;
	}	
	
	private String _readValWithoutNull(String val){
		return (val == null?"":val);
	}
	
	/**
	 * Reads only the first element; an empty or null list gives "".
	 */
	private String _readValWithoutNull(List<StringType> val){
		if (val == null || val.size() == 0)
			return "";
		return _readValWithoutNull((String)val.get(0).getValue());
	}
	
	/**
	 * Produces one XdsAuthor per reference, in order. Each reference string has to equal the id of
	 * a contained Practitioner. If none matches, the lookup returns null and _getRolesFor throws a
	 * NullPointerException on prac.getId().
	 */
	public ArrayList<XdsAuthor> readFhirPractitioner(
			DomainResource src,List<Reference> authlist,Vector<PractitionerRole> roleList){
		ArrayList<XdsAuthor> authL = new ArrayList<XdsAuthor>();
		for (Reference reference : authlist) {
			String id = reference.getReference();
			Practitioner prac = _getPractitionerFromContained(src, id);
			List<PractitionerRole> roleL = _getRolesFor(roleList, prac);
			XdsAuthor auth = _readFhirPractitioner(prac, roleL);
			authL.add(auth);
		}
		return authL;
	}
	
	/**
	 * Keeps a role only when its practitioner reference string equals the practitioner's id
	 * exactly, so a role without a reference string never matches.
	 */
	private List<PractitionerRole> _getRolesFor(Vector<PractitionerRole> roleV,Practitioner prac){
		ArrayList<PractitionerRole> roleL = new ArrayList<PractitionerRole>();
		String pracid = prac.getId();
		Enumeration<PractitionerRole> en = roleV.elements();
		while (en.hasMoreElements()) {
			PractitionerRole practitionerRole = (PractitionerRole) en.nextElement();
			Reference ref = practitionerRole.getPractitioner();
			// Compares against the reference string.
			String rolrefid = ref.getReference();
			if (pracid.equals(rolrefid)){
				roleL.add(practitionerRole);
			}
			
		}
		return roleL;
	}
	
	/**
	 * Searches the contained resources in order, skipping any that are not a Practitioner, and
	 * returns the first one whose id equals the given string.
	 */
	private Practitioner _getPractitionerFromContained(DomainResource src,String id){
		List<Resource> res = src.getContained();
		for (Resource resource : res) {
			org.hl7.fhir.dstu3.model.ResourceType type = resource.getResourceType();
			if (org.hl7.fhir.dstu3.model.ResourceType.Practitioner != type)
				continue;;
			String pracid = resource.getId();
			System.out.println("_getPractitionerFromContained: pracid:"+pracid+" id:"+id);
			if (!pracid.equals(id))
				continue;
			return (Practitioner)resource;
		}
		return null;
	}
	
	/**
	 * Joins the components in XCN order: id, family, given, suffix, prefix, an empty field, then
	 * system. For example, id "77", family "Doe", given "Ann" and system "1.2" with no suffix or
	 * prefix give "77^Doe^Ann^^^^1.2".
	 */
	private XdsAuthor _readFhirPractitioner(Practitioner prac,List<PractitionerRole> list){
		String authorPersonXCN = "";
		{
			authorPersonXCN += _readValWithoutNull(prac.getIdentifierFirstRep().getValue())+"^";
			authorPersonXCN += _readValWithoutNull(prac.getNameFirstRep().getFamily())+"^";
			authorPersonXCN += _readValWithoutNull(prac.getNameFirstRep().getGiven())+"^";
			authorPersonXCN += _readValWithoutNull(prac.getNameFirstRep().getSuffix())+"^";
			authorPersonXCN += _readValWithoutNull(prac.getNameFirstRep().getPrefix())+"^^";
			authorPersonXCN += _readValWithoutNull(prac.getIdentifierFirstRep().getSystem());
		}
		// The author type comes from the text of the first qualification's code and stays UNKNOWN
		// when there is no code.
		XdsAuthorTypes type = XdsAuthorTypes.UNKNOWN;
		Practitioner.PractitionerQualificationComponent quali = prac.getQualificationFirstRep();
		if (quali.getCode() != null){
			type = XdsAuthorTypes.getTypeForText(quali.getCode().getText());
		}
		
		ArrayList<String> authorInstitutionL = new ArrayList<String>();
		ArrayList<String> authorTelecommunicationL = new ArrayList<String>();
		ArrayList<String> authorRoleL = new ArrayList<String>();
		ArrayList<String> authorSpecialtyL = new ArrayList<String>();
		String authorReference = null;
		
		for (PractitionerRole practitionerRole : list) {
			authorReference= practitionerRole.getPractitioner().getReference();
			{ // Institution
				Reference refer = practitionerRole.getOrganization();
				if (refer != null && !refer.isEmpty()){
					Identifier ident = refer.getIdentifier();
					String authorInstitutionXON = "";
					// Gives the XON layout display^^^^^system^^^^value. For example, display
					// "Clinic", system "1.2" and value "9" give "Clinic^^^^^1.2^^^^9".
					authorInstitutionXON += _readValWithoutNull(refer.getDisplay())+"^^^^^";
					if (ident!=null){
						authorInstitutionXON += _readValWithoutNull(ident.getSystem())+"^^^^";
						authorInstitutionXON += _readValWithoutNull(ident.getValue());
					}
					authorInstitutionL.add(authorInstitutionXON);
				}
			}
			String authorSpecialty = "";
			{ // Specialty
				List<CodeableConcept> cpL = practitionerRole.getSpecialty();
				for (CodeableConcept cct : cpL) {
					String code = _readValWithoutNull(cct.getCodingFirstRep().getCode());
					String system = _readValWithoutNull(cct.getCodingFirstRep().getSystem());
					// Code and system are joined with no separator, so code "S1" and system
					// "1.2.3" give "S11.2.3".
					authorSpecialty = code+system;
					authorSpecialtyL.add(authorSpecialty);
				}
			}
			String authorRole = "";
			{ // Role
				List<CodeableConcept> cpL = practitionerRole.getCode();
				// Each role code adds one entry built from only its first coding, in the same
				// code+system form as the specialties.
				for (CodeableConcept cct : cpL) {
					String code = _readValWithoutNull(cct.getCodingFirstRep().getCode());
					String system = _readValWithoutNull(cct.getCodingFirstRep().getSystem());
					authorRole = code+system;
					authorRoleL.add(authorRole);
				}
			}
			
		}
		
		{ // Telecom
			String authorTelecommunicationXTN = "";
			List <ContactPoint> cpL = prac.getTelecom();
			// Each telecom value is added as it is, one entry per contact point.
			for (ContactPoint contactPoint : cpL) {
				authorTelecommunicationXTN = contactPoint.getValue(); 
				authorTelecommunicationL.add(authorTelecommunicationXTN);
			}
		}
		
		
		// Only the id part of the Practitioner's id element is passed, not the full id.
		XdsAuthor auth = new XdsAuthor(authorPersonXCN,authorInstitutionL,authorSpecialtyL,authorRoleL, 
				authorTelecommunicationL,
				type,
				prac.getIdElement().getIdPart());
		return auth;
	}
}
