package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.videoident.status.VideoIdentStatus;

/**
 * <font size="10"><b>InsureeRegistrationPrepareVideoIdentRsp</b></font><br>
 * This is InsureeRegistrationPrepareVideoIdentRsp: It represents the response
 * of the prepare video identification.
 */
public class InsureeRegistrationPrepareVideoIdentRsp extends InsureeRegistrationQueryVideoIdentStatusRsp {
    private static final long serialVersionUID = -4463296020603394380L;

    /**
     * Inherits status and url from the query-status response, so both messages share one
     * structure.
     */
    public InsureeRegistrationPrepareVideoIdentRsp() {
        super();
    }

    /**
     * Constructor without url.
     *
     * @param status
     *            the video identification status
     */
    public InsureeRegistrationPrepareVideoIdentRsp(VideoIdentStatus status) {
        // The status-only form passes a null url, leaving the url unset for this response.
        super(status, null);
    }

    /**
     * Constructor
     *
     * @param status
     *            the video identification status
     * @param url
     *            the url
     */
    public InsureeRegistrationPrepareVideoIdentRsp(VideoIdentStatus status, String url) {
        super(status, url);
    }

}
