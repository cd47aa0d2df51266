package com.melvitro.dto.db;

import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.base.Utilities;
import com.melvitro.dto.susi.DtoDSService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DBConnect Object to get a DB Connection <br>
 * from datasource of Jboss Application Server <br>
 * of from Connection Pool (Standalone) mode
 * 
 * 
 */
public class DBConnect implements Serializable { 

	private static final long serialVersionUID = 1L;
	private static final boolean IS_SCROLLABLE = true;
	
	private Connection connection  = null;
	private static String DB_Connection_URL  = null;
	private static String DB_User_Name = null;
	
	private static final byte APPLICATION_SERVER_CONNECTION = 1;
	private static final byte CLIENT_CONNECTION = 2;
	private static final byte UNKNOWN_CONNECTION = 0;
	
	/**
	 * Decided once per JVM by the first isApplicationServer call. After that the jboss.home.dir
	 * property is never read again.
	 */
	private static byte isApplicationServer = UNKNOWN_CONNECTION; // dynamically set
	private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	
	static {
		// do not resolve external entities or DTDs of the datasource files
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
	}
	
	/**
	 * Shared by every instance and every datasource. On an application server it is filled only
	 * while empty, so the first lookup in the JVM decides its entries. Standalone, it holds the
	 * settings of the datasource last read from the files.
	 */
	private static HashMap<String,String> jdbcConnCfgCache = new HashMap<String,String>();
	
	private DtoDSService usedDsCfg = null;
	boolean isFreeConnection = true;	// for connection pool
	private DBConnect poolInstance = null;
	private boolean autoCommit = true;
	
	private STL stl;
	
	
	/**
	 * stl is checked before init because init and every later method log through it.
	 */
	public DBConnect(DtoDSService usedDsCfg, STL stl) throws Exception {
		if (stl == null) throw new Exception("passed STL is null");
		this.stl = stl;
				
		init(usedDsCfg);
	}
	
	/**
	 * for inherits without parameters; <br>
	 * you have to call init before use this Object !!
	 *
	 */
	DBConnect() {
	}
	
	
	/**
	 * @return the stl
	 */
	public STL stl() {
		return stl;
	}
	
	
	/**
	 * On an application server a fresh DataSource connection is opened. Otherwise a pooled
	 * DBConnect is borrowed and its Connection shared. poolInstance is kept so closeCon can mark
	 * it free again.
	 */
	private void init(DtoDSService usedDsCfg) throws NamingException, SQLException, ClassNotFoundException, ParserConfigurationException {
		this.usedDsCfg = usedDsCfg;
		
		if (isApplicationServer()) {
			createDataSourceConnection();
		} else {
			@SuppressWarnings("unused")
			long st = System.currentTimeMillis();
			poolInstance = DtoConnectionPool.instance(usedDsCfg, stl).getNextFreeConnection(stl);
			connection = poolInstance.connection;
			if (stl.shouldLog().trace())
				stl.trace("new DB-Connection.hash:"+hashCode()+", DS:" + usedDsCfg.getKey() + " connection.hash:"+connection.hashCode());
		}
		
		
	}
	
	
	/**
	 * @return the usedDsCfg
	 */
	public DtoDSService getUsedDsCfg() {
		return usedDsCfg;
	}
	
	/**
	 * @param usedDsCfg the usedDsCfg to set
	 */
	public void setUsedDsCfg(DtoDSService usedDsCfg) {
		this.usedDsCfg = usedDsCfg;
	}
	
	
	
	/**
	 * @return the stl
	 */
	public STL getStl() {
		return stl;
	}
	
	/**
	 * checks if Jboss-Environment expicitly found (system property jboss.home.dir) <br>
	 * else suppose no application server !
	 * 
	 * @return true application server found
	 */
	public boolean isApplicationServer() {
		// Tri-state: once CLIENT_CONNECTION is set, the method falls through and returns false
		// without logging.
		if (isApplicationServer == APPLICATION_SERVER_CONNECTION) {
			return true;
		}
		
		if (isApplicationServer == UNKNOWN_CONNECTION) {
			String jbossDir=System.getProperty("jboss.home.dir");
			// An empty property value counts as absent.
			if(jbossDir!=null && jbossDir.length()>0){
				stl.trace("FOUND application server environment ! Using DataSource DB connection from application server :"+jbossDir);				
				isApplicationServer = APPLICATION_SERVER_CONNECTION;
				return true;
			} else {
				stl.notice("NO application server environment found - use dummy DTO connection-pool!");
				isApplicationServer = CLIENT_CONNECTION;
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * create a simple JDBC connection instead on DS, only needed if <br>
	 * started without AppServer (in-proc); reads the connection settings <br>
	 * from the '-ds.xml' files of the DTO datasource config dir
	 */
	void createJDBCConnection(final DtoDSService usedDsCfg, final STL stl) throws ClassNotFoundException, SQLException, ConfigurationException, ParserConfigurationException {
		// read Ds file from the datasource config xml files (*-ds.xml)
		File dir = new File(usedDsCfg.susiCfg().mainCfgDir(), "DTO"+File.separator+"datasource");
		// Only names ending in "-ds.xml" are kept. listFiles returns null when the directory is
		// missing or unreadable, which the next check turns into a ConfigurationException.
		File[] files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				stl.trace("createJDBCConnection - found file with name :"+name+", validFile :"+name.endsWith("-ds.xml")+" dir:"+dir);
				return name.endsWith("-ds.xml"); //datasource files
			}
		});
		
		if (files == null || files.length == 0) {
			throw new ConfigurationException("no '-ds.xml' file found in dir :"+dir.getAbsolutePath());
		}
		
		boolean logMetadata = false;
		// strip the JNDI prefix 'java:/' of the datasource name
		String dataSourceName = usedDsCfg.getDatasource();
		// Drops the 6-character prefix, e.g. "java:/OrderDS" becomes "OrderDS", which is the form
		// compared with the jndi-name element.
		if (usedDsCfg.getDatasource().startsWith("java:/")) {
			dataSourceName=usedDsCfg.getDatasource().substring(6);
		}
			
		// The files are parsed when the cache holds no settings for this datasource. logMetadata
		// is set only here, so connection metadata is logged after each parse.
		HashMap<String,String> cfg = jdbcConnCfgCache;
		if (!dataSourceName.equals(cfg.get("jndi-name"))) {
			stl.debug("search for DS :"+usedDsCfg.getDatasource());
			stl.debug("search in dir :"+dir.getAbsolutePath());
			logMetadata = true;
			cfg = getConfig(files, usedDsCfg, stl, dataSourceName);
			if (cfg != null) {
				cfg.put("jndi-name", dataSourceName);
				jdbcConnCfgCache = cfg;
			}
		}
		
		if (cfg == null) {
			throw new ConfigurationException("No datasource xml found for configured data source jndi name '"+dataSourceName+"' in "+dir.getAbsolutePath()+" (file must end with '-ds.xml')");
		}
			
		// Loads the driver class so DriverManager.getDriver can find a driver for the connection
		// URL.
		Class.forName(cfg.get("driver-class"));

		Properties p = new Properties();
		p.put("user", cfg.get("user-name"));
		p.put("password", cfg.get("password"));
		
		if (cfg.get("serverTimezone") != null) {
			p.put("serverTimezone", cfg.get("serverTimezone"));
		}
		
		if (cfg.get("clientTimeout") != null) {
			p.put("clientTimeout", cfg.get("clientTimeout"));
		}

		if (cfg.get("closeEachConnection") != null) {
			p.put("closeEachConnection", cfg.get("closeEachConnection"));
		}

		if (cfg.get("serverTimezone") != null) {
			p.put("serverTimezone", cfg.get("serverTimezone"));
		} 
		stl.debug("serverTimezone:"+cfg.get("serverTimezone"));
		stl.debug("DriverManager.getConnection to : " +cfg.get("connection-url")+" / usr :"+cfg.get("user-name")+" / passwd : ......");
		
		// getDriver throws SQLException when no registered driver accepts the URL.
		connection =DriverManager.getDriver(cfg.get("connection-url")).connect(cfg.get("connection-url"), p);
		if (logMetadata) {
			stl.debug(_createMetaData(connection));
		}
	}
	
	/**
	 * The first file whose first jndi-name element matches wins. listFiles gives no guaranteed
	 * order. A file that fails to parse is skipped. Each file needs a jndi-name, and a matching
	 * file needs connection-url, driver-class, user-name and password, or item(0) is null and a
	 * NullPointerException follows. Returns null when nothing matches.
	 */
	private HashMap<String,String> getConfig(File[] files, DtoDSService usedDsCfg, STL stl, String dataSourceName) throws ParserConfigurationException {
		for (int i = 0; i < files.length; i++) {
			try {
				Document doc = factory.newDocumentBuilder().parse(files[i]);			
				if (doc.getElementsByTagName("jndi-name").item(0).getTextContent().equals(dataSourceName)) {
					HashMap<String, String> config = new HashMap<String, String>();
					config.put("connection-url", doc.getElementsByTagName("connection-url").item(0).getTextContent());
					config.put("driver-class", doc.getElementsByTagName("driver-class").item(0).getTextContent());
					config.put("user-name", doc.getElementsByTagName("user-name").item(0).getTextContent());
					config.put("password", doc.getElementsByTagName("password").item(0).getTextContent());
					
					// Optional settings are stored only when present, so callers must expect null
					// for them.
					NodeList nl = doc.getElementsByTagName("closeEachConnection");
					if (nl != null && nl.getLength() > 0) {
						config.put("closeEachConnection", nl.item(0).getTextContent());
					}
					
					nl = doc.getElementsByTagName("clientTimeout");
					if (nl != null && nl.getLength() > 0) {
						config.put("clientTimeout", nl.item(0).getTextContent());
					}
					
					nl = doc.getElementsByTagName("serverTimezone");
					if (nl != null && nl.getLength() > 0) {
						config.put("serverTimezone", nl.item(0).getTextContent());
					} 
					
					// never print the password
					HashMap<String, String> loggedConfig = new HashMap<String, String>(config);
					loggedConfig.put("password", "......");
					System.out.println("config:"+loggedConfig);
					return config;
				} else {
					stl.trace("jndiName = "+doc.getElementsByTagName("jndi-name").item(0).getTextContent()+", search for "+dataSourceName);
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		
		return null;
	}

	/**
	 * The JNDI context is closed even when the lookup fails. A failing close is ignored so it
	 * cannot replace the lookup result or exception.
	 */
	private void createDataSourceConnection() throws NamingException, SQLException {
		@SuppressWarnings("unused") long start = System.currentTimeMillis();
		DataSource ds = null;
		Context ctx = new InitialContext();
		try {
			ds = (DataSource) ctx.lookup(usedDsCfg.getDatasource());
		} finally {
			try {
				ctx.close();
			} catch (NamingException e) {
				// ignore
			}
		}
		
		connection = ds.getConnection();
		// Only the URL and user name are cached from the first connection's metadata.
		synchronized (DBConnect.class) {
			if(jdbcConnCfgCache.size()==0) {
				DatabaseMetaData metad = connection.getMetaData();
				jdbcConnCfgCache.put("connection-url", metad.getURL());
				jdbcConnCfgCache.put("user-name", metad.getUserName());
				stl.trace("Opened DataSource DB-Connection (id:"+hashCode()+")  caching connection-url :"+metad.getURL()+", user-name is :"+metad.getUserName());
				stl.debug(_createMetaData(connection));
			
			}
		}
		if (stl.shouldLog().trace())
			stl.trace("new DB-Connection.hash:"+hashCode()+", DS:" + usedDsCfg.getKey() + " connection.hash:"+connection.hashCode());
	}
	
	public Connection getConnection() {
		return connection;
	}
	
	public String getURL() throws Exception {
		// Read from this connection's metadata on every call.
		DatabaseMetaData metad = connection.getMetaData();
		String url = metad.getURL();
		DB_Connection_URL = url;
		return url;
	}
	
	
	public String getUserName() throws Exception {
		// Static cache: the first resolved user name is returned for all instances afterwards.
		if (DB_User_Name!=null) return DB_User_Name;
		// else
		DatabaseMetaData metad = connection.getMetaData();
		DB_User_Name = usedDsCfg.specialize().getDatabaseUserName(metad);
		return DB_User_Name;
	}	

	/**
	 * Never throws. On SQLException the text built so far is returned.
	 */
	private String _createMetaData(Connection connection) {
		StringBuffer sb = new StringBuffer();
		try {
			DatabaseMetaData metad = connection.getMetaData();
			
			sb.append("\nConnection Information");
			sb.append("\n\tURL:"+metad.getURL());
			sb.append("\n\tDriverName:"+metad.getDriverName());
			sb.append("\n\tDriverVersion:"+metad.getDriverVersion());
			sb.append("\n\tUser:"+metad.getUserName());
			sb.append("\n\tMaxColumnsInSelect:"+metad.getMaxColumnsInSelect());
			sb.append("\n\tDatabaseProductName:"+metad.getDatabaseProductName());			
			sb.append("\n\tDatabaseProductVersion:"+metad.getDatabaseProductVersion());
			sb.append("\n\tgetDriverName:"+metad.getDriverName());
			sb.append("\n\tgetJDBCMajorVersion:"+metad.getJDBCMajorVersion());
			sb.append("\n\tgetJDBCMinorVersion:"+metad.getJDBCMinorVersion());
			sb.append("\n\tgetURL:"+metad.getURL());
		} catch(SQLException ex) {
			stl.notice("Error Getting DatabaseMetaData : "+ Utilities.CreateSQLExceptionString(ex));
		}
		return sb.toString();
	}
	
	/*----------------------------- !!! Verwaltungsmethoden !!! ----------------------------- */

	/**
	 * Does a Explicit commit and closes this Connection<br>(normally done in an finally-Block)
	 * @throws SQLException
	 */
	public void commitAndClose() throws SQLException {
		if (stl.shouldLog().trace())
			stl.trace("commit DB-Connection.hash:"+hashCode()+", DS:" + usedDsCfg.getKey() + " connection.hash:"+connection.hashCode());
		
		// Commits before releasing. In pool mode the release only frees the pooled entry and does
		// not close the physical connection.
		connection.commit();
		closeCon();		
	}

	/**
	 * rollback all changes for this conn
	 * @throws SQLException
	 */
	public void rollback() throws SQLException {
		if (stl.shouldLog().trace())
			stl.trace("rollback DB-Connection.hash:"+hashCode()+", DS:" + usedDsCfg.getKey() + " connection.hash:"+connection.hashCode());
		
		connection.rollback();		
	}	
		
		
	/**
	 * Does a closes this Connection<br>(normally done in an finally-Block)<br>NO EXPLICIT commit !
	 * @throws SQLException
	 */
	public void CloseConnection() throws SQLException {
		// With autoCommit off the connection stays open so the transaction can go on. Only
		// commitAndClose releases it then.
		if (!autoCommit) {
			stl.debug("isTransactionConnection do NOT close DB-Connection (id:"+hashCode()+")");
			return;
		}
		closeCon();
		
	}


	private void closeCon() throws SQLException {
		// Application server: close hands the connection back to the DataSource. Pool mode: the
		// connection stays open, the pooled entry is marked free and this wrapper drops its
		// reference, so later statement calls here throw.
		if (isApplicationServer()) {
			if (stl.shouldLog().trace())
				stl.trace("Closing DB-Connection.hash:"+hashCode()+", DS:" + usedDsCfg.getKey() + " connection.hash:"+connection.hashCode());
			connection.close();
		} else {
			if (stl.shouldLog().trace())
				stl.trace("Closing DBConnection.hash:"+hashCode()+", DS:" + usedDsCfg.getKey() + " connection.hash:"+connection.hashCode());
			poolInstance.isFreeConnection = true;
			connection = null;
		}		
	}

	/*------------------------- !!! DB- Connection Methoden !!! ------------------------------ */
	/**
	 * Creates a PreparedStatement for the given SQL
	 * @param sql The SQL Query with PLACEHOLDER
	 */
	public PreparedStatement createPrepareStatment(String sql, boolean isReadOnly) throws SQLException {
		// After closeCon in pool mode, connection is null and this check throws.
		if (connection == null || connection.isClosed()) {
			isFreeConnection = true;
			throw new SQLException("Connection is NULL or Closed !! connection :"+connection);
		}
	
		PreparedStatement stmt = connection.prepareStatement(sql);
		return stmt;
	}
	
	
	public Statement createStatment(String sql) throws SQLException {
		if (connection == null || connection.isClosed() ) {
			throw new SQLException("Connection is NULL or Closed !!");
		}
		
		return connection.createStatement();
	}
	
	/**
	 * @throws SQLException 
	 */
	public DtoStatement createStatment(String sql,  boolean isReadOnly) throws SQLException {
		if (connection == null || connection.isClosed()) {
			throw new SQLException("Connection is NULL or Closed !!");
		}	
		
		Statement stmt = null;
		// The datasource config chooses prepared or plain statements. A plain Statement is run in
		// executeSearch with the replaced SQL.
		if (usedDsCfg.isUsePrepareStatement()) {
			stmt = connection.prepareStatement(sql);
		} else {
			stmt = connection.createStatement();
		}
		DtoStatement s = new DtoStatement(getDsCfg(), stmt, sql);
		return s; 
	}
	
	/**
	 * Create SCROLLABLE, read only Statement<br>
	 * 
	 * @throws SQLException 
	 */
	public DtoStatement createScrollableStatment(String sql,  boolean isReadOnly) throws SQLException {
		if (connection == null || connection.isClosed()) {
			throw new SQLException("Connection is NULL or Closed !!");
		}
		stl.startPart(getClass(), "createStatement");
		Statement stmt = null;
		if (usedDsCfg.isUsePrepareStatement()) {
			stmt = connection.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} else {
			stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		}
		DtoStatement s = new DtoStatement(getDsCfg(), stmt, sql);
		stl.stopActPart();
		return s; 
	}		
	
	/**
	 * @param stmt
	 * @throws SQLException
	 */
	public int executeInsertUpdate(PreparedStatement stmt) throws SQLException {
		try {

			int numberOfChangedRows;
			long time = System.currentTimeMillis();
			numberOfChangedRows = stmt.executeUpdate();
			
			long stop = System.currentTimeMillis() - time;
			// Closed here after a successful update, so the passed statement must not be reused.
			stmt.close();
			if (stl.shouldLog().trace())
				stl.trace("DBConnect - Number of modified Rows:"+numberOfChangedRows+", executeTime:"+stop);
			return numberOfChangedRows;
		} catch(SQLException e) {
			throw e;
		}
	}
	
	/**
	 * @param s
	 * @throws SQLException 
	 */
	public ResultSet executeSearch(DtoStatement s) throws SQLException {
		// stmt wird hier nicht closed !!!
		try {
			ResultSet res=null;
			Statement stmt = s.getStmt();
			long time = System.currentTimeMillis();
			if (stmt instanceof PreparedStatement) {
				res = ((PreparedStatement)stmt).executeQuery();
			} else { // Statement
				res = stmt.executeQuery(s.getReplacedSql());
			}
			
			long stop = System.currentTimeMillis() - time;
			// The timing is recorded under the prepareable SQL only when the query succeeds.
			SqlStatistic.getInstance().add(s.getPrepareableSql(), stop);
			
			return res;
		} catch(SQLException e) {
			throw e;
		}
	}


	/**
	 * defines what kind of resultsets DB supports, e.g. scrollable
	 */
	public static boolean isSCROLLABLE() {
		return IS_SCROLLABLE;
	}
	
	
	public DtoDSService getDsCfg() {
		return usedDsCfg;
	}
	
	public boolean isUSE_PreparedStatement() {
		return usedDsCfg.isUsePrepareStatement();
	}

	/**
	 * @return the autoCommit
	 */
	public boolean isAutoCommit() {
		return autoCommit;
	}

	/**
	 * explicid set AutoCommit for Connection
	 * @param autoCommit the autoCommit to set
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// With false, CloseConnection keeps the connection open until commitAndClose.
		this.autoCommit = autoCommit;
		connection.setAutoCommit(autoCommit);
	}
}
