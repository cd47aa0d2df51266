package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * An interval of values (IVL): its low and high bound.
 */
public class ValueInterval implements Serializable {

	private static final long serialVersionUID = 1L;

	private Value low;
	private Value high;

	public ValueInterval() {
	}

	public ValueInterval(Value low, Value high) {
		this.low = low;
		this.high = high;
	}

	public Value getLow() {
		return low;
	}

	public void setLow(Value low) {
		this.low = low;
	}

	public Value getHigh() {
		return high;
	}

	public void setHigh(Value high) {
		this.high = high;
	}

	/**
	 * Whether a bound holds a value.
	 */
	public boolean hasValue() {
		return (low != null && low.hasValue()) || (high != null && high.hasValue());
	}
}
