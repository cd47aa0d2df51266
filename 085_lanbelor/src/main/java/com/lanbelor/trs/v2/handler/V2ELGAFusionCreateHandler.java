/*
 * Replays contacts from a per-organisation CSV file into a remote TRS service and records the
 * outcome of each processed row in a matching success file. classLoaded must run first: it sets
 * the web-service endpoint, the input and output directories and the domain check used for PIX
 * lookups. execute takes the SAML assertions for that endpoint and calls fusionElga. For each row
 * with status "0", fusionElga looks up the patient through the service's PIX client, adds the
 * contact remotely and stores the new forward ID on the local contact row.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.resource.domain.CheckDomain;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.lanbelor.wst.client.trs.TRSSoapClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class V2ELGAFusionCreateHandler extends StoreV2ContactHandler {
	
	/**
	 * Web-service endpoint resolved from configuration; its SAML assertions identify the
	 * organisation and authenticate the TRS SOAP calls.
	 */
	private transient WSE trsWse=null;
	/**
	 * Directory holding the input CSV files; each file is named after the organisation OID.
	 */
	private String input=null;
	private String output=null;	
    private CheckDomain checkInsertable=null;   

    @Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		trsWse=(WSE)handler().filter().resolveHierarchicalNN("trsWse");
		input=handler().getAttrValNotNull("input");
		output=handler().getAttrValNotNull("output");		
		
		// Uses the configured insertableDomains and a key built from the parent and handler keys;
		// classLoaded fails if no domain list is found.
		checkInsertable=new CheckDomain(handler().filter().resolveDomains("insertableDomains"),
        		handler().parentObject().getKey()+"/"+handler().getKey(),"insertableDomains");
        if (checkInsertable.getDomains()==null)
          throw new CodeSystemException("NO Domains list with key 'insertableDomains' found hierarchical starting from :"+handler().buildCfgHierarchyInfo());
	}

	public WSE trsWse() {
		return trsWse;
	}
	
	@Override
	public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {
		trans.stl().trace("start to handle check if HL7 V2 contact information should be processed");	
		
		// At least one assertion is required; if there are several, a warning is logged and all
		// are passed on, but only the first one supplies the organisation ID.
		List<WrappedSAMLAssertion> assertions=SusiSoapSecurityTransaction.assertions4WSE(trsWse,trans);		
		if (assertions.size()==0)
			throw new SException(SExceptionInfoWSSE.NOSamlAssertionFound,
					"UNABLE to forward contact without assertion - configure assertionDelegation in trsWse: "+trsWse,
					handler().buildCfgHierarchyInfo());
		if (assertions.size()>1)
			trans.stl().warn("found multiple assertions for trsWse ");
		
		// If fusionElga throws, this error-finalize condition is what gets returned, with no
		// success response.
		HandlerTerminationCondition termC=HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
		try {
			termC=fusionElga(trans, assertions);
			// Marks a success response only after fusionElga returns without an exception.
			trans.data().setSuccessRsp();
		} catch (Exception e) {
			e.printStackTrace();			
		}
		
		trans.stl().trace("end handling check if HL7 V2 contact should be processed");	
		return termC;
	}
	
	protected HandlerTerminationCondition fusionElga(TRSV2TransactionInstance trans, 
			List<WrappedSAMLAssertion> assertions) throws Exception {
		trans.stl().startPart(getClass(), "fusionElga");
		
		// create input and output files
		WrappedSAMLAssertion assertion=assertions.get(0);
		// The organisation ID is read from the assertion; for example "urn:oid:1.2.3" becomes
		// "1.2.3", giving "<input>/1.2.3.csv" and "<output>/1.2.3.success.csv".
		String gdaID=(String)SAMLAssertionReader.XSPA_ORG_ID.read(assertion, true);
		String orgID=gdaID.replace("urn:oid:","");
		File inputCSV=new File(input+File.separator+orgID+".csv");
		File successLog=new File(output+File.separator+orgID+".success.csv");
		trans.stl().info("V2ELGAFusionCreateHandler.fusionElga starting to process "+inputCSV.getAbsolutePath());
		
		// get size
		int counter=0;
		// The first pass only counts lines for the progress log; the counter is reset before the
		// second, processing pass.
		BufferedReader brCounter=new BufferedReader(new FileReader(inputCSV));		
		while(brCounter.readLine()!=null)
			counter++;
		brCounter.close();
		trans.stl().info(counter+" entries to process");
		
		// process entries
		BufferedReader br=new BufferedReader(new FileReader(inputCSV));
		BufferedWriter bwSuccess=null;
		try {
		bwSuccess=new BufferedWriter(new FileWriter(successLog));
		TRSSoapClient trsSoapClient=new TRSSoapClient(trsWse,WrappedSAMLAssertion.toElementArray(assertions),(STLSoap)trans.stl());
		trans.dbAccess().connection().openTransaction();	
		
		try {
		String line=null;
		counter=0;
		while ((line=br.readLine())!=null) {
			counter++;
			trans.stl().info("processing line "+counter+": "+line);
			// Fields are separated by semicolons; index 2 is the patient ID, 4 the numeric contact
			// type, 10 the old forward ID and 14 the status.
			String[] kbsValues=line.split(";");
			String patientID;
			Integer type;
			String forwardIDOld;
			String status;
			try {
				patientID=kbsValues[2];
				type=new Integer(kbsValues[4]);
				forwardIDOld=kbsValues[10];
				status=kbsValues[14];
			}
			catch (RuntimeException e) {
				trans.stl().error(e);
				continue;
			}
			// Only rows whose status is "0" are processed and written to the success file; other
			// rows are silently passed over.
			if (status.equals("0")) {
				StringBuffer buffer=new StringBuffer();
				buffer.append(line);
				try {	
					
					PatID pid=new PatIdImpl(patientID);
					PatID resultPid=queryPix4ELGAContact(trans,pid);
					if (resultPid==null)
						buffer.append(";no PID returned from pixQuery");
					else {						
						String id4ELGA=resultPid.getXdsCX();
						if (id4ELGA!=null) {
							Date contactDate=new Date();
							String contactType=trans.dbAccess().contactType4(type.intValue()).stringValue();
							String forwardIDNew=insertContactToElga(trsSoapClient, contactDate, contactType, gdaID, id4ELGA, trans);								
							// An empty or "IGNORED" reply from the remote service leaves the local
							// contact unchanged.
							if (forwardIDNew.trim().length()==0||forwardIDNew.equals("IGNORED"))
								buffer.append(";add contact IGNORED");
							else {	
								// The local contact is found by its old forward ID; only the first
								// match gets the new forward ID and the current date.
								List<TRSDto> localContact=trans.dbAccess().getContactListForForwardID(forwardIDOld);
								if (localContact!=null) {
									localContact.get(0).setForwardID(forwardIDNew);
									localContact.get(0).setForwardDate(new Date());
									trans.dbAccess().update(localContact.get(0));
								}
								buffer.append(";add contact "+forwardIDNew);
							}
						}
						else
							buffer.append(";no id4ELGA found");
					}					
				}			
				catch (Exception e) {
					e.printStackTrace();		
					trans.stl().error(e);
				}	
				finally {
					trans.dbAccess().connection().closeAndCommit();	
					String log=buffer.toString();
					bwSuccess.write(log);
					bwSuccess.newLine();
				}
			}			
		}
		} finally {
			trans.dbAccess().connection().closeAndCommit();
		}
		bwSuccess.flush();
		} finally {
			br.close();
			if (bwSuccess!=null)
				bwSuccess.close();
		}
		
		trans.stl().info("V2ELGAFusionCreateHandler.fusionElga completed for "+inputCSV.getAbsolutePath());		
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * Helper for querying pix system for ELGA id
	 */
	private PatID queryPix4ELGAContact(TRSV2TransactionInstance trans, PatID patID) throws SException {
        try {
        	trans.stl().debug("use PIXQuery '"+trans.service().pixClientResourceNN().buildCfgHierarchyInfo()+
        			"' to query for patient using NOPIX");
        	// Uses the assertions for the PIX client's own endpoint, not those for the TRS
        	// endpoint.
        	Element[] assertions=SusiSoapSecurityTransaction.assertionElements4WSE(trans.service().pixClientResourceNN().getWSE(),trans);
            return trans.service().pixClientResourceNN().
            		query4InsertableIDInPix(
            				trans, 
                            patID,  
                            checkInsertable.getDomains(), 
                            false, 
                            false, 
                            assertions);
        }
        catch (Exception e) {
            // SExceptions pass through unchanged; any other exception is wrapped as
            // UnexpectedError and keeps its message and cause.
            if (e instanceof SException)        
                throw (SException)e;
            throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(),e);
        }
    }
	
	/**
	 * Method inserts a contact in ELGA, works for ONLY ONE contact
	 */
	private String insertContactToElga(TRSSoapClient trsSoapClient,
			   Date lastContactDate, 
			   String lastContactType, 
			   String organisationOID, 
			   String patPid,
			   TRSV2TransactionInstance trans) throws Exception {
		
		long startElga=System.currentTimeMillis();		
		// The timing around this call measures only the remote addContact round trip; "PIM103" is
		// passed as a fixed argument.
		String elgaContactID = trsSoapClient.addContact(lastContactType, "PIM103", organisationOID, patPid, lastContactDate);
		trans.stl().info("ELGA insertContactToElga "+(System.currentTimeMillis()-startElga)+" ms");

		return elgaContactID;
	}

}
