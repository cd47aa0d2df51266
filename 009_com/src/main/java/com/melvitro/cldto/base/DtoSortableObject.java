package com.melvitro.cldto.base;

public interface DtoSortableObject {
	
	// used to sort objects using its dto
	public ClientDtoBase getDto();
	
	/**
	 * Defaults to an empty string for implementations that supply no sort date.
	 */
	public default String getSortDate(){return "";}
}
