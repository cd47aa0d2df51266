/*
 * Declares the clearing manager operations that callers invoke on the plugin. Every method takes a
 * request object, the plugin connection context and an STLSoap instance, and returns the matching
 * response or throws EhrException. Requests and responses come in Rq/Rsp pairs, and
 * ClearingManagerEBP implements each method by forwarding to one handler executer.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface ClearingManagerEBPAccess extends EhrBasePluginAccess {

    /**
     * In ClearingManagerEBP the request, context and t are handed unchanged to the executer's
     * execBase, so any validation of them happens there, not in the plugin.
     */
    DuplicateOriginRsp getDuplicateOrigins(DuplicateOriginRq rq,
                                   EhrBasePluginConnectionContext connectionContext,
                                   STLSoap t)
            throws EhrException;

    /**
     * A single call returns duplicates and link group data together in one
     * DuplicatesAndLinkgroupRsp.
     */
    DuplicatesAndLinkgroupRsp getDuplicatesAndLinkgroup(DuplicatesAndLinkgroupRq rq,
                                                        EhrBasePluginConnectionContext connectionContext,
                                                        STLSoap t)
            throws EhrException;

    /**
     * Changes the status of a duplicate; it is a separate call from setDuplicateComment, so
     * updating both takes two requests.
     */
    SetDuplicateStatusRsp setDuplicateStatus(SetDuplicateStatusRq rq,
                                               EhrBasePluginConnectionContext connectionContext,
                                               STLSoap t)
            throws EhrException;

    /**
     * Sets a duplicate's comment and is handled by its own executer, independently of the status.
     */
    SetDuplicateCommentRsp setDuplicateComment(SetDuplicateCommentRq rq,
                                             EhrBasePluginConnectionContext connectionContext,
                                             STLSoap t)
            throws EhrException;

    /**
     * Returns the domains for the request as a GetDomainsRsp.
     */
    GetDomainsRsp getDomains(GetDomainsRq rq,
                             EhrBasePluginConnectionContext connectionContext,
                             STLSoap t)
            throws EhrException;

    /**
     * Despite the name, this method uses the NZSearch request and response types.
     */
    NZSearchRsp getReviews(NZSearchRq rq,
                          EhrBasePluginConnectionContext connectionContext,
                          STLSoap t)
            throws EhrException;

    /**
     * Write counterpart to getReviews, using the NZUpdate request and response types.
     */
    NZUpdateRsp updateReview(NZUpdateRq rq,
                                  EhrBasePluginConnectionContext connectionContext,
                                  STLSoap t)
            throws EhrException;

    /**
     * Carries out the clearing actions described by the request and reports the outcome in
     * ExecuteClearingActionsRsp.
     */
    ExecuteClearingActionsRsp executeClearingActions(ExecuteClearingActionsRq rq,
                                                     EhrBasePluginConnectionContext connectionContext,
                                                     STLSoap t)
            throws EhrException;
}
