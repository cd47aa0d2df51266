package com.lanbelor.cda.base.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A document the document relates to (relatedDocument/parentDocument): the relation type (APND, RPLC, XFRM) and the parent id.
 */
public class RelatedDocument implements Serializable {

	private static final long serialVersionUID = 1L;

	private String typeCode;
	private ArrayList<Identifier> documentIdList = new ArrayList<>();

	public RelatedDocument() {
	}

	/**
	 * The parent document of this id in this relation (APND, RPLC, XFRM).
	 */
	public RelatedDocument(Identifier id, String typeCode) {
		this.typeCode = typeCode;
		setId(id);
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * The (first) id of the parent document, null for none.
	 */
	public Identifier getId() {
		return documentIdList.isEmpty() ? null : documentIdList.get(0);
	}

	public void setId(Identifier id) {
		documentIdList.clear();
		if (id != null) documentIdList.add(id);
	}

	/**
	 * The ids of the parent document.
	 */
	public ArrayList<Identifier> getDocumentIdList() {
		return documentIdList;
	}
}
