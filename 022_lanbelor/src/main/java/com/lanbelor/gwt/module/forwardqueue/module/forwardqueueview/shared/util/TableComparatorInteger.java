/*
 * Orders rows by an Integer column, with null values first and the rest by numeric value.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.util;

public abstract class TableComparatorInteger<A> extends TableComparator<A,Integer> {

	@Override
	public int compareValues(A arg1, A arg2) {
		int result = 0;
		Integer value1 = getValue(arg1);
		Integer value2 = getValue(arg2);
		
		result = compareObjects(value1, value2);
		
		if (result == 2) {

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
