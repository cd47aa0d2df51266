/*
 * Extends the base Susi service so that loading the class forces the CDM DTO info factory to
 * initialise. Its start and stop hooks log a line and then defer to the base lifecycle.
 */
package com.lanbelor.cdd.service;

import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.cldto.shared.DtoInfoFacCDM;

public class CDDService extends SusiServiceImpl
{
	private static final long serialVersionUID = 115659738147830757L;

	
	static
	{
		// Initialize the CDM DTO info factory
		DtoInfoFacCDM.getInstance();
	}
	

	@Override
	protected void serviceStart( STL stl ) throws Throwable
	{
		stl.info( "CDDService start" );
		super.serviceStart( stl );
	}


	@Override
	protected void serviceStop( STL stl ) throws Throwable
	{
		stl.info( "CDDService stop" );
		super.serviceStop( stl );
	}

}
