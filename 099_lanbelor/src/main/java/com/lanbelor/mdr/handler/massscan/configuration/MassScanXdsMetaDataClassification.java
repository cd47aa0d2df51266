/*
 * Extends an XDS metadata classification entry with a migration option that is read from the same
 * code object and defaults to Y.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.xds.handler.selector.XdsMetaDataClassificationEntry;

import java.util.stream.Stream;

public class MassScanXdsMetaDataClassification extends XdsMetaDataClassificationEntry
{
	private static final long serialVersionUID = 6426553086279899330L;
	
	/**
	 * Stays Y when the constructor gets a null resource, unless the setter changes it later.
	 */
	private ClassificationValidationOption migrationOption = ClassificationValidationOption.Y;


	public MassScanXdsMetaDataClassification(CodeObject resource) throws CodeSystemException
	{
		super(resource);
		if(resource != null)
		{
			String option = resource.getAttrVal("migrationOption", "Y");
			// Matches the attribute, which defaults to "Y", against the option constant names
			// ignoring case, so "y" selects Y. A value that matches no constant throws
			// CodeSystemException and the object is not built.
			migrationOption = Stream.of(ClassificationValidationOption.values()).filter(x -> x.name().equalsIgnoreCase(option)).findAny().orElseThrow(() -> new CodeSystemException("Value, " + option + " , doesn't reference any valid migration option!"));
		}
	}


	public ClassificationValidationOption getMigrationOption()
	{
		return migrationOption;
	}


	public void setMigrationOption(ClassificationValidationOption migrationOption)
	{
		this.migrationOption = migrationOption;
	}

}
