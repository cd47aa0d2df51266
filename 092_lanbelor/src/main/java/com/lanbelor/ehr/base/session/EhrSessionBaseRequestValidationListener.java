package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.TransferObjBase;
import com.lanbelor.translog.log.msg.STL;

/**
 * Told before and after a request of the session is validated (isLogin: the request logs the user
 * in); an exception stops the request.
 */
public interface EhrSessionBaseRequestValidationListener {

	public void beforeValidateRequest(EhrSessionBase session, boolean isLogin, TransferObjBase transferObj, STL t) throws EhrException;

	public void afterValidateRequest(EhrSessionBase session, boolean isLogin, TransferObjBase transferObj, STL t) throws EhrException;
}
