package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import com.lanbelor.hl7v3.ws.common.II;

/**
 * Further identifiers of a person (asOtherIDs).
 */
public interface OtherIDs {

	public List<? extends II> getId();
}
