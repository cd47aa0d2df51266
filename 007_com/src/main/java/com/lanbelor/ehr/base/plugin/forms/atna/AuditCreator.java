package com.lanbelor.ehr.base.plugin.forms.atna;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.forms.FormFillerArchiveAudit;
import com.lanbelor.audit.dicomsupp95.forms.FormFillerRetrieveAudit;
import com.lanbelor.audit.dicomsupp95.forms.FormFillerSubmitAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.creation.XmlCreator;

import java.net.InetAddress;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the three Form Filler audit messages (retrieve, submit, archive) and sends each to the
 * audit repository. Every method opens a log part on entry and closes it in finally, so the part
 * is closed even when host lookup, XML conversion or sending throws.
 */
public class AuditCreator {

	private STLSoap log;
	
	public AuditCreator(STLSoap log) {
		this.log = log;
	}
	
	/**
	 * Create FUTS audit:Form Filler FormRetrieve.
	 * @param strPatientId (In) Spirit internal patient id (pid.id) of affected patient
	 * @param strFormID (In) Form identifier (formID) of form that is retrieved.
	 * @param strFormManagerURL (In) URL of Form Manager WebService.
	 * @throws Exception Any kind of error occured.
	 */
	public void createFormFillerRetrieveAudit(String strPatientId, String strFormID, String strFormManagerURL) 
		throws Exception 
	{
		// This must stay the first statement before the try, so that stopActPart in finally always
		// pairs with an opened part.
		log.startPart(this.getClass(), "createFormFillerRetrieveAudit");
		try {
			// get data automatically
			String strHostAddress;
			// getLocalHost can throw UnknownHostException. It propagates to the caller through the
			// declared Exception, and no audit is sent.
			strHostAddress = InetAddress.getLocalHost().getHostAddress();
	    	// The destination URL is the same value as the Form Manager URL passed in, so the log
	    	// line below prints it twice.
	    	String strDestinationURL = strFormManagerURL;
	    	// The numeric thread id is sent as decimal text, e.g. id 17 gives "17".
	    	String strThreadID = Long.toString(Thread.currentThread().getId());
	    	
	    	// hostnames are fixed values
	    	String DestinationHostName = "audithost.example";
	    	
	    	log.info("createFormFillerRetrieveAudit: \n"
					+ "::Source:: URL="+strFormManagerURL+", HostAddress="+strHostAddress+"\n"
					+ ":: Destination:: URL="+strDestinationURL+", HostName="+DestinationHostName+", ThreadID="+strThreadID);

	    	// configuration
	    	String strAuditSourceID = "Spirit Form Filler";
	    	// The retrieve audit uses this source type. Submit and archive use a value that
	    	// differs only in the last digit.
	    	String strAuditSourceType = "1.3.6.1.4.1.21367.13.50.300143";
	    	String strSourceIDCode = "SFormFiller";
	    	log.info("craeteAudit: AuditSourceID="+strAuditSourceID+", AuditSourceType="+strAuditSourceType+", SourceIDCode="+strSourceIDCode);
	    	
	    	// 2 Active Participants
	    	ActiveParticipant objSource = new ActiveParticipant("127.0.0.1", null, null, strHostAddress, "2");
	    	ActiveParticipant objDestination = new ActiveParticipant(strDestinationURL, null, strThreadID, DestinationHostName, "1");
	    	
	    	// build audit object
	    	log.info("FormFiller.retrieve.buildAudit");
	    	// The outcome is always NOMINAL_SUCCESS. No method in this class records a failure
	    	// outcome.
	    	FormFillerRetrieveAudit audit = new FormFillerRetrieveAudit.Builder(
	    		EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, objDestination, objSource)
	    		.setAuditSourceID(strAuditSourceID)
	    		.setAuditSourceType(strAuditSourceType)
	    		.setPatient(strPatientId)
	    		.setSourceIdCode(strSourceIDCode)
	    		.setPrepopID(strFormID)
	    		.build();
	    	
	    	// get XML out of selftesting object
	    	log.info("FormFiller.retrieve.convertdAudit");
	    	Element elemAudit = audit.getXML();
	    	// The builder returns an Element, but send takes a whole Document, hence the
	    	// conversion.
	    	Document xmlAudit = XmlCreator.convertDocument(elemAudit);
		      
			// send audit
	    	log.info("FormFiller.retrieve.sendAudit");
			// The configuration is looked up from its singleton on every call, not cached in this
			// object.
			AuditRepositoryClientConfiguration conf = AuditRepositoryClientConfiguration.getInstance();
			// Send errors reach the caller only after finally has closed the log part.
			AuditTrail.getInstance().send(xmlAudit, conf);
		}
		finally {
			log.stopActPart();
		}
	}
	
	/**
	 * Create FUTS audit:Form Filler FormSubmit.
	 * @param strPatientId (In) Spirit internal patient id (pid.id) of affected patient
	 * @param strFormID (In) Form identifier (formID) of the submitted form.
	 * @param strFormReceiverURL (In) URL of Form Manager WebService, that receives the form (FormReceiver).
	 * @throws Exception Any kind of error occured.
	 */
	public void createFormFillerSubmitAudit(String strPatientId, String strFormID, String strFormReceiverURL) 
		throws Exception 
	{
		log.startPart(this.getClass(), "createFormFillerSubmitAudit");
		try {
			// get data automatically
			String strHostAddress;
			strHostAddress = InetAddress.getLocalHost().getHostAddress();
	    	String strDestinationURL = strFormReceiverURL;
	    	String strThreadID = Long.toString(Thread.currentThread().getId());
	    	
	    	// hostnames are fixed values
	    	String DestinationHostName = "audithost.example";
	    	
	    	log.info("createFormFillerSubmitAudit: \n"
					+ "::Source:: URL="+strFormReceiverURL+", HostAddress="+strHostAddress+"\n"
					+ ":: Destination:: URL="+strDestinationURL+", HostName="+DestinationHostName+", ThreadID="+strThreadID);

	    	// configuration
	    	String strAuditSourceID = "Spirit Form Filler";
	    	// Differs from the retrieve source type only in the last digit.
	    	String strAuditSourceType = "1.3.6.1.4.1.21367.13.50.300144";
	    	String strSourceIDCode = "SFormFiller";
	    	log.info("craeteAudit: AuditSourceID="+strAuditSourceID+", AuditSourceType="+strAuditSourceType+", SourceIDCode="+strSourceIDCode);
	    	
	    	// 2 Active Participants
	    	ActiveParticipant objSource = new ActiveParticipant("127.0.0.1", null, null, strHostAddress, "2");
	    	ActiveParticipant objDestination = new ActiveParticipant(strDestinationURL, null, strThreadID, DestinationHostName, "1");
	    	
	    	// build audit object
	    	log.info("FormFiller.submit.buildAudit");
	    	// Same participant order as retrieve: destination first, then source.
	    	FormFillerSubmitAudit audit = new FormFillerSubmitAudit.Builder(
	    		EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, objDestination, objSource)
	    		.setAuditSourceID(strAuditSourceID)
	    		.setAuditSourceType(strAuditSourceType)
	    		.setPatient(strPatientId)
	    		.setSourceIdCode(strSourceIDCode)
	    		.setFormID(strFormID)
	    		.build();
	    	
	    	// get XML out of selftesting object
	    	log.info("FormFiller.submit.convertdAudit");
	    	Element elemAudit = audit.getXML();
	    	Document xmlAudit = XmlCreator.convertDocument(elemAudit);
		      
			// send audit
	    	log.info("FormFiller.submit.sendAudit");
			AuditRepositoryClientConfiguration conf = AuditRepositoryClientConfiguration.getInstance();
			AuditTrail.getInstance().send(xmlAudit, conf);
		}
		finally {
			log.stopActPart();
		}
	}
	
	/**
	 * Create FUTS audit:Form Filler FormArchive.
	 * @param strPatientId (In) Spirit internal patient id (pid.id) of affected patient
	 * @param strFormID (In) Form identifier (formID) of the submitted form.
	 * @param strFormArchiverURL (In) URL of Form Manager WebService, that archives the form (FormArchiver).
	 * @throws Exception Any kind of error occured.
	 */
	public void createFormFillerArchiveAudit(String strPatientId, String strFormID, String strFormArchiverURL) 
		throws Exception 
	{
		log.startPart(this.getClass(), "createFormFillerArchiveAudit");
		try {
			// get data automatically
			String strHostAddress;
			strHostAddress = InetAddress.getLocalHost().getHostAddress();
	    	String strDestinationURL = strFormArchiverURL;
	    	String strThreadID = Long.toString(Thread.currentThread().getId());
	    	
	    	// hostnames are fixed values
	    	String DestinationHostName = "audithost.example";
	    	
	    	log.info("createFormFillerSubmitAudit: \n"
					+ "::Source:: URL="+strFormArchiverURL+", HostAddress="+strHostAddress+"\n"
					+ ":: Destination:: URL="+strDestinationURL+", HostName="+DestinationHostName+", ThreadID="+strThreadID);

	    	// configuration
	    	String strAuditSourceID = "Spirit Form Filler";
	    	// Same source type value as the submit audit.
	    	String strAuditSourceType = "1.3.6.1.4.1.21367.13.50.300144";
	    	String strSourceIDCode = "SFormFiller";
	    	log.info("craeteAudit: AuditSourceID="+strAuditSourceID+", AuditSourceType="+strAuditSourceType+", SourceIDCode="+strSourceIDCode);
	    	
	    	// 2 Active Participants
	    	ActiveParticipant objSource = new ActiveParticipant("127.0.0.1", null, null, strHostAddress, "2");
	    	ActiveParticipant objDestination = new ActiveParticipant(strDestinationURL, null, strThreadID, DestinationHostName, "1");
	    	
	    	// build audit object
	    	log.info("FormFiller.submit.buildAudit");
	    	// The builder takes the destination participant before the source, as in the other two
	    	// methods.
	    	FormFillerArchiveAudit audit = new FormFillerArchiveAudit.Builder(
	    		EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, objDestination, objSource)
	    		.setAuditSourceID(strAuditSourceID)
	    		.setAuditSourceType(strAuditSourceType)
	    		.setPatient(strPatientId)
	    		.setSourceIdCode(strSourceIDCode)
	    		.setFormID(strFormID)
	    		.build();
	    	
	    	// get XML out of selftesting object
	    	log.info("FormFiller.archive.convertdAudit");
	    	Element elemAudit = audit.getXML();
	    	Document xmlAudit = XmlCreator.convertDocument(elemAudit);
		      
			// send audit
	    	log.info("FormFiller.archive.sendAudit");
			AuditRepositoryClientConfiguration conf = AuditRepositoryClientConfiguration.getInstance();
			AuditTrail.getInstance().send(xmlAudit, conf);
		}
		finally {
			log.stopActPart();
		}
	}
}
