/*
 * Wraps a fixed-size int array that is searched by linear scans. remove overwrites each match with
 * -1 instead of shrinking the array, so after a removal contains(-1) is true.
 */
package com.melvitro.dto.base;

import java.util.Vector;

/** simply a vector object for basic functionality*/
public class FastVecInt {
	private int[] myVec = null;

	/**
	 * Each element is parsed from its string form, so Integer and numeric String elements both
	 * work. A non-numeric element throws NumberFormatException.
	 */
	public FastVecInt(Vector v) {
		myVec = new int[v.size()];
		for (int i = 0; i < v.size(); i++)
			myVec[i] = Integer.parseInt("" + v.elementAt(i));
	}
	
	public FastVecInt(int[] obj) {
		myVec = new int[obj.length];
		for (int i = 0; i < myVec.length; i++)
			myVec[i] = obj[i];
	}


	public boolean contains(int obj) {
		for (int i = 0; i < myVec.length; i++)
			if (obj == myVec[i])
				return true;
		return false;
	}

	public FastVecInt cloneMe() {
		FastVecInt clone = new FastVecInt(myVec);
		return clone;
	}

	public void remove(int obj) {
		for (int i = 0; i < myVec.length; i++)
			if (obj == myVec[i])
				myVec[i] = -1;
	}

	public int indexOf(int obj) {
		for (int i = 0; i < myVec.length; i++)
			if (obj == myVec[i])
				return i;

		return -1;
	}

	public String toString() {
		String s = "";
		for (int i = 0; i < myVec.length; i++)
			s += ("/*/" + myVec[i]);
		return s;
	}
}
