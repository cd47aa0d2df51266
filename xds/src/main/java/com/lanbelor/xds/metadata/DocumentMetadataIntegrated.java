package com.lanbelor.xds.metadata;

/**
 * The metadata of a document entry together with what the registry and repository integrate into
 * it once it is stored (the entries read back from a registry, {@link
 * com.lanbelor.xds.query.metadata.DocumentItem}, are of this kind). A document source may submit
 * it like any {@link DocumentMetadata}.
 */
public class DocumentMetadataIntegrated extends DocumentMetadata
{
	private static final long serialVersionUID = 1L;

	public DocumentMetadataIntegrated()
	{
	}
}
