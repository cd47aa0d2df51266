/*
 * Abstract base for section entries. Subclasses inherit an id, which is null until set, and a
 * template id list that is created empty and filled through its getter.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.Identifier;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An entry of a section: its id and template ids.
 */
public abstract class Entry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Identifier id;
	private ArrayList<Identifier> templateIdList = new ArrayList<>();

	public Identifier getId() {
		return id;
	}

	public void setId(Identifier id) {
		this.id = id;
	}

	public ArrayList<Identifier> getTemplateIdList() {
		return templateIdList;
	}
}
