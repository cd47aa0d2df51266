/*
 * Response carrying the same three view settings as ForwardQueueGetConfigRq: reload URL,
 * filter-view page size, and the detail-view upload flag. They are filled by the three-argument
 * constructor or the setters, and otherwise keep the defaults "", 10 and false.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.io.Serializable;

public class ForwardQueueGetConfigRsp extends EhrResponseBase implements Serializable {

    private static final long serialVersionUID = 5505295368536044197L;

    private String reloadUrl = new String();
    private int filterViewPageSize = 10;
    private boolean detailViewEnableUploadData = false;

    /**
     * Keeps the field defaults, so an empty response reports an empty URL, a page size of 10, and
     * uploads disabled.
     */
    public ForwardQueueGetConfigRsp() {
    }

    /**
     * Stores the values without checks. A null URL prints as "null", and a page size of zero or
     * below is kept as given.
     */
    public ForwardQueueGetConfigRsp(String reloadUrl, int filterViewPageSize, boolean detailViewEnableUploadData) {
        this.reloadUrl = reloadUrl;
        this.filterViewPageSize = filterViewPageSize;
        this.detailViewEnableUploadData = detailViewEnableUploadData;
    }

    public String getReloadUrl() {
        return reloadUrl;
    }

    public void setReloadUrl(String reloadUrl) {
        this.reloadUrl = reloadUrl;
    }

    /**
     * Values come from this response only, and nothing here copies them from a request.
     */
    public int getFilterViewPageSize() {
        return filterViewPageSize;
    }

    public void setFilterViewPageSize(int filterViewPageSize) {
        this.filterViewPageSize = filterViewPageSize;
    }

    public boolean isDetailViewEnableUploadData() {
        return detailViewEnableUploadData;
    }

    public void setDetailViewEnableUploadData(boolean detailViewEnableUploadData) {
        this.detailViewEnableUploadData = detailViewEnableUploadData;
    }

    /**
     * For ("u", 25, true) this gives "-----ForwardQueueGetConfigRsp-----\nReloadUrl:
     * u\nFilterViewPageSize: 25\nDetailViewEnableUploadData: true", with no trailing newline.
     */
    @Override
    public String toString() {
        return "-----ForwardQueueGetConfigRsp-----\nReloadUrl: " + reloadUrl + "\nFilterViewPageSize: " + filterViewPageSize + "\nDetailViewEnableUploadData: " + detailViewEnableUploadData;
    }

}
