package com.lanbelor.ehr.base.plugin.adtSrc.data;

import com.lanbelor.ehr.base.common.cs.EhrDomain;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * What the ADT source offers for a registration: the patient identifier domains it knows, and
 * those whose identifiers the user may add and remove.
 */
public class EhrAdtInfoRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private ArrayList<EhrDomain> availableDomains = new ArrayList<EhrDomain>();
	private ArrayList<EhrDomain> mapAddRemDoms = new ArrayList<EhrDomain>();

	public EhrAdtInfoRsp() {
	}

	public EhrAdtInfoRsp(ArrayList<EhrDomain> availableDomains, ArrayList<EhrDomain> mapAddRemDoms) {
		this.availableDomains = availableDomains;
		this.mapAddRemDoms = mapAddRemDoms;
	}

	public List<EhrDomain> getAvailableDomains() {
		return availableDomains;
	}

	public List<EhrDomain> getMapAddRemDoms() {
		return mapAddRemDoms;
	}

	@Override
	public String toString() {
		return toStringBaseRsp(getClass()).append("domains: " + availableDomains.size()).toString();
	}
}
