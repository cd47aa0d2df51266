package com.melvitro.dto.filter;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.db.DtoStatement;
import com.melvitro.dto.susi.DtoDSService;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the FilterGroup and OrderBy
 */
public class FilterElement implements Serializable
{
    public boolean isAvoidAutoOrderBy() {
        return avoidAutoOrderBy;
    }

    public void setAvoidAutoOrderBy(boolean avoidAutoOrderBy) {
        this.avoidAutoOrderBy = avoidAutoOrderBy;
    }

    private DTOBaseHandle            DTOHandler     = null;
    private DTOBaseHandle            joinDTOHandler = null;
    private boolean          isJoin         = false;
    private Vector           filterGroups   = new Vector();
    private Vector           filterOrder    = new Vector(); //of FilterOrder
    private Vector           filterValueRelation   = new Vector();
    private static final String OR_RELATION      = "OR";
    private static final String AND_RELATION     = "AND";
    private Vector           groupByFields   = new Vector();

    private boolean isDistinct          = false;
    private boolean avoidAutoOrderBy    = false;

    private DtoDSService dsService;

    /**
     * Function: constuctor
     * Description: intialize the class data members with value
     * @param dsService DtoDSService
     * @param handler DTOBaseHandle
     * @param joinDtoHandle DTOBaseHandle
     */
    FilterElement(DtoDSService dsService, DTOBaseHandle handler, DTOBaseHandle joinDtoHandle)
    {
       this.DTOHandler = handler;
       this.dsService = dsService;
       this.joinDTOHandler = joinDtoHandle;
       this.isJoin = joinDtoHandle != null;
    }

    /**
     * Function: setDistinctField
     * Description: adds the field to the temporary return fields and marks the select as distinct
     * @param int
     */

   public void setDistinctField(int field) throws Exception
   {
	   this.DTOHandler.addWithoutPKToTmpReturnFields(field);
      isDistinct = true;
   }

   public boolean isDistinct()
   {
      return isDistinct;
   }

   /**
    * Function: createANDFilterGroup
    * Description: 1. Creates a filter group 2. Sets the Filter value to the filter group
    * 3. adds the filter group to the vector 4. Adds the filter value relation to the vector
    * @param FilterValue
    * @return FilterGroup
    */
   public FilterGroup createANDFilterGroup(FilterValue fv)
   {
      FilterGroup grp = new FilterGroup(dsService, fv);
      filterGroups.addElement(grp);
      filterValueRelation.addElement(this.AND_RELATION);
      return grp;
   }

   /**
    * Function: createORFilterGroup
    * Description: 1. adds the filter group to the vector 2. Adds the filter value relation
    * to the vector
    * @param FilterGroup
    */
   public void createORFilterGroup(FilterGroup grp)
   {
   	  filterGroups.addElement(grp);
      filterValueRelation.addElement(this.OR_RELATION);
   }

   public void createANDFilterGroup(FilterGroup grp)
   {
      filterGroups.addElement(grp);
      filterValueRelation.addElement(this.AND_RELATION);
   }


   /**
    * Function: createORFilterGroup
    * Description: 1. Creates a filter group 2. Sets the Filter value to the filter group
    * 3. adds the filter group to the vector 4. Adds the filter value relation to the vector
    * @param FilterValue
    * @return FilterGroup
    */
   public FilterGroup createORFilterGroup(FilterValue fv)
   {
      FilterGroup grp = new FilterGroup(dsService, fv);
      filterGroups.addElement(grp);
      filterValueRelation.addElement(this.OR_RELATION);
      return grp;
   }

   /**
    * Function: getFilterOrders
    * Description: returns the FilterOrder objects
    * @param
    * @return Enumeration
    */
   public Enumeration getFilterOrders()
   {
      return filterOrder.elements();
   }

   /**
    * Function: isOrderBy
    * Description: returns the if OrderBy is set or not;
    * @param
    * @return boolean
    */
   public boolean isOrderBy()
   {
      return (filterOrder.size() > 0);
   }

   /**
    * Function: createOrderBy
    * Description: 1. creates the filter order object 2. sets the filter order object
    * properties like isASC and it's column 3. Add the filter order object to thee vector
    * of FilterOrder
    * @param int ,boolean ,string  
    */
   public void createOrderBy(int field, boolean isASC, String asXy)
   {
      FilterOrder fo = new FilterOrder(field, isASC, asXy);
      filterOrder.addElement(fo);
   }

   public void createOrderBy(int field, boolean isASC)
   {
      Object[] def = DTOHandler.getFields();
      String name = ((DTOFieldDef)def[field]).getDbname();
      createOrderBy(field, isASC, name);
   }


  public void addGroupBy(int field)
  {
    groupByFields.add(DTOHandler.getFieldDef(field));
  }

   public Vector<DTOFieldDef> getGroupBys()
   {
       return groupByFields;
   }

  public void fillupValues(Vector values)
  {
    Enumeration en = filterGroups.elements();
    while (en.hasMoreElements())
    {
      FilterGroup fg = (FilterGroup)en.nextElement();
      fg.fillupValues(values);
    }
  }
  /**
   * Function: getDTOBaseUtil
   * Description: returns the reference of the DTOHandle object
   * @param
   * @return DTOHandle
   */
  public DTOBaseHandle getDTOBaseUtil()
  {
     return this.DTOHandler;
  }

  public DTOBaseHandle getJOINDTOBaseUtil()
  {
     return this.joinDTOHandler;
  }


   /**
    * Function: getPrintableTableName
    * Description: returns the name of the table
    * @param
    * @return String
    */
   public String getPrintableTableName()
   {
      return this.DTOHandler.getName();
   }

   /**
    * Function: getTableName
    * Description: returns the name of the table
    * @param
    * @return String
    */
   public String getTableName()
   {
      return this.DTOHandler.getDbtable(dsService);
   }


   /**
    * Function: fetchColumns
    * Description: returns all the fields of the table . it check whether the field dbname
    * is null or not . where it is null it avoids it
    * @param String prefix
    */
   public StringBuffer fetchColumns(String prefix, boolean printable, int[] lastJdbcStartPos)
   {
      StringBuffer sb = new StringBuffer();
      Object[] def = this.DTOHandler.getTmpReturnFields();

      int len = def.length;
      int jdbcCnt = 0;
      for(int i=0;i<len;i++)
      {
         String name = ((DTOFieldDef)def[i]).getDbname();
         boolean isUpperSelectField = this.DTOHandler.isUpperSelectField(""+((DTOFieldDef)def[i]).getIndex());
         if(name == null || name.length() == 0)
            continue;
         jdbcCnt++;
         if (printable)
         {
             if (!isUpperSelectField)
                 sb.append(((DTOFieldDef)def[i]).getName());
             else
                 sb.append("UPPER(" + ((DTOFieldDef)def[i]).getName() + ")");
         }
         else
         {
             if (!isUpperSelectField)
                 sb.append(prefix + name);
             else
                 sb.append("UPPER(" + prefix + name + ")");
         }
         sb.append(",");
      }
      int index = sb.lastIndexOf(",");
      sb.setCharAt(index, ' ');
      this.DTOHandler.setStartPos(lastJdbcStartPos[0]);
      lastJdbcStartPos[0] += jdbcCnt;
      return sb;
   }
    
   /**
    * Function: createSQL
    * Description: Create the intermediate SQL 
    * @param StringBuffer
    * @return boolean 
    */    
   public boolean createSQL(StringBuffer sb, boolean printable)
   {
	  boolean escaped = false;  
      Enumeration en = filterGroups.elements();
      int i = 0;
      while(en.hasMoreElements())
      {
         FilterGroup fg = (FilterGroup)en.nextElement();
         if(printable)
            fg.createSQL(DTOHandler, sb, getPrintableTableName(), printable);
         else
            fg.createSQL(DTOHandler, sb, getTableName(), printable);
		 if (!escaped)
		 	escaped = fg.isFilterValueEscaped();            
         if(en.hasMoreElements())
            sb.append((String)filterValueRelation.elementAt(++i));
      }
      return escaped;
   }

   /**
    * Function: appendValuesToStmt
    * Description: appends the filter values to the statement by calling in turn to all
    * FilterGroup and its condition values
    * @param DtoStatement stmt, int valueCnt
    */
   public int appendValuesToStmt(DtoStatement stmt, int valueCnt) throws SQLException
   {
      Enumeration en = filterGroups.elements();
      while(en.hasMoreElements())
      {
         FilterGroup fg = (FilterGroup)en.nextElement();
         valueCnt = fg.appendValuesToStmt(this.DTOHandler, stmt, valueCnt);
      }
      return valueCnt;
   }

   /**
    * Function: clearFilterElement
    * Description: clears the filter groups, orders and relations
    */
   public void clearFilterElement()
   {
      filterGroups.clear();
      filterOrder.clear();
      filterValueRelation.clear();
   }

   public int getStartCnt()
   {
      return DTOHandler.getStartPos();
   }

   public void setStartCnt(int startCnt)
   {
      DTOHandler.setStartPos(startCnt);
   }

   public boolean isJoin()
   {
      return isJoin;
   }

   public void setJoin(boolean isJoin)
   {
      this.isJoin = isJoin;
   }

}
