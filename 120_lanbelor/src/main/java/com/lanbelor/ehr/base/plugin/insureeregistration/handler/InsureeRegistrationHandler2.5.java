package com.lanbelor.ehr.base.plugin.insureeregistration.handler;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.config.VideoIdentConfig;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.user.util.KeycloakUserUtil;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.obj.STLContentJSON;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.videoident.status.VideoIdentStatus;
import com.lanbelor.videoident.util.UtilIdentificationEntryVideoIdent;
import java.net.HttpURLConnection;
import java.security.Key;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Base64;

import org.apache.commons.lang3.RandomStringUtils;

public class InsureeRegistrationHandler2 extends EhrBasePluginHandler<InsureeRegistrationEBPCfg>
{

   /**
    * Checks the video ident status of the logged-in user. If no status is known yet, a new case is created at
    * PostIdent via an HTTP POST and the resulting identification entry is stored with the user.
    *
    * @throws EhrException bei Fehler
    */
   private InsureeRegistrationPrepareVideoIdentRsp _prepareVideoIdent(InsureeRegistrationPrepareVideoIdentRq rq, STLSoap log)
         throws EhrException
   {

      log.info("InsureeRegistrationHandler -> ############ prepareVideoIdent ############ rq :" + rq);
      
      InsureeRegistrationEBPCfg config = getCfg();
      
      InsureeRegistrationPrepareVideoIdentRsp rsp = null;
      
      String videoIdentStatusToReturn = "UNKNOWN";
      
      String urlToReturn = null;
      
      try
      {
         KeycloakUserResponse foundLdapUser = null;
         
         boolean useMock = config.isUseMock();
         log.info("useMock: " + useMock);
         // With the plugin-wide mock flag on, the user lookup, the case creation and the user
         // update are all skipped, and an empty response is returned.
         if (!useMock)
         {
            
            
            // Each startPart is closed by stopActPart in a finally block, so nested log parts stay
            // balanced even when an exception leaves the block.
            log.startPart(this.getClass(), "Get LDAP-User");
            try
            {
               // load the external user id setting of the current user
               String loggedInUserUid = getSession().getUsr().getUserID();
               log.info("loggedInUserUid: " + loggedInUserUid);
               
               KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");
               
               KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
               rqKeycloakUser.setUniqueIdentifier(loggedInUserUid);
               
               KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUniqueIdentifier(rqKeycloakUser, log);
               // if a user was returned and it contains a valid user id
               if (rspKeycloakUser != null && rspKeycloakUser.getUid() != null && !rspKeycloakUser.getUid().trim().isEmpty())
               {
                  // user is found
                  foundLdapUser = rspKeycloakUser;
                  
               }
            }
            finally
            {
               log.stopActPart();
            }
            
            // Logged even when no user was found, in which case the logged value is null.
            log.addContent(STLLevel.INFO, new STLContentObjToString(foundLdapUser, "Found LDAP-User"));
            
            
            // look up the video ident status of the user, which is stored with the user
            VideoIdentStatus currentVideoIdentStatus = UtilIdentificationEntryVideoIdent.getLatestVideoIdentStatus(foundLdapUser.getIdentification());
            log.info("currentVideoIdentStatus: " + currentVideoIdentStatus);
            
            
            // A new case is created only while the latest stored status is unknown. For any other
            // status no request is sent, the user is not updated, and an empty response is
            // returned.
            if (VideoIdentStatus.unknown == currentVideoIdentStatus)
            {
               
               VideoIdentConfig configVideoIdent = config.getVideoIdentConfig();
               // Endpoint, user, password, web hook URL, preferred language and target country are
               // required, and a blank value counts as missing. The callback URLs below are not
               // checked and are passed on as they are, even when null.
               if (configVideoIdent == null)
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdentConfig available!");
               }
               
               WSE endpointVideoIdent = configVideoIdent.getEndpoint();
               if (endpointVideoIdent == null)
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdent-Endpoint configured!");
               }
               
               String user = configVideoIdent.getUser();
               log.info("user " + user);
               if (user == null || user.trim().isEmpty())
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No user configured!");
               }
               
               String password = configVideoIdent.getPassword();
               // The password value itself is never written to the log.
               log.info("password ********");
               if (password == null || password.trim().isEmpty())
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No password configured!");
               }
               
               String webHookUrl = configVideoIdent.getWebHookUrl();
               log.info("webHookUrl " + webHookUrl);
               if (webHookUrl == null || webHookUrl.trim().isEmpty())
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No webHookUrl configured!");
               }
               
               String preferredLanguage = configVideoIdent.getPreferredLanguage();
               log.info("preferredLanguage " + preferredLanguage);
               if (preferredLanguage == null || preferredLanguage.trim().isEmpty())
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No preferredLanguage configured!");
               }
               
               String targetCountry = configVideoIdent.getTargetCountry();
               log.info("targetCountry " + targetCountry);
               if (targetCountry == null || targetCountry.trim().isEmpty())
               {
                  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No targetCountry configured!");
               }
               
               String callbackUrlCouponRequested = configVideoIdent.getCallbackUrlCouponRequested();
               log.info("callbackUrlCouponRequested " + callbackUrlCouponRequested);
               
               String callbackUrlDeclined = configVideoIdent.getCallbackUrlDeclined();
               log.info("callbackUrlDeclined " + callbackUrlDeclined);
               
               String callbackUrlIncomplete = configVideoIdent.getCallbackUrlIncomplete();
               log.info("callbackUrlIncomplete " + callbackUrlIncomplete);
               
               String callbackUrlReviewPending = configVideoIdent.getCallbackUrlReviewPending();
               log.info("callbackUrlReviewPending " + callbackUrlReviewPending);
               
               String callbackUrlSuccess = configVideoIdent.getCallbackUrlSuccess();
               log.info("callbackUrlSuccess " + callbackUrlSuccess);
               
               String caseId = null;
               String validUntil = null;
               String caseUrl = null;
               String referenceId = null;
               
               // This part encloses the encryption, HTTP and parsing parts, which are nested
               // inside it and closed before it.
               log.startPart(this.getClass(), "Prepare data for VideoIdent");
               try
               {
                  String gender = foundLdapUser.getGender();
                  log.info("gender: " + gender);
                  if (gender == null || gender.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"),
                           "User has no gender!");
                  }
                  String salution = null;
                  // The match is case-sensitive and exact: only "m"/"M" map to 1 and "f"/"F" to 2.
                  // Any other value, including one with surrounding spaces such as " m", leaves
                  // salution null and fails the check below.
                  switch (gender)
                  {
                     case "m" :
                     case "M" :
                        salution = "1";
                        break;
                     case "f" :
                     case "F" :
                        salution = "2";
                        break;
                  }
                  log.info("salution: " + salution);
                  if (salution == null || salution.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"),
                           "Was not able to determine salution based on gender!");
                  }
                  String kvnr = foundLdapUser.getKvnr();
                  log.info("kvnr: " + kvnr);
                  if (kvnr == null || kvnr.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"), "User has no KVNR!");
                  }
                  String birthdate = foundLdapUser.getBirthdate();
                  log.info("birthdate: " + birthdate);
                  if (birthdate == null || birthdate.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"),
                           "User has no birthdate!");
                  }
                  String givenName = foundLdapUser.getName();
                  log.info("givenName: " + givenName);
                  if (givenName == null || givenName.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"),
                           "User has no given name!");
                  }
                  String familyName = foundLdapUser.getSurname();
                  log.info("familyName: " + familyName);
                  if (familyName == null || familyName.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"),
                           "User has no family name!");
                  }
                  String mobilePhone = foundLdapUser.getPhone();
                  // Phone and mail are passed through sensitiveData before logging, unlike the
                  // other personal fields.
                  log.info("mobilePhone: " + log.sensitiveData(mobilePhone));
                  if (mobilePhone == null || mobilePhone.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"),
                           "User has no mobilePhone!");
                  }
                  String mail = foundLdapUser.getMail();
                  log.info("mail: " + log.sensitiveData(mail));
                  if (mail == null || mail.trim().isEmpty())
                  {
                     throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"), "User has no mail!");
                  }
                  
                  boolean useEncryption = configVideoIdent.isUseEncryption();
                  log.info("useEncryption: " + useEncryption);
                  
                  String publicKeyHmacBase64 = null;
                  String publicKeyBase64 = null;
                  Key publicKey = null;
                  Key privateKey = null;
                  if (useEncryption)
                  {
                     log.startPart(this.getClass(), "Prepare encryption data");
                     try
                     {
                        
                        // Checked only when encryption is on, because the data password is needed
                        // only to hash the public key.
                        String dataPassword = configVideoIdent.getDataPassword();
                        log.info("dataPassword ********");
                        if (dataPassword == null || dataPassword.trim().isEmpty())
                        {
                           throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No data password configured!");
                        }
                        
                        // A fresh key pair is made on every call, and the private key exists only
                        // in this invocation. A response encrypted for this public key can
                        // therefore only be decrypted further down in this same call.
                        KeyPair keyPair = generateKeyPair("RSA");
                        publicKey = keyPair.getPublic();
                        privateKey = keyPair.getPrivate();
                        byte[] publicKeyBytes = publicKey.getEncoded();
                        // The encoded public key is hashed together with the configured data
                        // password. The key and its hash are both sent Base64-encoded as request
                        // headers.
                        byte[] publicKeyBytesHmac = createHashHMAC(publicKeyBytes, dataPassword.getBytes("UTF-8"));
                        publicKeyHmacBase64 = Base64.getEncoder().encodeToString(publicKeyBytesHmac);
                        publicKeyBase64 = Base64.getEncoder().encodeToString(publicKeyBytes);
                     }
                     catch (Exception e)
                     {
                        log.addException(STLLevel.ERROR, new STLException(e));
                        throw new EhrException(EhrExceptionCode.SECURITY, "There was a problem preparing the encryption data!");
                     }
                     finally
                     {
                        log.stopActPart();
                     }
                     
                  }
                  
                  int referenceIdLength = configVideoIdent.getReferenceIdLength();
                  log.info("referenceIdLength: " + referenceIdLength);
                  // Builds a random string of letters and digits with the configured length, for
                  // example 12 characters for a length of 12. The same value is sent as the
                  // reference and stored in the identification entry.
                  referenceId = RandomStringUtils.randomAlphanumeric(referenceIdLength);
                  log.info("generated referenceId: " + referenceId);
                  JSONObject jsonPostIdent = createJsonPostIdent(referenceId, targetCountry, preferredLanguage, webHookUrl, kvnr, birthdate, salution,
                        givenName, familyName, mobilePhone, mail, callbackUrlCouponRequested, callbackUrlReviewPending, callbackUrlIncomplete,
                        callbackUrlSuccess, callbackUrlDeclined);
                  log.addContent(STLLevel.INFO, new STLContentJSON(jsonPostIdent, "Created JSON to PostIdent"));
                  
                  // Basic authentication encodes "user:password" as UTF-8 and then Base64, so
                  // "a:b" becomes "YTpi". The first colon separates user from password, so the
                  // user part must not contain one.
                  String userPasswordBase64Encoded = Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
                  
                  
                  log.startPart(this.getClass(), "HTTP-POST to PostIdent to create case");
                  byte[] httpRsp = null;
                  try
                  {
                     // This is a second, separate mock flag. It only replaces the HTTP call with a
                     // canned response, while parsing and the user update still run.
                     boolean useMockVideoIdent = configVideoIdent.isUseMock();
                     log.info("useMockVideoIdent: " + useMockVideoIdent);
                  
                     if (useMockVideoIdent)
                     {
                        // The canned response carries the generated referenceId as caseId and
                        // inside caseURL. It also holds the caseId, validUntil and
                        // webStart.caseURL fields read by the parser below.
                        String mockResponseString = "{\r\n" + //
                              "  \"caseId\": \"" + referenceId + "\",\r\n" + //
                              "  \"validUntil\": \"2019-11-02T14:23:04+01:00\",\r\n" + //
                              "  \"webStart\": {\r\n" + //
                              "    \"caseURL\": \"https://postident.deutschepost.de/identportal/?vorgangsnummer=" + referenceId + "\"\r\n" + //
                              "},\r\n" + //
                              "  \"iosStart\": {\r\n" + //
                              "    \"caseUrlScheme\": \"postident://cases/YR9W91GEZK24\",\r\n" + //
                              "    \"packageName\": \"de.deutschepost.postident\"\r\n" + //
                              "  },\r\n" + //
                              "  \"androidStart\": {\r\n" + //
                              "    \"caseUrlScheme\": \"postident://cases/YR9W91GEZK24\",\r\n" + //
                              "    \"packageName\": \"de.deutschepost.postident\"\r\n" + //
                              "  }\r\n" + //
                              "}";
                        httpRsp = mockResponseString.getBytes("UTF-8");
                     }
                     else
                     {
                        SusiHttpClient httpClient = new SusiHttpClient(endpointVideoIdent, log, "PostIdent", null, true);
                        
                        HttpURLConnection uc = httpClient.connect(SusiHttpClient.HttpMethod.POST);
                        
                        //HttpURLConnection to set some specific fields
                        //like authentication, content type etc.
                        
                        uc.setRequestProperty("Content-Type", "application/json");
                        
                        uc.setRequestProperty("Authorization", "Basic " + userPasswordBase64Encoded);
                        
                        if (useEncryption)
                        {
                           uc.setRequestProperty("x-scr-key", publicKeyBase64);
                           uc.setRequestProperty("x-scr-keyhash", publicKeyHmacBase64);
                        }
                        
                        // The body is sent before the status is read, and only 201 Created counts
                        // as success. Even a 200 is turned into an exception and then wrapped as
                        // PLUGIN_EXECUTE.
                        httpRsp = httpClient.process(jsonPostIdent.toString().getBytes("UTF-8"));
                        int responseCode = uc.getResponseCode();
                        log.info("responseCode: " + responseCode);
                        if (responseCode != HttpURLConnection.HTTP_CREATED)
                           throw new Exception("HTTP status :" + uc.getResponseCode() + " / " + uc.getResponseMessage());
                     }
                  }
                  catch (Exception e)
                  {
                     log.addException(STLLevel.ERROR, new STLException(e));
                     throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem commmunicating with the PostIdent");
                     
                  }
                  finally
                  {
                     log.stopActPart();
                  }
                  
                  // With encryption off, the raw response bytes are parsed as UTF-8 JSON directly.
                  byte[] responsePostIdent = httpRsp;
                  if (useEncryption)
                  {
                     
                     log.startPart(this.getClass(), "Decrypt PostIdent response");
                     try
                     {
                        // Decryption has no catch of its own, so a failure here reaches the outer
                        // handler and is reported only as "A problem occured".
                        responsePostIdent = decrypt(httpRsp, privateKey, "RSA");
                     
                     }
                     finally
                     {
                        log.stopActPart();
                     }
                     
                  }
                  
                  log.startPart(this.getClass(), "Parse the PostIdent response");
                  try
                  {
                     // caseId, validUntil and webStart.caseURL must all be present and non-blank
                     // before the user is updated.
                     JSONObject jsonResponse = new JSONObject(new String(responsePostIdent, "UTF-8"));
                     
                     caseId = jsonResponse.getString("caseId");
                     log.info("caseId: " + caseId);
                     if (caseId == null || caseId.trim().isEmpty())
                     {
                        throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There is no caseId in the response!");
                     }
                     
                     validUntil = jsonResponse.getString("validUntil");
                     
                     log.info("validUntil: " + validUntil);
                     if (validUntil == null || validUntil.trim().isEmpty())
                     {
                        throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There is no validUntil in the response!");
                     }
                     
                     JSONObject jsonWebUrl = jsonResponse.getJSONObject("webStart");
                     
                     
                     caseUrl = jsonWebUrl.getString("caseURL");
                     log.info("caseUrl: " + caseUrl);
                     if (caseUrl == null || caseUrl.trim().isEmpty())
                     {
                        throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There is no caseUrl in the response!");
                     }
                  }
                  catch (Exception e)
                  {
                     log.addException(STLLevel.ERROR, new STLException(e));
                     throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem parsing the response of the PostIdent");
                  }
                  finally
                  {
                     log.stopActPart();
                  }
                  
               }
               finally
               {
                  log.stopActPart();
               }
               
               
               // The user is updated only after a case was created and parsed successfully. If any
               // earlier step fails, the stored status stays unknown and the next call tries
               // again.
               log.startPart(this.getClass(), "Update user in LDAP");
               try
               {
                  
                  // Looked up again here because the access object from the earlier lookup is
                  // local to that block.
                  KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");
                  
                  KeycloakUserRequest rqKeycloakUser = KeycloakUserUtil.createKeycloakUserRequest(foundLdapUser);
                  
                  // The request carries only this one new entry, with status "started" and the
                  // current time in milliseconds. Entries copied from the found user are replaced
                  // in the request.
                  rqKeycloakUser.setIdentification(new ArrayList<>(1));
                  
                  rqKeycloakUser.getIdentification().add(UtilIdentificationEntryVideoIdent.createIdentificationEntry(referenceId, caseId,
                        VideoIdentStatus.started.name(), System.currentTimeMillis(), validUntil));
                  
                  keycloakManagementEbp.updateUser(rqKeycloakUser, log);
               }
               finally
               {
                  log.stopActPart();
               }
            }
            
         }
         
         rsp = new InsureeRegistrationPrepareVideoIdentRsp();
      }
      catch (Exception e)
      {
         log.addException(STLLevel.ERROR, new STLException(e));
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
      }
      
      return rsp;
   }
   
   /**
    * The exec plan is registered under the name "prepareVideoIdent" and only delegates to
    * _prepareVideoIdent, so the operation name and this handler stay tied together here.
    */
   private SHandlerExecRspRq<InsureeRegistrationPrepareVideoIdentRsp, InsureeRegistrationPrepareVideoIdentRq> _prepareVideoIdentExec = new SHandlerExecRspRq<InsureeRegistrationPrepareVideoIdentRsp, InsureeRegistrationPrepareVideoIdentRq>((SExecPlanBase)new SExecPlanSessionNoRqValidation(this, "prepareVideoIdent"))
   {
      
      @Override
      protected InsureeRegistrationPrepareVideoIdentRsp exec(InsureeRegistrationPrepareVideoIdentRq rq, STLSoap log) throws Exception
      {
         return _prepareVideoIdent(rq, log);
      }
   };
   
   /**
    * Gets the service provider of the <i>prepareVideoIdent</i> operation
    * 
    * @return the service provider of the <i>prepareVideoIdent</i> operation.
    */
   public SHandlerExecRspRq<InsureeRegistrationPrepareVideoIdentRsp, InsureeRegistrationPrepareVideoIdentRq> getPrepareVideoIdentExec()
   {
      return _prepareVideoIdentExec;
   }
   
   
   /**
    * The handle name of the loadClientConfigRegistration request.
    */
   public static final String HANDLE_LOAD_CLIENT_CONFIG_REGISTRATION = "loadClientConfigRegistration";
   
   /**
    * Returns the url for given status if specific
    * 
    * @param status
    * @return the url or null
    */
   protected String getUrlForStatus(String status)
   {
      String urlToReturn = null;
      if ("STARTED".equals(status))
      {
         urlToReturn = "http://www.orf.at";
      }
      return urlToReturn;
   }
   

  
}
