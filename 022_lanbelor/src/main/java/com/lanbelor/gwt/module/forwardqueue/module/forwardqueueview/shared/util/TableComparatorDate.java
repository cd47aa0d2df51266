/*
 * Orders rows by a Date column, with null dates first and the rest by millisecond time.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.util;

import java.util.Date;

public abstract class TableComparatorDate<A> extends TableComparator<A,Date> {

	@Override
	public int compareValues(A arg1, A arg2) {
		int result = 0;
		Date value1 = getValue(arg1);
		Date value2 = getValue(arg2);
		
		result = compareObjects(value1, value2);
		
		// Both dates are non-null here. For example, times 1000 and 2000 give -1.
		if (result == 2) {

			if (value1.getTime() < value2.getTime() ) {
				result = -1;
			}
			else if (value1.getTime() == value2.getTime())
			{
				result = 0;
			}
			else if (value1.getTime() > value2.getTime())
			{
				result = 1;
			}

		}
		
		return result;
	}

}
