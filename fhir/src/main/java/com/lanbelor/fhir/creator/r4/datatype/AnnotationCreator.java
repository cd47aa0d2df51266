package com.lanbelor.fhir.creator.r4.datatype;

import java.util.Date;

import org.hl7.fhir.r4.model.Annotation;
import org.hl7.fhir.r4.model.StringType;

/**
 * Creates R4 Annotations (notes).
 */
public class AnnotationCreator
{
	/**
	 * A note with its text; the author (as string) and time when given.
	 */
	public static Annotation createAnnotation(String author, String text, Date time)
	{
		Annotation a = new Annotation();
		if (author != null) a.setAuthor(new StringType(author));
		a.setText(text);
		if (time != null) a.setTime(time);
		return a;
	}
}
