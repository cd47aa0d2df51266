package com.lanbelor.hl7.server.v2v3bridge;

import com.lanbelor.config.interfaces.security.SSLConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one bridge device: its name, the v3 endpoint it calls (with the TLS settings of an
 * https endpoint), whether calls are audited, whether incoming patient ids are normalized and the
 * patient id domains of its sources ("^^^namespace&amp;root&amp;type^idType").
 */
public class DeviceConfiguration
{
	private String deviceName;
	private String endpoint;
	private SSLConfig sslConfiguration;
	private boolean auditEnabled = false;
	private boolean normalizeIDs = false;
	private List<String> sourceDomains = new ArrayList<String>();

	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public String getEndpoint()
	{
		return endpoint;
	}

	public void setEndpoint(String endpoint)
	{
		this.endpoint = endpoint;
	}

	public SSLConfig getSslConfiguration()
	{
		return sslConfiguration;
	}

	public void setSslConfiguration(SSLConfig sslConfiguration)
	{
		this.sslConfiguration = sslConfiguration;
	}

	public boolean isAuditEnabled()
	{
		return auditEnabled;
	}

	public void setAuditEnabled(boolean auditEnabled)
	{
		this.auditEnabled = auditEnabled;
	}

	public boolean isNormalizeIDs()
	{
		return normalizeIDs;
	}

	public void setNormalizeIDs(boolean normalizeIDs)
	{
		this.normalizeIDs = normalizeIDs;
	}

	public List<String> getSourceDomains()
	{
		return sourceDomains;
	}

	public void setSourceDomains(List<String> sourceDomains)
	{
		this.sourceDomains = sourceDomains;
	}
}
