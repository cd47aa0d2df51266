package com.lanbelor.gwt.notifications.server;

import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.gwt.notifications.client.rpc.NotificationsDBService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * {@link VerboseRemoteServiceServlet} which implements {@link NotificationsDBService}. 
 */
public class NotificationsServiceImpl extends VerboseRemoteServiceServlet implements NotificationsDBService{

    /** The currently used serial version UID.*/
    private static final long serialVersionUID=971795416776175520L;
    /** The database URL. */
    private String dbConnection=null;
    /** The database user. */
    private String dbUser=null;
    /** The database user password. */
    private String dbPassword=null;
    /** The LOGGER for this class. */
    protected static final Logger LOGGER=LogManager.getLogger(NotificationsServiceImpl.class);
    
    /**
     * @return the name of the application for which notifications should be read and send.
     *         The name is the value of the context parameter "applicationName" in the web.xml
     *         file.
     * @throws Exception If the value of the context parameter "applicationName" cannot be read.
     */
    protected String getApplicationName() throws Exception{
        if (getServletContext()!=null){
            return getServletContext().getInitParameter("applicationName");
        }
        return null;
    }
    
    /**
     * @return the ID of the user for which notifications should be read and send.
     * @exception Exception If the user ID cannot be read.
     */
    private String getUserID() throws Exception{
        // get user from HTTP session
        String userXCN=(String)getThreadLocalRequest().getSession().getAttribute("xcn");
        LOGGER.debug("Notification with applicationName ("+getApplicationName()+"), for userXCN ("+userXCN+")");
        // check for null
        if (userXCN==null) return null;
        // remove everything behind and including ^ character to get ID of user only
        int caretIndex=userXCN.indexOf("^");
        String ID=caretIndex<0 ? userXCN : userXCN.substring(0,caretIndex);
        LOGGER.debug("Notification with applicationName ("+getApplicationName()+"), for user ("+ID+")");
        // check for null
        if (ID==null) return null;
    
        return ID;
    }
    
    /**
     * Generates and returns a {@link String} representation of a {@link Document} which
     * contains the contents defined in the notifications.xml file for the set application.
     * The notifications.xml file must exist in the subdirectory with the application name
     * inside the notifications directory which is placed in the configuration directory
     * defined for the application.
     * <p><p>
     * Example of the file <i> notifications/&lt;applicationName&gt;/notifications.xml </i>
     * <p><pre>
     * &lt;notifications application="myapp" DBConnection="jdbc:oracle:thin:@203.0.113.10:1521:ORCL" 
     *                  DBUser="&lt;db-user&gt;" DBPassword="&lt;db-password&gt;" editRoles="Admin"&gt;
     *   &lt;notification label="Ankündigungen allgemein"/&gt;
     *   &lt;notification label="Ankündigungen technisch"/&gt;
     * &lt;/notifications&gt;
     * </pre><p>
     * 
     * @return the {@link String} representation of the notifications.xml document or <b>null</b>
     *         if the notifications.xml doesn't exist or the user ID could not be determined.
     * @exception Exception If something went wrong while reading the notifications.xml file.
     */
    @Override
    public String loadNotifications() throws Exception{
        // read out notification.xml file
        File notificationsDir=SSysCfgImpl.instance().getCfgDirFor("notifications","notifications");
        File notificationsApplicationDir=new File(notificationsDir,getApplicationName());
        File notificationsFile=new File(notificationsApplicationDir,"notifications.xml");
        if (!notificationsFile.exists()) return null;
        // check for user
        if (getUserID()==null) return null;

        Document xml=new XmlReader().read(notificationsFile);
        // store global DB settings
        this.dbConnection=xml.getDocumentElement().getAttribute("DBConnection");
        this.dbUser=xml.getDocumentElement().getAttribute("DBUser");
        this.dbPassword=xml.getDocumentElement().getAttribute("DBPassword");
        if (dbConnection==null || dbConnection.isEmpty() || dbUser==null || dbUser.isEmpty() || dbPassword==null || dbPassword.isEmpty()) return null;
        // get DB connection
        Connection connection=getDBConnection();
        Document notificationXml=null;
        // get XML representation of DB entries
        try{
            notificationXml=getXML(connection, getApplicationName(), getUserID());
            if (notificationXml==null){
                // try to create DB entries
                createDB(connection, xml);
                // recreate XML after DB entries are created
                notificationXml=getXML(connection, getApplicationName(), getUserID());
                // check for creation
                if (notificationXml==null){
                    connection.close();
                    throw new Exception("Could not create DB entries!");
                }
            }
            connection.close();
        }catch (Exception e){
            connection.close();
            // throw further
            e.printStackTrace();
            throw e;
        }
        return new XmlSerializer().serialize(notificationXml);
    }

    @Override
    public String readNotification(String messagePK) throws Exception{
        // get DB connection
        Connection connection=getDBConnection();
        try{
        if (messagePK!=null){
            // get applicationPK
            Float applicationPK=getApplicationPK(connection, getApplicationName());
            // create message_read entry
            PreparedStatement insertStatement=connection.prepareStatement("INSERT INTO message_read (applicationPK, messagePK, \"user\", \"date\") VALUES(?,?,?,CURRENT_TIMESTAMP)");
            insertStatement.setFloat(1, applicationPK);
            insertStatement.setFloat(2, new Float(messagePK));
            insertStatement.setString(3, getUserID());
            insertStatement.execute();
        }
        Document notificationXml=getXML(connection, getApplicationName(), getUserID());
        if (notificationXml==null){
            throw new Exception("Could not create DB entries!");
        }
        return new XmlSerializer().serialize(notificationXml);
        }finally{
            connection.close();
        }
    }

    @Override
    public String unreadNotification(String messagePK) throws Exception{
        // get DB connection
        Connection connection=getDBConnection();
        try{
        if (messagePK!=null){
            // delete message_read entry of the current user
            PreparedStatement deleteStatement=connection.prepareStatement("DELETE FROM message_read WHERE messagePK=? AND \"user\"=?");
            deleteStatement.setFloat(1, new Float(messagePK));
            deleteStatement.setString(2, getUserID());
            deleteStatement.execute();
        }
        Document notificationXml=getXML(connection, getApplicationName(), getUserID());
        if (notificationXml==null){
            throw new Exception("Could not create DB entries!");
        }
        return new XmlSerializer().serialize(notificationXml);
        }finally{
            connection.close();
        }
    }

    @Override
    public String readAllNotification(List<String> messagePKs) throws Exception{
        // get DB connection
        Connection connection=getDBConnection();
        try{
        if (messagePKs!=null){
            // get applicationPK
            Float applicationPK=getApplicationPK(connection, getApplicationName());
            // create message_read entries
            for (String messagePK : messagePKs){
                PreparedStatement insertStatement=connection.prepareStatement("INSERT INTO message_read (applicationPK, messagePK, \"user\", \"date\") VALUES(?,?,?,CURRENT_TIMESTAMP)");
                insertStatement.setFloat(1, applicationPK);
                insertStatement.setFloat(2, new Float(messagePK));
                insertStatement.setString(3, getUserID());
                insertStatement.execute();
            }
        }
        Document notificationXml=getXML(connection, getApplicationName(), getUserID());
        if (notificationXml==null){
            throw new Exception("Could not create DB entries!");
        }
        return new XmlSerializer().serialize(notificationXml);
        }finally{
            connection.close();
        }
    }
    
    @Override
    public String updateImportant(String importantText) throws Exception{
        if (importantText==null) importantText="";
        // get DB connection
        Connection connection=getDBConnection();
        try{
            checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
            // get applicationPK
            Float applicationPK=getApplicationPK(connection, getApplicationName());
            PreparedStatement updateStatement=connection.prepareStatement("UPDATE application SET message=? WHERE applicationPK=?");
            updateStatement.setBlob(1, new ByteArrayInputStream(importantText.getBytes()));
            updateStatement.setFloat(2, applicationPK);
            updateStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            connection.close();
        }
        return null;
    }
    
    @Override
    public String createCategory(String applicationPK, String categoryText) throws Exception{
        if (applicationPK==null) return null;
        if (categoryText==null) categoryText="";
        
        String categoryPK=null;
        // get DB connection
        Connection connection=getDBConnection();
        try{
            checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
            PreparedStatement insertStatement=connection.prepareStatement("INSERT INTO category (applicationPK, name) VALUES(?,?)",new String[] {"categoryPK"});
            insertStatement.setFloat(1, new Float(applicationPK));
            insertStatement.setString(2, categoryText);
            insertStatement.execute();
            
            ResultSet rs=insertStatement.getGeneratedKeys();
            if (rs.next()) categoryPK=""+rs.getFloat(1);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            connection.close();
        }
        return categoryPK;
    }
    
    @Override
    public String updateCategory(String categoryPK, String categoryText) throws Exception{
        if (categoryPK==null) return null;
        if (categoryText==null) categoryText="";
        // get DB connection
        Connection connection=getDBConnection();
        try{
            checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
            PreparedStatement updateStatement=connection.prepareStatement("UPDATE category SET name=? WHERE categoryPK=?");
            updateStatement.setString(1, categoryText);
            updateStatement.setFloat(2, new Float(categoryPK));
            updateStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            connection.close();
        }
        return null;
    }
    
    @Override
    public String updateCategoryPosition(HashMap<String, String> categoryPositions) throws Exception{
        if (categoryPositions==null) return null;
        // get DB connection
        Connection connection=getDBConnection();
        try{
            checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
            Iterator<Map.Entry<String, String>> it=categoryPositions.entrySet().iterator();
            while (it.hasNext()){
                Map.Entry<String, String> category=it.next();
                PreparedStatement updateStatement=connection.prepareStatement("UPDATE category SET \"order\"=? WHERE categoryPK=?");
                updateStatement.setInt(1, new Integer(category.getValue()));
                updateStatement.setFloat(2, new Float(category.getKey()));
                updateStatement.execute();
            }
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            connection.close();
        }
        return null;
    }

    @Override
    public String deleteCategory(String categoryPK) throws Exception{
		if (categoryPK==null) return null;
		// get DB connection
        Connection connection=getDBConnection();
        try{
        	checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
        	PreparedStatement deleteStatement=connection.prepareStatement("DELETE FROM category WHERE categoryPK=?");
        	deleteStatement.setFloat(1, new Float(categoryPK));
        	deleteStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            connection.close();
        }
        return null;
    }
    
    @Override
    public String createMessage(String categoryPK, String messageText) throws Exception{
        if (categoryPK==null) return null;
        // message text may not be empty! At minimum an . has to be set. Will be set to an empty String on return
        if (messageText==null || messageText.isEmpty()) messageText=".";
        
        String messagePK=null;
        // get DB connection
        Connection connection=getDBConnection();
        try{
            checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
            PreparedStatement insertStatement=connection.prepareStatement("INSERT INTO message (categoryPK, text) VALUES(?,?)",new String[] {"messagePK"});
            insertStatement.setFloat(1, new Float(categoryPK));
            insertStatement.setBlob(2, new ByteArrayInputStream(messageText.getBytes()));
            insertStatement.execute();
            
            ResultSet rs=insertStatement.getGeneratedKeys();
            if (rs.next()) messagePK=""+rs.getFloat(1);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            connection.close();
        }
        return messagePK;
    }
    
    @Override
    public String updateMessageText(String messagePK, String messageText) throws Exception{
        if (messagePK==null) return null;
        // message text may not be empty! At minimum an . has to be set. Will be set to an empty String on return
        if (messageText==null || messageText.isEmpty()) messageText=".";
        // get DB connection
        Connection connection=getDBConnection();
        try{
            checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
            PreparedStatement updateStatement=connection.prepareStatement("UPDATE message SET text=? WHERE messagePK=?");
            updateStatement.setBlob(1, new ByteArrayInputStream(messageText.getBytes()));
            updateStatement.setFloat(2, new Float(messagePK));
            updateStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            connection.close();
        }
        return null;
    }
    
    @Override
    public String updateMessageStart(String messagePK, java.util.Date messageStart) throws Exception{
        if (messagePK==null) return null;
        // get DB connection
        Connection connection=getDBConnection();
        try{
            checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
            PreparedStatement updateStatement=connection.prepareStatement("UPDATE message SET \"start\"=? WHERE messagePK=?");
            if (messageStart==null) updateStatement.setDate(1, null);
            else updateStatement.setDate(1, new java.sql.Date(messageStart.getTime()));
            updateStatement.setFloat(2, new Float(messagePK));
            updateStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            connection.close();
        }
        return null;
    }
    
    @Override
    public String updateMessageEnd(String messagePK, java.util.Date messageEnd) throws Exception{
        if (messagePK==null) return null;
        // get DB connection
        Connection connection=getDBConnection();
        try{
            checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
            PreparedStatement updateStatement=connection.prepareStatement("UPDATE message SET \"end\"=? WHERE messagePK=?");
            if (messageEnd==null) updateStatement.setDate(1, null);
            else updateStatement.setDate(1, new java.sql.Date(messageEnd.getTime()));
            updateStatement.setFloat(2, new Float(messagePK));
            updateStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            connection.close();
        }
        return null;
    }

    @Override
    public String updateMessageInclude(String messagePK, String rolesInclude) throws Exception {
    	if (messagePK==null) return null;
        // get DB connection
        Connection connection=getDBConnection();
        try{
            checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
            PreparedStatement updateStatement=connection.prepareStatement("UPDATE message SET include=? WHERE messagePK=?");
            updateStatement.setString(1, rolesInclude);
            updateStatement.setFloat(2, new Float(messagePK));
            updateStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            connection.close();
        }
    	return null;
	}

	@Override
	public String updateMessageExclude(String messagePK, String rolesExclude) throws Exception {
    	if (messagePK==null) return null;
        // get DB connection
        Connection connection=getDBConnection();
        try{
            checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
            PreparedStatement updateStatement=connection.prepareStatement("UPDATE message SET exclude=? WHERE messagePK=?");
            updateStatement.setString(1, rolesExclude);
            updateStatement.setFloat(2, new Float(messagePK));
            updateStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            connection.close();
        }
    	return null;
	}

	@Override
    public String deleteMessage(String messagePK) throws Exception{
        if (messagePK==null) return null;
        // get DB connection
        Connection connection=getDBConnection();
        try{
            checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
            PreparedStatement deleteStatement=connection.prepareStatement("DELETE FROM message WHERE messagePK=?");
            deleteStatement.setFloat(1, new Float(messagePK));
            deleteStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            connection.close();
        }
        return null;
    }
    
    /**
     * Throws unless the login role of the user of the request's EHR session is one of the edit roles given: the rule by
     * which the notifications screen shows its edit mode.
     * 
     * @param request the request of the call.
     * @param editRoles the roles which are allowed to edit the notification messages (editRoles).
     * @exception Exception If the user may not edit the notifications.
     */
    static void checkEditRole(HttpServletRequest request, String editRoles) throws Exception{
        EhrSessionBase session=EhrApplication.getInstance().getEhrSession(request.getSession().getId());
        String role=session==null || session.getUsr()==null ? null : session.getUsr().getLoginRole();
        if (role==null || role.isEmpty() || editRoles==null || !editRoles.contains(role)) throw new Exception("No edit rights!");
    }
    
    /**
     * Throws unless the user of the request's EHR session has one of the edit roles of the application in the DB.
     * 
     * @param request the request of the call.
     * @param dbConnection the {@link Connection} to the DB.
     * @param application the name of the application.
     * @exception Exception If the user may not edit the notifications or the DB could not be read.
     */
    static void checkEditRole(HttpServletRequest request, Connection dbConnection, String application) throws Exception{
        PreparedStatement readStatement=dbConnection.prepareStatement("SELECT roles FROM application WHERE name=?");
        readStatement.setString(1, application);
        ResultSet rs=readStatement.executeQuery();
        checkEditRole(request, rs.next() ? rs.getString(1) : null);
    }
    
    /**
     * Opens a new connection to the DB.
     * 
     * @return the opened connection to the DB.
     * @exception Exception If something went wrong while accessing the DB.
     */
    private Connection getDBConnection() throws Exception{
        // register JDBC Driver
        Class.forName("oracle.jdbc.driver.OracleDriver");
        // open a connection
        String url=this.dbConnection;
        DriverManager.setLoginTimeout(10);
        return DriverManager.getConnection(url, this.dbUser, this.dbPassword);
    }
    
    /**
     * Creates DB entries for the notification defined in the given notification {@link Document}.
     * 
     * @param dbConnection the {@link Connection} to the DB.
     * @param xml the {@link Document} which contains the definitions for the notifications.
     * @exception Exception If the table could not be accessed or the insert resulted in errors
     *            or was not correctly executed.
     */
    private void createDB(Connection dbConnection, Document xml) throws Exception{
        PreparedStatement insertStatement=dbConnection.prepareStatement("INSERT INTO application (name, roles, message) VALUES(?,?,?)",new String[] {"applicationPK"});
        // get application name 
        String application=xml.getDocumentElement().getAttribute("application");
        // get roles which are allowed to edit the notification messages
        String roles=xml.getDocumentElement().getAttribute("editRoles");
        insertStatement.setString(1, application);
        insertStatement.setString(2, roles);
        insertStatement.setBlob(3, new ByteArrayInputStream("".getBytes()));
        insertStatement.execute();
        // get PK of inserted entry
        String applicationPK=null;
        ResultSet rs=insertStatement.getGeneratedKeys();
        if (rs.next()) applicationPK=""+rs.getFloat(1);
        if (applicationPK==null){
            dbConnection.close();
            throw new Exception("Insert returned no new applicationPK!");
        }
        // read all notifications
        NodeList nlNotification=xml.getDocumentElement().getElementsByTagName("notification");
        if (nlNotification==null || nlNotification.getLength()==0){
            // no notifications defined => all done
            return;
        }else{
            // create notification entries in DB
            for (int i=0; i<nlNotification.getLength(); i++){
                Element notification=(Element)nlNotification.item(i);
                String name=notification.getAttribute("label");
                insertStatement=dbConnection.prepareStatement("INSERT INTO category (applicationPK, name, \"order\") VALUES(?,?,?)",new String[] {"categoryPK"});
                insertStatement.setFloat(1, new Float(applicationPK));
                insertStatement.setString(2, name);
                insertStatement.setInt(3, i+1);
                insertStatement.execute();
            }
        }
    }
    
    /**
     * @param dbConnection the {@link Connection} to the DB.
     * @param application the value of the attribute application of the application of which you
     *                    need the PK.
     * @return the application PK or <b>null</b> if no application PK was found for the given 
     *         application entry.
     * @throws Exception If something went wrong while reading out the PK.
     */
    private Float getApplicationPK(Connection dbConnection, String application) throws Exception{
        // declare SELECT statement
        PreparedStatement readStatement=dbConnection.prepareStatement("SELECT applicationPK FROM application WHERE name=?");
        // set WHERE value
        readStatement.setString(1, application);
        // read out row
        Float applicationPK=null;
        ResultSet rs=readStatement.executeQuery();
        if (rs!=null){
            while (rs.next()){
                applicationPK=rs.getFloat(1);
                // -> should be only one
            }
        }
        return applicationPK;
    }
    
    /**
     * Creates an {@link Document} which represents a complete configuration of notifications defined 
     * in the DB for the passed application.
     * 
     * @param dbConnection the {@link Connection} to the DB.
     * @param application the value of the attribute application.
     * @param user the user whose read messages are added.
     * @return the configuration {@link Document} or <b>null</b> if the defined application could not 
     *         be found and hence no configuration is defined.
     * @exception Exception If something went wrong while reading the configuration.
     */
    private Document getXML(Connection dbConnection, String application, String user) throws Exception{
        // create empty configuration document for application
        Document xml=XmlCreator.createDocument("notifications");
        Element root=xml.getDocumentElement();
        root.setAttribute("application", application);
        // declare SELECT statement for application table
        PreparedStatement readStatement=dbConnection.prepareStatement("SELECT applicationPK, roles, message FROM application WHERE name=?");
        // set WHERE value
        readStatement.setString(1, application);
        // read out application row
        boolean hasApplicationDBEntry=false;
        ResultSet applicationRS=readStatement.executeQuery();
        if (applicationRS!=null){
            while (applicationRS.next()){
                hasApplicationDBEntry=true;
                // set PK of application as id attribute
                root.setAttribute("id", ""+applicationRS.getFloat(1));
                // get roles for which notification messages may be modified
                root.setAttribute("editRoles", applicationRS.getString(2));
                // create important element which contains important message for the given application
                Element important=xml.createElement("important");
                important.setAttribute("id","important");
                important.setAttribute("label","Wichtige Meldung");
                Element importantText=xml.createElement("text");
                importantText.setAttribute("id", ""+applicationRS.getFloat(1));
                // get message text
                Blob messageBlob=applicationRS.getBlob(3);
                if (messageBlob!=null){
                    InputStream in=messageBlob.getBinaryStream();
                    if (in!=null){
                        ByteArrayOutputStream out=new ByteArrayOutputStream();
                        byte[] buffer=new byte[65536];
                        int bytes=0;
                        while ((bytes=in.read(buffer))!=-1){
                            out.write(buffer, 0, bytes);
                        }
                        importantText.setTextContent(new String(out.toByteArray()));
                    }
                }
                // add important node to application root node
                root.appendChild(important);
                important.appendChild(importantText);
            }
        }
        if (!hasApplicationDBEntry) return null;
        // declare SELECT statement for category table
        readStatement=dbConnection.prepareStatement("SELECT categoryPK, name FROM category WHERE applicationPK=? ORDER BY \"order\" ASC");
        // set WHERE value
        readStatement.setFloat(1, new Float(root.getAttribute("id")));
        // read out all category rows
        ResultSet categoryRS=readStatement.executeQuery();
        if (categoryRS!=null){
            while (categoryRS.next()){
                // add category node to application root node
                Element notification=xml.createElement("notification");
                notification.setAttribute("id", ""+categoryRS.getFloat(1));
                notification.setAttribute("label",categoryRS.getString(2));
                // declare SELECT statement for message table
                readStatement=dbConnection.prepareStatement("SELECT messagePK, text, \"start\", \"end\", exclude, include FROM message WHERE categoryPK=?");
                // set WHERE value
                readStatement.setFloat(1, categoryRS.getFloat(1));
                // read out all message rows
                ResultSet messageRS=readStatement.executeQuery();
                if (messageRS!=null){
                    while (messageRS.next()){
                        // add messages to category node
                        Element messageText=xml.createElement("text");
                        messageText.setAttribute("id", ""+messageRS.getFloat(1));
                        // get message text
                        Blob textBlob=messageRS.getBlob(2);
                        if (textBlob!=null){
                            InputStream in=textBlob.getBinaryStream();
                            if (in!=null){
                                ByteArrayOutputStream out=new ByteArrayOutputStream();
                                byte[] buffer=new byte[65536];
                                int bytes=0;
                                while ((bytes=in.read(buffer))!=-1){
                                    out.write(buffer, 0, bytes);
                                }
                                // get text string
                                String text=new String(out.toByteArray());
                                // check if text equals .
                                if (text.equals(".")) text="";
                                // set text string as nodes text content
                                messageText.setTextContent(text);
                            }
                        }
                        // set start attribute
                        messageText.setAttribute("start", ""+getValue(messageRS.getDate(3)));
                        // set end attribute
                        messageText.setAttribute("end", ""+getValue(messageRS.getDate(4)));
                        // set exclude attribute
                        messageText.setAttribute("exclude", ""+getValue(messageRS.getString(5)));
                        // set include attribute
                        messageText.setAttribute("include", ""+getValue(messageRS.getString(6)));
                        // add text node to notification node
                        notification.appendChild(messageText);
                    }
                }
                readStatement.close();
                // add notification node to application root node
                root.appendChild(notification);
            }
        }
        // declare SELECT statement for message_read table
        readStatement=dbConnection.prepareStatement("SELECT messagePK FROM message_read WHERE applicationPK=? AND \"user\"=?");
        // set WHERE values
        readStatement.setFloat(1, new Float(root.getAttribute("id")));
        readStatement.setString(2, user);
        // read out all message_read rows
        ResultSet readRS=readStatement.executeQuery();
        if (readRS!=null){
            Element read=xml.createElement("user");
            read.setAttribute("id",user);
            String messagePKs="";
            while (readRS.next()){
                messagePKs+=readRS.getFloat(1)+";";
            }
            read.setAttribute("read",messagePKs);
            // add read node to application root node
            root.appendChild(read);
        }
        return xml;
    }
    
    public String getValue(java.util.Date d){
        if (d==null) return "";
        return new SimpleDateFormat("yyyyMMddHHmmss").format(d);
    }
    
    public String getValue(String s){
        if (s==null) return "";
        return s;
    }

}
