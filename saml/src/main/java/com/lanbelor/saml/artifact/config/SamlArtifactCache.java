package com.lanbelor.saml.artifact.config;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

/**
 * A cache of SAML artifacts (element "SamlArtifactCache"): the assertions issued for artifact ids,
 * each kept for the attribute "timeToLiveSeconds" (default 86400) after it was stored. The attribute
 * "issuer" names the issuer of the assertions.
 */
public class SamlArtifactCache extends CI
{
	private static final long serialVersionUID = 1L;

	private final transient Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

	static
	{
		COBClassModel.instance().addClassDef("SamlArtifactCache", SamlArtifactCache.class, "a cache of SAML artifacts and their assertions");
	}

	public static void init()
	{
		// loads the class definition above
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
