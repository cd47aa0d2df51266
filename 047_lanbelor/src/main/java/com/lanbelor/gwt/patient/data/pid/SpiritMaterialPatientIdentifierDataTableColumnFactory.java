/*
 * Builds table columns that show the fields of a PatientIdentifierWrapper's PID, one column per
 * known key. createColumn maps a key to an anonymous SpiritMaterialTextColumn whose getValue reads
 * one field, and returns null for an unknown key. createColumns returns only the columns whose
 * configured PidDataField is active, in configuration order. createAllColumns returns all six
 * columns in a fixed order and fills listColumnActive with one flag per column. The domain column
 * reads patientIdDataConfig each time a row is rendered.
 */
package com.lanbelor.gwt.patient.data.pid;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientIdData;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PidDataField;
import com.lanbelor.gwt.patient.data.UtilPatientData;

import java.util.ArrayList;
import java.util.List;

public class SpiritMaterialPatientIdentifierDataTableColumnFactory
{
	protected PatientIdData patientIdDataConfig = null;
	/**
	 * Holds one flag per column, in createAllColumns' key order. A key with no matching config
	 * field stays true. It is null until createAllColumns runs with a non-null config.
	 */
	protected ArrayList<Boolean> listColumnActive = null;

	/**
	 * Constructor
	 * @param patientIdDataConfig
	 */
	public SpiritMaterialPatientIdentifierDataTableColumnFactory(PatientIdData patientIdDataConfig)
	{
		this.patientIdDataConfig = patientIdDataConfig;
	}

	/**
	 * Creates columns to display on table according to config
	 * @return
	 */
	public List<SpiritMaterialTextColumn<PatientIdentifierWrapper>> createColumns()
	{
		List<SpiritMaterialTextColumn<PatientIdentifierWrapper>> listColumns = new ArrayList<SpiritMaterialTextColumn<PatientIdentifierWrapper>>();

		// With no configuration no column is created, so the result is an empty list rather than
		// every column.
		if(patientIdDataConfig!=null)
		{
			for(PidDataField currentDataField : patientIdDataConfig.getPidDataFields().getPidDataFields())
			{
				if(currentDataField.isActive())
				{
					// A configured key that createColumn does not know yields null and is skipped
					// by the next line.
					SpiritMaterialTextColumn<PatientIdentifierWrapper> columnToAdd = createColumn(currentDataField.getKey());
					if(columnToAdd!=null) listColumns.add(columnToAdd);
				}
			}
		}

		return listColumns;
	}

	/**
	 * Creates all columns
	 * Allows to hide the columns not configured to be displayed
	 * @return
	 */
	public List<SpiritMaterialTextColumn<PatientIdentifierWrapper>> createAllColumns()
	{
		List<SpiritMaterialTextColumn<PatientIdentifierWrapper>> listColumns = new ArrayList<SpiritMaterialTextColumn<PatientIdentifierWrapper>>();

		// This order fixes both the column order and the index of each flag in listColumnActive,
		// so the two lists stay aligned.
		ArrayList<String> listColumnKey = new ArrayList<String>();
		listColumnKey.add("id");
		listColumnKey.add("idType");
		listColumnKey.add("domain");
		listColumnKey.add("domainType");
		listColumnKey.add("domainNamespace");
		listColumnKey.add("pidType");

		for(String currentColumnKey : listColumnKey)
		{
			SpiritMaterialTextColumn<PatientIdentifierWrapper> columnToAdd = createColumn(currentColumnKey);
			if(columnToAdd!=null) listColumns.add(columnToAdd);
		}

		if(patientIdDataConfig!=null)
		{
			listColumnActive = new ArrayList<Boolean>();
			for(String currentColumnKey : listColumnKey)
			{
				boolean columnActive = true;

				for(PidDataField currentDataField : patientIdDataConfig.getPidDataFields().getPidDataFields())
				{
					//--- Check visibility
					if(!currentColumnKey.equals(currentDataField.getKey())) continue;
					// Only the first field with a matching key decides. If "domain" is configured
					// inactive, its flag is false, while a key with no config field keeps true.
					if(!currentDataField.isActive()) columnActive = false;
					break;
				}

				listColumnActive.add(columnActive);
			}
		}

		return listColumns;
	}

	/**
	 * Creates column
	 * @param columnId
	 * @return
	 */
	public SpiritMaterialTextColumn<PatientIdentifierWrapper> createColumn(String columnId)
	{
		SpiritMaterialTextColumn<PatientIdentifierWrapper> column = null;

		// A null columnId makes the string switch throw NullPointerException. A key with no case
		// leaves column null.
		switch(columnId)
		{
			case "id":
			{
				// The constructor argument is the language key; onLanguageChange later replaces
				// the fixed name set below with the translated text.
				column = new SpiritMaterialTextColumn<PatientIdentifierWrapper>("patient.identifier.id")
				{
					@Override
					public String getValue(PatientIdentifierWrapper data)
					{
						// Requires data and its PID to be non-null; unlike the domain column, this
						// column has no null check.
						return data.getPid().getPatientID();
					}
				};

				//--- Temporary set the name
				column.setName("PatientId");
				break;
			}

			case "idType":
			{
				column = new SpiritMaterialTextColumn<PatientIdentifierWrapper>("patient.identifier.id.type")
				{
					@Override
					public String getValue(PatientIdentifierWrapper data)
					{
						return data.getPid().getPatientIDType();
					}
				};

				//--- Temporary set the name
				column.setName("PatientId Type");
				break;
			}

			case "domain":
			{
				column = new SpiritMaterialTextColumn<PatientIdentifierWrapper>("patient.identifier.domain")
				{
					@Override
					public String getValue(PatientIdentifierWrapper data)
					{
						String rowText = "N/A";
						// If the wrapper, its PID or its domain is missing, the cell shows "N/A".
						if(data!=null && data.getPid()!=null	&& data.getPid().getDomain()!=null)
						{
							// Looks the domain up in the configuration by its universal ID. A
							// match with display "A" and domain "B" renders "A (B)"; with no match
							// the raw universal ID is shown.
							Domain domain = UtilPatientData.getDomainById(patientIdDataConfig, data.getPid().getDomain().getAuthUniversalID());
							if(domain!=null)
								rowText = domain.display() + " (" + domain.domain() + ")";
							else
								rowText = data.getPid().getDomain().getAuthUniversalID();
						}

						return rowText;
					}
				};

				//--- Temporary set the name
				column.setName("Domain");
				break;
			}

			case "domainType":
			{
				column = new SpiritMaterialTextColumn<PatientIdentifierWrapper>("patient.identifier.domain.type")
				{
					@Override
					public String getValue(PatientIdentifierWrapper data)
					{
						// Returns null, not a placeholder text, when the PID has no domain.
						return data.getPid().getDomain() != null ? data.getPid().getDomain().getAuthUniversalIDType() : null;
					}
				};

				//--- Temporary set the name
				column.setName("Domain Type");
				break;
			}

			case "domainNamespace":
			{
				column = new SpiritMaterialTextColumn<PatientIdentifierWrapper>("patient.identifier.domain.namespace")
				{
					@Override
					public String getValue(PatientIdentifierWrapper data)
					{
						// A missing domain or a missing namespace renders as "no value".
						if (data.getPid().getDomain() != null && data.getPid().getDomain().getAuthNamespaceID() != null)
							return data.getPid().getDomain().getAuthNamespaceID();
						else
							return "no value";
					}
				};

				//--- Temporary set the name
				column.setName("Namespace");
				break;
			}

			case "pidType":
			{
				column = new SpiritMaterialTextColumn<PatientIdentifierWrapper>("patient.identifier.pid.type")
				{
					@Override
					public String getValue(PatientIdentifierWrapper data)
					{
						// Concatenation with an empty string turns the value into text; a null
						// value would render as "null".
						return data.getPid().getEhrPIDType() + "";
					}
				};

				//--- Temporary set the name
				column.setName("EhrPidType");
				break;
			}
		}

		return column;
	}

	/**
	 * @return the listColumnActive
	 */
	public ArrayList<Boolean> getListColumnActive()
	{
		// Returns the field itself, not a copy.
		return listColumnActive;
	}
}
