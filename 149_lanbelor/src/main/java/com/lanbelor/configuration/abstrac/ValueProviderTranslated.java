package com.lanbelor.configuration.abstrac;

/**
 * A value provider whose labels are translated: the values for a parameter in a language (null: the
 * code system's default language).
 */
public abstract class ValueProviderTranslated extends MultiValueClass
{
  public abstract String[][] getLabeledMultiValues(String parameter, String selectedLanguage);
}
