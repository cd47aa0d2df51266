/*
 * Holds the result of a noekbsclient call as a list of KBS IDs and a list of KBSData entries, both
 * null until set. The setters return this so calls can be chained, and toString appends both lists
 * to the base response text and ends with a newline.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient.response;

import com.lanbelor.ehr.base.plugin.noekbsclient.data.KBSData;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.List;

public class NoeKBSResponse extends EhrResponseBase{

    /**
     * generated serial UID
     */
	private static final long serialVersionUID = 4509350214931018780L;
    private List<String> kbsIDList = null;
    private List<KBSData> kbsDataList = null;


    @Override
	public String toString() {
	    StringBuilder sb = toStringBaseRsp(this.getClass());
	    sb.append("kbsIDList: " + this.kbsIDList);
	    sb.append("kbsDataList: " + this.kbsDataList);
	    sb.append("\n");
	    return sb.toString();
	}

    public NoeKBSResponse setKBSIDList(List<String> kbsIDList) {
        this.kbsIDList = kbsIDList;
        return this;
    }

    public List<String> getKBSIDList() {
        return kbsIDList;
    }

    public NoeKBSResponse setKBSDataList(List<KBSData> kbsDataList) {
        this.kbsDataList = kbsDataList;
        return this;
    }

    public List<KBSData> getKBSDataList() {
        return kbsDataList;
    }
}
