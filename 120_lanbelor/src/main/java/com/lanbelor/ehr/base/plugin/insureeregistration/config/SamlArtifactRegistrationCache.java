/*
 * Holds the SAML artifact settings for one configuration object: two web-service endpoints, a
 * keystore and three string attributes. The two endpoints share the type WSE and are told apart
 * only by the index names endpointIssue and endpointResolve. The keystore is picked by its class
 * instead. Static descriptors say where each value comes from. afterInitCS reads them through
 * value(this), and the getters return those cached copies.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.config;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;

/**
 * Konfiguration für SAML-Registrierung in Cache für die ausgetauschten Artefakten
 */
public class SamlArtifactRegistrationCache extends CI {

	private static final long serialVersionUID = 3978531312886316194L;

	/**
	 * The body is empty, but calling it makes the JVM initialise the class. That runs the static
	 * block and builds the descriptors below before any of them is needed.
	 */
	public static void init() {
	}

	static { 
		// Static initialisers run in textual order, so the class is registered under its name
		// before any of the descriptor fields that refer to this class are created.
		COBClassModel.instance().addClassDef("SamlArtifactRegistrationCache", SamlArtifactRegistrationCache.class, "SamlArtifactRegistrationCache");
	} 

	/**
	 * The endpoint is selected by the index name endpointIssue rather than by class, because the
	 * same type WSE also backs endpointResolve below.
	 */
	private static final COBCfg<WSE> endpointIssueCfg = new COBCfg<>(new COBIteratorFilterIndexed("endpointIssue"), SamlArtifactRegistrationCache.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "Endpoint"); 

	private static final COBCfg<WSE> endpointResolveCfg = new COBCfg<>(new COBIteratorFilterIndexed("endpointResolve"), SamlArtifactRegistrationCache.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "Endpoint"); 

	private static final COBCfg<KeyStoreCfg> keystoreCfg = new COBCfg<>(new COBIteratorFilterClass(KeyStoreCfg.class), SamlArtifactRegistrationCache.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, KeyStoreCfg.class, null, false, "KeyStoreCfg"); 

	private static final AttrCfgStr artifactAssertionConsumerServiceUrlCfg = new AttrCfgStr("artifactAssertionConsumerServiceUrl", SamlArtifactRegistrationCache.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "artifactAssertionConsumerServiceUrl"); 

	private static final AttrCfgStr artifactIssuerCfg = new AttrCfgStr("artifactIssuer", SamlArtifactRegistrationCache.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "artifactIssuer"); 

	private static final AttrCfgStr artifactDestinationCfg = new AttrCfgStr("artifactDestination", SamlArtifactRegistrationCache.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "artifactDestination"); 

	protected WSE endpointIssue = null;
	
	protected WSE endpointResolve = null;
	
	protected KeyStoreCfg keystore = null;
	
	protected String artifactAssertionConsumerServiceUrl = null;
	
	protected String artifactIssuer = null;
	
	protected String artifactDestination = null;
	
	/**
	 * super.afterInitCS runs before any descriptor is read. Until this method has run, every field
	 * and every getter gives null.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		 super.afterInitCS();
		 this.endpointIssue = endpointIssueCfg.value(this);
		 this.endpointResolve = endpointResolveCfg.value(this);
		 this.keystore = keystoreCfg.value(this);
		 this.artifactAssertionConsumerServiceUrl = artifactAssertionConsumerServiceUrlCfg.value(this);
		 this.artifactIssuer = artifactIssuerCfg.value(this);
		 this.artifactDestination = artifactDestinationCfg.value(this);
	}

	/**
	 * Returns the value cached by the last afterInitCS call. It does not look the configuration up
	 * again.
	 */
	public WSE getEndpointIssue() {
		return endpointIssue;
	}

	public WSE getEndpointResolve() {
		return endpointResolve;
	}

	public KeyStoreCfg getKeystore() {
		return keystore;
	}

	public String getArtifactAssertionConsumerServiceUrl() {
		return artifactAssertionConsumerServiceUrl;
	}

	public String getArtifactIssuer() {
		return artifactIssuer;
	}

	public String getArtifactDestination() {
		return artifactDestination;
	}
}
