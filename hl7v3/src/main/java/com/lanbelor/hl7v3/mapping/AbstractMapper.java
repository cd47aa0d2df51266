package com.lanbelor.hl7v3.mapping;

import java.util.ArrayList;

import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;
import com.lanbelor.hl7v3.mapping.configuration.MapperConfigurationHolder;

/**
 * Base of the HL7 v2 / v3 mappers.
 */
public abstract class AbstractMapper {

	/**
	 * The configuration used where none is configured: academic degrees as prefixes qualified AC,
	 * no further prefixes taken as degrees.
	 */
	public static HL7v2MapperConfiguration getDefaultMapperConfiguration() {
		return new MapperConfigurationHolder(false, new ArrayList<String>());
	}
}
