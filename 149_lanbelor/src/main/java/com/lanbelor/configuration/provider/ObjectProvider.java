package com.lanbelor.configuration.provider;

import com.lanbelor.configuration.abstrac.ValueProvider;
import com.lanbelor.configuration.manager.ConfigurationManager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the stored configurations of objects, one row each: instance name (the label), DN, object name, instance
 * name, as the configuration tool's actor lists read them.
 */
public class ObjectProvider extends ValueProvider
{
	private final String objects;

	public ObjectProvider()
	{
		this(null);
	}

	/**
	 * @param objects the object names listed when no parameter names them
	 */
	protected ObjectProvider(String objects)
	{
		this.objects = objects;
	}

	public String[][] getLabeledMultiValues()
	{
		return getLabeledMultiValues(objects);
	}

	/**
	 * @param objects the object names, separated by ';' (null: every object)
	 */
	public String[][] getLabeledMultiValues(String objects)
	{
		List<String> names = objects == null ? null : Arrays.asList(objects.split(";"));
		List<String[]> rows = new ArrayList<String[]>();
		try
		{
			for (String[] stored : new ConfigurationManager2().getConfigurationList())
			{
				if (names == null || names.contains(stored[1]))
					rows.add(new String[] { stored[2], stored[0], stored[1], stored[2] });
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rows.toArray(new String[0][]);
	}
}
