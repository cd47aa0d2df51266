/*
 * Carries the result of a duplicate-management detail query: four lists of patients related to one
 * patient. The outer response only wraps them in a single nested Detail. The four-list constructor
 * builds that Detail, while the no-argument constructor leaves it null.
 */
package com.lanbelor.ehr.base.plugin.dblmng.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.io.Serializable;
import java.util.List;

/**
 * The patients related to one patient: linked, declared the same, potential duplicates and
 * declared different.
 */
public class DblMngDetailRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	/**
	 * Null when built with the no-argument constructor; set only by the four-list constructor.
	 */
	private Detail responseData;

	public DblMngDetailRsp() {
	}

	/**
	 * The lists are passed straight to Detail, so the response and the caller share the same list
	 * objects.
	 */
	public DblMngDetailRsp(List<EhrPatientClientDto> linkedPatients, List<EhrPatientClientDto> dclSamePatients,
			List<EhrPatientClientDto> duplicatePatients, List<EhrPatientClientDto> dclDifferentPatients) {
		this.responseData = new Detail(linkedPatients, dclSamePatients, duplicatePatients, dclDifferentPatients);
	}

	public Detail getResponseData() {
		return responseData;
	}

	@Override
	public String toString() {
		// Holds only the base response information; none of the four lists appears in the text.
		return toStringBaseRsp(getClass()).toString();
	}

	/**
	 * The four lists of related patients.
	 */
	public static class Detail implements Serializable {
		private static final long serialVersionUID = 1L;

		private List<EhrPatientClientDto> linkedPatients;
		private List<EhrPatientClientDto> dclSamePatients;
		private List<EhrPatientClientDto> duplicatePatients;
		private List<EhrPatientClientDto> dclDifferentPatients;

		public Detail() {
		}

		/**
		 * Stores the four references as given, without copying, so later changes to the caller's
		 * lists show through the getters.
		 */
		public Detail(List<EhrPatientClientDto> linkedPatients, List<EhrPatientClientDto> dclSamePatients,
				List<EhrPatientClientDto> duplicatePatients, List<EhrPatientClientDto> dclDifferentPatients) {
			this.linkedPatients = linkedPatients;
			this.dclSamePatients = dclSamePatients;
			this.duplicatePatients = duplicatePatients;
			this.dclDifferentPatients = dclDifferentPatients;
		}

		public List<EhrPatientClientDto> getLinkedPatients() {
			return linkedPatients;
		}

		public List<EhrPatientClientDto> getDclSamePatients() {
			return dclSamePatients;
		}

		public List<EhrPatientClientDto> getDuplicatePatients() {
			return duplicatePatients;
		}

		public List<EhrPatientClientDto> getDclDifferentPatients() {
			return dclDifferentPatients;
		}
	}
}
