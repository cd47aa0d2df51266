/*
 * Reads one MIME-type entry from a configuration resource: the MIME type string, a format code
 * classification, and a map of keyword settings that KeywordConfiguration parses one child at a
 * time. parse must run before the getters return anything useful. Until then the strings are null
 * and the keyword map is empty.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.xds.handler.selector.XdsMetaDataClassificationEntry;
import com.lanbelor.xds.metadata.IHEClassification;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class MimeTypeConfiguration
{
	private String mimeType;
	private IHEClassification formatCode;
	private ConcurrentHashMap<String, KeywordConfiguration> keywordMapping = new ConcurrentHashMap<>();



	public void parse(SusiResource resource) throws CodeSystemException
	{
		if (resource != null)
		{
			// Takes schemeLanguage from this resource, else from its parent, else "de". The
			// language is handed to addCodeAttributes together with the fixed scheme identifier.
			String schemeLanguage = resource.getAttrVal("schemeLanguage",
					resource.getParent().getAttrVal("schemeLanguage"));
			if (schemeLanguage == null)
			{
				schemeLanguage = "de";
			}

			// Falls back to the resource key when no mimeType attribute is given.
			setMimeType(resource.getAttrVal("mimeType", resource.getKey()));
			setFormatCode(new XdsMetaDataClassificationEntry(ConfigurationUtil.addCodeAttributes(
					resource.getCINotNull("formatCode"), "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d",
					schemeLanguage)));

			SusiResource keywordMappingResource = resource.filter().resource("keywordMapping");
			// Filled as a local map and set only after every keyword has parsed, so a failing
			// child parse leaves the previous mapping in place.
			ConcurrentHashMap<String, KeywordConfiguration> keywordMapping = new ConcurrentHashMap<>();

			// Keeps only the children that are SusiResource instances; other child objects are
			// skipped without error.
			List<SusiResource> keywordResources = keywordMappingResource
					.getChildCOBs()
					.stream()
					.filter(SusiResource.class::isInstance)
					.map(SusiResource.class::cast)
					.collect(Collectors.toList());

			for (SusiResource keywordResource : keywordResources)
			{
				KeywordConfiguration keywordConfiguration = new KeywordConfiguration();
				keywordConfiguration.parse(keywordResource);
				// Keyed by the child key, so a later child with the same key replaces the earlier
				// entry.
				keywordMapping.put(keywordResource.getKey(), keywordConfiguration);
			}
			setKeywordMapping(keywordMapping);
		}
	}



	public String getMimeType()
	{
		return mimeType;
	}
	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}
	public IHEClassification getFormatCode()
	{
		return formatCode;
	}
	public void setFormatCode(IHEClassification formatCode)
	{
		this.formatCode = formatCode;
	}
	public ConcurrentHashMap<String, KeywordConfiguration> getKeywordMapping()
	{
		return keywordMapping;
	}
	public void setKeywordMapping(ConcurrentHashMap<String, KeywordConfiguration> keywordMapping)
	{
		this.keywordMapping = keywordMapping;
	}
}
