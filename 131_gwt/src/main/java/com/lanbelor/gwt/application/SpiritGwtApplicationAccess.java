package com.lanbelor.gwt.application;

/**
 * Gives every part of the client the running SpiritGwtApplication. The application registers
 * itself by creating an instance; until then {@link SpiritGwtApplicationMockImpl} answers.
 */
public class SpiritGwtApplicationAccess {

	protected static SpiritGwtApplication application = new SpiritGwtApplicationMockImpl();

	/**
	 * Registers the given application as the running one.
	 * 
	 * @param application
	 *            SpiritGwtApplication
	 */
	public SpiritGwtApplicationAccess(SpiritGwtApplication application) {
		SpiritGwtApplicationAccess.application = application;
	}

	/**
	 * Gets the running SpiritGwtApplication.
	 * 
	 * @return SpiritGwtApplication
	 */
	public static SpiritGwtApplication get() {
		return application;
	}
}
