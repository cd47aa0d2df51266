package com.melvitro.dto;

import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.melvitro.dto.susi.COBClassModelDTO;
import com.melvitro.dto.susi.DtoDSService;

/**
 * Test fixture: the DTO data source service of the shipped configuration cs/DtosBase.xml (the local
 * PostgreSQL database dtosbase), started once per JVM.
 */
public class DtoTestDS {

	public static STL stl() {
		return new STLSysOut(new STLShouldLog(STLLevel.INFO));
	}

	/**
	 * The started service; withDb false starts it without its connection check (for tests that do
	 * not use the database), unless it is started already.
	 */
	public static synchronized DtoDSService service(boolean withDb) throws Exception {
		COBClassModelSusi.init();
		COBClassModelDTO.init();
		SusiCfgImpl cfg = new SUSICfgAccess("DtosBase").cs();
		DtoDSService ds = (DtoDSService) cfg.getCI("DtoDS");
		if (!ds.started()) {
			ds.setAttribute("aliveCheckOnInit", String.valueOf(withDb));
			ds.startService(stl());
		}
		return ds;
	}
}
