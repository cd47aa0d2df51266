package com.lanbelor.generalpurpose.stl;

/**
 * The logging side of a transaction log (com.lanbelor.translog's STL) as the general-purpose utilities
 * see it: they log through it without depending on the transaction log library.
 */
public interface STLGenUtils {

	void debug(Object msg);

	void error(Object msg, Throwable t);
}
