/*
 * Holds the criteria for a folder query: classification codes, folder status, a last-update time
 * window, association status and a boolean flag. Each setter stores the caller's value without
 * copying, and toStringDetail lists every field through the base helpers.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Date;

public class XdsQArgsFolder extends XdsQArgs {
	private static final long serialVersionUID = 7928793226147222823L;
	
	private ArrayList<IHEClassificationClientDto> _codeList = null;
	private String[] _folderStatus = null;
	/**
	 * The window bounds are independent and nullable, and no setter compares From with To.
	 */
	private Date _lastUpdateTimeFrom = null;
	private Date _lastUpdateTimeTo = null;
	private String[] _assocStatus = null;
	/**
	 * Defaults to false; it is printed through isEFA() in the dump.
	 */
	private boolean isEFA = false;
	
	
	
	public XdsQArgsFolder() {
	}
	
	
	
	/**
	 * @return codeList in IHE ClassificationClient form
	 */
	public ArrayList<IHEClassificationClientDto> getCodeList() {
		return _codeList;
	}
	
	
	/**
	 * @param codeList in IHE ClassificationClient form
	 */
	public void setCodeList(ArrayList<IHEClassificationClientDto> codeList) {
		_codeList = codeList;
	}
	
	
	public String[] getFolderStatus() {
		return _folderStatus;
	}
	
	
	public void setFolderStatus(String[] folderStatus) {
		_folderStatus = folderStatus;
	}
	
	
	public Date getLastUpdateTimeFrom() {
		return _lastUpdateTimeFrom;
	}
	
	
	public void setLastUpdateTimeFrom(Date lastUpdateTimeFrom) {
		_lastUpdateTimeFrom = lastUpdateTimeFrom;
	}
	
	
	public Date getLastUpdateTimeTo() {
		return _lastUpdateTimeTo;
	}
	
	
	public void setLastUpdateTimeTo(Date lastUpdateTimeTo) {
		_lastUpdateTimeTo = lastUpdateTimeTo;
	}
	
	
	public void setAssocStatus(String[] assocStatus) {
		_assocStatus = assocStatus;
	}
	
	
	public String[] getAssocStatus() {
		return _assocStatus;
	}
	
	
	public void setIsEfa(boolean isEFA) {
		this.isEFA = isEFA;
	}
	
	
	public boolean isEFA() {
		return isEFA;
	}
	
	
	public String toStringDetail() {
		StringBuffer strb = new StringBuffer();
		strb.append(" *** XdsQArgsFolder ***\n");
		strb.append(" folderStatus= " + strgArrayToStrg(_folderStatus) +"\n");
		strb.append(" lastUpdateTimeFrom= " + _lastUpdateTimeFrom +"\n");
		strb.append(" lastUpdateTimeTo= " + _lastUpdateTimeTo +"\n");
		strb.append(" codeList= " + iheALToStrg(_codeList) +"\n");
		strb.append(" assocStatus= " + strgArrayToStrg(_assocStatus) +"\n");
		// The flag is printed through the getter, so an override of isEFA in a subclass would
		// change this line.
		strb.append(" isEFA= " + isEFA() +"\n");
		return strb.toString();
	}
	
	
}
