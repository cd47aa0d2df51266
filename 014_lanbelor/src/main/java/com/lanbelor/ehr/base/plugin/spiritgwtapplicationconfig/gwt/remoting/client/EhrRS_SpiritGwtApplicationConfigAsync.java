/*
 * Client-side asynchronous form of the configuration service that Util.getInstance returns. Each
 * call returns at once and later delivers the response or the failure to the callback.
 */
package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRsp;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRsp;

/**
 * The asynchronous counterpart of {@link EhrRS_SpiritGwtApplicationConfig}.
 */
public interface EhrRS_SpiritGwtApplicationConfigAsync {

	/**
	 * Passing an AsyncCallbackSpiritGwtApplicationConfig gets the configuration cast to the
	 * application's type and reports a missing one as a failure.
	 */
	void getSpiritGwtApplicationConfig(GetSpiritGwtApplicationConfigRq request, AsyncCallback<GetSpiritGwtApplicationConfigRsp> callback);

	void writeSpiritGwtApplicationConfig(WriteSpiritGwtApplicationConfigRq request, AsyncCallback<WriteSpiritGwtApplicationConfigRsp> callback);
}
