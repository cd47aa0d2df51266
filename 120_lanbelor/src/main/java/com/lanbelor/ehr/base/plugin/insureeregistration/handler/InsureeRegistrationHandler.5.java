package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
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
import com.lanbelor.json.JSONException;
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

/**
 * Plugin handler for the prepareVideoIdent operation. It opens an identification case for the
 * logged-in user and records the case on that user in Keycloak.
 */
public class InsureeRegistrationHandler extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {

	/**
	 * With useMock set, every step is skipped and an empty response comes back. Otherwise a case
	 * is created only when the user's latest status is unknown. Every exception, including the
	 * PLUGIN_CFG and SECURITY ones thrown inside, is rethrown as PLUGIN_EXECUTE "A problem
	 * occured", so the specific cause appears only in the trans log.
	 */
	private InsureeRegistrationPrepareVideoIdentRsp _prepareVideoIdent(InsureeRegistrationPrepareVideoIdentRq rq,
			STLSoap t) throws EhrException {
		t.info("InsureeRegistrationHandler -> ############ prepareVideoIdent ############ rq :" + rq);

		final InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationPrepareVideoIdentRsp rsp = null;
		String videoIdentStatusToReturn = "UNKNOWN";
		String urlToReturn = null;
		try {
			KeycloakUserResponse foundLdapUser = null;

			boolean useMock = config.isUseMock();
			t.info("useMock: " + useMock);

			if (!useMock) {

				t.startPart(getClass(), "Get LDAP-User");
				try {
					// Look up the logged-in user via Keycloak
					String loggedInUserUid = getSession().getUsr().getUserID();
					t.info("loggedInUserUid: " + loggedInUserUid);

					KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession()
							.getPluginAccess("KeycloakManagementEBP");
					KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
					rqKeycloakUser.setUniqueIdentifier(loggedInUserUid);

					KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUniqueIdentifier(
							rqKeycloakUser, t);

					// Only a response with a non-blank uid counts as a found user; in every other
					// case foundLdapUser stays null.
					if ((rspKeycloakUser != null) && (rspKeycloakUser.getUid() != null)
							&& !rspKeycloakUser.getUid().trim().isEmpty()) {
						foundLdapUser = rspKeycloakUser;
					}
				} finally {
					// Closing the part in finally keeps startPart/stopActPart balanced when the
					// lookup throws.
					t.stopActPart();
				}

				t.addContent(STLLevel.INFO, new STLContentObjToString(foundLdapUser, "Found LDAP-User"));

				VideoIdentStatus currentVideoIdentStatus = UtilIdentificationEntryVideoIdent.getLatestVideoIdentStatus(foundLdapUser.getIdentification());
				t.info("currentVideoIdentStatus: " + currentVideoIdentStatus);

				// Any known status skips case creation, so a repeated call does not open a second
				// case.
				if (VideoIdentStatus.unknown == currentVideoIdentStatus) {

					// PostIdent only if status not known
					VideoIdentConfig configVideoIdent = config.getVideoIdentConfig();
					// Configuration is checked before any user data is read or any request is
					// sent.
					if (configVideoIdent == null) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdentConfig available!");
					}

					WSE endpointVideoIdent = configVideoIdent.getEndpoint();
					if (endpointVideoIdent == null) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdent-Endpoint configured!");
					}

					String user = configVideoIdent.getUser();
					t.info("user " + user);
					if ((user == null) || user.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No user configured!");
					}

					String password = configVideoIdent.getPassword();
					// The password is never written to the log, only a mask.
					t.info("password ********");
					if ((password == null) || password.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No password configured!");
					}

					String webHookUrl = configVideoIdent.getWebHookUrl();
					t.info("webHookUrl " + webHookUrl);
					if ((webHookUrl == null) || webHookUrl.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No webHookUrl configured!");
					}

					String preferredLanguage = configVideoIdent.getPreferredLanguage();
					t.info("preferredLanguage " + preferredLanguage);
					if ((preferredLanguage == null) || preferredLanguage.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No preferredLanguage configured!");
					}

					String targetCountry = configVideoIdent.getTargetCountry();
					t.info("targetCountry " + targetCountry);
					if ((targetCountry == null) || targetCountry.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No targetCountry configured!");
					}

					// The callback URLs are not checked here; null or empty ones are simply left
					// out of the request body.
					String callbackUrlCouponRequested = configVideoIdent.getCallbackUrlCouponRequested();
					t.info("callbackUrlCouponRequested " + callbackUrlCouponRequested);

					String callbackUrlDeclined = configVideoIdent.getCallbackUrlDeclined();
					t.info("callbackUrlDeclined " + callbackUrlDeclined);
					String callbackUrlIncomplete = configVideoIdent.getCallbackUrlIncomplete();
					t.info("callbackUrlIncomplete " + callbackUrlIncomplete);
					String callbackUrlReviewPending = configVideoIdent.getCallbackUrlReviewPending();
					t.info("callbackUrlReviewPending " + callbackUrlReviewPending);
					String callbackUrlSuccess = configVideoIdent.getCallbackUrlSuccess();
					t.info("callbackUrlSuccess " + callbackUrlSuccess);

					// Get necessary data from the found user

					String caseId = null;
					String validUntil = null;
					String caseUrl = null;
					String referenceId = null;

					t.startPart(getClass(), "Prepare data for VideoIdent");
					try {
						// salutation
						String gender = foundLdapUser.getGender();
						t.info("gender: " + gender);
						if ((gender == null) || gender.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no gender!");
						}

						// Maps m/M to "1" and f/F to "2". Any other non-blank value, for example
						// "d", leaves salutation null, and the field is then omitted from the
						// request.
						String salutation = null;
						switch (gender) {
						case "m":
						case "M":
							salutation = "1";
							break;
						case "f":
						case "F":
							salutation = "2";
							break;
						default:
							break;
						}
						t.info("salutation: " + salutation);

						// kvnr
						String kvnr = foundLdapUser.getKvnr();
						t.info("kvnr: " + kvnr);

						if ((kvnr == null) || kvnr.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no KVNR!");
						}

						String kvnrToUse = null;
						kvnrToUse = kvnr;

						t.info("kvnrToUse: " + kvnrToUse);

						if ((kvnrToUse == null) || kvnrToUse.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "No valid KVNR!");
						}

						// birthdate
						String birthdate = foundLdapUser.getBirthdate();
						t.info("birthdate: " + birthdate);

						if ((birthdate == null) || birthdate.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no birthdate!");
						}

						// givenName
						String givenName = foundLdapUser.getName();
						t.info("givenName: " + givenName);

						if ((givenName == null) || givenName.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no given name!");
						}

						// familyName
						String familyName = foundLdapUser.getSurname();
						t.info("familyName: " + familyName);

						if ((familyName == null) || familyName.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no family name!");
						}

						String mobilePhone = foundLdapUser.getPhone();
						// Phone and mail pass through sensitiveData before they are logged.
						t.info("mobilePhone: " + t.sensitiveData(mobilePhone));

						if ((mobilePhone == null) || mobilePhone.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no mobilePhone!");
						}

						String mail = foundLdapUser.getMail();
						t.info("mail: " + t.sensitiveData(mail));

						if ((mail == null) || mail.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no mail!");
						}

						boolean useEncryption = configVideoIdent.isUseEncryption();
						t.info("useEncryption: " + useEncryption);

						// Encryption...
						String publicKeyHmacBase64 = null;
						String publicKeyBase64 = null;
						Key publicKey = null;
						Key privateKey = null;
						// A fresh RSA key pair is made on every call. The public key is sent
						// Base64-encoded, together with an HMAC of its encoded bytes keyed with
						// the UTF-8 bytes of dataPassword. The private key lives only in this call
						// and is used to decrypt the response.
						if (useEncryption) {
							t.startPart(this.getClass(), "Prepare encryption data");

							try {
								String dataPassword = configVideoIdent.getDataPassword();
								t.info("dataPassword ********");
								if ((dataPassword == null) || dataPassword.trim().isEmpty()) {
									throw new EhrException(EhrExceptionCode.PLUGIN_CFG,
											"No data password configured!");
								}

								KeyPair keyPair = generateKeyPair("RSA");
								publicKey = keyPair.getPublic();
								privateKey = keyPair.getPrivate();
								byte[] publicKeyBytes = publicKey.getEncoded();
								byte[] publicKeyBytesHmac = createHashHMAC(publicKeyBytes,
										dataPassword.getBytes("UTF-8"));
								publicKeyHmacBase64 = Base64.getEncoder().encodeToString(publicKeyBytesHmac);
								publicKeyBase64 = Base64.getEncoder().encodeToString(publicKeyBytes);
							} catch (Exception e) {
								t.addException(STLLevel.ERROR, new STLException(e));
								throw new EhrException(EhrExceptionCode.SECURITY,
										"There was a problem preparing the encryption data!");
							} finally {
								t.stopActPart();
							}
						}

						// If useEncryption == true -> x-scr-key/x-scr-keyhash = header values

						// Generate reference id for postIdent
						int referenceIdLength = configVideoIdent.getReferenceIdLength();
						t.info("referenceIdLength: " + referenceIdLength);

						// The configured length sets the size: 12 gives twelve characters from
						// A-Z, a-z and 0-9, and 0 gives an empty string. A negative value makes
						// RandomStringUtils throw IllegalArgumentException. The same id is sent as
						// processData.referenceId and stored in the identification entry.
						referenceId = RandomStringUtils.randomAlphanumeric(referenceIdLength);
						t.info("generated referenceId: " + referenceId);

						// customData1=KVNR, customData2=birthdate

						// callback webUrls are configured and optional

						JSONObject jsonPostIdent = createJsonPostIdent(referenceId, targetCountry, preferredLanguage,
								webHookUrl, kvnrToUse, birthdate, salutation, givenName, familyName, mobilePhone, mail,
								callbackUrlCouponRequested, callbackUrlReviewPending, callbackUrlIncomplete,
								callbackUrlSuccess, callbackUrlDeclined);

						t.addContent(STLLevel.INFO, new STLContentJSON(jsonPostIdent, "Created JSON to PostIdent"));

						// HTTP Basic Auth

						String userPasswordBase64Encoded = Base64.getEncoder().encodeToString(
								(user + ":" + password).getBytes("UTF-8"));

						t.startPart(getClass(), "HTTP-POST to PostIdent to create case");
						byte[] httpRsp = null;
						try {

							// Mock...
							boolean useMockVideoIdent = configVideoIdent.isUseMock();
							t.info("useMockVideoIdent: " + useMockVideoIdent);

							// The mock echoes referenceId as caseId, so parsing and the Keycloak
							// update still run without a remote call.
							if (useMockVideoIdent) {
								String mockResponseString = "{\r\n" + "  \"caseId\": \"" + referenceId + "\",\r\n"
										+ "  \"validUntil\": \"2019-11-02T14:23:04+01:00\",\r\n"
										+ "  \"webStart\": {\r\n"
										+ "    \"caseURL\": \"https://postident.deutschepost.de/identportal/?vorgangsnummer="
										+ referenceId + "\"\r\n" + "},\r\n" + "  \"iosStart\": {\r\n"
										+ "    \"caseUrlScheme\": \"postident://cases/YR9W91GEZK24\",\r\n"
										+ "    \"packageName\": \"de.deutschepost.postident\"\r\n"
										+ "  },\r\n" + "  \"androidStart\": {\r\n"
										+ "    \"caseUrlScheme\": \"postident://cases/YR9W91GEZK24\",\r\n"
										+ "    \"packageName\": \"de.deutschepost.postident\"\r\n" + "  }\r\n"
										+ "}";

								httpRsp = mockResponseString.getBytes("UTF-8");
							} else {
								SusiHttpClient httpClient = new SusiHttpClient(endpointVideoIdent, t, "PostIdent",
										null, true);

								// Headers must be set before process() sends the body, because
								// HttpURLConnection refuses request properties once the connection
								// is made.
								HttpURLConnection uc = httpClient.connect(SusiHttpClient.HttpMethod.POST);
								uc.setRequestProperty("Content-Type", "application/json");
								uc.setRequestProperty("Authorization", "Basic " + userPasswordBase64Encoded);

								if (useEncryption) {
									uc.setRequestProperty("x-scr-key", publicKeyBase64);
									uc.setRequestProperty("x-scr-keyhash", publicKeyHmacBase64);
								}

								// The body is read first and the status checked afterwards. Only
								// 201 is accepted; even 200 ends in an exception.
								httpRsp = httpClient.process(jsonPostIdent.toString().getBytes("UTF-8"));

								int responseCode = uc.getResponseCode();
								t.info("responseCode: " + responseCode);

								// HTTP 201 -> OK / Created
								if (responseCode != 201) {
									throw new Exception(
											"HTTP status :" + uc.getResponseCode() + " / " + uc.getResponseMessage());
								}
							}

						} catch (Exception e) {
							// Transport errors and non-201 statuses both become PLUGIN_EXECUTE;
							// the original exception is kept only in the trans log.
							t.addException(STLLevel.ERROR, new STLException(e));
							throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
									"There was a problem commmunicating with the PostIdent");
						} finally {
							t.stopActPart();
						}

						byte[] responsePostIdent = httpRsp;

						// With encryption on, the whole response body is decrypted with this
						// call's private key. Decryption errors are not caught here and go to the
						// outer catch.
						if (useEncryption) {
							t.startPart(this.getClass(), "Decrypt PostIdent response");

							try {
								responsePostIdent = decrypt(httpRsp, privateKey, "RSA");
							} finally {
								t.stopActPart();
							}
						}

						t.startPart(getClass(), "Parse the PostIdent response");
						try {
							// caseId, validUntil and webStart.caseURL must all be present and
							// non-blank, or the call fails as a parse problem.
							JSONObject jsonResponse = new JSONObject(new String(responsePostIdent, "UTF-8"));

							caseId = jsonResponse.getString("caseId");
							t.info("caseId: " + caseId);

							// TODO check "state" of caseId...
							if ((caseId == null) || caseId.trim().isEmpty()) {
								throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
										"There is no caseId in the response!");
							}

							validUntil = jsonResponse.getString("validUntil");
							t.info("validUntil: " + validUntil);

							if ((validUntil == null) || validUntil.trim().isEmpty()) {
								throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
										"There is no validUntil in the response!");
							}

							JSONObject jsonWebUrl = jsonResponse.getJSONObject("webStart");
							caseUrl = jsonWebUrl.getString("caseURL");
							t.info("caseUrl: " + caseUrl);

							if ((caseUrl == null) || caseUrl.trim().isEmpty()) {
								throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
										"There is no caseUrl in the response!");
							}
						} catch (Exception e) {
							t.addException(STLLevel.ERROR, new STLException(e));
							throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
									"There was a problem parsing the response of the PostIdent");
						} finally {
							t.stopActPart();
						}

					} finally {
						t.stopActPart();
					}

					// Only one Identification in the list
					t.startPart(getClass(), "Update user in LDAP");
					try {
						KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession()
								.getPluginAccess("KeycloakManagementEBP");

						// The request's identification list is replaced by a new one holding only
						// the new entry. That entry has status started, the current time in
						// milliseconds and the validUntil taken from the response.
						KeycloakUserRequest rqKeycloakUser = KeycloakUserUtil.createKeycloakUserRequest(foundLdapUser);
						rqKeycloakUser.setIdentification(new ArrayList<>(1));
						rqKeycloakUser.getIdentification().add(UtilIdentificationEntryVideoIdent.createIdentificationEntry(referenceId, caseId, VideoIdentStatus.started.name(), System.currentTimeMillis(), validUntil));
						keycloakManagementEbp.updateUser(rqKeycloakUser, t);
					} finally {
						t.stopActPart();
					}

				}
			}

			// No fields are set, so the response is the same whether a case was created, skipped
			// or mocked.
			rsp = new InsureeRegistrationPrepareVideoIdentRsp();
			return rsp;
		} catch (Exception e) {
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}
	}

	/**
	 * Registered under the operation name "prepareVideoIdent" and delegates to _prepareVideoIdent.
	 */
	private SHandlerExecRspRq<InsureeRegistrationPrepareVideoIdentRsp, InsureeRegistrationPrepareVideoIdentRq> _prepareVideoIdentExec = new SHandlerExecRspRq<InsureeRegistrationPrepareVideoIdentRsp, InsureeRegistrationPrepareVideoIdentRq>(
			new SExecPlanSessionNoRqValidation(this, "prepareVideoIdent")) {

		@Override
		protected InsureeRegistrationPrepareVideoIdentRsp exec(InsureeRegistrationPrepareVideoIdentRq rq, STLSoap t)
				throws Exception {

			return _prepareVideoIdent(rq, t);
		}

	};

	public SHandlerExecRspRq<InsureeRegistrationPrepareVideoIdentRsp, InsureeRegistrationPrepareVideoIdentRq> getPrepareVideoIdentExec() {
		return _prepareVideoIdentExec;
	}

	public static final String HANDLE_LOAD_CLIENT_CONFIG_REGISTRATION = "loadClientConfigRegistration";

	/**
	 * Returns null for every status except exactly "STARTED"; the comparison is case-sensitive.
	 */
	protected String getUrlForStatus(String status) {
		String urlToReturn = null;
		if ("STARTED".equals(status)) {
			urlToReturn = "http://www.orf.at";
		}
		return urlToReturn;
	}

	/**
	 * Builds the request body with the parts customData, processData and contactDataProvided.
	 * custom1 holds the KVNR and custom2 the birthdate.
	 */
	protected JSONObject createJsonPostIdent(String referenceId, String targetCountry, String preferredLanguage,
			String webHookUrl, String kvnr, String birthdate, String salutation, String firstName, String lastName,
			String mobilePhone, String email, String callbackUrlCouponRequested, String callbackUrlReviewPending,
			String callbackUrlIncomplete, String callbackUrlSuccess, String callbackUrlDeclined) throws JSONException {
		JSONObject jsonPostIdent = new JSONObject();

		JSONObject jsonCustomData = new JSONObject();
		jsonCustomData.put("custom1", kvnr);
		jsonCustomData.put("custom2", birthdate);
		jsonPostIdent.put("customData", jsonCustomData);

		JSONObject jsonProcessData = new JSONObject();
		jsonProcessData.put("targetCountry", targetCountry);
		jsonProcessData.put("preferredLanguage", preferredLanguage);
		jsonProcessData.put("webHookUrl", webHookUrl);
		jsonProcessData.put("referenceId", referenceId);

		// Optional
		if ((callbackUrlCouponRequested != null) && !callbackUrlCouponRequested.isEmpty()) {
			JSONObject jsonCallbackUrlCouponRequested = new JSONObject();
			jsonCallbackUrlCouponRequested.put("webUrl", callbackUrlCouponRequested);
			jsonProcessData.put("callbackUrlCouponRequested", jsonCallbackUrlCouponRequested);
		}

		if ((callbackUrlReviewPending != null) && !callbackUrlReviewPending.isEmpty()) {
			JSONObject jsonCallbackUrlReviewPending = new JSONObject();
			jsonCallbackUrlReviewPending.put("webUrl", callbackUrlReviewPending);
			jsonProcessData.put("callbackUrlReviewPending", jsonCallbackUrlReviewPending);
		}

		if ((callbackUrlIncomplete != null) && !callbackUrlIncomplete.isEmpty()) {
			JSONObject jsonCallbackUrlIncomplete = new JSONObject();
			jsonCallbackUrlIncomplete.put("webUrl", callbackUrlIncomplete);
			jsonProcessData.put("callbackUrlIncomplete", jsonCallbackUrlIncomplete);
		}

		if ((callbackUrlSuccess != null) && !callbackUrlSuccess.isEmpty()) {
			JSONObject jsonCallbackUrlSuccess = new JSONObject();
			jsonCallbackUrlSuccess.put("webUrl", callbackUrlSuccess);
			jsonProcessData.put("callbackUrlSuccess", jsonCallbackUrlSuccess);
		}

		if ((callbackUrlDeclined != null) && !callbackUrlDeclined.isEmpty()) {
			JSONObject jsonCallbackUrlDeclined = new JSONObject();
			jsonCallbackUrlDeclined.put("webUrl", callbackUrlDeclined);
			jsonProcessData.put("callbackUrlDeclined", jsonCallbackUrlDeclined);
		}

		jsonPostIdent.put("processData", jsonProcessData);

		JSONObject jsonContactData = new JSONObject();

		// A null or empty salutation is omitted. The other contact fields are put exactly as
		// given.
		if ((salutation != null) && !salutation.isEmpty()) {
			jsonContactData.put("salutation", salutation);
		}
		jsonContactData.put("firstName", firstName);
		jsonContactData.put("lastName", lastName);
		jsonContactData.put("mobilePhone", mobilePhone);
		jsonContactData.put("email", email);

		jsonPostIdent.put("contactDataProvided", jsonContactData);
		return jsonPostIdent;
	}

}
