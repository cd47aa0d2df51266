package com.lanbelor.ehr.base.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson the REST services read requests and write responses with.
 */
public class SpiritGsonBuilder {

	private SpiritGsonBuilder() {
	}

	public static Gson create() {
		return new GsonBuilder().create();
	}
}
