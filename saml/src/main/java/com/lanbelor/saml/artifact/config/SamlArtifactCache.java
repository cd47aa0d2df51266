package com.lanbelor.saml.artifact.config;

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

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

/**
 * A cache of SAML artifacts (element "SamlArtifactCache"): the assertions issued for artifact ids,
 * each kept for the attribute "timeToLiveSeconds" (default 86400) after it was stored. The attribute
 * "issuer" names the issuer of the assertions.
 * Where an outside artifact service issues the artifacts (SamlArtifiactIssueClient), the element holds
 * its WSE "endpointIssue" (and "endpointResolve", where artifacts are resolved by SAML 2 ArtifactResolve), the KeyStoreCfg signing the requests and the attributes "artifactIssuer",
 * "artifactDestination" and "artifactAssertionConsumerServiceUrl".
 */
public class SamlArtifactCache extends CI
{
	private static final long serialVersionUID = 1L;

	private final transient Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

	static
	{
		COBClassModel.instance().addClassDef("SamlArtifactCache", SamlArtifactCache.class, "a cache of SAML artifacts and their assertions");
	}

	private static final COBCfg<WSE> endpointIssueCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("endpointIssue"), SamlArtifactCache.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "Endpoint");

	private static final COBCfg<WSE> endpointResolveCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("endpointResolve"), SamlArtifactCache.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "Endpoint");

	private static final COBCfg<KeyStoreCfg> keystoreCfg = new COBCfg<KeyStoreCfg>(new COBIteratorFilterClass(KeyStoreCfg.class), SamlArtifactCache.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, KeyStoreCfg.class, null, false, "KeyStoreCfg");

	private static final AttrCfgStr artifactAssertionConsumerServiceUrlCfg = new AttrCfgStr("artifactAssertionConsumerServiceUrl", SamlArtifactCache.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "artifactAssertionConsumerServiceUrl");

	private static final AttrCfgStr artifactIssuerCfg = new AttrCfgStr("artifactIssuer", SamlArtifactCache.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "artifactIssuer");

	private static final AttrCfgStr artifactDestinationCfg = new AttrCfgStr("artifactDestination", SamlArtifactCache.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "artifactDestination");

	protected WSE endpointIssue = null;

	protected WSE endpointResolve = null;

	protected KeyStoreCfg keystore = null;

	protected String artifactAssertionConsumerServiceUrl = null;

	protected String artifactIssuer = null;

	protected String artifactDestination = null;

	public static void init()
	{
		// loads the class definition above
	}

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		this.endpointIssue = endpointIssueCfg.value(this);
		this.endpointResolve = endpointResolveCfg.value(this);
		this.keystore = keystoreCfg.value(this);
		this.artifactAssertionConsumerServiceUrl = artifactAssertionConsumerServiceUrlCfg.value(this);
		this.artifactIssuer = artifactIssuerCfg.value(this);
		this.artifactDestination = artifactDestinationCfg.value(this);
	}

	public WSE getEndpointIssue()
	{
		return endpointIssue;
	}

	public WSE getEndpointResolve()
	{
		return endpointResolve;
	}

	public KeyStoreCfg getKeystore()
	{
		return keystore;
	}

	public String getArtifactAssertionConsumerServiceUrl()
	{
		return artifactAssertionConsumerServiceUrl;
	}

	public String getArtifactIssuer()
	{
		return artifactIssuer;
	}

	public String getArtifactDestination()
	{
		return artifactDestination;
	}

	/**
	 * Whether the callers take the mock data of the element's code items (mockData...) instead of
	 * issuing and resolving artifacts (attribute "useMock", default false).
	 */
	public boolean isUseMock()
	{
		return getAttrValBool("useMock", false);
	}

	/**
	 * Keeps the assertion under the artifact id; expired entries are dropped.
	 */
	public void store(String artifactId, Element assertion)
	{
		long now = System.currentTimeMillis();
		entries.values().removeIf(e -> e.expires < now);
		entries.put(artifactId, new Entry(assertion, now + 1000L * getAttrValInt("timeToLiveSeconds", 86400)));
	}

	private static class Entry
	{
		private final Element assertion;
		private final long expires;

		Entry(Element assertion, long expires)
		{
			this.assertion = assertion;
			this.expires = expires;
		}
	}
}
