package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * A value the caller of a plugin method hands to the handler (as the caller object of an
 * SHandlerExecRspRqUsrObj): the handler asks it for a value to an argument while it runs.
 *
 * @param <R> the value's type
 * @param <A> the argument's type
 */
public interface EhrBaseHandlerCallback<R, A> {

	public R getCallBackValue(A argument) throws EhrException;
}
