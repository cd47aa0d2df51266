/*
 * Turns XML data into stored report files. Each create path builds or parses a DOM document and
 * hands it to create, which runs the template's XSL stylesheet from the class path and renders or
 * keeps the output. create then stores the bytes in the session's data store and records a
 * ReportMetadata. The reports list is the state that create, listReport and deleteReport share,
 * and each of them touches it only while holding the handler's monitor. Each public method runs
 * through an SHandlerExecRspRq wrapper's execBase, which calls the matching exec override.
 */
package com.lanbelor.ehr.base.plugin.reporting.handler;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.ehr.base.common.xds.XdsDocuments;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSServletExecStoreObjBase;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.reporting.ReportingEBPCfg;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportCreateRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportDeleteRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportFormat;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportMetadata;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplateRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplatesRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsReportReq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.transform.Transform;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The reporting: a report is its template's XSL stylesheet applied to the report's data (an XML document), the
 * XHTML it makes rendered as PDF (format PDF) or kept as it is (format XML), stored in the session's data store and
 * loaded through the loader servlet. The print form of a document gets as data
 * {@code <Report><Patient .../><Document ...>the document's XML content</Document></Report>}. The handler keeps the
 * reports of its session, which the list and the deletion work on.
 */
public class ReportingHandler extends EhrBasePluginHandler<ReportingEBPCfg>
{
	public static final String HANDLER_NAME = "ReportingHandler";

	/**
	 * Metadata of the reports stored in this session, in creation order, guarded by the handler's
	 * monitor.
	 */
	private final List<ReportMetadata> reports = new ArrayList<>();

	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	/**
	 * Answers the templates whose "group" attribute equals the requested group's enum name, as
	 * {display, key} pairs in the iteration order of the configuration's template map.
	 */
	private SHandlerExecRspRq<ReportTemplatesRsp, ReportTemplateRq> getReportTemplatesExec = new SHandlerExecRspRq<ReportTemplatesRsp, ReportTemplateRq>(this, "getReportTemplates") {
		@Override
		protected ReportTemplatesRsp exec(ReportTemplateRq rq, STLSoap t) throws Exception {
			List<String[]> templates = new ArrayList<>();
			// With no group in the request the condition fails for every template, so the answer
			// is an empty array rather than an error.
			for (COB template : getCfg().getTemplates().values())
				if (rq.getTemplateGroup() != null && rq.getTemplateGroup().name().equals(template.getAttrVal("group")))
					templates.add(new String[] { template.getDisplay(), template.getKey() });
			t.info("templates of group " + rq.getTemplateGroup() + ": " + templates.size());
			// toArray with a zero-length array gives a String[][] sized to the list, e.g. two
			// matches give a two-by-two array.
			return new ReportTemplatesRsp(templates.toArray(new String[0][]));
		}
	};

	public ReportTemplatesRsp getReportTemplates(ReportTemplateRq rq, STLSoap t) throws EhrException
	{
		return getReportTemplatesExec.execBase(rq, t);
	}

	/**
	 * Builds the print form's data document from the request's patient and document, then reports
	 * it with the request's template.
	 */
	private SHandlerExecRspRq<ReportRsp, XdsReportReq> createPrintFormExec = new SHandlerExecRspRq<ReportRsp, XdsReportReq>(this, "createPrintForm") {
		@Override
		protected ReportRsp exec(XdsReportReq rq, STLSoap t) throws Exception {
			// Without a connection context, the document retrieval below gets null as its context.
			return exec(rq, null, t);
		}

		@Override
		protected ReportRsp exec(XdsReportReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			// A fresh document whose root Report takes a Patient child and a Document child, each
			// only when the request holds it, so the stylesheet must cope with either being
			// absent.
			Document data = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element report = (Element) data.appendChild(data.createElement("Report"));
			EhrPatientClientDto patient = rq.getRequestData();
			if (patient != null)
			{
				Element p = (Element) report.appendChild(data.createElement("Patient"));
				// setAttr drops absent values, so a patient without a birth date gives a Patient
				// element without birthDate.
				setAttr(p, "familyName", patient.getFamilyName());
				setAttr(p, "givenName", patient.getGivenName());
				setAttr(p, "birthDate", patient.getBirthdate());
				setAttr(p, "sex", patient.getSex());
			}
			DocumentClientDto document = rq.getDocument();
			if (document != null)
			{
				Element d = (Element) report.appendChild(data.createElement("Document"));
				setAttr(d, "uniqueId", document.getUniqueId());
				setAttr(d, "title", document.getName());
				setAttr(d, "creationTime", document.getCreationTime());
				// The retrieved bytes go through the restricted parser below, so the stored
				// document must be well-formed XML, and a non-XML document fails here.
				Document content = parse(new ByteArrayInputStream(XdsDocuments.retrieve(getSession(), document, connectionContext, t)));
				// importNode with a deep copy is needed because DOM does not allow appending a
				// node owned by another document; the whole content root lands under Document.
				d.appendChild(data.importNode(content.getDocumentElement(), true));
			}
			// A null format makes create fall back to the configured format.
			return create(rq.getReportTemplate(), null, data, t);
		}
	};

	/**
	 * Shares its name with the other createReport and is told apart by the request type; this one
	 * serves the print form of an XDS document.
	 */
	public ReportRsp createReport(XdsReportReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return createPrintFormExec.execBase(rq, connectionContext, t);
	}

	private SHandlerExecRspRq<ReportRsp, ReportCreateRq> createReportExec = new SHandlerExecRspRq<ReportRsp, ReportCreateRq>(this, "createReport") {
		@Override
		protected ReportRsp exec(ReportCreateRq rq, STLSoap t) throws Exception {
			// The data arrives as an XML string, which is read through a StringReader and the same
			// restricted parser, then reported in the requested format.
			return create(rq.getReportTemplate(), rq.getFormat(), parse(new InputSource(new StringReader(rq.getData()))), t);
		}
	};

	public ReportRsp createReport(ReportCreateRq rq, STLSoap t) throws EhrException
	{
		return createReportExec.execBase(rq, t);
	}

	/**
	 * Hands back a copy made under the monitor, so the caller can iterate it while other calls add
	 * or remove reports.
	 */
	public synchronized ReportListRsp listReport()
	{
		return new ReportListRsp(new ArrayList<>(reports));
	}

	private SHandlerExecRspRq<ReportListRsp, ReportDeleteRq> deleteReportExec = new SHandlerExecRspRq<ReportListRsp, ReportDeleteRq>(this, "deleteReport") {
		@Override
		protected ReportListRsp exec(ReportDeleteRq rq, STLSoap t) throws Exception {
			// The same session data store that create stored into; each removal uses its session
			// area and the report id, which is the store id.
			DataStoreEBPAccess dataStore = (DataStoreEBPAccess) getSession().getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);
			synchronized (ReportingHandler.this)
			{
				for (String id : rq.getReportIds())
				{
					// An unknown id throws and ends the request; reports already removed for
					// earlier ids of the same request stay removed.
					ReportMetadata report = reports.stream().filter(r -> r.getId().equals(id)).findFirst()
							.orElseThrow(() -> new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "no report " + id));
					// The entry leaves the data store before it leaves the list, so if removeData
					// throws, its metadata stays listed.
					dataStore.removeData(new SDSRemoveRq(dataStore.getSessionArea(), id), t);
					reports.remove(report);
				}
			}
			// Answers with the reports left after the deletion, as a fresh copy.
			return listReport();
		}
	};

	public ReportListRsp deleteReport(ReportDeleteRq rq, STLSoap t) throws EhrException
	{
		return deleteReportExec.execBase(rq, t);
	}

	/**
	 * The report of the template (a key of the configuration's templates) for the data, in the format given (none:
	 * the configured one), stored in the session's data store and kept in the session's reports.
	 */
	private ReportRsp create(String templateKey, ReportFormat format, Document data, STLSoap t) throws Exception
	{
		ReportingEBPCfg cfg = getCfg();
		// A null key skips the map lookup, so a null key and an unknown key both end in the same
		// PLUGIN_EXECUTE error.
		COB template = templateKey == null ? null : cfg.getTemplates().get(templateKey);
		if (template == null)
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "unknown report template " + templateKey);
		if (format == null)
			format = cfg.getFormat();
		// The path is the configured resource directory, a slash and the template's fileName
		// attribute, e.g. directory "reports" and fileName "print.xsl" give "reports/print.xsl",
		// which is loaded through the class loader.
		String stylesheet = cfg.getResourceDir() + "/" + template.getAttrValNotNull("fileName");
		t.info("report of template " + templateKey + " (" + stylesheet + ") as " + format);

		ByteArrayOutputStream xhtml = new ByteArrayOutputStream();
		// try-with-resources closes the stylesheet stream even when compiling or transforming
		// fails.
		try (InputStream xsl = ReportingHandler.class.getClassLoader().getResourceAsStream(stylesheet))
		{
			// A missing stylesheet resource is a configuration error (PLUGIN_CFG), unlike an
			// unknown template key, which is an execution error.
			if (xsl == null)
				throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "no stylesheet " + stylesheet);
			// A new factory and transformer are made per report; the DOM data goes in and the
			// serialized output collects in memory.
			TransformerFactory.newInstance().newTransformer(new StreamSource(xsl)).transform(new DOMSource(data), new StreamResult(xhtml));
		}
		byte[] bytes;
		String fileExt;
		// Only PDF and XML produce a file; the XLS and XLSX values reach the last branch and
		// throw.
		if (format == ReportFormat.PDF)
		{
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			new Transform().transformHtmlToPdf(new ByteArrayInputStream(xhtml.toByteArray()), null, "UTF-8", pdf);
			bytes = pdf.toByteArray();
			fileExt = "pdf";
		}
		else if (format == ReportFormat.XML)
		{
			// Format XML keeps the stylesheet's output bytes unchanged.
			bytes = xhtml.toByteArray();
			fileExt = "xml";
		}
		else
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "no report in format " + format);

		DataStoreEBPAccess dataStore = (DataStoreEBPAccess) getSession().getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);
		// Stored with the format's MIME type and a file name made from the template key and the
		// extension, e.g. key "print" in PDF gives "print.pdf".
		SDSServletExecStoreObjBase stored = new SDSServletExecStoreObjBase(bytes, format.getMimeType(), templateKey + "." + fileExt);
		SDSStoreRsp storeRsp = dataStore.storeData(new SDSStoreRq(dataStore.getSessionArea(), stored, new SDSMemBehavior(), null), t);
		// The loader URI is where the client fetches the file; it is built from the store
		// response, the session area and the extension.
		String loaderUri = storeRsp.createLoaderUri(dataStore.getSessionArea(), fileExt, false);
		synchronized (this)
		{
			// The store id becomes the report id that deleteReport looks up, and type is the
			// template key. The creation time is the default time zone's local time as fourteen
			// digits, from year down to second.
			reports.add(new ReportMetadata(storeRsp.getStoreID(), template.getAttrVal("group", templateKey), templateKey,
					new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), format, loaderUri));
		}
		return new ReportRsp(loaderUri);
	}

	private static Document parse(InputStream in) throws Exception
	{
		// Wraps the stream so that both inputs share one parser setup.
		return parse(new InputSource(in));
	}

	private static Document parse(InputSource in) throws Exception
	{
		// Namespace-aware, with secure processing on and external general entities, external
		// parameter entities, external DTD loading, XInclude and entity expansion off, so a
		// DOCTYPE in the input does not make the parser fetch outside files.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(in);
	}

	private static void setAttr(Element element, String name, String value)
	{
		// Leaves the attribute out when the value is null instead of writing it.
		if (value != null)
			element.setAttribute(name, value);
	}
}
