/*
 * Sorts table rows with nulls first and passes non-null pairs to subclasses, which compare the
 * values from getValue.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.util;

import java.util.Comparator;

public abstract class TableComparator<A,B> implements Comparator<A> {

	@Override
	public int compare(A arg1, A arg2) {
		int result = compareObjects(arg1, arg2);
		
		if (result == 2) {
			result = compareValues(arg1, arg2);
		}

		return result;
	}
	
	public abstract int compareValues(A arg1, A arg2);
	
	public int compareObjects(Object arg1, Object arg2) {
		// 2 marks that both arguments are non-null. Otherwise 1, -1 or 0 put nulls first; for
		// example, (x, null) gives 1.
		int result = 2;
		
		if (arg1 != null) {
			if (arg2 == null) {
				result = 1;
			}
		} 
		else {
			if (arg2 != null) {
				result = -1;
			}
			else{
				result = 0;
			}
		}
		
		return result;
	}
	
	public abstract B getValue(A object);
}
