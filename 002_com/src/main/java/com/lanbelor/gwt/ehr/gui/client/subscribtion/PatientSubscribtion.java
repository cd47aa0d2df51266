/*
 * Grid subclass whose setSubscribtion accepts a portal configuration and a subscription response,
 * but its empty body leaves the grid unchanged.
 */
package com.lanbelor.gwt.ehr.gui.client.subscribtion;

import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubRsp;
import com.lanbelor.gwt.configuration.client.access.Configuration;

public class PatientSubscribtion extends Grid
{
	
	public void setSubscribtion(Configuration ehr_portal_configuration, EhrDsubRsp subscribtion)
	{
		
	}
	

}
