/*
 * Holds the connection settings for a video identification process: a mock switch, one web-service
 * endpoint, language and country codes, credentials, a start URL, five outcome-specific callback
 * URLs, a data password, an encryption switch and a reference id length. Each setting has a static
 * descriptor that names its attribute and carries a fixed per-attribute value. afterInitCS copies
 * every descriptor's value into a field once the base CI is initialised, and the getters return
 * those copies without a further lookup. Before afterInitCS runs, the fields hold their declared
 * initial values.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.config;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;

/**
 * Konfiguration Verbindung Videoident Verfahren
 */
public class VideoIdentConfig extends CI {

	private static final long serialVersionUID = -1026832307709394885L;

	/**
	 * The body is empty; calling it forces class initialisation, which registers the class and
	 * builds the descriptors.
	 */
	public static void init() {
	}

	static {
		// This runs before the descriptor fields below because static initialisers execute in
		// textual order.
		COBClassModel.instance().addClassDef("VideoIdentConfig", VideoIdentConfig.class, "VideoIdentConfig");
	}

	/**
	 * The last argument here is "LOCAL TESTING", where the other descriptors repeat their
	 * attribute name.
	 */
	private static final AttrCfgBool useMockCfg = new AttrCfgBool("useMock", VideoIdentConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");

	/**
	 * The endpoint is picked by class WSE, not by an index name. Unlike the SAML settings with
	 * their two indexed endpoints, nothing here tells several WSE entries apart.
	 */
	private static final COBCfg<WSE> endpointCfg = new COBCfg<>(new COBIteratorFilterClass(WSE.class),
			VideoIdentConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "Endpoint");

	/**
	 * The language and country descriptors carry "DE_DE" and "DEU" in the position where the other
	 * string descriptors carry null.
	 */
	private static final AttrCfgStr preferredLanguageCfg = new AttrCfgStr("preferredLanguage", VideoIdentConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "DE_DE", false, "preferredLanguage");

	private static final AttrCfgStr targetCountryCfg = new AttrCfgStr("targetCountry", VideoIdentConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "DEU", false, "targetCountry");

	private static final AttrCfgStr webHookUrlCfg = new AttrCfgStr("webHookUrl", VideoIdentConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "webHookUrl");

	private static final AttrCfgStr userCfg = new AttrCfgStr("user", VideoIdentConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "user");

	private static final AttrCfgStr passwordCfg = new AttrCfgStr("password", VideoIdentConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "password");

	private static final AttrCfgStr startUrlCfg = new AttrCfgStr("startUrl", VideoIdentConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "startUrl");

	/**
	 * There is one callback URL per outcome named by its attribute: success, declined, incomplete,
	 * review pending and coupon requested. Each has its own descriptor and is read independently.
	 */
	private static final AttrCfgStr callbackUrlSuccessCfg = new AttrCfgStr("callbackUrlSuccess",
			VideoIdentConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "callbackUrlSuccess");

	private static final AttrCfgStr callbackUrlDeclinedCfg = new AttrCfgStr("callbackUrlDeclined",
			VideoIdentConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "callbackUrlDeclined");

	private static final AttrCfgStr callbackUrlIncompleteCfg = new AttrCfgStr("callbackUrlIncomplete",
			VideoIdentConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "callbackUrlIncomplete");

	private static final AttrCfgStr callbackUrlReviewPendingCfg = new AttrCfgStr("callbackUrlReviewPending",
			VideoIdentConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "callbackUrlReviewPending");

	private static final AttrCfgStr callbackUrlCouponRequestedCfg = new AttrCfgStr("callbackUrlCouponRequested",
			VideoIdentConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "callbackUrlCouponRequested");

	private static final AttrCfgStr dataPasswordCfg = new AttrCfgStr("dataPassword", VideoIdentConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "dataPassword");

	/**
	 * It carries true in the same position where useMockCfg carries false.
	 */
	private static final AttrCfgBool useEncryptionCfg = new AttrCfgBool("useEncryption", VideoIdentConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "useEncryption");

	/**
	 * It carries 14, the same number the referenceIdLength field starts with.
	 */
	private static final AttrCfgInt referenceIdLengthCfg = new AttrCfgInt("referenceIdLength", VideoIdentConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 14, false, "referenceIdLength");

	/**
	 * This initial value, like the others below, holds only until afterInitCS overwrites it.
	 */
	protected boolean useMock = false;

	protected WSE endpoint = null;

	protected String preferredLanguage = null;

	protected String targetCountry = null;

	protected String webHookUrl = null;

	protected String user = null;

	protected String password = null;

	protected String startUrl = null;

	protected String callbackUrlSuccess = null;
	protected String callbackUrlDeclined = null;
	protected String callbackUrlIncomplete = null;
	protected String callbackUrlReviewPending = null;
	protected String callbackUrlCouponRequested = null;

	protected String dataPassword = null;

	/**
	 * It starts as false and takes the descriptor's value once afterInitCS has run.
	 */
	protected boolean useEncryption = false;

	protected int referenceIdLength = 14;

	/**
	 * super.afterInitCS runs first, before any descriptor is read.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Each of these lines replaces one field with its descriptor's value for this object.
		// useMock, useEncryption and referenceIdLength take the result as a primitive boolean or
		// int.
		this.useMock = useMockCfg.value(this);
		this.endpoint = endpointCfg.value(this);
		this.preferredLanguage = preferredLanguageCfg.value(this);
		this.targetCountry = targetCountryCfg.value(this);
		this.webHookUrl = webHookUrlCfg.value(this);
		this.user = userCfg.value(this);
		this.password = passwordCfg.value(this);
		this.startUrl = startUrlCfg.value(this);
		// The callback URLs are assigned in a different order from their declarations. Each
		// assignment touches only its own field.
		this.callbackUrlCouponRequested = callbackUrlCouponRequestedCfg.value(this);
		this.callbackUrlDeclined = callbackUrlDeclinedCfg.value(this);
		this.callbackUrlIncomplete = callbackUrlIncompleteCfg.value(this);
		this.callbackUrlReviewPending = callbackUrlReviewPendingCfg.value(this);
		this.callbackUrlSuccess = callbackUrlSuccessCfg.value(this);
		this.dataPassword = dataPasswordCfg.value(this);
		this.useEncryption = useEncryptionCfg.value(this);
		this.referenceIdLength = referenceIdLengthCfg.value(this);
	}

	/**
	 * Reports the mock switch. It is false until afterInitCS has run.
	 */
	public boolean isUseMock() {
		return useMock;
	}

	public WSE getEndpoint() {
		return endpoint;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public String getTargetCountry() {
		return targetCountry;
	}

	public String getWebHookUrl() {
		return webHookUrl;
	}

	public String getUser() {
		return user;
	}

	/**
	 * Returns the cached credential string exactly as read by afterInitCS.
	 */
	public String getPassword() {
		return password;
	}

	public String getStartUrl() {
		return startUrl;
	}

	public String getCallbackUrlSuccess() {
		return callbackUrlSuccess;
	}

	public String getCallbackUrlDeclined() {
		return callbackUrlDeclined;
	}

	public String getCallbackUrlIncomplete() {
		return callbackUrlIncomplete;
	}

	public String getCallbackUrlReviewPending() {
		return callbackUrlReviewPending;
	}

	public String getCallbackUrlCouponRequested() {
		return callbackUrlCouponRequested;
	}

	/**
	 * Returns the cached data password. It is null before afterInitCS runs.
	 */
	public String getDataPassword() {
		return dataPassword;
	}

	public boolean isUseEncryption() {
		return useEncryption;
	}

	/**
	 * Returns 14 before afterInitCS runs, and the configured length afterwards.
	 */
	public int getReferenceIdLength() {
		return referenceIdLength;
	}
}
