package com.lanbelor.hl7v3.mapping;

/**
 * Two values that belong together, as a field of a message (its path) and its value.
 */
public class Pair<F, S> {

	private final F first;
	private final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
