/*
 * Serves one DTO type: it holds that type's field definitions, primary-key positions and foreign
 * links, and turns DTO values into JDBC statements for insert, update, delete and count, plus the
 * DDL to create or extend its table. Every statement builder maps a field's db name to a real
 * column through the connection's data-source specializer, binds values by position and logs the
 * SQL when the data-source config asks for SQL dumps. A caller-chosen subset of fields to read
 * back (tmpReturnFields) is kept per handle, with a cached array that each mutator invalidates or
 * rebuilds. createTable either builds a full CREATE TABLE or an ALTER for missing columns, then
 * runs the queued index and full-text index statements after it. Concrete subclasses supply the
 * persistence operations and the DTO and handle factories.
 */
package com.melvitro.dto.base;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentSQL;
import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoUtil;
import com.melvitro.dto.db.DBConnect;
import com.melvitro.dto.db.DtoStatement;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.susi.DtoDSService;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class DTOBaseHandle implements Serializable {
  
  private static final long serialVersionUID = 1L;
  
  private   String    name;
  private   String    packageName;
  /**
   * Base table name; when it is null or empty, isDbDto reports false and createTable and dropTable
   * do nothing.
   */
  private   String   dbtable;
  /**
   * Optional virtual table name that is only stored and returned here; the statement builders in
   * this class build table names from dbtable.
   */
  private String virtname=null;
  private   String description;
  /**
   * DTOFieldDef entries that are addressed by field index (fields[index] in addToTmpReturnFields,
   * createDeleteSql and createUpdateSql), so position i is expected to hold the definition whose
   * getIndex() is i.
   */
  private Object[]  fields;
  
  private int startPos = 0;
  private int          DtoDictIndex =-1;
  
  /**
   * Positions in fields of the primary-key columns; addPKsAndForeigns, containsTmpFieldsPK and
   * arePrimaryKeysNotNull(Object[]) iterate it directly, so it must be non-null (empty when there
   * is no key).
   */
  protected int[]  pKIndexes;
  /**
   * Foreign links whose getMyIndex() is a position in fields; addPKsAndForeigns adds those fields
   * to the return selection along with the primary keys.
   */
  protected Vector<ForeignHolder> vecForeign     =  new Vector<ForeignHolder>();
  
  protected HashMap<String,String> mapEquals = new HashMap<String,String>();

  
  /**
   * DTO instance attached to this handle through setDto; nothing in this class reads it except
   * getDto.
   */
  protected DtoBase dto = null;

  
  /**
   * Filled by the constructor with fields that carry a DtoDictIndex of 0 or more and are not
   * foreign; the foreign ones go to parents instead.
   */
  private   Vector<DTOFieldDef>      childs  = new  Vector<DTOFieldDef>(); 
  private   Vector<DTOFieldDef>      parents =  new  Vector<DTOFieldDef>(); 
  
  
  private DtoOutputListner outPutListener=null;
  
  /**
   * Caller-chosen fields to read back; null means no selection, and getTmpReturnFields then falls
   * back to every field that has a db name.
   */
  private Vector tmpReturnFields  = null;  
  /**
   * Cached array form of tmpReturnFields; each method that changes the selection sets it to null
   * or rebuilds it, so getTmpReturnFields never hands out a stale array.
   */
  private Object[] tmpReturnFieldsObj;
  
  
  /**
   * Same value as the per-field modified flag that createUpdateSql compares against (modified[i]
   * == 1).
   */
  public static final short isModified = 1; 

  
  /**
   * Upper-select flags keyed by the decimal string of a field index, e.g. index 7 is stored under
   * "7"; created lazily and dropped by clearUpperSelectField.
   */
  private HashMap<String,Boolean> mapUpperSelect = null;

  private boolean isStammDatenDto=false;
  /**
   * Set by the constructor to the group index of the last field definition, so it stays -1 only
   * when fields is empty.
   */
  private short   dtoGroupIndex=-1;
  /**
   * Used here only by _DBColumnExists to log its result.
   */
  private static Logger   sysLog = LogManager.getLogger(DTOBaseHandle.class);
  private DtoCreatorInterface alternativedtoCreator=null;
  
  
  /**
   * Per-table persistence operations that each concrete handle implements; each receives the
   * connection, the DTO, a FastVecInt and the text-tag handles, and the underscore variants also
   * receive a map of DTOs.
   */
  public abstract int _insertOrUpdate( DBConnect dbconn,DtoBase dto,FastVecInt   vecInt,DTOBaseHandle[] textTagHandle,HashMap<String,DtoBase> mapDtos)       throws Exception;
  public abstract int insertOrUpdate(  DBConnect dbconn,DtoBase dto,FastVecInt   vecInt,DTOBaseHandle[] textTagHandle)  throws Exception;
  public abstract int _insert(         DBConnect dbconn,DtoBase dto,FastVecInt   vecInt,DTOBaseHandle[] textTagHandle, HashMap<String,DtoBase> mapDtos)  throws Exception;
  public abstract int updateWithPk(    DBConnect dbconn,DtoBase dto,FastVecInt   vecInt,DTOBaseHandle[] textTagHandle) throws Exception;
  public abstract int deleteWithPk(    DBConnect dbconn,DtoBase dto,FastVecInt   vecInt,DTOBaseHandle[] textTagHandle) throws Exception;
  public abstract int insert(          DBConnect dbconn,DtoBase dto,FastVecInt   vecInt,DTOBaseHandle[] textTagHandle) throws Exception;
  
  /**
   * Factories for a fresh DTO and a fresh handle of the concrete type.
   */
  public abstract DtoBase getNewDto() throws Exception;
  public abstract DTOBaseHandle getNewHandle();
  
  /**
  * Update With Pk or regarding of its Lists
  */
  public int updateWithPkOrList(DBConnect dbconn,ArrayList<? extends DtoBase> dtoOrList,DtoBase dtoChanged) throws Exception{
    // Applies dtoChanged's modified columns to every row whose single-column key equals the key of
    // dtoChanged or of any DTO in dtoOrList; it returns 0 without touching the database when
    // dtoChanged has no modification.
    dbconn.stl().debug("DtoBaseHandle updateWithPkOrList ");
    if (dtoChanged.isDtoModified()==false){
      dbconn.stl().debug("DtoBaseHandle updateWithPkOrList -> dtoChanged is NOT modified ... return ....");
      return 0;
    }
    
    dbconn.stl().debug("DtoBaseHandle updateWithPkOrList -> dtoChanged IS modified .......");
    String dtoName=dtoChanged.getClass().getName();
    // Reduces the class name to its simple form, e.g. a class "x.y.ItemDto" yields "ItemDto",
    // which is the key DtoKeyHolder uses for key definitions.
    dtoName=dtoName.substring(dtoName.lastIndexOf(".")+1);
    // dtoChanged must carry every primary key, because createUpdateSql adds its key to the WHERE
    // list as well.
    if (arePrimaryKeysNotNull(dtoChanged.getValues(),dtoName)==false){
      throw new Exception("DtoBaseHandle updateWithPkOrList --- one of the PKs is NULL !!");
    }
    PreparedStatement sql;
    // Only the map's keys are used; a HashMap collapses duplicate key values, so each listed row
    // appears once in the WHERE clause.
    HashMap map=new HashMap();
    for(int i=0;i<dtoOrList.size();i++){
      DtoBase dto=dtoOrList.get(i);
      // The key definition is looked up per element but always for dtoName, so the listed DTOs are
      // read with dtoChanged's key index; only a one-column key is accepted.
      Vector primary=DtoKeyHolder.getInstance().getPrimary(dtoName);
      if (primary==null || primary.size()!=1){
        throw new Exception("DtoBaseHandle updateWithPkOrList --- primary PK size != 1 !!");
      }
      map.put(dto.getDtoValue(((DTOFieldDef)  primary.elementAt(0)).getIndex()),null);
    }
    // With an empty list the WHERE clause holds just dtoChanged's own key, since createUpdateSql
    // always adds the first primary value it meets.
    sql=createUpdateSql(dbconn,dtoChanged.getValues(),getFields(),dtoChanged.getAllModifiedFields(),map);
    return dbconn.executeInsertUpdate(sql);
  }  
  
   /**
  * Delete With Pk or regarding of its Lists
  */
  public int deleteWithPkOrList(DBConnect dbconn,ArrayList<? extends DtoBase> dtoOrList) throws Exception{
    // Deletes every row whose single-column key matches the key of one of the given DTOs, in a
    // single statement of OR-joined conditions; an empty or null list is rejected before any SQL
    // is built.
    dbconn.stl().debug("DtoBaseHandle deleteWithPkOrList ....");
    if (dtoOrList==null || dtoOrList.size()==0){
      throw new Exception("DtoBaseHandle deleteWithPkOrList --- dtoOrList is empty !!");
    }
    PreparedStatement sql;
    // The key definition is taken from the first element's simple class name, so all listed DTOs
    // are expected to share that type.
    String dtoName=dtoOrList.get(0).getClass().getName();
    dtoName=dtoName.substring(dtoName.lastIndexOf(".")+1);
    HashMap map=new HashMap();
    DTOFieldDef pkDtoDef=null;
    for(int i=0;i<dtoOrList.size();i++){
      DtoBase dto=dtoOrList.get(i);
      Vector primary=DtoKeyHolder.getInstance().getPrimary(dtoName);
      if (primary==null || primary.size()!=1){
        throw new Exception("DtoBaseHandle deleteWithPkOrList --- primary PK size != 1 !!");
      }
      pkDtoDef= (DTOFieldDef)  primary.elementAt(0);
      map.put(dto.getDtoValue(pkDtoDef.getIndex()),null);
    }
    // pkDtoDef is set by the loop, which runs at least once because the list is non-empty, and its
    // db name is mapped to the real column name before it reaches the WHERE clause.
    sql=createDeleteSql(dbconn,map,getDbtableColumn(dbconn.getUsedDsCfg(),pkDtoDef.getDbname()));
    return dbconn.executeInsertUpdate(sql);
  }  
  
  /**
  * Deletes all rows of the table; only allowed with the guard password.
  */
  public int deleteAll(DBConnect dbconn,String passwd) throws Exception{
    // The password must equal a fixed literal exactly, otherwise an exception is thrown before any
    // SQL is built.
    dbconn.stl().trace("DtoBaseHandle start to handle deleteAll");
    if (passwd==null || passwd.equals("OnlyDeleteWithSuperTypenPassWD")==false){
      throw new Exception("deleteAll only with passwd :) ");
    }
    // An empty key map makes createDeleteSql emit a DELETE with no WHERE clause, so every row of
    // the table is removed; the column argument is never read in that case.
    PreparedStatement sql=createDeleteSql(dbconn,new HashMap(),null);
    return dbconn.executeInsertUpdate(sql);
  }
  
  
  public DtoBase getDto(){
    return this.dto;
  }
  public void setDto(DtoBase dto){
    this.dto=dto;
  }
  public int[] getpKIndexes(){
    return pKIndexes;
  }
  /**
   * is PartOfDB Index 
   * @return  boolean
   */
  public boolean isDbDto(){
    // True only when a base table name is configured; handles without one have no table behind
    // them.
    if (dbtable==null || dbtable.length()==0) return false;
    return true;
  }
  
  
  public DTOBaseHandle addPksAndForeignsToTmpReturnFields()  throws Exception{ 
    // Starts a selection when none exists, adds the key and foreign fields, and drops the cached
    // array; returns this so calls can be chained.
    if (tmpReturnFields 	== null) {
      tmpReturnFields 		= new Vector();
    }
    addPKsAndForeigns(tmpReturnFields);
    tmpReturnFieldsObj=null;
    return this;
  }
  
  public void addAllToTmpReturnFields() {
    tmpReturnFieldsObj=null;
    // Replaces any existing selection with a new Vector of every field that has a db name and
    // caches its array at once.
    tmpReturnFields = (Vector)getAllTmpReturnFields(true);
    tmpReturnFieldsObj=tmpReturnFields.toArray();
  } 
  public void addUpperSelectField(int index){
     setUpperSelectField(index,null);
  } 
  /**
   * A null flag is stored as true, so addUpperSelectField(i) marks field i as upper-select.
   */
  public void setUpperSelectField(int index,Boolean b){
    if (mapUpperSelect==null){
      mapUpperSelect = new HashMap<String,Boolean>();
    }
    mapUpperSelect.put(""+index,(b==null?new Boolean(true):b));
  }
  /**
  * is UpperSelect on Field index 
  */
  public boolean isUpperSelectField(String index){
    // The index must be passed in the same decimal string form used as the key by
    // setUpperSelectField; a missing map or missing entry means false.
    if (mapUpperSelect==null){
      return false;
    }
    Boolean b=mapUpperSelect.get(index);
    if (b==null){
      return false;
    }
    return b.booleanValue();
 } 
 public void removeUpperSelectField(int index){
   // No map means nothing was ever flagged, so there is nothing to remove.
   if (mapUpperSelect==null){
     return;
   }
   mapUpperSelect.remove(""+index);
 }
 public void clearUpperSelectField(int index){
      // Removes every upper-select entry and drops the map, so isUpperSelectField returns false
      // for any index afterwards.
      if (mapUpperSelect!=null){
        mapUpperSelect.clear();
        mapUpperSelect=null;
      }
 }
 public void removeFromTmpReturnFields(int index){
   // Requires an existing selection; after a removal i is stepped back so the element that moved
   // into slot i is still checked, e.g. two adjacent matches at 2 and 3 are both removed.
   for(int i = 0;i<tmpReturnFields.size();i++){
     DTOFieldDef fDef = (DTOFieldDef)tmpReturnFields.get(i);
     if (fDef.getIndex()==index){
       tmpReturnFields.remove(i);
       i--;
     }
   }
   // The cache is rebuilt from the shortened selection rather than left null.
   tmpReturnFieldsObj=tmpReturnFields.toArray();
 }  
  
  public DTOBaseHandle addToTmpReturnFields(int index)  throws Exception{
    // The first added field also seeds the selection with all primary-key and foreign fields, so a
    // partial read can still identify and link the row.
    if (tmpReturnFields 	== null) {
      tmpReturnFields 		= new Vector();
      addPKsAndForeigns(tmpReturnFields);
    }
   
    // Only the upper bound is checked; an index at or past fields.length raises this exception
    // naming the handle.
    if (index>=fields.length){    
      throw new Exception("DTOBaseHandle.addToTmpReturnFields index >"+index+" not found in default fields from >"+name);
    }
    // contains relies on DTOFieldDef equality, so adding the same field twice keeps a single
    // entry.
    if (tmpReturnFields.contains(fields[index])==false){
        tmpReturnFields.addElement(fields[index]);
    }
    tmpReturnFieldsObj=null;
    return this;
  }  

  public DTOBaseHandle addWithoutPKToTmpReturnFields(int index)  throws Exception{
    // Unlike addToTmpReturnFields, a new selection is not seeded with keys or foreign fields, so
    // it holds only what the caller adds.
    if (tmpReturnFields 	== null) {
      tmpReturnFields 		= new Vector();
    }

    if (index>=fields.length){    
      throw new Exception("DTOBaseHandle.addToTmpReturnFields index >"+index+" not found in default fields from >"+name);
    }
    if (tmpReturnFields.contains(fields[index])==false){
        tmpReturnFields.addElement(fields[index]);
    }
    tmpReturnFieldsObj=null;
    return this;
  }    
  
  
  private void addPKsAndForeigns(Vector tmpReturnFields){
        //add PKeys
    for(int i=0;i<pKIndexes.length;i++){
      if (tmpReturnFields.contains(fields[pKIndexes[i]])==false){
        tmpReturnFields.addElement(fields[pKIndexes[i]]);
      }
    }
    //add Foreign on default
    for(int j=0;j<vecForeign.size();j++){
      ForeignHolder fholder = (ForeignHolder)vecForeign.get(j);
      int pindex = fholder.getMyIndex();
      if (tmpReturnFields.contains(fields[pindex])==false){
        tmpReturnFields.addElement(fields[pindex]);
      }
    }
  } 
  
  
  
  public String getDbtable(DtoDSService dsService){
    // The specializer maps the base table name, and the data source's table extension, when set,
    // is appended; e.g. a mapped name "T" with extension "_2" gives "T_2".
    String tableName = dsService.specialize().getTableName(dbtable);
    if (dsService.tableExtension()==null) return tableName;
    return tableName+dsService.tableExtension();
  }  
  public String getDbtableColumn(DtoDSService dsService,String columnName){
    // Column names go through the same specializer so generated SQL matches the target database's
    // naming.
    return dsService.specialize().getColumnName(columnName);
  }   
  
   public String getDbtable(DtoDSService dsService,String tableName){
    // Maps an arbitrary table name without adding the table extension; _alterTable uses it for the
    // parent table of a foreign key.
    return dsService.specialize().getTableName(tableName);
  }  
  
  public String getVirtDbtable(){
    return virtname;
  } 
  public void setVirtDbtable(String name){
    this.virtname=name;
  } 
  
  
  public String getDescription(){
    return description;
  }  
  public String getName(){
    return name;
  }
  
  public String getPackageName(){
    return packageName;
  }  
  
  public Object[] getFields(){
    return fields;
  }   
  
  
  public void clearTmpReturnFields(){
     tmpReturnFields 		= null;
     tmpReturnFieldsObj =null;
  }
  
  public boolean tmpFieldsExists(){
     return tmpReturnFields != null;
  }
  
  /**
  * contains  tmpReturnFields at least one PK?
  *
  * @return true if tmpReturnFields==null or contains PK
  */
  public boolean containsTmpFieldsPK(){
    // No selection means all fields are returned, which includes the keys, so the answer is true;
    // otherwise one key field in the selection is enough.
    if (tmpReturnFields==null){
      return true;
    }
    for(int i = 0;i<pKIndexes.length;i++){
      if (tmpReturnFields.contains(fields[pKIndexes[i]])){
        return true;
      }
    }
    return false;
  }  
  
  
  
  
  
  
  
  /**
   * 
   * @return  Object[]
   */
  public Object[] getTmpReturnFields(){
    // Without a non-empty selection, a cached array is returned if one exists, otherwise the array
    // of all db-backed fields, which getAllTmpReturnFields also caches for later calls.
    if (tmpReturnFields == null ||  tmpReturnFields.size() < 1 	) {
      if (tmpReturnFieldsObj!=null){
        return tmpReturnFieldsObj;
      }
      return (Object[])getAllTmpReturnFields(false);
    }
    if (tmpReturnFieldsObj!=null){
      return tmpReturnFieldsObj;
    }
    // The array is built once and reused until a mutator clears or rebuilds it.
    tmpReturnFieldsObj=tmpReturnFields.toArray();
    return tmpReturnFieldsObj;
  }  
  
  private Object getAllTmpReturnFields(boolean returnAsVec){
    // Collects fields with a non-empty db name in array order; fields without one are not columns
    // and are never read from the database.
    Vector v = new Vector();
    for(int i=0;i< fields.length;i++){
      DTOFieldDef fdef = (DTOFieldDef)fields[i];
      if (fdef.getDbname()!=null && fdef.getDbname().length()!=0){
        v.addElement(fdef);
      }
    }
    if (returnAsVec){
      return v;
    }
    // The false branch fills the cache, so later calls to getTmpReturnFields return this same
    // array.
    tmpReturnFieldsObj= v.toArray();
    return tmpReturnFieldsObj;
  } 
  
  
  public DTOFieldDef getFieldDef(int index){
    return (DTOFieldDef)fields[index];
  }
  
  /**
   * Matches the field name ignoring case and returns the definition's own index; the first match
   * wins, and no match raises an exception rather than returning -1.
   */
  public int getFieldDefIndex(String name) throws Exception{
    for(int i=0;i< fields.length;i++){
      DTOFieldDef fdef = (DTOFieldDef)fields[i];
      if (fdef.getName().equalsIgnoreCase(name)){
        return fdef.getIndex();
      }
    }    
    throw new Exception("DTOBaseHandle.getFieldDefIndex ... FieldDef not found :"+name);
  }
  
  public DTOFieldDef getFieldDef(String name) throws Exception{
    for(int i=0;i< fields.length;i++){
      DTOFieldDef fdef = (DTOFieldDef)fields[i];
      if (fdef.getName().equalsIgnoreCase(name)){
        return fdef;
      }
    }
    throw new Exception("DTOBaseHandle.getFieldDef ... FieldDef not found :"+name);
  }   
  
  public List<String> availableTags(){
    // Lists field names in array order, including fields that have no db column.
    ArrayList<String> list=new ArrayList<String>();
    for(int i=0;i< fields.length;i++){
      list.add(((DTOFieldDef)fields[i]).getName());
    }   
    return list;
  }
  
  public DTOBaseHandle(String name,String packageName,String dbtable,String description,int DtoDictIndex,Object[] fields,int[] pKIndexes){
    this.name=name;
    this.packageName=packageName;
    this.dbtable=dbtable;
    this.description=description;
    this.fields=fields;
    this.DtoDictIndex=DtoDictIndex;
    this.pKIndexes=pKIndexes;
    
    // Each definition overwrites dtoGroupIndex, and definitions with a DtoDictIndex of 0 or more
    // are split into parents (foreign) and childs (not foreign).
    for(int i = 0;i<fields.length;i++){
      DTOFieldDef fdef = (DTOFieldDef)fields[i];
      dtoGroupIndex= (short)fdef.getDtoGroupIndex();
      if (fdef.getDtoDictIndex()>=0){
        if (fdef.isForeign()){
          parents.addElement(fdef);
        }else{
          childs.addElement(fdef);
        }
      }
    }
  }
  
   /**
  * @return  true if pk and foreigs not NULL
  */
  public boolean areKeysNotNull(Object[] values,String dtoDict){
    // Checks, with values indexed by field index, that every primary key and then every foreign
    // key registered for dtoDict is non-null, returning false at the first null.
    boolean notNull = true;
    Vector primary = DtoKeyHolder.getInstance().getPrimary(dtoDict);
    for(int i=0;i<primary.size();i++){
      if (values[((DTOFieldDef)primary.elementAt(i)).getIndex()]==null){
        return false;
      }
    }
    Vector foreign = DtoKeyHolder.getInstance().getForeign(dtoDict);
    // A null foreign list is treated as no foreign keys, so only the primary keys decide the
    // result.
    for(int i=0;foreign!=null && i<foreign.size();i++){
      if (values[((DTOFieldDef)foreign.elementAt(i)).getIndex()]==null){
        return false;
      }
    }
    return notNull;
  }  
  
  /**
  * is all PKeys not null for incomming fielddef Values
  */
  public boolean arePrimaryKeysNotNull(Object[] values,String dtoDict){
    boolean notNull = true;
    // Same check as areKeysNotNull but for primary keys only, using the key list registered under
    // dtoDict.
    Vector primary = DtoKeyHolder.getInstance().getPrimary(dtoDict);
    for(int i=0;i<primary.size();i++){
      if (values[((DTOFieldDef)primary.elementAt(i)).getIndex()]==null){
        return false;
      }
    }
    return notNull;
  }
  
  /**
   * is all PKeys not null for incomming values
   */
  public boolean arePrimaryKeysNotNull(Object[] values){
    boolean notNull = true;
    // Uses this handle's own pKIndexes instead of the key registry; an empty pKIndexes yields
    // true.
    for(int i=0;i<pKIndexes.length;i++){
      if (values[pKIndexes[i]]==null){
         return false;
      }
    }
    return notNull;
  }  
  
  public int count(DBConnect dbconn,Filter filter) throws Exception{
    // Start time for the two debug timings; both report elapsed milliseconds from this single
    // point.
    long stop=System.currentTimeMillis();
    DtoStatement sql = null;
    ResultSet result = null;

    try{
      // With no extra SQL the filter builds its own count query; otherwise the extra SQL is run as
      // given and must produce the count in its first column.
      if (filter.getExtSql()==null){
          dbconn.stl().debug("filter.getExtSql == null -> createCountSQL ");
          sql = filter.createCountSQL(dbconn);
      }else{
        dbconn.stl().debug("filter.getExtSql != null -> createStatment with ExtSql :"+filter.getExtSql());
        sql = dbconn.createStatment(filter.getExtSql(),true);
      }
      result= dbconn.executeSearch(sql);
      dbconn.stl().debug("DB execute Query Time for count in "+(System.currentTimeMillis()-stop));
      // The count is read from column 1 of the first row.
      result.next();
      int cnt = result.getInt(1);
      dbconn.stl().debug("DB-SQL-Query reading cnt from jdbc in "+(System.currentTimeMillis()-stop)+"   cnt = "+cnt);
      return cnt;
    }finally {
      if (result != null) {
        result.close();
      }
      if (sql != null && sql.getStmt() != null) {
        sql.getStmt().close();
      }
    }    
  }
  
  
  public PreparedStatement createInsertSql( DBConnect dbconn , Object[] values , Object[] columnsInfo) throws Exception{
    // Values are paired with columnsInfo by position, so there may be fewer values than column
    // definitions but never more, and both must be non-empty.
    if (values==null || columnsInfo==null || values.length==0 || columnsInfo.length==0 || values.length > columnsInfo.length ){
      throw  new Exception("Wrong Argument Count for values ("+values+") and columnsInfo ("+columnsInfo+") !");
    }
    String tableName   =  getDbtable(dbconn.getUsedDsCfg());
    StringBuffer sbval =  new StringBuffer(" ) VALUES ( ");
    StringBuffer sbcol =  new StringBuffer("INSERT INTO "+tableName+" ("); 
    StringBuffer printSql=null;
    
    // The readable log copy is built only when SQL dumping is enabled, so the normal path pays no
    // string cost.
    if (dbconn.getDsCfg().isDumpSQL()){
      printSql= new StringBuffer("DtoSQL -> INSERT ("+name+"."+tableName+") [");
    }
       
    int cnt = values.length;
    // Builds the column and placeholder lists side by side; e.g. three values give "INSERT INTO T
    // (a,b,c ) VALUES ( ?,?,?)".
    for(int i=0;i<cnt;i++){          
        DTOFieldDef def = (DTOFieldDef)columnsInfo[i];
        sbval.append("?");
        sbcol.append(getDbtableColumn(dbconn.getUsedDsCfg(),def.getDbname()));
        
        if(i+1 < cnt){
          sbval.append(",");
          sbcol.append(",");
        }
        if (printSql!=null){
          // The value of a field named long_message is replaced by a placeholder text in the dump
          // log.
          if (def.getName().equals("long_message")){
            printSql = printSql.append(def.getName()+"='Log.Long_message->NotPrinted',");
          }else{
            printSql = printSql.append(def.getName()+"='"+values[i]+"',");
          }
        }
      }
      sbval.append(")");
      String sql = sbcol.toString()+sbval.toString();
      PreparedStatement stmt = dbconn.createPrepareStatment(sql, false);
      
      for(int i=0;i<cnt;i++){
        DTOFieldDef def = (DTOFieldDef)columnsInfo[i];
        Object val=values[i];
        // A deferred key value is resolved here and written back into values, so the caller's
        // array holds the key actually inserted.
        if (val instanceof PreferedInsertPkValue){
          val = ((PreferedInsertPkValue)val).getPkFor();
          values[i]=val;
        }
        // Blank or whitespace-only strings are stored as NULL, using the specializer's SQL null
        // type.
        if (val instanceof String && val!=null && ((String)val).trim().length()==0){
          val=null;
        }
        if (val ==null){
          stmt.setNull(i+1,dbconn.getDsCfg().specialize().getSQL_NULL_TYPE());
          continue;
        }else if (val instanceof java.util.Date){
          String coldef = def.getDbtype();
          java.util.Date date=(java.util.Date)val;
         if(coldef.equalsIgnoreCase("TIME")) {  
           stmt.setTime(i+1,new java.sql.Time(date.getTime()));
         }else if(coldef.equalsIgnoreCase("DATE") || coldef.equalsIgnoreCase("TIMESTAMP")) {
          stmt.setTimestamp(i+1,new java.sql.Timestamp(date.getTime()));
         }
        }else{
          stmt.setObject(i+1, val);
        }
      }  
      if (printSql!=null){
        dbconn.stl().debug(new STLContentSQL(printSql.toString()+"]\n'"+stmt.getClass().getName()+"' "+sql,"InsertSQL"));
      }
    
    return stmt;
  }
  
  
  /**
   * Shortcut for an equality delete on one field.
   */
  public PreparedStatement createDeleteSql(DBConnect dbconn,Object value ,int index) throws Exception{
    return createDeleteSql( dbconn, value ,index,"=");
  }
  
  /**
   * Builds "DELETE FROM T WHERE col op ? " for the field at index, so operator can be any SQL
   * comparison such as "=" or "<".
   */
  public PreparedStatement createDeleteSql(DBConnect dbconn,Object value ,int index ,String operator) throws Exception{
    String tableName   =  getDbtable(dbconn.getUsedDsCfg());
    StringBuffer sb    =  new StringBuffer("DELETE FROM "+tableName+" WHERE "); 
    StringBuffer printSql=null;
    
    if (dbconn.getDsCfg().isDumpSQL()){
        printSql= new StringBuffer("DtoSQL -> DELETE: "+tableName+" [");
    }
    
      DTOFieldDef def =  (DTOFieldDef)fields[index];
      sb.append(getDbtableColumn(dbconn.getUsedDsCfg(),def.getDbname())+" "+operator+" ? ");
      if (printSql!=null){
        printSql = printSql.append(def.getName()+" "+operator+" '"+value+"', ");
      }

      String sql = sb.toString();

      PreparedStatement stmt = dbconn.createPrepareStatment(sql, false);
      // Date values follow the column's db type as in createInsertSql; any other value is cast to
      // String, so only Strings, Dates or null are accepted.
      if (value instanceof java.util.Date){
        String coldef = def.getDbtype();
        java.util.Date date=(java.util.Date)value;
        if (coldef.equalsIgnoreCase("TIME")) {  
          stmt.setTime(1,new java.sql.Time(date.getTime()));
        }else if(coldef.equalsIgnoreCase("DATE")||coldef.equalsIgnoreCase("TIMESTAMP")) {
          stmt.setTimestamp(1,new java.sql.Timestamp(date.getTime()));
        }
      }else{
        stmt.setString(1,(String)value);
      }
      if (printSql!=null){
        dbconn.stl().debug(new STLContentSQL(printSql.toString()+"]\n'"+stmt.getClass().getName()+"' "+sql,"DeleteSQL"));
      }

    
    return stmt;
  }
  
  public PreparedStatement createDeleteSql(DBConnect dbconn,Object[] values , Object[] columnsInfo) throws Exception{
    String tableName   =  getDbtable(dbconn.getUsedDsCfg());
    StringBuffer sb    =  new StringBuffer("DELETE FROM "+tableName+" WHERE "); 
    StringBuffer printSql=null;
    
    if (dbconn.getDsCfg().isDumpSQL()){
        printSql= new StringBuffer("DtoSQL -> DELETE: "+tableName+" [");
    }
    
    // Each value is paired with columnsInfo by position; columns that are not primary take no part
    // in the statement.
    int cnt = values.length;
    for(int i=0;i<cnt;i++){          
      DTOFieldDef def = (DTOFieldDef)columnsInfo[i];
      // Only primary columns go into the WHERE clause; they are joined with AND.
      if (def.isPrimary()){
        // After a finished condition the buffer ends with "? ", so the second-to-last character is
        // '?' only once a condition exists; the first condition follows "WHERE " and gets no AND,
        // e.g. keys a and b give "WHERE a = ? AND b = ? ".
        if (sb.charAt(sb.length()-2)=='?'){
          sb.append("AND ");
        }
        sb.append(getDbtableColumn(dbconn.getUsedDsCfg(),def.getDbname())+" = ? ");  
        if (printSql!=null){
          printSql = printSql.append(def.getName()+"= '"+values[i]+"', ");
        }
      }
    }
    String sql = sb.toString();

    PreparedStatement stmt = dbconn.createPrepareStatment(sql, false);
    
    // Parameters are numbered in the same order the conditions were appended, and key values must
    // be Strings.
    int position=1;
    for(int i=0;i<cnt;i++){
      DTOFieldDef def = (DTOFieldDef)columnsInfo[i];
      if (def.isPrimary()){
          stmt.setString(position++,(String)values[i]);
      }
    }
    if (printSql!=null){
      dbconn.stl().debug(new STLContentSQL(printSql.toString()+"]\n'"+stmt.getClass().getName()+"' "+sql,"DeleteSQL"));
    }

    return stmt;
  }
  
  public PreparedStatement createDeleteSql(DBConnect dbconn,HashMap mapOrPks , String pkColumn) throws Exception{
    StringBuffer sb=null;
    String tableName   =  getDbtable(dbconn.getUsedDsCfg());
    // With no keys the statement has no WHERE clause at all, which deleteAll relies on.
    if (mapOrPks.size()>0){
       sb    =  new StringBuffer("DELETE FROM "+tableName+" WHERE "); 
    }else{
       sb    =  new StringBuffer("DELETE FROM "+tableName+" "); 
    }
    
    StringBuffer printSql=null;
    
    if (dbconn.getDsCfg().isDumpSQL()){
        printSql= new StringBuffer("DtoSQL -> DELETE: "+tableName+" [");
    }
    
    int cntW=0;
    String pk=null;
    // Each key adds one condition on the same column, joined by OR; e.g. keys k1 and k2 give
    // "WHERE  id= ? OR id= ?".
    for (Iterator it = mapOrPks.keySet().iterator();it.hasNext();){
      pk=it.next().toString();
      if (cntW==0){
        sb.append(" "+pkColumn+"= ?");  
        if (printSql!=null){
          printSql.append(" where "+pkColumn+"= '"+pk+"'");
        }
      }else{
        sb.append(" OR "+pkColumn+"= ?");  
        if (printSql!=null){
          printSql.append(" OR "+pkColumn+"= '"+pk+"'");
        }
      }
      cntW++;
    }

    String sql = sb.toString();
    PreparedStatement stmt = dbconn.createPrepareStatment(sql, false);
    // Binding walks the same unchanged key set again, so parameter n matches the n-th condition;
    // keys are bound as their toString form.
    cntW=1;
    for (Iterator it = mapOrPks.keySet().iterator();it.hasNext();){
      stmt.setString(cntW++,it.next().toString());
    }
    if (printSql!=null){
      dbconn.stl().debug(new STLContentSQL(printSql.toString()+"]\n'"+stmt.getClass().getName()+"' "+sql,"DeleteSQL"));
    }
    return stmt;
  }
  
  
  
  /**
   * Builds "UPDATE T SET col = ?  WHERE col2 = ? " that sets one field on the rows matching one
   * other field.
   */
  public  PreparedStatement createUpdateSql( DBConnect dbconn, Object valueUpd,int indexUpd,Object valueWh,int indexWh ,STL stl) throws Exception{
    String tableName   =  getDbtable(dbconn.getUsedDsCfg());
    StringBuffer sb    =  new StringBuffer("UPDATE "+tableName+" SET "); 
    StringBuffer printSql=null;
    
    if (dbconn.getDsCfg().isDumpSQL()){
        printSql= new StringBuffer("DtoSQL -> UPDATE "+tableName+" SET ");
    }

    DTOFieldDef def = (DTOFieldDef)fields[indexUpd];
    String columnName = getDbtableColumn(dbconn.getUsedDsCfg(),def.getDbname());
    sb.append(columnName+" = ? ");
    if (printSql!=null){
      printSql = printSql.append(def.getName()+"= '"+valueUpd+"' WHERE "+columnName+" = '"+valueWh+"'");
    }
    
    def =  (DTOFieldDef)fields[indexWh];
    columnName = getDbtableColumn(dbconn.getUsedDsCfg(),def.getDbname());
    
    sb.append( " WHERE " + columnName + " = ? ");


    String sql = sb.toString();
    PreparedStatement stmt = dbconn.createPrepareStatment(sql, false);
    
    if (printSql!=null){
      dbconn.stl().debug(new STLContentSQL(printSql.toString()+"]\n'"+stmt.getClass().getName()+"' "+sql,"UpdateSQL"));
    }

    // Both values are cast to String, so this form serves only text-bound values.
    stmt.setString(1,(String)valueUpd);
    stmt.setString(2,(String)valueWh);
    return stmt;
    
  }
  
  
  public PreparedStatement createUpdateSql(DBConnect dbconn, Object[] values , Object[] columnsInfo , byte[] modified) throws Exception {
    // Without extra keys the WHERE clause holds only the DTO's own first primary key.
    return createUpdateSql(dbconn, values ,  columnsInfo ,modified,null);
  }
  
  /**
   * Values pair with columnsInfo and modified by position; non-key fields flagged 1 become SET
   * items, and the first primary value plus every key of mapOrPks become OR-joined WHERE
   * conditions on that first key column.
   */
  public PreparedStatement createUpdateSql(DBConnect dbconn, Object[] values , Object[] columnsInfo , byte[] modified , HashMap mapOrPks ) throws Exception {
    if (values==null || columnsInfo==null || values.length==0 || columnsInfo.length==0 || values.length > columnsInfo.length ){
      throw  new Exception("Wrong Argument Count for values ("+values+") and columnsInfo ("+columnsInfo+") !");
    }
    String tableName   =  getDbtable(dbconn.getUsedDsCfg());
    StringBuffer sbval =  new StringBuffer("UPDATE "+tableName+" SET ");
    StringBuffer printSql=null;
    
    if (dbconn.getDsCfg().isDumpSQL()){
        printSql= new StringBuffer("DtoSQL -> UPDATE ("+name+"."+tableName+") SET [");
    }
  
    // A copy is used so the caller's map is not changed when the DTO's own key is added.
    HashMap  hash = new HashMap();
    
    String pkColumn=null;
    if (mapOrPks!=null){
      hash.putAll(mapOrPks);
    }
    
    int cnt = values.length;
    for(int i=0;i<cnt;i++){          
      DTOFieldDef def = (DTOFieldDef)columnsInfo[i];
      String columnName = getDbtableColumn(dbconn.getUsedDsCfg(),def.getDbname());
      // Only the first primary column is used, so this statement fits tables with a single-column
      // key.
      if ( def.isPrimary() ){
        if (pkColumn==null){
          pkColumn=columnName;
          hash.put(values[i],null);
        }
      }else if( (short)modified[i] == 1){
        sbval.append(columnName+"=?");
        sbval.append(",");
        if (printSql!=null){
          printSql = printSql.append(def.getName()+"= '"+values[i]+"', ");
        }
      }
    }
    
    // Removes the trailing comma after the last SET item, e.g. "SET a=?,b=?," becomes "SET
    // a=?,b=?".
    if (sbval.lastIndexOf(",")!=-1){
      sbval = sbval.deleteCharAt(sbval.lastIndexOf(","));
    }
    
    if (pkColumn==null){
      throw new Exception("createUpdateSql pkColumn not found !!!");
    }
    
    Iterator it=null;
    int cntW=0;
    // One WHERE condition per distinct key; e.g. own key k0 plus listed keys k1 and k2 give "
    // where id= ? OR id= ? OR id= ?".
    for (it = hash.keySet().iterator();it.hasNext();cntW++){
      it.next();
      if (cntW==0){
        sbval.append(" where "+pkColumn+"= ?");  
      }else{
        sbval.append(" OR "+pkColumn+"= ?");  
     }
    }
    
   
    String sql = sbval.toString();
    PreparedStatement stmt = dbconn.createPrepareStatment(sql, false);
      
    String pk=null;
    int valueCnt=0;
    
    // SET parameters are bound first, numbered 1 to n in field order, matching the order the SET
    // items were appended.
    for(int i=0;i<cnt;i++){
      
      DTOFieldDef def = (DTOFieldDef)columnsInfo[i];
      if (def.isPrimary()==false && (short)modified[i] == 1){ 
        valueCnt++;
        Object val = values[i];
        if (dbconn.stl().shouldLog().trace()){
          dbconn.stl().trace("DtoBaseHandle Update "+def.getName()+" val:"+values[i]);
        } 
        // Deferred key values are resolved and written back, and blank strings become NULL, as in
        // createInsertSql.
        if (val instanceof PreferedInsertPkValue){
          val = ((PreferedInsertPkValue)val).getPkFor();
          values[i]=val;
        }
        if (val instanceof String && val!=null && ((String)val).trim().length()==0){
          val=null;
        }
        if (val ==null){
          stmt.setNull(valueCnt,dbconn.getDsCfg().specialize().getSQL_NULL_TYPE());
          continue;
        }else if (val instanceof java.util.Date){
          String coldef = def.getDbtype();
          java.util.Date date=(java.util.Date)val;
          if (coldef.equalsIgnoreCase("TIME")) {  
            stmt.setTime(valueCnt,new java.sql.Time(date.getTime()));
          }else if(coldef.equalsIgnoreCase("DATE")||coldef.equalsIgnoreCase("TIMESTAMP")) {
            stmt.setTimestamp(valueCnt,new java.sql.Timestamp(date.getTime()));
          }
        }else{
          stmt.setObject(valueCnt, val);
        }
      }
    }
    
    if (printSql!=null){
      printSql=printSql.append("] WHERE [");
    }
    
    // WHERE parameters continue after the SET parameters, walking the key set in the same order
    // used to build the conditions; every key must be a String because of the cast below.
    for (it = hash.keySet().iterator();it.hasNext();){
      valueCnt++;
      pk=(String)it.next();
      if (printSql!=null){
        if (cntW<=1){
          printSql.append("  "+pkColumn+"= '"+pk+"'");  
        }else{
          printSql.append(" OR "+pkColumn+"= '"+pk+"'");  
        }
      }
      stmt.setString(valueCnt,pk);
    }
    
    if (printSql!=null){
      dbconn.stl().debug(new STLContentSQL(printSql.toString()+"]\n'"+stmt.getClass().getName()+"' "+sql,"UpdateSQL"));
    }
    
    return stmt;
  }
  
  
  /**
   * col is used both as the index into dbcoltypes and as the JDBC column number, so dbcoltypes
   * must be laid out by column number.
   */
  public Object readValue(ResultSet result,int col,int[] dbcoltypes,DTOFieldDef fieldDef) throws SQLException{
    // NUMERIC columns are turned into Double, Long or Integer by the field's declared db type, and
    // a SQL NULL stays null instead of becoming 0.
    if (dbcoltypes[col]==java.sql.Types.NUMERIC){
     
      Object obj = result.getObject(col);
      if (obj==null){
        return null;
      }
      if (fieldDef.getDbtype().equalsIgnoreCase("DOUBLE")) {  
        return new Double(result.getDouble(col));
      }else if (fieldDef.getDbtype().equalsIgnoreCase("LONG")) {  
        return new Long(result.getLong(col));
      }else{
        return new Integer( result.getInt(col));
      }
      
    
    }else if (dbcoltypes[col]==java.sql.Types.TIMESTAMP){
       return result.getTimestamp(col);
    }else if (dbcoltypes[col]==java.sql.Types.LONGVARBINARY || dbcoltypes[col]==java.sql.Types.BLOB ){
      Blob blob=result.getBlob(col);
      if (blob==null || blob.length()==0){
        return null;
      }
      // The blob length is cast to int, so one blob is read into a single array sized to that
      // length.
      byte bi[]= new byte[(int)blob.length() ];
      InputStream out = null;
      try{
        out = blob.getBinaryStream();
        // A single read call may fill less than the array, so reading continues until it is full.
        int off=0;
        while (off<bi.length){
          int n=out.read(bi,off,bi.length-off);
          if (n<0){
            throw new SQLException("Blob stream ended after "+off+" of "+bi.length+" bytes");
          }
          off+=n;
        }
      }catch(java.io.IOException ex){
        throw new SQLException(ex);
      }finally{
        if (out!=null){
          try{
            out.close();
          }catch(java.io.IOException ex){
            ex.printStackTrace();
          }
        }
      }
      return bi;
    }else if (dbcoltypes[col]==java.sql.Types.CLOB){
      Clob clob=result.getClob(col);
      if (clob==null || clob.length()==0){
        return null;
      }
      return clob.getSubString(1,(int)clob.length() );
    }else{
    	// Fields with object type index 3 have their raw value passed through
    	// DtoUtil.getBigBoolean01; all other types return the driver's object unchanged.
    	if (fieldDef.getObjTypeIndex()==3){
    		return DtoUtil.getBigBoolean01(result.getObject(col));
    	}else{ 
    		return result.getObject(col);
    	}
    }  
  }
  
  
  public String getCreateTable(DtoDSService dsService,Vector indexV,Vector fulltextindexV,STL stl){
    // Returns the CREATE TABLE text and fills indexV and fulltextindexV with index statements that
    // can only run once the table exists; on any exception it returns null.
    try {
      String dbTable=getDbtable(dsService);
      stl.debug("CreateTable Used DBType:"+dsService.specialize().getClass().getName());
      StringBuffer header=new StringBuffer("create table "+dbTable+" (\n\t\t\t ");
      for (int i=0;i< fields.length;i++){
       DTOFieldDef def =(DTOFieldDef)fields[i];
       
       // Fields without a db name, or whose mapped column name is empty, are not columns and are
       // skipped.
       if (def.getDbname() == null || def.getDbname().length() == 0) {
           continue;
       }
       String    column = getDbtableColumn(dsService,def.getDbname());
       if (column == null || column.length() == 0){
         continue;
       }

       // The db type is translated by the specializer, and a positive length is appended in
       // parentheses, e.g. a type with length 40 becomes "TYPE(40)".
       String    type   = dsService.specialize().getDBColumnTypeFor(def.getDbtype());
       
       int       len    = def.getLen();
       header.append(column + " " + type);

       if (len > 0)  { 
        header.append("(" + len + ")"); 
       }

       // Primary columns get the key clause and never an index statement; other columns may queue
       // a normal index and, on databases that use full-text indexes, a full-text index for
       // LONGTEXT.
       if (def.isPrimary()){
        header.append(" not null primary key ");
       }else{
              if (def.isDbindex()) {
                 String val = _toUpperIndex(dsService,def.getJtype(),len,column,def.isForeign());
                 // Index names follow the pattern column + "_I", which _DBColumnIndexExists also
                 // checks when a table already exists.
                 String indexsql = "Create INDEX "+column+"_I ON "+dbTable+" ("+val+")";
                 indexV.addElement(indexsql);
              }
              
              if(dsService.specialize().useFullTextIndexes()&& def.getDbtype().equalsIgnoreCase("LONGTEXT")) {
                String val = _toUpperIndex(dsService,def.getJtype(),len,column,def.isForeign());
                String indexsql = "Create FULLTEXT INDEX "+column+"_I ON "+dbTable+" ("+val+")";
                fulltextindexV.addElement(indexsql);
              }
              
              
              // Foreign columns are declared not null.
              if (def.isForeign()){
                header.append(" not null ");
                DtoKeyHolder.getInstance().getMapParentForeign(def.getForeign());
              }
              // Any extra column clause from the field definition is copied verbatim after the
              // type.
              if (def.getContains()!=null&& def.getContains().trim().length()>0){
                 header.append(" "+def.getContains()+" ");
              }
       }
       header.append("\n\t\t\t"+","); 
      }
     // Each column ends with a newline, tabs and a comma, so dropping the last character removes
     // the final comma before the closing parenthesis.
     return header.substring(0,header.length() -1)+")";
    }catch(Exception e) {
    	e.printStackTrace(); 
     return null;
    }
   }
  
    public static boolean _DBTableExists(DBConnect connect,String table) throws Exception{
      // The table exists when the specializer's table lookup returns at least one row.
      DatabaseMetaData md = connect.getConnection().getMetaData();
      ResultSet res = connect.getDsCfg().specialize().getTables(table,md);
      boolean exists  = res.next();
      
      res.close();
      return exists;
    }
    
    public static boolean _DBIndexExists(DBConnect connect,String table,String index ) throws Exception{
      DatabaseMetaData md = connect.getConnection().getMetaData();
      ResultSet res = connect.getDsCfg().specialize().getIndexInfo(table,md);
      boolean exists  = false;
      String iname = null;
      // Compares index names ignoring case and stops at the first match.
      while (res.next()) {
        iname = res.getString("INDEX_NAME");
        if (iname.equalsIgnoreCase(index)) {
          exists = true;
          break;
        }
      } 
      res.close();
      return exists;
    }
    
    public static boolean _DBColumnIndexExists(DBConnect connect,String table,String column ) throws Exception{
      DatabaseMetaData md = connect.getConnection().getMetaData();
      ResultSet res = connect.getDsCfg().specialize().getIndexInfo(table,md);
      boolean exists  = false;
      String name = null;
      String iname = null;
      while (res.next()) {
        name   = res.getString("COLUMN_NAME");
        iname  = res.getString("INDEX_NAME");
        // A column counts as indexed when any index row names it or when an index called column +
        // "_I" exists, the name createTable gives its indexes.
        if(column.equalsIgnoreCase(name)) { 
        	exists = true;
        	break; 
        }
        if ((column+"_I").equalsIgnoreCase(iname)) {
        	exists = true;
        	break; 
        }
      } 
      res.close();
      return exists;
    }
    
    
    /**
     * The returned result set stays open and the caller must close it.
     */
    public static ResultSet getColumnResultSet(DBConnect connect,String table,String column ) throws Exception{
      DatabaseMetaData md = connect.getConnection().getMetaData();
      return connect.getDsCfg().specialize().getColumns(table,column,md);
    }
    
    public static boolean _DBColumnExists(DBConnect connect,String table,String column ) throws Exception{
      DatabaseMetaData md = connect.getConnection().getMetaData();
      ResultSet res = connect.getDsCfg().specialize().getColumns(table,column,md);
      // The column exists when the specializer's column lookup returns at least one row.
      boolean exists  = res.next();
      res.close();
      sysLog.info("columnExists ?? Column ("+column+") for Table ("+table+", exists :"+exists);
      return exists;
    }

    
    private String _toUpperIndex(DtoDSService dsServ,String jType, int len,String colname, boolean isForeign) {
      // The specializer decides the expression placed inside the index parentheses from the Java
      // type, length, column and foreign flag.
      return dsServ.specialize().toUpperIndex(jType, len, colname, isForeign);
    }
    
    private void _alterColumnIndex(DtoDSService dsServ,StringBuffer sql,DTOFieldDef def,Vector indexV) throws SQLException{
      
      // Queues a CREATE INDEX named column + "_I" for a column that already exists but lacks an
      // index.
      String  column = getDbtableColumn(dsServ,def.getDbname());
      int     len    = def.getLen();      

      String val = _toUpperIndex(dsServ,def.getJtype(),len,column,def.isForeign());
      String indexsql = "Create INDEX "+column+"_I ON "+getDbtable(dsServ)+" ("+val+")";
      indexV.addElement(indexsql);

    }
    
    private void _alterFullTextColumnIndex(DtoDSService dsServ,StringBuffer sql,DTOFieldDef def,Vector indexV) throws SQLException{
      
      // Queues a CREATE FULLTEXT INDEX with the same column + "_I" naming.
      String  column = getDbtableColumn(dsServ,def.getDbname());
      int     len    = def.getLen();      

      String val = _toUpperIndex(dsServ,def.getJtype(),len,column,def.isForeign());
      String indexsql = "Create FULLTEXT INDEX "+column+"_I ON "+getDbtable(dsServ)+" ("+val+")";
      indexV.addElement(indexsql);

    }
     
    private void _alterTable(DtoDSService dsServ,StringBuffer sql,DTOFieldDef def,Vector indexV,Vector fulltextindexV) throws SQLException{
      // Appends one ADD column definition for a missing column and queues any index statements it
      // needs.
      String column = getDbtableColumn(dsServ,def.getDbname());
      int    len    = def.getLen();
      String type   = dsServ.specialize().getDBColumnTypeFor(def.getDbtype());

      // Definitions are separated by commas, so the first one added to an empty buffer gets none.
      if (sql.length() > 0) {
        sql.append(",");
      }
      sql.append(column + " "+ type);

      if (len > 0)  { 
        sql.append("(" + len + ")"); 
      }

      if (def.isPrimary()) {
          sql.append(" not null primary key ");
      }    
      else {
          if (def.isDbindex()) {
             String val = _toUpperIndex(dsServ,def.getJtype(),len,column,def.isForeign());
             String indexsql = "Create INDEX "+column+"_I ON "+getDbtable(dsServ)+" ("+val+")";
             indexV.addElement(indexsql);
          }
          if(dsServ.specialize().useFullTextIndexes() && def.getDbtype().equalsIgnoreCase("LONGTEXT")) {
            String val = _toUpperIndex(dsServ,def.getJtype(),len,column,def.isForeign());
            String indexsql = "Create FULLTEXT INDEX "+column+"_I ON "+getDbtable(dsServ)+" ("+val+")";
            fulltextindexV.addElement(indexsql);
          }          
          // For foreign columns the specializer may append a postfix to the definition.
          if (def.isForeign()){
            dsServ.specialize().appendIndexPostfix(sql);
            DTOFieldDef dtoDef=DtoKeyHolder.getInstance().getMapParentForeign(def.getForeign());
            String s=", CONSTRAINT "+column+"_FI FOREIGN KEY ("+column+") REFERENCES "+getDbtable(dsServ,dtoDef.getDbTable())+" ("+getDbtableColumn(dsServ,dtoDef.getDbname())+")";
          }
          if (def.getContains()!=null&& def.getContains().trim().length()>0){
            sql.append(" "+def.getContains()+" ");
          }    
      }
    }
    
    
    /**
     * Refuses to run on a production site.
    */
    public void dropTable(DBConnect connect) throws Exception{
      // Drops the table only outside production; the production check runs before isDbDto and
      // before the table-exists check, so it applies even to handles without a table.
      DtoDSService dsServ = connect.getDsCfg();
      STL stl=connect.stl();
      String name=java.net.Inet4Address.getLocalHost().getHostName();
      String tableName=getDbtable(dsServ);
      stl.notice("start dropTable ("+tableName+","+this.name+") ");
        // A production data source raises an exception that includes the local host name.
        if (dsServ.susiCfg().isProduction()){
          throw  new Exception(" dropTable isProductiveSite == true !! sorry no dropTable :) on "+name);
        }
      if (!isDbDto()) return ;
      
      stl.notice("dropTable on HOSTNAME="+name);
      // The host name is used only for logging, but an empty one ends the call without dropping.
      if (name==null||name.length()==0) return;
      name=name.toLowerCase();

      try {
        // A missing table is not an error; the method just logs and returns.
        if (_DBTableExists(connect,tableName)==false) {
          stl.trace("dropTable _DBTableNotExists Table ("+tableName+","+this.name+") N O T FOUND !");
          return;
        }else{
           stl.debug("dropTable _DBTableExists Table ("+tableName+","+this.name+") FOUND !");
           PreparedStatement stmt1=connect.createPrepareStatment("drop table "+tableName, false);
           connect.executeInsertUpdate(stmt1);
           stl.info("dropTable (drop table "+tableName+") done !"); 
           return;
        }
      }catch(Exception ex) {
        stl.error("Can't drop Tables :"+ex.getMessage());
        throw ex;
     }
    }
    
    public void createTable(DBConnect connect) throws Exception{
      DtoDSService dsServ = connect.getDsCfg();
      STL  stl = connect.stl();
      
      // Handles without a base table have nothing to create.
      if (!isDbDto()) return ;
      
      Vector<String> indexV = new Vector<String>();
      Vector<String> fulltextindexV = new Vector<String>();
     
      String createSql = null;
      try {
       String tableName=getDbtable(dsServ);
       // An existing table is compared column by column: missing columns collect into one ALTER
       // text, and missing indexes are queued to run after it.
       if (_DBTableExists(connect,tableName)==true) {
          stl.debug("createTable _DBTableExists  Table ("+tableName+","+this.name+")  FOUND !");
          StringBuffer sql = new StringBuffer();
          
          for (int i=0;i< fields.length;i++){
            
           DTOFieldDef def =(DTOFieldDef)fields[i];
           
           // Same skip rule as getCreateTable, so fields without a db column are never added.
           if (def.getDbname() == null || def.getDbname().length() == 0) continue;
      	   String       name = getDbtableColumn(dsServ,def.getDbname());

      	   if (name == null || name.length() == 0) continue;

      	   if (_DBColumnExists(connect,tableName,name)) {
                stl.debug("createTable _DBColumnExists ("+name+") for Table ("+tableName+","+this.name+")  FOUND !");

                if (def.isDbindex()) {
                   if (!_DBColumnIndexExists(connect,tableName,name)) {
                      stl.debug("createTable _DBColumnIndexExists ("+name+") for Table ("+tableName+","+this.name+")  N O T FOUND !");
                      _alterColumnIndex(dsServ,sql,def,indexV);
                   }else {                                                                
                      stl.debug("createTable _DBColumnIndexNotExists ("+name+") for Table ("+tableName+","+this.name+")  FOUND !");
                   }
                }
                
                // For LONGTEXT columns a full-text index is requested only when none exists yet.
                if(dsServ.specialize().useFullTextIndexes() && def.getDbtype().equalsIgnoreCase("LONGTEXT") && !_DBColumnIndexExists(connect,tableName,name)) {
                   _alterFullTextColumnIndex(dsServ,sql,def,fulltextindexV);
                 }
          
               }  
               else {
                   stl.debug("createTable _DBColumnNotExists ("+name+") for Table ("+tableName+","+this.name+")  N O T FOUND !");
                   // Missing columns are added in full, including their indexes and constraints.
                   _alterTable(dsServ,sql,def,indexV,fulltextindexV);
               }
          }

          // Nothing missing means the table matches the field definitions and no statement runs.
          if (sql.length() == 0 && indexV.size() == 0 && fulltextindexV.size() == 0) {
             stl.info("createTable Table "+tableName+" ("+this.name+") successful Verified !");
             return;
          }     

          if (sql.length() != 0) {
             // The specializer wraps the collected column definitions in its ALTER TABLE syntax.
             createSql = dsServ.specialize().createAlterTable (tableName, sql.toString());
          }
       }
       else{
         stl.debug("createTable _DBTableNotExists Table ("+tableName+","+this.name+") N O T FOUND !");
         // A null result from getCreateTable means the DDL could not be built, which is raised as
         // an exception here.
         createSql = getCreateTable(dsServ, indexV, fulltextindexV, stl);
         if (createSql==null){
           throw new Exception("createTable could not build create statement for Table ("+tableName+","+this.name+")");
         }
       }
       
       if (createSql!=null){
         stl.debug(createSql);
         
         // The table or column change runs first so the queued indexes find their columns.
         PreparedStatement stmt = connect.createPrepareStatment(createSql, false);
         connect.executeInsertUpdate(stmt);
       }
       
       // Normal index failures propagate and end the call.
       for (Enumeration<String> en = indexV.elements(); en.hasMoreElements();) {
          String     sql = en.nextElement();
          PreparedStatement stmt = connect.createPrepareStatment(sql, false);
          connect.executeInsertUpdate(stmt);
       }
       
       for (Enumeration<String> en = fulltextindexV.elements(); en.hasMoreElements();) {
         // Each full-text index runs on its own; a failure is logged and the remaining ones are
         // still attempted.
         try {
            String     sql = en.nextElement();
            PreparedStatement stmt = connect.createPrepareStatment(sql, false);
            connect.executeInsertUpdate(stmt);
         }catch(Throwable e) {
            stl.error("Error during creation of Full Text Indexes :" + e.getMessage());
         }
      }
       
       
       
       stl.info("createTableTable "+tableName+" ("+this.name+") successful created");
       return;
        
      }catch(Exception ex) {
         // Failures are logged with their message and then rethrown to the caller.
         stl.error("Can't check/create/alter Tables ! "+ex.getMessage());
         throw ex;
      }
   }
 
  
  public int getStartPos(){
    return this.startPos;
  }
  
  public void setStartPos(int startPos){
    this.startPos=startPos;
  }
  
  public int getDtoDictIndex(){
    return this.DtoDictIndex;
  }  
 
  public Vector getChilds(){
    return     childs; 
  }
  
  public Vector getParents(){
    return     parents ; 
  }
  
  public Vector<ForeignHolder> getVecForeign(){
    return vecForeign;
  }
  
  
  public boolean isStammDatenDto(){
    return this.isStammDatenDto;
  }
  
  public void setStammDatenDto(boolean isStammDatenDto){
     this.isStammDatenDto=isStammDatenDto;
  }

  /**
   * Group index taken from the last field definition at construction, unless set later.
   */
  public short getDtoGroupIndex(){
    return this.dtoGroupIndex;
  } 
  
  public void setDtoGroupIndex( short dtoGroupIndex){
      this.dtoGroupIndex=dtoGroupIndex;
   } 
  
  public DtoCreatorInterface getAlternativedtoCreator(){
    return alternativedtoCreator;
  }
  
  public void setAlternativeDtoCreator(DtoCreatorInterface alternativedtoCreator){
    this.alternativedtoCreator=alternativedtoCreator;
  }  
  
}
