/*
 * Builds a parenthesised SQL condition from an ordered list that mixes FilterValue conditions and
 * nested FilterGroup objects, joined by AND/OR relations kept in a parallel list. Values and
 * groups are added through the set methods. createSQL then renders the list, recursing into nested
 * groups, either as printable text with inlined values or as JDBC SQL with ? placeholders.
 * appendValuesToStmt and fillupValues walk the same list in the same depth-first order, so bound
 * parameters line up with the placeholders createSQL wrote. FilterElement joins several groups and
 * reads isFilterValueEscaped after rendering.
 */
package com.melvitro.dto.filter;

import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.db.DtoStatement;
import com.melvitro.dto.susi.DtoDSService;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A FilterGroup object. Holds the Filter Values and subGroups of Filter Values
 */
public class FilterGroup implements Serializable
{
  private static final String       OR_RELATION      = "OR";
  private static final String       AND_RELATION     = "AND";
  private DtoDSService dsCfg = null;

  /**
   * Holds FilterValue and FilterGroup objects in insertion order; rendering, value collection and
   * parameter binding all follow this order.
   */
  private Vector filterValues = new Vector();
  /**
   * The relation at index k is written after the element at position k+1, so it joins that element
   * to the next one; e.g. a group built with value a, then setORValue(b), holds relations [OR] and
   * renders (a OR b).
   */
  private Vector filterValueRelation    = new Vector();

  FilterGroup(DtoDSService dsCfg)
  {
      this.dsCfg = dsCfg;
  }

  FilterGroup(DtoDSService dsCfg, FilterValue fv)
  {
      this.dsCfg = dsCfg;
      _setValue(fv);
  }

  public void setORValue(FilterValue fv)
  {
    _setValue(fv);
   	filterValueRelation.addElement(this.OR_RELATION);
  }

  public void setANDValue(FilterValue fv)
  {
    _setValue(fv);
   	filterValueRelation.addElement(this.AND_RELATION);
  }

  public void setValue(FilterValue fv)
  {
      _setValue(fv);
  }

  public void setORGroup(FilterGroup fg)
  {
    _setGroup(fg);
  	filterValueRelation.addElement(this.OR_RELATION);
  }

  public void setANDGroup(FilterGroup fg)
  {
    _setGroup(fg);
    filterValueRelation.addElement(this.AND_RELATION);
  }

  public void setGroup(FilterGroup fg)
  {
    _setGroup(fg);
  }

  private boolean filterValueEscaped = false;
  private boolean needEscape = false;

  /**
   * The value is handed this group through escapeValue before it is stored, so its escaping is
   * settled before any SQL is rendered.
   */
  private void _setValue(FilterValue fv)
  {
    fv.escapeValue(this);
   	filterValues.addElement(fv);
  }

  private void _setGroup(FilterGroup fg)
  {
    filterValues.addElement(fg);
  }

  public void createSQL(DTOBaseHandle DTOHandler, StringBuffer sb, String tableName, boolean printable)
  {
    sb.append("(");
    // i is the 1-based position of the current element; it selects both that element and the
    // relation written after it.
    int i =1;
    Enumeration en = filterValues.elements();
    while(en.hasMoreElements())
    {
      Object filterobject = en.nextElement();
      if(filterobject instanceof FilterGroup)
      {
        StringBuffer bufferGroup = new StringBuffer();
        ((FilterGroup)filterobject).createSQL(DTOHandler, bufferGroup, tableName,printable);
        sb.append(bufferGroup.toString());
      }
      else if(filterobject instanceof FilterValue) //It is a normal FilterValue
      {
         // Same object as filterobject, because i tracks the enumeration position.
         FilterValue fv = (FilterValue)filterValues.elementAt(i-1);

          // Printable text inlines every value for display; otherwise IN, IS and inner-select
          // values are written into the SQL itself, and all other values become a ? placeholder
          // followed by the data source's escape clause when the value's escaping was done.
          if (printable)
          {
              String escStr = "";
              if (fv.getEscapeStringHolder() != null && fv.getEscapeStringHolder().isEscapeDone())
                  escStr = dsCfg.specialize().getEscapeChar(fv.isLikeFilterValue());
              // IS values are inlined without quotes, all other printable values inside single
              // quotes.
              if (fv.getOperator().equals("IS"))
                  sb.append(fv.getPrintableColumnDBName(DTOHandler) + " " + fv.getOperator() + " " + fv.getValue() + " " + escStr);
              else
                  sb.append(fv.getPrintableColumnDBName(DTOHandler) + " " + fv.getOperator() + " '" + fv.getValue() + "' " + escStr);

          }
          else if (fv.getOperator().equals("IN"))
            sb.append(fv.getColumnDBName(DTOHandler, dsCfg) + " " + fv.getOperator() + " " + fv.getValue() );
          else if (fv.getOperator().equals("IS"))
             sb.append(fv.getColumnDBName(DTOHandler, dsCfg) + " " + fv.getOperator() + " " + fv.getValue() );
          else if(fv.isInnerSelect())
            sb.append(fv.getColumnDBName(DTOHandler, dsCfg) + " " + fv.getOperator() + " " + fv.getValueForInnerSql(DTOHandler, dsCfg) +"  ");
          else
            sb.append(fv.getColumnDBName(DTOHandler, dsCfg) + " " + fv.getOperator() + " ? "
                + (fv.getEscapeStringHolder() != null && fv.getEscapeStringHolder().isEscapeDone()
                   ? dsCfg.specialize().getEscapeChar(fv.isLikeFilterValue()) + " " : ""));
      }
      // A relation is appended only if one was recorded for this position.
      if(filterValueRelation.size() >= i)
        sb.append(" " + (String)filterValueRelation.elementAt(i-1) + " ");
      i++;
    }
    sb.append(")");
  }
  
  public void fillupValues(Vector values)
  {
      fillValues(values, filterValues);
  }

  private void fillValues(Vector values,Vector fiterVal)
  {
      Enumeration en = fiterVal.elements();
      while(en.hasMoreElements())
      {
          Object obj = en.nextElement();
          if(obj instanceof FilterValue)
          {
              FilterValue fv = (FilterValue)obj;
              values.addElement(fv.getValue());
          }
          else if(obj instanceof FilterGroup)
          {
              // Nested groups are flattened into the same values list, depth first.
              fillValues(values, ((FilterGroup)obj).filterValues);
          }
      }
  }

  public int appendValuesToStmt(DTOBaseHandle DTOHandler, DtoStatement stmt, int valueCnt) throws SQLException
  {
    return _appendValuesToStmt(DTOHandler,stmt, valueCnt, this.filterValues);
   
  }

  private int _appendValuesToStmt(DTOBaseHandle DTOHandler, DtoStatement stmt, int valueCnt, Vector filterVal) throws SQLException
  {
      Enumeration en = filterVal.elements();
      while(en.hasMoreElements())
      {
          Object obj = en.nextElement();
        if(obj instanceof FilterValue)
        {
          // valueCnt is the parameter index: it is raised before binding and lowered again when
          // setValueToStmt reports false, so the next value reuses that index; e.g. starting at 2,
          // a bound value uses 3, while an unbound one leaves the count at 2.
          valueCnt++;
          FilterValue fv = (FilterValue)obj;
          boolean lastDone = fv. setValueToStmt(DTOHandler, stmt, valueCnt);
          if (!lastDone)
              valueCnt--;
        }
        else if(obj instanceof FilterGroup)
        {
          // Recursing here keeps the same depth-first order that createSQL used for its
          // placeholders.
          valueCnt = _appendValuesToStmt(DTOHandler, stmt, valueCnt, ((FilterGroup)obj).filterValues);
        }
      }
      return valueCnt;
  }
  /**
    * @return Returns the filterValueEscaped.
    */
   public boolean isFilterValueEscaped() {
       return filterValueEscaped;
   }
   /**
    * @param filterValueEscaped The filterValueEscaped to set.
    */
   public void setFilterValueEscaped(boolean filterValueEscaped) {
       this.filterValueEscaped = filterValueEscaped;
   }

    public DtoDSService getDsCfg()
    {
        return dsCfg;
    }
}
