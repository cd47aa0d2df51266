/*
 * Keeps one JSON info file on disk per study instance UID and calling AE title, holding a
 * lastUpdated time, an array of SOP instance UIDs, a storeFwdDCME key and the results of a PIX
 * query. A static map caches one instance per file name, so every caller working on the same file
 * shares one in-memory tree. getInstance(uid, aet, ...) reloads that tree from disk when the file
 * exists. Callers change the tree through the accessors and then write it back with persistLocked,
 * which, like parseLocked, holds both the instance's mapper monitor and a file-channel lock. An
 * in-memory state keeps receiving and processing apart, and moveSuccess or moveFailed ends an
 * instance by moving its file into a subdirectory and dropping it from the cache.
 */
package com.lanbelor.susi.dcm.srv.util;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class InfoFileUtil {

    /**
     * The suffix marks info files for fileFilter and oldestFirst, and it is stripped from the name
     * to recover the study UID.
     */
    private final static String STUDYINFO_FILENAME_EXT       = ".dcmproxyinfo.json";
    public final static String PROC_SUCCESS_DIR              = "success";
    public final static String PROC_FAILED_DIR               = "failed";
    private final static String JSON_NODE_NAME_LASTUPDATED   = "lastUpdated";
    public final static String JSON_NODE_NAME_STOREFWD_DCME  = "storeFwdDCME";
    private final static String PIXQ_JSONNODE_NAME           = "pixQuery";
    private final static String PIXQ_JSONNODE_QUERPID_NAME   = "queryPID";
    public final static String PIXQ_JSONNODE_FOUND_NAME      = "found";
    public final static String PIXQ_JSONNODE_XDSFOUND_NAME   = "foundXdsIds";
    private static final String PIXQ_JSONNODE_LASTPERFORMED_NAME = "lastPerformed";
    private static final String PIXQ_JSONNODE_XDSPIDS_NAME   = "xdsPIDs";
    /**
     * Key of the JSON array that getSOPInstUIDNode creates on first use.
     */
    private static final String INTSTRG__SOP_INST_UID        = "0x00080018";

    private File studyInfoStoreDir;
    private File successDir;
    private File failedDir;
    /**
     * Shared by every instance; it accepts names ending in the info-file suffix whatever their
     * case-sensitive prefix.
     */
    private static FilenameFilter fileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith( STUDYINFO_FILENAME_EXT );
        }
    };
    /**
     * Besides serialising, this per-instance object is the monitor that parseLocked, persistLocked
     * and moveFile synchronise on, so the three never overlap for one instance.
     */
    private ObjectMapper jsonMapper = new ObjectMapper();
    private ObjectNode jsonRootNode;
    private boolean addHRInfo;

    private File infoFile;
    private String studyInstanceUID = null;

    /**
     * Cache keyed by bare file name, not path; entries stay until moveFile removes them. All
     * access synchronises on the map itself.
     */
    private static HashMap<String, InfoFileUtil> instMap = new HashMap<String, InfoFileUtil>();

    public enum State {
        receiving
       ,consitent
       ,processing
    }
    /**
     * Held only in memory, so it is lost when an instance is dropped from the cache and recreated.
     */
    private State state = State.consitent;

    private InfoFileUtil(File file, String infoDir, boolean addHRInfo ) {
        infoFile = file;
        studyInfoStoreDir = new File( infoDir );
        initDirs();
        this.addHRInfo = addHRInfo;
        // The file name must be "<studyUID>_<AET>" plus the suffix, for example
        // "1.2.3_AET1.dcmproxyinfo.json" gives "1.2.3_AET1" and then "1.2.3". A name without an
        // underscore makes substring throw.
        String fNameAndAET = infoFile.getName().replaceAll( STUDYINFO_FILENAME_EXT, "");
        studyInstanceUID = fNameAndAET.substring(0, fNameAndAET.indexOf("_"));
    }

    /**
     * Returns the cached instance for the file's name or creates one. For an existing entry, the
     * directory and addHRInfo passed here are ignored. The JSON tree is not loaded here.
     */
    public static InfoFileUtil getInstance( File file, String studyInfoStoreDir, boolean addHRInfo, STL stl ) {
        synchronized (instMap) {
            String fName = file.getName();
            stl.debug("InfoFileUtil.getInstance: " + instMap.size() + " instances are currently managed.");
            InfoFileUtil inst = instMap.get( fName );
            if( inst == null ) {
                inst = new InfoFileUtil( file, studyInfoStoreDir, addHRInfo );
                instMap.put( fName, inst );
            }
            return inst;
        }
    }

    /**
     * Builds the file name from the UID and AE title, then always re-initialises the tree, so
     * unsaved in-memory changes of a cached instance are replaced by the disk content.
     */
    public static InfoFileUtil getInstance( String styInstUID, String callingAET, String studyInfoStoreDir, boolean addHRInfo, STL stl ) throws Exception {
        File file = new File( studyInfoStoreDir, styInstUID + "_" + callingAET + STUDYINFO_FILENAME_EXT );
        InfoFileUtil inst = getInstance( file, studyInfoStoreDir, addHRInfo, stl );
        inst.initJson( stl );
        return inst;
    }

    /**
     * For a new file, an empty object is created and nothing is written yet. The lastUpdated stamp
     * is set in memory and reaches disk only with the next persistLocked.
     */
    private void initJson(STL stl) throws Exception {
        if( !infoFile.exists() ) {
            stl.info( "init JSON for infoFile: " + infoFile.getAbsolutePath() );
            jsonRootNode = jsonMapper.createObjectNode();
        } else {
            parseLocked( stl, State.receiving );
        }
        jsonAddTimeNowNode( jsonRootNode, JSON_NODE_NAME_LASTUPDATED );
    }

    /**
     * Returns the info files sorted by ascending last-modified time. A missing or unreadable
     * directory makes listFiles return null, which yields an empty array.
     */
    static public File[] oldestFirst(String studyInfoStoreDir) throws Exception {
        File[] files = new File(studyInfoStoreDir).listFiles(fileFilter);
        if (files != null && files.length > 0) {
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            return files;
        } else {
            return new File[]{};
        }
    }

    /**
     * Sets the instance's subdirectory fields and then creates any missing directories through the
     * static variant.
     */
    private File initDirs() {
        successDir = new File( studyInfoStoreDir, PROC_SUCCESS_DIR );
        failedDir = new File( studyInfoStoreDir, PROC_FAILED_DIR );
        return initDirs(studyInfoStoreDir.getAbsolutePath());
    }

    /**
     * Creates the store directory and its success and failed subdirectories if they are absent.
     * mkdirs results are not checked.
     */
    static public File initDirs(String infoDir) {
        File studyInfoStoreDir = new File(infoDir);
        File successDir = new File( studyInfoStoreDir, PROC_SUCCESS_DIR );
        File failedDir = new File( studyInfoStoreDir, PROC_FAILED_DIR );

        if( !studyInfoStoreDir.exists() ) {
            System.out.println( "#AY# InfoFileUtil.initDirs: created studyInfoStoreDir: " + studyInfoStoreDir.getAbsolutePath() );
            studyInfoStoreDir.mkdirs();
        }
        if( !successDir.exists() ) {
            successDir.mkdirs();
        }
        if( !failedDir.exists() ) {
            failedDir.mkdirs();
        }
        return studyInfoStoreDir;
    }

    public boolean moveSuccess() {
        return moveFile( infoFile, successDir );
    }
    public boolean moveFailed() {
        return moveFile( infoFile, failedDir );
    }
    /**
     * Returns false and prints the stack trace if the move fails, in which case the cache entry is
     * kept.
     */
    private boolean moveFile(File file, File destDir) {
        synchronized (jsonMapper) {
            boolean fileMoved = true;
            try {
                // Stamping the time first gives the moved file its move time as last-modified,
                // which orders it for LastModifiedFileComparator.
                file.setLastModified( System.currentTimeMillis() );
                Files.move( Paths.get( file.getAbsolutePath() )
                           ,Paths.get( destDir.getAbsolutePath(), file.getName() )
                           ,StandardCopyOption.REPLACE_EXISTING );
                // Removing the entry lets a later getInstance build a fresh instance that no
                // longer points at the moved file.
                synchronized (instMap) {
                    instMap.remove( file.getName() );
                }
            } catch (Exception e) {
                fileMoved = false;
                e.printStackTrace();
            }
            return fileMoved;
        }
    }

    /**
     * Only consistent may change to receiving. Receiving or processing throws, so a second
     * receiver is refused.
     */
    public boolean setStateReceiving( final STL stl ) throws Exception {
        stl.trace( "InfoFileUtil: " + state + " --> " + State.receiving );
        switch (state) {
            case consitent:
                state = State.receiving;
                return true;
            case receiving:
            case processing:
                throw getStateException(state, State.receiving);
        }
        throw getStateException( state, State.receiving );
    }
    /**
     * Consistent changes to processing and returns true. Receiving returns false with no change.
     * Processing falls through to the exception.
     */
    public boolean setStateProcessing( final STL stl ) throws Exception {
        stl.trace( "InfoFileUtil: " + state + " --> " + State.processing );
        switch (state) {
            case consitent:
                state = State.processing;
                return true;
            case receiving:
                return false;
        }
        throw getStateException( state, State.processing );
    }
    /**
     * Resets the state from any value without checks.
     */
    public void setStateConsistent( final STL stl ) {
        stl.trace( "InfoFileUtil: " + state + " --> " + State.consitent );
        state = State.consitent;
    }
    private Exception getStateException(State currentState, State futureState) {
        return new Exception( "state currently '" + currentState + "' --> may not change to '" + futureState + "' data for infoFile: " + infoFile.getName() );
    }

    /**
     * Reads the whole file under an exclusive channel lock and replaces the root tree. The state
     * argument is not read.
     */
    public void parseLocked( STL stl, State state ) throws Exception {
        synchronized (jsonMapper) {
            RandomAccessFile rfa = null;
            FileChannel ch = null;
            try {
                stl.debug("lock-for-parse infoFile: " + infoFile.getName());
                rfa = new RandomAccessFile(infoFile, "rw");
                ch = rfa.getChannel();
                // The lock is never released explicitly. Closing rfa in finally closes its
                // channel, which releases the lock.
                ch.lock();
                // The buffer is sized to the current file length and filled by one read, and its
                // backing array is parsed.
                ByteBuffer bb = ByteBuffer.allocate((int) rfa.length());
                ch.read(bb);
                // A top-level value that is not a JSON object fails this cast, and the error is
                // logged and rethrown.
                jsonRootNode = (ObjectNode)jsonMapper.readTree( bb.array() );
                stl.debug( "parsed infoFile: " + infoFile.getName() );
                if( jsonRootNode == null ) {
                    throw new Exception("infoFile contains not the expected JSON format");
                }
            } catch (Exception e) {
                stl.error( e.getMessage(), e );
                throw e;
            } finally {
                stl.debug("unlock-for-parse infoFile: " + infoFile.getName());
                if (rfa != null) {
                    rfa.close();
                }
            }
        }
    }

    public void logAsContent( STL stl ) throws JsonProcessingException {
        String prettyJSON = jsonMapper.writerWithDefaultPrettyPrinter().writeValueAsString( jsonRootNode );
        stl.addContent(STLLevel.TRACE, new STLContentString(prettyJSON, "StudyInfo") );
    }

    /**
     * Overwrites the file in place from position 0 while holding the channel lock.
     */
    public void persistLocked(STL stl) throws JsonGenerationException, JsonMappingException, IOException {
        synchronized (jsonMapper) {
            RandomAccessFile rfa = null;
            FileChannel ch = null;
            try {
                stl.debug("lock-for-persisit infoFile: " + infoFile.getName());
                rfa = new RandomAccessFile(infoFile, "rw");
                ch = rfa.getChannel();
                ch.lock();
                // Indentation is enabled on the shared mapper on every call, so the output is
                // always pretty-printed.
                jsonMapper.enable( SerializationFeature.INDENT_OUTPUT);
                byte[] jsonBytes = jsonMapper.writer().writeValueAsBytes( jsonRootNode );
                ByteBuffer bb = ByteBuffer.allocate( jsonBytes.length );
                bb.clear();
                bb.put( jsonBytes );
                //flip(): limit = position; position = 0; mark = -1;
                bb.flip();
                while (bb.hasRemaining()) {
                    ch.write( bb );
                }
                // Cutting the file to the new length removes leftover bytes when the new JSON is
                // shorter than the old content.
                ch.truncate( jsonBytes.length );
                stl.debug( "persisted infoFile: " + infoFile.getName() );
            } catch (Exception e) {
                stl.error( e.getMessage(), e );
                throw e;
            } finally {
                stl.debug("unlock-for-persisit infoFile: " + infoFile.getName());
                if (rfa != null) {
                    rfa.close();
                }
            }
        }
    }

    public String getInfoFileName() {
        return infoFile.getName();
    }

    private void jsonAddTimeNowNode( ObjectNode parent, String name ) {
        jsonAddTimeNode( parent, name, System.currentTimeMillis() );
    }

    /**
     * Stores epoch milliseconds under name. With addHRInfo, it also stores a readable Date string
     * under name plus "HR", for example "lastUpdatedHR".
     */
    private void jsonAddTimeNode( ObjectNode parent, String name, long now) {
        parent.put( name, now );
        if( addHRInfo ) {
            parent.put( name + "HR", "" + new Date( now ) );
        }
    }

    private ObjectNode jsonAddNode2RootNode( String fieldName ) {
        return jsonRootNode.putObject( fieldName );
    }

    /**
     * Compares each element by its text value and appends strg only if no element matches. Returns
     * whether strg was added.
     */
    public static boolean jsonAddUniqueToArrayNode( ArrayNode array, String strg ) {
        for( JsonNode jsonNode : array ) {
            String value = jsonNode.asText();
            if( value.equals( strg ) ) {
                return false;
            }
        }
        array.add( strg );
        return true;
    }

    /**
     * Returns defaultValue when the node or field is missing, and when asBoolean cannot convert
     * the value.
     */
    public static boolean jsonGetBool(ObjectNode node, String name, boolean defaultValue ) {
        JsonNode n = jsonGetNode( node, name );
        if( n != null ) {
            return n.asBoolean( defaultValue );
        }
        return defaultValue;
    }

    /**
     * Replaces any existing field of that name with a new empty array.
     */
    public static ArrayNode jsonAddArrayNode( ObjectNode parent, String name ) {
        ArrayNode an = parent.arrayNode();
        parent.set( name, an );
        return an;
    }

    /**
     * Null-safe lookup: a null parent or an absent field both yield null.
     */
    public static JsonNode jsonGetNode( ObjectNode node, String name ) {
        if( node != null ) {
            JsonNode n = node.get( name );
            if (n != null) {
                return n;
            }
        }
        return null;
    }

    public ObjectNode jsonAddStringNode2RootNode( String key, String value ) {
        return jsonRootNode.put(key, value);
    }

    public String getStudyInstanceUID() {
        return studyInstanceUID;
    }

    /**
     * Creates the array on first access, so the tree changes even on a read. A non-array value
     * under this key fails the cast.
     */
    public ArrayNode getSOPInstUIDNode() {
        ArrayNode an = (ArrayNode)jsonRootNode.get( INTSTRG__SOP_INST_UID );
        if( an == null ) {
            an = jsonAddArrayNode( jsonRootNode, INTSTRG__SOP_INST_UID );
        }
        return an;
    }

    /**
     * Returns -1 when no lastUpdated field exists, which durationExceeded treats as always
     * exceeded.
     */
    public long getLastUpdatedTime() {
        long last = -1;
        JsonNode lastNode = jsonRootNode.get( JSON_NODE_NAME_LASTUPDATED );
        if( lastNode != null ) {
            last = lastNode.asLong();
        }
        return last;
    }

    public void setStoreDCMEKey(String dcmeKey) {
        jsonAddStringNode2RootNode( JSON_NODE_NAME_STOREFWD_DCME, dcmeKey );
    }

    public String getStoreDCMEKey() {
        JsonNode dcmeKey = jsonRootNode.get( JSON_NODE_NAME_STOREFWD_DCME );
        if( dcmeKey == null ) {
            return null;
        }
        return dcmeKey.asText();
    }

    /**
     * Creates an empty pixQuery object if none exists, so every PIX getter can add it to the tree.
     */
    public ObjectNode getPixQNode() {
        ObjectNode pixQNode = (ObjectNode)jsonRootNode.get( PIXQ_JSONNODE_NAME );
        if( pixQNode == null ) {
            pixQNode = jsonAddNode2RootNode( PIXQ_JSONNODE_NAME );
        }
        return pixQNode;
    }

    /**
     * Stamps lastPerformed with the current time and stores the patient ID converted by getXdsCX.
     * Nothing is written to disk.
     */
    public ObjectNode createPixQNode(PatID queryPatId) throws Exception {
        ObjectNode pixQNode = getPixQNode();
        jsonAddTimeNowNode(pixQNode, PIXQ_JSONNODE_LASTPERFORMED_NAME );
        pixQNode.put( PIXQ_JSONNODE_QUERPID_NAME, queryPatId.getXdsCX() );
        return pixQNode;
    }

    public long getLastPixQTime() {
        long lastQTime = -1;
        JsonNode lastPerformedNode = getPixQNode().get( PIXQ_JSONNODE_LASTPERFORMED_NAME );
        if( lastPerformedNode != null ) {
            lastQTime = lastPerformedNode.asLong();
        }
        return lastQTime;
    }

    /**
     * Records the query and its found flag and then writes the whole tree to disk.
     */
    public void persistPixQ( PatID queryPatId, boolean found, STL stl) throws Exception {
        ObjectNode pixQNode = createPixQNode(queryPatId);
        pixQNode.put( PIXQ_JSONNODE_FOUND_NAME, found );
        persistLocked( stl );
    }

    public void persistXdsIds(List<PatID> xdsIds, boolean found, STL stl) throws Exception {
        ObjectNode pixQNode = getPixQNode();
        pixQNode.put( PIXQ_JSONNODE_XDSFOUND_NAME, found );
        // A new array replaces any earlier xdsPIDs, so each call stores only the given IDs, with
        // duplicates dropped.
        ArrayNode jsonXdsPidsNode = jsonAddArrayNode( pixQNode, PIXQ_JSONNODE_XDSPIDS_NAME );
        for( PatID patID : xdsIds ){
            jsonAddUniqueToArrayNode( jsonXdsPidsNode, patID.createHL7PatId() );
        }
        persistLocked( stl );
    }

    /**
     * Returns an empty list when no xdsPIDs array has been stored.
     */
    public List<String> getXdsPIDs() {
        ObjectNode pixQNode = getPixQNode();
        ArrayNode jsonXdsPidsNode = (ArrayNode)pixQNode.get( PIXQ_JSONNODE_XDSPIDS_NAME );
        List<String> xdsIds = new ArrayList<String>();
        if( jsonXdsPidsNode != null ) {
            for( JsonNode jsonXdsPid : jsonXdsPidsNode ){
                String xdsId = jsonXdsPid.asText();
                xdsIds.add( xdsId );
            }
        }
        return xdsIds;
    }

    /**
     * Throws when no query has been recorded, unlike the boolean getters, which default to false.
     */
    public String getQueryPID() throws Exception {
        ObjectNode pixQNode = getPixQNode();
        JsonNode qPID = pixQNode.get( PIXQ_JSONNODE_QUERPID_NAME );
        if( qPID == null ) {
            throw new Exception( PIXQ_JSONNODE_QUERPID_NAME + " not found" );
        }
        return qPID.asText();
    }

    /**
     * Returns the text before the first caret, for example "1234^^^&DomId&ISO" gives "1234". A
     * value without a caret makes substring throw.
     */
    public String getQueryPID4Dcm() throws Exception {
        String qPID = getQueryPID();
        return qPID.substring(0, qPID.indexOf("^"));
    }

    /**
     * Returns the text between the first and last ampersand, for example "1234^^^&DomId&ISO" gives
     * "DomId".
     */
    public String getQueryPIDDomain() throws Exception {
        String qPID = getQueryPID();
        return qPID.substring(qPID.indexOf("&")+1, qPID.lastIndexOf("&"));
    }

    public boolean pixQFoundPatient() {
        return jsonGetBool( getPixQNode(), PIXQ_JSONNODE_FOUND_NAME, false );
    }

    public boolean pixQFoundXdsIds() {
        return jsonGetBool( getPixQNode(), PIXQ_JSONNODE_XDSFOUND_NAME, false );
    }

    public static void main(String[] args) throws Exception {
        String cxPatID = "1234^^^NS&DomId&ISO";
        String xdsId = toXdsCX( cxPatID );
        System.out.println("#AY# InfoFileUtil.main: xdsPatId: " + xdsId );
    }

    /**
     * Normalises a CX patient ID to "id^^^&domain&type" and drops the namespace before the first
     * ampersand. Example: "1234^^^NS&DomId&ISO" has no "^^^&", so the "^^^" branch applies. Its
     * two ampersands pass the check, and the result is patId "1234", dom "DomId", type "ISO",
     * giving "1234^^^&DomId&ISO".
     */
    public static String toXdsCX( final String cxPatID ) throws Exception {
        String patId = null;
        String ns = null;
        String dom = null;
        String type = null;
        String idDelim = "^^^&";
        // The ampersand count is checked only in the "^^^" branch. Input that already contains
        // "^^^&" goes straight to the substring steps.
        if( cxPatID.indexOf( idDelim ) == -1 ) {
            idDelim = "^^^";
            if( cxPatID.indexOf( idDelim ) == -1 ) {
                throw new Exception( "no CX Format - no '^^^& and no '^^^' strg found in cxPatID: " + cxPatID );
            } else if( (cxPatID.indexOf("&") == -1) || (cxPatID.indexOf("&") == cxPatID.lastIndexOf("&")) ) {
                throw new Exception( "no CX Format - none or only one '&' found in cxPatID: " + cxPatID );
            }
        }
        patId       = cxPatID.substring(0, cxPatID.indexOf( idDelim )).trim();
        ns = cxPatID.substring(cxPatID.lastIndexOf("^")+1, cxPatID.indexOf("&"));
        dom = cxPatID.substring(cxPatID.indexOf("&")+1, cxPatID.lastIndexOf("&"));
        type = cxPatID.substring(cxPatID.lastIndexOf("&")+1, cxPatID.length());
        return patId + "^^^&" + dom + "&" + type;
    }

    /**
     * The duration uses the ISO-8601 format parsed by Duration.parse, such as "PT1H". A malformed
     * string throws DateTimeParseException.
     */
    public static boolean durationExceeded( final long lastTime, final String duration, final STL stl) {
        // -1 is the "never happened" value returned by getLastUpdatedTime and getLastPixQTime, so
        // the check counts as exceeded.
        if( lastTime == -1) {
            return true;
        }
        Duration dur = Duration.parse( duration );
        final long now = System.currentTimeMillis();
        boolean exceeded;
        stl.trace( "refTime : " + new Date( lastTime ) );
        stl.trace( "nowTime : " + new Date( now ) );
        stl.trace( "duration: " + dur );
        // Strictly older than now minus duration. For example, with now 10,000,000 and PT1H
        // (3,600,000 ms), the cutoff is 6,400,000: lastTime 6,000,000 is exceeded, and lastTime
        // 6,400,000 is not.
        if( (now - dur.toMillis()) > lastTime ) {
            exceeded = true;
        } else {
            exceeded = false;
        }
        stl.trace( "duration exceeded: " + exceeded );
        return exceeded;
    }
}
