package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.configuration.request.ConfigurationReadRequest;
import com.lanbelor.ehr.base.plugin.configuration.response.ConfigurationReadResponse;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Configuration;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.gwt.configuration.server.ConfigurationReaderServiceImpl;

/**
 * Reads the configurations through the configuration reader of the GWT base (LDAP, else the configuration files).
 */
public class EhrRS_ConfigurationImpl extends SpiritRemoteServiceServlet implements EhrRS_Configuration {

	private static final long serialVersionUID = 1L;

	private final ConfigurationReaderServiceImpl reader = new ConfigurationReaderServiceImpl();

	/** The EHR portal's configuration: its template and the instance of the portal. */
	static final String PORTAL_TEMPLATE = "EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE";
	static final String PORTAL_INSTANCE = "EllaLin_PRODUCT_APPLICATION";

	@Override
	public ConfigurationReadResponse readConfiguration(ConfigurationReadRequest request) throws EhrException {
		try {
			return new ConfigurationReadResponse(reader.retrieveConfiguration(request.getDn(), request.getObjectName(), request.getChannel(),
					request.getOrganisationDn(), request.getUserDn(), request.isServerConfig(), request.isClientConfig()));
		} catch (Exception e) {
			throw new EhrException(EhrExceptionCode.CONFIG, e);
		}
	}

	/**
	 * The client configuration of the EHR portal: its default level where inheritance is ignored,
	 * else merged with the levels of the request's organisation and user.
	 */
	@Override
	public ConfigurationReadResponse readPortalConfiguration(ConfigurationReadRequest request) throws EhrException {
		boolean inherit = !request.isIgnoreInherit();
		try {
			return new ConfigurationReadResponse(reader.retrieveConfiguration(null, PORTAL_TEMPLATE, PORTAL_INSTANCE,
					inherit ? request.getOrganisationDn() : null, inherit ? request.getUserDn() : null, false, true));
		} catch (Exception e) {
			throw new EhrException(EhrExceptionCode.CONFIG, e);
		}
	}
}
