/*
 * Holds the settings of this login plugin: endpoint URLs, a signing key store, and code values
 * such as grant types, client id and the token factory implementation. Each setting has a static
 * COBCfg descriptor naming its key. afterInitCS resolves all of the descriptors against this
 * instance once and caches the results in plain fields, which the getters then return, so every
 * getter returns null until afterInitCS has run. Loading the class registers it with COBClassModel
 * under the plugin name, so init must be called, as the creator does, before instances are looked
 * up.
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.login.susi.COBClassModelSamlLoginEBP;

public class WayfAssertionEBPCfg extends EhrConfigBaseCS
{
	/**
	 * Java runs static initializers in textual order, so this block runs before the COBCfg fields
	 * below are assigned. The SAML login class model is set up first, then this class is
	 * registered under WayfAssertionEBPCreator.PLUGIN_NAME.
	 */
	static
	{
		COBClassModelSamlLoginEBP.init();
		COBClassModel.instance().addClassDef(WayfAssertionEBPCreator.PLUGIN_NAME, WayfAssertionEBPCfg.class, WayfAssertionEBPCfg.class.getSimpleName());
	}

	private static final long serialVersionUID = 8404752029240178829L;

	/**
	 * The empty body is enough: a call to any static method forces class initialization, which
	 * runs the static block above once per class loader.
	 */
	public static void init()
	{ 
	}

	/**
	 * Each indexed descriptor looks up the entry with the given key, here "postTokenURL", beneath
	 * this config class and resolves it from the code system only. The URL and code descriptors
	 * below follow the same pattern with their own keys.
	 */
	private static final COBCfg<WSE>				postTokenURLCfg =
			new COBCfg<WSE>(new COBIteratorFilterIndexed("postTokenURL"),
							WayfAssertionEBPCfg.class,
							COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
							WSE.class,
							null,
							false,
							"");

	private static final COBCfg<WSE>				postAssertionGetURLCfg =
			new COBCfg<WSE>(new COBIteratorFilterIndexed("postAssertionGetURL"),
							WayfAssertionEBPCfg.class,
							COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
							WSE.class,
							null,
							false,
							"");

	private static final COBCfg<WSE>				logoutURLCfg =
            new COBCfg<WSE>(new COBIteratorFilterIndexed("logoutURL"),
            				WayfAssertionEBPCfg.class,
            				COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            				WSE.class,
            				null,
            				false,
            				"");

	/**
	 * Unlike the indexed descriptors, this one matches a child of class KeyStoreCfg, and it passes
	 * true where all the others pass false.
	 */
	private static final COBCfg<KeyStoreCfg>		keyStoreCfg =
		new COBCfg<KeyStoreCfg>(new COBIteratorFilterClass(KeyStoreCfg.class),
				                WayfAssertionEBPCfg.class,
				                COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				                KeyStoreCfg.class,
				                null,
				                true,
				                "KeyStore for signing AuthenticationRequest");

	private static final COBCfg<CodeItem>			authorizationCfg =
			new COBCfg<CodeItem>(new COBIteratorFilterIndexed("authorization"),
					              WayfAssertionEBPCfg.class,
					              COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
					              CodeItem.class,
					              null,
					              false,
					              "");

	private static final COBCfg<CodeItem>			tokenGrantTypeCfg =
			new COBCfg<CodeItem>(new COBIteratorFilterIndexed("tokenGrantType"),
								WayfAssertionEBPCfg.class,
								COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
								CodeItem.class,
								null,
								false,
								"");

	private static final COBCfg<CodeItem>			assertionGrantTypeCfg =
			new COBCfg<CodeItem>(new COBIteratorFilterIndexed("assertionGrantType"),
					WayfAssertionEBPCfg.class,
					COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
					CodeItem.class,
					null,
					false,
					"");

	private static final COBCfg<CodeItem>			clientIDCfg =
			new COBCfg<CodeItem>(new COBIteratorFilterIndexed("client_id"),
					WayfAssertionEBPCfg.class,
					COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
					CodeItem.class,
					null,
					false,
					"");

	private static final COBCfg<CodeItem>			tokenFactoryImplCfg =
			new COBCfg<CodeItem>(new COBIteratorFilterIndexed("tokenFactoryImpl"),
					WayfAssertionEBPCfg.class,
					COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
					CodeItem.class,
					null,
					false,
					"");




	private WSE			postTokenURL = null;
	private WSE			postAssertionGetURL  = null;
	private WSE			logoutURL = null;
	private KeyStoreCfg keyStore = null;
	private String 	authorization = null;
	private String 	tokenGrantType = null;

	private String 	assertionGrantType = null;
	private String 	clientID = null;
	private String 	tokenFactoryImpl = null;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		// The parent's initialization runs before any descriptor here is resolved against this
		// instance.
		super.afterInitCS();

		postTokenURL = (WSE)postTokenURLCfg.value(this);
		postAssertionGetURL = (WSE)postAssertionGetURLCfg.value(this);
		logoutURL = (WSE)logoutURLCfg.value(this);
		keyStore = (KeyStoreCfg)keyStoreCfg.value(this);
		// For the CodeItem entries only the string from getValue is cached. The URL and key store
		// entries above keep the resolved objects.
		authorization = authorizationCfg.value(this).getValue();
		tokenGrantType = tokenGrantTypeCfg.value(this).getValue();
		assertionGrantType = assertionGrantTypeCfg.value(this).getValue();
		clientID = clientIDCfg.value(this).getValue();
		tokenFactoryImpl = tokenFactoryImplCfg.value(this).getValue();
	}

	/**
	 * @return the postTokenURL
	 * @throws CodeSystemException  
	 */
	public WSE getPostTokenURL() throws CodeSystemException
	{
		return postTokenURL;
	}

	/**
	 * @return the postAssertionGetURL
	 * @throws CodeSystemException  
	 */
	public WSE getPostAssertionGetURL() throws CodeSystemException
	{
		return postAssertionGetURL;
	}

	/**
     * @return the logoutURL
     * @throws CodeSystemException  
     */
    public WSE getLogoutURL() throws CodeSystemException
    {
        return logoutURL; 
    }

    /**
	 * @return the keyStore
	 * @throws CodeSystemException  
	 */
	public KeyStoreCfg getKeyStore() throws CodeSystemException
	{
		return keyStore;
	}

	/**
	 * @return the authorization
	 */
	public String getAuthorization()
	{
		return authorization;
	}

	/**
	 * @return the tokenGrantType
	 */
	public String getTokenGrantType()
	{
		return tokenGrantType;
	}

	/**
	 * @return the assertionGrantType
	 */
	public String getAssertionGrantType()
	{
		return assertionGrantType;
	}

	/**
	 * @return the clientID
	 */
	public String getClientiD()
	{
		return clientID;
	}

	/**
	 * @return the tokenFactoryImpl
	 */
	public String getTokenFactory()
	{
		return tokenFactoryImpl;
	}

	/**
	 * @return the configured tokenFactoryImpl code item
	 * @throws Exception 
	 */
	public CodeItem getTokenFactoryCodeItem() throws Exception
	{
		// Unlike getTokenFactory, which returns the string cached in afterInitCS, this resolves
		// the descriptor again on each call and returns the whole CodeItem.
		return tokenFactoryImplCfg.value(this);
	}
}
