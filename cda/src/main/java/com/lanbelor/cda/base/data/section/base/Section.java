package com.lanbelor.cda.base.data.section.base;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section of a CDA document body: id, code, title, narrative text and template ids.
 */
public abstract class Section implements Serializable {

	private static final long serialVersionUID = 1L;

	private Identifier id;
	private ConceptDescriptor code;
	private String title;
	private String narrativeText;
	private ArrayList<Identifier> templateIdList = new ArrayList<>();

	protected Section() {
	}

	/**
	 * A section with its section code (LOINC).
	 */
	protected Section(String loincCode, String display) {
		this.code = new ConceptDescriptor(loincCode, display, "2.16.840.1.113883.6.1", "LOINC");
	}

	public Identifier getId() {
		return id;
	}

	public void setId(Identifier id) {
		this.id = id;
	}

	public ConceptDescriptor getCode() {
		return code;
	}

	public void setCode(ConceptDescriptor code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The text of the narrative block.
	 */
	public String getNarrativeText() {
		return narrativeText;
	}

	public void setNarrativeText(String narrativeText) {
		this.narrativeText = narrativeText;
	}

	public ArrayList<Identifier> getTemplateIdList() {
		return templateIdList;
	}
}
