/*
 * A raw Comparator that orders DTOs, or DtoSortableObject wrappers, by one value slot, by a value
 * in a linked child/parent slot (subTag), or by an entry of a Map stored in a slot (mapKey).
 * compare first unwraps the inputs and looks up the two values, then handles nulls, then compares
 * matching type pairs and flips the sign when descending. Any pair it cannot resolve or match
 * compares as equal.
 */
package com.melvitro.cldto.base;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DtoSorter implements Comparator {
	/**
	 * A value tag, or a childsParents slot index when subTag is 0 or above.
	 */
	int dtoTag = -1;
	int subTag = -1;

	String mapKey = null;
	/**
	 * The one-argument constructor keeps this default, so its order is descending.
	 */
	boolean descending = true;
	
	public DtoSorter(int dtoTag) {
		this(dtoTag,true);
	}

	public DtoSorter(int dtoTag, boolean descending) {
		this(dtoTag, -1, descending);
	}

	public DtoSorter(int dtoTag, int subTag, boolean descending) {
		this.dtoTag = dtoTag;
		this.subTag = subTag;
		this.descending = descending;
	}
	
	/**
	 * Leaves subTag at -1, so dtoTag reads a value slot, and mapKey is used only when that value
	 * is a Map.
	 */
	public DtoSorter(int mapTag, String mapKey, boolean descending) {
		this.dtoTag = mapTag;
		this.mapKey = mapKey;
		this.descending = descending;
	}
	
	@Override
	public int compare(Object v1, Object v2) {
		Object o1=null, o2=null;
		// Unwrapping happens only when both inputs are wrappers.
		if(v1 instanceof DtoSortableObject && v2 instanceof DtoSortableObject ) {               // resolve ClientDto from DtoSortableObject
			v1 = ((DtoSortableObject)v1).getDto();
			v2 = ((DtoSortableObject)v2).getDto();
		}
		// Unless both inputs are SpiritDto, o1 and o2 stay null and the pair compares equal at the
		// null check below.
		if(v1 instanceof SpiritDto && v2 instanceof SpiritDto) {                               // resolve value from SpiritDto
			if(subTag < 0) {                                                                   // Simple value from SpiritDto (flat)
				o1 = ((SpiritDto)v1).getDtoValue(dtoTag);
				o2 = ((SpiritDto)v2).getDtoValue(dtoTag);
			
			} else {                                                                           // if nested, resolve values from childparent only
				o1 = ((SpiritDto)v1).getChildsParents()[dtoTag];
				o2 = ((SpiritDto)v2).getChildsParents()[dtoTag];
				if(o1 instanceof SpiritDto && o2 instanceof SpiritDto) {
					o1 = ((SpiritDto)o1).getDtoValue(subTag);
					o2 = ((SpiritDto)o2).getDtoValue(subTag);
				} else if(o1 != null && o1 instanceof List && o2 != null && o2 instanceof List ) {
					// Only the first element of each list is compared; an empty list, or a pair of
					// slots of different kinds, compares equal.
					if(((List<?>)o1).size() == 0 || ((List<?>)o2).size() == 0) {               // todo: resolve more than 1 member (merge, sort ?) 
						return 0;
					}
					o1 = ((SpiritDto)((List<?>)o1).get(0)).getDtoValue(subTag);                // List<SpiritDto> to value 
					o2 = ((SpiritDto)((List<?>)o2).get(0)).getDtoValue(subTag);
					
				} else {
					return 0;
				}
			}
		}
		 

		if(o1 == null && o2 == null) return 0;
		// A single null sorts as the smallest value against a number or date; otherwise it becomes
		// the string "0", so it only orders against String values; against other types the pair compares equal.
		if(o1 == null && (o2 instanceof Number || o2 instanceof Date)) return descending ? 1 : -1;
		if(o2 == null && (o1 instanceof Number || o1 instanceof Date)) return descending ? -1 : 1;
		if(o1 == null) o1="0";
		if(o2 == null) o2="0";
			
		int i = 0;
		if(o1 instanceof String && o2 instanceof String) {
			// Upper-casing makes the comparison case-insensitive, so "abc" and "ABC" compare
			// equal.
			i = ((String) o1).toUpperCase().compareTo(((String) o2).toUpperCase());
		} else if (o1 instanceof Date && o2 instanceof Date) {
			i = ((Date)o1).compareTo((Date)o2);
		} else if (o1 instanceof Integer && o2 instanceof Integer) {
			i = ((Integer)o1).compareTo((Integer)o2);
		} else if (o1 instanceof Float && o2 instanceof Float) {
			i = ((Float)o1).compareTo((Float)o2);
		} else if (o1 instanceof Double && o2 instanceof Double) {
			i = ((Double)o1).compareTo((Double)o2);
		} else if (o1 instanceof Map || o2 instanceof Map){
			Object value1 = "";
			Object value2 = "";
			if (o1 != null && o1 instanceof Map){
				value1 = ((Map)o1).get(mapKey);
			}
			if (o2 != null && o2 instanceof Map){
				value2 = ((Map)o2).get(mapKey);
			}
			if (value1 == null){
				value1 = "";
			}
			if (value2 == null){
				value2 = "";
			}
			
			i = new String(""+value1).toUpperCase().compareTo(new String(""+value2).toUpperCase());
		} else if(o1 instanceof List && o2 instanceof List ) {
			if(((List<?>)o1).size() == 0 || ((List<?>)o2).size() == 0) {               // todo: resolve more than 1 member (merge, sort ?) 
				return 0;
			}
			Object value1 = ((List)o1).get(0);
			Object value2 = ((List)o2).get(0);
			if (value1 == null || value2 == null){
				return 0;
			}
			i = new String(""+value1).toUpperCase().compareTo(new String(""+value2).toUpperCase());
		} else {
			return 0;
		}

		// Example: "a" against "b" gives a negative value; when descending it becomes positive, so
		// "b" sorts first.
		if(descending == true) {
			i = i * (-1);
		}
		return i;
	}
	
}
