/*
 * Build version and dictionary indices for the CDM DTO group.
 */
package com.melvitro.cldto.shared;

public interface DtoDictCDM {
	public static final int DtoBuildVersion = 3;

  public static final short CDMOrderDto = 0;
  public static final short DtosSize = 1;

}
