package com.lanbelor.cda.base.data.section.base;

import com.lanbelor.cda.base.data.entry.Entry;

import java.util.ArrayList;

/**
 * A section whose content is a list of entries.
 */
public abstract class EntrySection<E extends Entry> extends Section {

	private ArrayList<E> entryList = new ArrayList<>();

	protected EntrySection() {
	}

	protected EntrySection(String loincCode, String display) {
		super(loincCode, display);
	}

	public ArrayList<E> getEntryList() {
		return entryList;
	}
}
