package com.lanbelor.translog.log.obj;

/**
 * @name				STLDevice
 * @description			the device (program) a transaction runs in
 */
public enum STLDevice
{
	BridgeV2V3PIXManager,
	AdminCentre,
	SpiritHSB,
	A2R2Client,
	SpiritGateway,
	SusiMDR,
	/** the Health Service Bus (the susi host) */
	HSB,
	SGW,
	CDMClient
}
