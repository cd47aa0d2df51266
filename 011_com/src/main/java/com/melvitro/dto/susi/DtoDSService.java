/*
 * Sets up and runs one database-backed DTO service. afterInitCS reads the plain attributes.
 * serviceStart then picks the single datasource child, keeps the SQL hints if active, loads
 * rewrite rules from a file and chooses a database specializer. It marks the service started,
 * registers the DTO groups and, unless turned off, tests the database once. The getters pass these
 * settings to the DTO and connection code. The datasource must be chosen first, because
 * setSpecializer and the database-name accessors dereference it.
 */
package com.melvitro.dto.susi;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.resource.db.SusiDBDatasource;
import com.lanbelor.susi.core.service.ServiceRunningStatus;
import com.lanbelor.susi.core.service.StatusCheckRsp;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.dto.base.creator.DtoCreatorFac;
import com.melvitro.dto.base.holder.DtoHolderCfg;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.specializer.DatabaseSpecializerInterface;
import com.melvitro.dto.specializer.DefaultSpecializer;
import com.melvitro.dto.specializer.HypersonicSpecializer;
import com.melvitro.dto.specializer.MSSQLSpecializer;
import com.melvitro.dto.specializer.MySqlSpecializer;
import com.melvitro.dto.specializer.OneDollarSpecializer;
import com.melvitro.dto.specializer.OracleSpecializer;
import com.melvitro.dto.specializer.PostgresSpecializer;
import com.melvitro.dto.util.DtoGroupUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DtoDSService extends SusiBaseServiceImpl 
{
	private static final long serialVersionUID = -1001420261007310033L;
	/**
	 * Defaults to true when the attribute is absent, like dumpSQL below.
	 */
	private boolean usePrepareStatement;
	private boolean dumpSQL;
	
	/**
	 * Read from connectionPoolSize with a default of 10.
	 */
	private int connectionPoolSize;
	
	/**
	 * Filled only by the rewrite file parser, in file order. It stays empty when no rewriteFile is
	 * set.
	 */
	private ArrayList<DtoSqlSqlReWriteCfg> reWriteSqlList = new ArrayList<DtoSqlSqlReWriteCfg>();
	private SusiDBDatasource dsCfg= null;
	
	private DatabaseSpecializerInterface specializer;
	/**
	 * Null when no DtoSqlHints resource exists or when it is inactive, so callers of hints() must
	 * handle null.
	 */
	private DtoSqlHints sqlHints = null;
	
	/**
	 * Null rather than blank: an all-whitespace attribute is turned into null.
	 */
	private String tableExtension = null;
	
	public void afterInitCS() throws CodeSystemException 
	{
		super.afterInitCS();
		
		// This is a static field, so every instance of this service writes the same holder
		// directory, under the main config dir in DTO/holder. The last instance to initialise sets
		// the value.
		DtoHolderCfg.holderDir = new File(susiCfg().mainCfgDir(),"DTO"+File.separator+"holder");
		
		usePrepareStatement = getAttrValBool("usePrepareStatement", true);
		
		dumpSQL = getAttrValBool("dumpSQL", true);
		
		connectionPoolSize = getAttrValInt("connectionPoolSize", 10);
		
		tableExtension = getAttrVal("tableExtension", null);
		// A value such as "   " trims to length 0 and is dropped, so callers only need to test
		// tableExtension() for null.
		if (tableExtension != null && tableExtension.trim().length() == 0 )
		{
			tableExtension = null;
		}
	}
	
	public void serviceStart(final STL stl) throws Throwable 
	{
		stl.debug("starting DtoDSService :"+getKey()+" with configuration :"+getAttributes());
		
		// Collects the child objects that are SusiDBDatasource and pass filterData. A
		// CodeSystemException from the filter is logged, and that child is left out instead of
		// ending startup.
		IteratorCOBImpl<SusiDBDatasource> itDs = new IteratorCOBImpl<SusiDBDatasource>(new COBIteratorFilter()
		{
			public boolean matches(CodeObject c)
			{
				if (c instanceof SusiDBDatasource)
				{
					try {
						return ((SusiObject)c).filterData(null, stl);
					} catch (CodeSystemException e) {
						stl.error(e);
						return false;
					}
				}else
				{
					return false;
				}
			}
		},this.getChilds())
		{
			
		};
		
		// Exactly one matching datasource is required. Zero or several stop startup, and the
		// several-match error lists them all.
		int cnt = itDs.calculateCount();
		
		if (cnt < 1)
		{
			throw new CodeSystemException("NO SusiDBDatasource found in DtoDSService :"+ this.getKey());
		}else if (cnt > 1)
		{
			throw new CodeSystemException("Multiple SusiDBDatasource found in DtoDSService :"+ this.getKey()+"\n"+itDs.getList());
		}else
		{
			dsCfg = itDs.next();
		}
		
		sqlHints = (DtoSqlHints)filter().resource("DtoSqlHints", false);
		// An inactive hints resource is treated like a missing one. hintSize below is used only
		// for the log message.
		if (sqlHints !=null&&sqlHints.active()==false)
		{
			stl.trace("sqlHints are not active - do not use it");
			sqlHints =null;
		}
		int hintSize = 0;
		if (sqlHints != null)
		{
			if (sqlHints.getChilds() != null)
			{
				hintSize = sqlHints.getChilds().size();
			}
			
			if (stl.shouldLog().trace() ) 	stl.trace( new STLContentString(sqlHints.toString(),"DtoSqlHints"));
		}
		
		stl.debug("found '"+hintSize+"' DtoSqlHints for DS :"+this.getKey());
		

		// The rewrite file and the specializer come after dsCfg is set, because setSpecializer
		// reads the datasource name.
		initDtoRewrite(getAttrVal("rewriteFile",null), stl);
		setSpecializer(getAttrVal("usedSpecializer",null), stl);
		
		// The state attribute is set to STARTED before the groups are registered and before the
		// alive check runs.
		this.getAttributes().put("state", ServiceRunningStatus.STARTED.name());
		
		initDtoGroups(stl);
		
		
		// Unless aliveCheckOnInit is false, startup opens and closes one connection. serv is
		// passed as null, so the base alive logic is skipped.
		if (getAttrValBool("aliveCheckOnInit", true))
		{
			stl.debug("aliveCheckOnInit is true - try to connect to datasource :"+this.buildCfgHierarchyInfo());
			alive(stl,null);
		}
		
	}
	
	/**
	 * Registers creator factories for each active DtoGroupInit child. A child without an active
	 * attribute counts as active. Factory classes are built from the group key by reflection. A
	 * missing class or a failed instantiation ends startup, because the exception is thrown on.
	 */
	private void initDtoGroups(STL stl) throws Throwable
	{
		IteratorCOBImpl<DtoGroupInit> groups = new IteratorCOBImpl<DtoGroupInit>(new COBIteratorFilter()
		{
			public boolean matches(CodeObject c)
			{
				if (c instanceof DtoGroupInit && c.getAttrValBool("active", true))
				{
					return true;
				}else
				{
					return false;
				}
			}
		},this.getChilds())
		{};
		
		
		if (stl.shouldLog().trace() )
		{
			stl.trace("found :"+groups.calculateCount()+" DTO Groups for initialization ");
		}
		for (DtoGroupInit dtoGr : groups)
		{
			if (stl.shouldLog().debug() )
			{
				stl.debug("init DTO Group :"+dtoGr.getKey()+", config :"+this.getAttributes());
			}
			
			initInfoFac(dtoGr,stl);
			
			// Example: group key "Base" builds the name
			// com.melvitro.cldtobase.creator.DtoCreatorFacClBase. The key is lowercased in the
			// package part and kept as is in the class suffix.
			if (dtoGr.initClientDTOs())
			{
				String classN = "com.melvitro.cldto"+dtoGr.getKey().toLowerCase()+".creator.DtoCreatorFacCl"+dtoGr.getKey();
				stl.debug("register Client DTOs for Group :"+dtoGr.getKey()+", with class :"+classN);
				
				// Needs a public no-argument constructor, and the class must be a DtoCreatorFacCl,
				// or the cast fails.
				Class<?> c = Class.forName(classN);
				DtoCreatorFacCl creaFac = (DtoCreatorFacCl)c.newInstance();
				DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(creaFac);
			}
			if (dtoGr.initDBDTOs())
			{
				// Example: key "Base" gives com.melvitro.dto.creator.DtoCreatorFacBase, with no
				// lowercasing.
				String classN = "com.melvitro.dto.creator.DtoCreatorFac"+dtoGr.getKey();
				stl.debug("register DB DTOs for Group :"+dtoGr.getKey()+", with class :"+classN);
				
				Class<?> c = Class.forName(classN);
				DtoCreatorFac creaFac = (DtoCreatorFac)c.newInstance();
				
				// The group's version and table-check flags go in together with this service, so
				// the specializer, hints and rewrites set earlier are already filled in.
				DtoGroupUtil.init(creaFac,dtoGr.ignoreDTOVersion(),dtoGr.checkTables(), this, stl);
			}
		}
		
		
		
		
	}

	private void initInfoFac(DtoGroupInit dtoGr, STL stl) throws Exception 
	{
	}
	

	/**
	 * Reports whether a connection can be opened and closed.
	 */
	public SusiBaseServiceImpl.StatusAliveRsp alive(STL l, SusiService serv) throws SException
	{
		l.debug("received alive trigger for :"+this.getKey()+" - try DtoConnection now");
		StatusAliveRsp success  = StatusAliveRsp.SUCCESS;
		
		// With a caller service, the base check runs first, and a NOT_REPEATED result is returned
		// without touching the database.
		if (serv !=null)
		{
			success = super.alive(l, serv);
			if (success.equals(StatusAliveRsp.NOT_REPEATED))
			{
				return StatusAliveRsp.NOT_REPEATED;
			}
		}
		
		// One fresh connection per check. It is not taken from any shared state of this service.
		DtoConnect connect = new DtoConnect(this,l);
		try {
			connect.open();
			this.addCheck(new StatusCheckRsp(this, true, STLLevel.INFO, "database connection  ["+this.buildCfgHierarchyInfo()+"] successfully opened"));
			
		} catch (Exception e)
		{
			l.error(e);
			success =  StatusAliveRsp.ERROR;
		}finally
		{
			// The close runs even after a failed open. A failure in either step makes the result
			// ERROR, but each success still adds its own status check.
			try {
				connect.close();
				this.addCheck(new StatusCheckRsp(this, true, STLLevel.INFO, "database connection  ["+this.buildCfgHierarchyInfo()+"] successfully closed"));
			} catch (Exception e)
			{
				l.error(e);
				success =  StatusAliveRsp.ERROR;
			}
			
		}
		// Example: open works and close fails, so the result is ERROR, with one "opened" check
		// recorded.
		return success;
	}
	
	public int getConnectionPoolSize() 
	{
		return connectionPoolSize;
	}
	
	protected void serviceStop(STL stl) throws Throwable 
	{
		
	}
	public DatabaseSpecializerInterface specialize()
	{
		return specializer;
	}
	public boolean isDumpSQL() 
	{
		return dumpSQL;
	}
	public boolean isUsePrepareStatement()
	{
		return usePrepareStatement;
	}
	
	public String getDatabaseName()
	{
		return dsCfg.getDatabaseName();
	}
	
	public  String getDatasource()
	{
		return dsCfg.getDatasource();
	}
	public ArrayList<DtoSqlSqlReWriteCfg> getListDtoSqlSqlReWriteCfg() 
	{
		return reWriteSqlList;
	}
	
	/**
	 * Loads SQL rewrite rules from DTO/rewrites/<rewriteFile> under the main config dir.
	 */
	private void initDtoRewrite(String rewriteFile, STL stl) throws Exception
	{
		if (rewriteFile != null && rewriteFile.trim().length() != 0 )
		{
			File f = new File (susiCfg().mainCfgDir()+File.separatorChar+"DTO"+File.separatorChar+"rewrites",rewriteFile);
			
			stl.debug("init DtoRewrite '"+f.getAbsolutePath()+"' for DTO service :"+getKey());
			
			  // Get the object of DataInputStream
			  FileInputStream fin = new FileInputStream(f);
			  
			  DataInputStream in = new DataInputStream(fin);
			  BufferedReader br = new BufferedReader(new InputStreamReader(in));
			  try {
			  String strLine;
			  int actRow = 0;
			  //Read File Line By Line
			  while ((strLine = br.readLine()) != null)   {
				 // Until the first block header is found, blank lines are skipped, and so is any
				 // line that is not the header for row actRow or actRow+1.
				 if (strLine.trim().length() == 0)
				 {
					 continue;
				 }else if (strLine.startsWith(actRow+"Search="))
				 {
					 // A file may number its first block 0 or 1. The call reads to the end of the
					 // file, handling later blocks by recursion, so this loop then ends.
					 addDtoSqlReWriteCfg(strLine,br,actRow);
				 }else if (strLine.startsWith((actRow+1)+"Search="))
				 {
					 
					 addDtoSqlReWriteCfg(strLine,br,++actRow);
				 }
			  }
			  } finally {
				  br.close();
			  }
			
			  
		}else
		{
			stl.trace("DtoRewrite is not configured for DTO service :"+getKey());
		}
		
	}
	/**
	 * Parses one rewrite block whose header is "<actRow>Search=<text>". Each FIND line must be
	 * followed directly by its RPLC line. The block runs until the next "<actRow+1>Search=" header
	 * or the end of the file.
	 */
	private void addDtoSqlReWriteCfg(String search, BufferedReader br, int actRow) throws Exception 
	{
		// The prefix length adjusts to the row number: "12Search=X" with actRow 12 strips 9
		// characters and leaves "X".
		search = search.substring((actRow+"Search=").length());
		DtoSqlSqlReWriteCfg cfg = new DtoSqlSqlReWriteCfg(search);
		// The config is added to the list before its pairs are read, so the list order follows the
		// headers in the file.
		reWriteSqlList.add(cfg);
		
		String strLine;
		while ((strLine = br.readLine()) != null)
		{
			 // Blank lines and lines starting with // or # are skipped inside a block, with a note
			 // on standard error.
			 if (strLine.trim().length() == 0)
			 {
				 System.err.println("addDtoSqlReWriteCfg -> Found empty line .... contine... ");
				 continue;
				 
			 }else
			 if (strLine.trim().startsWith("//") || strLine.trim().startsWith("#") )
			 {
				 System.err.println("addDtoSqlReWriteCfg -> found comment... ");
				 continue;
			 }else
			 if (strLine.startsWith((actRow+1)+"Search="))
			 {
				 // Blocks must be numbered in sequence. A header that skips a number falls through
				 // to the FIND test and fails.
				 addDtoSqlReWriteCfg(strLine,br,++actRow);
				 continue;
			 }else
			 if (strLine.indexOf(actRow+"FIND=") != -1)
			 {
				 // The FIND marker may appear anywhere in the line, but the text is cut at a fixed
				 // prefix length, so in practice it must start the line. Example: "0FIND=abc"
				 // gives "abc".
				 String find = strLine.substring((actRow+"FIND=").length());
				 // Reads the next line as the replacement. Example: "0RPLC=xyz" gives "xyz". The
				 // RPLC label itself is not checked; only its length is cut off.
				 String rplc = br.readLine().substring((actRow+"RPLC=").length());
				 cfg.addRplcStr(find, rplc);
			 }else
			 {
				 // Any other line inside a block stops the parse, and startup fails because
				 // serviceStart throws on.
				 throw new Exception("addDtoSqlReWriteCfg -> Error : '"+actRow+"FIND=' NOT FOUND in line '"+strLine+"'");
			 }
			 
		}
		
	}
	/**
	 * Chooses the SQL dialect helper. By default it is chosen from the datasource name; a
	 * non-blank usedSpecializer attribute is matched instead.
	 */
	private void setSpecializer(String cfgSpecializer, STL stl)
	{
		String myDs = dsCfg.getDatasource().toUpperCase();
		
		if (cfgSpecializer != null && cfgSpecializer.trim().length() > 0)
		{
			myDs = cfgSpecializer.toUpperCase();
		}
		
		// Checks run in order and use substring matches. For example, "jdbc/OracleProd" becomes
		// "JDBC/ORACLEPROD", contains ORACLE and picks Oracle, even if the name also held MYSQL.
		if (myDs.indexOf("ORACLE") != -1)
		{
			stl.debug( "use OracleSpecializer for >>>"+dsCfg.getDatasource()+"<<<  and DtoDsService:"+this.getKey());
			specializer = new OracleSpecializer(this);
		}else if (myDs.indexOf("MYSQL") != -1)
		{
			stl.debug( "use MySqlSpecializer for >>>"+dsCfg.getDatasource()+"<<<  and DtoDsService:"+this.getKey());
			specializer = new MySqlSpecializer(this);
		}else if (myDs.indexOf("POSTGRES") != -1)
		{
			stl.debug( "use PostgresSpecializer for >>>"+dsCfg.getDatasource()+"<<<  and DtoDsService:"+this.getKey());
			specializer = new PostgresSpecializer(this);
		}else if (myDs.equalsIgnoreCase("MSSQL"))
		{
			// Unlike the other checks, MSSQL needs the whole value to equal "MSSQL", so
			// "MSSQL_PROD" falls through to the default.
			stl.debug( "use MSSQLSpecializer for >>>"+dsCfg.getDatasource()+"<<<  and DtoDsService:"+this.getKey());
			specializer = new MSSQLSpecializer(this);
		}else if (myDs.indexOf("DEFAULT") != -1)
		{
			stl.debug( "use HypersonicSpecializer for >>>"+dsCfg.getDatasource()+"<<<  and DtoDsService:"+this.getKey());
			specializer = new HypersonicSpecializer(this);
		}else if (myDs.indexOf("ONEDOLLAR") != -1)
		{
			stl.debug( "use OneDollarSpecializer for >>>"+dsCfg.getDatasource()+"<<<  and DtoDsService:"+this.getKey());
			specializer = new OneDollarSpecializer(this);
		}else
		{
			// An unknown name still gets a specializer, so specialize() is not null after startup.
			stl.notice("setDBSpecializer - Unknown DataSourceName >>>"+myDs+"<<<  use Default Specializer for :"+this.getKey());
			specializer = new DefaultSpecializer(this);
		}
		
	}
	public String tableExtension() 
	{
		return tableExtension;
	}
	public DtoSqlHints hints()
	{
		return sqlHints;
	}
	
	/**
	 * Example: key "dtoMain", datasource "jdbc/ds" and database "app" give "dtoMain[jdbc/ds/app]".
	 * It needs dsCfg, so call it only after serviceStart.
	 */
	public String toDsString()
	{
		return this.getKey()+"["+getDatasource()+"/"+getDatabaseName()+"]";
	}
	
	
}
