package com.lanbelor.ehr.base.plugin.pap.data;

/**
 * The patient's consent that the policy administration point prints: the same data as a query.
 */
public class EhrPapPrintRq extends EhrPapQRq {
	private static final long serialVersionUID = 1L;
}
