package com.melvitro.cldtoehr.xds.extras;

/**
 * Meanings of the entries of a document's flag map (DocumentClientDto.getDocumentFlags()): the
 * constant names are the keys, the map value tells whether the meaning applies.
 */
public enum DocumentFlagMeaning {
	COMMUNITY_PUBLIC,
	COMMUNITY_PRIVATE,
	COMMUNITY_OTHER,
	COMMUNITY_UNKNOWN,
	PERMISSION_UPDATE,
	PERMISSION_DELETE,
	UNKNOWN
}
