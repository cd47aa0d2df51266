/*
 * Declares the plugin's contract: four dcmMove overloads and three dcmMoveStatus overloads. Each
 * returns a MoveScuRsp and may raise EhrException.
 */
package com.lanbelor.ehr.base.plugin.archive;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuSimpleRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveStatusRequest;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface ArchiveEBPAccess extends EhrBasePluginAccess {
	
	
	public abstract MoveScuRsp dcmMove(MoveScuRq request) throws EhrException;
	public abstract MoveScuRsp dcmMove(MoveScuRq request, STLSoap t) throws EhrException;
	public abstract MoveScuRsp dcmMove(MoveScuRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
	/**
	 * Only dcmMove also accepts the simpler MoveScuSimpleRq, and only in the three-argument form.
	 */
	public abstract MoveScuRsp dcmMove(MoveScuSimpleRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
	
	/**
	 * The status overloads mirror the first three dcmMove forms, taking a MoveStatusRequest
	 * instead.
	 */
	public abstract MoveScuRsp dcmMoveStatus(MoveStatusRequest request) throws EhrException;
	public abstract MoveScuRsp dcmMoveStatus(MoveStatusRequest request, STLSoap t) throws EhrException;
	public abstract MoveScuRsp dcmMoveStatus(MoveStatusRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
	
	
	
}
