/*
 * Checks, one line at a time, a CSV export of local contacts against the ELGA TRS for the
 * organisation named in the caller's SAML assertion. execute gets the assertions for the
 * configured endpoint and passes them to consolidateElga. consolidateElga reads
 * <input>/<orgID>.csv and writes each line to <output>/<orgID>.success.csv with a reason and a
 * status code appended. For each line it resolves the patient through PIX and then asks ELGA for
 * the active contacts. classLoaded must have run first, because it fills in the endpoint, both
 * directories and the insertable domains.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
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
import com.lanbelor.wstrust.claims.TRContainer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

import org.w3c.dom.Element;

/**
 * check if input trs context matches with ELGA TRS
 * 
 * 
 * @cfgName    V2ELGAFusionConsolidateHandler
 * 
 * @attrDescr { directory containing the input CSV file named after the organisation OID }
 * @attrName  input
 * @attrDefVal 
 * 
 * @attrDescr { directory where the result CSV file (.success.csv) is written }
 * @attrName  output
 * @attrDefVal 
 * 

 * @cfgLink trsWse
 *  { %ML% the TRS web service endpoint that is called }
 *
 * 
 * 
 * 
 *  
 */
public class V2ELGAFusionConsolidateHandler extends StoreV2ContactHandler
{

	/* --- handler specific configurations --- */
	private transient com.lanbelor.config.interfaces.WSE trsWse			= null;						// TRS Web Service endpoint
	/**
	 * Directory names from the required "input" and "output" attributes; consolidateElga joins
	 * each one with File.separator and the organisation ID.
	 */
	private String input = null;
	private String output = null;
	/**
	 * Holds the insertable domains that queryPix4ELGAContact sends to PIX, so that only IDs from
	 * those domains come back.
	 */
	private com.lanbelor.susi.core.resource.domain.CheckDomain checkInsertable			= null;

	@Override
	public void classLoaded() throws com.lanbelor.codesystem.exception.CodeSystemException
	{
		super.classLoaded();
		trsWse = (com.lanbelor.config.interfaces.WSE) this.handler().filter().resolveHierarchicalNN("trsWse");;
		input = this.handler().getAttrValNotNull("input");
		output = this.handler().getAttrValNotNull("output");
		// The "insertableDomains" list is looked up through the config hierarchy; if none is
		// found, loading stops with a CodeSystemException.
		checkInsertable	= new com.lanbelor.susi.core.resource.domain.CheckDomain(this.handler().filter().resolveDomains("insertableDomains"), this.handler().parentObject().getKey()+"/"+this.handler().getKey(), "insertableDomains");
		if (checkInsertable.getDomains() == null)
			throw new CodeSystemException("NO Domains list with key 'insertableDomains' found hierarchical starting from :" + this.handler().buildCfgHierarchyInfo());


	}




	public com.lanbelor.config.interfaces.WSE trsWse()
	{
		return trsWse;
	}


	/**
	 * 
	 * @param trans
	 * @return
	 * @throws com.lanbelor.exception.SException
	 */
	@Override
	public com.lanbelor.susi.core.service.handler.HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException
	{
		trans.stl().trace("start to handle check if HL7 V2 contact information should be processed");
		List<WrappedSAMLAssertion> assertions = SusiSoapSecurityTransaction.assertions4WSE(trsWse, trans);

		// No assertion is a hard error. If there are several, only a warning is logged and
		// consolidateElga uses the first one.
		if (assertions.size() == 0) throw new SException(SExceptionInfoWSSE.NOSamlAssertionFound, "UNABLE to forward contact without assertion - configure assertionDelegation in trsWse: "+trsWse, this.handler().buildCfgHierarchyInfo());
		if (assertions.size() > 1) trans.stl().warn("found multiple assertions for trsWse ");

		// If consolidateElga throws, this default is returned and no success response is set.
		com.lanbelor.susi.core.service.handler.HandlerTerminationCondition termC = HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
		try {
			termC = consolidateElga(trans, assertions);
			// This is reached only when consolidateElga returns normally, so a missing input file
			// or an I/O failure leaves no success response.
			trans.data().setSuccessRsp();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		trans.stl().trace("end handling check if HL7 V2 contact should be processed");
		return termC;
	}





	protected com.lanbelor.susi.core.service.handler.HandlerTerminationCondition consolidateElga(TRSV2TransactionInstance trans, List<WrappedSAMLAssertion> assertions) throws Exception
	{
		trans.stl().startPart(this.getClass(), "consolidateElga");

		WrappedSAMLAssertion assertion = assertions.get(0);
		String gdaID = (String) SAMLAssertionReader.XSPA_ORG_ID.read(assertion, true);
		// replace removes every "urn:oid:" occurrence, so the file names are built from the bare
		// OID.
		String orgID = gdaID.replace("urn:oid:", "");

		File inputCSV = new File(input + File.separator + orgID +".csv");
		File successLog = new File(output + File.separator + orgID +".success.csv");

		trans.stl().info("V2ELGAFusionConsolidateHandler.consolidateElga starting to process "+ inputCSV.getAbsolutePath());

		// This first pass only counts lines for the log message. A missing input file throws here,
		// before the success file is created or truncated.
		int counter = 0;
		BufferedReader brCounter = new BufferedReader(new FileReader(inputCSV));	
		while (brCounter.readLine() != null)
		{
			counter ++;
		}
		brCounter.close();
		trans.stl().info(counter + " entries to process");
		BufferedReader br = new BufferedReader(new FileReader(inputCSV));
		// FileWriter truncates any existing success file, so each run writes a new result.
		BufferedWriter bwSuccess = new BufferedWriter(new FileWriter(successLog));
		try {
		TRSSoapClient trsSoapClient = new TRSSoapClient(trsWse, WrappedSAMLAssertion.toElementArray(assertions), (STLSoap) trans.stl());
		String line = null;
		// The counter is reset so the second pass numbers lines from 1 in the log.
		counter = 0;
		while ((line = br.readLine())!=null)
		{
			counter ++;
			trans.stl().info("processing line " + counter + ": " +  line);
			// The buffer starts with the unchanged input line, so each output row is the input row
			// plus ";reason;code".
			StringBuffer buffer = new StringBuffer();
			buffer.append(line);
			try 
			{
				// Fields are split on ';', with patient ID at index 2 and forward ID at index 10. A
				// line with fewer than 11 fields is handled like any other error on a single line.
				String [] kbsValues = line.split(";");
				String patientID = kbsValues[2];
				String forwardID = kbsValues[10];
				// query PIX for PID
				PatID pid = new PatIdImpl(patientID);
				PatID resultPid = this.queryPix4ELGAContact(trans, pid);
				if (resultPid == null) 
				{
					buffer.append(";no PID returned from pixQuery;1");
				}
				else
				{
					// The XDS CX form of the PIX result is the patient identifier passed to ELGA.
					// If it is null, the line gets code 2.
					String id4ELGA = resultPid.getXdsCX();
					if (id4ELGA == null)
					{
						buffer.append(";no id4ELGA found;2");
					}
					else
					{
						// query ELGA for active contact
						long startElga = System.currentTimeMillis();
						List<TRContainer> containerList = trsSoapClient.listContactsGDA(id4ELGA, gdaID, "ListActiveContact");
						trans.stl().info("ELGA getActiveContact " + (System.currentTimeMillis() - startElga) + " ms");	
						if ((containerList == null) || (containerList.size() == 0))
						{
							buffer.append(";no active ELGA contact found;1");
						}
						else
						{
							// Only the first active container is compared. For example, forward ID
							// X with first TR ID X gives code 0, and any other TR ID gives code 1.
							if (containerList.get(0).getTRTrid().equals(forwardID))
							{
								buffer.append(";active ELGA contact found;0");
							}
							else
							{
								buffer.append(";no active ELGA contact found;1");
							}
						}
					}
				}
				// logging
				String log = buffer.toString();
				bwSuccess.write(log);
				bwSuccess.newLine();
			}
			catch (Throwable e) 
			{
				// Any Throwable on a line is logged here, for example a line with fewer than 11
				// fields. That line is left out of the success file, and the next line is still
				// processed.
				e.printStackTrace();
				trans.stl().error(e);
			}
		}
		} finally {
		// This runs even if building the SOAP client fails. Flushing before close makes sure the
		// rows written so far reach the file.
		br.close();
		bwSuccess.flush();
		bwSuccess.close();
		}
		trans.stl().info("V2ELGAFusionConsolidateHandler.consolidateElga completed for "+ inputCSV.getAbsolutePath());
		return HandlerTerminationCondition.CONTINUE;
	}


	/**
	 * Asks the service's PIX client for the patient's ID in one of the insertable domains, sending
	 * the assertions held for the PIX endpoint. An SException is rethrown unchanged; any other
	 * exception is wrapped as UnexpectedError. A null result makes the caller write code 1.
	 */
	private PatID queryPix4ELGAContact(TRSV2TransactionInstance trans, PatID patID) throws SException
	{
		try
		{
			// query PIX for an identifier of the patient in one of the insertable domains
			trans.stl().debug("use PIXQuery '"+trans.service().pixClientResourceNN().buildCfgHierarchyInfo()+"' to query for patient using NOPIX");
			Element[] assertions = SusiSoapSecurityTransaction.assertionElements4WSE(	trans.service().pixClientResourceNN().getWSE(), trans);
			return trans.service().pixClientResourceNN().query4InsertableIDInPix(trans, patID, this.checkInsertable.getDomains(), false, false, assertions);
		}
		catch (Exception ex)
		{
			if (ex instanceof SException) throw (SException) ex;
			throw new SException(SExceptionInfo.UnexpectedError, ex.getMessage(), this.handler().buildCfgHierarchyInfo(), ex);
		}
	}

}
