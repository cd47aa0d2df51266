package com.lanbelor.hsb;

import com.lanbelor.susi.core.SusiMain;

public class SpiritHealthServiceBusMain extends SusiMain<SpiritHealthServiceBus>
{
	public SpiritHealthServiceBusMain( String args[], Class<?> cls, String name ) {
		// The cast is unchecked, so cls must be SpiritHealthServiceBus or a subclass. A wrong
		// class is not caught here.
		super(args, (Class<SpiritHealthServiceBus>)cls, name );
	}
	
	/**
	 * Configuration is set up before the service is built and started.
	 */
	public static void main(String[] args) throws Exception {
		// add implementations and configuration flags
		SpiritHealthServiceBusCfgImpl.init();
		// invoke the startup of the main service
		new SpiritHealthServiceBusMain(args, SpiritHealthServiceBus.class, SpiritHealthServiceBus.class.getSimpleName() ).start();
	} // main
} // class SpiritHealthServiceBusMain
