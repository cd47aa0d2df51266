package com.melvitro.dto.filter;

import java.io.Serializable;

/**
 * This Class is a data object for filtering a ResultSet. It is used for sorting a ResultSet
 */
public class FilterOrder implements Serializable
{
   private int field = 0;
   private String dbname = "";
   private boolean isASC = true;

   public int getField()
   {
      return field;
   }

   public void setField(int field)
   {
      this.field = field;
   }

   public boolean isASC()
   {
      return isASC;
   }

   public void setASC(boolean isASC)
   {
      this.isASC = isASC;
   }

    public FilterOrder(int field, boolean isASC, String dbname)
    {
        this.setASC(isASC);
        this.setField(field);
        this.setDbname(dbname);
    }

    public String getDbname() {
        return dbname;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

}
