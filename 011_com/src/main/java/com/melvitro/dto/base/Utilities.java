/*
 * Groups static helpers for the DTO layer: gzip compression of byte arrays; a pair of methods that
 * turn a DOM document into compressed bytes through Dto2Xml and back, logging sizes and timings to
 * a listener the caller passes in; 32-hex-digit identifiers; flag-to-Boolean conversion; 16-bit
 * tag packing; memory and stream helpers; a remote MBean call; and the writing of a JAXB episode
 * file. The identifier methods share a SecureRandom and a host-address string cached on first use.
 * The other methods work only on their arguments, the runtime or the files and services they name.
 */
package com.melvitro.dto.base;

import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldto.base.shared.DtoInfoFac;
import com.melvitro.cldto.base.xml.Dto2Xml;
import com.melvitro.dto.base.holder.DtoHolderCfg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

public class Utilities {
    /**
     * Used only by jbossCall and createJaxBEpisodeFile; the compression methods log through the
     * listener they are given.
     */
    private static Logger sysLog = LogManager.getLogger(Utilities.class);

    /**
     * Walks the chain linked through getNextException and writes the message, SQL state and vendor
     * error code of each exception on separate lines; a null argument yields an empty string.
     */
    public static String CreateSQLExceptionString(SQLException ex) {
        StringBuffer sb = new StringBuffer();
        while (ex != null) {
            sb.append(ex.toString() + "\n");
            sb.append("SQL-State:" + ex.getSQLState() + "\n");
            sb.append("ErrorCode:" + ex.getErrorCode() + "\n");
            ex = ex.getNextException();
        }
        return sb.toString();
    }

    public static Date CreateActDateTime() {
        Calendar today = Calendar.getInstance();
        return today.getTime();
    }

    /**
     * Creates a digest string from the given MD5.
     * 
     * @param md5 the md5
     * @return the md5 Digest string
     */
    public static String getMd5String(byte[] md5) {
        // Only a 16-byte digest is accepted; each byte becomes two lowercase hex digits, high
        // nibble first, giving 32 characters.
        if (md5.length != 16)
            throw new IllegalArgumentException("md5.length=" + md5.length);
        char[] md5Hex = new char[32];
        for (int i = 0; i < md5.length; i++) {
            // The mask after the shift discards sign extension: byte 0xAB is the int -85, shifted
            // it is 0xFFFFFFFA, and & 0xF leaves 10, written as 'a'; the low nibble gives 'b'.
            md5Hex[i << 1] = Character.forDigit((md5[i] >> 4) & 0xF, 16);
            md5Hex[(i << 1) + 1] = Character.forDigit(md5[i] & 0xF, 16);
        }
        return new String(md5Hex);
    }

    public static byte[] UncompressByteArray(byte[] input) throws Exception {
        // Null and arrays of 0 or 1 bytes are returned as given; anything longer must start with a
        // gzip header or the stream constructor throws an IOException.
        if (input == null || input.length < 2)
            return input;
        long stop = System.currentTimeMillis();
        ByteArrayInputStream bis = new ByteArrayInputStream(input);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPInputStream gzipin = new GZIPInputStream(bis);
        byte[] buf = new byte[1024];
        int len = 0;
        while ((len = gzipin.read(buf, 0, buf.length)) > 0) {
            bos.write(buf, 0, len);
        }
        gzipin.close();
        bos.close();

        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
        // collected bytes.
        return bos.toByteArray();
    }

    /**
     * Gzip-compresses the input; null or inputs shorter than 2 bytes are returned unchanged.
     */
    public static byte[] CompressByteArray(byte[] input) throws Exception {
        if (input == null || input.length < 2)
            return input;

        long stop = System.currentTimeMillis();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzipout = new GZIPOutputStream(bos);
        gzipout.write(input, 0, input.length);
        // finish writes the remaining deflated data and the gzip trailer into bos; without it
        // toByteArray would return an incomplete stream.
        gzipout.finish();

        byte[] out = bos.toByteArray();
        return out;
    }

    public static byte[] compressXmlToByte(DtoOutputListner log, Document doc) throws Exception {
        long stop = System.currentTimeMillis();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole document is serialized into memory first, and its length is the uncompressed
        // size used for the ratio.
        Dto2Xml.writeXml(doc, out);
        long stopXmlToDto = System.currentTimeMillis() - stop;
        byte[] b = out.toByteArray();
        int oldLen = b.length;
        b = CompressByteArray(b);
        // The ratio is original over compressed length, e.g. 10,000 bytes packed to 2,000 logs
        // 5.0; times are milliseconds, the first for serialization only, the last for the whole
        // call.
        log.info("CompressedByteArray len :" + b.length + " , old : " + oldLen + " compRat :"
                + (double) oldLen / b.length + ", writeXmlToOut in :" + stopXmlToDto + ", all in :"
                + (System.currentTimeMillis() - stop));
        return b;
    }

    public static Document unCompressByteToXml(DtoOutputListner log, byte[] b) throws Exception {

        long stop = System.currentTimeMillis();

        // The length is read before decompression so both sizes can be logged; the ratio is
        // uncompressed over compressed, the same direction as in compressXmlToByte.
        int oldLen = b.length;
        b = UncompressByteArray(b);
        long stopuncompress = System.currentTimeMillis() - stop;
        
        // Input shorter than 2 bytes skips decompression and reaches the XML reader unchanged.
        Document doc = Dto2Xml.readXml(new ByteArrayInputStream(b));
        log.info("unCompressXmlToByte len :" + b.length + " , old : " + oldLen + " compRat :"
                + (double) b.length / oldLen + ", unCompressXml in :" + stopuncompress + ", all in :"
                + (System.currentTimeMillis() - stop));
        return doc;
    }

    /**
     * Supplies the last eight hex digits of every GUID.
     */
    private static final SecureRandom seeder = new SecureRandom();
    /**
     * Eight hex digits of the local address, set on the first successful generateGUID call and
     * reused afterwards.
     */
    private static String hexServerIP = null;

    public static final String generateGUID(Object o) throws UnknownHostException {
        StringBuffer tmpBuffer = new StringBuffer(16);
        if (hexServerIP == null) {
            InetAddress localInetAddress = null;
            // An UnknownHostException propagates to the caller and leaves the cache unset, so the
            // next call tries again.
            localInetAddress = InetAddress.getLocalHost();
            // get bytes from IP addr
            byte[] serverIP = localInetAddress.getAddress();
            hexServerIP = hexFormat(getInt(serverIP), 8);
        }
        String hashcode = hexFormat(System.identityHashCode(o), 8);
        tmpBuffer.append(hexServerIP);
        tmpBuffer.append(hashcode);

        long timeNow = System.currentTimeMillis();
        // Only the low 32 bits of the millisecond clock are kept, so this part repeats about every
        // 49.7 days.
        int timeLow = (int) timeNow & 0xFFFFFFFF;
        int node = seeder.nextInt();

        // Layout is time, host address, identity hash and random value, eight hex digits each,
        // always 32 characters because hexFormat pads every part to eight and an int never needs
        // more.
        StringBuffer guid = new StringBuffer(32);
        guid.append(hexFormat(timeLow, 8));
        guid.append(tmpBuffer.toString());
        guid.append(hexFormat(node, 8));

        return guid.toString();
    }

    public static void copyResourceToFile(String resource, File f) throws Exception {
        // The resource name is resolved by the class loader of DtoHolderCfg, relative to the
        // classpath root.
        InputStream fis = DtoHolderCfg.class.getClassLoader().getResourceAsStream(resource);
        // The target file is opened before the null check, so when the resource is missing the
        // file has already been created or truncated to zero length.
        FileOutputStream fos = new FileOutputStream(f);

        if (fis == null) {
            fos.close();
            throw new Exception("Util copyResourceToFile ... Resource '" + resource + "' not found in classpath for file >" + f.getAbsolutePath());
        }

        try {
            // Transfer bytes from in to out
            byte[] buf = new byte[2048];
            int i = 0;
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
        } finally {
            fis.close();
            fos.close();
        }
    }

    /**
     * Splits the 32 digits into groups of 8, 4, 4, 4 and 12, the UUID text layout; these groups do
     * not line up with the time, host, hash and random parts, e.g. the host digits fall into the
     * second and third groups.
     */
    public static String generateGUIDStringRep(Object o) {
        try {
            String raw = generateGUID(o);
            StringBuffer sb = new StringBuffer();
            sb.append(raw.substring(0, 8));
            sb.append("-");
            sb.append(raw.substring(8, 12));
            sb.append("-");
            sb.append(raw.substring(12, 16));
            sb.append("-");
            sb.append(raw.substring(16, 20));
            sb.append("-");
            sb.append(raw.substring(20));
            return sb.toString();

        } catch (UnknownHostException uhe) {
            System.err.println("PatientEBUtil: Could not get the local IP address" + " using InetAddress.getLocalHost()!");
            uhe.printStackTrace();
            return null;
        }
    }

    private static int getInt(byte[] bytes) {
        int i = 0;
        int j = 24;
        int k = 0;
        while (j >= 0) {
            // Masking with 0xff keeps a byte such as 192, stored as -64, from spreading sign bits
            // into higher positions.
            int l = bytes[k] & 0xff;
            i += l << j;
            j -= 8;
            k++;
        }
        return i;
    }

    /**
     * Left-pads the unsigned hex text of i with zeros to j characters, e.g. hexFormat(255, 8)
     * gives "000000ff"; text already j long, such as the eight digits of any negative int, is left
     * as is.
     */
    private static String hexFormat(int i, int j) {
        String s = Integer.toHexString(i);
        return padHex(s, j) + s;
    }

    /**
     * Returns only the zeros needed to reach length i, or an empty string when s is already that
     * long.
     */
    private static String padHex(String s, int i) {
        StringBuffer tmpBuffer = new StringBuffer();
        if (s.length() < i) {
            for (int j = 0; j < i - s.length(); j++) {
                tmpBuffer.append('0');
            }
        }
        return tmpBuffer.toString();
    }

    /**
     * Each element must be a DTOBaseHandle or a ClassCastException is thrown; its dictionary index
     * is stored as a decimal string before the list is handed to FastVecInt.
     */
    public static FastVecInt getDtoNameVector(Vector vec) {
        Vector v = new Vector();
        for (int i = 0; i < vec.size(); i++) {
            v.addElement("" + ((DTOBaseHandle) vec.elementAt(i)).getDtoDictIndex());
        }
        return new FastVecInt(v);
    }

    /**
     * Keeps the vector's order and size; an element of another type raises ClassCastException.
     */
    public static DTOBaseHandle[] getDtoFields(Vector vec) {
        DTOBaseHandle[] obj = new DTOBaseHandle[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            obj[i] = (DTOBaseHandle) vec.elementAt(i);
        }
        return obj;
    }

    /**
     * Tags hold a 16-bit group in the high half and a 16-bit element in the low half; the unsigned
     * shift keeps the group non-negative, e.g. 0x00100020 gives group 0x0010 and element 0x0020.
     */
    public static final int groupOf(int tag) {
        return (tag >>> 16);
    }

    public static final int elementOf(int tag) {
        return (tag & 0xffff);
    }

    /**
     * Inverse of groupOf and elementOf; group bits above 16 are shifted out and the element is
     * masked, so tagsValueOf(0x10, 0x20) is 0x00100020.
     */
    public static final int tagsValueOf(int grTag, int elTag) {
        return (grTag << 16) | (elTag & 0xffff);
    }

    /**
     * A negative short still packs correctly: (short) 0xFFFF as group loses its sign-extended bits
     * in the shift, giving 0xFFFF0000 before the element is added.
     */
    public static final int tagsValueOf(short grTag, short elTag) {
        return (grTag << 16) | (elTag & 0xffff);
    }

    /**
     * These are separate instances from Boolean.TRUE and Boolean.FALSE, so results must be
     * compared with equals or booleanValue, not ==.
     */
    public static final Boolean TRUE = new Boolean(true);
    public static final Boolean FALSE = new Boolean(false);

    public static Boolean getBigBoolean(int i) {
        return (toBoolean(i) ? TRUE : FALSE);
    }

    /**
     * Null stays null here, whereas getBigBooleanTrueFalse turns null into FALSE; other values
     * follow toBoolean01.
     */
    public static Boolean getBigBoolean01(Object obj) {
        if (obj == null)
            return null;
        if (obj instanceof Boolean)
            return (Boolean) obj;
        return (toBoolean01(obj) ? TRUE : FALSE);
    }

    public static Boolean getBigBooleanTrueFalse(Object obj) {
        if (obj instanceof Boolean)
            return (Boolean) obj;
        return (toBooleanTrueFalse(obj) ? TRUE : FALSE);
    }

    public static Boolean getBigBoolean(boolean bool) {
        return (bool ? TRUE : FALSE);
    }

    public static int getIntBoolean(boolean bool) {
        return (bool ? 1 : 0);
    }

    public static int getIntBoolean01(Object obj) {
        return (toBoolean01(obj) ? 1 : 0);
    }

    /**
     * Only a Boolean or the exact string "true" can give true; "TRUE", " true" and null give
     * false.
     */
    public static boolean toBooleanTrueFalse(Object obj) {
        if (obj instanceof Boolean)
            return ((Boolean) obj).booleanValue();
        return (obj != null && obj.equals("true"));
    }

    /**
     * True only for Boolean true, an Integer equal to 1 or the string "1"; a Long 1, the string
     * "true" and null all give false.
     */
    public static boolean toBoolean01(Object obj) {
        if (obj instanceof Boolean)
            return ((Boolean) obj).booleanValue();
        if (obj instanceof Integer)
            return ((Integer) obj).intValue() == 1;
        if (obj != null && obj.equals("1"))
            return true;
        return false;
    }

    /**
     * Only 1 is true; 0, 2 and negative values are false.
     */
    public static boolean toBoolean(int i) {
        return (i == 1);
    }

    /**
     * Bytes currently occupied in the heap, allocated total minus free; the figure drops after
     * garbage collection.
     */
    public static long usedMemory() {
        Runtime run = Runtime.getRuntime();
        return (run.totalMemory() - run.freeMemory());
    }

    public static double usedMemoryM() {
        Runtime run = Runtime.getRuntime();
        return ((double) run.totalMemory() - run.freeMemory()) / 1024 / 1024;
    }

    public static String usedMemoryToString() {
        Runtime run = Runtime.getRuntime();
        long used = run.totalMemory() - run.freeMemory();
        // The bracketed megabyte figures use long division and are truncated, so 1.9 MB shows as
        // 1.
        return "\r\n-------------- usedMemory --------------" + "\r\n----usedMemory  > "
                + used
                + "  ("
                + (used / 1024 / 1024)
                + ".m)"
                + "\r\n----totalMemory > "
                + run.totalMemory()
                + "  ("
                + (run.totalMemory() / 1024 / 1024)
                + ".m)"
                + "\r\n----freeMemory  > "
                + run.freeMemory()
                + "  ("
                + (run.freeMemory() / 1024 / 1024)
                + ".m)"
                + "\r\n----maxMemory   > "
                + run.maxMemory()
                + "  ("
                + (run.maxMemory() / 1024 / 1024)
                + ".m)"
                + "\r\n---------------------------------------\r\n";
    }

    /**
     * Copies all bytes from in to out; neither stream is closed.
     */
    public static void copyInOut(InputStream in, OutputStream out) throws IOException {
        // Transfer bytes from in to out
        byte[] b = new byte[1024];
        int readL = 0;
        // Reads 1 KB at a time until end of stream; flushing and closing are left to the caller.
        while ((readL = in.read(b)) != -1) {
            out.write(b, 0, readL);
        }
    }

    /**
     * Invokes an operation on the JBoss server MBean through the local JNDI RMI adaptor.
     */
    public static void jbossCall(String call, Object obj1[], String obj2[]) throws Exception {
        InitialContext ctx = null;
        try {
            // Expects the naming service on the local host at port 1099.
            String providerUrl = "jnp://localhost:1099";
            Hashtable hash = new Hashtable();
            hash.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
            hash.put(Context.PROVIDER_URL, providerUrl);
            hash.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");

            sysLog.info("SpiritUtil try to create InitialContext " + hash);
            ctx = new InitialContext(hash);

            sysLog.info("SpiritUtil ctx lookup /jmx/invoker/RMIAdaptor");
            // The object bound under this JNDI name is used as a remote MBeanServerConnection.
            MBeanServerConnection mBeanServerConnection = (MBeanServerConnection) ctx.lookup("/jmx/invoker/RMIAdaptor");

            ObjectName objectName = new ObjectName("jboss.system:type=Server");
            sysLog.info("SpiritUtil mBeanServerConnection.getMBeanInfo for jboss.system:type=Server");
            // Fetching the MBean info first makes a missing server MBean or a broken connection
            // fail before the operation runs.
            mBeanServerConnection.getMBeanInfo(objectName);

            sysLog.info("SpiritUtil Util.jbossCall.invoke '" + call + "' on provider.url '" + providerUrl + "'");
            // obj1 carries the operation arguments and obj2 their type names, matched by position.
            mBeanServerConnection.invoke(objectName, call, obj1, obj2);

        } finally {
            // The context is closed whether the lookup and invoke succeed or throw.
            if (ctx != null)
                ctx.close();
        }

    }

    /**
     * write jaxb episode file
     * 
     * @param file the episode file to write
     * @param infoFac the Dto infos to bind
     * @param xmlns_tns the target namespace
     * @throws Exception
     */
    public static void createJaxBEpisodeFile(File file, DtoInfoFac infoFac, String xmlns_tns) throws Exception {

        sysLog.info("Utilities start createJaxBEpisodeFile :" + file.getAbsolutePath() + " for DtoGroup: " + infoFac.getGrouName() + ", xmlns_tns :" + xmlns_tns);

        FileOutputStream out = new FileOutputStream(file);
        try {
            // The header, the outer bindings element and the namespace-scoped bindings are opened
            // here; the two closing tags at the end must match them.
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n".getBytes());
            out.write("<bindings version=\"2.1\" xmlns=\"http://java.sun.com/xml/ns/jaxb\">\r\n".getBytes());
            out.write(("\t<bindings scd=\"x-schema::tns\" xmlns:tns=\"" + xmlns_tns + "\">\r\n").getBytes());
            out.write("\t\t<schemaBindings map=\"true\"/>\r\n".getBytes());

            // add ClientDtoBase
            sysLog.info("Utilities createJaxBEpisodeFile add Dto :  com.melvitro.cldto.base.ClientDtoBase");
            out.write(("\t\t<bindings scd=\"~tns:clientDtoBase\">\r\n").getBytes());
            out.write(("\t\t\t<class ref=\"com.melvitro.cldto.base.ClientDtoBase\"/>\r\n").getBytes());
            out.write("\t\t</bindings>\r\n".getBytes());

            // add all other Dto's
            String orgName, packagename, name;
            // Null entries are skipped and write nothing.
            for (int i = 0; i < infoFac.size(); i++) {

                // get info -------------------------------------------------------------------
                DtoInfo info = infoFac.getDtoInfo(i);
                if (info == null)
                    continue;

                orgName = info.getDtoName();
                // name and orgName start equal; name later gets a lowercase first letter for the
                // scd reference, while orgName keeps the class name for the ref.
                name = orgName;
                packagename = info.getPackageName();

                // change name to ClientDto-----------------------------------------------------
                name = name.replace("Dto", "ClientDto");
                // replace changes every occurrence, e.g. "PatientDto" becomes "PatientClientDto",
                // and a name with "Dto" twice gets "ClientDto" twice.
                orgName = orgName.replace("Dto", "ClientDto");

                // The package moves to the client package of the group, e.g. "com.melvitro.dto.x" with
                // group "Lab" becomes "com.melvitro.cldtolab.x".
                packagename = packagename.replace("tmed.dto", "tmed.cldto" + infoFac.getGrouName().toLowerCase());

                // change FirstCharacter To LowerCase for scd="~tns:..."
                String s = name.substring(0, 1);
                s = s.toLowerCase();
                // E.g. "PatientClientDto" becomes "patientClientDto" in the scd attribute, while
                // the class ref keeps "PatientClientDto".
                name = s + name.subSequence(1, name.length());

                // write -------------------------------------------------------------------------
                sysLog.info("Utilities createJaxBEpisodeFile add Dto : " + packagename + "." + orgName);

                out.write(("\t\t<bindings scd=\"~tns:" + name + "\">\r\n").getBytes());
                out.write(("\t\t\t<class ref=\"" + packagename + "." + orgName + "\"/>\r\n").getBytes());
                out.write("\t\t</bindings>\r\n".getBytes());
            }

            // end
            out.write("\t</bindings>\r\n".getBytes());
            out.write("</bindings>\r\n".getBytes());

            sysLog.info("Utilities end createJaxBEpisodeFile :" + file.getAbsolutePath() + " for DtoGroup: " + infoFac.getGrouName() + ", xmlns_tns :" + xmlns_tns);

        } finally {
            // The stream is closed even when writing fails, leaving whatever was already written
            // in the file.
            out.close();
        }

    }

}
