/*
 * Works through a per-organisation CSV export of contacts and compares each admission line with
 * the active contacts ELGA reports and with the local contact database. Each line's outcome goes
 * to a success log or a failed log, and admissions with no discharge also go to a long-term
 * admission log. In productive mode the handler also invalidates contacts in ELGA, forwards
 * missing discharges and updates local rows. classLoaded must run first, because it fills the
 * configuration fields that execute and every helper read. execute checks the SAML assertions and
 * hands them to cleanupElga, which walks the file line by line and calls the PIX, insert and
 * update helpers below. A failed log that is not empty is turned into the next run's input, so
 * failed lines are retried.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Element;

/**
 * Handler whose input is one CSV file per organisation. The organisation id comes from the SAML
 * assertion, so a single transaction processes at most one file.
 */
public class V2ELGACleanupContactHandler extends StoreV2ContactHandler {
    // read from the handler configuration
    private transient WSE trsWse = null;
    /**
     * Directory that holds the input file named after the organisation id with a ".csv" suffix. On
     * a reprocessing round that file is replaced by the previous failed log.
     */
    private String input = null;
    /**
     * Directory that receives the success, failed and long-term logs. An archive subdirectory
     * named after the organisation id is created here on reprocessing rounds.
     */
    private String output = null;
    /**
     * "productive" enables every ELGA call and database write below. "test" stops after the first
     * admission line that reaches the database branch. Any other value runs the whole file but
     * only logs.
     */
    private String mode = null;
    /**
     * The initial 2000 matches the fallback passed to getAttrValInt in classLoaded.
     */
    private int dischargeBefore = 2000;
    
    
    /**
     * Domains a PIX answer may belong to. queryPix4ELGAContact passes them on. classLoaded refuses
     * a configuration in which this list resolves to null.
     */
    private CheckDomain checkInsertable = null;
    
    /**
     * Must complete before execute. It runs the parent's setup first and then reads this handler's
     * attributes once, so later transactions reuse the same values.
     */
    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // The web service endpoint is looked up through the filter's hierarchy rather than on the
        // handler itself. The same endpoint serves the assertion lookup and the ELGA SOAP client.
        this.trsWse = (WSE) handler().filter().resolveHierarchicalNN("trsWse");
        this.input = handler().getAttrValNotNull("input");
        this.output = handler().getAttrValNotNull("output");
        this.mode = handler().getAttrValNotNull("mode");
        this.dischargeBefore = handler().getAttrValInt("dischargeBefore",2000);
        
        // The second argument combines the parent key and the handler key, giving a readable owner
        // label such as "parentKey/handlerKey" for this domain check.
        checkInsertable = new CheckDomain(
                handler().filter().resolveDomains("insertableDomains"),
                handler().parentObject().getKey() + "/" + handler().getKey(),
                "insertableDomains");
        // A missing domain list fails at load time. Without this, the error would only appear
        // later, inside each PIX query.
        if(null == checkInsertable.getDomains()) {
            throw new CodeSystemException("NO Domains list with key 'insertableDomains' found "
                    + "hierarchical starting from :" + handler().buildCfgHierarchyInfo());
        }
        
    }
    
    /**
     * Read-only access to the endpoint resolved in classLoaded; it is null until classLoaded has
     * run.
     */
    public WSE trsWse() {
        return this.trsWse;
    }

    /**
     * Entry point per transaction. It needs at least one assertion for trsWse, runs the file
     * cleanup, and marks the response successful only when cleanupElga returns normally.
     */
    public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {
        trans.stl().trace("start to handle check if HL7 V2 contact information should be processed");
        
        
        // These assertions serve both as the source of the organisation id in cleanupElga and as
        // the security tokens for every SOAP call to ELGA.
        List<WrappedSAMLAssertion> assertions = SusiSoapSecurityTransaction.assertions4WSE(
                this.trsWse, 
                trans);
        // With no assertion there is no organisation id and no way to authenticate, so the whole
        // transaction is refused before any file is touched.
        if( 0 == assertions.size()) {
            throw new SException(SExceptionInfoWSSE.NOSamlAssertionFound,
                    "UNABLE to forward contact without assertion"
                    + " - configure assertionDelegation in trsWse: "
                    + this.trsWse, handler().buildCfgHierarchyInfo());
        }
        // Only a warning: cleanupElga takes the organisation id from the first assertion but still
        // hands all of them to the SOAP client.
        if(assertions.size() > 1) {
            trans.stl().warn("found multiple assertions for trsWse ");
        }
        
        // This stays the result if cleanupElga throws. The exception is only printed, and no
        // success response is set then.
        HandlerTerminationCondition termC = HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        
                
        try {   
           // setSuccessRsp is skipped whenever cleanupElga throws, because control jumps straight
           // to the catch.
           termC = cleanupElga(trans, assertions);
           trans.data().setSuccessRsp();
        } catch (Exception e) {
           // Errors that escape the per-line handling, such as a missing input file or a short CSV
           // line, end up here and abort the rest of the file.
           e.printStackTrace();
        }
        
        trans.stl().trace("end handling check if HL7 V2 contact should be processed");
        // Either CONTINUE from cleanupElga or the error-finalise default set above.
        return termC;
    } // execute

    
    /**
     * Works out the file set for the organisation, decides whether this is a first run, a
     * reprocessing round or an already finished file, and then walks the input. Storno lines are
     * handled directly. Each admission line with status "0" runs in its own database transaction
     * and is checked against ELGA and the local contacts.
     */
    protected HandlerTerminationCondition cleanupElga(
            TRSV2TransactionInstance trans,
            List<WrappedSAMLAssertion> assertions
    ) throws Exception {
        
        trans.stl().startPart(this.getClass(), "cleanupElga");
        
        // Only the first assertion decides which organisation's files are used.
        WrappedSAMLAssertion assertion = assertions.get(0);
        String gdaID = (String) SAMLAssertionReader.XSPA_ORG_ID.read(assertion, true);
        // Removes the URN prefix so the id can be used as a file name; for example "urn:oid:1.2.3"
        // becomes "1.2.3", and the input file becomes "<input>/1.2.3.csv".
        String orgID = gdaID.replaceAll("urn:oid:","");
        
        File inputCSV = new File(this.input + File.separator + orgID + ".csv");
        File successLog = new File(this.output + File.separator + orgID + ".success.csv");
        File failedLog = new File(this.output + File.separator + orgID + ".failed.csv");
        File longtimeAdmissionLog = new File(this.output + File.separator + orgID + ".langzeit.csv");
        File longtimeStornoAdmissionLog = new File(this.output + File.separator + orgID + ".storno.langzeit.csv");
        
        // A failed log that is not empty means an earlier run left failures. The old input and
        // success log are copied into a timestamped archive and then deleted, and the failed log
        // is renamed to the input name. Deleting first frees the input name for the rename.
        if(failedLog.exists() && failedLog.length() != 0) {
            // this is a reprocessing round
            File saveDir = new File(this.output + File.separator + orgID);
            saveDir.mkdirs();
            // The millisecond timestamp keeps archived copies from several reprocessing rounds
            // from overwriting each other.
            long id = System.currentTimeMillis();
            FileUtils.copyFile(inputCSV,new File(saveDir,orgID + "." + id + ".csv"));
            FileUtils.copyFile(successLog,new File(saveDir,orgID + "." + id + ".success.csv"));
            inputCSV.delete();
            successLog.delete();
            failedLog.renameTo(inputCSV);
        } else {
            // check if there was already a processing
            if(successLog.exists()) {
                // A success log with no pending failures means the file was already handled. The
                // method returns before any writer is opened, so existing logs stay untouched.
                return HandlerTerminationCondition.CONTINUE;
            }
        }
        
        
        trans.stl().info("V2ELGACleanupContactHandler.cleanupElga starting "
                + "to process " + inputCSV.getAbsolutePath());
       
        int counter = 0;
        // This first pass only counts lines for the log message. A second reader starts again from
        // the top for the real processing.
        BufferedReader brCounter = new BufferedReader(new FileReader(inputCSV));
        while (brCounter.readLine() != null) {
            counter++;
        }
        brCounter.close();
        
        trans.stl().info(counter + " entries to process");
        
        BufferedReader br = new BufferedReader(new FileReader(inputCSV));
        // FileWriter without the append flag truncates these logs. After a reprocessing round they
        // therefore hold only the retried lines, and the earlier success log survives only in the
        // archive copy.
        BufferedWriter bwSuccess = new BufferedWriter(new FileWriter(successLog));
        BufferedWriter bwFailed = new BufferedWriter(new FileWriter(failedLog));
        BufferedWriter bwLongtime = new BufferedWriter(new FileWriter(longtimeAdmissionLog));
        // The finally at the end of this block closes all four streams, whether the loop
        // completes, returns early in test mode or throws.
        try {
        
        // One client is built per file and used for every line's list, add and invalidate calls.
        // The logger is cast to STLSoap, so the transaction's logger must be of that type.
        TRSSoapClient trsSoapClient = new TRSSoapClient(
                this.trsWse,WrappedSAMLAssertion.toElementArray(assertions),(STLSoap) trans.stl());
        
        String line = null;
        // The counter is reused as a 1-based line number in the per-line log messages.
        counter = 0;
        SimpleDateFormat sf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        while ((line = br.readLine()) != null) {
            // The elapsed time is logged only in the finally of the admission branch, so storno
            // lines and skipped lines report no duration.
            long start = System.currentTimeMillis();
            counter++;
            trans.stl().info("processing line " + counter + ": " + line);
            StringBuffer buffer = new StringBuffer();
            String kbsID = null;
            String bpkGH = null;
            String date = null;
            String contactType = null;
            String contactStatus = null;
            // Columns used: 0 id, 2 bPK-GH, 3 date, 4 contact type, 6 status and, optionally, 9
            // the SAP flag. A line with fewer than seven fields throws outside the per-line try
            // and ends the whole run.
            String[] kbsValues = line.split(";");
            kbsID = kbsValues[0];
            bpkGH = kbsValues[2];
            date = kbsValues[3];
            contactType = kbsValues[4];
            contactStatus = kbsValues[6];
            
            boolean sapStorno = false;
            boolean sapDischarge = false;
            // String.split drops trailing empty fields, so the SAP flag is only seen when column 9
            // holds text. For example "a;;b;c;2;;0;;;S" has 10 fields and counts as storno, while
            // "a;;b;c;2;;0;;;" has 7 fields and has no flag.
            if(kbsValues.length == 10) {
                sapStorno = kbsValues[9].equals("S") || kbsValues[9].equals("NV");
                sapDischarge = kbsValues[9].equals("1");
            }
            // 1. STORNO <S> or <NV>
            if(sapStorno) {
                // The log line rebuilds the input columns with fields 1 and 5 left empty. This
                // keeps the success log in the same column layout as the input.
                buffer.append(kbsID + ";;" + bpkGH + ";" + date + ";" + contactType + ";;" + contactStatus);
                
                if (this.mode.equals("productive")) {
                    // Column 0 is the same value as kbsID, so the ELGA contact with this id is
                    // invalidated.
                    trsSoapClient.invalidateContact(kbsValues[0]);
                }
                
                // Storno lines never open a database transaction and are always written to the
                // success log, even when mode is not productive and no invalidate call was made.
                buffer.append(";SAP;;;STORNO");
                String log = buffer.toString();
                bwSuccess.write(log);
                bwSuccess.newLine();
            } else {
                // 2. admission without storno
                if(contactType.equals("2") && contactStatus.equals("0")) {
                    // Only lines with contact type "2" and status "0" reach this point. Lines that
                    // are neither storno nor of this kind are skipped and appear in no log.
                    buffer.append(kbsID + ";;" + bpkGH + ";" + date + ";" + contactType + ";;" + contactStatus);
                    try {
                        // One database transaction per line: the catch rolls it back and the
                        // finally always calls closeAndCommit, so a line's local changes are kept
                        // or dropped together.
                        trans.dbAccess().connection().openTransaction();
                        
                        
                       
                        
                        
                        // A null list means the local lookup has not run yet. The check at the
                        // active-admission step relies on this to decide whether to query again.
                        List<TRSDto> localTRSList = null;
                        
                        // now get the contact, so the case-id is known
                        String id4ELGA = null;
                        // With useBPKGH the patient id is assembled as an HL7 CX string: prefix,
                        // bPK-GH, "^^^&", domain, "&ISO". For example prefix "P", bPK "X" and
                        // domain "1.2" give "PX^^^&1.2&ISO".
                        if(handler().getAttrValBool("useBPKGH")) {
                            // use bPKGH from SAP
                            id4ELGA = handler().getAttrVal("patientIDPrefix") + bpkGH 
                                + "^^^&" + handler().getAttrValNotNull("patientIDDomain") + "&ISO";
                           
                            // The optional PIX query swaps the assembled id for the one the PIX
                            // service returns within the insertable domains.
                            if(handler().getAttrValBool("pixQuery")) {
                                PatID pid = new PatIdImpl(id4ELGA);
                                pid = queryPix4ELGAContact(trans, pid);
                                
                                if(null == pid) {
                                    // The note is written before the throw so that it still
                                    // appears in the line's log. The exception text is matched in
                                    // the catch below to treat this as a storno case.
                                    buffer.append(";no PID returned from pixQuery;");
                                    throw new Exception("No PID returned from pixQuery!");
                                }
                                
                                // From here on the id sent to ELGA is the PIX result in XDS CX
                                // form, not the assembled string.
                                id4ELGA = pid.getXdsCX();
                            }                            
                        } else {
                            // no bPKGH from SAP so use local id instead
                            long startLocal = System.currentTimeMillis();
                            // Without bPK-GH the patient is found through the local contact whose
                            // forward id equals the CSV id.
                            localTRSList = trans.dbAccess().getContactListForForwardID(kbsID);
                            trans.stl().info("LOCAL getContactListForForwardID " + (System.currentTimeMillis() - startLocal) + " ms");
                            // check if a contact could be found
                            if(null == localTRSList || localTRSList.isEmpty()) {
                                // The exception message "No local contact exist" is one of the
                                // texts the catch below treats as a storno case.
                                buffer.append(";no local contact exist;? FORWARDID");
                                throw new Exception("No local contact exist!");
                            }
                            
                            // query for the id in the pix
                            PatID pid = new PatIdImpl(localTRSList.get(0).getPatientID());
                           
                            // The first local contact's patient id is the PIX input, so later
                            // entries in the list do not affect the ELGA id.
                            pid = queryPix4ELGAContact(trans, pid);
                            if(null == pid) {
                                buffer.append(";no PID returned from pixQuery;");
                                throw new Exception("No PID returned from pixQuery!");
                            }
                            
                            id4ELGA = pid.getXdsCX();
                        }

                        // now check ELGA
                        long startElga = System.currentTimeMillis();
                        // The query lists the active contacts that ELGA holds for this patient and
                        // organisation.
                        List<TRContainer> containerList = trsSoapClient.listContactsGDA(id4ELGA, gdaID, "ListActiveContact");
                        trans.stl().info("ELGA ListActiveContact " + (System.currentTimeMillis() - startElga) + " ms");
                        
                        // check if an active contact could be found
                        if(null == containerList || containerList.isEmpty()) {
                            // The "OK" marker is written before the throw. The matching message
                            // puts the line on the storno path in the catch.
                            buffer.append(";no active ELGA contact found;;OK");
                            throw new Exception("No active ELGA contact found!");
                        }
                        
                        // check if it is the right contact
                        if (containerList.get(0).getTRTrtype().equals("K101")) {
                            // Only the first returned container is examined. The line counts as an
                            // active admission in ELGA only when that container has type "K101"
                            // and its id equals the CSV id.
                            if (containerList.get(0).getTRTrid().equals(kbsID)) {
                                // still an active admission in ELGA
                                buffer.append(";active admission ELGA contact");
                                // On the bPK-GH path no local lookup has happened yet, so it is
                                // done here. On the other path the list fetched earlier is reused.
                                if(null == localTRSList) {
                                    long startLocal = System.currentTimeMillis();
                                    localTRSList = trans.dbAccess().getContactListForForwardID(kbsID);
                                    trans.stl().info("LOCAL getContactListForForwardID " + (System.currentTimeMillis() - startLocal) + " ms");
                                }
                                
                                if(null == localTRSList || localTRSList.isEmpty()) {
                                    // There is no throw here, so this line still ends with
                                    // ";SUCCESS" in the success log.
                                    buffer.append(";no local contact exist;? FORWARDID");
                                } else {
                                    // All local facts come from the first contact the forward id
                                    // lookup returned.
                                    Integer localContactState = localTRSList.get(0).getState();
                                    Integer localType = localTRSList.get(0).getContactType();
                                    Date admissionDate = localTRSList.get(0).getDate();
                                    String caseID = localTRSList.get(0).getCaseID();
                                    Integer localContactElgaState = localTRSList.get(0).getForwardState();
                                    
                                    // The following checks use the local forward state: 4 means
                                    // still active, 5 means no longer active, 6 means storno, and
                                    // any other value is reported as unknown.
                                    if(2 == localType) {  
                                        // type is admission
                                        
                                        if(localContactElgaState == 4) {
                                            // still an active admission locally
                                            buffer.append(";local contact also active");
                                            // now check for discharge
                                            long startLocal = System.currentTimeMillis();
                                            // Every contact of the case is loaded so that
                                            // discharges recorded under the same case id can be
                                            // compared with the admission date.
                                            List<TRSDto> localCaseList = trans.dbAccess().getContactListForCase(caseID);
                                            trans.stl().info("LOCAL getContactListForCase " + (System.currentTimeMillis() - startLocal) + " ms");
                                            
                                            // there was no discharge found so far
                                            boolean foundDischarge = false;
                                            
                                            // Only type 3 contacts dated on or after the admission
                                            // are considered. The first one found decides, and
                                            // foundDischarge makes the loop ignore later
                                            // discharges.
                                            if(null != localCaseList) {
                                                for(TRSDto caseContact : localCaseList) {
                                                    if (caseContact.getContactType() == 3) {
                                                        if(!foundDischarge) {
                                                            Date dischargeDate = caseContact.getDate();
                                                            // An equal timestamp counts as a valid discharge and
                                                            // is noted separately in the log.
                                                            if(dischargeDate.after(admissionDate) || dischargeDate.equals(admissionDate)) {
                                                                foundDischarge = true;
                                                                if(dischargeDate.equals(admissionDate)) {
                                                                    buffer.append(" - found active discharge same time");
                                                                } else {
                                                                    buffer.append(" - found active discharge");
                                                                }
                                                                
                                                                
                                                                // discharge was after admission
                                                                if(null != caseContact.getForwardID() && (!caseContact.getForwardID().isEmpty())) {
                                                                    //discharge was already forwarded
                                                                    buffer.append(" - forwarded");
                                                                    // Forward states 4, 5 and 6 each add their own note.
                                                                    // Any other state adds nothing after " - forwarded".
                                                                    if(caseContact.getForwardState() == 4) {
                                                                        buffer.append(" - active;? ELGA");
                                                                    } else {
                                                                        if(caseContact.getForwardState() == 5) {
                                                                            buffer.append(" - inactive;? ELGA");
                                                                        } else {
                                                                            if(caseContact.getForwardState() == 6) {
                                                                                buffer.append(" - storno;OK");
                                                                            }
                                                                        }
                                                                        
                                                                    }
                                                                } else {
                                                                    // discharge must still be forwared
                                                                    buffer.append(" - not forwarded;ACTION");
                                                                    // The same object serves as both the ELGA discharge
                                                                    // and the local update. Its date is set to now for
                                                                    // the ELGA insert and then restored to the original
                                                                    // discharge date before the database update, so ELGA
                                                                    // receives the current time while the local row
                                                                    // keeps the recorded date.
                                                                    if (this.mode.equals("productive")) {
                                                                        TRSDto activeAdmission = localTRSList.get(0);
                                                                        TRSDto discharge4Elga = caseContact;
                                                                        TRSDto localDischarge4Update = caseContact;
                                                                        discharge4Elga.setDate(new Date());
                                                                        // If ELGA returns no id or "IGNORED", this throws.
                                                                        // The line then goes to the failed log and the local
                                                                        // changes are rolled back.
                                                                        String forwardID = insertContactToElga(
                                                                               trsSoapClient,
                                                                               discharge4Elga,
                                                                               gdaID,
                                                                               id4ELGA,
                                                                               trans);
                                                                        // we now need to store the forwardID in DB => update contact
                                                                        localDischarge4Update.setDate(dischargeDate);
                                                                       
                                                                       // Storing the forward id marks the discharge as
                                                                       // forwarded, so a later run sees it as forwarded
                                                                       // instead of forwarding it again.
                                                                       updateLocalDischarge(
                                                                               trans,
                                                                               localDischarge4Update,
                                                                               forwardID);
                                                                       
                                                                       
                                                                      // invalidate also the admission lokal
                                                                       inactivateAdmission(
                                                                               trans,
                                                                               activeAdmission);                 
                                                                       
                                                                      
                                                                    }
                                                                }                                                           
                                                            } else {
                                                                // discharge was before admission => ignore
                                                            }
                                                        }
                                                    } else {
                                                        // not interesting
                                                    }
                                                }
                                            } 
                                            // all discharges processed and no active discharge found
                                            if(!foundDischarge) {
                                                // An admission that is active both locally and in
                                                // ELGA but has no qualifying discharge is written to
                                                // the long-term log, with the ELGA patient id and
                                                // case id appended and the bPK-GH column left empty.
                                                buffer.append(" - found no active discharge;OK");
                                                bwLongtime.append(kbsID 
                                                        + ";;;" + date 
                                                        + ";" + contactType 
                                                        + ";;" + contactStatus 
                                                        + ";" + id4ELGA
                                                        + ";" + caseID);
                                                // Each long-term entry takes exactly one line.
                                                bwLongtime.newLine();
                                                
                                                // A discharge is only created for these long-term
                                                // cases when the SAP flag in column 9 was "1".
                                                if(sapDischarge) {
                                                    buffer.append(" - SAP discharge");
                                                    if(this.mode.equals("productive")) {
                                                       dischargeNow(
                                                               trans,
                                                               gdaID,
                                                               trsSoapClient,
                                                               localTRSList,
                                                               id4ELGA,
                                                               caseID);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Here the local admission is no longer active while
                                            // ELGA still lists it, so the question is whether a
                                            // discharge ever reached ELGA.
                                            if(localContactElgaState == 5) {
                                                // admission not active anymore
                                                buffer.append(";local contact not active");
                                                // now check for discharge
                                                long startLocal = System.currentTimeMillis();
                                                // Same case-wide lookup as in the active branch,
                                                // with storno handling added below.
                                                List<TRSDto> localCaseList = trans.dbAccess().getContactListForCase(caseID);
                                                trans.stl().info("LOCAL getContactListForCase " + (System.currentTimeMillis() - startLocal) + " ms");
                                                
                                                // there was no discharge found so far
                                                boolean foundDischarge = false;
                                                // A discharge in storno state resets foundDischarge,
                                                // so the loop keeps looking. For example, discharges
                                                // in states 6 and then 4, both after the admission,
                                                // end with found true and storno false. A single
                                                // discharge in state 6 ends with found false and
                                                // storno true.
                                                boolean isLastDischargeStorno = false;
                                                
                                                if(null != localCaseList) {
                                                    for(TRSDto caseContact : localCaseList) {
                                                        if (caseContact.getContactType() == 3) {
                                                            if(!foundDischarge) {
                                                                Date dischargeDate = caseContact.getDate();
                                                                if(dischargeDate.after(admissionDate) || dischargeDate.equals(admissionDate)) {
                                                                    // A later valid discharge clears a storno seen
                                                                    // earlier, so only the last qualifying discharge
                                                                    // decides.
                                                                    foundDischarge = true;                                                                    
                                                                    isLastDischargeStorno = false;
                                                                    if(dischargeDate.equals(admissionDate)) {
                                                                        buffer.append(" - found discharge same time");
                                                                    } else {
                                                                        buffer.append(" - found discharge");
                                                                    }
                                                                    
                                                                    
                                                                    // discharge was after admission
                                                                    if(null != caseContact.getForwardID() && (!caseContact.getForwardID().isEmpty())) {
                                                                        //discharge was already forwarded
                                                                        buffer.append(" - forwarded");
                                                                        if(caseContact.getForwardState() == 4) {
                                                                            buffer.append(" - active;? ELGA");
                                                                        } else {
                                                                            if(caseContact.getForwardState() == 5) {
                                                                                buffer.append(" - inactive;? ELGA");
                                                                            } else {
                                                                                if(caseContact.getForwardState() == 6) {
                                                                                    buffer.append(" - storno");
                                                                                    foundDischarge = false;
                                                                                    isLastDischargeStorno = true;
                                                                                }
                                                                            }
                                                                            
                                                                        }
                                                                    } else {
                                                                        // discharge must still be forwared
                                                                        buffer.append(" - not forwarded;ACTION");
                                                                        // Unlike the active branch, the admission is not
                                                                        // marked inactive here, because its local state
                                                                        // already records that.
                                                                        if (this.mode.equals("productive")) {
                                                                            TRSDto activeAdmission = localTRSList.get(0);
                                                                            TRSDto discharge4Elga = caseContact;
                                                                            TRSDto localDischarge4Update = caseContact;
                                                                            discharge4Elga.setDate(new Date());
                                                                            String forwardID = insertContactToElga(
                                                                                   trsSoapClient,
                                                                                   discharge4Elga,
                                                                                   gdaID,
                                                                                   id4ELGA,
                                                                                   trans);
                                                                            // we now need to store the forwardID in DB => update contact
                                                                            localDischarge4Update.setDate(dischargeDate);
                                                                           
                                                                           updateLocalDischarge(
                                                                                   trans,
                                                                                   localDischarge4Update,
                                                                                   forwardID);
                                                                        }
                                                                    }                                                           
                                                                } else {
                                                                    // discharge was before admission => ignore
                                                                }
                                                            }
                                                        } else {
                                                            // not interesting
                                                        }
                                                    }
                                                } 
                                                // we have checked all discharges
                                                if (isLastDischargeStorno) {
                                                    // When the last discharge was cancelled, the
                                                    // admission is not forwarded again automatically. It
                                                    // is recorded in the long-term log for a follow-up
                                                    // instead.
                                                    buffer.append(";? NO-REACTIVATION");
                                                    bwLongtime.append(kbsID 
                                                            + ";;;" + date 
                                                            + ";" + contactType 
                                                            + ";;" + contactStatus 
                                                            + ";" + id4ELGA
                                                            + ";" + caseID);
                                                    bwLongtime.newLine();
                                                    
                                                    // As in the active branch, only the SAP flag "1"
                                                    // triggers a new discharge.
                                                    if(sapDischarge) {
                                                        buffer.append(" - SAP discharge");
                                                        if(this.mode.equals("productive")) {
                                                           dischargeNow(
                                                                   trans,
                                                                   gdaID,
                                                                   trsSoapClient,
                                                                   localTRSList,
                                                                   id4ELGA,
                                                                   caseID);
                                                        }
                                                    }
                                                } else {
                                                    // With no discharge at all, a discharge is created
                                                    // in productive mode whatever the SAP flag, because
                                                    // the local admission is already inactive.
                                                    if(!foundDischarge) {
                                                        buffer.append(" - found no discharge;ACTION");
                                                        if (this.mode.equals("productive")) {
                                                            dischargeNow(
                                                                   trans,
                                                                   gdaID,
                                                                   trsSoapClient,
                                                                   localTRSList,
                                                                   id4ELGA,
                                                                   caseID);
                                                        }
                                                       
                                                    } 
                                                }
                                                
                                                
                                                                                                
                                                
                                            } else {
                                                // Local storno state and unknown states are only
                                                // noted for manual follow-up. No ELGA or database
                                                // call is made.
                                                if(localContactElgaState == 6) {
                                                    // contact storniert
                                                    buffer.append(";local contact storniert;? ELGA");
                                                } else {
                                                    // contact state unknow
                                                    buffer.append(";local contact state unknown;?");
                                                }
                                            }
                                        }                                   
                                    } else {
                                        // wrong contact type locally
                                        buffer.append(";local contact is not a admission;? CHANGE");
                                    }
                                }
                            } else {
                                // contact not active anymore
                                buffer.append(";ELGA contact not longer active;;OK");
                            }
                        } else {
                            // admission was already discharged
                            buffer.append(";no active admission ELGA contact;;OK");
                        }
                        // Every path through the checks that did not throw ends here, including
                        // the purely informational outcomes.
                        buffer.append(";SUCCESS");
                        String log = buffer.toString();
                        bwSuccess.write(log);
                        bwSuccess.newLine();
                        
                    } catch (Exception ex) {
                        // Failed log by default. Only a successful invalidation in productive mode
                        // moves the line to the success log.
                        BufferedWriter bwTarget = bwFailed;
                        try {
                            String message = ex.getMessage();
                           // In productive mode, the four known "nothing to match" messages lead
                           // to invalidating the ELGA contact with the CSV id. The line is then
                           // logged as STORNO in the success log.
                           if (this.mode.equals("productive") && 
                                   (message.contains("NO bPK-GH found in Z-PI for patient") 
                                           || message.contains("No PID returned from pixQuery")
                                 || message.contains("No local contact exist")
                                 || message.contains("No active ELGA contact found") 
                               )) {
                                 // STORNO
                                   trsSoapClient.invalidateContact(kbsID);
                                   // The switch happens after invalidateContact, so if that call
                                   // throws, the inner catch runs and the line stays in the failed
                                   // log.
                                   bwTarget = bwSuccess;
                                   buffer.append(";STORNO - " + message);
                                 
                              } else {
                                  // Outside productive mode the same messages are labelled STORNO
                                  // but written to the failed log, so a later run retries them.
                                  if(message.contains("NO bPK-GH found in Z-PI for patient") 
                                               || message.contains("No PID returned from pixQuery")
                                     || message.contains("No local contact exist")
                                     || message.contains("No active ELGA contact found") 
                                ) {
                                      buffer.append(";STORNO - " + message);
                                  } else {
                                      // Unrecognised errors are logged with the line number, and
                                      // the exception text is appended after "FAILED" in the log
                                      // entry.
                                      ex.printStackTrace();
                                      trans.stl().error(ex);
                                      trans.stl().info("line " + counter + " failed: " + ex.getMessage());
                                      buffer.append(";FAILED - " + ex.getMessage());
                                  }                                                     
                              }
                           
                           
                        } catch (Exception e) {
                            // An error while handling the first exception is logged here as well,
                            // and the line is still written to the failed log below.
                            e.printStackTrace();
                            trans.stl().error(e);
                            trans.stl().info("line " + counter + " failed: " + e.getMessage());
                        }
                        
                        // Lines invalidated in ELGA above go to the success log. Every other line
                        // that reaches the catch goes to the failed log, and the next run will
                        // pick those lines up again as its input.
                        bwTarget.write(buffer.toString());
                        bwTarget.newLine();
                        // The rollback covers only the database connection. ELGA calls already
                        // made for this line, such as an add or an invalidate, are not undone by
                        // it.
                        trans.dbAccess().connection().rollback();
                   } finally {                       
                       // Runs for every admission line, after the rollback on failure, so the
                       // transaction opened at the start of the line is always closed.
                       trans.dbAccess().connection().closeAndCommit();
                        trans.stl().info("line " + counter + " finished " + (System.currentTimeMillis() - start) + " ms");
                    }
                    // Test mode closes all streams and returns after the first admission line it
                    // reaches. Storno lines before it are still logged. The outer finally closes
                    // the same streams once more.
                    if(this.mode.equals("test")) {
                        br.close();
                        bwSuccess.flush();
                        bwSuccess.close();
                        bwFailed.flush();
                        bwFailed.close();
                        bwLongtime.flush();
                        bwLongtime.close();
                        trans.stl().info("V2ELGACleanupContactHandler.cleanupElga testmode completed");
                        return HandlerTerminationCondition.CONTINUE;
                    }
                }
                
            }
            
        }
        
        trans.stl().info("V2ELGACleanupContactHandler.cleanupElga completed for " + inputCSV.getAbsolutePath());
        // CONTINUE is returned both after a full pass and when the file was already processed.
        return HandlerTerminationCondition.CONTINUE;
        } finally {
            // The outer finally also runs when a short CSV line or an I/O error ends the loop, so
            // the logs keep what was written up to that point.
            bwSuccess.close();
            bwFailed.close();
            bwLongtime.close();
            br.close();
        }
    } 

    /**
     * Creates a new local discharge dated now, for the case and the first local contact's patient
     * and provider, with contact type 3, identification method 3 and state 0. It then forwards the
     * discharge to ELGA and stores the returned forward id on the same row. The local insert comes
     * first, so if the ELGA call fails the caller's rollback removes it.
     */
    private void dischargeNow(TRSV2TransactionInstance trans, String gdaID,
            TRSSoapClient trsSoapClient, List<TRSDto> localTRSList, String id4ELGA, String caseID)
            throws SException, Exception {
        TRSDto dischargeNow = new TRSDto();
        // A fresh primary key from the database access layer identifies the new row for the later
        // update.
        dischargeNow.setPk(trans.dbAccess().createDtoPK());
        // One timestamp serves both ELGA and the local row, so the two records carry the same
        // discharge time.
        dischargeNow.setDate(new Date());
        dischargeNow.setCaseID(caseID);
        dischargeNow.setContactType(3);
        dischargeNow.setIdentificationMethod(3);
        dischargeNow.setPatientID(localTRSList.get(0).getPatientID());
        dischargeNow.setProviderID(localTRSList.get(0).getProviderID());
        dischargeNow.setState(0);
        long startLocal = System.currentTimeMillis();
        trans.dbAccess().insertNewContact(dischargeNow);
        trans.stl().info("LOCAL insertNewContact " + (System.currentTimeMillis() - startLocal) + " ms");
        
        String forwardID = insertContactToElga(
               trsSoapClient,
               dischargeNow,
               gdaID,
               id4ELGA,
               trans);
        
        // we now need to store the forwardID in DB => update contact
       
       updateLocalDischarge(
               trans,
               dischargeNow,
               forwardID);
    }

    /**
     * Asks the configured PIX client for the patient's id within the insertable domains, using the
     * assertions for the PIX endpoint rather than those for trsWse. Callers check for a null
     * result and treat it as a missing PID.
     */
    private PatID queryPix4ELGAContact(TRSV2TransactionInstance trans, PatID patIdImpl) throws SException {
        try {
            trans.stl().debug("use PIXQuery '" 
                    + trans.service().pixClientResourceNN().buildCfgHierarchyInfo()
                    + "' to query for patient using NOPIX");
            Element[] assertions = SusiSoapSecurityTransaction.assertionElements4WSE(
                    trans.service().pixClientResourceNN().getWSE(),
                    trans);
            return trans.service().pixClientResourceNN().query4InsertableIDInPix(trans, patIdImpl, checkInsertable.getDomains(), false, false, assertions);
        } catch (Exception e) {
            // An SException is passed on unchanged. Any other exception is wrapped as an
            // unexpected error carrying this handler's configuration path.
            if(e instanceof SException)throw (SException)e;
            throw new SException(SExceptionInfo.UnexpectedError, 
                    e.getMessage(),handler().buildCfgHierarchyInfo(),e);
        
        }
    }

    /**
     * Adds a contact with the fixed codes "K103" and "PIM103" for the given organisation and
     * patient id, dated with the DTO's date, and returns the ELGA contact id.
     */
    private String insertContactToElga(
            TRSSoapClient client,
            TRSDto newContactToAdd,
            String gdaID,
            String idForQuery,
            TRSV2TransactionInstance trans) throws Exception {
        
        long startElga = System.currentTimeMillis();
        String elgaContactID = client.addContact("K103", "PIM103", gdaID, idForQuery, newContactToAdd.getDate());
        trans.stl().info("ELGA ListActiveContact " + (System.currentTimeMillis() - startElga) + " ms");
        // A blank id or the literal "IGNORED" counts as failure. The exception text matches none
        // of the storno texts, so the line goes to the failed log.
        if(elgaContactID.trim().length() != 0 && !elgaContactID.equals("IGNORED")) {
            return elgaContactID;
        } else {
            throw new Exception("Insert to ELGA IGNORED");
        }
    }

    /**
     * Records a successful forward on the row by setting the forward date to now, the ELGA id, and
     * the state constant for an active ELGA contact. It then writes the row back in the caller's
     * open transaction.
     */
    private void updateLocalDischarge(
            TRSV2TransactionInstance transaction,
            TRSDto contactToUpdate,
            String elgaContactID) throws Exception {
        contactToUpdate.setForwardDate(new Date());
        contactToUpdate.setForwardID(elgaContactID);
        contactToUpdate.setForwardState(TRSDBAccess.STATE_ELGA_ACTIVE.intValue());
        // Adds the ELGA id to the transaction log's index ids, so the log entry can be looked up
        // by this contact id.
        transaction.stl().addIndexIDs(contactToUpdate.getForwardID());
        transaction.stl().debug("update ELGA contact to STATE_ELGA_ACTIVE forwardID to: " + elgaContactID + ", contactDate: " + contactToUpdate.getDate() + ", forwardDate: " + contactToUpdate.getForwardDate());
        long startLocal = System.currentTimeMillis();
        transaction.dbAccess().update(contactToUpdate);
        transaction.stl().info("LOCAL update " + (System.currentTimeMillis() - startLocal) + " ms");
    }
    
    /**
     * Changes only the admission's forward state to the inactive constant and writes the row back.
     * Its date and forward id stay as they were.
     */
    private void inactivateAdmission(
            TRSV2TransactionInstance transaction,
            TRSDto admissionToInactivate) throws Exception {
        transaction.stl().debug("found old activeELGAContact - update old active ELGA contact to STATE_ELGA_INACTIVE");
        admissionToInactivate.setForwardState(TRSDBAccess.STATE_ELGA_INACTIVE.intValue());
        long startLocal = System.currentTimeMillis();
        transaction.dbAccess().update(admissionToInactivate);
        transaction.stl().info("LOCAL update " + (System.currentTimeMillis() - startLocal) + " ms");
        
    }
    
   
} // V2ELGACleanupContactHandler
