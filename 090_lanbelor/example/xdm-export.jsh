// README example: the XDM media export (XdmSubsetCreator, XdmExport) of the approved documents of patient P-100 at
// the XDS registry/repository on localhost:8112 (jshell -R-Dregistry=<url> for another), as the XDM export plug-in
// drives it: one subset per submission set, the media in target/xdm-media/, zipped to target/xdm-media.zip.
// Run: jshell --class-path "$CP" xdm-export.jsh
import com.lanbelor.exchange.out.xdm.*;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.metadata.*;
import com.lanbelor.xds.query.stored.*;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;

String registry = System.getProperty("registry", "http://localhost:8112/xds"), patient = "P-100^^^&1.2.40.0.34.99.111.1.3&ISO";
var log = new STLSoapSysOut();
var query = new XdsQualifiedQuery(new SoapEndpoint(registry, null), log);
var found = new ResultParser().parseAll(query.getDocumentsForPatientUnparsed(null, new DocumentEntryPatientId(patient), null, null, null, null,
		null, null, null, null, null, null, null, new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"}, null, null, null));
// the documents in their submission sets
var content = new PatientContent(patient);
var submissionSets = new java.util.HashSet<String>();
for (DocumentItem d : query.getDocumentsAndAssociations(null, found.getDocuments().stream().map(DocumentItem::getUUID).toArray(String[]::new), null, null))
	for (AssociationItem a : d.getAssociationItems())
		if (a.getAssociationType().endsWith(":HasMember") && submissionSets.add(a.getSource()))
			query.getSubmissionSetContents(null, a.getSource(), null, null, null, null).getDocuments().forEach(content::addDocument);
{
	XdmSubset[] subsets = new XdmSubsetCreator(new XdsStoredQuery(new SoapEndpoint(registry, null), log)).createSubset("README", content, null, log);
	new XdmExport(new XdmExportAuthor("Dr. Isabella Stern", "Klinikum Beispiel", "Hauptstrasse 1", "Wien")).exportSubmission(null, "target/xdm-media", subsets, null);
	System.out.println(subsets.length + " subset(s), " + content.getDocuments().size() + " document(s): " + new XdmExport().zipXdm("target/xdm-media", "target/xdm-media.zip"));
}
/exit
