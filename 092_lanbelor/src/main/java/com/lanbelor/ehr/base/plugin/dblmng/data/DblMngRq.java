/*
 * Carries the filter for a duplicate detail query or report. It is a plain bean: each field is
 * filled through its setter and read back unchanged, with no checks between them.
 */
package com.lanbelor.ehr.base.plugin.dblmng.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryMode;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.Date;

/**
 * The filter of a duplicate detail query or report: the patient, the kind of duplicates, the
 * period they were found in, and whether the configured filter applies as well.
 */
public class DblMngRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private EhrPatientClientDto patFilter;
	private DblMngQueryMode queryMode;
	/**
	 * Start of the period the duplicates were found in; null when not set.
	 */
	private Date dublTimeFrom;
	private Date dublTimeTo;
	/**
	 * False unless set, so by default only the fields of this request filter the query.
	 */
	private boolean filterCfgActive;

	public EhrPatientClientDto getPatFilter() {
		return patFilter;
	}

	public void setPatFilter(EhrPatientClientDto patFilter) {
		this.patFilter = patFilter;
	}

	public DblMngQueryMode getQueryMode() {
		return queryMode;
	}

	public void setQueryMode(DblMngQueryMode queryMode) {
		this.queryMode = queryMode;
	}

	public Date getDublTimeFrom() {
		return dublTimeFrom;
	}

	public void setDublTimeFrom(Date dublTimeFrom) {
		this.dublTimeFrom = dublTimeFrom;
	}

	public Date getDublTimeTo() {
		return dublTimeTo;
	}

	public void setDublTimeTo(Date dublTimeTo) {
		this.dublTimeTo = dublTimeTo;
	}

	public boolean isFilterCfgActive() {
		return filterCfgActive;
	}

	public void setFilterCfgActive(boolean filterCfgActive) {
		this.filterCfgActive = filterCfgActive;
	}

	@Override
	public String toString() {
		// Names only the mode and the patient; the period and the configured-filter flag are left
		// out of the log text.
		return toStringBaseRequest(getClass()).append(" mode: " + queryMode + " patient: " + patFilter).toString();
	}
}
