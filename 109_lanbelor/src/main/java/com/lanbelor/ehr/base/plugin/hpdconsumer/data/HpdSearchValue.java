package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import java.io.Serializable;

/**
 * One value of a search parameter of an {@link HpdSearchRequest}. Its class gives the kind of FHIR
 * search criterion it becomes: token (code, identifier), quantity or string.
 */
public abstract class HpdSearchValue implements Serializable {

	private static final long serialVersionUID = 1L;

}
