/*
 * Builds, merges, fetches and describes CDA XML documents for an EHR plugin, and produces XDS
 * submission metadata for them. Each operation is published as an SHandlerExecRspRq field whose
 * two exec overloads forward to a private method; the overload without a connection context passes
 * null. Most creation methods resolve a locale and country code (request first, then the session
 * user, then CdaEBPCfg), take defaults from the configuration, build a DOM through a document
 * class and serialize it with XmlSerializer into the response bytes. Template-based creation
 * instead loads an XML text file and fills ${...} placeholders through the replaceValue overloads,
 * in a fixed order because the organization step sets fields that the user step reads. The only
 * field the class changes after construction is facilityMapping, which stays loaded between calls.
 */
package com.lanbelor.ehr.base.plugin.cda.handler;

import com.lanbelor.cda.admission.AdmissionDocument;
import com.lanbelor.cda.ap.ape.APEDocument;
import com.lanbelor.cda.ap.aphp.APHPDocument;
import com.lanbelor.cda.ap.apl.APLDocument;
import com.lanbelor.cda.ap.aps.APSDocument;
import com.lanbelor.cda.base.data.CdaType;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.bppc.BPPCDocument;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.cda.ccd.base.CCDDocument;
import com.lanbelor.cda.ccd.c32.C32Document;
import com.lanbelor.cda.ccd.crd.CRDocument;
import com.lanbelor.cda.ccd.dsc.DSCDocument;
import com.lanbelor.cda.convert.CdaConverter;
import com.lanbelor.cda.edes.ctnn.CompositeTriageNursingNote;
import com.lanbelor.cda.edes.edpn.EDPhysicianNote;
import com.lanbelor.cda.edes.edr.EDReferralSummary;
import com.lanbelor.cda.edes.nn.NursingNote;
import com.lanbelor.cda.edes.tn.TriageNote;
import com.lanbelor.cda.elga.dir.DiagnosticImagingReport;
import com.lanbelor.cda.eppc.EPPCDocument;
import com.lanbelor.cda.ic.ImmunizationContent;
import com.lanbelor.cda.lab.LabDocument;
import com.lanbelor.cda.ldhp.LDHPDocument;
import com.lanbelor.cda.lds.LDSDocument;
import com.lanbelor.cda.level1.CdaLevel1Document;
import com.lanbelor.cda.level3.CdaLevel3Document;
import com.lanbelor.cda.mds.MDSDocument;
import com.lanbelor.cda.pharm.dis.DispensationDocument;
import com.lanbelor.cda.pharm.padv.PharmAdviceDocument;
import com.lanbelor.cda.pharm.pre.PrescriptionDocument;
import com.lanbelor.cda.prphca.PRPHCaDocument;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.cda.visit.OutPatientVisitSummary;
import com.lanbelor.cda.xdsms.discharge.DischargeSummary;
import com.lanbelor.cda.xdsms.referral.ReferralSummary;
import com.lanbelor.cda.xphr.extract.XPHRExtractDocument;
import com.lanbelor.cda.xphr.update.XPHRUpdateDocument;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.config.MultiEBP;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCfg;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaEppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaEppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLabCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLabCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLevel1CreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLevel1CreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataAppendRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataAppendRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaRetrieveRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaRetrieveRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaSet;
import com.lanbelor.ehr.base.plugin.cda.data.CdaTemplateRq;
import com.lanbelor.ehr.base.plugin.cda.merge.CdaMerge;
import com.lanbelor.ehr.base.plugin.cda.metadata.XdsMetadata;
import com.lanbelor.ehr.base.plugin.login.handler.SamlAssertionUserImpl;
import com.lanbelor.ehr.base.plugin.pdqconsumer.mapper.EhrPatValidator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translation.Translation;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.util.OIDFactory;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;

import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.ProcessingInstruction;

/**
 * Handler whose configuration type is CdaEBPCfg. Every public getter returns one of the exec
 * wrapper objects below, and the private methods those wrappers call share getSession() and
 * getCfg() from the base class.
 */
public class CdaHandler extends EhrBasePluginHandler<CdaEBPCfg>  
{     
	public static final String HANDLER_NAME = "CdaHandler";

	/**
	 * Identifier for the handler.
	 */
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	/**
	 * Facility mapping scheme set. createCdaOrganizationData loads it on first use and every later
	 * template call on this handler instance reuses it; null means it has not been loaded yet.
	 */
	private SchemeSet facilityMapping = null;
	
	/**
	 * Exec wrapper for BPPC creation. The overload without a connection context forwards a null
	 * context, which createBPPC accepts because it never reads that argument.
	 */
	private SHandlerExecRspRq<CdaBppcCreationRsp, CdaBppcCreationRq> createBPPC =
		new SHandlerExecRspRq<CdaBppcCreationRsp, CdaBppcCreationRq>(this, "createBPPC")
		{
		@Override
		protected CdaBppcCreationRsp exec(CdaBppcCreationRq rq, STLSoap log) throws Exception
		{ return CdaHandler.this.createBPPC(rq, (EhrBasePluginConnectionContext)null, log); }

		@Override
		protected CdaBppcCreationRsp exec(CdaBppcCreationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
		{ return CdaHandler.this.createBPPC(rq, connectionContext, log); }
		};

	/**
	 * Entry point through which the plugin framework reaches the BPPC operation; it returns the
	 * same wrapper instance on every call.
	 */
	public SHandlerExecRspRq<CdaBppcCreationRsp, CdaBppcCreationRq> getCreateBPPCExec()
	{ return createBPPC; }

    /**
     * Creates a BPPC consent document as XML bytes. The policy list check runs before the log part
     * starts, so a null or empty list fails without a start/stop pair in the log. The document is
     * structured (built from a Level 2 configuration) unless content is supplied, either as a file
     * or an upload ID, together with a media type; in that case the content is embedded as a
     * scanned document. The response carries the BPPC format code from configuration in both
     * cases.
     */
    private CdaBppcCreationRsp createBPPC(CdaBppcCreationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
    	if ((rq.getBPPCPolicyList() == null) || (rq.getBPPCPolicyList().size() <= 0))
    	{ throw new Exception("There has to be at least one BPPCPolicy in the List to create a valid BPPC document."); }

        // startPart is paired with stopActPart in the finally block, so any return or exception
        // after this point closes the log part.
        log.startPart(this.getClass(),"createBPPC");
        try 
        {
        Document xmlBPPCDocument = null;
		String strFormatCode = null;

    	log.info("getUser");
		// The cast requires the session user to be a SamlAssertionUserImpl; any other user type
		// raises ClassCastException before any document work starts.
		SamlAssertionUserImpl samlUser = (SamlAssertionUserImpl)this.getSession().getUsr();
		SpiritUserClientDto objUser = samlUser.getUser();

		//Use the request's locale if non empty, else the session user's locale, else the CdaEBPCfg locale
		String strLocale = "";
		String strCountryCode = "";
		// A non-empty request locale wins, and its country comes from Translation. Otherwise the
		// session user's Locale is used, and its own country is taken when set: a Locale with
		// language de and country AT gives strLocale "de_AT" and strCountryCode "AT". The
		// CdaEBPCfg locale applies only when the session has no usable locale.
		if ((rq.getLocale() != null) && (!rq.getLocale().equals("")))
		{ strLocale = rq.getLocale();
		strCountryCode = Translation.getCountryFromLocale(strLocale); }
		else
		{
			if (this.getSession() != null && this.getSession().getUsr() != null
					&& this.getSession().getUsr().getLocale() != null && this.getSession().getUsr().getLocale().toString() != null 
					&& !(this.getSession().getUsr().getLocale().toString().equals("")))
	        {        	
				strLocale = this.getSession().getUsr().getLocale().toString();
		        if (this.getSession().getUsr().getLocale().getCountry() != null 
				        && !(this.getSession().getUsr().getLocale().getCountry().equals("")))
		        { strCountryCode = this.getSession().getUsr().getLocale().getCountry(); }
		        else
		        { strCountryCode = Translation.getCountryFromLocale(strLocale); }
	        }
	        else
	        {
				strLocale = this.getCfg().getLocale();
		        strCountryCode = Translation.getCountryFromLocale(strLocale);	        
	        }
	        
	        // Only the fallback paths can produce an empty locale, so the check sits inside this
	        // branch; a request locale has already been tested as non-empty.
	        if ((strLocale == null) || (strLocale.equals("")))
	        { throw new Exception("Unable to resolve locale in BPPC!"); }
		}
       	log.info("createCDA: Locale=" + strLocale + ", CountryCode=" + strCountryCode);	        

       	// Title and type code come only from the BPPC configuration. The request cannot override
       	// them, unlike the confidentiality code below.
       	String strTitle = this.getCfg().getBPPC().getTitle();
       	String strTypeCode = this.getCfg().getBPPC().getTypeCode();

       	String strConfidentialityCode = "";
	    if (rq.getConfidentialityCode() != null && !(rq.getConfidentialityCode().equals("")))
		{ strConfidentialityCode = rq.getConfidentialityCode(); } 
		else
		{ strConfidentialityCode = this.getCfg().getBPPC().getConfidentialityCode(); }
	    
        log.info("setDefaultPolicyCodeSystem");
        // The configured code system OID and name are handed to CdaUtilities.setPolicyCodeSystem
        // for every policy in the request before the document is built.
        String strPolicyCodeSystem = this.getCfg().getBPPC().getPolicyCodeSystem();
        String strPolicyCodeSystemName = this.getCfg().getBPPC().getPolicyCodeSystemName();
        
        for (BPPCPolicy objBPPCPolicy : rq.getBPPCPolicyList())
        { CdaUtilities.setPolicyCodeSystem(objBPPCPolicy, strPolicyCodeSystem, strPolicyCodeSystemName); }

    	 // Chooses the structured document when there is neither a file nor a non-empty upload ID,
    	 // or when the media type is missing or empty. For example, a request with file null,
    	 // fileID "f1" and mediaType "application/pdf" fails this test and goes to the scanned
    	 // branch, which then loads the upload.
    	 if (((rq.getFile() == null) && ((rq.getFileID() == null) || (rq.getFileID().length() == 0))) || (rq.getMediaType() == null) || (rq.getMediaType().equals("")))
        {
	       	String strLevel2Config = "";
	        // The request's Level 2 configuration overrides the configured one only when it is
	        // non-empty.
	        if ((rq.getLevel2Config() != null) && (!rq.getLevel2Config().equals("")))
	        { strLevel2Config = rq.getLevel2Config(); }
	        else
	        { strLevel2Config = this.getCfg().getBPPC().getLevel2Configuration(); }
	        
	    	log.info("createBPPC");
	        BPPCDocument objBPPCDocument = new BPPCDocument(objUser, rq.getPatient(), strCountryCode, strLocale, strTypeCode, strTitle, strConfidentialityCode, rq.getBPPCPolicyList(), strLevel2Config);
	        xmlBPPCDocument = objBPPCDocument.getCda();
	        strFormatCode = this.getCfg().getBPPC().getFormatCode();
        }
    	else
    	{
	       	log.info("createBPPC-ScannedDocument");

	       	// An upload ID replaces any file bytes already in the request. The named file under
	       	// XdsSrcUploadedFiles is read in 64 KiB chunks and stored with rq.setFile, so after
	       	// this call the request object holds the uploaded content.
	       	if (rq.getFileID() != null)
			{
				File docFile = FileSystemUtil.createDirAndOrFile("XdsSrcUploadedFiles", rq.getFileID());
				// A missing upload file is reported as an EhrException with code XDSSRC, not as a
				// plain exception, after the missing name is logged.
				if (!docFile.exists())
				{ log.info("CdaHandler.createBPPC: fileID != null but File " + rq.getFileID() + " not found"); throw new EhrException(EhrExceptionCode.XDSSRC,"FILE_NOT_FOUND_IN_UPLOAD_DIR"); } 
				
				FileInputStream fin = new FileInputStream(docFile);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] buffer = new byte[65536];
				int bytes = 0;
				while ((bytes = fin.read(buffer)) != -1)
				{ bout.write(buffer,0,bytes); }
				fin.close();
				bout.close();
				rq.setFile(bout.toByteArray());
       		}
	        
           	BPPCDocument objBPPCDocument = new BPPCDocument(objUser, rq.getPatient(), strCountryCode, strLocale, strTypeCode, strTitle, strConfidentialityCode, rq.getBPPCPolicyList(), rq.getFile(), rq.getMediaType());
	        xmlBPPCDocument = objBPPCDocument.getCda();
	        strFormatCode = this.getCfg().getBPPC().getFormatCode();
       	}
    	 
        log.info("convertDocumentToBytes");
    	// Serializes the DOM into an in-memory buffer. The response labels the bytes text/xml and
    	// adds the format code chosen in the branch above.
    	ByteArrayOutputStream objBppcStream = new ByteArrayOutputStream();
    	XmlSerializer objXmlSerializer = new XmlSerializer();
    	objXmlSerializer.serialize(xmlBPPCDocument, objBppcStream);

    	return new CdaBppcCreationRsp(objBppcStream.toByteArray(), "text/xml", strFormatCode);

        }
        finally
        { log.stopActPart(); }
    } 

	/**
	 * Exec wrapper for lab document creation. It follows the same forwarding pattern as
	 * createBPPC, with a null context passed from the context-free overload.
	 */
	private SHandlerExecRspRq<CdaLabCreationRsp, CdaLabCreationRq> createLab =
		new SHandlerExecRspRq<CdaLabCreationRsp, CdaLabCreationRq>(this, "createLab")
		{
		@Override
		protected CdaLabCreationRsp exec(CdaLabCreationRq rq, STLSoap log) throws Exception
		{ return CdaHandler.this.createLab(rq, (EhrBasePluginConnectionContext)null, log); }

		@Override
		protected CdaLabCreationRsp exec(CdaLabCreationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
		{ return CdaHandler.this.createLab(rq, connectionContext, log); }
		};

	public SHandlerExecRspRq<CdaLabCreationRsp, CdaLabCreationRq> getCreateLabExec()
	{ return createLab; }

    /**
     * Creates a lab CDA from the CdaSet configured for CdaType.XDLab. There is no precondition
     * check. Type code and title always come from that CdaSet, while the confidentiality code and
     * the Level 2 configuration can be overridden by non-empty request values.
     */
    private CdaLabCreationRsp createLab(CdaLabCreationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        log.startPart(this.getClass(),"createLab");
        try 
        {
        Document xmlLabCDocument = null;

		log.info("getUser");
		SamlAssertionUserImpl samlUser = (SamlAssertionUserImpl)this.getSession().getUsr();
		SpiritUserClientDto objUser = samlUser.getUser();
		
    	//Use the request's locale if non empty, else the session user's locale, else the CdaEBPCfg locale
		String strLocale = "";
		String strCountryCode = "";
		if ((rq.getLocale() != null) && (!rq.getLocale().equals("")))
		{ strLocale = rq.getLocale();
		strCountryCode = Translation.getCountryFromLocale(strLocale); }
		else
		{
			if (this.getSession() != null && this.getSession().getUsr() != null
					&& this.getSession().getUsr().getLocale() != null && this.getSession().getUsr().getLocale().toString() != null 
					&& !(this.getSession().getUsr().getLocale().toString().equals("")))
	        {        	
				strLocale = this.getSession().getUsr().getLocale().toString();
		        if (this.getSession().getUsr().getLocale().getCountry() != null 
				        && !(this.getSession().getUsr().getLocale().getCountry().equals("")))
		        { strCountryCode = this.getSession().getUsr().getLocale().getCountry(); }
		        else
		        { strCountryCode = Translation.getCountryFromLocale(strLocale); }
	        }
	        else
	        {
				strLocale = this.getCfg().getLocale();
		        strCountryCode = Translation.getCountryFromLocale(strLocale);	        
	        }
	        
	        if ((strLocale == null) || (strLocale.equals("")))
	        { throw new Exception("Unable to resolve locale in Lab!"); }
		}
       	log.info("createCDA: Locale=" + strLocale + ", CountryCode=" + strCountryCode);	        
       
		// The CdaSet is looked up by the enum name of CdaType.XDLab. Its format code is also
		// returned in the response at the end.
		CdaSet objCdaSet = this.getCfg().getCdaSet(CdaType.XDLab.toString());
       	
		String strConfidentialityCode = rq.getConfidentialityCode();
		if ((strConfidentialityCode == null) || (strConfidentialityCode.equals("")))
		{ strConfidentialityCode = objCdaSet.getConfidentialityCode(); } 

     	// A file together with a non-empty media type yields a lab document that wraps that
     	// content. Otherwise a structured one is built from the speciality and the Level 2
     	// configuration. In both cases the author is a new MedicalPerson stamped with the current
     	// time, and the user's login organisation is passed along.
     	if ((rq.getFile() != null) && (rq.getMediaType() != null) && (!rq.getMediaType().equals("")))
		{
        	log.info("createLabLevel1");
	        LabDocument objCdaLevel1Document = new LabDocument(strCountryCode, objCdaSet.getTypeCode(), objCdaSet.getTitle(), strConfidentialityCode, strLocale, rq.getPatient(), new MedicalPerson(Calendar.getInstance().getTime(), objUser), objUser.getLoginOrganisation(), rq.getRelatedDocument(), rq.getEncounter(), rq.getFile(), rq.getMediaType());                            
	        xmlLabCDocument = objCdaLevel1Document.getCda();
		} 
		else 
		{
			String strLevel2Config = rq.getLevel2Config();
			if ((strLevel2Config == null) || (strLevel2Config.equals("")))
			{ strLevel2Config = objCdaSet.getLevel2Configuration(); }

        	log.info("createLab");
	        LabDocument objLabDocument = new LabDocument(strCountryCode, objCdaSet.getTypeCode(), objCdaSet.getTitle(), strConfidentialityCode, strLocale, rq.getPatient(), new MedicalPerson(Calendar.getInstance().getTime(), objUser), objUser.getLoginOrganisation(), rq.getRelatedDocument(), rq.getEncounter(), rq.getSpeciality(), strLevel2Config);                            
	        xmlLabCDocument = objLabDocument.getCda();
		}
       
        log.info("convertDocumentToBytes");
    	ByteArrayOutputStream objLabStream = new ByteArrayOutputStream();
    	XmlSerializer objXmlSerializer = new XmlSerializer();
    	objXmlSerializer.serialize(xmlLabCDocument, objLabStream);
  	
    	return new CdaLabCreationRsp(objLabStream.toByteArray(), "text/xml", objCdaSet.getFormatCode());
       
        }
        finally
        { log.stopActPart(); }
    }
    
	/**
	 * Exec wrapper for generic Level 1 creation, using the same forwarding pattern as the other
	 * wrappers.
	 */
	private SHandlerExecRspRq<CdaLevel1CreationRsp, CdaLevel1CreationRq> createCdaLevel1 =
		new SHandlerExecRspRq<CdaLevel1CreationRsp, CdaLevel1CreationRq>(this, "createCdaLevel1")
		{
		@Override
		protected CdaLevel1CreationRsp exec(CdaLevel1CreationRq rq, STLSoap log) throws Exception
		{ return CdaHandler.this.createCdaLevel1(rq, (EhrBasePluginConnectionContext)null, log); }

		@Override
		protected CdaLevel1CreationRsp exec(CdaLevel1CreationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
		{ return CdaHandler.this.createCdaLevel1(rq, connectionContext, log); }
		};

	public SHandlerExecRspRq<CdaLevel1CreationRsp, CdaLevel1CreationRq> getCreateCdaLevel1Exec()
	{ return createCdaLevel1; }

	/**
	 * Creates a generic Level 1 CDA around request-supplied content. Type code, title, template
	 * IDs and MIME type are taken from the request as given, with no configuration defaults. Only
	 * the confidentiality code falls back to CdaEBPCfg.getLvl1confidentialityCode().
	 */
	private CdaLevel1CreationRsp createCdaLevel1(CdaLevel1CreationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        log.startPart(this.getClass(),"createCdaLevel1");
        try 
        {
        Document xmlCdaLevel1Document = null;

    	log.info("getUser");
		SamlAssertionUserImpl samlUser = (SamlAssertionUserImpl)this.getSession().getUsr();
		SpiritUserClientDto objUser = samlUser.getUser();

		//Use the request's locale if non empty, else the session user's locale, else the CdaEBPCfg locale
		String strLocale = "";
		String strCountryCode = "";
		if ((rq.getLocale() != null) && (!rq.getLocale().equals("")))
		{ strLocale = rq.getLocale();
		strCountryCode = Translation.getCountryFromLocale(strLocale); }
		else
		{
			if (this.getSession() != null && this.getSession().getUsr() != null
					&& this.getSession().getUsr().getLocale() != null && this.getSession().getUsr().getLocale().toString() != null 
					&& !(this.getSession().getUsr().getLocale().toString().equals("")))
	        {        	
				strLocale = this.getSession().getUsr().getLocale().toString();
		        if (this.getSession().getUsr().getLocale().getCountry() != null 
				        && !(this.getSession().getUsr().getLocale().getCountry().equals("")))
		        { strCountryCode = this.getSession().getUsr().getLocale().getCountry(); }
		        else
		        { strCountryCode = Translation.getCountryFromLocale(strLocale); }
	        }
	        else
	        {
				strLocale = this.getCfg().getLocale();
		        strCountryCode = Translation.getCountryFromLocale(strLocale);	        
	        }
	        
	        if ((strLocale == null) || (strLocale.equals("")))
	        { throw new Exception("Unable to resolve locale in CDA Lv1!"); }
		}
       	log.info("createCDA: Locale=" + strLocale + ", CountryCode=" + strCountryCode);	        

		String strConfidentialityCode = rq.getConfidentialityCode();
		if ((strConfidentialityCode == null) || (strConfidentialityCode.equals("")))
		{ strConfidentialityCode = this.getCfg().getLvl1confidentialityCode(); }

    	log.info("createCdaLevel1");
        CdaLevel1Document objCdaLevel1Document = new CdaLevel1Document(objUser, rq.getPatient(), rq.getTemplateIdList(), strCountryCode, strLocale, rq.getTypeCode(), rq.getTitle(), strConfidentialityCode, rq.getFile(), rq.getMimeType());    	
        xmlCdaLevel1Document = objCdaLevel1Document.getCda();

        log.info("convertDocumentToBytes");
    	ByteArrayOutputStream objCdaLevel1Stream = new ByteArrayOutputStream();
    	XmlSerializer objXmlSerializer = new XmlSerializer();
    	objXmlSerializer.serialize(xmlCdaLevel1Document, objCdaLevel1Stream);
  	
    	return new CdaLevel1CreationRsp(objCdaLevel1Stream.toByteArray(), "text/xml");
        }
        finally
        { log.stopActPart(); }
    }

	/**
	 * Exec wrapper for merging several CDAs into one.
	 */
	private SHandlerExecRspRq<CdaMergeRsp, CdaMergeRq> mergeCDAs =
		new SHandlerExecRspRq<CdaMergeRsp, CdaMergeRq>(this, "mergeCDAs")
		{
		@Override
		protected CdaMergeRsp exec(CdaMergeRq rq, STLSoap log) throws Exception
		{ return CdaHandler.this.mergeCDAs(rq, (EhrBasePluginConnectionContext)null, log); }

		@Override
		protected CdaMergeRsp exec(CdaMergeRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
		{ return CdaHandler.this.mergeCDAs(rq, connectionContext, log); }
		};

	public SHandlerExecRspRq<CdaMergeRsp, CdaMergeRq> getMergeCDAsExec()
	{ return mergeCDAs; }
    
	/**
	 * Merges several CDA byte arrays into one document. It resolves only a language code, not a
	 * full locale: the request value first, then the session user's Locale language, then the
	 * language of the configured locale. The merge configuration follows the same
	 * request-over-configuration rule.
	 */
	private CdaMergeRsp mergeCDAs(CdaMergeRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        log.startPart(this.getClass(),"mergeCDAs");
        try 
        {
		//Use the request's language if non empty, else the session user's language, else the CdaEBPCfg locale's language
        String strLanguageCode = "";
		if ((rq.getLanguageCode() != null) && (!rq.getLanguageCode().equals("")))
		{ strLanguageCode = rq.getLanguageCode(); }
		else
		{
			if (this.getSession() != null && this.getSession().getUsr() != null
					&& this.getSession().getUsr().getLocale() != null
					&& this.getSession().getUsr().getLocale().getLanguage() != null 
					&& !(this.getSession().getUsr().getLocale().getLanguage().equals("")))
	        {        	
				strLanguageCode = this.getSession().getUsr().getLocale().getLanguage();
	        }
	        else
	        { strLanguageCode = Translation.getLanguageFromLocale(this.getCfg().getLocale()); }
	        if ((strLanguageCode == null) || (strLanguageCode.equals("")))
	        { throw new Exception("Unable to resolve language in CDA-merge!"); }
		}
       	log.info("createCDA: Language=" + strLanguageCode);	        

       	String strMergeConfig = "";
       	if ((rq.getMergeConfig() != null) && (!rq.getMergeConfig().equals("")))
		{ strMergeConfig = rq.getMergeConfig(); }
		else
		{ strMergeConfig = this.getCfg().getMergeConfiguration(); }

       	log.info("convertDocListToXML");
		// Each byte array is parsed into a DOM before merging. A parse failure in any one of them
		// aborts the whole merge with that exception.
		ArrayList<Document> objDocumentList = convertDocumentList(rq.getDocumentList());
        
		CdaMerge objCdaMerge = new CdaMerge();
		
		log.info("mergeCDAs");
		// Effective time and ID are set after mergeCdaDocuments on the same CdaMerge instance,
		// before the merged document is taken out and serialized.
		objCdaMerge.mergeCdaDocuments(objDocumentList, strMergeConfig, strLanguageCode);
		objCdaMerge.setEffectiveTime();
		objCdaMerge.setId();
		
		Document xmlMergedCdaDocument = objCdaMerge.getMergedDocument();

        log.info("convertDocumentToBytes");
    	ByteArrayOutputStream objMergedCdaStream = new ByteArrayOutputStream();
    	XmlSerializer objXmlSerializer = new XmlSerializer();
    	objXmlSerializer.serialize(xmlMergedCdaDocument, objMergedCdaStream);

		return new CdaMergeRsp(objMergedCdaStream.toByteArray(), "text/xml");

        }
        finally
        { log.stopActPart(); }
    }

    /**
     * Parses each byte array with XmlCreator in list order. A null list gives an empty result
     * rather than an error: null gives [], and [a, b] gives [docA, docB].
     */
    private ArrayList<Document> convertDocumentList(ArrayList<byte[]> objConvertDocumentList) throws Exception
    {
    	ArrayList<Document> objDocumentList = new ArrayList<Document>();
    	if (objConvertDocumentList != null)
    	{
			for (int i = 0; i < objConvertDocumentList.size(); i++)
			{ objDocumentList.add(XmlCreator.createDocument(objConvertDocumentList.get(i))); }
    	}
		
		return objDocumentList;
	}
	
	/**
	 * Exec wrapper for metadata binding. createCdaTemplate also calls the private method it
	 * forwards to directly.
	 */
	private SHandlerExecRspRq<CdaMetadataBindingRsp, CdaMetadataBindingRq> getCdaMetadataBinding =
		new SHandlerExecRspRq<CdaMetadataBindingRsp, CdaMetadataBindingRq>(this, "getCdaMetadataBinding")
		{
		@Override
		protected CdaMetadataBindingRsp exec(CdaMetadataBindingRq rq, STLSoap log) throws Exception
		{ return CdaHandler.this.getCdaMetadataBinding(rq, (EhrBasePluginConnectionContext)null, log); }

		@Override
		protected CdaMetadataBindingRsp exec(CdaMetadataBindingRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
		{ return CdaHandler.this.getCdaMetadataBinding(rq, connectionContext, log); }
		};

	public SHandlerExecRspRq<CdaMetadataBindingRsp, CdaMetadataBindingRq> getCdaMetadataBindingExec()
	{ return getCdaMetadataBinding; }
	
	/**
	 * Builds XDS submission metadata for CDAs taken from up to three sources, added in this order:
	 * the request's byte arrays, an uploaded file under XdsSrcUploadedFiles, and a CDA string. All
	 * parsed documents go to one XdsMetadata built with the current user, and its submission is
	 * returned. Any source left null is skipped.
	 */
	private CdaMetadataBindingRsp getCdaMetadataBinding(CdaMetadataBindingRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        log.startPart(this.getClass(),"getCdaMetadataBinding");
        try 
        {
		log.info("getUser");
		SamlAssertionUserImpl samlUser = (SamlAssertionUserImpl)this.getSession().getUsr();
		SpiritUserClientDto objUser = samlUser.getUser();

		ArrayList<Document> objDocumentList = new ArrayList<Document>();

	    log.info("parseBytesToCda");
        if (rq.getDocumentList() != null)
        { for (byte[] byteCda : rq.getDocumentList())
        { objDocumentList.add(XmlCreator.createDocument(byteCda)); } }

        if (rq.getUploadFileID() != null)
        {
        	File f = FileSystemUtil.createDirAndOrFile("XdsSrcUploadedFiles", rq.getUploadFileID());
        	// The input stream is closed in the finally block, so a parse error still releases the
        	// file handle.
        	InputStream in = FileSystemUtil.streamFromFile(f);
        	try
        	{ objDocumentList.add(XmlCreator.createDocument(in)); }
        	finally
        	{ in.close(); }
        }

        if (rq.getCdaString() != null)
		{
			// String.getBytes() without an argument encodes with the platform default charset, so
			// how non-ASCII characters in the CDA string are parsed depends on that setting.
			Document doc = XmlCreator.createDocument(new ByteArrayInputStream(rq.getCdaString().getBytes()));
	       	objDocumentList.add(doc);
		}

		log.info("createMetadata");
        XdsMetadata objXdsMetadata = new XdsMetadata(objUser, objDocumentList);            
        return new CdaMetadataBindingRsp(objXdsMetadata.getSrcSubmission());

        }
        finally
        { log.stopActPart(); }
    }    
	
	/**
	 * Exec wrapper for creating metadata for a single CDA.
	 */
	private SHandlerExecRspRq<CdaMetadataCreationRsp, CdaMetadataCreationRq> createCdaMetadata =
		new SHandlerExecRspRq<CdaMetadataCreationRsp, CdaMetadataCreationRq>(this, "createCdaMetadata")
		{
		@Override
		protected CdaMetadataCreationRsp exec(CdaMetadataCreationRq rq, STLSoap log) throws Exception
		{ return CdaHandler.this.createCdaMetadata(rq, (EhrBasePluginConnectionContext)null, log); }

		@Override
		protected CdaMetadataCreationRsp exec(CdaMetadataCreationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
		{ return CdaHandler.this.createCdaMetadata(rq, connectionContext, log); }
		};

	
	public SHandlerExecRspRq<CdaMetadataCreationRsp, CdaMetadataCreationRq> getCreateCdaMetadataExec()
	{ return createCdaMetadata; }
	
	/**
	 * Creates XDS metadata for a single CDA. The CDA bytes take priority over the CDA string; if
	 * both are null, null is passed as the document. Content type, class, format and practice
	 * setting codes default to the CdaMetaData configuration when the request leaves them null or
	 * empty.
	 */
	private CdaMetadataCreationRsp createCdaMetadata(CdaMetadataCreationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        log.startPart(this.getClass(),"createCdaMetadata");
        try 
        {
		log.info("getUser");
		SamlAssertionUserImpl samlUser = (SamlAssertionUserImpl)this.getSession().getUsr();
		SpiritUserClientDto objUser = samlUser.getUser();
     		
    	log.info("parseBytesToCda");

    	Document xmlCDA = null;
        if (rq.getCda() != null)
       	{
       		xmlCDA = XmlCreator.createDocument(rq.getCda());
       	} else {
       		if (rq.getCdaString() != null)
       		{
       			xmlCDA = XmlCreator.createDocument(new ByteArrayInputStream(rq.getCdaString().getBytes()));
       		}
       	}
        
        String strContentTypeCode = rq.getContentTypeCode();
        if ((strContentTypeCode == null) || (strContentTypeCode.equals("")))
       	{ strContentTypeCode = this.getCfg().getCdaMetaData().getContentTypeCode(); }
       
        String strClassCode = rq.getClassCode();
        if ((strClassCode == null) || (strClassCode.equals("")))
       	{ strClassCode = this.getCfg().getCdaMetaData().getClassCode(); }
        
		String strFormatCode = rq.getFormatCode();
		if ((strFormatCode == null) || (strFormatCode.equals("")))
		{ strFormatCode = this.getCfg().getCdaMetaData().getFormatCode(); }
		
		// The healthcare facility type code has no configuration default. It falls back to the
		// first business category of the login organisation, so categories [X, Y] give X. An
		// exception while reading them is logged as a warning and leaves the code null.
		String strHealthcareFacilityTypeCode = rq.getHealthcareFacilityTypeCode();
		if ((strHealthcareFacilityTypeCode == null) || (strHealthcareFacilityTypeCode.equals("")))
		{
			try
			{
				SpiritOrganisationClientDto objOrganisation = objUser.getLoginOrganisation();
				String[] strCategoryArray = (objOrganisation != null) ? objOrganisation.getBusinessCategory() : null;
				if ((strCategoryArray != null) && (strCategoryArray.length > 0))
				{ strHealthcareFacilityTypeCode = strCategoryArray[0]; }
			}
			catch (Exception e)
			{
				log.warn("No HealthcareFacilityTypeCode set for organization." + e.getMessage());
				strHealthcareFacilityTypeCode = null;
			}
		}

		String strPracticeSettingCode = rq.getPracticeSettingCode();
		if ((strPracticeSettingCode == null) || (strPracticeSettingCode.equals("")))
		{ strPracticeSettingCode = this.getCfg().getCdaMetaData().getPracticeSettingCode(); }
		
        log.info("createMetadata");
        XdsMetadata objXdsMetadata = new XdsMetadata(objUser, xmlCDA, strPracticeSettingCode, strHealthcareFacilityTypeCode, strFormatCode, strClassCode, strContentTypeCode, rq.getParentDocument(), rq.getParentDocumentRelationship());            
        
        log.info("SubmissionSet=" + objXdsMetadata.getSrcSubmission().getSubmissionSet());
        // The submission set's author list is replaced by the authors of the document at index 0.
        // The submission therefore needs at least one document, or get(0) throws.
        objXdsMetadata.getSrcSubmission().getSubmissionSet().getAuthor().clear();
        objXdsMetadata.getSrcSubmission().getSubmissionSet().getAuthor().addAll(((DocumentClientDto)objXdsMetadata.getSrcSubmission().getDocuments().get(0)).getAuthor());
        
        return new CdaMetadataCreationRsp(objXdsMetadata.getSrcSubmission());

        }
        finally
        { log.stopActPart(); }
    }
	
	/**
	 * Exec wrapper for adding another CDA's metadata to an existing submission.
	 */
	private SHandlerExecRspRq<CdaMetadataAppendRsp, CdaMetadataAppendRq> appendCdaMetadata =
		new SHandlerExecRspRq<CdaMetadataAppendRsp, CdaMetadataAppendRq>(this, "appendCdaMetadata")
		{
		@Override
		protected CdaMetadataAppendRsp exec(CdaMetadataAppendRq rq, STLSoap log) throws Exception
		{ return CdaHandler.this.appendCdaMetadata(rq, (EhrBasePluginConnectionContext)null, log); }

		@Override
		protected CdaMetadataAppendRsp exec(CdaMetadataAppendRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
		{ return CdaHandler.this.appendCdaMetadata(rq, connectionContext, log); }
		};

	
	public SHandlerExecRspRq<CdaMetadataAppendRsp, CdaMetadataAppendRq> getAppendCdaMetadataExec()
	{ return appendCdaMetadata; }
	
	/**
	 * Adds metadata for one more CDA to a submission passed in the request. It uses the same
	 * class, format, facility type and practice setting defaults as createCdaMetadata, but no
	 * content type code is resolved.
	 */
	private CdaMetadataAppendRsp appendCdaMetadata(CdaMetadataAppendRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        log.startPart(this.getClass(),"appendCdaMetadata");
        try 
        {
	    log.info("parseBytesToCda");
 		// System.setProperty changes the DocumentBuilderFactory implementation for the whole JVM,
 		// not only for this read. Any later DocumentBuilderFactory.newInstance call in the process
 		// picks up the Xerces factory as well.
 		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
 		Document xmlCDA = new XmlReader().read(rq.getCda());
        
 		String strClassCode = rq.getClassCode();
        if ((strClassCode == null) || (strClassCode.equals("")))
       	{ strClassCode = this.getCfg().getCdaMetaData().getClassCode(); }
		
		String strFormatCode = rq.getFormatCode();
		if ((strFormatCode == null) || (strFormatCode.equals("")))
		{ strFormatCode = this.getCfg().getCdaMetaData().getFormatCode(); }

    	log.info("getUser");
		SamlAssertionUserImpl samlUser = (SamlAssertionUserImpl)this.getSession().getUsr();
		SpiritUserClientDto objUser = samlUser.getUser();

		String strHealthcareFacilityTypeCode = rq.getHealthcareFacilityTypeCode();
		if ((strHealthcareFacilityTypeCode == null) || (strHealthcareFacilityTypeCode.equals("")))
		{
			try
			{
				SpiritOrganisationClientDto objOrganisation = objUser.getLoginOrganisation();
				String[] strCategoryArray = (objOrganisation != null) ? objOrganisation.getBusinessCategory() : null;
				if ((strCategoryArray != null) && (strCategoryArray.length > 0))
				{ strHealthcareFacilityTypeCode = strCategoryArray[0]; }
			}
			catch (Exception e)
			{
				log.warn("No HealthcareFacilityTypeCode set for organization." + e.getMessage());
				strHealthcareFacilityTypeCode = null;
			}
		}

		String strPracticeSettingCode = rq.getPracticeSettingCode();
		if ((strPracticeSettingCode == null) || (strPracticeSettingCode.equals("")))
		{ strPracticeSettingCode = this.getCfg().getCdaMetaData().getPracticeSettingCode(); }
        
        // The XdsMetadata is rebuilt around the submission the caller already holds, and the new
        // document's metadata is then added to it.
        XdsMetadata objXdsMetadata = new XdsMetadata(rq.getSrcSubmission());
        
        log.info("appendMetadata");
        objXdsMetadata.addDocumentMetadata(xmlCDA, strPracticeSettingCode, strHealthcareFacilityTypeCode, strFormatCode, strClassCode, rq.getParentDocument(), rq.getParentDocumentRelationship());            
        // As in createCdaMetadata, the submission set authors become those of the document at
        // index 0 of the submission.
        objXdsMetadata.getSrcSubmission().getSubmissionSet().getAuthor().clear();
        objXdsMetadata.getSrcSubmission().getSubmissionSet().getAuthor().clear();
        objXdsMetadata.getSrcSubmission().getSubmissionSet().getAuthor().addAll(((DocumentClientDto)objXdsMetadata.getSrcSubmission().getDocuments().get(0)).getAuthor());

        return new CdaMetadataAppendRsp(objXdsMetadata.getSrcSubmission());

        }
        finally
        { log.stopActPart(); }
    }

	/**
	 * Exec wrapper for typed CDA creation; template requests also enter through this wrapper.
	 */
	private SHandlerExecRspRq<CdaCreationRsp, CdaCreationRq> createCDA =
		new SHandlerExecRspRq<CdaCreationRsp, CdaCreationRq>(this, "createCDA")
		{
		@Override
		protected CdaCreationRsp exec(CdaCreationRq rq, STLSoap log) throws Exception
		{ return CdaHandler.this.createCDA(rq, (EhrBasePluginConnectionContext)null, log); }

		@Override
		protected CdaCreationRsp exec(CdaCreationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
		{ return CdaHandler.this.createCDA(rq, connectionContext, log); }
		};

	public SHandlerExecRspRq<CdaCreationRsp, CdaCreationRq> getCreateCDAExec()
	{ return createCDA; }

	/**
	 * Creates one of the configured CDA document types. The type name must be present. A
	 * CdaTemplateRq leaves at once for the template path, before the log part starts. Otherwise
	 * the method resolves the locale, authors, custodian, effective time and the CdaSet for the
	 * type, then builds the document. It may add a stylesheet instruction and write a test copy to
	 * disk, and it returns the serialized bytes with the CdaSet's format code.
	 */
	private CdaCreationRsp createCDA(CdaCreationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        if (rq.getCdaType() == null)
        { throw new Exception("CdaType is missing in request."); }
        if (rq instanceof CdaTemplateRq)
        { return createCdaTemplate((CdaTemplateRq) rq, connectionContext, log); }

        log.startPart(this.getClass(),"createCDA");
        try 
        {
    	log.info("getUser");
		SamlAssertionUserImpl samlUser = (SamlAssertionUserImpl)getSession().getUsr();
		SpiritUserClientDto objUser = samlUser.getUser();

    	//Use the request's locale if non empty, else the session user's locale, else the CdaEBPCfg locale
		String strLocale = "";
		String strCountryCode = "";
		// Uses the same locale order as the other creators. On the session path the result is
		// logged twice: once inside that branch and once after it.
		if ((rq.getLocale() != null) && (!rq.getLocale().equals("")))
		{
			strLocale = rq.getLocale();
			strCountryCode = Translation.getCountryFromLocale(strLocale);
		} else {
			if (this.getSession() != null && this.getSession().getUsr() != null
					&& this.getSession().getUsr().getLocale() != null && this.getSession().getUsr().getLocale().toString() != null 
					&& !(this.getSession().getUsr().getLocale().toString().equals("")))
	        {        	
				strLocale = this.getSession().getUsr().getLocale().toString();
		        if (this.getSession().getUsr().getLocale().getCountry() != null 
				        && !(this.getSession().getUsr().getLocale().getCountry().equals("")))
		        { strCountryCode = this.getSession().getUsr().getLocale().getCountry(); }
		        else
		        { strCountryCode = Translation.getCountryFromLocale(strLocale); }
		       	log.info("createCDA: Locale=" + strLocale + ", CountryCode=" + strCountryCode);	        
	        }
	        else
	        {
				strLocale = this.getCfg().getLocale();
		        strCountryCode = Translation.getCountryFromLocale(strLocale);	        
	        }
	        
	        if ((strLocale == null) || (strLocale.equals("")))
	        { throw new Exception("Unable to resolve locale in CDA!"); }
		}
       	log.info("createCDA: Locale=" + strLocale + ", CountryCode=" + strCountryCode);	        

		// A null or empty author list is replaced by a new list holding the current user at the
		// current time. The request object itself is changed, so later getAuthorList() calls see
		// the new list.
		if ((rq.getAuthorList() == null) || (rq.getAuthorList().size() <= 0))
		{
			rq.setAuthorList(new ArrayList<>());
			rq.getAuthorList().add(new MedicalPerson(Calendar.getInstance().getTime(),objUser));
		}

		// The custodian defaults to the user's login organisation, and the effective time defaults
		// to the moment of the call.
		IOrganization objCustodian = rq.getCustodian();
		if (objCustodian == null)
		{ objCustodian = objUser.getLoginOrganisation(); }

		Date datEffectiveTime = null;
		if (rq.getEffectiveTime() != null)
		{ datEffectiveTime = rq.getEffectiveTime(); }
		else
		{ datEffectiveTime = Calendar.getInstance().getTime(); }

       	// A missing CdaSet is reported explicitly, with the requested type in the message.
       	CdaSet objCdaSet = this.getCfg().getCdaSet(rq.getCdaType());
		if (objCdaSet == null) { throw new Exception("No CdaSet found in configuration for CDA type '" + rq.getCdaType() + "'."); } 
       	
		String strTitle = rq.getTitle();
		if ((strTitle == null) || (strTitle.equals("")))
		{ strTitle = objCdaSet.getTitle(); }
       	
		String strTypeCode = rq.getTypeCode();
		if ((strTypeCode == null) || (strTypeCode.equals("")))
		{ strTypeCode = objCdaSet.getTypeCode(); }
       	
		String strConfidentialityCode = rq.getConfidentialityCode();
		if ((strConfidentialityCode == null) || (strConfidentialityCode.equals("")))
		{ strConfidentialityCode = objCdaSet.getConfidentialityCode(); } 

		Document xmlCdaDocument = null;

     	// A file with a non-empty media type always produces a PRPHCaDocument that wraps that
     	// content, whatever CdaType was requested. The stylesheet step below is then skipped,
     	// because it sits in the else branch.
     	if ((rq.getFile() != null) && (rq.getMediaType() != null) && (!rq.getMediaType().equals("")))
		{
        	log.info("createCdaLevel1");
			PRPHCaDocument objCdaLevel1Document = new PRPHCaDocument(strCountryCode, strTypeCode, strTitle, strConfidentialityCode, strLocale, rq.getPatient(), objUser, rq.getDocumentationOf(), rq.getEncounter(), rq.getFile(), rq.getMediaType());                            
	        xmlCdaDocument = objCdaLevel1Document.getCda();
		} 
		else 
		{
			// The first assignment is overwritten by the if/else: a non-empty request value is
			// kept, and anything else becomes the CdaSet's Level 2 configuration.
			String strLevel2Config = rq.getLevel2Config();
			if ((rq.getLevel2Config() != null) && (!rq.getLevel2Config().equals("")))
			{ strLevel2Config = rq.getLevel2Config(); }
			else
			{ strLevel2Config = objCdaSet.getLevel2Configuration(); }
			
			try {
				// Enum.valueOf throws IllegalArgumentException for a name that is not a CdaType
				// constant, and the catch below turns that into a generic Level 3 document. The
				// try also covers the constructors, so an IllegalArgumentException raised while
				// building a known type reaches the same catch.
				switch (CdaType.valueOf(rq.getCdaType()))
				{
					// Most document classes take the country code and locale. The CCD, C32, DSC,
					// CRD and RFD_FORM_01E cases call constructors without them.
					case PRPHCa :
			        	log.info("createPRPHCa");
			        	
						PRPHCaDocument objPRPHCaDocument = new PRPHCaDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(), rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objPRPHCaDocument.getCda();
						break;
					case XDSMS_DS : 
			        	log.info("createDischargeSummary");
						DischargeSummary objDischargeSummary = new DischargeSummary(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(), rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objDischargeSummary.getCda();
						break;
					case XDSMS_RS : 
			        	log.info("createReferralSummary");
			        	ReferralSummary objReferralSummary = new ReferralSummary(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(), rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objReferralSummary.getCda();
						break;
					case CCD : 
			        	log.info("createCCD");
			        	CCDDocument objCCDDocument = new CCDDocument(rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(), rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objCCDDocument.getCda();
						break;
					case C32 : 
			        	log.info("createC32");
			        	C32Document objC32Document = new C32Document(rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(), rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objC32Document.getCda();
						break;
					case DSC : 
			        	log.info("createDSC");
			        	DSCDocument objDSCDocument = new DSCDocument(rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(), rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objDSCDocument.getCda();
						break;
					case CRD: 
			        	log.info("createCRD");		
			        	CRDocument objCRDocument = new CRDocument(rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(), rq.getEncounter(), strLevel2Config, rq.getSectionList());
					    xmlCdaDocument = objCRDocument.getCda();
						break;
					// RFD_FORM_01E has no class of its own and is built as a CCDDocument with the
					// same arguments as the CCD case.
					case RFD_FORM_01E  :
			        	log.info("createRFD_FORM_01E");
						CCDDocument objRFD_FORM_01E = new CCDDocument(rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(), rq.getEncounter(), strLevel2Config, rq.getSectionList());                                
						xmlCdaDocument = objRFD_FORM_01E.getCda();
					    break;
					case TN : 
			        	log.info("createTriageNote");
						TriageNote objTriageNote = new TriageNote(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objTriageNote.getCda();
					    break;
					case EDNN :
						log.info("createNursingNote"); 
						NursingNote objNursingNote = new NursingNote(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objNursingNote.getCda();
					    break;
					case CTNN :
						log.info("createCompositeTriageNursingNote");
						CompositeTriageNursingNote objCTNN = new CompositeTriageNursingNote(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objCTNN.getCda();
					    break;
					case EDPN :
						log.info("createEDPhsyicianNote");
						EDPhysicianNote objEdPhysicianNote = new EDPhysicianNote(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objEdPhysicianNote.getCda();
					    break;
					case IC:
						log.info("createImmunizationContent");
						ImmunizationContent objImmunizationContentDocument = new ImmunizationContent(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objImmunizationContentDocument.getCda();
					    break;
					case VisitSummary:
						log.info("createOPVisitSummary");
						OutPatientVisitSummary objOPVisitSummary = new OutPatientVisitSummary(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objOPVisitSummary.getCda(); 
					    break;
					case AdmissionDocument:
						log.info("createPatientVisit");
						AdmissionDocument objInpatientVisit = new AdmissionDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objInpatientVisit.getCda();					    
					    break;
					case PRE:
						log.info("createPrescription");
						PrescriptionDocument objPrescriptionDocument = new PrescriptionDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objPrescriptionDocument.getCda();
					    break;
					case PADV:
						log.info("createPharmAdvice");
						PharmAdviceDocument objPharmAdviceDocument = new PharmAdviceDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objPharmAdviceDocument.getCda();
					    break;
					case DIS:
						log.info("createDispensation");
						DispensationDocument objDispensationDocument = new DispensationDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
					    xmlCdaDocument = objDispensationDocument.getCda();
					    break;
					case EDR:
						log.info("createEDReferralSummary");
						EDReferralSummary objEDReferralSummary = new EDReferralSummary(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
						xmlCdaDocument = objEDReferralSummary.getCda();
					    break;
					case ELGA_DIR:
						log.info("createDiagnosticImagingReport");
						DiagnosticImagingReport objDiagnosticImagingReport = new DiagnosticImagingReport(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
						xmlCdaDocument = objDiagnosticImagingReport.getCda();
					    break;
					case XPHR_E:
						log.info("createXPHRExtractDocument");
						XPHRExtractDocument objXPHRExtractDocument = new XPHRExtractDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
						xmlCdaDocument = objXPHRExtractDocument.getCda();
					    break;
					case XPHR_U:
						log.info("createXPHRUpdateDocument");
						XPHRUpdateDocument objXPHRUpdateDocument = new XPHRUpdateDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
						xmlCdaDocument = objXPHRUpdateDocument.getCda();						
					    break;
					case LDHP:
						log.info("createLDHPDocument");
						LDHPDocument objLDHPDocument = new LDHPDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                            
						xmlCdaDocument = objLDHPDocument.getCda();
					    break;	
					case LDS:
					    log.info("createLDSDocument");
						LDSDocument objLDSDocument = new LDSDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime,strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(),objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(),	rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                                                  
						xmlCdaDocument = objLDSDocument.getCda();
				   break;
					case MDS:
						log.info("createMDSDocument");
						MDSDocument objMDSDocument = new MDSDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                                                  
						xmlCdaDocument = objMDSDocument.getCda();
						break;	
					case APHP:
						log.info("createAPHPDocument");
						APHPDocument objAPHPDocument = new APHPDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                                                  
						xmlCdaDocument = objAPHPDocument.getCda();
						break;	
					case APS:
						log.info("createAPSDocument");
						APSDocument objAPSDocument = new APSDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                                                  
						xmlCdaDocument = objAPSDocument.getCda();
						break;	
					case APE:
						log.info("createAPEDocument");
						APEDocument objAPEDocument = new APEDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                                                  
						xmlCdaDocument = objAPEDocument.getCda();
						break;
					case APL:
						log.info("createAPLDocument"); 
						APLDocument objAPLDocument = new APLDocument(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, rq.getPatient(), rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());                                                  
						xmlCdaDocument = objAPLDocument.getCda();
						break;						
					// The default is reached only by a CdaType constant that has no case here,
					// such as XDLab. Names outside the enum go to the catch instead.
					default: throw new Exception("CdaType '" + rq.getCdaType() + "' does not exist in createCDA.");
				}
			}catch (IllegalArgumentException il)
			{
				//No known CdaType: build a level 3 document from the configured templateIds
				CdaSet cda = this.getCfg().getCdaSet(rq.getCdaType());
				// The catch repeats the CdaSet lookup for the raw type name and requires it to
				// exist before it uses its template IDs.
				if(cda == null)
				{
					throw new Exception("CdaType '" + rq.getCdaType() + "' does not exist in createCDA.");
				}
				// The CdaSet's template IDs become Identifier objects in configured order. A null
				// list stops creation, while an empty list passes this check.
				if(cda.getTemplateIdList() == null)
				{
					throw new Exception("CdaType '" + rq.getCdaType() + "' doesn't contain any templateIds!");
				}
		        log.info("Creating "+rq.getCdaType() + " Document");
				ArrayList<Identifier> templateIds = new ArrayList<>();
				for(String templateId : cda.getTemplateIdList())
				{
					templateIds.add(new Identifier(templateId));
				}
				CdaLevel3Document objCdaLevel3Document = new CdaLevel3Document(strCountryCode, rq.getId(), strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, null, "", rq.getPatient(), templateIds, rq.getGuardianList(), rq.getAuthorDevice(), rq.getAuthorList(), rq.getDataEnterer(), objCustodian, rq.getInformationRecipientList(), rq.getLegalAuthenticator(),rq.getParticipantList(), rq.getInFulfillmentOfList(), rq.getDocumentationOf(), rq.getRelatedDocumentList(),rq.getEncounter(), strLevel2Config, rq.getSectionList());
				xmlCdaDocument = objCdaLevel3Document.getCda();
			}

			// Only when appending is enabled and the URL is non-empty, an xml-stylesheet
			// processing instruction is inserted before the root element and the document is
			// marked standalone. For example, URL cda.xsl yields type="text/xsl" href="cda.xsl".
			// getStylesheetUrl() is called even when appending is off, so the configuration must
			// always supply it.
			boolean bolAppendStylesheet = this.getCfg().isAppendStylesheet();
			String strStylesheetURL = this.getCfg().getStylesheetUrl().url();
			log.debug("createCDA: AppendStylesheet=" + bolAppendStylesheet + ", StylesheetURL=" + strStylesheetURL);
			if (bolAppendStylesheet && (strStylesheetURL != null) && !(strStylesheetURL.equals("")))
			{
				xmlCdaDocument.setXmlStandalone(true);
				ProcessingInstruction objStylesheetInstruction = xmlCdaDocument.createProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"" + strStylesheetURL + "\"");
				xmlCdaDocument.insertBefore(objStylesheetInstruction, xmlCdaDocument.getDocumentElement());
			}
		}
		
		// With test logging on, a copy of the final document is written to
		// ConfigDirectory/yyyyMMdd/yyyyMMddHHmmss.xml. Both names come from one Date, so the file
		// always lands in the folder for the same day. This copy is serialized separately from the
		// response bytes.
		if (this.getCfg().isTestLog())
		{
			Date datDate = new Date();
			String strCdaConfigFile = CdaEBPCfg.ConfigDirectory.getAbsolutePath();
			String strDateDir = DateTimeUtilities.getDate(datDate, "yyyyMMdd");
			String strDateFile = DateTimeUtilities.getDate(datDate, "yyyyMMddHHmmss");
			ByteArrayOutputStream objFileStream = new ByteArrayOutputStream();
	    	XmlSerializer objXmlSerializer = new XmlSerializer();
	    	objXmlSerializer.serialize(xmlCdaDocument, objFileStream);
	    	FileSystemUtil.writeBytesToFile(strCdaConfigFile + File.separator + strDateDir, strDateFile + ".xml", objFileStream.toByteArray());
		}
	    
        log.info("convertDocumentToBytes");
    	ByteArrayOutputStream objCdaStream = new ByteArrayOutputStream();
    	XmlSerializer objXmlSerializer = new XmlSerializer();
    	objXmlSerializer.serialize(xmlCdaDocument, objCdaStream);
  	
    	// The format code comes from the CdaSet on every path, including the file-based PRPHCa
    	// case.
    	return new CdaCreationRsp(objCdaStream.toByteArray(), "text/xml", objCdaSet.getFormatCode());

        }
        finally
        { log.stopActPart(); }
    }

	/**
	 * Exec wrapper for fetching a CDA by URL.
	 */
	private SHandlerExecRspRq<CdaRetrieveRsp, CdaRetrieveRq> retrieveCda =
		new SHandlerExecRspRq<CdaRetrieveRsp, CdaRetrieveRq>(this, "retrieveCda")
		{
		@Override
		protected CdaRetrieveRsp exec(CdaRetrieveRq rq, STLSoap log) throws Exception
		{ return CdaHandler.this.retrieveCda(rq, (EhrBasePluginConnectionContext)null, log); }

		@Override
		protected CdaRetrieveRsp exec(CdaRetrieveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
		{ return CdaHandler.this.retrieveCda(rq, connectionContext, log); }
		};

	public SHandlerExecRspRq<CdaRetrieveRsp, CdaRetrieveRq> getRetrieveCdaExec()
	{ return retrieveCda; }

	/**
	 * Fetches a CDA over HTTP and returns its header data and sections as a CdaRetrieveRsp, with
	 * the patient flagged against the local domains.
	 */
	private CdaRetrieveRsp retrieveCda(CdaRetrieveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
        log.startPart(this.getClass(),"retrieveCda");
        try 
        {
        	log.info("CdaHandler start to retrieve CDA from URL :" + rq.getURL());

            // A null URL is rejected with a plain exception before any decoding or connection.
            if (rq.getURL()==null) {
            	throw new Exception("CdaHandler.retrieveCda - URL is NULL");
            }
            // The single-argument URLDecoder.decode uses the platform default encoding. A
            // %-encoded URL in the request is decoded once before it is opened.
            String strURL = URLDecoder.decode(rq.getURL());
            log.info("retrieveCda: decoded URL=" + strURL);
            HttpURLConnection con = (HttpURLConnection)new URL(strURL).openConnection();
            try
            {
                // The request is a POST with output enabled, but no body is written. Reading waits
                // up to 60 seconds and connecting up to 10 seconds.
                // HttpURLConnection.getInputStream throws an IOException for HTTP error statuses.
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.setReadTimeout(60000);
                con.setConnectTimeout(10000);
                ByteArrayOutputStream outCda = new ByteArrayOutputStream();
    			// The whole response body is buffered in memory before parsing, which lets the
    			// catch below log it verbatim if conversion fails.
    			FileSystemUtil.copyInOut(con.getInputStream(), outCda);
    
    			try {
                    CdaConverter cdaConv = new CdaConverter(XmlCreator.createDocument(outCda.toByteArray()));
    				CdaRetrieveRsp rsp = new CdaRetrieveRsp();
                    rsp.setAuthorDevice(cdaConv.getAuthorDevice());
                    rsp.setAuthorList(cdaConv.getAuthorList());
                    rsp.setConfidentialityCode(cdaConv.getConfidentialityCode());
                    rsp.setCountryCodeList(cdaConv.getCountryCodeList());
                    rsp.setLocale(cdaConv.getLocale());
                    rsp.setCustodian(cdaConv.getCustodian());
                    rsp.setDataEnterer(cdaConv.getDataEnterer());
                    rsp.setDocumentationOf(cdaConv.getDocumentationOf());
                    rsp.setEffectiveTime(cdaConv.getEffectiveTime());
                    rsp.setEncounter(cdaConv.getEncounter());
                    rsp.setGuardianList(cdaConv.getGuardianList());
                    rsp.setId(cdaConv.getId());
                    rsp.setSetId(cdaConv.getSetId());
                    rsp.setVersionNumber(cdaConv.getVersionNumber());
                    rsp.setInformationRecipientList(cdaConv.getInformationRecipientList());
                    rsp.setInFulfillmentOfList(cdaConv.getInFulfillmentOfList());
                    rsp.setLegalAuthenticator(cdaConv.getLegalAuthenticator());
                    rsp.setAuthenticatorList(cdaConv.getAuthenticatorList());
                    rsp.setParticipantList(cdaConv.getParticipantList());    
    				
    				EhrPatientClientDto patFlagged = cdaConv.getPatient();
    				
    				// The patient read from the CDA is flagged by EhrPatValidator against the
    				// local working domain of the user's organisation and the local XDS domain. It
    				// uses the multi-EBP subset behaviour and the remote-submit setting, and the
    				// last constructor argument is fixed to false.
    				CdaEBPCfg cfg = this.getCfg();
    				Domain locWorkDom = cfg.getEhrDomains().getLocalWorkingDomain(getUserOrganisation());
        			log.info("PixFeedHandler._flagPids: locWorkDom= " + locWorkDom);

    				Domain locXdsDom = cfg.getEhrDomains().getLocalXdsDomain();
        			log.info("PixFeedHandler._flagPids: locXdsDom= " + locXdsDom);
        			
        			MultiEBP multiEBP = EhrApplication.getInstance().getMultiEBPCfg();
        			(new EhrPatValidator(locWorkDom, locXdsDom, multiEBP.getSubSetPatIdBehavior(), multiEBP.isAllowRemoteSubmit(), false)).flagPatient(patFlagged, log);
    				
                    rsp.setPatient(patFlagged);
                    rsp.setRelatedDocumentList(cdaConv.getRelatedDocumentList());
                    rsp.setSectionList(cdaConv.getSectionList());
                    rsp.setTitle(cdaConv.getTitle());
                    rsp.setTypeCode(cdaConv.getTypeCode());
                    rsp.setEffectiveTime(cdaConv.getEffectiveTime());
                    
    				log.debug("" + rsp);
    				return rsp;    				
    			}
    			catch (Exception e)
    			{
    				// On a parse or conversion error the raw body is logged, decoded with the
    				// default charset, and the original exception is rethrown unchanged.
    				log.error("Unable to create CDA xml from :\n\n" + new String(outCda.toByteArray()));
    				throw e;
    			}
            }
            finally
            {
                // Closes the response stream on every exit from the block, whether conversion
                // succeeded or not.
                con.getInputStream().close();
            }
        }
        finally
        { log.stopActPart(); }
    }

	/**
	 * Exec wrapper for EPPC consent document creation.
	 */
	private SHandlerExecRspRq<CdaEppcCreationRsp, CdaEppcCreationRq> createEPPC =
		new SHandlerExecRspRq<CdaEppcCreationRsp, CdaEppcCreationRq>(this, "createEPPC")
		{
		@Override
		protected CdaEppcCreationRsp exec(CdaEppcCreationRq rq, STLSoap log) throws Exception
		{ return CdaHandler.this.createEPPC(rq, (EhrBasePluginConnectionContext)null, log); }

		@Override
		protected CdaEppcCreationRsp exec(CdaEppcCreationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
		{ return CdaHandler.this.createEPPC(rq, connectionContext, log); }
		};

	public SHandlerExecRspRq<CdaEppcCreationRsp, CdaEppcCreationRq> getCreateEPPCExec()
	{ return createEPPC; }

    /**
     * Creates an EPPC consent document for the single policy in the request. It also resolves a
     * language code, which is needed to look up the section code's display data. All document
     * parameters except the confidentiality code come from the EPPC configuration, and the
     * response carries the configured format, class and type codes.
     */
    private CdaEppcCreationRsp createEPPC(CdaEppcCreationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {

        if (rq.getPolicy() == null)
        { throw new Exception("There has to be a policy set for the EPPC."); }
        
        log.startPart(this.getClass(),"createEPPC");
        try 
        {
        Document xmlEPPCDocument = null;

    	log.info("getUser");
		SamlAssertionUserImpl samlUser = (SamlAssertionUserImpl)this.getSession().getUsr();
		SpiritUserClientDto objUser = samlUser.getUser();

		//Use the request's locale if non empty, else the session user's locale, else the CdaEBPCfg locale
		String strLanguageCode = "";
		String strLocale = "";
		String strCountryCode = "";
		// Language and country are resolved together with the locale. Each prefers the session
		// Locale's own field and falls back to Translation on the locale string.
		if ((rq.getLocale() != null) && (!rq.getLocale().equals("")))
		{
			strLocale = rq.getLocale();
	        strLanguageCode = Translation.getLanguageFromLocale(strLocale);
			strCountryCode = Translation.getCountryFromLocale(strLocale);
		}
		else
		{
			if (this.getSession() != null && this.getSession().getUsr() != null
					&& this.getSession().getUsr().getLocale() != null && this.getSession().getUsr().getLocale().toString() != null 
					&& !(this.getSession().getUsr().getLocale().toString().equals("")))
	        {
				strLocale = this.getSession().getUsr().getLocale().toString();
		        if (this.getSession().getUsr().getLocale().getLanguage() != null 
				        && !(this.getSession().getUsr().getLocale().getLanguage().equals("")))
		        { strLanguageCode = this.getSession().getUsr().getLocale().getLanguage(); }
		        else
		        { strLanguageCode = Translation.getLanguageFromLocale(strLocale); }
		        
		        if (this.getSession().getUsr().getLocale().getCountry() != null 
				        && !(this.getSession().getUsr().getLocale().getCountry().equals("")))
		        { strCountryCode = this.getSession().getUsr().getLocale().getCountry(); }
		        else
		        { strCountryCode = Translation.getCountryFromLocale(strLocale); }
	        }
	        else
	        {
				strLocale = this.getCfg().getLocale();
		        strLanguageCode = Translation.getLanguageFromLocale(strLocale);
		        strCountryCode = Translation.getCountryFromLocale(strLocale);
	        }
	        
	        if ((strLocale == null) || (strLocale.equals("")))
	        { throw new Exception("Unable to resolve locale in EPPC!"); }
		}
       	log.info("createCDA: Locale=" + strLocale + ", Language=" + strLanguageCode + ", CountryCode=" + strCountryCode);	        

       	//EPPC CDA document parameters
       	String strTitle = this.getCfg().getEPPC().getTitle();
       	String strTypeCode = this.getCfg().getEPPC().getTypeCode();
       	String strClassCode = this.getCfg().getEPPC().getClassCode();
       	String strFormatCode = this.getCfg().getEPPC().getFormatCode();
       	String strDocumentCode = this.getCfg().getEPPC().getDocumentCode();
       	String strSectionTitle = this.getCfg().getEPPC().getSectionTitle();
       	String strSectionCode = this.getCfg().getEPPC().getSectionCode();
       	// The configured section code is turned into a ConceptDescriptor from the SectionTypeCodes
       	// scheme set, in the resolved language.
       	ConceptDescriptor objSectionCode = CdaUtilities.createConceptDescriptor(SchemeSetDefinition.SectionTypeCodes, strLanguageCode, strSectionCode);
        log.info("Title=" + strTitle + ", TypeCode=" + strTypeCode + ", ClassCode=" + strClassCode + ", FormatCode=" + strFormatCode + ", DocumentCode=" + strDocumentCode + ", SectionTitle=" + strSectionTitle + ", SectionCode=" + strSectionCode);

	    String strConfidentialityCode = "";
		if ((rq.getConfidentialityCode() != null) && (!rq.getConfidentialityCode().equals("")))
		{ strConfidentialityCode = rq.getConfidentialityCode(); }
		else
		{ strConfidentialityCode = this.getCfg().getEPPC().getConfidentialityCode(); }
		
	    //Create MedicalPerson
        Date datEffectiveTime = Calendar.getInstance().getTime();
        // The author is the current user at the same instant used as the effective time, with a
        // fixed decision-maker function code attached.
        MedicalPerson objAuthor = new MedicalPerson(datEffectiveTime, objUser);
        ConceptDescriptor objFunctionCode = new ConceptDescriptor("POACON", "healthcare power of attorney consent author", "2.16.840.1.113883.1.11.19930", "ConsenterParticipationFunctionDecisionMaker");
        objAuthor.setFunctionCode(objFunctionCode);

        // With a file and a non-empty media type, the policy is embedded alongside the scanned
        // content. Otherwise the request's consent description is passed as the document text.
        if ((rq.getFile() != null) && (rq.getMediaType() != null) && (!rq.getMediaType().equals("")))
        { 
	       	log.info("createBPPC-ScannedDocument");
            EPPCDocument objEPPCScannedDocument = new EPPCDocument(strCountryCode,strDocumentCode,strTitle,datEffectiveTime,strConfidentialityCode,strLocale,rq.getPatient(),objAuthor,objSectionCode,strSectionTitle,rq.getPolicy(),rq.getFile(),rq.getMediaType());
            xmlEPPCDocument = objEPPCScannedDocument.getCda();
        }
        else
        {
        	log.info("createBPPC");
            EPPCDocument objEPPCDocument = new EPPCDocument(strCountryCode,strDocumentCode,strTitle,datEffectiveTime,strConfidentialityCode,strLocale,rq.getPatient(),objAuthor,objSectionCode,strSectionTitle,rq.getConsentDescription(),rq.getPolicy());
            xmlEPPCDocument = objEPPCDocument.getCda();
        }
        
        log.info("convertDocumentToBytes");
    	ByteArrayOutputStream objEppcStream = new ByteArrayOutputStream();
    	XmlSerializer objXmlSerializer = new XmlSerializer();
    	objXmlSerializer.serialize(xmlEPPCDocument, objEppcStream);

        // A second, separate serialization feeds only the debug log; the response uses the first
        // buffer.
        ByteArrayOutputStream objEppcPrintStream = new ByteArrayOutputStream();
    	new XmlSerializer().serialize(xmlEPPCDocument, objEppcPrintStream);
    	log.debug("EPPC:\n" + objEppcPrintStream.toString());

    	return new CdaEppcCreationRsp(objEppcStream.toByteArray(), "text/xml", strFormatCode, strClassCode, strTypeCode);

        }
        finally
        { log.stopActPart(); }
    }
    
    /**
     * Builds a CDA from an XML template file rather than a DOM. The template comes from the cda
     * config directory: the global one when requested or when the organization has no folder;
     * otherwise a user folder named after the first UID; otherwise the organization folder.
     * Placeholders are then filled in a fixed order. Organization data is skipped for any
     * organization or user template, and user data for a user template, so the placeholders those
     * steps would fill stay as written in the template.
     */
    private CdaCreationRsp createCdaTemplate(CdaTemplateRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception 
    {
		SamlAssertionUserImpl samlUser = (SamlAssertionUserImpl)this.getSession().getUsr();
		SpiritUserClientDto user = samlUser.getUser();
	    SpiritOrganisationClientDto organization = user.getLoginOrganisation();
    	String templateType = request.getCdaType();
    	
    	File cdaDir = SSysCfgImpl.instance().getCfgDirFor("cda", "cda");
    	// The organization folder is named by the OID exactly as the organization returns it, with
    	// any prefix kept.
    	File cdaOrganizationDir = new File(cdaDir, organization.getOid());
    	
    	boolean skipOrganizationData = false;
    	boolean skipUserData = false;
    	FileInputStream fis = null;
    	if (request.isGlobalTemplate())
    	{
    		// Use a global template that is not organization specific.
    		fis = new FileInputStream(templateFile(cdaDir, templateType));
    	} else if (cdaOrganizationDir.exists())
    	{
			// Check if a user specific template exists
			File cdaUserDir = new File(cdaOrganizationDir, user.getUid()[0]);
			// Only the first UID names the user folder. When that folder exists, both organization
			// and user substitution are skipped.
			if (cdaUserDir.exists())
			{
				fis = new FileInputStream(templateFile(cdaUserDir, templateType));
				skipUserData = true;
			} else {
				fis = new FileInputStream(templateFile(cdaOrganizationDir, templateType));
			}
    		// Set for both the user and the organization template, since both live under the
    		// organization folder.
    		skipOrganizationData = true;
    	} else {
    		// Use a global template that is not organization specific.
    		fis = new FileInputStream(templateFile(cdaDir, templateType));
    	}
    	    	
    	
 	   	// The template is read in 64 KiB chunks and decoded with the platform default charset by
 	   	// new String(byte[]).
 	   	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		int bytes = 0;
		while ((bytes = fis.read(buffer)) != -1)
		{ baos.write(buffer,0,bytes); }
		fis.close();
		String cdaString = new String(baos.toByteArray());
		
		// Order matters here. createCdaOrganizationData stores assigning authorities on the
		// organization object, and createCdaUserData then reads the user assigning authority for
		// ${user.id.domain}. When organization data is skipped, that value is whatever the
		// organization already held, and if it is null the organization OID is used.
		cdaString = createCdaMetadata(cdaString);
		cdaString = createCdaDocumentData(cdaString);
		cdaString = createCdaPatientData(cdaString, request.getPatient(), request.getCdaContext(), log);
		if (!skipOrganizationData)
		{
			cdaString = createCdaOrganizationData(cdaString, organization);
		}
		if (!skipUserData)
		{
			cdaString = createCdaUserData(cdaString, organization, user, request);
		}
		// The format code is fixed to CDA-R2 for templates instead of coming from a CdaSet.
		CdaCreationRsp cdaResponse = new CdaCreationRsp(cdaString, "text/xml", "CDA-R2");
		
		// Optional metadata binding reuses getCdaMetadataBinding with only the CDA string set.
		// Errors there are printed and logged, and the CDA is still returned, just without
		// document metadata.
		if (request.isMetadataBinding())
		{
			try {
				CdaMetadataBindingRq metadataBindingRequest = new CdaMetadataBindingRq();
				metadataBindingRequest.setCdaString(cdaString);
				CdaMetadataBindingRsp metadataBindingResponse = getCdaMetadataBinding(metadataBindingRequest, connectionContext, log);
				if (metadataBindingResponse != null && metadataBindingResponse.getSrcSubmission() != null &&
						metadataBindingResponse.getSrcSubmission().getDocuments() != null &&
						!metadataBindingResponse.getSrcSubmission().getDocuments().isEmpty())
				{
					// Only the document at index 0 of the returned submission is attached to the
					// response.
					cdaResponse.setDocumentMetadata((DocumentClientDto)metadataBindingResponse.getSrcSubmission().getDocuments().get(0));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				log.error(e);
			}
		}
		
		return cdaResponse;
	}
    
    /**
     * Fills ${terminologyDate} with the last-modified day of cs/ELGACodes/CodeSystem.xml,
     * formatted as yyyyMMdd. If the folder or the file is missing, the template comes back
     * unchanged and the placeholder stays.
     */
    private String createCdaMetadata(String cdaString)
    {
    	File cfgDir = SSysCfgImpl.instance().getCfgDirFor("cs", "cs");
    	File ELGACodes = new File(cfgDir, "ELGACodes");
    	if (!ELGACodes.exists())
    	{ return cdaString; }
    	
    	File CodeSystem = new File(ELGACodes, "CodeSystem.xml");
    	if (!CodeSystem.exists())
    	{ return cdaString; }
    	
    	return replaceValue(cdaString, "\\$\\{terminologyDate\\}", new SimpleDateFormat("yyyyMMdd").format(new Date(CodeSystem.lastModified())), null);
    }
    
    private String createCdaDocumentData(String cdaString)
    {
    	// Every ${document.uniqueID} occurrence receives the same newly generated OID, since
    	// replaceAll inserts one value. UNK is used only when the factory returns null or an empty
    	// string.
    	cdaString = replaceValue(cdaString, "\\$\\{document.uniqueID\\}", OIDFactory.getInstance().newOID(), "UNK");
    	return cdaString;
    }
    
    /**
     * Validates the patient's identifiers for the template context, then writes them, the address,
     * contact data and demographics into the template text. Identifiers are collected first, then
     * the context rules are enforced, then placeholders are replaced. Pseudo-tags such as
     * <idSVNR/> and <recordTarget.patientRole.addr/> are swapped for real XML or removed, and both
     * the spaced and the unspaced spelling are handled.
     */
    private String createCdaPatientData(String cdaString, EhrPatientClientDto patient, CdaTemplateRq.CdaContext cdaContext, STLSoap log) throws Exception
    {
    	// VALIDATE PATIENT ID
    	String lpidDomain = null;
    	String lpid = null;
    	String xdsDomain = null;
    	String xdsid = null;
    	String xdwDomain = null;
    	String xdwid = null;
    	String svnr = null;
    	String bpkgh = null;
    	// In the XDW context the submit PID supplies the XDS domain and ID. Any exception there,
    	// such as a PID without a domain, is only logged as a warning.
    	if (cdaContext.equals(CdaTemplateRq.CdaContext.XDW))
    	{
    		try
    		{
    			if (patient.getXDSPIDForSubmit() != null && patient.getXDSPIDForSubmit().getPatientID() != null)
    			{
    				xdsDomain = patient.getXDSPIDForSubmit().getDomain().getAuthUniversalID();
    				xdsid = patient.getXDSPIDForSubmit().getPatientID();
    			}
    		}
    		catch (Exception e)
    		{
    			log.warn(e);
    		}
    	}
    	if (patient.getPid() != null)
    	{
    		// Each PID is classified by its domain's universal ID. When several PIDs match the
    		// same rule, the last one in the list wins.
    		for (EhrPIDClientDto objPid : patient.getPid())
    		{
    			// A PID in either of these two domains becomes the XDW ID, and also the XDS ID
    			// when the submit PID supplied none. It matches neither of the next two domains,
    			// so in the ELGA context it also reaches the final else and becomes the LPID
    			// unless a later PID replaces it.
    			if (objPid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.6.1.1.1.991.1.1.3.1") 
    					|| objPid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.6.1.1.1.991.2.1.3.1"))
    			{
    				xdwDomain = objPid.getDomain().getAuthUniversalID();
    				xdwid = objPid.getPatientID();
    				if (xdsDomain == null && xdsid == null)
    				{
    					xdsDomain = xdwDomain;
    					xdsid = xdwid;
    				}
    			}
    			if (objPid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.4.3.1") )
    			{ 
    				svnr = objPid.getPatientID(); 
    			} 
    			else if (objPid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.2.1.1.149"))
    			{ 
    				bpkgh = objPid.getPatientID(); 
    			} 
    			else 
    			{ 
    				// Any domain other than the two checked just above becomes the LPID, but only
    				// in the ELGA context.
    				if (cdaContext.equals(CdaTemplateRq.CdaContext.ELGA))
    				{
	    				lpidDomain = objPid.getDomain().getAuthUniversalID();
	    				lpid = objPid.getPatientID();
    				}
    			}
    		}
    	}
    	
    	// The XDW context needs both an XDS ID and an XDW ID. Because the XDW ID also fills a
    	// missing XDS ID, a patient with only an XDW-domain PID passes both checks.
    	if (cdaContext.equals(CdaTemplateRq.CdaContext.XDW))
    	{
    		if (xdsid == null)
    		{ throw new Exception("CDA creation in XDW context, NO XDSID found!"); } 
    		else
    		{ 
    			if (xdwid == null)
    			{ throw new Exception("CDA creation in XDW context, NO XDWID found!"); } 
    			else
    			{
		    		log.debug("createCdaPatientData xdsid " + xdsid + "&" + xdsDomain);
		    		log.debug("createCdaPatientData xdwid " + xdwid + "&" + xdwDomain);
    			}
    		}
    	}
    	// The ELGA context needs an svnr or a bpkgh, and an LPID as well. The LPID domain and
    	// value are written only here.
    	if (cdaContext.equals(CdaTemplateRq.CdaContext.ELGA))
    	{
	    	if (svnr == null && bpkgh == null)
	    	{ throw new Exception("CDA creation in ELGA context, NO SVNR and NO BPKGH found!"); } 
	    	else 
	    	{ 
	    		log.debug("createCdaPatientData svnr " + svnr);
	    		log.debug("createCdaPatientData bpkgh " + bpkgh);
	    	}
	    	if (lpid == null)
	    	{ throw new Exception("CDA creation in ELGA context, NO LPID found!!"); }
	    	else 
	    	{
	    		log.debug("createCdaPatientData lpid " + lpid + "&" + lpidDomain);
		    	cdaString = replaceValue(cdaString, "\\$\\{patient.lpid.domain\\}", lpidDomain, "UNK");
		    	cdaString = replaceValue(cdaString, "\\$\\{patient.lpid\\}", lpid, "UNK");
	    	}
    	}
    	
    	if (xdsid != null)
    	{
			cdaString = replaceValue(cdaString, "\\$\\{patient.xds.domain\\}", xdsDomain, "UNK");
			cdaString = replaceValue(cdaString, "\\$\\{patient.xds.id\\}", xdsid, "UNK");
    	}
    	
    	if (xdwid != null)
    	{
			cdaString = replaceValue(cdaString, "\\$\\{patient.xdw.domain\\}", xdwDomain, "UNK");
			cdaString = replaceValue(cdaString, "\\$\\{patient.xdw.id\\}", xdwid, "UNK");
    	}
    	
    	// With svnr present, ${patient.id} and its domain are filled from it, and <idSVNR/>
    	// becomes an id element with the fixed root; without it the pseudo-tag is removed. If both
    	// svnr and bpkgh exist, svnr fills the placeholders first, so the bpkgh replacements below
    	// find nothing left to replace.
    	if (svnr != null)
    	{
	    	cdaString = replaceValue(cdaString, "\\$\\{patient.id.domain\\}", "1.2.40.0.10.1.4.3.1", "UNK");
	    	cdaString = replaceValue(cdaString, "\\$\\{patient.id\\}", svnr, "UNK");
	    	cdaString = replaceValue(cdaString, "<idSVNR/>", "<id extension=\"" + svnr + "\" root=\"1.2.40.0.10.1.4.3.1\" />", "");
	    	cdaString = replaceValue(cdaString, "<idSVNR />", "<id extension=\"" + svnr + "\" root=\"1.2.40.0.10.1.4.3.1\" />", "");
    	}
    	else
    	{
    		cdaString = replaceValue(cdaString, "<idSVNR/>", "", "");
    		cdaString = replaceValue(cdaString, "<idSVNR />", "", "");
    	}
    	
    	if (bpkgh != null)
    	{
	    	cdaString = replaceValue(cdaString, "\\$\\{patient.id.domain\\}", "1.2.40.0.10.2.1.1.149", "UNK");
	    	cdaString = replaceValue(cdaString, "\\$\\{patient.id\\}", bpkgh, "UNK");
    	}
    	
    	// PATIENT ADDRESS
    	if ((patient.getZip() != null && !(patient.getZip().isEmpty())
    			&& (patient.getCity() != null) && !(patient.getCity().isEmpty())
    			&& (patient.getCountry() != null) && !(patient.getCountry().isEmpty())))
    	{
    		// An address is built only when zip, city and country are all non-empty. Street and
    		// state fall back to nullFlavor NA, and each text is escaped with escapeXml11. For
    		// example, zip 12345, city A&B, country X and no street give streetAddressLine
    		// nullFlavor="NA", postalCode 12345, city A&amp;B, state nullFlavor="NA" and country
    		// X.
    		String addr = "<addr use=\"H\">";
        	if (patient.getStreetAddress() != null && !patient.getStreetAddress().isEmpty())
        	{ addr += "<streetAddressLine>" + StringEscapeUtils.escapeXml11(patient.getStreetAddress()) + "</streetAddressLine>"; }
        	else
        	{ addr += "<streetAddressLine nullFlavor=\"NA\"/>"; }
        	addr += "<postalCode>" + StringEscapeUtils.escapeXml11(patient.getZip()) + "</postalCode>";
            addr += "<city>" + StringEscapeUtils.escapeXml11(patient.getCity()) + "</city>";
        	if (patient.getState() != null && !patient.getState().isEmpty())
        	{ addr += "<state>" + StringEscapeUtils.escapeXml11(patient.getState()) + "</state>"; }
        	else
        	{ addr += "<state nullFlavor=\"NA\"/>"; }
        	addr += "<country>" + StringEscapeUtils.escapeXml11(patient.getCountry()) + "</country>";
        	addr += "</addr>";
        	cdaString = replaceValue(cdaString, "<recordTarget.patientRole.addr/>", addr, "");
    		cdaString = replaceValue(cdaString, "<recordTarget.patientRole.addr />", addr, "");
    	}
    	else 
    	{
        	// Without a complete address the pseudo-tag is removed; the empty noValue makes the
        	// replacement empty text.
        	cdaString = replaceValue(cdaString, "<recordTarget.patientRole.addr/>", "", "");
    		cdaString = replaceValue(cdaString, "<recordTarget.patientRole.addr />", "", "");
    	}
    	
    	// PATIENT CONTACT
    	if (patient.getHomePhone() != null && !(patient.getHomePhone().isEmpty()))
    	{ cdaString = replaceValue(cdaString, "\\$\\{patient.phone\\}", "tel:", patient.getHomePhone(), "UNK"); }
    	else 
    	{ 
    		// With a home phone the value gets a tel: prefix. Without one, the whole telecom
    		// element is deleted by matching its exact text in two spacings, so a template with
    		// any other attribute order or spacing keeps the placeholder.
    		cdaString = replaceValue(cdaString, "<telecom use=\"H\" value=\"\\$\\{patient.phone\\}\"/>", "", "");
    		cdaString = replaceValue(cdaString, "<telecom use=\"H\" value=\"\\$\\{patient.phone\\}\" />", "", "");
    	}
    	
    	// The mobile telecom element is always removed; no mobile number is filled in.
    	cdaString = replaceValue(cdaString, "<telecom use=\"MC\" value=\"\\$\\{patient.mobile\\}\"/>", "", "");
		cdaString = replaceValue(cdaString, "<telecom use=\"MC\" value=\"\\$\\{patient.mobile\\}\" />", "", "");
    	
		if (patient.getEmailHome() != null && !(patient.getEmailHome().isEmpty()))
    	{ cdaString = replaceValue(cdaString, "\\$\\{patient.email\\}", "mailto:", patient.getEmailHome(), "UNK"); }
    	else 
    	{ 
    		// Without a home email the telecom element is deleted the same way as for the phone;
    		// with one, the value gets a mailto: prefix.
    		cdaString = replaceValue(cdaString, "<telecom value=\"\\$\\{patient.email\\}\"/>", "", "");
    		cdaString = replaceValue(cdaString, "<telecom value=\"\\$\\{patient.email\\}\" />", "", "");
    	}
    	
    	// PATIENT RECORD TARGET
		cdaString = replaceValue(cdaString, "\\$\\{patient.prefix\\}", patient.getDegree(), "");
		// Missing names become empty text because noValue is the empty string. The prefix just
		// above comes from the patient's degree.
		cdaString = replaceValue(cdaString, "\\$\\{patient.givenname\\}", patient.getGivenName(), "");
        cdaString = replaceValue(cdaString, "\\$\\{patient.surname\\}", patient.getFamilyName(), "");
        // The sex code falls back to UNK when it is null or empty.
        cdaString = replaceValue(cdaString, "\\$\\{patient.sex.code\\}", patient.getSex(), "UNK");
        
        // The display text is Female for F and Male for M, ignoring case, and a null sex gives
        // UNK. Any other value, including an empty string, leaves ${patient.sex.display} in the
        // text.
        if (patient.getSex() != null)
        {
	        if (patient.getSex().equalsIgnoreCase("F"))
	        { cdaString = replaceValue(cdaString, "\\$\\{patient.sex.display\\}", "Female", "UNK"); } 
	        else
	        { if (patient.getSex().equalsIgnoreCase("M"))
	        	{ cdaString = replaceValue(cdaString, "\\$\\{patient.sex.display\\}", "Male", "UNK"); }
	        }
        }
        else
        {
        	cdaString = replaceValue(cdaString, "\\$\\{patient.sex.display\\}", (String)null, "UNK");
        }
        // The birth date is inserted as returned by the patient object, with UNK as the fallback.
        cdaString = replaceValue(cdaString, "\\$\\{patient.birthdate\\}", patient.getBirthdate(), "UNK");
    	
        // A non-empty birth place is escaped and wrapped as address text inside birthplace/place.
        // Otherwise the empty value falls back to the noValue argument, so the pseudo-tag is
        // replaced by the text UNK.
        if (patient.getBirthPlace() != null && !patient.getBirthPlace().isEmpty())
    	{ 
        	String birthplace = "<birthplace><place><addr>" + StringEscapeUtils.escapeXml11(patient.getBirthPlace()) + "</addr></place></birthplace>";
    		cdaString = replaceValue(cdaString, "<recordTarget.patientRole.patient.birthplace/>", birthplace, "UNK");
    		cdaString = replaceValue(cdaString, "<recordTarget.patientRole.patient.birthplace />", birthplace, "UNK");
    	}
    	else 
    	{ 
			cdaString = replaceValue(cdaString, "<recordTarget.patientRole.patient.birthplace/>", "", "UNK");
			cdaString = replaceValue(cdaString, "<recordTarget.patientRole.patient.birthplace />", "", "UNK");
    	}
    		
    	return cdaString;
    }
    
    /**
     * Fills organization placeholders from the facility mapping entry for the organization's OID,
     * and copies optional mapping attributes onto the organization object, which createCdaUserData
     * reads afterwards. A missing mapping entry, address item or contact item ends template
     * creation with an exception.
     */
    private String createCdaOrganizationData(String cdaString, SpiritOrganisationClientDto organization) throws Exception
    {
    	// Loads the mapping lazily on the first call. The scheme set is read in English from the
    	// general code system and kept in the field.
    	if (this.facilityMapping == null)
    	{ 
    		SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.general, "en");
    		this.facilityMapping = ((SchemeSetSystem)schemeSetAccess.cs()).schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping); 
    	}
    	
		// The lookup key is the OID without its urn:oid: prefix, so urn:oid:1.2.3 looks up 1.2.3.
		// The ${organization.id} placeholder below still receives the OID as stored.
		Code foundMappedDomain = facilityMapping.getCode(organization.getOid().replaceAll("urn:oid:", ""));
		String gdaID = null, organisationName = null;
		if (foundMappedDomain != null)
		{
			gdaID = foundMappedDomain.getValue();
			organisationName = organization.getOrganisationName();
    		
    		// Each optional attribute is copied only when non-empty, so a value the organization
    		// already holds survives a mapping that lacks it.
    		String patientIDDomain = foundMappedDomain.getAttrVal("srcDomain"); 

    	    if (patientIDDomain != null && !patientIDDomain.isEmpty())
    	    { organization.setSourcePatientIDDomain(patientIDDomain); }
    	    
    	    String userAssigningAuthority = foundMappedDomain.getAttrVal("userAssigningAuthority");
    		if (userAssigningAuthority != null && !userAssigningAuthority.isEmpty())
    		{ organization.setUserAssigningAuthority(userAssigningAuthority); }
    	    
    		String encounterAssigningAuthority = foundMappedDomain.getAttrVal("encounterAssigningAuthority"); 
    		if (encounterAssigningAuthority != null && !encounterAssigningAuthority.isEmpty())
    		{ organization.setEncounterAssigningAuthority(encounterAssigningAuthority); }
    		
    		String visitAssigningAuthority = foundMappedDomain.getAttrVal("visitAssigningAuthority"); 
    		if (visitAssigningAuthority != null && !visitAssigningAuthority.isEmpty())
    		{ organization.setVisitAssigningAuthority(visitAssigningAuthority); }
    		
    		String organizationNameShortcut = foundMappedDomain.getAttrVal("shortcut");
    		if (organizationNameShortcut!=null && !organizationNameShortcut.isEmpty())
    		{ organization.setOrganizationNameShortcut(organizationNameShortcut); }
    		
    		CodeItem address = foundMappedDomain.getCI("address");
    		if (address == null)
    		{ throw new Exception("No address found in facility mapping for organization: " + organization.getOid()); }

    		CodeItem contact = foundMappedDomain.getCI("contact");
    		if (contact == null)
    		{ throw new Exception("No contact found in facility mapping for organization: " + organization.getOid()); }
  		
    		// Street and number are joined with a space, so the street placeholder always receives
    		// a non-empty value and the NI fallback never applies to it.
    		String street = address.getAttrValNotNull("street");
    		String streetNumber = address.getAttrValNotNull("streetNumber");
    		String city = address.getAttrValNotNull("city");
    		String postalCode = address.getAttrValNotNull("postalCode");
    		String state = address.getAttrValNotNull("state");
    		String country = address.getAttrValNotNull("country");
    		String telephoneNumber = contact.getAttrValNotNull("telephoneNumber");
    		String email = contact.getAttrValNotNull("email");
    		
    	    cdaString = replaceValue(cdaString, "\\$\\{organization.id\\}", organization.getOid(), "UNK");
			cdaString = replaceValue(cdaString, "\\$\\{organization.gda.id\\}", gdaID, "UNK");
			cdaString = replaceValue(cdaString, "\\$\\{organization.name\\}", organisationName, "UNK");
			cdaString = replaceValue(cdaString, "\\$\\{organization.address.street\\}", street + " " + streetNumber, "NI");
			cdaString = replaceValue(cdaString, "\\$\\{organization.address.postalcode\\}", postalCode, "NI");
			cdaString = replaceValue(cdaString, "\\$\\{organization.address.city\\}", city, "NI");
			cdaString = replaceValue(cdaString, "\\$\\{organization.address.state\\}", state, "NI");
			cdaString = replaceValue(cdaString, "\\$\\{organization.address.country\\}", country, "NI");
			// Phone and email get tel: and mailto: prefixes when present and UNK otherwise. The
			// fax and web telecom elements are always removed.
			cdaString = replaceValue(cdaString, "\\$\\{organization.phone\\}", "tel:", telephoneNumber, "UNK");
	    	cdaString = replaceValue(cdaString, "\\$\\{organization.email\\}", "mailto:", email, "UNK");

	    	cdaString = replaceValue(cdaString, "<telecom use=\"WP\" value=\"\\$\\{organization.fax\\}\"/>", "", "");
	    	cdaString = replaceValue(cdaString, "<telecom use=\"WP\" value=\"\\$\\{organization.fax\\}\" />", "", "");
	    	cdaString = replaceValue(cdaString, "<telecom use=\"WP\" value=\"\\$\\{organization.web\\}\"/>", "", "");	    	
	    	cdaString = replaceValue(cdaString, "<telecom use=\"WP\" value=\"\\$\\{organization.web\\}\" />", "", "");
		} 
		else
		{ throw new Exception("No organization found in facility mapping for: " + organization.getOid()); }

    	return cdaString;
    }
    
    /**
     * Fills author placeholders. The ID comes from the first UID, and its domain from the
     * organization's user assigning authority or, failing that, its OID. Names come from the
     * request's creator fields when both surname and given name are set, and the method returns
     * right after them. Otherwise title, names and phone come from the user object, taking the
     * first element of each array.
     */
    private String createCdaUserData(String cdaString, SpiritOrganisationClientDto organization, SpiritUserClientDto user, CdaTemplateRq request)
    {
    	cdaString = replaceValue(cdaString, "\\$\\{user\\}", user.getStringFormat(), "NI");
    	cdaString = replaceValue(cdaString, "\\$\\{user.id\\}", user.getUid(), "NI");
    	
    	if (organization.getUserAssigningAuthority() == null)
    	{ cdaString = replaceValue(cdaString, "\\$\\{user.id.domain\\}", organization.getOid(), "NI"); } 
    	else
    	{ cdaString = replaceValue(cdaString, "\\$\\{user.id.domain\\}", organization.getUserAssigningAuthority(), "NI"); }
    	
    	// On this early-return path ${user.phone} is not handled, so any phone placeholder stays
    	// in the text.
    	if (request.getCreatorPersonSurname() != null && !request.getCreatorPersonSurname().isEmpty() && request.getCreatorPersonName() != null && !request.getCreatorPersonName().isEmpty()) {
        	// Without a creator title the whole <prefix> element is removed, matched only with
        	// exactly that markup.
        	if (request.getCreatorPersonTitle() != null && !request.getCreatorPersonTitle().isEmpty())
        	{ cdaString = replaceValue(cdaString, "\\$\\{user.prefix\\}", request.getCreatorPersonTitle(), ""); }
        	else
        	{ cdaString = replaceValue(cdaString, "<prefix>\\$\\{user.prefix\\}</prefix>", "", ""); }
	        cdaString = replaceValue(cdaString, "\\$\\{user.givenname\\}", request.getCreatorPersonName(), "");
	        cdaString = replaceValue(cdaString, "\\$\\{user.surname\\}", request.getCreatorPersonSurname(), "");
			return cdaString;
    	}
    	
    	// With no title, the <prefix> element is removed first, then any bare ${user.prefix} left
    	// elsewhere.
    	if ((user.getTitle() != null) && (user.getTitle().length != 0))
    	{ cdaString = replaceValue(cdaString, "\\$\\{user.prefix\\}", user.getTitle(), ""); }
    	else
    	{ 
    		cdaString = replaceValue(cdaString, "<prefix>\\$\\{user.prefix\\}</prefix>", "", "");
    		cdaString = replaceValue(cdaString, "\\$\\{user.prefix\\}", "", "");
    	}

    	// A missing given name or surname becomes - rather than empty text, because the empty
    	// value falls back to the noValue argument.
    	if ((user.getGivenName() != null) && (user.getGivenName().length != 0))
    	{ cdaString = replaceValue(cdaString, "\\$\\{user.givenname\\}", user.getGivenName(), ""); }
    	else
    	{ cdaString = replaceValue(cdaString, "\\$\\{user.givenname\\}", "", "-"); }
    		
    	if ((user.getSurname() != null) && (user.getSurname().length != 0))
    	{ cdaString = replaceValue(cdaString, "\\$\\{user.surname\\}", user.getSurname(), ""); }
    	else
    	{ cdaString = replaceValue(cdaString, "\\$\\{user.surname\\}", "", "-"); }

    	// The first phone number gets a tel: prefix. Without one, the WP telecom element is
    	// deleted in both spellings.
    	if ((user.getHomePhone() != null) && (user.getHomePhone().length != 0))
    	{ cdaString = replaceValue(cdaString, "\\$\\{user.phone\\}", "tel:", user.getHomePhone(), "UNK"); }
    	else
    	{ 
    		cdaString = replaceValue(cdaString, "<telecom use=\"WP\" value=\"\\$\\{user.phone\\}\"/>", "", "");
    		cdaString = replaceValue(cdaString, "<telecom use=\"WP\" value=\"\\$\\{user.phone\\}\" />", "", "");
    	}
    	
		return cdaString;
    }

    /**
     * String-array overload without a prefix; it delegates to the prefixed array overload.
     */
    private String replaceValue(String cdaString, String placeholder, String[] value, String noValue)
    {
    	return replaceValue(cdaString, placeholder, null, value, noValue);
    }

    /**
     * Uses only the first array element. A null or empty array counts as no value, so {"a","b"}
     * gives a and {} gives noValue.
     */
    private String replaceValue(String cdaString, String placeholder, String prefix, String[] value, String noValue)
    {
        if ((value != null) && (value.length != 0))
    	{ return replaceValue(cdaString, placeholder, prefix, value[0], noValue); } 
        else 
        { return replaceValue(cdaString, placeholder, (String)null, (String)null, noValue); }
    }

    /**
     * Single-value overload without a prefix; it delegates to the core method with a null prefix.
     */
    private String replaceValue(String cdaString, String placeholder, String value, String noValue)
    {
    	return replaceValue(cdaString, placeholder, null, value, noValue);
    }

    /**
     * Core substitution: placeholder is a regular expression, and every match is replaced. A
     * non-empty value gets the optional prefix. A null or empty value becomes noValue, or empty
     * text when noValue is null, and then the prefix is not applied. For example, prefix tel: with
     * value 123 gives tel:123, while value null with noValue UNK gives UNK.
     */
    private String replaceValue(String cdaString, String placeholder, String prefix, String value, String noValue)
    {
        if ((value != null) && (!value.isEmpty()))
    	{
        	if (prefix != null)
        	{ value = prefix + value; }
    	}
        else
        { if (noValue != null)
    		{ value = noValue; }
    	else
    		{ value = ""; } }
        
        // Matcher.quoteReplacement keeps $ and \ in the value literal, so a value such as a$1 is
        // not read as a group reference.
        return cdaString.replaceAll(placeholder, Matcher.quoteReplacement(value));
    }

    /**
     * Resolves the template file inside dir and rejects any type that would leave it, by comparing
     * canonical paths against dir plus a separator. With dir /cfg/cda, ../x resolves to /cfg/x and
     * is rejected. An empty type resolves to /cfg/cda itself, which lacks the trailing separator,
     * so it is rejected too. Existence is not checked, so a missing file later surfaces as
     * FileNotFoundException from FileInputStream.
     */
    private static File templateFile(File dir, String templateType) throws Exception
    {
    	File file = new File(dir, templateType);
    	if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
    	{ throw new Exception("Invalid template type: " + templateType); }
    	return file;
    }
}
