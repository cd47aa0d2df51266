package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;

public class EhrDateFormater extends DateFormater {

	/**
	 * Initialisiert das Format für das Umwandeln von Datumsobjekten in Zeichenketten.
	 * 
	 * @param xml_config Konfigurationsinformationen für den Client.
	 */
	public static void initFormat(Configuration xml_config)
	{
		String format = null;

		// Kontext noch nicht gesetzt
		if (xml_config == null)
		{
			dateFormater = DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_LONG);
			return;
		}

		try
		{

			format = xml_config.getStringValue(new String[] { "Client", "Format" }, "Date format");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (format == null || format.trim().length() == 0)
		{
			dateFormater = DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_LONG);
		}
		else
		{
			dateFormater = DateTimeFormat.getFormat(format);
		}
	}

}
