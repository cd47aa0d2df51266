/*
 * Response that carries an AuditViewerSharedConfig, set through the constructor or the setter and
 * held by reference. toString appends the config's own text to the base response text.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class LoadSharedConfigRsp extends EhrResponseBase{
	
	private static final long serialVersionUID = 1579585379830964822L;
	
	private AuditViewerSharedConfig sharedConfig;
	
	public LoadSharedConfigRsp() {
	}

	public LoadSharedConfigRsp(final AuditViewerSharedConfig sharedConfig) {
		super();
		this.sharedConfig = sharedConfig;
	}

	@Override
	public String toString() {
		final StringBuilder sb;
		
		sb = this.toStringBaseRsp(this.getClass());
					
		// Prints "null" when no config is set. Otherwise the config's text already ends in a
		// newline, so the newline added after it leaves a blank line.
		sb.append("sharedConfig: " + this.sharedConfig); //$NON-NLS-1$
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * @return the sharedConfig
	 */
	public AuditViewerSharedConfig getSharedConfig() {
		return this.sharedConfig;
	}

	/**
	 * @param sharedConfig the sharedConfig to set
	 */
	public void setSharedConfig(final AuditViewerSharedConfig sharedConfig) {
		this.sharedConfig = sharedConfig;
	}
}
