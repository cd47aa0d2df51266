/*
 * Converts a folder of exported terminology files into a set of XML files in a target folder; the
 * input is either SVS XML or FHIR R4 ValueSet/CodeSystem resources in XML form. migrate empties
 * the target and creates two shared documents, then passes each source file to the method for the
 * chosen format. That method appends one SchemeSet entry and one CodeSystem entry to the shared
 * documents, and it writes its own document of Code elements, named after the display name.
 * SchemeSet.xml and CodeSystem.xml are written only after the loop over all sources ends, so an
 * exception midway leaves the per-file outputs already written but neither summary file.
 */
package com.lanbelor.healthportal.daemon;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.IParser;

import com.lanbelor.xml.writer.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.CodeSystem;
import org.hl7.fhir.r4.model.ValueSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ELGAImpfTerminologyMigration {

	/**
	 * FHIR parser built in the constructor from an R4 context; it is created with newXmlParser, so
	 * source files are parsed as FHIR XML whatever the field name suggests. It is reused for every
	 * file of a run.
	 */
	private IParser jsonParser 		= null;
	/**
	 * Read only by handleCodingSchemeValue. The resource ids taken in createFHIRValueSet are
	 * stripped regardless of this flag.
	 */
	private boolean removeUrnOidPrefix 	= false;

	/**
	 * Keeps coding-scheme values as they appear in the sources.
	 */
	public ELGAImpfTerminologyMigration() {
		this(false);
	}
	
	public ELGAImpfTerminologyMigration(boolean removeUrnOidPrefix) {
		this.removeUrnOidPrefix = removeUrnOidPrefix;
		// Creates a new FHIR context for every instance; only the parser derived from it is kept.
		FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
	    jsonParser = ctx.newXmlParser();
	    jsonParser.setPrettyPrint(true);
	}
	
	/**
	 * Converts the downloaded terminologies: arguments [source folder [target folder [format]]], by default
	 * ElgaGitTerminologyXMLDownload into ELGACodes of the working directory, from FHIR ("svs" for SVS files).
	 */
	public static void main(String[] args) throws Exception {
		// The command-line run always strips urn prefixes from coding schemes. Any format other
		// than "svs" or "fhir" converts no files but still writes the two summary files with empty
		// roots.
		new ELGAImpfTerminologyMigration(true).migrate(new File(args.length > 0 ? args[0] : "ElgaGitTerminologyXMLDownload"),
				new File(args.length > 1 ? args[1] : "ELGACodes"), args.length > 2 ? args[2] : "fhir");
		System.out.println("Finished ElgaTerminologyMigration");
	}

	/**
	 * The target folder is cleared first, so its content afterwards comes from this run alone.
	 * Every file in the source folder is treated as input, with no filter by extension.
	 */
	public void migrate(File source, File target, String format) throws Exception {
		// mkdirs also creates missing parent folders; its result is not checked, so a failure
		// shows up only later when a file is written.
		if ( ! target.exists()) target.mkdirs();

		// Deletes only the plain files directly inside target; a non-empty subfolder stays,
		// because File.delete fails on it without throwing.
		File[] files = target.listFiles();
		if (files != null) for (File f : files) f.delete();
		
		// Both documents are shared by all per-file calls, and each processed source adds one
		// child to each root. The two files therefore list entries in the order that listFiles
		// returned the sources.
		Document SchemeSetXml   = createDocument("SpiritCodeSystem");
		Document CodeSystemXml  = createDocument("SpiritCodeSystem");
			 // Only the CodeSystem document root gets these two attributes; the SchemeSet root has
			 // none.
			 CodeSystemXml.getDocumentElement().setAttribute("lang", "de");
			 CodeSystemXml.getDocumentElement().setAttribute("unloadAfter", "600");
		
		files = source.listFiles();
		for (File file : files) {
			// The format string is compared case-sensitively, so "SVS" or "FHIR" match neither
			// branch and the file is skipped.
			if      (format.equals("svs"))  createSVSValueSet(file, target, SchemeSetXml, CodeSystemXml);
			else if (format.equals("fhir")) createFHIRValueSet(file, target, SchemeSetXml, CodeSystemXml);
		}
		
		// The target was emptied at the start, but a source file whose display name is SchemeSet
		// or CodeSystem would already have written one of these names, so they are deleted before
		// the summaries are written.
		File schemeSet = new File(target, "SchemeSet.xml");
		File codeSystem = new File(target, "CodeSystem.xml");
		if (schemeSet.exists()) schemeSet.delete();
		if (codeSystem.exists()) codeSystem.delete();
		serialize(SchemeSetXml, schemeSet);
		serialize(CodeSystemXml, codeSystem);
	}

	/**
	 * Reads one SVS file and emits three things: a SchemeSet entry, a CodeSystem entry (key "cs:"
	 * plus the root id) and a per-file ValueSet document. The codes taken depend on two cases: a
	 * display name containing "_VS" keeps only the simple type L/S codes, and any other name
	 * copies every concept with its extra attributes.
	 */
	private void createSVSValueSet(File source, File target, Document SchemeSetXml, Document CodeSystemXml) throws Exception {
		Element valueSetElement;
		boolean isRelationMap = false;
		
		//TODO - hardcoded skip!
		if (source.getName().toLowerCase().contains("zuordnungsmatrix")) return;
		
		// Files whose name contains zuordnungsmatrix have already returned above, producing no
		// output and no summary entries. The match is on the lower-cased file name, so any
		// capitalisation counts.
		if (source.getName().toLowerCase().contains("schemamatrix")) isRelationMap=true;
		
		// Parsed with the namespace-aware builder from getDocumentBuilder; attributes are then
		// read from the root and from every concept element at any depth below it.
		Document sourceSVS 					= read(source);
		Element sourceSVSRootNode 			= sourceSVS.getDocumentElement();

		String id           				= sourceSVSRootNode.getAttribute("id");
		// The schema matrix gets this fixed id instead of its own root id, so its SchemeSet key
		// and "cs:" key are always the same value.
		if (isRelationMap) id               = "1.2.40.0.34.5.191";
		
		String displayName  				= sourceSVSRootNode.getAttribute("displayName");
		String version      				= sourceSVSRootNode.getAttribute("version");

		Element SchemeSet = SchemeSetXml.createElement("SchemeSet");
				// The placeholder text is written literally; nothing here substitutes it.
				SchemeSet.setAttribute("langRef", "${this.key}");
				SchemeSet.setAttribute("key",      id);
				SchemeSet.setAttribute("scheme",   id);
		SchemeSetXml.getDocumentElement().appendChild(SchemeSet);
		
		// referenceChilds holds the display name, the same string used as the per-file ValueSet
		// key below; this keeps the two documents linked.
		valueSetElement = SchemeSetXml.createElement("ValueSet");
				   valueSetElement.setAttribute("referenceChilds", displayName);
		SchemeSet.appendChild(valueSetElement);
		
		// The key here is "cs:" plus the id, matching the codeSystem attribute of the per-file
		// ValueSet written below.
		Element CodeSystem = CodeSystemXml.createElement("CodeSystem");
				CodeSystem.setAttribute("key",     "cs:" + id);
				CodeSystem.setAttribute("display", displayName);
				CodeSystem.setAttribute("version", version);
		CodeSystemXml.getDocumentElement().appendChild(CodeSystem);
		
		// Each source gets a fresh document with the same root name as the shared ones. Its single
		// ValueSet element collects all the Code children.
		Document ValueSetXml   = createDocument("SpiritCodeSystem");
		valueSetElement = ValueSetXml.createElement("ValueSet");
		valueSetElement.setAttribute("key",         displayName);
		valueSetElement.setAttribute("codeSystem", "cs:" + id);
		valueSetElement.setAttribute("addCodesToCS", "false");
		ValueSetXml.getDocumentElement().appendChild(valueSetElement);
		
		// Case-sensitive substring test: "Impf_VS" gives true, "impf_vs" gives false.
		boolean isVS = displayName.contains("_VS") ? true : false;

		// getElementsByTagName is recursive, so concept elements nested at any level are included,
		// in document order.
		NodeList conceptList = sourceSVSRootNode.getElementsByTagName("concept");
		for (int i=0; i<conceptList.getLength(); i++) {
			Element concept 	= (Element)conceptList.item(i);
			String type 		= concept.getAttribute("type");
			// The type attribute is consulted only in the "_VS" branch; every other file copies
			// all concepts, whatever their type.
			if ( ! isVS) {
				Element Code 	= null;
				// Schema-matrix concepts also carry the target, schema, dose and
				// authorisation-number attributes; other non-VS files get only key, display and
				// codingScheme here.
				if(isRelationMap) {
					Code 		= ValueSetXml.createElement("Code");
					Code.setAttribute("key",          concept.getAttribute("code"));
					Code.setAttribute("display",      concept.getAttribute("displayName"));
					Code.setAttribute("codingScheme", handleCodingSchemeValue(concept.getAttribute("codeSystem")));
					
					// DOM getAttribute returns an empty string for an absent attribute, so the
					// isEmpty test is what decides. The lower-case source name is tried first,
					// then its mixed-case variant, and the output always uses the lower-case or
					// renamed attribute.
					if (concept.getAttribute("immunizationtarget_code")!=null && ! concept.getAttribute("immunizationtarget_code").isEmpty())
						Code.setAttribute("immunizationtarget_code", concept.getAttribute("immunizationtarget_code"));
					else if (concept.getAttribute("ImmunizationTarget-Code")!=null && ! concept.getAttribute("ImmunizationTarget-Code").isEmpty())
						Code.setAttribute("immunizationtarget_code", concept.getAttribute("ImmunizationTarget-Code"));
					
					if (concept.getAttribute("schema-code")!=null && ! concept.getAttribute("schema-code").isEmpty())
						Code.setAttribute("impfschemacode",  concept.getAttribute("schema-code"));
					else if (concept.getAttribute("Schema-Code")!=null && ! concept.getAttribute("Schema-Code").isEmpty())
						Code.setAttribute("impfschemacode",  concept.getAttribute("Schema-Code"));
					
					if (concept.getAttribute("dosis-code")!=null && ! concept.getAttribute("dosis-code").isEmpty())
						Code.setAttribute("dosiskennung",  concept.getAttribute("dosis-code"));
					else if (concept.getAttribute("Dosis-Code")!=null && ! concept.getAttribute("Dosis-Code").isEmpty())
						Code.setAttribute("dosiskennung",  concept.getAttribute("Dosis-Code"));
					
					if (concept.getAttribute("zulassungsnummer")!=null && ! concept.getAttribute("zulassungsnummer").isEmpty())
						Code.setAttribute("zulassungsnummer",  concept.getAttribute("zulassungsnummer"));
					else if (concept.getAttribute("Zulassungsnummer")!=null && ! concept.getAttribute("Zulassungsnummer").isEmpty())
						Code.setAttribute("zulassungsnummer",  concept.getAttribute("Zulassungsnummer"));
					else if (concept.getAttribute("ZulassungsNummer")!=null && ! concept.getAttribute("ZulassungsNummer").isEmpty())
						Code.setAttribute("zulassungsnummer",  concept.getAttribute("ZulassungsNummer"));
					
				} else {
					// The same three base attributes as the relation-map branch, without the
					// matrix-specific ones.
					Code 		= ValueSetXml.createElement("Code");
					Code.setAttribute("key",          concept.getAttribute("code"));
					Code.setAttribute("display",      concept.getAttribute("displayName"));
					Code.setAttribute("codingScheme", handleCodingSchemeValue(concept.getAttribute("codeSystem")));
				}
				

				// From here on the attributes are copied for every non-VS concept, relation map or
				// not. Each is added only when one of its spellings holds a non-empty value, so
				// absent values leave no empty attribute.
				if (concept.getAttribute("bezeichnung_arzneispezialitaet_zulassung")!=null && ! concept.getAttribute("bezeichnung_arzneispezialitaet_zulassung").isEmpty())
					Code.setAttribute("bezeichnung_arzneispezialitaet_zulassung",  concept.getAttribute("bezeichnung_arzneispezialitaet_zulassung"));
				else if (concept.getAttribute("Bezeichnung_Arzneispezialitaet_Zulassung")!=null && ! concept.getAttribute("Bezeichnung_Arzneispezialitaet_Zulassung").isEmpty())
					Code.setAttribute("bezeichnung_arzneispezialitaet_zulassung",  concept.getAttribute("Bezeichnung_Arzneispezialitaet_Zulassung"));
				
				
				// Three spellings are tried in order; the first non-empty one wins. For the
				// relation map this repeats the earlier lookup and writes the same value again.
				if (concept.getAttribute("zulassungsnummer")!=null && ! concept.getAttribute("zulassungsnummer").isEmpty())
					Code.setAttribute("zulassungsnummer",  concept.getAttribute("zulassungsnummer"));
				else if (concept.getAttribute("Zulassungsnummer")!=null && ! concept.getAttribute("Zulassungsnummer").isEmpty())
					Code.setAttribute("zulassungsnummer",  concept.getAttribute("Zulassungsnummer"));
				else if (concept.getAttribute("ZulassungsNummer")!=null && ! concept.getAttribute("ZulassungsNummer").isEmpty())
					Code.setAttribute("zulassungsnummer",  concept.getAttribute("ZulassungsNummer"));

				if (concept.getAttribute("groessegewicht")!=null && ! concept.getAttribute("groessegewicht").isEmpty())
					Code.setAttribute("groessegewicht",  concept.getAttribute("groessegewicht"));
				else if (concept.getAttribute("GroesseGewicht")!=null && ! concept.getAttribute("GroesseGewicht").isEmpty())
					Code.setAttribute("groessegewicht",  concept.getAttribute("GroesseGewicht"));

				if (concept.getAttribute("elga_impfungindikation_k_code")!=null && ! concept.getAttribute("elga_impfungindikation_k_code").isEmpty())
					Code.setAttribute("elga_impfungindikation_k_code",  concept.getAttribute("elga_impfungindikation_k_code"));
				else if (concept.getAttribute("ELGA_ImpfungIndikation_K_code")!=null && ! concept.getAttribute("ELGA_ImpfungIndikation_K_code").isEmpty())
					Code.setAttribute("elga_impfungindikation_k_code",  concept.getAttribute("ELGA_ImpfungIndikation_K_code"));
				
				if (concept.getAttribute("elga_impfungindikation_k_text")!=null && ! concept.getAttribute("elga_impfungindikation_k_text").isEmpty())
					Code.setAttribute("elga_impfungindikation_k_text",  concept.getAttribute("elga_impfungindikation_k_text"));
				else if (concept.getAttribute("ELGA_ImpfungIndikation_K_text")!=null && ! concept.getAttribute("ELGA_ImpfungIndikation_K_text").isEmpty())
					Code.setAttribute("elga_impfungindikation_k_text",  concept.getAttribute("ELGA_ImpfungIndikation_K_text"));
				
				
				// Covers indication slots 1 to 19 with two-digit numbers: x=3 gives
				// elga_impfungindikation_03_code and x=12 gives elga_impfungindikation_12_code,
				// each with an ELGA_ImpfungIndikation_ fallback.
				for (int x=1; x<20; x++) {
					String attribute = "elga_impfungindikation_";
					String attributeNew = "ELGA_ImpfungIndikation_";
					if (x<10) {
						attribute+="0"+x+"_code";
						attributeNew+="0"+x+"_code";
					} else {
						attribute+=x+"_code";
						attributeNew+=x+"_code";
					}			

					// A value found under the mixed-case name is stored under the lower-case name,
					// so output keys are uniform.
					if (concept.getAttribute(attribute)!=null && ! concept.getAttribute(attribute).isEmpty())
						Code.setAttribute(attribute, concept.getAttribute(attribute));
					else if (concept.getAttribute(attributeNew)!=null && ! concept.getAttribute(attributeNew).isEmpty())
						Code.setAttribute(attribute, concept.getAttribute(attributeNew));
				}

				if (concept.getAttribute("elga_medikationmengenart_code")!=null && ! concept.getAttribute("elga_medikationmengenart_code").isEmpty())
					Code.setAttribute("elga_medikationmengenart_code",  concept.getAttribute("elga_medikationmengenart_code"));
				else if (concept.getAttribute("ELGA_MedikationMengenart_code")!=null && ! concept.getAttribute("ELGA_MedikationMengenart_code").isEmpty())
					Code.setAttribute("elga_medikationmengenart_code",  concept.getAttribute("ELGA_MedikationMengenart_code"));

				if (concept.getAttribute("elga_whoatc_01_text")!=null && ! concept.getAttribute("elga_whoatc_01_text").isEmpty())
					Code.setAttribute("elga_whoatc_01_text",  concept.getAttribute("elga_whoatc_01_text"));
				else if (concept.getAttribute("ELGA_whoATC_01_text")!=null && ! concept.getAttribute("ELGA_whoATC_01_text").isEmpty())
					Code.setAttribute("elga_whoatc_01_text",  concept.getAttribute("ELGA_whoATC_01_text"));

				if (concept.getAttribute("elga_whoatc_01_code")!=null && ! concept.getAttribute("elga_whoatc_01_code").isEmpty())
					Code.setAttribute("elga_whoatc_01_code",  concept.getAttribute("elga_whoatc_01_code"));
				else if (concept.getAttribute("ELGA_whoATC_01_code")!=null && ! concept.getAttribute("ELGA_whoATC_01_code").isEmpty())
					Code.setAttribute("elga_whoatc_01_code",  concept.getAttribute("ELGA_whoATC_01_code"));
				
				
				// Every non-VS concept produces exactly one Code, even when all its optional
				// attributes are missing.
				valueSetElement.appendChild(Code);
				
			} else {
				// Concepts of any other type, or with no type attribute (DOM returns an empty
				// string for it), are dropped from "_VS" value sets.
				if (type!=null && (type.equalsIgnoreCase("L") || type.equalsIgnoreCase("S"))) {
					Element Code 	= ValueSetXml.createElement("Code");
					Code.setAttribute("key",          concept.getAttribute("code"));
					Code.setAttribute("display",      concept.getAttribute("displayName"));
					Code.setAttribute("codingScheme", handleCodingSchemeValue(concept.getAttribute("codeSystem")));
					valueSetElement.appendChild(Code);
				}
			}
		}
		
		// The file is named from displayName, so two sources with the same display name overwrite
		// each other, and the later one wins.
		File cs = new File(target, displayName + ".xml");
		if (cs.exists()) cs.delete();
		System.out.println("Create " + cs.getAbsolutePath());
		serialize(ValueSetXml, cs);
	}
	
	/**
	 * Handles one FHIR file. The resource id supplies the skip/matrix checks, and the identifier
	 * supplies the id. A ValueSet becomes Codes from its compose includes with mapped system
	 * identifiers; a CodeSystem becomes Codes from its concepts with property-derived attributes.
	 * The output structure matches createSVSValueSet.
	 */
	private void createFHIRValueSet(File source, File target, Document SchemeSetXml, Document CodeSystemXml) throws Exception {
		Element valueSetElement;
		
		// The stream is closed in finally even when parsing throws, so a bad file does not leave a
		// handle open before the exception aborts the run.
		FileInputStream in = new FileInputStream(source);
		IBaseResource resource;
		try {
			resource = jsonParser.parseResource(in);
		} finally {
			in.close();
		}
		// The name checks below use the resource's logical id, not the file name as in the SVS
		// path.
		String name = resource.getIdElement().getIdPart();
		System.out.println("->" + name);
		
		boolean isRelationMap = false;
		
		// The lower-cased id is tested, so the match ignores case.
		if (name.toLowerCase().contains("zuordnungsmatrix")) return; //TODO - hardcoded skip!
		if (name.toLowerCase().contains("schemamatrix")) isRelationMap=true;
		
		Document sourceFHIR 					= read(source);
		Element sourceFHIRRootNode 			= sourceFHIR.getDocumentElement();

		String id           				= null;
		String displayName  				= null;
		String version 						= null;
		
		
		// id, displayName and version come from the first identifier, the title and the version.
		if (resource instanceof ValueSet) {
			// Both urn prefixes are always removed here, independent of removeUrnOidPrefix. For
			// example urn:oid:1.2.3 becomes 1.2.3.
			id = ((ValueSet)resource).getIdentifierFirstRep().getValue().replace("urn:uuid:", "").replace("urn:oid:", "");
			displayName = ((ValueSet)resource).getTitle();
			version = ((ValueSet)resource).getVersion();
		} else if (resource instanceof CodeSystem) {
			id = ((CodeSystem)resource).getIdentifierFirstRep().getValue().replace("urn:uuid:", "").replace("urn:oid:", "");
			displayName = ((CodeSystem)resource).getTitle();
			version = ((CodeSystem)resource).getVersion();
		}
		// Same fixed id as in the SVS path, so both formats produce the same keys for the schema
		// matrix.
		if (isRelationMap) id               = "1.2.40.0.34.5.191";
		
		// Same SchemeSet/CodeSystem/ValueSet layout and key links as in createSVSValueSet, so both
		// formats yield interchangeable output.
		Element SchemeSet = SchemeSetXml.createElement("SchemeSet");
				SchemeSet.setAttribute("langRef", "${this.key}");
				SchemeSet.setAttribute("key",      id);
				SchemeSet.setAttribute("scheme",   id);
		SchemeSetXml.getDocumentElement().appendChild(SchemeSet);
		
		valueSetElement = SchemeSetXml.createElement("ValueSet");
				   valueSetElement.setAttribute("referenceChilds", displayName);
		SchemeSet.appendChild(valueSetElement);
		
		Element codeSystemElement = CodeSystemXml.createElement("CodeSystem");
		codeSystemElement.setAttribute("key",     "cs:" + id);
		codeSystemElement.setAttribute("display", displayName);
		codeSystemElement.setAttribute("version", version);
		CodeSystemXml.getDocumentElement().appendChild(codeSystemElement);
		
		Document ValueSetXml   = createDocument("SpiritCodeSystem");
		valueSetElement = ValueSetXml.createElement("ValueSet");
		valueSetElement.setAttribute("key",         displayName);
		valueSetElement.setAttribute("codeSystem", "cs:" + id);
		valueSetElement.setAttribute("addCodesToCS", "false");
		ValueSetXml.getDocumentElement().appendChild(valueSetElement);
		
		// Every included concept becomes a Code; there is no type filter as in the SVS "_VS" case.
		if (resource instanceof ValueSet) {
			ValueSet.ValueSetComposeComponent compose = ((ValueSet)resource).getCompose();
			List<ValueSet.ConceptSetComponent> includeList = compose.getInclude();
			for (ValueSet.ConceptSetComponent include : includeList) {
				String system = null;
				// Each include's system URL must be one of the listed ones, and it is replaced by
				// a fixed identifier string. The comparison is exact, so a trailing slash or other
				// spelling does not match.
				if 		(include.getSystem().equals("https://termgit.elga.gv.at/CodeSystem/snomed-ct-auszug")) system = "2.16.840.1.113883.6.96";
				else if (include.getSystem().equals("https://termgit.elga.gv.at/CodeSystem/eimpf-ergaenzung")) system = "1.2.40.0.34.5.183";
				else if (include.getSystem().equals("https://termgit.elga.gv.at/CodeSystem/elga-gtelvogdarollen")) system = "1.2.40.0.34.5.2";
				else if (include.getSystem().equals("https://termgit.elga.gv.at/CodeSystem/ucum")) system = "2.16.840.1.113883.6.8";
				else if (include.getSystem().equals("http://loinc.org")) system = "2.16.840.1.113883.6.1";
				// An unmapped system aborts the whole migration. Files already written stay, but
				// the summary files are not written, because migrate serializes them only after
				// the loop.
				if (system == null) throw new Exception("Could not map ValueSet codingScheme!");
				List<ValueSet.ConceptReferenceComponent> conceptList = include.getConcept();
				for (ValueSet.ConceptReferenceComponent concept : conceptList) {
					Element Code 	= ValueSetXml.createElement("Code");
					Code.setAttribute("key",          concept.getCode());
					Code.setAttribute("display",      concept.getDisplay());
					Code.setAttribute("codingScheme", system);
					
					// A designation with language exactly de-AT replaces the display. If several
					// exist, the last one wins; other languages are ignored.
					List<ValueSet.ConceptReferenceDesignationComponent> designationList = concept.getDesignation();
					for (ValueSet.ConceptReferenceDesignationComponent designation : designationList) {
						String language = designation.getLanguage();
						if (language != null && language.equals("de-AT")) Code.setAttribute("display", designation.getValue());
					}
					valueSetElement.appendChild(Code);
				}
			}
		} else if (resource instanceof CodeSystem) {
			// The raw identifier is kept here and cleaned only through handleCodingSchemeValue, so
			// its prefix survives when removeUrnOidPrefix is false, unlike the id.
			String codingScheme = ((CodeSystem)resource).getIdentifierFirstRep().getValue();
			List<CodeSystem.ConceptDefinitionComponent> conceptList = ((CodeSystem)resource).getConcept();
			for (CodeSystem.ConceptDefinitionComponent concept : conceptList) {
				String key = concept.getCode();
				String display = concept.getDisplay();
				Element Code = ValueSetXml.createElement("Code");
				Code.setAttribute("key",          key);
				Code.setAttribute("display",      display);
				// Codes keep the concept order of the resource; nested child concepts are not
				// visited, only the top-level list.
				Code.setAttribute("codingScheme", handleCodingSchemeValue(codingScheme));

				List<CodeSystem.ConceptPropertyComponent> properties = concept.getProperty();
				for (CodeSystem.ConceptPropertyComponent property : properties) {
					
					// Matrix-only properties. Here the property spelled Zulassungsnummer also
					// fills zulassungsnummer, while ZulassungsNummer below fills it for every code
					// system.
					if(isRelationMap) {
						if (property.getCode().equals("ImmunizationTarget-Code")) 	Code.setAttribute("immunizationtarget_code", property.getValueStringType().asStringValue());
						if (property.getCode().equals("Schema-Code")) 				Code.setAttribute("impfschemacode",  property.getValueStringType().asStringValue());
						if (property.getCode().equals("Dosis-Code")) 				Code.setAttribute("dosiskennung",  property.getValueStringType().asStringValue());
						if (property.getCode().equals("Zulassungsnummer")) 			Code.setAttribute("zulassungsnummer",  property.getValueStringType().asStringValue());
					}

					// The property codes are compared exactly, with no alternate spelling as in
					// the SVS path. If several properties map to one attribute, the one that comes
					// later replaces the earlier value.
					if (property.getCode().equals("Bezeichnung_Arzneispezialitaet_Zulassung")) 	Code.setAttribute("bezeichnung_arzneispezialitaet_zulassung",  property.getValueStringType().asStringValue());
					if (property.getCode().equals("Bezeichnung_Arzneispezialitaet_Zulassung")) 	Code.setAttribute("bezeichnung_arzneispezialitaet_zulassung",  property.getValueStringType().asStringValue());

																			
					if (property.getCode().equals("ZulassungsNummer")) 				Code.setAttribute("zulassungsnummer",  		 property.getValueStringType().asStringValue());
					if (property.getCode().equals("GroesseGewicht")) 				Code.setAttribute("groessegewicht",  		 property.getValueStringType().asStringValue());
					if (property.getCode().equals("ELGA_ImpfungIndikation_K_code")) Code.setAttribute("elga_impfungindikation_k_code", property.getValueStringType().asStringValue());

					// Maps ELGA_ImpfungIndikation_NN_code to elga_impfungindikation_NN_code for NN
					// from 01 to 19. For example, property ELGA_ImpfungIndikation_07_code sets
					// elga_impfungindikation_07_code.
					for (int x=1; x<20; x++) {
						String attribute = "elga_impfungindikation_";
						String attributeFhir = "ELGA_ImpfungIndikation_";
						if (x<10) {
							attribute+="0"+x+"_code";
							attributeFhir+="0"+x+"_code";
						} else {
							attribute+=x+"_code";
							attributeFhir+=x+"_code";
						}			

						if      (property.getCode().equals(attributeFhir)) Code.setAttribute(attribute, property.getValueStringType().asStringValue());
					}
					
					if (property.getCode().equals("ELGA_MedikationMengenart_code")) Code.setAttribute("elga_medikationmengenart_code", property.getValueStringType().asStringValue());
					if (property.getCode().equals("ELGA_whoATC_01_text")) 			Code.setAttribute("elga_whoatc_01_text", 			property.getValueStringType().asStringValue());
					if (property.getCode().equals("ELGA_whoATC_01_code")) 			Code.setAttribute("elga_whoatc_01_code", 	  		property.getValueStringType().asStringValue());
					
				}
				
				// Appended after all its properties are applied, one Code per top-level concept.
				valueSetElement.appendChild(Code);
				
			}
		}

		// Named from the title; as in the SVS path, equal titles overwrite earlier output.
		File cs = new File(target, displayName + ".xml");
		if (cs.exists()) cs.delete();
		System.out.println("Create " + cs.getAbsolutePath());
		serialize(ValueSetXml, cs);
	}

	/**
	 * Builds an empty in-memory document whose only node is a root element with the given name.
	 * Used for the shared summaries and for each per-file value set.
	 */
	public Document createDocument(String strRootNodeName) throws Exception {

		DocumentBuilderFactory objBuilderFactory = DocumentBuilderFactory.newInstance();
		// Element names are created without namespaces, matching the plain names used throughout.
		objBuilderFactory.setNamespaceAware(false);
		objBuilderFactory.setValidating(true);
		Document xmlDoc = objBuilderFactory.newDocumentBuilder().newDocument();
		Element elemRoot = xmlDoc.createElement(strRootNodeName);
		xmlDoc.appendChild(elemRoot);
		return xmlDoc;
	}

	/**
	 * Opens and parses one file into a DOM document, closing the stream even when parsing fails.
	 */
	public Document read(File f) throws Exception {
		DocumentBuilder builder = getDocumentBuilder();
		FileInputStream in = new FileInputStream(f);
		try {
			return builder.parse(in);
		} finally {
			in.close();
		}
	}

	/**
	 * A new factory and builder are made on each call, so no parser state is carried between
	 * files.
	 */
	private DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// no external entities or DTDs are resolved from the input files
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder b = factory.newDocumentBuilder();
		return b;
	}

	/**
	 * Writes the whole document to the file, creating or truncating it; the stream is closed even
	 * if serialization throws.
	 */
	private void serialize(Document document, File f) throws IOException {
		OutputStream os = new FileOutputStream(f);
		try {
			new XmlSerializer().serialize(document, os);
		} finally {
			if (os != null) os.close();
		}
	}
	
	/**
	 * Example with the flag set: urn:oid:1.2.40 becomes 1.2.40. null and empty values are returned
	 * unchanged, and so is every value when the flag is false.
	 */
	private String handleCodingSchemeValue(String value) {
		String codingScheme = value;
		// replace removes every occurrence of each text anywhere in the value, not only at the
		// start.
		if(removeUrnOidPrefix && value != null && ! value.isEmpty())
			codingScheme = value.replace("urn:uuid:", "").replace("urn:oid:", "");
		return codingScheme;
	}
	
}
