package com.lanbelor.gwt.module.documentsearch.base.client.common;

public class UtilDocument
{

	/**
	 * Liefert den Namen der Institution (Teil vor dem ersten '^').
	 *
	 * @param institution
	 * @return
	 * 		Name der Institution, nicht <CODE>null</CODE>.
	 */
	public static String getInstitution(String institution)
	{
		// The result is never null. For example, "Clinic^x" gives "Clinic", and input without '^'
		// is returned whole.
		String inst = "";

		// Pruefe, ob der Parameter null ist
		if (institution == null)
		{
			return inst;
		}

		else if (institution.indexOf("^") != -1)
		{
			int pos = institution.indexOf("^");
		    inst = institution.substring(0, pos);

			return inst;
		}
		else
		{
			inst = institution;
		}

		return inst;
	}

	/**
	 * Erstellt den Namen einer Person nach dem Schema:<br>
	 *  Präfix Nachname Vorname Mittelname Suffix, Grad<br>
	 *
	 * @param person
	 * @return
	 * 		Name der Person, nicht <CODE>null</CODE>.
	 */
	public static String getPersonName(String person)
	{
		String name;
		String tokens[];

		String surname;
		String firstName;
		String middleName;
		String suffix;
		String prefix;
		String degree;

		// Pruefe, ob der Parameter null ist
		if (person == null)
		{
			return "";
		}

		// Nach Komponenten (HL7) zerlegen
		tokens = person.split("\\^");

		// Pruefe, ob tokens uebergeben worden. Wenn nicht, so kann nur der
		// komplette Name zurueckgegeben werden
		if ((tokens == null) ||(tokens.length == 0))
		{
			// split never returns null. A string of only '^' yields zero tokens and is returned as
			// is.
			return person;
		}

		surname = null;
		firstName = null;
		middleName = null;
		suffix = null;
		prefix = null;
		degree = null;

		// Name uebergeben
		if (tokens.length == 1)
		{
			// A name without '^' is returned unchanged.
			return tokens[0];
		}

		// Komponente 1, Nachname
		if (tokens.length >= 2)
		{
			// Component 0 is never part of the name. For example, "123^Doe^John^^^Dr^MD" gives "Dr
			// Doe John, MD".
			surname = tokens[1];
		}

		// Komponente 2, Vorname
		if (tokens.length >= 3)
		{
			firstName = tokens[2];
		}

		// Komponente 3, Mittelname oder inital
		if (tokens.length >= 4)
		{
			middleName = tokens[3];
		}

		// Komponente 4, Suffix
		if (tokens.length >= 5)
		{
			suffix = tokens[4];
		}

		// Komponente 5, Präfix
		if (tokens.length >= 6)
		{
			prefix = tokens[5];
		}

		// Komponente 6, Grad
		if (tokens.length >= 7)
		{
			degree = tokens[6];
		}

		// Komponenten zusammensetzen
		name = "";
		if (prefix != null && prefix.length() != 0)
		{
			name = prefix + " ";
		}
		if (surname != null && surname.length() != 0)
		{
			name = name + surname + " ";
		}
		if (firstName != null && firstName.length() != 0)
		{
			name = name + firstName + " ";
		}
		if (middleName != null && middleName.length() != 0)
		{
			name = name + middleName + " ";
		}
		if (suffix != null && suffix.length() != 0)
		{
			name = name + suffix + " ";
		}
		/*
		 * Berufsbezeichnung
		 */
		if (degree != null && degree.length() != 0)
		{
			if (name.length() != 0)
			{
				// The trailing space is dropped so the comma follows the name directly. If every
				// other part is empty, the result starts with ", ".
				name = name.substring(0, name.length()-1);
			}
			name = name + ", " + degree;
		}

		return name.trim();
	}

	/**
	 * Erstellt ein Ergebnis falls der Parameter <CODE>null</CODE> ist.<Br>
	 * Verwandelt zusätzlich eine String, falls sie folgenden Inhalt besitz:<br>
	 * {@code <What Exactly> ^ ^ Internet ^ <EMAIL ADRESS>}<br /> (teste nur -> contains)<br>
	 * @param inet Internet-Format, der zu überprüfende String
	 * @return Wenn String übergeben wurde, wird bearbeitete String zurück gegeben.
	 * 		   Wenn der Parameter <CODE>null</CODE> ist, wird "" zurück gegeben.
	 */
	public static String getINet(String inet)
	{
		if(inet == null)
			return "";

		if (inet.contains("^^Internet^"))
		{
			// Only the text after the last '^' is kept, so "a^^Internet^b" gives "b".
			inet = inet.substring(inet.lastIndexOf("^")+1, inet.length());
		}

		return inet;
	}

}
