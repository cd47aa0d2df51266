package com.lanbelor.configuration.provider;

/**
 * The stored configurations of the object PDQV3Supplier.
 */
public class PdqV3SupplierProvider extends ObjectProvider
{
	public PdqV3SupplierProvider()
	{
		super("PDQV3Supplier");
	}
}
