/*
 * Holds a finished flag, false until a subclass sets it, which isFinished returns, plus a list of
 * child parsers.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser;

import java.util.ArrayList;

public abstract class STLParserBase implements STLParser {

	protected boolean finished = false;

	protected ArrayList<STLParser> childParsers = new ArrayList<STLParser>();
	
	@Override
	public boolean isFinished() {
		return finished;
	}

}
