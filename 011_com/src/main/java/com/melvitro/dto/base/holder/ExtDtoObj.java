package com.melvitro.dto.base.holder;

import com.melvitro.dto.base.DtoBase;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Key derived from a dto's id fields; one instance is attached to its dto via setExtObj.
 */
public class ExtDtoObj implements Serializable {
	public String id = "";
	public boolean reusedInCache = false;
	public Object[] ids = null;
	public int[] idsInd = null;
	public HashMap map = null;
	

	public ExtDtoObj(DtoBase dto,DtoHolderInfo dthi) throws Exception {
		idsInd = dthi.idsIndex;
		id = getId(dto);
		//if map routine defined create the Map
		if (dthi.usedIndexRoutine == 1)
			map = new HashMap();
		// set external Object in DTOBase
		// id may change => set Ext-Object again
		dto.setExtObj(this);
	}
	/**
	 * Recomputes id and ids from the dto's current values; call after key fields change.
	 */
	public void renewId(DtoBase dto) throws Exception{
		id = getId(dto);
		// set external Object in DTOBase
		// id may change => set Ext-Object again
		dto.setExtObj(this);
	}

	public String toString() {
		String s = "";
		for (int i = 0; i < ids.length; i++) {
			s += ids[i] + ",";
		}
		return s;
	}

	/**
	 * Computes the id without attaching this object to the dto and without creating a map.
	 */
	public ExtDtoObj(DtoBase by,int[] idsInd) throws Exception {
		this.idsInd = idsInd;
		id = getId(by);
	}

	/**
	 * Concatenates each id value (Dates as epoch millis, other values cast to String), each prefixed
	 * by its length and ':', and appends the dict index, e.g. "A" and "7" with dict 3 give "1:A1:73".
	 * Non-String, non-Date values throw
	 * ClassCastException.
	 */
	private String getId(DtoBase by) throws Exception {
		ids = new Object[idsInd.length];
		String id = "";
		for (int i = 0; i < idsInd.length; i++) {
			Object val = by.getValue(idsInd[i]);
			String valS=null;
			if (val instanceof Date)
				valS = "" + ((Date) val).getTime();
			else
				valS=(String)val;

			ids[i] = val;
			id = id + (valS == null ? -1 : valS.length()) + ":" + valS;
		}
		id = id + by.getDtoDictIndex();
		return id;
	}

	public String getID() {
		return id;
	}

	public int[] getIdsIndex() {
		return idsInd;
	}

	public Object[] getIds() {
		return ids;
	}

}
