package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.Quantity;

/**
 * Creates R4 Quantities.
 */
public class QuantityCreator
{
	/**
	 * A quantity of value with its comparator (&lt;, &lt;=, &gt;=, &gt;; null for none), the system and
	 * code of the unit and the unit as written.
	 */
	public static Quantity createQuantity(String comparator, double value, String system, String code, String unit)
	{
		Quantity q = new Quantity();
		if (comparator != null) q.setComparator(Quantity.QuantityComparator.fromCode(comparator));
		q.setValue(value);
		if (system != null) q.setSystem(system);
		if (code != null) q.setCode(code);
		if (unit != null) q.setUnit(unit);
		return q;
	}
}
