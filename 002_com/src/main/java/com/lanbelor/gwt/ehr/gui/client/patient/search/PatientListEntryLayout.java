/*
 * Reads from the portal configuration which patient fields go into each of the nine cells of a
 * list entry's 3x3 data grid. All nine values are loaded once in the constructor and then only
 * returned by getters, so later configuration changes are not picked up. PatientListEntry reads
 * them by column and row when building its grid.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search;

import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;

public class PatientListEntryLayout 
{
  private Configuration portalConfiguration = null;
  
  private String [] c1r1 = null;
  private String [] c1r2 = null;
  private String [] c1r3 = null;
  
  private String [] c2r1 = null;
  private String [] c2r2 = null;
  private String [] c2r3 = null;
  
  private String [] c3r1 = null;
  private String [] c3r2 = null;
  private String [] c3r3 = null;
  
  /**
   * Throws ConfigurationException if any cell cannot be read, so no layout exists with only part
   * of the cells loaded.
   */
  public PatientListEntryLayout(Configuration portalConfiguration) throws ConfigurationException 
  {
    this.portalConfiguration = portalConfiguration;
    // Keys are the section path "Patient Table Data" / "Column N" plus the row name "First Row",
    // "Second Row" or "Third Row". Each value is a list of DTO field names.
    c1r1 = portalConfiguration.getStringMultiValue(new String [] {"Patient Table Data", "Column 1"}, "First Row");
    c1r2 = portalConfiguration.getStringMultiValue(new String [] {"Patient Table Data", "Column 1"}, "Second Row");
    c1r3 = portalConfiguration.getStringMultiValue(new String [] {"Patient Table Data", "Column 1"}, "Third Row");
    
    c2r1 = portalConfiguration.getStringMultiValue(new String [] {"Patient Table Data", "Column 2"}, "First Row");
    c2r2 = portalConfiguration.getStringMultiValue(new String [] {"Patient Table Data", "Column 2"}, "Second Row");
    c2r3 = portalConfiguration.getStringMultiValue(new String [] {"Patient Table Data", "Column 2"}, "Third Row");
    
    c3r1 = portalConfiguration.getStringMultiValue(new String [] {"Patient Table Data", "Column 3"}, "First Row");
    c3r2 = portalConfiguration.getStringMultiValue(new String [] {"Patient Table Data", "Column 3"}, "Second Row");
    c3r3 = portalConfiguration.getStringMultiValue(new String [] {"Patient Table Data", "Column 3"}, "Third Row");    
  }

  /**
   * Also passed to PatientImage, so the image uses the same configuration as the grid.
   */
  public Configuration getConfiguration() {
    return this.portalConfiguration;
  }
  
  /**
   * Returns the stored array itself, not a copy.
   */
  public String [] getColumn1Row1() 
  {
    return c1r1;
  }

  public String [] getColumn1Row2() 
  {
    return c1r2;
  }

  public String [] getColumn1Row3() 
  {
    return c1r3;
  }

  public String [] getColumn2Row1() 
  {
    return c2r1;
  }

  public String [] getColumn2Row2() 
  {
    return c2r2;
  }

  public String [] getColumn2Row3() 
  {
    return c2r3;
  }
  
  public String [] getColumn3Row1() 
  {
    return c3r1;
  }

  public String [] getColumn3Row2() 
  {
    return c3r2;
  }

  public String [] getColumn3Row3() 
  {
    return c3r3;
  }  
}
