/*
 * Base for sources of choice values given as label pairs; the plain-value getters return null
 * unless a subclass overrides them.
 */
package com.lanbelor.configuration.abstrac;

public abstract class ValueProvider
{
  public abstract String[][] getLabeledMultiValues();
  
  public abstract String[][] getLabeledMultiValues(String lang);
  
  public String[] getMultiValues()
  {
    return null;
  }
  
  public String[] getMultiValues(String lang)
  {
    return null;
  }
  
  /**
   * Pairs each value with itself as its label, e.g. {"x","y"} becomes {{"x","x"},{"y","y"}}.
   */
  public String[][] toLabeledMultiValues(String[] multi_values)
  {
    String[][] labeled_multi_values = new String[multi_values.length][2];
    for ( int i = 0; i < multi_values.length; i++ )
    {
      labeled_multi_values[i][0] = multi_values[i];
      labeled_multi_values[i][1] = multi_values[i];
    }
    
    return labeled_multi_values;
  }
}
