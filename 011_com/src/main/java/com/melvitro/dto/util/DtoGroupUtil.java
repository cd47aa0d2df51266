/*
 * Registers a DTO group factory and can make sure the group's database tables exist. A per-group
 * properties file under the work directory remembers the build version the tables were last
 * created for. Every public init overload ends in the five-argument init, which registers the
 * factory and then, if checkTables is set, calls createTables. createTables loads that file,
 * creating it empty if needed, lets checkDbInit decide whether to create tables, and writes the
 * properties back. If table creation throws, the exception propagates before the store, so the
 * file keeps its previous contents.
 */
package com.melvitro.dto.util;

import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.creator.DtoCreatorFac;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.susi.DtoDSService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

public class DtoGroupUtil
{

    public static void init(DtoCreatorFac dtoCreatorFac, DtoDSService dbServce, STL stl) throws Exception
    {
        // Defaults to comparing versions (ignoreVersion false) and always checking tables.
        init(dtoCreatorFac, false, true, dbServce, stl);
    }

    public static void init(DtoCreatorFac dtoCreatorFac, boolean checkTables, DtoDSService dbServce, STL stl) throws Exception
    {
       // Keeps version comparison on; only the table check is left to the caller.
       init(dtoCreatorFac, false, checkTables, dbServce, stl);
    }

    /** initialization for a Dto group. the group is identified by the given Dto group factory.
     * @param dtoCreatorFac
     *      the Dto group factory as identifier.
     * @param stl
     *      the simple trace logger
     * @throws Exception
     *      generic exception.
     * */
    public static void init(DtoCreatorFac dtoCreatorFac, boolean ignoreVersion, boolean checkTables, DtoDSService dbServce, STL stl) throws Exception
    {
        stl.startPart(DtoGroupUtil.class.getName(), "initDtoGroup");
        stl.debug("init DTO Group start ( checkTables:" + checkTables + ", ignoreVersion:" + ignoreVersion + ", DtoCreaVersion:" + dtoCreatorFac.getDtoGroupVersion() + " )");
        // Registration runs before, and independently of, the optional table check.
        DtoGroupCreatorFac.registerDtoGroupCreatorFac(dtoCreatorFac);
        if (checkTables)
        {
            createTables(dtoCreatorFac, ignoreVersion, dbServce, stl);
        }
        stl.stopActPart();
    }

    /** Creates the group's tables if the stored build version in the info file differs, then stores the info file. */
    private static void createTables(DtoCreatorFac dtoCreatorFac, boolean ignoreVersion, DtoDSService dbServce, STL stl) throws Exception
    {
        if(dtoCreatorFac == null)
        {
            throw new Exception("DtoGroupUtil createTables  DtoCreatorFac  is null !");
        }
        stl.startPart(DtoGroupUtil.class.getName(), "checkTables");
        final Properties props = new Properties();
        // The info directory is DTO/Info below the configured main work directory.
        File infoDir = new File(dbServce.susiCfg().mainWrkDir(), "DTO" + File.separatorChar + "Info");

        final Vector<DTOBaseHandle> vecHandles = dtoCreatorFac.getDtoHandlesAsVec();
        final String groupInfo = "groupName :" + dtoCreatorFac.getDtoGourpName() + ", groupIndex :" + dtoCreatorFac.getDtoGroup() + ", groupSize :"
            + vecHandles.size() + ", groupVersion: " + dtoCreatorFac.getDtoGroupVersion();
        stl.debug(" init " + groupInfo);
        stl.trace(" check If create Tables ......");
        infoDir.mkdirs();
        // Example: group "Core", database "main" and extension "_x" give
        // Dtos-Core_main_x.properties; a null database name or extension is simply left out, so
        // each database and extension pair gets its own file.
        File infoPath = new File(infoDir, "Dtos-" + dtoCreatorFac.getDtoGourpName() //$NON-NLS-1$
            + (dbServce.getDatabaseName() != null ? "_" + dbServce.getDatabaseName() : "")
            + (dbServce.tableExtension() != null ? dbServce.tableExtension() : "") + ".properties"); //$NON-NLS-1$
        infoPath = new File(infoPath.getAbsolutePath());

        // A missing file is created empty so the load below succeeds with no DtoBuildVersion,
        // which forces table creation.
        if (!infoPath.exists())
        {
            stl.trace(" infoFile not exists create it .." + infoPath.getAbsolutePath()); //$NON-NLS-1$
            infoPath.getParentFile().mkdirs();
            FileOutputStream fileOut = new FileOutputStream(infoPath);
            fileOut.close();
        }
        else
        {
            stl.trace(" infoFile found in : " + infoPath.getAbsolutePath());
        }
        FileInputStream in = new FileInputStream(infoPath);
        try
        {
            props.load(in);
        }
        finally
        {
            in.close();
        }
        // checkDbInit may update DtoBuildVersion in props, so it must run between the load and the
        // store.
        checkDbInit(dtoCreatorFac.getDtoGroup(), dtoCreatorFac.getDtoGroupVersion(), vecHandles, props, ignoreVersion, dbServce, stl);
        // Rewrites the whole file from props; only reached if checkDbInit returned normally.
        final FileOutputStream out = new FileOutputStream(infoPath);
        try
        {
            stl.debug("store prop file :" + infoPath + ", with version :" + props.getProperty("DtoBuildVersion"));
            props.store(out, "Example-Vendor-DtoInfo.. " + groupInfo); // $NON-NLS-1$

        }
        finally
        {
            out.close();
        }
        stl.stopActPart();
    }

    /** Creates the tables unless the stored build version equals the new one (and the version is not ignored). */
    private static void checkDbInit(int dtoGroup , int newVersion, Vector<DTOBaseHandle> vecHandles, final Properties props, boolean ignoreVersion, DtoDSService dbServce, STL stl)
        throws Exception
    {
        String dtoVersion = props.getProperty("DtoBuildVersion"); //$NON-NLS-1$
        stl.debug(" last started DtoBuildVersion :" + dtoVersion);
        stl.debug(" DtoDict.DtoBuildVersion :" + newVersion);
        stl.debug(" ignoreVersion :" + ignoreVersion);

        // Example: stored "5", newVersion 5 and ignoreVersion false skip creation; stored "4", no
        // stored value, or ignoreVersion true create the tables. A non-numeric stored value makes
        // parseInt throw NumberFormatException.
        if (!ignoreVersion && (dtoVersion != null && (Integer.parseInt(dtoVersion) == newVersion)))
        {
            stl.debug(" NO check tables - actual DtoBuilder-Version equals old Version (" + newVersion + ")");
        }
        else
        {
            stl.debug(" is checking tables (new DtoBuildVersion) !!!");

            final DtoConnect connect = new DtoConnect(dbServce, stl);
            try
            {
                connect.open();
                // Tables are created for every handle of the group in one open connection.
                connect.createTables(vecHandles);
                // Set only after createTables returns, so a failed creation leaves the stored
                // version unchanged.
                props.setProperty("DtoBuildVersion", "" + (newVersion)); //$NON-NLS-1$
            }
            finally
            {
                // Closed in finally so the connection is released even when open or createTables
                // throws.
                connect.close();
            }
        }
    }

}
