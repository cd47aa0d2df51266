package com.lanbelor.cda.lab.data;

import com.lanbelor.cda.base.data.section.base.Section;

import java.util.ArrayList;

/**
 * A laboratory speciality section of a laboratory report.
 */
public class LaboratorySpeciality extends Section {

	private ArrayList<LaboratoryReportItem> entryList = new ArrayList<>();
	private String generalComment;

	public ArrayList<LaboratoryReportItem> getEntryList() {
		return entryList;
	}

	/**
	 * The comment text of the speciality.
	 */
	public String getGeneralComment() {
		return generalComment;
	}

	public void setGeneralComment(String generalComment) {
		this.generalComment = generalComment;
	}
}
