package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRsp;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The RPC service that hands a Spirit GWT application its client-side configuration. The path is
 * resolved against the GWT module base URL, so the server servlet must be mapped under this same
 * name below each application's module base.
 */
@RemoteServiceRelativePath("EhrRS_SpiritGwtApplicationConfig")
public interface EhrRS_SpiritGwtApplicationConfig extends RemoteService {

	GetSpiritGwtApplicationConfigRsp getSpiritGwtApplicationConfig(GetSpiritGwtApplicationConfigRq request) throws EhrException;

	WriteSpiritGwtApplicationConfigRsp writeSpiritGwtApplicationConfig(WriteSpiritGwtApplicationConfigRq request) throws EhrException;

	public static class Util {

		private static EhrRS_SpiritGwtApplicationConfigAsync instance;

		public static EhrRS_SpiritGwtApplicationConfigAsync getInstance() {

			// Lazily creates one shared proxy; later calls reuse it.
			if (instance == null) {
				instance = (EhrRS_SpiritGwtApplicationConfigAsync) GWT.create(EhrRS_SpiritGwtApplicationConfig.class);
			}

			return instance;
		}
	}
}
