/*
 * Wraps one JDBC Connection for a datasource configuration. A non-empty jboss.home.dir system
 * property selects the application server path, which gets the connection through a JNDI
 * DataSource; otherwise the connection is borrowed from DtoConnectionPool. The environment check
 * is stored in a static byte, so it runs once per loaded class. createJDBCConnection opens a
 * driver connection from the settings in *-ds.xml files, keeping the last settings found in the
 * static jdbcConnCfgCache. Statement factories require an open connection; commitAndClose always
 * releases it, while CloseConnection releases it only when autoCommit is true.
 */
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
 *
 * Connection object related to one connection-pool/datasource.
 * <p/>
 * Creates a new JDBC Connection to given data source (if current runtime
 * environment is NO Application-Server <br>
 * ! (otherwise it get the connection from the application servers DataSource)
 * <p/>
 *
 * <p/>
 * If NO application-server is used its mandatory calling CloseConnection() by
 * releasing the JDBC Connection to its DTO Connection-Pool.
 * <p/>
 *
 */

public class DBConnect implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constant returned by isSCROLLABLE.
	 */
	private static final boolean IS_SCROLLABLE = true;
	private Connection connection = null;
	/**
	 * Static and overwritten by every getURL call on any instance.
	 */
	private static String DB_Connection_URL = null;
	/**
	 * Static: filled by the first getUserName call that reaches the metadata, then returned by
	 * every instance regardless of datasource.
	 */
	private static String DB_User_Name = null;
	private static final byte APPLICATION_SERVER_CONNECTION = 1;
	private static final byte CLIENT_CONNECTION = 2;
	private static final byte UNKNOWN_CONNECTION = 0;
	/**
	 * Three-state flag that starts as UNKNOWN_CONNECTION and is settled on the first
	 * isApplicationServer call.
	 */
	private static byte isApplicationServer = UNKNOWN_CONNECTION;

	/**
	 * One shared factory; getConfig asks it for a new DocumentBuilder for each file it parses.
	 */
	private static DocumentBuilderFactory factory = createDocumentBuilderFactory();

	/**
	 * On an application server it is filled once from the first connection's metadata. Standalone,
	 * it holds the settings of the datasource last read from the files.
	 */
	private static HashMap<String, String> jdbcConnCfgCache = new HashMap<String, String>();

	/**
	 * Also read by the statement factories to decide between prepared and plain statements.
	 */
	private DtoDSService usedDsCfg = null;

    /**
     * Set true by closeCon on the pooled instance, and on this instance when createPrepareStatment
     * finds no usable connection.
     */
    boolean isFreeConnection=true;
    /**
     * The pooled DBConnect whose connection this wrapper borrows. It stays null on the application
     * server path, and closeCon marks it free again.
     */
    private DBConnect poolInstance = null;
    /**
     * default auto commit true
     */
    private boolean autoCommit = true;
	private STL stl;
	
	public DBConnect(DtoDSService usedDsCfg, STL stl) throws Exception {
		if(stl == null){
			// Checked before init because init logs through stl right away.
			throw new Exception("passed STL is null");
		}
		this.stl = stl;
		init(usedDsCfg);
	}

	/**
	 * Creates an instance that skips init, so it has no connection, STL or configuration.
	 */
	DBConnect()
	{
	}

	/**
	 * Factory for parsing the datasource xml files, with external entities disabled.
	 */
	private static DocumentBuilderFactory createDocumentBuilderFactory()
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		try
		{
			// These features turn off external general and parameter entities and the loading of
			// external DTDs. A parser that rejects a feature throws, and the empty catch then
			// keeps the factory as it is.
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException ignore)
		{
		}
		f.setXIncludeAware(false);
		return f;
	}
	
	public STL stl(){
		return stl;
	}
	/**
	 * @param usedDsCfg
	 * @throws SQLException 
	 * @throws ParserConfigurationException 
	 * @throws ClassNotFoundException 
	 * @throws NamingException 
	 */
	private void init(DtoDSService usedDsCfg) throws NamingException, SQLException, ClassNotFoundException, ParserConfigurationException
	{
		this.usedDsCfg = usedDsCfg;
		if (stl.shouldLog().trace())
		{
			// The wrapper's hashCode identifies this DBConnect in trace lines; it is separate from
			// the JDBC connection's hash logged elsewhere.
			stl.trace("init new DB-Connection (id:"+this.hashCode()+"), DS:" + usedDsCfg.getKey() );
		}
		if (isApplicationServer())
		{
			// load connection from the application server's data source
			createDataSourceConnection();
		}
		else
		{
			// Despite its name, this holds the start time; the trace below logs elapsed
			// milliseconds.
			long stop = System.currentTimeMillis(); 
			
            // This wrapper takes the pooled instance's connection and keeps the instance, so
            // closeCon can mark it free later.
            poolInstance  = DtoConnectionPool.instance(usedDsCfg, stl).getNextFreeConnection(stl);
            connection = poolInstance.connection;
            if (stl.shouldLog().trace())
            {
            	stl.trace("get connection from DtoConnectionPool in :"+(System.currentTimeMillis() - stop));
            }
		}
	}
	
	public DtoDSService getUsedDsCfg()
	{
		return usedDsCfg;
	}
	public void setUsedDsCfg(DtoDSService usedDsCfg)
	{
		this.usedDsCfg = usedDsCfg;
	}
	public STL getStl()
	{
		return stl;
	}
	public boolean isApplicationServer()
	{
		// Once the flag is settled, later calls return at once without reading the system
		// property.
		if (isApplicationServer == APPLICATION_SERVER_CONNECTION)
		{
			return true;
		}
		else
		{
			if (isApplicationServer == UNKNOWN_CONNECTION)
			{
				// check for a JBoss/WildFly environment
				String jbossHome = System.getProperty("jboss.home.dir");
				// An empty property value counts as absent and leads to the pool path.
				if (jbossHome != null && jbossHome.length() > 0)
				{
					stl
							.trace("FOUND application server environment ! Using DataSource DB connection from application server :"
									+ jbossHome);
					isApplicationServer = APPLICATION_SERVER_CONNECTION;
					return true;
				}
				else
				{
					stl
							.notice("NO application server environment found - use dummy DTO connection-pool!");
					isApplicationServer = CLIENT_CONNECTION;
					return false;
				}
			}
			else
				return false;
		}
	}
	void createJDBCConnection(DtoDSService usedDsCfg, STL stl) throws ClassNotFoundException,
			SQLException, ConfigurationException, ParserConfigurationException
	{
		// Looks in <mainCfgDir>/DTO/datasource.
		File dir = new File(usedDsCfg.susiCfg().mainCfgDir(), "DTO" + File.separator + "datasource");

		// each file must end with -ds.xml
		File[] files = dir.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				stl.trace("createJDBCConnection - found file with name :" + name + ", validFile :"
						+ name.endsWith("-ds.xml"));
				// Logs every listed name together with whether it passes the -ds.xml filter.
				return name.endsWith("-ds.xml");
			}
		});
		// listFiles returns null when the directory is missing or not a directory, so that case
		// fails the same way as an empty directory.
		if (files == null || files.length == 0)
		{
			throw new ConfigurationException("no '-ds.xml' file found in dir :"
					+ dir.getAbsolutePath());
		}
		boolean logMetadata = false;
		String dataSourceName = usedDsCfg.getDatasource();
		// strip the wildfly "java:/" JNDI prefix
		if (usedDsCfg.getDatasource().startsWith("java:/"))
		{
			// For example, "java:/MyDS" becomes "MyDS"; names without the prefix are used
			// unchanged.
			dataSourceName = usedDsCfg.getDatasource().substring("java:/".length());
		}
		//search for matching ds-configuration when the cache holds no settings for this datasource
		//save ds-config to jdbcConnCfgCache for later usage
		HashMap<String, String> cfg = jdbcConnCfgCache;
		// The cache counts as a hit only when its jndi-name equals this name. Maps filled by
		// createDataSourceConnection have no jndi-name key, so they never match. Two datasources
		// used in turn cause the files to be parsed again each time.
		if (!dataSourceName.equals(cfg.get("jndi-name")))
		{
			stl.debug("search for DS :" + usedDsCfg.getDatasource());
			stl.debug("search in dir :" + dir.getAbsolutePath());
			// The metadata is logged only when the files were searched, not on a cache hit.
			logMetadata = true;
			cfg = getConfig(files, usedDsCfg, stl, dataSourceName);
			if (cfg != null)
			{
				cfg.put("jndi-name", dataSourceName);
				// The found map replaces the cache as a whole instead of being merged into it.
				jdbcConnCfgCache = cfg;
			}
		}
		// getConfig returns null when no file matches; the cache is left as it was.
		if (cfg == null)
		{
			throw new ConfigurationException(
					"No datasource xml found for configured data source jndi name '"
							+ dataSourceName + "' in " + dir.getAbsolutePath()
							+ " (file must end with '-ds.xml')");
		}

		// Loads the configured driver class by name; if it is missing, ClassNotFoundException
		// leaves the method.
		Class.forName(cfg.get("driver-class"));
		Properties p = new Properties();
		// The optional keys below are added only when present, because Properties, being a
		// Hashtable, rejects null values.
		p.put("user", cfg.get("user-name"));
		p.put("password", cfg.get("password"));
		
		/**
		 * Set serverTimezone if configured
		 */
		if (cfg.get("serverTimezone")!=null)
		{
			p.put("serverTimezone", cfg.get("serverTimezone"));
		}
		
		/**
		 * Set clientTimeout if configured
		 */
		if (cfg.get("clientTimeout")!=null)
		{
			p.put("clientTimeout", cfg.get("clientTimeout"));
		}
		
		/**
		 * Set closeEachConnection if configured
		 */
		if (cfg.get("closeEachConnection")!=null)
		{
			p.put("closeEachConnection", cfg.get("closeEachConnection"));
		}
		stl.debug("DriverManager.getConnection to : " + cfg.get("connection-url")
				+ " / usr :" + cfg.get("user-name") + " / passwd : ......");
		stl.debug("DriverManager.getConnection to : " + cfg.get("connection-url")
				+ " / serverTimezone :" + cfg.get("serverTimezone"));

		// getDriver picks a registered driver that accepts the URL, or throws SQLException if none
		// does; that driver then connects with the user, password and optional properties.
		connection = DriverManager.getDriver(cfg.get("connection-url"))
				.connect(cfg.get("connection-url"), p);
						
		if (logMetadata)
		{
			stl.debug(_createMetaData(connection));
		}
	}
	
	/**
	 * Searches the given files for the datasource with the given jndi name.
	 * 
	 * @param files
	 * @param usedDsCfg
	 * @param stl
	 * @param dataSourceName
	 * @return the datasource config, or null if not found
	 * @throws ParserConfigurationException
	 */
	private HashMap<String, String> getConfig(File[] files, DtoDSService usedDsCfg, STL stl, String dataSourceName) throws ParserConfigurationException
	{
		// Files are tried in listFiles order, and the first whose first jndi-name element matches
		// wins.
		for (int i = 0; i < files.length; i++)
		{
			try
			{
				Document doc = factory.newDocumentBuilder().parse(files[i]);
				// Only the first jndi-name element of a file is compared. A file without one makes
				// item(0) return null, and the NullPointerException that follows leaves this
				// method.
				if (doc.getElementsByTagName("jndi-name").item(0).getTextContent().equals(
						dataSourceName))
				{
					//load DataSource Config
					HashMap<String, String> config = new HashMap<String, String>();
					// The four required settings are read without checking, while the optional
					// ones below are read only when the element exists.
					config.put("connection-url", doc.getElementsByTagName("connection-url").item(0).getTextContent());
					config.put("driver-class", doc.getElementsByTagName("driver-class").item(0).getTextContent());
					config.put("user-name", doc.getElementsByTagName("user-name").item(0).getTextContent());
					config.put("password", doc.getElementsByTagName("password").item(0).getTextContent());
					if (doc.getElementsByTagName("serverTimezone")!=null &&
							doc.getElementsByTagName("serverTimezone").getLength()>0)
					{
						config.put("serverTimezone", doc.getElementsByTagName("serverTimezone").item(0).getTextContent());
					}
					NodeList nl = doc.getElementsByTagName("closeEachConnection");
					if (nl!=null && nl.getLength()>0)
					{
						config.put("closeEachConnection", nl.item(0).getTextContent());
					}
					nl = doc.getElementsByTagName("clientTimeout");
					if (nl!=null && nl.getLength()>0)
					{
						config.put("clientTimeout", nl.item(0).getTextContent());
					}
					return config;
				}
				else
				{
					stl.trace("jndiName = " + doc.getElementsByTagName("jndi-name").item(0).getTextContent()+", search for "+dataSourceName);
				}
			}
			catch (SAXException e)
			{
				// A file that cannot be parsed or read is printed and skipped, and the search goes
				// on.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// null means no file matched, and createJDBCConnection turns that into a
		// ConfigurationException.
		return null;
	}
	
	private void createDataSourceConnection() throws NamingException, SQLException
	{
		long start = System.currentTimeMillis();
		DataSource ds = null;
		Context ctx = new InitialContext();

		try
		{
			 if (stl.shouldLog().trace()){
				 stl.trace("Opening DataSource DB-Connection (id:"+this.hashCode()+")  DS is :" + usedDsCfg.toDsString() );
			 }
			 // The lookup uses the full configured name, including any java:/ prefix, unlike the
			 // file search, which strips it.
			 ds = (DataSource) ctx.lookup(usedDsCfg.getDatasource());
		}
		finally
		{
			try
			{
				// The context is closed even when the lookup fails, and a close error is ignored
				// so it cannot hide the lookup's own exception.
				ctx.close();
			}
			catch (NamingException ignore)
			{
			}
		}

		connection = ds.getConnection();
		long stop = System.currentTimeMillis(); 
		// Warns when getting the connection took more than 2000 ms.
		if ((stop-start) > 2000)
		{
			stl.warn("fetching jdbc connection fom wildfly pool takes " + (stop-start) + " ms.");
		}
		if (stl.shouldLog().trace() && connection!=null)
		{
			stl.trace("Opening DataSource Connection hash ["+connection.hashCode()+"]  DS is :" + usedDsCfg.toDsString() );
		}
		// Locking on the class makes the first connection on this path fill the empty cache
		// exactly once, with only connection-url and user-name.
		synchronized (DBConnect.class)
		{
			if (jdbcConnCfgCache.size() == 0)
			{
				DatabaseMetaData metad = connection.getMetaData();
				jdbcConnCfgCache.put("connection-url", metad.getURL());
				jdbcConnCfgCache.put("user-name", metad.getUserName());
				stl.trace("Opened DataSource DB-Connection (id:"+this.hashCode()+")  caching connection-url :" +  metad.getURL() +  ", user-name is :" + metad.getUserName() );
				stl.debug(_createMetaData(connection));
			}
		}
	}

	public Connection getConnection()
	{
		return connection;
	}

	/**
	 * Read from this connection's metadata on every call.
	 */
	public String getURL() throws Exception
	{
		// Reads the URL fresh on each call and also stores it in the static field.
		DatabaseMetaData metad = connection.getMetaData();
		String url = metad.getURL();
		DB_Connection_URL = url;
		return url;
	}

	public String getUserName() throws Exception
	{
		if (DB_User_Name != null)
		{
			return DB_User_Name;
		}

		DatabaseMetaData metad = connection.getMetaData();
		// The database-specific user name comes from specialize() using this connection's
		// metadata.
		DB_User_Name = usedDsCfg.specialize().getDatabaseUserName(metad);
		return DB_User_Name;
	}

	private String _createMetaData(Connection connection)
	{
		// If reading the metadata fails, the text built so far is returned and a notice is logged.
		StringBuffer sb = new StringBuffer();
		try
		{
			DatabaseMetaData metad = connection.getMetaData();
			sb.append("\nConnection Information");
			sb.append("\n\tURL:" + metad.getURL());
			sb.append("\n\tDriverName:" + metad.getDriverName());
			sb.append("\n\tDriverVersion:" + metad.getDriverVersion());
			sb.append("\n\tUser:" + metad.getUserName());
			sb.append("\n\tMaxColumnsInSelect:" + metad.getMaxColumnsInSelect());
			sb.append("\n\tDatabaseProductName:" + metad.getDatabaseProductName());
			sb.append("\n\tDatabaseProductVersion:" + metad.getDatabaseProductVersion());
			sb.append("\n\tgetDriverName:" + metad.getDriverName());
			sb.append("\n\tgetJDBCMajorVersion:" + metad.getJDBCMajorVersion());
			sb.append("\n\tgetJDBCMinorVersion:" + metad.getJDBCMinorVersion());
			sb.append("\n\tgetURL:" + metad.getURL());

		}
		catch (SQLException ex)
		{
			stl.notice("Error Getting DatabaseMetaData : " + Utilities.CreateSQLExceptionString(ex));
		}
		return sb.toString();
	}

	/**
	 * Commit and close the connection.
	 * 
	 * @throws SQLException
	 */
	public void commitAndClose() throws SQLException
	{
		stl.trace("commitAndClose DB-Connection hash ["+connection.hashCode()+"], readonly ["+connection.isReadOnly()+"]");
		// The start time is kept as a double, so the logged duration is printed as a double.
		double commitTime = System.currentTimeMillis();
		// Commits whatever the autoCommit flag says. If the commit throws, closeCon is not reached
		// and the connection stays held.
		connection.commit();
		stl.info("time used for committing DB-Connection hash ["+connection.hashCode()+"], readonly ["+connection.isReadOnly()+"] " + (System.currentTimeMillis() - commitTime) + " ms.");
		closeCon();
	}
	
	/**
	 * If a exception was thrown by processing, the an rollback should be performed to 
	 * release locked components and do clean database states.
	 * 
	 * @throws SQLException
	 */
	public void rollback() throws SQLException
	{
		stl.trace("rollback DB-Connection hash ["+connection.hashCode()+"], readonly ["+connection.isReadOnly()+"]");
		// Rolls back without releasing the connection, so the caller still has to close it.
		connection.rollback();
	}
	
	/**
	 * close JDBC connection to data source for application-server environment or release connection to 
	 * DtoConnectionPool (if NO application-server available)
	 * 
	 * @throws SQLException
	 */
	public void CloseConnection() throws SQLException
	{
		// With autoCommit false this does nothing but log, so only commitAndClose releases such a
		// connection.
		if (autoCommit)
		{
			// only close in case of non transaction (auto commit) connections
			closeCon();
		}
		else
		{
			// transaction connections are not closed here
			stl.debug("isTransactionConnection do NOT close DB-Connection hash ["+connection.hashCode()+"], readonly ["+connection.isReadOnly()+"]");
		}	
	}
	
	/**
	 * @throws SQLException
	 */
	private void closeCon() throws SQLException
	{
		if (isApplicationServer())
		{
			stl.trace("Closing DB-Connection hash ["+connection.hashCode()+"], readonly ["+connection.isReadOnly()+"] is ApplicationServer - close connection");
			// On the application server path, closing hands the connection back through the
			// DataSource.
			connection.close();
		}
		else
		{
			stl.trace("Closing DB-Connection hash ["+connection.hashCode()+"], readonly ["+connection.isReadOnly()+"] is NO ApplicationServer - set connection to free for DtoConnectionPool");
			// The pooled instance is marked free and this wrapper drops its reference; the JDBC
			// connection is not closed here. Afterwards the statement factories on this wrapper
			// throw SQLException.
			poolInstance.isFreeConnection=true;
			connection=null;
		}
	}

	public PreparedStatement createPrepareStatment(String sql, boolean isReadOnly) throws SQLException{
		// isReadOnly is currently ignored
		if (connection!=null && !connection.isClosed())
		{
			// A plain prepareStatement with no result-set type, so the result is forward-only.
			PreparedStatement stmt = connection.prepareStatement(sql);
			return stmt;
		}
		// This sets the flag on this wrapper, not on poolInstance.
		isFreeConnection=true;
		throw new SQLException("Connection is NULL or Closed !! connection :"+connection);
	}
	
	public Statement createStatment(String sql) throws SQLException
	{
		if (connection!=null && !connection.isClosed())
		{
			return connection.createStatement();
		}
		throw new SQLException("Connection is NULL or Closed !!");
	}

	public DtoStatement createStatment(String sql, boolean isReadOnly) throws SQLException
	{
		if (connection!=null && !connection.isClosed())
		{
			Statement stmt = null;
			// usePrepareStatement in the datasource configuration decides between a prepared and a
			// plain statement; DtoStatement keeps the SQL together with either one.
			if (usedDsCfg.isUsePrepareStatement())
			{
				stmt = connection.prepareStatement(sql);
			}
			else
			{
				stmt = connection.createStatement();
			}
			DtoStatement s = new DtoStatement(getDsCfg(), stmt, sql);
			return s;
		}
		throw new SQLException("Connection is NULL or Closed !!");
		
	}
	

	public DtoStatement createScrollableStatment(String sql, boolean isReadOnly) throws SQLException
	{
		if (connection!=null && !connection.isClosed())
		{
			stl.startPart(getClass(), "createStatement");
			Statement stmt = null;
			if (usedDsCfg.isUsePrepareStatement())
			{
				// Scroll-insensitive and read-only, so callers can move the cursor freely but
				// cannot update rows through it.
				stmt = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			}
			else
			{
				stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			}
			DtoStatement s = new DtoStatement(getDsCfg(), stmt, sql);
			stl.stopActPart();
			return s;
		}
		throw new SQLException("Connection is NULL or Closed !!");
	}
	
	public int executeInsertUpdate(PreparedStatement stmt) throws SQLException
	{
		try
		{
			long time = System.currentTimeMillis();
			int numberOfChangedRows = stmt.executeUpdate();
			long stop = System.currentTimeMillis() - time;
			// The statement is closed only after executeUpdate returns normally.
			stmt.close();
			if (stl.shouldLog().trace())
			{
				stl.trace("DBConnect - Number of modified Rows:" + numberOfChangedRows + ", executeTime:"+stop);
			}  
			return numberOfChangedRows;
		}
		catch (SQLException e)
		{
			throw e;
		}
	}
	
	public ResultSet executeSearch(DtoStatement s) throws SQLException
	{
		try
		{
			ResultSet res = null;
			Statement stmt = s.getStmt();
			long time = System.currentTimeMillis();
			// Prepared statements run as prepared; plain statements run the text from
			// getReplacedSql.
			if (stmt instanceof PreparedStatement)
			{
				res = ((PreparedStatement) stmt).executeQuery();
			}
			else
			{
				res = stmt.executeQuery(s.getReplacedSql());
			}
			long stop = System.currentTimeMillis() - time;
			// Timing is recorded under getPrepareableSql, and only for queries that did not throw.
			SqlStatistic.getInstance().add(s.getPrepareableSql(), stop);
			return res;
		}
		catch (SQLException e)
		{
			throw e;
		}
	}

	public static boolean isSCROLLABLE()
	{
		return IS_SCROLLABLE;
	}

	public DtoDSService getDsCfg()
	{
		return usedDsCfg;
	}

	public boolean isUSE_PreparedStatement(){
		return usedDsCfg.isUsePrepareStatement();
	}

	public boolean isAutoCommit()
	{
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		// The flag follows only a successful change, so CloseConnection still releases a
		// connection whose change failed.
		connection.setAutoCommit(autoCommit);
		this.autoCommit = autoCommit;
	}

}
