/*
 * Shared checks for TRS contact handlers. It tests whether a patient ID domain is trusted or
 * insertable, whether the caller's role may store a contact type and identity method, and it turns
 * a patient ID into one from an insertable domain. classLoaded builds both domain checkers from
 * configuration, so it must run before any other method. Rejected input is wrapped in
 * InternalExternalException with WST_InvalidRequest. A failure while reading the role
 * configuration becomes WST_RequestFailed.
 */
package com.lanbelor.trs.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.resource.domain.CheckDomain;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.susi.security.handler.WSTBaseExecutionHandler;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.trs.TRSService;
import com.lanbelor.trs.transaction.TRSTransactionInstance;
import com.lanbelor.valueset.model.interfaces.IntCode;

import org.w3c.dom.Element;

@SuppressWarnings("rawtypes")
abstract class BaseContactHandler extends WSTBaseExecutionHandler<TRSTransactionInstance>
{
  /**
   * Both checkers are null until classLoaded runs. Their context string is the parent key and the
   * handler key joined by a slash.
   */
  private CheckDomain checkTrusted = null;
  private CheckDomain checkInsertable = null;

  /**
   * When true, a PIX answer reporting no insertable ID is rethrown as NO_BPK_GH_FOUND. The
   * configured default is also true.
   */
  private boolean throwBPKGHNotFound = true;

  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();

    checkTrusted = new CheckDomain(handler().filter().resolveDomains("trustedDomains"),
        handler().parentObject().getKey() + "/" + handler().getKey(),
        "trusedDomains");

    checkInsertable = new CheckDomain(handler().filter().resolveDomains("insertableDomains"),
        handler().parentObject().getKey() + "/" + handler().getKey(),
        "insertableDomains");

    throwBPKGHNotFound = handler().getAttrValBool("throwBPKGHNotFound", true);
  }

  /**
   * True means the ID can be used as received, without a PIX lookup.
   */
  public boolean isInsertableDomain(TRSTransactionInstance trans, String domainString) throws SException
  {
    return checkInsertable.checkDomain(domainString, trans.stl());
  }

  /**
   * The thrown SException records the rejected domain and this handler's location. The outer
   * wrapper marks the request as invalid.
   */
  public void checkDomainTrusted(TRSTransactionInstance trans, String domainString) throws SException
  {
    if (!checkTrusted.checkDomain(domainString, trans.stl()))
    {
      throw new InternalExternalException(new SException(SExceptionInfoTRS.ReceivedUntrustedPatIDDomain, domainString,
          trans.location() + "/" + getName()),
          SExceptionInfoWST.WST_InvalidRequest);
    }
  }

  /**
   * Two gates apply in order. First, the contact type's "storabel" attribute must allow storing; a
   * missing attribute counts as true. Second, if the type has a validRoles item, the role must be
   * one of its entries. For example, with validRoles {A, B}, role A is logged and passes, while
   * role C throws RoleIsNotAllowedToProvideContactType. With no validRoles item, every role
   * passes.
   */
  protected void checkContactType4Store(TRSTransactionInstance trans, TRSDBAccess dbAccess, int assertionContactType,
      String role)
      throws SException
  {
    IntCode contactType = dbAccess.contactType4(assertionContactType);
    if (!contactType.getAttrValBool("storabel", true))
    {
      throw new InternalExternalException(new SException(SExceptionInfoTRS.ContactTypeNotStorable,
          trans.location() + "/" + getName()), SExceptionInfoWST.WST_InvalidRequest);
    }

    try
    {
      CodeItem validRoles = contactType.getCI(TRSService.CFG_TAG_VALID_ROLES);
      if (validRoles != null)
      {
        if (validRoles.ciExists(role))
          trans.stl().debug("The role '" + role + "' is allowed to insert the contact of type '"
              + contactType.stringValue() + "'");
        else
          throw new InternalExternalException(
              new SException(SExceptionInfoTRS.RoleIsNotAllowedToProvideContactType,
                  " Role'" + role + "', typeOfContact '" + contactType.stringValue() + "'",
                  trans.location() + "/" + getName()),
              SExceptionInfoWST.WST_InvalidRequest);
      }
      else
      {
        // Although written with debug(), this message only appears when trace logging is enabled.
        if (trans.stl().shouldLog().trace())
          trans.stl().debug("NO validRoles found for this contactType - all roles are allowed to insert this contact of type '"
              + contactType.stringValue() + "'");
      }
    }
    catch (CodeSystemException e)
    {
      throw new InternalExternalException(new SException(SExceptionInfoTRS.ProblemsAccessingValidRolesOfContactType,
          trans.location() + "/" + getName(), e),
          SExceptionInfoWST.WST_RequestFailed);
    }
  }

  /**
   * With no checkRole resource configured, both role checks are skipped and only a notice is
   * logged. Otherwise, the role resolved from the transaction data is checked against the contact
   * type first and then the identification method, so a contact-type rejection stops the method
   * before the identity method is examined.
   */
  protected void checkRole4ContactTypeAndIdentMethod(TRSTransactionInstance trans, TRSDto dto, TRSDBAccess dbAccess,
      SAMLAttributeResource checkRole4TRS)
      throws SException
  {
    if (checkRole4TRS != null)
    {
      String role = checkRole4TRS.resolveValue(trans.data(), trans.stl());

      checkContactType4Store(trans, dbAccess, dto.getContactType(), role);
      checkRoleForIdentityMethod(trans, dbAccess, dto.getIdentificationMethod(), role);
    }
    else
    {
      trans.stl().notice(
          "The role of the input assertion is not checked for validity for the received contact type and identity method because 'checkRole' SAMLAttributeResource is null in the configuration");
    }
  }

  /**
   * Applies the same validRoles rule to the identity method. There is no storable check here.
   */
  protected void checkRoleForIdentityMethod(TRSTransactionInstance trans, TRSDBAccess dbAccess,
      int assertionIdentityMethod, String role) throws SException
  {
    IntCode identMethod = dbAccess.identMethod4(assertionIdentityMethod);
    try
    {
      CodeItem validRoles = identMethod.getCI(TRSService.CFG_TAG_VALID_ROLES);
      if (validRoles != null)
      {
        if (validRoles.ciExists(role))
          trans.stl().debug(
              "The role '" + role + "' is allowed to insert the contact with identity method '" + identMethod.stringValue() + "'");
        else
          throw new InternalExternalException(
              new SException(SExceptionInfoTRS.RoleIsNotAllowedToProvideIdentityMethod,
                  " Role'" + role + "', identityMethod '" + identMethod.stringValue() + "'",
                  trans.location() + "/" + getName()),
              SExceptionInfoWST.WST_InvalidRequest);
      }
      else
      {
        if (trans.stl().shouldLog().trace())
          trans.stl().debug(
              "NO validRoles found for this contactType - all roles are allowed to insert this identity method '"
                  + identMethod.stringValue() + "'");
      }
    }
    catch (CodeSystemException e)
    {
      throw new InternalExternalException(
          new SException(SExceptionInfoTRS.ProblemsAccessingValidRolesOfIdentityMethod,
              trans.location() + "/" + getName(), e),
          SExceptionInfoWST.WST_RequestFailed);
    }
  }

  /**
   * An ID from an insertable domain is returned unchanged. Any other ID is translated through the
   * PIX client, restricted to the insertable domain list. In both cases the resulting ID, together
   * with the XSPA organisation ID read from the transaction's single assertion, goes through
   * checkTestIdentities before it is returned.
   */
  protected PatID convertPatientID(TRSTransactionInstance trans, PatID patientID) throws SException
  {
    if (isInsertableDomain(trans, patientID.getDomain()))
    {
      trans.service().checkTestIdentities(
          SAMLAssertionReader.XSPA_ORG_ID.read(trans.assertionContainerNN().singleAssertion(), true),
          toXCPatID(patientID),
          trans.stl());

      return patientID;
    }
    else
    {
      // Not an insertable domain -> map the identifier with a PIX query
      trans.stl().debug("The domain '" + patientID.getDomain() + "' is NO insertable domain - try to map identifier using a PIX query");

      if (trans.service().getPixClientResource() == null)
      {
        // This SException is thrown directly, not wrapped in an InternalExternalException like the
        // other rejections.
        throw new SException(SExceptionInfoHl7V3Client.NoPixV3ClientConfiguredButPixQueryRequired,
            trans.location() + "/" + getName());
      }
      else
      {
        // The assertion elements forwarded with the PIX query are chosen from the PIX client's WSE
        // setting and the current transaction.
        Element[] assertions = SusiSoapSecurityTransaction.assertionElements4WSE(trans.service().getPixClientResource().getWSE(), trans);

        try
        {
          PatID insertableOID = trans.service().getPixClientResource().query4InsertableIDInPix(
              trans,
              patientID,
              checkInsertable.getDomains(),
              true,
              true,
              assertions);

          trans.service().checkTestIdentities(
              SAMLAssertionReader.XSPA_ORG_ID.read(trans.assertionContainerNN().singleAssertion(), true),
              toXCPatID(insertableOID),
              trans.stl());

          return insertableOID;
        }
        catch (SException e)
        {
          // This catch also receives an SException from checkTestIdentities inside the try. Only
          // the "no insertable ID found" code is translated, and only while throwBPKGHNotFound is
          // set. Every other SException, and this one when the flag is false, is rethrown
          // unchanged.
          if (throwBPKGHNotFound && e.getInfo().getCode().equals(SExceptionInfoHl7V3Client.NOInsertableIDFoundInPixForPatient.getCode()))
          {
            throw new InternalExternalException(e, SExceptionInfoHl7V3Client.NO_BPK_GH_FOUND);
          }
          else
          {
            throw e;
          }
        }
      }
    }
  }

}
