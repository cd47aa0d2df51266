/*
 * Sends SMS messages through a configured HTTP GET endpoint and keeps one-time verification codes
 * in the caller's session so they can be checked later. Each public operation is an exec object
 * under a handle name. There is a default and an internal variant of each, and both call the same
 * private worker. The workers pick a named SmsConfiguration from the request's ConfigName and
 * validate the request fields. The code path then checks the resend limit, generates and sends the
 * code, and stores a VerificationCodeEntry keyed by context and id in a map held in the session
 * cache. Verification must run after a send in the same session, because it reads that map and
 * throws when no entry exists for the key. The plain-text path builds its URL with createSmsUrl
 * and calls sendSmsToEndpoint, and it never touches the map.
 */
package com.lanbelor.ehr.base.plugin.sms.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.sms.SmsEBPCfg;
import com.lanbelor.ehr.base.plugin.sms.config.SmsConfiguration;
import com.lanbelor.ehr.base.plugin.sms.core.VerificationCodeEntry;
import com.lanbelor.ehr.base.plugin.sms.data.SmsRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendRsp;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendTextRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.sms.data.VerificationCodeResult;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Plugin handler typed to SmsEBPCfg, whose named SmsConfiguration entries drive the endpoint, the
 * originator, the text template and the code limits used by every operation below.
 */
public class SmsHandler extends EhrBasePluginHandler<SmsEBPCfg>
{
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //fields
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static final String HANDLER_NAME = "SmsHandler";
    
    /**
     * Query parameter names used by createSmsUrl; the verification-code path in _sendSms writes
     * the same three names as inline literals, so a change here must be mirrored there.
     */
    protected static final String URL_PARAMETER_SMS = "SMS";
    protected static final String URL_PARAMETER_RECEIVER = "RECEIVER";
    protected static final String URL_PARAMETER_ORIGINATOR = "ORIGINATOR";
    
    //random source for the verification codes
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //main-Methode
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void main(String[] args)
    {
	
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //overrides
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    protected String getHandlerName()
    {
	return HANDLER_NAME;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //entries
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    //////////
    //SendSms
    //////////
    public static final String HANDLE_SEND_SMS = "sendSms";
    /**
     * Default sendSms operation: built with this handler as its plan and HANDLE_SEND_SMS as its
     * name, and it delegates straight to _sendSms.
     */
    private SHandlerExecRspRq<SmsSendRsp, SmsSendRq> _sendSmsExec = new SHandlerExecRspRq<SmsSendRsp, SmsSendRq>(this, HANDLE_SEND_SMS)
    {
        @Override
        protected SmsSendRsp exec(SmsSendRq rq, STLSoap t) throws Exception
        {
            return _sendSms(rq, t);
        }
    };
    public SHandlerExecRspRq<SmsSendRsp, SmsSendRq> getSendSmsExec() { return _sendSmsExec; }
    
    ////////
    //internal
    ////////
    public static final String HANDLE_SEND_SMS_INTERNAL = "sendSmsInternal";
    /**
     * Same worker as sendSms, but run under an SExecPlanSessionNoRqValidation plan with its own
     * handle name, so only the exec plan and name differ from the default variant.
     */
    private SHandlerExecRspRq<SmsSendRsp, SmsSendRq> _sendSmsInternalExec = new SHandlerExecRspRq<SmsSendRsp, SmsSendRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_SEND_SMS_INTERNAL))
    {
        @Override
        protected SmsSendRsp exec(SmsSendRq rq, STLSoap t) throws Exception
        {
            return _sendSms(rq, t);
        }
    };
    public SHandlerExecRspRq<SmsSendRsp, SmsSendRq> getSendSmsInternalExec() { return _sendSmsInternalExec; }
    
    /**
     * Generates a verification code, optionally sends it by SMS, and records it in the session
     * map. Steps run in this order: config lookup, enabled check, request and config validation,
     * resend-limit check, code generation, HTTP call, then map update. Because the map is updated
     * last, a failed HTTP call leaves the resend count unchanged. The returned SmsSendRsp is
     * always a fresh empty instance.
     */
    private SmsSendRsp _sendSms(SmsSendRq rq, STLSoap t) throws EhrException
    {
	t.info("_sendSms");
	if(rq == null)
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given request is NULL!");
	}
	// The configuration object belongs to the base handler; the cast assumes it is an SmsEBPCfg,
	// matching the class's type parameter.
	SmsEBPCfg config = (SmsEBPCfg)getCfg();
	
	//get the correct SmsConfiguration based on the ConfigName in the request
	SmsConfiguration smsConfiguration = getSmsConfiguration(rq, config, t);
	
	//check if VerficationCode-Functionality is available
	checkIsVerificationCodeEnabled(smsConfiguration, true, t);
	
	//get data from the request
	String id = rq.getId(); t.info("id: " + id);
	//to be able to send sms only using a patient-id, maybe get the mobile phone number as the config
	if(id == null || id.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given Id is NULL or EMPTY!");
	}
	String mobilePhoneNumber = rq.getMobilePhoneNumber(); t.info("mobilePhoneNumber: " + mobilePhoneNumber);
	if(mobilePhoneNumber == null || mobilePhoneNumber.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given MobilePhoneNumber is NULL or EMPTY!");
	}
	String context = rq.getContext(); t.info("context: " + context);
	if(context == null || context.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given Context is NULL or EMPTY!");
	}
	
	//get data from the configuration
	WSE endpointSms = smsConfiguration.getEndpointSms(); t.info("endpointSms: " + endpointSms);
	if(endpointSms == null)
	{
	    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SMS-Endpoint!");
	}
	String endpointSmsUrl = endpointSms.url(); t.info("endpointSmsUrl: " + endpointSms.url());
	if(endpointSmsUrl == null || endpointSmsUrl.trim().isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SMS-Endpoint-URL!");
	}
	// The originator for the SMS comes from the verification-code originator setting, and this
	// text-only path reuses the same setting.
	String originator = smsConfiguration.getVerificationCodeOriginator(); t.info("originator: " + originator);
	if(originator == null || originator.trim().isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SMS originator!");
	}
	
	//create the id of the verification code entry
	String verificationCodeId = createVerificationCodeId(id, context); t.info("Created verificationCodeId for the entry: " + verificationCodeId);
	
	//checked for the configured number of SMS resends
	VerificationCodeResult verificationCodeResult = checkVerificationCodeResends(verificationCodeId, smsConfiguration.getVerificationCodeBlockTimeMilliseconds(), smsConfiguration.getVerificationCodeResends(), t);
	// A null result means either that no entry exists yet or that the entry is under the limit and
	// not blocked; only a non-null result with maxResendsReached stops the send.
	if(verificationCodeResult != null && verificationCodeResult.isMaxResendsReached())
	{
	    //maximum number of sms was reached -> throw exception
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Maximum number of SMS has been reached!");
	}

	//create verification code //TODO: later from external library?
	String verificationCode = null;
	// Generation fails only when the configured digit count is outside 1..9, and the generic
	// exception is logged and rethrown as a plugin error.
	try
	{
	    int verificationCodeDigits = smsConfiguration.getVerificationCodeDigits();
	    // For example, 6 digits and a random value of 4217 give "004217", because the formatter
	    // pads with leading zeros.
	    verificationCode = generateVerificationCodeAsString(verificationCodeDigits);
	    t.info("Created Verification Code");
	}
	catch(Exception e)
	{
	    t.addException(STLLevel.ERROR, new STLException(e));
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem creating the verification code!");
	}
	

	
	// When the endpoint is disabled, no HTTP call is made, but the code is still generated and
	// stored below, so verification can proceed without an SMS being sent.
	boolean useSmsEndpoint = smsConfiguration.isUseSmsEndpoint(); t.info("useSmsEndpoint: " + useSmsEndpoint);
	if(useSmsEndpoint)
	{
	    //create URL
	    WSEWrapped endpointSmsWrapped = null;
	    try
	    {
		String urlParametersCreated = null;
		
		//get configured URL-encoding
		String urlParameterEncoding = smsConfiguration.getUrlParameterEncoding(); t.info("Configured UrlParameterEncoding: " + urlParameterEncoding);
		// This check sits inside the try, so its CONFIG exception is caught at the catch below and
		// resurfaces as the generic URL-creation error.
		if(urlParameterEncoding == null || urlParameterEncoding.trim().isEmpty())
		{
		    throw new EhrException(EhrExceptionCode.CONFIG, "No configured UrlParameterEncoding!");
		}
		
		//get the SMS text, format it with the verfication code if needed
		//the %s is a placeholder for the verification code in the configured SMS text
		String smsTextFromConfig = smsConfiguration.getSmsText(); t.info("Configured SMSText: " + smsTextFromConfig);
		String smsTextToUse = null;
		if(smsTextFromConfig != null)
		{
		    // The configured text is a format string whose %s receives the code; for example,
		    // "Code: %s" with "004217" gives "Code: 004217". If the text has no placeholder,
		    // String.format ignores the extra argument and the code is left out of the message.
		    smsTextToUse = String.format(smsTextFromConfig, verificationCode);
		}
		else
		{
		    smsTextToUse = verificationCode;
		}
		
		//TODO: cehck what happens if configuration does not exist
		//TODO: move this into the encoding possibilities
		
		t.info("Using configured SMSText with the verification code");
		// URLEncoder encodes spaces as '+'; replaceSpecificCharacters then turns those into %20,
		// while literal plus signs stay encoded as %2B.
		smsTextToUse = URLEncoder.encode(smsTextToUse, urlParameterEncoding);
		smsTextToUse = "SMS=" + replaceSpecificCharacters(smsTextToUse); t.info("URLParameter SMS created");
		mobilePhoneNumber = URLEncoder.encode(mobilePhoneNumber, urlParameterEncoding);
		mobilePhoneNumber = "RECEIVER=" + replaceSpecificCharacters(mobilePhoneNumber); t.info("URLParameter RECEIVER: " + mobilePhoneNumber);
		originator = URLEncoder.encode(originator, urlParameterEncoding);
		originator = "ORIGINATOR=" + replaceSpecificCharacters(originator); t.info("URLParameter ORIGINATOR: " + originator);
		// This builds a query of the form ?SMS=...&RECEIVER=...&ORIGINATOR=..., with each value
		// already encoded.
		urlParametersCreated = "?" + smsTextToUse + "&" + mobilePhoneNumber + "&" + originator; t.info("Created URLParameters with " + mobilePhoneNumber + "&" + originator);
		// The query is appended to the base URL as-is, so a base URL that already carries a query
		// string would end up with a second '?'.
		String endpointUrlFinal = endpointSms.url() + urlParametersCreated; t.info("Created URL for endpoint: " + endpointSms.url());
		// The wrapper keeps the configured endpoint but replaces its URL with the full URL that
		// includes parameters.
		endpointSmsWrapped = new WSEWrapped(endpointSms, endpointUrlFinal); t.info("Final endpoint URL created");
	    }
	    catch(Exception e)
	    {
		// Every failure in URL building lands here: the encoding check, an unsupported encoding
		// name, and a bad format string. The cause is not attached or logged.
		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem creating the URL!");
	    }
	    
	    //call webservice
	    SusiHttpClient susiHttpClient = new SusiHttpClient(endpointSmsWrapped, t, "OnboardingSendSms", null, true);
	    
	    HttpURLConnection uc = null;
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    
	    // For responses of 400 and above, HttpURLConnection.getInputStream throws IOException, so
	    // such responses usually reach the catch below before the status comparison runs.
	    try
	    {
		//--- HttpConnection aufbauen und senden
		uc = susiHttpClient.connect(endpointSmsWrapped, SusiHttpClient.HttpMethod.GET);
		
		//Response lesen
		FileSystemUtil.copyInOut(uc.getInputStream(), out);
		
		// The status is read only after the body has been copied; any code other than 200 is
		// turned into a plugin error.
		int responseCode = uc.getResponseCode();
		t.info("ResponseCode: " + responseCode);
		if (responseCode != HttpURLConnection.HTTP_OK)
		{
		    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "HTTP status :" + uc.getResponseCode() + " / " + uc.getResponseMessage());
		}
	    }
	    catch(SException | IOException e)
	    {
		e.printStackTrace();
		t.addException(STLLevel.ERROR, new STLException(e));
		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem contacting the SMS server");
	    }

	    // The response body is logged only after a successful 200 and decoded with the platform
	    // default charset; its content is not evaluated.
	    t.addContent(STLLevel.INFO, new STLContentObjToString(new String(out.toByteArray()), "HttpResponseContent"));
	}
	
	//TODO: Verarbeiten der Antwort - vor allem success/error
	
	//update/create new verificationCode entry
	VerificationCodeEntry foundVerificationCodeEntry = (VerificationCodeEntry)getVerificationCodeMap(t).get(verificationCodeId);
	// The first send for a key starts at 1, and each later send adds one to the stored count. For
	// example, stored 2 becomes 3, which checkVerificationCodeResends compares against the
	// configured maximum on the next call.
	int resendsToSet = 1;
	if (foundVerificationCodeEntry != null)
	{
	    t.info("Found existing entry for this session");
	    t.info("Increasing resends");
	    resendsToSet = foundVerificationCodeEntry.getResends() + 1;
	    t.info("resends:" + resendsToSet);
	}
	t.info("Creating new entry for this session");
	// A new entry always replaces the old one, so any earlier code for the key is superseded. Only
	// the resend count is copied over, and any other state on the old entry is discarded with it.
	VerificationCodeEntry entryNew = new VerificationCodeEntry(verificationCodeId, verificationCode);
	entryNew.setResends(resendsToSet);
	getVerificationCodeMap(t).put(verificationCodeId, entryNew);

	SmsSendRsp rsp = new SmsSendRsp();
	
	return rsp;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //VerifyCode
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private SmsVerifyCodeRsp _verifyCode(SmsVerifyCodeRq rq, STLSoap t) throws EhrException
    {
	// Checks a user-entered code against the entry stored by an earlier send in the same session
	// for the same context and id.
	t.info("_verifyCode");
	if(rq == null)
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given request is NULL!");
	}
	SmsEBPCfg config = (SmsEBPCfg)getCfg();
	
	//get the correct SmsConfiguration based on the ConfigName in the request
	SmsConfiguration smsConfiguration = getSmsConfiguration(rq, config, t);
	
	//check if VerficationCode-Functionality is available
	checkIsVerificationCodeEnabled(smsConfiguration, true, t);
	
	//get data from the request
	String id = rq.getId(); t.info("id: " + id);
	//TODO: to be able to send sms only using a patient-id, maybe get the mobile phone number as the config
	if(id == null || id.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given Id is NULL or EMPTY!");
	}
	// The mobile number and context are validated as required, but only context and id take part
	// in the lookup key.
	String verificationCode = rq.getVerificationCode();
	if(verificationCode == null || verificationCode.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given VerificationCode is NULL or EMPTY!");
	}
	String mobilePhoneNumber = rq.getMobilePhoneNumber(); t.info("mobilePhoneNumber: " + mobilePhoneNumber);
	if(mobilePhoneNumber == null || mobilePhoneNumber.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given MobilePhoneNumber is NULL or EMPTY!");
	}
	String context = rq.getContext(); t.info("context: " + context);
	if(context == null || context.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given Context is NULL or EMPTY!");
	}

	//check the verificationCode
	String verificationCodeId = createVerificationCodeId(id, context);
	// Throws when no entry exists; otherwise the result carries valid, expired, max-retries or
	// tries-left information, and it may remove the entry when the request asks for invalidation.
	VerificationCodeResult verificationCodeResult = isVerificationCodeValid(verificationCodeId, verificationCode, smsConfiguration.getVerificationCodeValidityTimeMilliseconds(), smsConfiguration.getVerificationCodeRetries(), rq.isInvalidateAfterValidation(), t);
	
	// Valid and expired are copied into the response constructor, and the full result is attached
	// as well, so callers can also read the retry information.
	SmsVerifyCodeRsp rsp = new SmsVerifyCodeRsp(verificationCodeResult.isValid(), verificationCodeResult.isExpired());
	rsp.setVerificationCodeResult(verificationCodeResult);
	
	return rsp;
    }
    
    ////////////////
    //verifyCode
    ////////////////
    public static final String HANDLE_VERIFY_CODE = "verifyCode";
    /**
     * Default verifyCode operation; it delegates to _verifyCode under this handler's plan.
     */
    private SHandlerExecRspRq<SmsVerifyCodeRsp, SmsVerifyCodeRq> _verifyCodeExec = new SHandlerExecRspRq<SmsVerifyCodeRsp, SmsVerifyCodeRq>(this, HANDLE_VERIFY_CODE)
    {
        @Override
        protected SmsVerifyCodeRsp exec(SmsVerifyCodeRq rq, STLSoap t) throws Exception
        {
            return _verifyCode(rq, t);
        }
    };
    public SHandlerExecRspRq<SmsVerifyCodeRsp, SmsVerifyCodeRq> getVerifyCodeExec() { return _verifyCodeExec; }
    
    ////////////////
    //verifyCode internal
    ////////////////
    public static final String HANDLE_VERIFY_CODE_INTERNAL = "verifyCodeInternal";
    /**
     * Internal verifyCode variant: the same worker under an SExecPlanSessionNoRqValidation plan
     * and a separate handle name.
     */
    private SHandlerExecRspRq<SmsVerifyCodeRsp, SmsVerifyCodeRq> _verifyCodeInternalExec = new SHandlerExecRspRq<SmsVerifyCodeRsp, SmsVerifyCodeRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_VERIFY_CODE_INTERNAL))
    {
        @Override
        protected SmsVerifyCodeRsp exec(SmsVerifyCodeRq rq, STLSoap t) throws Exception
        {
            return _verifyCode(rq, t);
        }
    };
    public SHandlerExecRspRq<SmsVerifyCodeRsp, SmsVerifyCodeRq> getVerifyCodeInternalExec() { return _verifyCodeInternalExec; }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //helper methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    protected boolean checkIsVerificationCodeRequired(SmsConfiguration config, boolean isRequired, STLSoap t) throws EhrException
    {
	// With isRequired true, a configuration whose flag is off causes an exception; with false, the
	// flag is only reported back.
	boolean isVerificationCodeRequired = config.isVerificationCodeRequired(); t.info("isVerificationCodeRequired: " + isVerificationCodeRequired);
	if(!isVerificationCodeRequired && isRequired)
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Verfication code functionality is not available!");
	}
	return isVerificationCodeRequired;
    }
    
    /**
     * Gate used by both verification-code workers with isRequired true, so a configuration with
     * verification codes disabled fails before any request field is read.
     */
    protected boolean checkIsVerificationCodeEnabled(SmsConfiguration config, boolean isRequired, STLSoap t) throws EhrException
    {
	boolean isVerificationCodeEnabled = config.isVerificationCodeEnabled(); t.info("isVerificationCodeEnabled: " + isVerificationCodeEnabled);
	if(isRequired && !isVerificationCodeEnabled)
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Verfication code functionality is not available!");
	}
	return isVerificationCodeEnabled;
    }
    
    /**
     * Decides in a fixed order: missing entry (exception), then expiry, then retry limit, then
     * code comparison. A later check runs only if the earlier ones pass. Therefore an expired code
     * is reported as expired even after all retries are used up. A correct code is also rejected
     * once the limit is reached.
     */
    protected VerificationCodeResult isVerificationCodeValid(String verificationCodeId, String verificationCode, long verificationCodeValidityTimeMilliseconds, int maxRetries, boolean invalidateAfterValidation, STLSoap t) throws EhrException
    {
	VerificationCodeResult verificationCodeResult = new VerificationCodeResult();
	
	t.info("isVerificationCodeValid");
	t.info("verificationCodeValidityTimeMilliseconds: " + verificationCodeValidityTimeMilliseconds);
	if(verificationCode == null || verificationCode.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Verfication code is required, but was not provided!");
	}
	if(verificationCodeId == null || verificationCodeId.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Verfication code id was not provided!");
	}
	// A validity of zero or less is treated as a configuration error instead of meaning "never
	// expires".
	if(verificationCodeValidityTimeMilliseconds <= 0)
	{
	    throw new EhrException(EhrExceptionCode.CONFIG, "Configured validity time of verification code is invalid!");
	}
	
	//check for the verification code of the entry
	t.info("Trying to get VerifactionCodeEntry with VerifactionCodeId: " + verificationCodeId);
	VerificationCodeEntry verificationCodeEntry = (VerificationCodeEntry)getVerificationCodeMap(t).get(verificationCodeId);
	t.info("verificationCodeEntry: " + verificationCodeEntry);
	if (verificationCodeEntry != null)
	{
	    //get date from entry
	    Date creationDate = verificationCodeEntry.getCreationDate(); t.info("creationDate: " + creationDate);
	    // For example, an entry created at 10:00:00 with a validity of 300000 ms expires at
	    // 10:05:00. Since after() is strict, a check at exactly 10:05:00 still counts as valid.
	    Date expiredDate = new Date(creationDate.getTime() + verificationCodeValidityTimeMilliseconds); t.info("expiredDate: " + expiredDate);
	    Date dateNow = new Date(); t.info("currentDate: " + dateNow);
	    boolean isVerificationCodeExpired = dateNow.after(expiredDate); t.info("isVerificationCodeExpired: " + isVerificationCodeExpired);
	    
	    //check if the validity time has passed
	    if(isVerificationCodeExpired)
	    {
		t.warn("verificationCode has expired");
		verificationCodeResult.setExpired(true);
	    }
	    else
	    {
		//get number of tries
		t.info("maxRetries: " + maxRetries);
		// The comparison below blocks once the stored count reaches the maximum. With maxRetries
		// 3, three wrong codes set retries to 3, and any later attempt is refused, even with the
		// right code.
		int currentTry = verificationCodeEntry.getRetries(); t.info("currentTry: " + currentTry);
		
		//check if retries have been reached
		if(currentTry >= maxRetries)
		{
		    t.warn("Maximum number of retries reached");
		    verificationCodeResult.setMaxRetriesReached(true);
		}
		else
		{
		    //get the verificationCode from the entry
		    String verificationCodeFromEntry = verificationCodeEntry.getVerificationCode();
		    
		    //check if verificationCode and the one from the entry are the same
		    if(!verificationCodeFromEntry.equals(verificationCode))
		    {
			t.warn("verificationCode is invalid");
			t.info("increasing retries");
			// Each wrong code increases the retry count on the entry in the session map itself, so
			// the count persists across requests in the session.
			verificationCodeEntry.setRetries(verificationCodeEntry.getRetries() + 1); t.info("retries: " + verificationCodeEntry.getRetries());
			verificationCodeResult.setValid(false);
			// The tries-left value uses the count taken before the increment. For example,
			// maxRetries 3 with stored retries 0 reports 3 after this wrong attempt, while retries
			// is now 1.
			verificationCodeResult.setTriesLeft(maxRetries - currentTry);
		    }
		    else
		    {
			t.info("verificationCode is valid");
			verificationCodeResult.setValid(true);
			
			t.info("invalidateAfterValidation: " + invalidateAfterValidation);
			// Without invalidation the entry stays in the map, so the same code keeps verifying
			// until it expires.
			if(invalidateAfterValidation)
			{
			    t.info("Removing verificationCode '" + verificationCodeId + "' from VerificationCodeMap");
			    getVerificationCodeMap(t).remove(verificationCodeId);
			}
		    }
		}
	    }
	}
	else
	{
	    // A missing entry is an error, not an invalid result; this covers a code never sent in
	    // this session, one already removed after validation, and a different context or id.
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "No verification code is available!");
	}
	
	return verificationCodeResult;
    }
    
    /**
     * Returns the session-scoped map shared by the send and verify paths, creating and storing it
     * on first use. Synchronization is on the handler instance and covers only this
     * fetch-or-create step.
     */
    protected synchronized HashMap<String, VerificationCodeEntry> getVerificationCodeMap(STLSoap t)
    {
	t.startPart(this.getClass(),"Get VerificationCodeMap from session");
	try {
		t.debug("SessionId: '" + getSession().getSessionId() + "'");
		// The map lives in the session cache under a fixed key, so it is per session and is shared
		// by all SmsConfigurations and contexts used in that session.
		HashMap<String, VerificationCodeEntry> verificationCodeMap = (HashMap<String, VerificationCodeEntry>)getSession().getSessionCache().getCachedObject("ENTRY_SMS_VERIFICATION_CODES");
		if(verificationCodeMap == null)
		{
			t.debug("There was no VerificationCodeMap stored in the session -> creating a new map");
		    verificationCodeMap = new HashMap<String, VerificationCodeEntry>(0);
		    // The new map is stored immediately, so later calls in the same session get this same
		    // instance and see its changes.
		    getSession().getSessionCache().storeCachedObject("ENTRY_SMS_VERIFICATION_CODES", verificationCodeMap);
		}
		// The dump of all entries runs only when debug logging is active.
		if (t.shouldLog().debug() && verificationCodeMap != null){
			for (Map.Entry<String, VerificationCodeEntry> currentEntry : verificationCodeMap.entrySet()) {
				t.debug("Key: "+currentEntry.getKey());
				t.debug("Value: "+currentEntry.getValue());
				t.debug("------------------------------------------------");
			}
		}
		return verificationCodeMap;
	}
	finally {
		// Every startPart is closed here, including when the session access throws.
		t.stopActPart();
	}
    }
    
    /**
     * Resolves the request's ConfigName against the named configurations. There is no default: a
     * blank name and an unknown name both fail with a PLUGIN_CFG error.
     */
    protected SmsConfiguration getSmsConfiguration(SmsRq rq, SmsEBPCfg config, STLSoap t) throws EhrException
    {
	//get the correct configuration based on the ConfigName in the request
	String configName = rq.getConfigName(); t.info("configName: " + configName);
	if(configName == null || configName.trim().isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "Given ConfigName is NULL or EMPTY!");
	}
	//TODO: TODO: was passiert wenn mehrere Konfigs da sind und kein ConfigName mitgeschickt wird -> probaly error
	
	//select the proper configuration
	SmsConfiguration smsConfiguration = config.getSmsConfigurations().get(configName);
	t.info("Selected SmsConfiguration: " + smsConfiguration);
	
	if(smsConfiguration == null)
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No SmsConfiguration found!");
	}
	
	return smsConfiguration;
    }
    
    /**
     * This key identifies an entry in the session map; for example, context "onboarding" and id
     * "4711" give "onboarding_4711", so the same id under different contexts keeps separate codes.
     */
    protected String createVerificationCodeId(String id, String context)
    {
	return context + "_" + id;
    }
    
    protected String generateVerificationCodeAsString(int digits) throws Exception
    {
	// Builds the format pattern at runtime; for example, digits 4 gives "%04d", so 42 is rendered
	// as "0042" and every code has exactly the requested length.
	return String.format("%0" + digits + "d", generateVerificationCode(digits));
    }
    
    protected int generateVerificationCode(int digits) throws Exception
    {
	// The upper bound of 9 keeps the all-nines maximum within int range.
	if(digits < 1 || digits > 9) { throw new Exception("Invalid value for digits: " + digits); } //TODO: possible 10 digits?
	
	int verificationCodeMin = 0;
	int verificationCodeMax = 9;
	String verificationCodeMaxString = "";
	for(int i=0; i < digits; i++)
	{
	    verificationCodeMaxString = verificationCodeMaxString + "9";
	}
	// For example, digits 6 builds "999999", which parses to 999999 and becomes the upper argument
	// below.
	verificationCodeMax = Integer.valueOf(verificationCodeMaxString);
	
	return generateVerificationCode(verificationCodeMin, verificationCodeMax);
    }
    
    protected int generateVerificationCode(int min, int max) throws Exception
    {
	// SecureRandom.nextInt(n) returns 0..n-1, so for min 0 and max 999999 the result lies in
	// 0..999998.
	int verificationCode = min + SECURE_RANDOM.nextInt(max - min);
	return verificationCode;
    }
    
    /**
     * Enforces the resend limit for a key and manages a time-based block. A missing entry returns
     * null, which allows the send. When a block is running, or when this call starts one, the
     * result reports maxResendsReached. Once a block has passed, the block is reset and null is
     * returned; the resend count itself is not touched here.
     */
    protected VerificationCodeResult checkVerificationCodeResends(String verificationCodeId, long verificationCodeBlockTimeMilliseconds, int maxResends, STLSoap t) throws EhrException
    {
	VerificationCodeResult verificationCodeResult = null;
    
	t.info("checkVerificationCodeResends");
	t.info("verificationCodeBlockTimeMilliseconds: " + verificationCodeBlockTimeMilliseconds); t.info("verificationCodeId: " + verificationCodeId);
	if(verificationCodeId == null || verificationCodeId.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Verfication code id was not provided!");
	}
	// A block time of zero or less is a configuration error, checked even when no entry exists
	// yet.
	if(verificationCodeBlockTimeMilliseconds <= 0)
	{
	    throw new EhrException(EhrExceptionCode.CONFIG, "Configured block time of verification code is invalid!");
	}

	//check for the verification code of the entry
	t.info("Trying to get VerifactionCodeEntry with VerifactionCodeId: " + verificationCodeId);
	VerificationCodeEntry verificationCodeEntry = (VerificationCodeEntry)getVerificationCodeMap(t).get(verificationCodeId);
	t.info("verificationCodeEntry: " + verificationCodeEntry);
	if (verificationCodeEntry != null)
	{
	    //TODO: nachzchasueb ob der codeentry auch wirklich created wurde
	    
	    //get date from entry
	    Date blockDate = verificationCodeEntry.getBlockDate(); t.info("blockDate: " + blockDate);
	    if(blockDate != null)
	    {
		//calculate unblockdate
		Date unblockDate = new Date(blockDate.getTime() + verificationCodeBlockTimeMilliseconds); t.info("unblockDate: " + unblockDate);
		Date dateNow = new Date(); t.info("currentDate: " + dateNow);
		boolean isBlocked = dateNow.before(unblockDate); t.info("isBlocked: " + isBlocked);
		
		//check if the unblockdate has passed
		if(isBlocked)
		{
		    t.warn("resend is blocked!");
		    
		    verificationCodeResult = new VerificationCodeResult();
		    verificationCodeResult.setMaxResendsReached(true);
		}
		else
		{
		    t.info("Removing the block");
		    // After the block expires, this call allows the send without comparing resends against
		    // the maximum; _sendSms then stores a count that keeps growing from the old value.
		    verificationCodeEntry.resetBlock();
		}
	    }
	    else
	    {
		//no block - check if the maximum number of resends is reached
		t.info("maxResends: " + maxResends);
		int currentTry = verificationCodeEntry.getResends(); t.info("currentTry: " + currentTry);
		
		//check if resends have been reached
		if(currentTry >= maxResends)
		{
		    t.warn("Maximum number of resends reached");
		    t.warn("Blocking now");
		    // The block date is written onto the entry in the session map, so the block persists
		    // across later requests in the same session.
		    verificationCodeEntry.setBlockDate(new Date());
		    
		    verificationCodeResult = new VerificationCodeResult();
		    verificationCodeResult.setMaxResendsReached(true);
		}
	    }
	}
	
	return verificationCodeResult;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //new
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    
    private SmsSendRsp _sendSmsText(SmsSendTextRq rq, STLSoap t) throws EhrException
    {
	// Sends caller-supplied text without generating or storing a verification code. It does not
	// check whether verification codes are enabled, and it does not consult the session map.
	t.info("_sendSms");
	if(rq == null)
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given request is NULL!");
	}
	SmsEBPCfg config = (SmsEBPCfg)getCfg();
	
	//get the correct configuration based on the ConfigName in the request
	SmsConfiguration smsConfiguration = getSmsConfiguration(rq, config, t);
	
	//get data from the request
	String id = rq.getId(); t.info("id: " + id);
	//to be able to send sms only using a patient-id, maybe get the mobile phone number as the config
	if(id == null || id.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given Id is NULL or EMPTY!");
	}
	String mobilePhoneNumber = rq.getMobilePhoneNumber(); t.info("mobilePhoneNumber: " + mobilePhoneNumber);
	if(mobilePhoneNumber == null || mobilePhoneNumber.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given MobilePhoneNumber is NULL or EMPTY!");
	}
	String context = rq.getContext(); t.info("context: " + context);
	if(context == null || context.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given Context is NULL or EMPTY!");
	}
	// An empty request text is refused, even when the configured template would produce a
	// non-empty message alone.
	String smsTextFromRequest = rq.getText(); t.info("Request SMSText: " + smsTextFromRequest);
	if(smsTextFromRequest == null || smsTextFromRequest.isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given Sms-Text is NULL or EMPTY!");
	}
	
	//get data from the configuration
	WSE endpointSms = smsConfiguration.getEndpointSms(); t.info("endpointSms: " + endpointSms);
	if(endpointSms == null)
	{
	    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SMS-Endpoint!");
	}
	String endpointSmsUrl = endpointSms.url(); t.info("endpointSmsUrl: " + endpointSms.url());
	if(endpointSmsUrl == null || endpointSmsUrl.trim().isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SMS-Endpoint-URL!");
	}
	String originator = smsConfiguration.getVerificationCodeOriginator(); t.info("originator: " + originator);
	if(originator == null || originator.trim().isEmpty())
	{
	    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SMS originator!");
	}
	
	//get the SMS text, format it with the text from the request if configured
	//the %s is a placeholder for the request text in the configured SMS text
	String smsTextFromConfig = smsConfiguration.getSmsText(); t.info("Configured SMSText: " + smsTextFromConfig);
	String smsTextToUse = null;
	if(smsTextFromConfig != null)
	{
	    // The request text fills the template's %s. If the configured text has no placeholder, the
	    // request text is dropped and the fixed configured text is sent.
	    smsTextToUse = String.format(smsTextFromConfig, smsTextFromRequest);
	}
	else
	{
	    smsTextToUse = smsTextFromRequest;
	}
	t.info("smsTextToUse: " + smsTextToUse);
	
	boolean useSmsEndpoint = smsConfiguration.isUseSmsEndpoint(); t.info("useSmsEndpoint: " + useSmsEndpoint);
	
	// When the endpoint is disabled, the method returns an empty response without contacting
	// anything.
	if(useSmsEndpoint)
	{
	    WSE endpointSmsWrapped = null;
	    
	    //get configured URL-encoding
	    String urlParameterEncoding = smsConfiguration.getUrlParameterEncoding(); t.info("Configured UrlParameterEncoding: " + urlParameterEncoding);
	    if(urlParameterEncoding == null || urlParameterEncoding.trim().isEmpty())
	    {
		throw new EhrException(EhrExceptionCode.CONFIG, "No configured UrlParameterEncoding!");
	    }
	    
	    //create URL
	    endpointSmsWrapped = createSmsUrl(urlParameterEncoding, smsTextToUse, mobilePhoneNumber, originator, endpointSms, t);
	    
	    // The request's context is passed as the HTTP client's purpose label.
	    sendSmsToEndpoint(endpointSmsWrapped, context, t);
	}
	
	//TODO: Verarbeitung der Rueckgabe des Endpoints? (success, error ...)

	SmsSendRsp rsp = new SmsSendRsp();
	
	return rsp;
    }
    
    ////////////////
    //sendSmsText
    ////////////////
    public static final String HANDLE_SEND_SMS_TEXT = "sendSmsText";
    /**
     * Default sendSmsText operation; it delegates to _sendSmsText under this handler's plan.
     */
    private SHandlerExecRspRq<SmsSendRsp, SmsSendTextRq> _sendSmsTextExec = new SHandlerExecRspRq<SmsSendRsp, SmsSendTextRq>(this, HANDLE_SEND_SMS_TEXT)
    {
        @Override
        protected SmsSendRsp exec(SmsSendTextRq rq, STLSoap t) throws Exception
        {
            return _sendSmsText(rq, t);
        }
    };
    /**
     * Execute the Text-SMS-Handler
     */
    public SmsSendRsp sendSmsText(SmsSendTextRq rq, STLSoap t) throws EhrException
    {
	// Runs through the exec object's execBase instead of calling the worker directly, so the
	// plan's handling applies before _sendSmsText.
	return _sendSmsTextExec.execBase(rq, t);
    }
    
    ////////////////
    //sendSmsText internal
    ////////////////
    public static final String HANDLE_SEND_SMS_TEXT_INTERNAL = "sendSmsTextInternal";
    /**
     * Internal sendSmsText variant; same worker, under an SExecPlanSessionNoRqValidation plan with
     * its own handle name.
     */
    private SHandlerExecRspRq<SmsSendRsp, SmsSendTextRq> _sendSmsTextInternalExec = new SHandlerExecRspRq<SmsSendRsp, SmsSendTextRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_SEND_SMS_TEXT_INTERNAL))
    {
        @Override
        protected SmsSendRsp exec(SmsSendTextRq rq, STLSoap t) throws Exception
        {
            return _sendSmsText(rq, t);
        }
    };
    /**
     * Execute the Text-SMS-Handler - internal
     */
    public SmsSendRsp sendSmsTextInternal(SmsSendTextRq rq, STLSoap t) throws EhrException
    {
	// Entry point for the internal text variant; it goes through execBase in the same way as
	// sendSmsText.
	return _sendSmsTextInternalExec.execBase(rq, t);
    }
    
    /**
     * Encodes the text, receiver and originator with the given charset name and appends them as
     * the SMS, RECEIVER and ORIGINATOR query parameters to the endpoint's URL. The result is
     * returned as a WSEWrapped that carries the original endpoint.
     */
    protected WSE createSmsUrl(String urlParameterEncoding, String smsText, String mobilePhoneNumber, String originator, WSE endpoint, STLSoap t) throws EhrException
    {
	t.startPart(this.getClass(),"Create SMS-URL");

	//create URL
	WSEWrapped endpointSmsWrapped = null;
	try
	{
	    String urlParametersCreated = null;
	    
	    //check configured URL-encoding
	    t.info("Configured UrlParameterEncoding: " + urlParameterEncoding);
	    // This check is inside the try, so a blank encoding is logged and reported as the generic
	    // URL-creation error rather than as a CONFIG error.
	    if(urlParameterEncoding == null || urlParameterEncoding.trim().isEmpty())
	    {
		throw new EhrException(EhrExceptionCode.CONFIG, "No configured UrlParameterEncoding!");
	    }
	    
	    String smsTextToUse = smsText;
	    String mobilePhoneNumberToUse = mobilePhoneNumber;
	    String originatorToUse = originator;
	    
	    //TODO: cehck what happens if configuration does not exist
	    //TODO: move this into the encoding possibilities
	    
	    t.info("Using SMSText: " + smsTextToUse);
	    // Each value is encoded first and then passed through replaceSpecificCharacters, so spaces
	    // end up as %20; for example, "Hello World" becomes "Hello%20World".
	    smsTextToUse = URLEncoder.encode(smsTextToUse, urlParameterEncoding);
	    smsTextToUse = URL_PARAMETER_SMS + "=" + replaceSpecificCharacters(smsTextToUse); t.info("URLParameter SMS: " + smsTextToUse);
	    mobilePhoneNumberToUse = URLEncoder.encode(mobilePhoneNumberToUse, urlParameterEncoding);
	    mobilePhoneNumberToUse = URL_PARAMETER_RECEIVER + "=" + replaceSpecificCharacters(mobilePhoneNumberToUse); t.info("URLParameter RECEIVER: " + mobilePhoneNumberToUse);
	    originatorToUse = URLEncoder.encode(originatorToUse, urlParameterEncoding);
	    originatorToUse = URL_PARAMETER_ORIGINATOR + "=" + replaceSpecificCharacters(originatorToUse); t.info("URLParameter ORIGINATOR: " + originatorToUse);
	    // Parameter order is fixed as SMS, RECEIVER, ORIGINATOR, and the endpoint URL is joined to
	    // the query with a literal '?'.
	    urlParametersCreated = "?" + smsTextToUse + "&" + mobilePhoneNumberToUse + "&" + originatorToUse; t.info("Created URLParameters: " + urlParametersCreated);
	    String endpointUrlFinal = endpoint.url() + urlParametersCreated; t.info("Created URL: " + endpointUrlFinal);
	    endpointSmsWrapped = new WSEWrapped(endpoint, endpointUrlFinal); t.info("Final endpoint URL: " + endpointSmsWrapped.url());
	}
	catch(Exception e)
	{
	    // The original exception is written to the transaction log before being replaced by a
	    // plugin error without its cause.
	    t.addException(STLLevel.ERROR, new STLException(e));
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem creating the URL!");
	}
	finally {
		t.stopActPart();
	}
	
	return endpointSmsWrapped;
    }
    
    /**
     * Performs a GET on the given endpoint and copies the whole response body into memory. A
     * non-200 status or an I/O problem raises a plugin error; the body itself is not interpreted.
     */
    protected void sendSmsToEndpoint(WSE endpoint, String purpose, STLSoap t) throws EhrException
    {
	t.startPart(this.getClass(),"Call SMS-Endpoint with HTTP-Client");

	try
	{
	    //call webservice
	    SusiHttpClient susiHttpClient = new SusiHttpClient(endpoint, t, purpose, null, true);
	
	    HttpURLConnection uc = null;
	    ByteArrayOutputStream out = new ByteArrayOutputStream();

	    //--- HttpConnection aufbauen und senden
	    uc = susiHttpClient.connect(endpoint, SusiHttpClient.HttpMethod.GET);
	
	    //Response lesen
	    FileSystemUtil.copyInOut(uc.getInputStream(), out);
	
	    // The status is read after the body has been consumed; an error status of 400 and above
	    // usually fails earlier at getInputStream with IOException.
	    int responseCode = uc.getResponseCode();
	    t.info("ResponseCode: " + responseCode);
	    
	    // The body is logged before the status check, so a non-200 response that still returns a
	    // body shows up in the log; it is decoded with the platform default charset.
	    t.addContent(STLLevel.INFO, new STLContentObjToString(new String(out.toByteArray()), "HttpResponseContent"));
	    
	    if (responseCode != HttpURLConnection.HTTP_OK)
	    {
		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "HTTP status :" + uc.getResponseCode() + " / " + uc.getResponseMessage());
	    }
	}
	catch(SException | IOException e)
	{
	    // Client and I/O failures are logged and then replaced by a single plugin error, so the
	    // HTTP detail survives only in the log.
	    t.addException(STLLevel.ERROR, new STLException(e));
	    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem contacting the SMS server");
	}
	finally {
		t.stopActPart();
	}
    }
    
    /**
     * Post-processes URLEncoder output by turning every '+' into %20. Literal plus signs in the
     * input arrive here already as %2B and are left alone; for example, "+49 170" encodes to
     * "%2B49+170" and becomes "%2B49%20170".
     */
    protected String replaceSpecificCharacters(String string)
    {
	String stringReplaced = string;
	
	// replaceAll takes a regular expression, so the plus sign must be escaped to match literally.
	stringReplaced = stringReplaced.replaceAll("\\+", "%20");
	
	return stringReplaced;
    }
    
}
