package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * A document the document relates to (relatedDocument/parentDocument): the relation type (APND, RPLC, XFRM) and the parent id.
 */
public class RelatedDocument implements Serializable {

	private static final long serialVersionUID = 1L;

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
