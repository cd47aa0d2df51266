package com.lanbelor.cda.base.data;

/**
 * A document the document relates to (relatedDocument/parentDocument): the relation type (APND, RPLC, XFRM) and the parent id.
 */
public class RelatedDocument {

	private String typeCode;
	private Identifier id;

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public Identifier getId() {
		return id;
	}

	public void setId(Identifier id) {
		this.id = id;
	}
}
