/*
 * Orders rows by a String column, with nulls first and the rest lexicographically.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.util;

public abstract class TableComparatorString<A> extends TableComparator<A,String> {

	@Override
	public int compareValues(A arg1, A arg2) {
		int result = 0;
		String value1 = getValue(arg1);
		String value2 = getValue(arg2);
		
		result = compareObjects(value1, value2);
		
		if (result == 2) {

			// compareTo may return any int of the right sign; for example, "c" against "a" gives
			// 2.
			result = value1.compareTo(value2);

		}
		
		return result;
	}
	
}
