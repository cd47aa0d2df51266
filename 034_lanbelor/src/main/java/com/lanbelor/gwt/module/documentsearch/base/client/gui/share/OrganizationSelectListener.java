/*
 * Callback contract notified with the organization the user has chosen.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.share;

public interface OrganizationSelectListener
{
	public void onSelect(final HPDOrganizationItem selectedOrganization);
}
