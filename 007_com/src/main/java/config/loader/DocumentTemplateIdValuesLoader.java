/*
 * Supplies a fixed list of labelled document template ids by overriding the values-loader hook of
 * EhrBaseTemplateValuesLoader. Its single method builds a fresh 29-by-2 string array on every call
 * and returns it in the order written. Each row pairs a display label in column 0 with a dotted
 * template id in column 1.
 */
package config.loader;

import com.lanbelor.ehr.base.config.EhrBaseTemplateValuesLoader;

/**
 * <default-title>Document Template Id Values</default-title>
 */

public class DocumentTemplateIdValuesLoader extends EhrBaseTemplateValuesLoader {

   /**
    * Each row is one choice: index 0 holds the label text and index 1 holds the id value. Callers
    * get a new array on each call, so changing one does not affect later calls.
    */
   @Override
   public String[][] getLabeledMultiValues() {

      // The row count 29 must equal the highest row index plus one. Writing a row at index 29
      // without raising the count throws ArrayIndexOutOfBoundsException, and a row left unwritten
      // comes back as two nulls.
      String[][] objValueArray = new String[29][2];

      // Rows are filled in pairs, label first and then id. The ids are kept exactly as written, so
      // editing a single digit or dot gives a different stored value.
      objValueArray[0][0] = "Laboratory Report";
      objValueArray[0][1] = "1.3.6.1.4.1.19376.1.3.3";
      objValueArray[1][0] = "XDSMS Referral Summary";
      objValueArray[1][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.3";
      objValueArray[2][0] = "XDSMS Discharge Summary";
      objValueArray[2][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.4";
      objValueArray[3][0] = "XPHR Extract";
      objValueArray[3][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.5";
      objValueArray[4][0] = "XPHR Update";
      objValueArray[4][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.6";
      objValueArray[5][0] = "BPPC with no scanned document";
      objValueArray[5][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.7";
      objValueArray[6][0] = "Triage Note";
      objValueArray[6][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.13.1.1";
      objValueArray[7][0] = "Nursing Note";
      objValueArray[7][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.13.1.2";
      objValueArray[8][0] = "Composite Triage and Nursing Note";
      objValueArray[8][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.13.1.3";
      objValueArray[9][0] = "ED Physician Note";
      objValueArray[9][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.13.1.4";
      objValueArray[10][0] = "Immunization Content";
      objValueArray[10][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.18.1.2";
      objValueArray[11][0] = "Clinical Research Document";
      objValueArray[11][1] = "1.3.6.1.4.1.19376.1.7.3.1.1.10";
      objValueArray[12][0] = "Drug Safety Content";
      objValueArray[12][1] = "1.3.6.1.4.1.19376.1.7.3.1.1.11";
      objValueArray[13][0] = "Physician Reporting to Public Health";
      objValueArray[13][1] = "1.3.6.1.4.1.19376.1.7.3.1.1.14.1";
      // These two rows use ids under a different dotted root than the rows around them and differ
      // only in their final component.
      objValueArray[14][0] = "Albania Outpatient Visit Summary";
      objValueArray[14][1] = "1.2.40.0.13.1.1.10.0.1.4.20150316122817782.32768";
      objValueArray[15][0] = "Albania Patient Visit Document";
      objValueArray[15][1] = "1.2.40.0.13.1.1.10.0.1.4.20150316122817782.32769";
      objValueArray[16][0] = "Pharmacy Prescription";
      objValueArray[16][1] = "1.3.6.1.4.1.19376.1.9.1.1.1";
      objValueArray[17][0] = "Pharmacy Dispensation";
      objValueArray[17][1] = "1.3.6.1.4.1.19376.1.9.1.1.3";
      objValueArray[18][0] = "Pharmaceutical Advice";
      objValueArray[18][1] = "1.3.6.1.4.1.19376.1.9.1.1.2";
      objValueArray[19][0] = "ED Referral Summary";
      objValueArray[19][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.10";
      objValueArray[20][0] = "XPHR Extract";
      objValueArray[20][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.5";
      objValueArray[21][0] = "XPHR Update";
      objValueArray[21][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.6";
      objValueArray[22][0] = "Labor and Delivery History and Physical";
      objValueArray[22][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.21.1.1";
      objValueArray[23][0] = "Labor and Delivery Summary";
      objValueArray[23][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.21.1.2";
      objValueArray[24][0] = "Maternal Discharge Summary";
      objValueArray[24][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.21.1.3";
      objValueArray[25][0] = "Antepartum History and Physical";
      objValueArray[25][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.16.1.1";
      objValueArray[26][0] = "Antepartum Summary";
      objValueArray[26][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.11.2";
      objValueArray[27][0] = "Antepartum Laboratory";
      objValueArray[27][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.16.1.2";
      objValueArray[28][0] = "Antepartum Education";
      objValueArray[28][1] = "1.3.6.1.4.1.19376.1.5.3.1.1.16.1.3";
      // The array is returned with its rows in index order, not sorted by label or id.
      return objValueArray;
   }

} // end class DocumentTemplateIdValuesLoader.java
