package com.lanbelor.ehr.base.plugin.insureeregistration.handler;
import com.lanbelor.codesystem.util.CodeSystemConfigGwtConverter;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigSmartOnboarding;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.StringValidationInfo;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.user.util.KeycloakUserUtil;
import com.lanbelor.ehr.base.session.AsynchronousActionWaitMap;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.saml.artifact.ArtifactClaim;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;

public class InsureeRegistrationHandler2 extends EhrBasePluginHandler<InsureeRegistrationEBPCfg>
{

  /**
   * Verifies an email change by reading the new address and the user identifier from a SAML
   * artifact (or fixed mock values), updating the Keycloak user and reporting whether the stored
   * address now matches.
   */
  private InsureeRegistrationVerifyEmailChangeRsp _verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq rq, STLSoap t)
      throws EhrException
  {
    t.info("InsureeRegistrationHandler -> ############ verifyEmailChange ############ rq :" + rq);
    InsureeRegistrationEBPCfg config = getCfg();
    InsureeRegistrationVerifyEmailChangeRsp rsp = null;

    try
    {
      //Check params
      String emailArtifactId = rq.getEmailArtifactId();
      t.info("emailArtifactId" + emailArtifactId);
      // Whitespace-only ids are rejected like null or empty ones.
      if (emailArtifactId == null || emailArtifactId.trim().isEmpty())
      {
        throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given EmailArtifactId is NULL or EMPTY!");
      }

      //Retrieve assertion
      String uniqueIdentifier;
      boolean emailChanged = false;
      boolean useMock = config.isUseMock();
      t.info("useMock: " + useMock);
      if (!useMock)
      {
        t.startPart(this.getClass(), "Retrieve Email Artifact");
        Assertion assertion = null;
        try
        {
          assertion = retrieveSamlArtifactAssertion(config.getSamlArtifactCacheEmailChange(), emailArtifactId, t);
        }
        finally
        {
          // Closed in finally so the log part is ended even when retrieving the artifact throws.
          t.stopActPart();
        }

        // Only the first attribute statement is read, so the assertion has to carry at least one.
        List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();

        //Extract from assertion
        uniqueIdentifier = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.UNIQUE_IDENTIFIER.attributeName);

        t.info("uniqueIdentifier: " + uniqueIdentifier);

        String newEmail = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.NEW_EMAIL.attributeName);

        t.info("newEmail: " + t.sensitiveData(newEmail));

        // Change the email address of the keycloak user.
        t.startPart(this.getClass(), "updateUser");
        try
        {
          KeycloakManagementEBPAccess keycloakManagementEbp =
              (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

          // Look up the user by its unique identifier, set the new email address and
          // send an updateUser request to keycloak.

          KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
          kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);

          t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
          KeycloakUserResponse kcUserResponse =
              keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);

          t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

          // The update request is built from the looked-up user, and then only the mail is
          // overridden.
          KeycloakUserRequest kcUserRequestUpdateMail = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
          kcUserRequestUpdateMail.setMail(newEmail);

          KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdateMail, t);

          String emailFromUpdatedUser = rspUpdatedKeycloakUser.getMail();

          // The change counts as done only when Keycloak returns exactly the requested address (a
          // case-sensitive equals). An empty or different address gives false rather than an
          // exception.
          if (emailFromUpdatedUser != null && !emailFromUpdatedUser.isEmpty() && emailFromUpdatedUser.equals(newEmail))
          {
            emailChanged = true;
          }
          else
          {
            emailChanged = false;
          }

        }
        finally
        {
          t.stopActPart();
        }
      }
      else
      {
        // The mock branch still runs the real Keycloak lookup and update, so a user with this
        // fixed identifier must exist when useMock is set.
        uniqueIdentifier = "1357908642";

        t.info("uniqueIdentifier: " + uniqueIdentifier);

        String newEmail = "mock.user@mail.example";

        t.info("newEmail: " + t.sensitiveData(newEmail));

        // Change the email address of the keycloak user.
        t.startPart(this.getClass(), "updateUser");
        try
        {
          KeycloakManagementEBPAccess keycloakManagementEbp =
              (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

          // Look up the user by its unique identifier, set the new email address and
          // send an updateUser request to keycloak.

          KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
          kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);

          t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
          KeycloakUserResponse kcUserResponse =
              keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);

          t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

          KeycloakUserRequest kcUserRequestUpdateMail = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
          kcUserRequestUpdateMail.setMail(newEmail);

          KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdateMail, t);

          String emailFromUpdatedUser = rspUpdatedKeycloakUser.getMail();

          if (emailFromUpdatedUser != null && !emailFromUpdatedUser.isEmpty() && emailFromUpdatedUser.equals(newEmail))
          {
            emailChanged = true;
          }
          else
          {
            emailChanged = false;
          }

        }
        finally
        {
          t.stopActPart();
        }
      }


      // Unlock the waiting change-email action with the result
      String actionId = "ACTION_ID_CHANGE_EMAIL" + uniqueIdentifier;
      t.info("actionId: " + actionId);
      // The key is the fixed prefix plus the unique identifier, so the waiting change-email action
      // must use the same prefix and identifier to be released. It is unlocked with the result
      // even when emailChanged is false. If an exception is thrown earlier, this method never
      // unlocks it.
      AsynchronousActionWaitMap.getInstance().unlock(null, actionId, emailChanged);


      rsp = new InsureeRegistrationVerifyEmailChangeRsp(emailChanged);
    }
    catch (Exception e)
    {
      t.addException(STLLevel.ERROR, new STLException(e));
      throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
    }
    return rsp;
  }

  /**
   * Routes execBase for the "verifyEmailChange" plan into the private implementation, and the
   * public method goes through this wrapper.
   */
  private SHandlerExecRspRq<InsureeRegistrationVerifyEmailChangeRsp, InsureeRegistrationVerifyEmailChangeRq> _verifyEmailChangeExec =
      new SHandlerExecRspRq<InsureeRegistrationVerifyEmailChangeRsp, InsureeRegistrationVerifyEmailChangeRq>(new SExecPlanSessionNoRqValidation(
          this, "verifyEmailChange"))
      {
        @Override
        protected InsureeRegistrationVerifyEmailChangeRsp exec(InsureeRegistrationVerifyEmailChangeRq r, STLSoap t)
            throws Exception
        {
          return _verifyEmailChange(r, t);
        }
      };

  public InsureeRegistrationVerifyEmailChangeRsp verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq rq, STLSoap t)
      throws EhrException
  {
    return _verifyEmailChangeExec.execBase(rq, t);
  }

  /**
   * Updates the relevant information of an identification entry with the given new values
   *
   * @param entryToUpdate (Current entry)
   * @param newValidUntil (New value)
   * @param newTimeInMillis (New value)
   * @param newStatus (New value)
   * @return
   */
  protected String updateIdentificationEntry(String entryToUpdate, String newStatus, long newTimeInMillis,
      String newValidUntil)
  {
    // A null entry is returned unchanged. The entry is semicolon-separated, with index 0 kept, 1
    // validUntil, 2 timeInMillis and 3 status. A null or empty string, or a time of 0 or below,
    // leaves that field as it was. For example, "A;V;100;OPEN" with status "DONE", time 0 and
    // validUntil null gives "A;V;100;DONE".
    if (entryToUpdate != null)
    {
      String[] entryParts = entryToUpdate.split(";");

      if (entryParts.length >= 2)
      {
        // Update validUntil
        if (newValidUntil != null && !newValidUntil.isEmpty())
        {
          entryParts[1] = newValidUntil;
        }
      }

      if (entryParts.length >= 3)
      {
        // Update timeInMillis
        if (newTimeInMillis > 0L)
        {
          entryParts[2] = newTimeInMillis + "";
        }
      }

      if (entryParts.length >= 4)
      {
        // Update status
        if (newStatus != null && !newStatus.isEmpty())
        {
          entryParts[3] = newStatus;
        }
      }

      // Always rebuilds exactly four fields, so anything after the fourth field is dropped.
      // "a;b;5;s;x" becomes "a;b;5;s".
      return entryParts[0] + ";" + entryParts[1] + ";" + entryParts[2] + ";" + entryParts[3];
    }

    return entryToUpdate;
  }

  protected byte[] encrypt(byte[] dataToEncrypt, Key publicKey, String algorithm)
      throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException
  {
    // The algorithm string selects the cipher transformation, and the key passed in must fit it.
    Cipher cipher = Cipher.getInstance(algorithm);
    cipher.init(Cipher.ENCRYPT_MODE, publicKey);

    byte[] encryptedData = cipher.doFinal(dataToEncrypt);

    return encryptedData;
  }

  protected byte[] decrypt(byte[] encryptedData, Key privateKey, String algorithm)
      throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException
  {
    Cipher cipher = Cipher.getInstance(algorithm);
    cipher.init(Cipher.DECRYPT_MODE, privateKey);

    byte[] decryptedData = cipher.doFinal(encryptedData);

    return decryptedData;
  }

  protected KeyPair generateKeyPair(String algorithm)
      throws NoSuchAlgorithmException
  {
    KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(algorithm);
    // The key size is fixed at 2048 bits whatever algorithm is passed, so the algorithm must
    // accept that size or initialize throws.
    keyGenerator.initialize(2048);

    KeyPair keyPair = keyGenerator.genKeyPair();

    return keyPair;
  }

  /**
   * Very simple HMAC hashing method, only throws encryption related exceptions
   *
   * @param contentToHash
   * @param key
   * @return
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeyException
   */
  protected byte[] createHashHMAC(byte[] contentToHash, byte[] key)
      throws NoSuchAlgorithmException, InvalidKeyException
  {
    // HmacSHA256 always yields 32 bytes. SecretKeySpec rejects a null or empty key with an
    // unchecked IllegalArgumentException, not one of the declared exceptions.
    String algorithm = "HmacSHA256";
    SecretKeySpec signingKey = new SecretKeySpec(key, algorithm);
    Mac mac = Mac.getInstance(algorithm);
    mac.init(signingKey);
    mac.update(contentToHash);

    byte[] hmacHashBytes = mac.doFinal();

    return hmacHashBytes;
  }

  public static final String HANDLE_LOAD_CLIENT_CONFIG_SMART_ONBOARDING = "loadClientConfigSmartOnboarding";

  /**
   * Builds the client config for smart onboarding from the plugin configuration: first the shared
   * settings, then the smart-onboarding flags and any configured validation infos.
   */
  private InsureeRegistrationLoadClientConfigSmartOnboardingRsp _loadClientConfigSmartOnboarding(
      InsureeRegistrationLoadClientConfigSmartOnboardingRq rq, STLSoap t)
      throws EhrException
  {
    t.info("InsureeRegistrationHandler -> ############ loadClientConfigSmartOnboarding ############ rq :" + rq);
    InsureeRegistrationEBPCfg config = getCfg();

    InsureeRegistrationClientConfigSmartOnboarding clientConfig = new InsureeRegistrationClientConfigSmartOnboarding();

    String languageCode = rq.getLanguageCode();
    t.info("languageCode: " + languageCode);

    // Any failure here, including a wrong cast below, is logged and turned into one generic CONFIG
    // error.
    try
    {
      // Not SmartOnboarding specific
      populateClientConfig(rq, config, clientConfig, t);

      // SmartOnboarding specific
      clientConfig.setValidateKvnr(config.isValidateKvnr());
      clientConfig.setLegalAge(config.getLegalAge());
      // Each validation info is copied only when configured, and otherwise stays unset on the
      // client config. The converter result must be a StringValidationInfo, or the cast fails.
      if (config.getValidationInfoGender() != null)
      {
        clientConfig.setValidationInfoGender((StringValidationInfo) CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(
            config.getValidationInfoGender()));
      }
      if (config.getValidationInfoKvnr() != null)
      {
        clientConfig.setValidationInfoKvnr((StringValidationInfo) CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(
            config.getValidationInfoKvnr()));
      }
      if (config.getValidationInfoBirthdate() != null)
      {
        clientConfig.setValidationInfoBirthdate((StringValidationInfo) CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(
            config.getValidationInfoBirthdate()));
      }
      if (config.getValidationInfoGivenName() != null)
      {
        clientConfig.setValidationInfoGivenName((StringValidationInfo) CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(
            config.getValidationInfoGivenName()));
      }
      if (config.getValidationInfoFamilyName() != null)
      {
        clientConfig.setValidationInfoFamilyName((StringValidationInfo) CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(
            config.getValidationInfoFamilyName()));
      }
      if (config.getValidationInfoMobilePhone() != null)
      {
        clientConfig.setValidationInfoMobilePhone((StringValidationInfo) CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(
            config.getValidationInfoMobilePhone()));
      }
    }
    catch (Exception e)
    {
      t.addException(STLLevel.ERROR, new STLException(e));
      throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
    }

    InsureeRegistrationLoadClientConfigSmartOnboardingRsp rsp = new InsureeRegistrationLoadClientConfigSmartOnboardingRsp(
        clientConfig);

    return rsp;
  }

  /**
   * Same wrapper pattern for "loadClientConfigSmartOnboarding". The public method below calls it
   * rather than the private method directly.
   */
  private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigSmartOnboardingRsp, InsureeRegistrationLoadClientConfigSmartOnboardingRq> _loadClientConfigSmartOnboardingExec =
      new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigSmartOnboardingRsp, InsureeRegistrationLoadClientConfigSmartOnboardingRq>(new SExecPlanSessionNoRqValidation(
          this, "loadClientConfigSmartOnboarding"))
      {
        @Override
        protected InsureeRegistrationLoadClientConfigSmartOnboardingRsp exec(InsureeRegistrationLoadClientConfigSmartOnboardingRq r, STLSoap t)
            throws Exception
        {
          return _loadClientConfigSmartOnboarding(r, t);
        }
      };

  public InsureeRegistrationLoadClientConfigSmartOnboardingRsp loadClientConfigSmartOnboarding(
      InsureeRegistrationLoadClientConfigSmartOnboardingRq rq, STLSoap t)
      throws EhrException
  {
    return _loadClientConfigSmartOnboardingExec.execBase(rq, t);
  }

  public static final String HANDLE_QUERY_SMART_ONBOARDING_DATA = "querySmartOnboardingData";

}
