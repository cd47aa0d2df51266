/*
 * Public contract of the CDA transformation plugin: two renderCda overloads, one taking an extra
 * STLSoap log, both returning a CdaRenderRsp or throwing EhrException.
 */
package com.lanbelor.ehr.base.plugin.cdatransform;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRq;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface CdaTransformEBPAccess extends EhrBasePluginAccess{
	
	public CdaRenderRsp renderCda(CdaRenderRq rq) throws EhrException;
	
	public CdaRenderRsp renderCda(CdaRenderRq rq, STLSoap log) throws EhrException;

}
