/*
 * Sets the shared DateFormater.dateFormater from the configuration's Client/Format entry. It falls
 * back to DATE_LONG when no configuration is given, the lookup throws, or the value is blank.
 */
package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;

public class FormsDateFormater extends DateFormater
{
	public static void initFormat(Configuration xml_config)
	{
		if (xml_config == null)
		{
			DateFormater.dateFormater = DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_LONG);
			return;
		}

		String format = null;
		try
		{
			format = xml_config.getStringValue(new String[] {"Client", "Format"}, "Date format");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Whitespace-only values such as "  " count as blank.
		if (format == null || format.trim().length() == 0)
			DateFormater.dateFormater = DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_LONG);
		else
			DateFormater.dateFormater = DateTimeFormat.getFormat(format);
	}
}
