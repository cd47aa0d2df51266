package com.lanbelor.configuration.provider;

/**
 * The stored configurations of the object PDQV2Supplier.
 */
public class PdqV2SupplierProvider extends ObjectProvider
{
	public PdqV2SupplierProvider()
	{
		super("PDQV2Supplier");
	}
}
