/*
 * Response holding domain data: a full list of domains, a list of allowed domains, a regional
 * domain, a ClearingTypesList and an optional data string from the constructor. All fields start
 * null and are filled through setters. toString prints the domains, the regional domain and a tree
 * of clearing types with their sub types. allowedDomains and data are not printed.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingSubType;
import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingType;
import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingTypesList;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;

public class GetDomainsRsp extends EhrResponseBase {
	
	private static final long serialVersionUID = -1142785073908266737L;
	
	private String data = null;
	/**
	 * Null until setDomains is called, and toString then prints "Domains: null".
	 */
	private ArrayList<Domain> domains = null;
	private ArrayList<Domain> allowedDomains = null;
	private Domain regionalDomain = null;
	/**
	 * Null until set. toString expands its nested types only when it holds a non-empty list.
	 */
	private ClearingTypesList clearingTypesList = null;
	
	public ClearingTypesList getClearingTypesList() {
		return clearingTypesList;
	}

	public void setClearingTypesList(ClearingTypesList clearingTypesList) {
		this.clearingTypesList = clearingTypesList;
	}

	public GetDomainsRsp() {
		super();
	}

	public GetDomainsRsp(String data) {
		super();
		this.data = data;
	}
	
	@Override
	public String toString() {
		
		StringBuilder sb = super.toStringBaseRsp(getClass());
		
		sb.append("Domains: ").append(this.domains); //$NON-NLS-1$
		sb.append("\n"); //$NON-NLS-1$
		
		sb.append("Regional domain: ").append(this.regionalDomain); //$NON-NLS-1$
		sb.append("\n"); //$NON-NLS-1$

		sb.append("ClearingTypesList: "); //$NON-NLS-1$
		// Walking the tree needs a non-null list object, a non-null inner list and at least one
		// entry. Otherwise the else branch prints the list object as it is, which is "null" when
		// unset.
		if(null != this.clearingTypesList && null != this.clearingTypesList.getClearingTypes() && this.clearingTypesList.getClearingTypes().isEmpty() == false) {
			for(ClearingType clearingType : this.clearingTypesList.getClearingTypes()) {
				sb.append("\n"); //$NON-NLS-1$
				// Each clearing type gets its own line indented two spaces, and its sub types
				// follow on lines indented four spaces. For example, one type with two sub types
				// yields three lines after the label.
				sb.append("  Clearing Type [nzType: ").append(clearingType.getNZType()).append(" ,actionType: ").append(clearingType.getActionType()).append("]"); //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				
				// Types whose sub type list is null or empty print only their own line.
				if(null != clearingType.getClearingSubTypes() && clearingType.getClearingSubTypes().isEmpty() == false) {
					for(ClearingSubType clearingSubType : clearingType.getClearingSubTypes()) {
						sb.append("\n"); //$NON-NLS-1$
						sb.append("    ClearingSubType [key=").append(clearingSubType.getKey()).append(",title=").append(clearingSubType.getTitle()).append(",description=").append(clearingSubType.getDescription()).append("]"); //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
					}
				}
			}
		}
		else {
			sb.append(this.clearingTypesList);
		}
		sb.append("\n"); //$NON-NLS-1$
		
		return sb.toString();
	}
	
	public String getData() {
		return data;
	}
	
	/**
	 * @return the domains
	 */
	public ArrayList<Domain> getDomains() {
		return this.domains;
	}
	
	/**
	 * @param domains the domains to set
	 */
	public void setDomains(ArrayList<Domain> domains) {
		this.domains = domains;
	}

	/**
	 * @return the regionalDomain
	 */
	public Domain getRegionalDomain() {
		return this.regionalDomain;
	}

	/**
	 * @param regionalDomain the regionalDomain to set
	 */
	public void setRegionalDomain(Domain regionalDomain) {
		this.regionalDomain = regionalDomain;
	}

	/**
	 * @return the allowedDomains
	 */
	public ArrayList<Domain> getAllowedDomains() {
		return this.allowedDomains;
	}

	/**
	 * @param allowedDomains the allowedDomains to set
	 */
	public void setAllowedDomains(ArrayList<Domain> allowedDomains) {
		this.allowedDomains = allowedDomains;
	}
}
