/*
 * Log text node that propagates severity upward, where a lower non-negative level means more
 * severe. Each node keeps the lowest level seen among itself and its log children. Adding a log
 * child lowers this node's level when needed, and each level change is passed on to a parent that
 * is also a log node, so one severe entry marks every log ancestor up the chain.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextLogImpl;

public class STLParserNodeTextLogImpl extends STLParserNodeTextImpl implements STLParserNodeTextLog {
	
	/**
	 * Only stored and returned here; -1 until someone sets it.
	 */
	protected int logLevelInherited = -1;

	public STLParserNodeTextLogImpl(STLViewDtoParser parser, String text) {
		// An own level of -1 marks that no level is set yet: the first non-negative level replaces it.
		this(parser, 0, text, -1);
	}
	
	public STLParserNodeTextLogImpl(STLViewDtoParser parser, int depth, String text, int logLevel) {
		element = new STLParserElementTextLogImpl(parser, depth, text, logLevel);
	}
	
	@Override
	public void setLogLevel(int logLevel) {
		((STLParserElementTextLog)element).setLogLevel(logLevel);
		// Runs after every set, even when the level did not change, so the parent re-checks on
		// each call.
		informParentAboutLogLevel();
	}

	@Override
	public int getLogLevel() {
		return ((STLParserElementTextLog)element).getLogLevel();
	}
	
	@Override
	public void setLogLevelInherited(int logLevel) {
		this.logLevelInherited = logLevel;
	}
	
	@Override
	public int getLogLevelInherited() {
		return this.logLevelInherited;
	}

	@Override
	public void addChild(STLParserElement element) {
		if(element instanceof STLParserElementTextLog) {
			// The child's level is taken into account before the child is attached.
			setLowestLogLevel(((STLParserElementTextLog)element).getLogLevel());
		}
		super.addChild(element);
	}
	
	@Override
	public void setLowestLogLevel(int logLevel) {
		// Starting from -1, a child at 3 sets the level to 3, a later 5 leaves it at 3, a 1 lowers
		// it to 1, and -1 is always ignored.
		if(logLevel > -1 && (getLogLevel() < 0 || logLevel < getLogLevel())) {
			setLogLevel(logLevel);
		}
	}
	
	protected void informParentAboutLogLevel() {
		// Propagation stops at the first ancestor that is not a log text node.
		if(getParent() != null && getParent() instanceof STLParserNodeTextLog) {
			((STLParserNodeTextLog)getParent()).setLowestLogLevel(getLogLevel());
		}
	}

}
