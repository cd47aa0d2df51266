package com.lanbelor.ehr.base.plugin.xdsDsub;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubReq;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubRsp;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubsEmptyReq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The DSUB plugin: subscribes users to the documents of patients at the DSUB broker and answers the subscriptions of
 * the session's user with the documents they were notified of.
 */
public interface XdsDsubEBPAccess extends EhrBasePluginAccess {

	EhrDsubRsp subscribe(EhrDsubReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	EhrDsubRsp getNewSubscriptionsForUser(EhrDsubsEmptyReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
