package com.melvitro.dto.base;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.susi.DtoDSService;

import java.util.HashMap;
import java.util.Vector;

/**
 *  Hold you the key structure which Primary and Foreign-Keys are used and links to dtoDef's
 */
public class DtoKeyHolder
{

  /**
   * Maps are static and shared by the whole JVM; all access goes through the single instance.
   */
  private static HashMap mapPrimary=new HashMap();/** Primary key and dtoDef from the DtoBase */
  private static HashMap mapForeign=new HashMap();/** Foreign key and dtoDef from the DtoBase */
  private static HashMap mapParentForeign=new HashMap();/** ParentForeign DefinitionList */
  private static HashMap mapEquals=new HashMap();/**to equals dtoDef's*/
  private static DtoKeyHolder dtoKeyHolder = new DtoKeyHolder();

  private DtoKeyHolder()
  {
  }

  public static DtoKeyHolder getInstance()
  {
    return dtoKeyHolder;
  }

  /**
   * add a PrimarKey
   * @param dtoDict DtoName
   * @param dtoDef Primary-Key
   */
  public void addPrimary(String dtoDict, DTOFieldDef dtoDef)
  {
    // mapEquals records dict plus field name so the same primary key is only added once.
    if (!mapEquals.containsKey("primary" + dtoDict + dtoDef.getName()))
    {
      if (mapPrimary.containsKey(dtoDict))
      {
        ((Vector) mapPrimary.get(dtoDict)).addElement(dtoDef);
      } else
      {
        final Vector vec = new Vector();
        vec.addElement(dtoDef);
        mapPrimary.put(dtoDict, vec);
      }
      // Keyed as "dtoName.fieldName", the same form getForeign entries refer to in
      // getWhereExtendFor.
      mapParentForeign.put(dtoDict + "." + dtoDef.getName(), dtoDef);
      mapEquals.put("primary" + dtoDict + dtoDef.getName(), "");
    }
  }


  /**
   * Shared empty result; callers must not add to it, or every dict without keys would see the
   * additions.
   */
  private static final Vector emptyPKList = new Vector();
  
  /**
   * return the primary keyList
   * @param dtoDict dtoName
   * @return a vector with primary keys
   */
  public Vector getPrimary(String dtoDict)
  {
  Vector pks=(Vector) mapPrimary.get(dtoDict);
  if (pks == null){
    return emptyPKList;
  }else{
    return pks;
  }
  }

  /**
   * generates the join condition of all foreign key links between the given dto's
   * @param vec the DTOBaseHandles of the dto's
   * @param fAddTableName true: use dto and field names, false: use db table and column names
   * @return the conditions joined by " AND "
   */
  public String getWhereExtendFor(Vector vec, boolean fAddTableName,DtoDSService dtoDSService)
  {
    final HashMap map=new HashMap();
    int i,x;
    DTOBaseHandle dtoDef;
    //generate Table HashMap for fast Table detection
    for (i=0; i<vec.size(); i++)
    {
      dtoDef=(DTOBaseHandle)vec.elementAt(i);
      String dbTab=dtoDef.getDbtable(dtoDSService);
      // A virtual table name takes priority over the data source table.
      if(dtoDef.getVirtDbtable()!=null)dbTab =dtoDef.getVirtDbtable();//prio 1 virtDB table
      map.put(dtoDef.getName(),dbTab);
    }
    final StringBuffer s=new StringBuffer();
    //go this dto by this dto and check Foreign Key table and check this table in list
    for (i=0; i<vec.size(); i++)
    {
      dtoDef=(DTOBaseHandle)vec.elementAt(i);
      String dtoName=dtoDef.getName();
      // Aktuelle Tabelle
      String dbTabName=dtoDef.getDbtable(dtoDSService);
      if(dtoDef.getVirtDbtable()!=null)dbTabName =dtoDef.getVirtDbtable();//prio 1 virtDB table
      //Holen der Verküpfungfelder
      Vector vecForeign=getForeign(dtoName);
      for (x=0; vecForeign!=null && x<vecForeign.size(); x++)
      {
        //ab in die Dto-Info holen
        String foreignStr=((DTOFieldDef)vecForeign.elementAt(x)).getForeign();
        //Ersmal die Tabelle
        String foreignTable=foreignStr.substring(0,foreignStr.indexOf("."));
        if (!map.containsKey(foreignTable)) continue;
        //dann die Feld in der Parenttabelle
        String foreignFieldName="";
        // Throws NullPointerException if the referenced parent key was never added through
        // addPrimary.
        if (fAddTableName) foreignFieldName=((DTOFieldDef)mapParentForeign.get(foreignStr)).getName();
        else foreignFieldName=((DTOFieldDef)mapParentForeign.get(foreignStr)).getDbname();
        //Ist die zu überprüfende Tabelle ind der Liste drin
        if (map.containsKey(foreignTable))
        {
          if (fAddTableName)
          {
            //ich is 2242.lfdnr= stat2242.lfdnr AND ...
            String dbfeld=((DTOFieldDef)vecForeign.elementAt(x)).getName();
            //Tabellenname dbFeld=Foreigntable.Foreigntabelle
            s.append(dtoName);
            s.append(".");
            s.append(dbfeld);
            s.append("=");
            s.append(foreignTable);
            s.append(".");
            s.append(foreignFieldName);
            s.append(" AND ");
          }
          else
          {
            String dbfeld=((DTOFieldDef)vecForeign.elementAt(x)).getDbname();
            //dbfeld=TabellenDB.Feldname
            s.append(dbTabName);
            s.append(".");
            s.append(dbfeld);
            s.append("=");
            s.append(map.get(foreignTable));
            s.append(".");
            s.append(foreignFieldName);
            s.append(" AND ");
          }
        }
      }//end for x FOREIGN VON VEC
    }//end for i
    //CUT UNNÖTIGE Zeichen wieda weg
    if (s.length()>2)
    {
      // Removes the last " AND "; with no links an empty string is returned.
      final int index=s.lastIndexOf(" AND ");
      return s.substring(0,index);
    }else
      return s.toString();
  }//end getWhereExtendFor
  
  /**
   * add a ForeignKey
   * @param dtoDict DtoName
   * @param dtoDef ForeignKey
   */
  public void addForeign(String dtoDict,DTOFieldDef dtoDef)
  {
    if (!mapEquals.containsKey("foreign" + dtoDict + dtoDef.getName()))
    {
      //check allready be added
      if (mapForeign.containsKey(dtoDict)
          && !((Vector) mapForeign.get(dtoDict)).contains(dtoDef))
      {
        ((Vector) mapForeign.get(dtoDict)).addElement(dtoDef);
      }
      else
      {
        final Vector vec = new Vector();
        vec.addElement(dtoDef);
        mapForeign.put(dtoDict, vec);
      }
      mapEquals.put("foreign" + dtoDict + dtoDef.getName(), "");
    }
  }

  /**
   * return Foreignkey
   * @param dtoName dtoName
   * @return  a vector with defined foreignkeys
   */
  public Vector getForeign(String dtoName)
  {
    // Returns null, not an empty list, for dicts without foreign keys.
    return (Vector) mapForeign.get(dtoName);
  }

  /**
   * get me all foreignkeys
   * @return a HashMap with foreignkey
   */
  public HashMap getMapForeign()
  {
    return mapForeign;
  }



  /**
   * get an parentForeign field definiton
   * @param foreign parentDto.primaryKeyField
   * @return DTODefinition
   */
  public DTOFieldDef getMapParentForeign(String foreign)
  {
    return (DTOFieldDef) mapParentForeign.get(foreign);
  }

  /**
  * get me all primarykeys
  * @return a HashMap with primarykeys
  */
 public HashMap getMapPrimary()
 {
   return mapPrimary;
 }

 
 
}//end @DtoKeyHolder
