package com.lanbelor.gwt.module.transactionlog.module.stl.logparser;

/**
 * Interface for STLParser architecture.
 *
 */
public interface STLParser {

	/**
	 * Callback with a single no-argument finished() hook.
	 */
	public static interface STLParserFinishedCallBack {
		public void finished();
	}
	
	/**
	 * @return the ID of the STLParser.
	 */
	public String getId();
	
	/**
	 * @return true if the parser is finished.
	 */
	public boolean isFinished();
	
}
