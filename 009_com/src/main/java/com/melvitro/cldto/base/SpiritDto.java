/*
 * Contract for a DTO whose values are read and written by slot index, with its group, dictionary
 * and child-parent metadata.
 */
package com.melvitro.cldto.base;

public interface SpiritDto {
	  public Object[] getValues();
	  public Object getDtoValue(int index);
	  public Object getValue(int index);
	  public void setValues(Object[] values2);
	  public void setValue(int index, Object value);
	  
	  public short getDtoGroupIndex();
	  public short getDtoDictIndex();
	  public short getChildEndIndex();
	  public Object[] getChildsParents();
}
