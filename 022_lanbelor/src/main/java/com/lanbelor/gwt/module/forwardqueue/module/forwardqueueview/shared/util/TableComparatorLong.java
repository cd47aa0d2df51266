/*
 * Orders rows by a Long column, with null values first and the rest numerically.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.util;

public abstract class TableComparatorLong<A> extends TableComparator<A,Long> {

	@Override
	public int compareValues(A arg1, A arg2) {
		int result = 0;
		Long value1 = getValue(arg1);
		Long value2 = getValue(arg2);
		
		result = compareObjects(value1, value2);
		
		if (result == 2) {

			// < and > unbox the values, but both are known non-null at this point, so unboxing
			// cannot throw.
			if (value1 < value2 ) {
				result = -1;
			}
			else if (value1.equals(value2))
			{
				result = 0;
			}
			else if (value1 > value2)
			{
				result = 1;
			}

		}
		
		return result;
	}
	
}
