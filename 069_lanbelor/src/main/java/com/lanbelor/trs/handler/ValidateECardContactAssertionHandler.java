package com.lanbelor.trs.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.handler.AssertionValidationHandler;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.trs.transaction.TRSTransactionInstance;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Validates the eCard contact token against the TRS RST. The <i>contactQuality</i> of the eCard token must match the <i>identMethod</i> of the TRS and
 * there are some explicit content-checks.<br>
 *
 */
public class ValidateECardContactAssertionHandler extends AssertionValidationHandler {

   /**
    * Keyed by the eCard contactQuality. Each entry's "value" must equal the RST identMethod, and
    * its "allowedAuthnContextClassRef" is a regex for the token's AuthnContextClassRef.
    */
   private CodeObject eCardIdentityMethodMapping = null;

   /** Domain extension appended to the SVNR of the eCard contact token (if not already contained) before it is
    * compared with the patient id of the RST.
    *
    */
   private String svnrDomainExt = null;
   private DateTimeFormatter validationDateFormatter;
   private DateTimeFormatter eCardDateFormatter;

   private String contactOrgRegExStart = null;
   private String contactOrgRegExEnd   = null;

   @Override
   public void classLoaded() throws CodeSystemException {
      super.classLoaded();

      contactOrgRegExStart = handler().getAttrVal("contactOrgRegExStart",null);
      // Null becomes "" so the concatenation in check #3 never yields the text "null". With both
      // ends empty the regex is just the VP number, so matches() needs the whole localOrgID to
      // equal it.
      if(contactOrgRegExStart == null) contactOrgRegExStart = "";
      contactOrgRegExEnd = handler().getAttrVal("contactOrgRegExEnd",null);
      if(contactOrgRegExEnd == null) contactOrgRegExEnd = "";

      eCardIdentityMethodMapping = handler().resolveHierarchical("eCardIdentityMethodMapping");
      if (eCardIdentityMethodMapping == null)
	 throw new CodeSystemException(handler().buildCfgHierarchyInfo() + " => unable to resolveHierarchical 'eCardIdentityMethodMapping' COB in handler");
      // An empty default turns off the SVNR suffix step in check #4.
      svnrDomainExt = handler().getAttrVal("svnrDomainExt", "");
      // Both contact dates are printed with this pattern and compared as text, so its precision
      // sets how exactly they must agree. With "yyyy.MM.dd" only the day would count.
      validationDateFormatter = DateTimeFormat.forPattern(handler().getAttrVal("validationDateFormatter", "yyyy.MM.dd HH:mm:ss:SSS"));
      String format = handler().getAttrVal("eCardDateFormatter", null);
      // With no pattern configured the token date is parsed from ISO text by the DateTime
      // constructor.
      if (format != null) eCardDateFormatter = DateTimeFormat.forPattern(format);
   }

   @Override
   protected void extendedValidation(SusiTransactionInstance trans, WrappedSAMLAssertion wAssertion) throws SException {
      super.extendedValidation(trans, wAssertion);

      SAMLAssertionContainer aContainer = assertionContainerNN(trans);
      ECardContactAssertionRSTExtractHandler extractorHandler = ((ECardContactAssertionRSTExtractHandler) trans
	    .executedHandler(ECardContactAssertionRSTExtractHandler.class));
      // ECardContactAssertionRSTExtractHandler must have run earlier in the same transaction,
      // because its assertionType() picks the eCard contact out of the container.
      if(extractorHandler == null) throw new SException(SExceptionInfo.RequiredPreExecHandlerNotFound,
	    "missing handler '" + ECardContactAssertionRSTExtractHandler.class.getName() + "' in transaction '" +
		  trans.transaction().buildCfgHierarchyInfo() + "'" , handler().buildCfgHierarchyInfo());
      WrappedSAMLAssertion eCardContact = aContainer.assertionNN(extractorHandler.assertionType());
      checkECardContactValuesVsRST(trans, eCardContact);
   }

      /** Validates the eCard contact assertion values
    *
    * @param transBase
    * @param eCardContact
    * @throws SException
    */
   private void checkECardContactValuesVsRST(SusiTransactionInstance transBase, WrappedSAMLAssertion eCardContact) throws SException {
      transBase.stl().startPart(getClass(), "checkECardContactValuesVsRST");

      try {
	 TRSTransactionInstance trans;
	 //runtime type checking
	 try {
	    // A non-TRS transaction is reported as WrongTransactionClassInstance instead of escaping
	    // as a ClassCastException.
	    trans = (TRSTransactionInstance) transBase;
	 }
	 catch (Throwable e) {
	    throw new SException(SExceptionInfo.WrongTransactionClassInstance, "expected '" +
		  TRSTransactionInstance.class.getName() + "' received '" + transBase.getClass().getName() + "'",
		  handler().buildCfgHierarchyInfo(), e);
	 }

	 ////
	 // #1 check eCard contactQuality against TRS RST Identity method
	 String contactQualityReceived = SAMLAssertionReader.PAT_Kontaktbestaetigung_Qualitaet.read(eCardContact, true);
	 trans.stl().debug("contactQualityReceived (PAT_Kontaktbestaetigung_Qualitaet) is :" + contactQualityReceived);

	 CodeObject contactQualityCOB; String contactQualityMapped;
	 try {
	    // A missing mapping entry or "value" means the client sent an unknown quality, so it is
	    // reported as WST_InvalidRequest. A missing allowedAuthnContextClassRef further down is a
	    // plain SException for a config error.
	    contactQualityCOB = eCardIdentityMethodMapping.getCINotNull(contactQualityReceived);
	    contactQualityMapped = contactQualityCOB.getAttrValNotNull("value");
	 }
	 catch (CodeSystemException e) {
	    throw new InternalExternalException(new SException(SExceptionInfoTRS.UnableToMapECARDContactQualityToIdentMethod,
		  e.getMessage(), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWST.WST_InvalidRequest);
	 }

	 trans.stl().debug("contactQualityMapped is :" + contactQualityMapped);
	 // Exact, case-sensitive comparison.
	 if(!trans.getWSTReader().getIdentMethod().equals(contactQualityMapped))
	    throw new InternalExternalException(new SException(SExceptionInfoTRS.eCardContactQualityDoesNotMatchIdentMethod,
		  "RST:" + trans.getWSTReader().getIdentMethod()+ ", eCardContactQualityMapped:" + contactQualityMapped +
		  ", eCardContactQualityReceived :" + contactQualityReceived, handler().buildCfgHierarchyInfo()), SExceptionInfoWST.WST_InvalidRequest);

	 ////
	 // #2 the AuthnContextClassRef must match the allowedAuthnContextClassRef attribute of the contactQuality of the eCard token...
	 String authnContextClassRef = SAMLAssertionReader.AUTHN_CONTEXT_CLASS_REF.read(eCardContact, true);
	 trans.stl().debug("authnContextClassRef is :" + authnContextClassRef);

	 String allowedAuthCtxRefRegEx;
	 try {
	    allowedAuthCtxRefRegEx = contactQualityCOB.getAttrValNotNull("allowedAuthnContextClassRef");
	 }
	 catch (CodeSystemException e){
	    throw new SException(SExceptionInfoTRS.UnableToAccessConfigEntry, "allowedAuthnContextClassRef - :" + e.getMessage(),
		  handler().buildCfgHierarchyInfo(), e);
	 }
	 trans.stl().debug("allowedAuthnContextClassRef is :" + allowedAuthCtxRefRegEx);
	 // String.matches must match the whole AuthnContextClassRef, not just part of it.
	 if(!authnContextClassRef.matches(allowedAuthCtxRefRegEx))
	    throw new InternalExternalException(new SException(SExceptionInfoTRS.eCardContactQualityNotAllowedWithAuthnCtxtClassRef,
		  "AuthnContextClassRef:" + authnContextClassRef + ", allowedAuthnContextClassRef:" + allowedAuthCtxRefRegEx,
		  handler().buildCfgHierarchyInfo()), SExceptionInfoWST.WST_InvalidRequest);

	 ////
	 // #3: localOrgID of the HCP assertion must match the KRANKENHAUS.VERTRAGSPARTNERNUMMER from
	 //     the eCard contact: "OSs muessen gewaehrleisten, dass HCP und der Kontakt aus dem gleichen Krankenhaus/Org. mit der
	 //     gleichen ID beantragt wurden". This means: localOrgID of the HCP matches a REGEX attribute created from the VP assertion
	 //     from the eCard token
	 SAMLAssertionContainer aContainer = assertionContainerNN(trans);

	 // The "!" prefix plus the eCard contact type selects the assertion used here as the HCP
	 // assertion.
	 WrappedSAMLAssertion hcp = aContainer.assertionNN("!" + eCardContact.type());

	 String localOrgIDHcp = SAMLAssertionReader.BES_LOCAL_ORG_ID.read(hcp, true);
	 // The VP number goes into the regex unescaped, so any regex metacharacters in it act as
	 // regex. Example: start ".*" and number "123" give ".*123", which accepts any localOrgID
	 // ending in 123.
	 String contactOrgIDRegEx = this.contactOrgRegExStart +
	       SAMLAssertionReader.VP_Vertragspartnernummer.read(eCardContact, true) + this.contactOrgRegExEnd;

	 trans.stl().debug("localOrgIDHcp :" + localOrgIDHcp + ", contactOrgIDRegEx :" + contactOrgIDRegEx);
	 if(!( localOrgIDHcp.matches(contactOrgIDRegEx) ))
	    throw new InternalExternalException(new SException(SExceptionInfoTRS.eCardOrgIDDoesNotMatchHcpOrgID,
		  "localOrgIDHcp :" + localOrgIDHcp + ", contactOrgIDRegEx :" + contactOrgIDRegEx, handler().buildCfgHierarchyInfo()), SExceptionInfoWST.WST_InvalidRequest);

	 ////
	 // #4: TargetID RST must match the patient id of the eCard contact

	 String patIDRst = trans.getWSTReader().getPatientIDCX();
	 // The suffix is appended only if it is non-empty and not already anywhere in the value.
	 // Example: "1234" with "@X" becomes "1234@X", and "1234@X" stays unchanged.
	 String patIDContactToken = SAMLAssertionReader.PAT_Patientenversicherungsnummer.read(eCardContact, true);
	    //the patientID stored in the eCard contact contains only the SVNR (patient identificationnumber), so the
	    //svnrDomainExt has to be added to enable the string compare
	    if(svnrDomainExt.length() > 0 && patIDContactToken.indexOf(svnrDomainExt) == -1) patIDContactToken += svnrDomainExt;

	 trans.stl().debug("patIDRST :" + patIDRst + ", patIDContactToken :" + patIDContactToken + " (svnrDomainExt:" + svnrDomainExt + ")");
	 // Exact comparison against the CX form of the RST patient id.
	 if(!patIDRst.equals(patIDContactToken)){
	    throw new InternalExternalException(new SException(SExceptionInfoTRS.eCardContactPatDoesNotMatchRSTPat,
		  "patIDRST :" + patIDRst + ", patIDContactToken :" + patIDContactToken + " (svnrDomainExt:" + svnrDomainExt + ")",
		  handler().buildCfgHierarchyInfo()), SExceptionInfoWST.WST_InvalidRequest);
	 }

	 ////
	 // #5 contact date of the RST must match the PAT_Kontaktbestaetigung_Zeitpunkt of the eCard token

	 //compare rst contactdate with token date in validationDateFormatter (minimal chance of non matching results when Date has to parsed)
	 String rstDate = validationDateFormatter.print(trans.getWSTReader().getContactDate());

	 DateTime contactTokenDateTime;
	 // A parse failure here is Joda's IllegalArgumentException, not an SException.
	 if(eCardDateFormatter != null) {
	    contactTokenDateTime = eCardDateFormatter.parseDateTime(
		  SAMLAssertionReader.PAT_Kontaktbestaetigung_Zeitpunkt.read(eCardContact, true));
	 }
	 else {
	    contactTokenDateTime = new DateTime(SAMLAssertionReader.PAT_Kontaktbestaetigung_Zeitpunkt.read(eCardContact, true));
	 }

	 //compare rst contactdate with token date in validationDateFormatter (minimal chance of non matching results when Date has to re-parsed)
	 String contactTokenDate = validationDateFormatter.print(contactTokenDateTime);

	 trans.stl().debug("rstDate :" + trans.getWSTReader().getContactDate() + " (" + rstDate +
	       "), contactTokenDate (PAT_Kontaktbestaetigung_Datum) :" + contactTokenDateTime + " (" + contactTokenDate + ")");
	 // Dates are compared as formatted text, so instants that differ below the pattern's precision
	 // count as equal.
	 if(!rstDate.equals(contactTokenDate)){
	    throw new InternalExternalException(new SException(SExceptionInfoTRS.eCardContactDateDoesNotMatchRSTDate,
		  "rstDate :" + trans.getWSTReader().getContactDate() + " (" + rstDate + "), contactTokenDate :" + contactTokenDateTime +
		  " (" + contactTokenDate + ")", handler().buildCfgHierarchyInfo()), SExceptionInfoWST.WST_InvalidRequest);
	 }

	 trans.stl().info("all checked values of the RST do match the values of the eCard contact token => " +
	       "contactQualityReceived:" + contactQualityReceived +
	       ", contactQualityMapped:" + contactQualityMapped +
	       ", authnContextClassRef:" + authnContextClassRef +
	       ", allowedAuthCtxRefRegEx:" + allowedAuthCtxRefRegEx +
	       ", patIDRst:" + patIDRst + ", patIDContactToken:" + patIDContactToken + ", rstDate:" + rstDate +
	       ", contactTokenDate :" + contactTokenDate);
	}
      finally {
	 // Closes the part started at the top of this method on every path, including each validation
	 // throw.
	 transBase.stl().stopActPart();
      }
   }
}
