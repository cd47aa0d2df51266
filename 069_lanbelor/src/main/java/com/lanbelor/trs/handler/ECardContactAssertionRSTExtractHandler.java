/*
 * Reads the e-card contact token from the WS-Trust request, parses it as XML and adds it as a SAML
 * assertion to the transaction's cached assertion container. The assertion is tagged with the
 * configured type and marked to be ignored by unsolicited access. The container is cached under
 * "SAMLAssertionContainer" in the transaction data and is created here when no earlier step stored
 * one.
 */
package com.lanbelor.trs.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.trs.transaction.TRSTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import org.w3c.dom.Element;

public class ECardContactAssertionRSTExtractHandler extends SusiHandlerExecutionCallBack<TRSTransactionInstance>
{
  /**
   * Type set on the wrapped assertion. It defaults to ECARD_CONTACT_KEY when the attribute is not
   * configured.
   */
  private String assertionType = null;

  public final static String ECARD_CONTACT_KEY = "eCardContact";

  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();

    assertionType = handler().getAttrVal("assertionType", ECARD_CONTACT_KEY);
  }

  @Override
  public HandlerTerminationCondition execute(TRSTransactionInstance trans) throws SException
  {
    String eCardToken = trans.getWSTReader().getEcardContact();

    // The raw token reaches the log only when trace is enabled. On a parse failure it is logged at
    // ERROR regardless of the trace setting.
    if (trans.stl().shouldLog().trace())
    {
      STLContentString content = new STLContentString(eCardToken, "eCardContact");
      content.setErrorCallBackContent(true);
      trans.stl().trace(content);
    }

    Element eCardContactElem = null;

    try
    {
      // Any exception from parsing is caught. The request is rejected as invalid, with the
      // parser's message and the handler's configuration path.
      eCardContactElem = new XmlReader().read(eCardToken).getDocumentElement();
    }
    catch (Exception e)
    {
      trans.stl().addContent(STLLevel.ERROR, new STLContentString(eCardToken, "eCardContact"));

      throw new InternalExternalException(
          new SException(SExceptionInfoTRS.UnableToCreateXMLFromB64ECARDContactToken, e.getMessage(), handler().buildCfgHierarchyInfo()),
          SExceptionInfoWST.WST_InvalidRequest);
    }

    WrappedSAMLAssertion eCardContact = new WrappedSAMLAssertion(eCardContactElem, trans.stl());
    eCardContact.type(assertionType);
    // Mark the assertion to be ignored by unsolicited access
    eCardContact.addValuesResolverValue("IgnoreByUnsolicitedAccess", "true");

    // A container cached earlier is reused, so this assertion joins those already collected
    // instead of replacing them.
    SAMLAssertionContainer assertions = (SAMLAssertionContainer) trans.data().getCachedObject("SAMLAssertionContainer");
    if (assertions == null)
    {
      assertions = new SAMLAssertionContainer();
      trans.data().storeCachedObject("SAMLAssertionContainer", assertions);
    }

    assertions.add(eCardContact);

    return HandlerTerminationCondition.CONTINUE;
  }

  public String assertionType()
  {
    return assertionType;
  }

}
