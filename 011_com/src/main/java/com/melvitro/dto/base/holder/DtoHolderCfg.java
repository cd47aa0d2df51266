/*
 * Loads one holder configuration by name into a table of DtoHolderInfo entries indexed by group
 * and dictionary index. The file DtoHolder.<name> is read from the holder directory; when it is
 * missing, it is first copied there from the classpath resource of the same name, and a file still
 * missing or empty after that is an error. The text is split on '#', and each piece is parsed into
 * one DtoHolderInfo.
 */
package com.melvitro.dto.base.holder;

import com.melvitro.dto.base.Utilities;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;


public class DtoHolderCfg {
    public static final String Default = "Default";
    public static final String ProxyCache = "ProxyCache";

    /**
     * Classpath prefix to which the configuration name is appended; for example, Default becomes
     * com/melvitro/dto/base/holder/DtoHolder.Default.
     */
    private static final String propsName = "com/melvitro/dto/base/holder/DtoHolder.";

    /**
     * A relative path, so it resolves against the working directory; the constructor creates it if
     * it is missing.
     */
    public static File holderDir = new File("spiritCfg" + File.separator +
                "config" + File.separator + "DTO" + File.separator + "holder");

    private static Logger sysLog = LogManager.getLogger(DtoHolderCfg.class);
    /**
     * Fixed at 20 group rows, so a groupDictIndex of 20 or more throws. readCfg allocates the rows
     * lazily.
     */
    private DtoHolderInfo[][] groupSet = new DtoHolderInfo[20][];

    public DtoHolderCfg(String cfgName) throws Exception {
        long stop = System.currentTimeMillis();
        sysLog.info("DtoHolderCfg for "+cfgName+" is null create it ..");
        FileInputStream is=null;
        try {
            if (!holderDir.exists()) {
                holderDir.mkdirs();
            }
            File holderFile = new File(holderDir, "DtoHolder." + cfgName);
            // A file already on disk wins over the bundled resource, so edits made in the holder
            // directory persist.
            if (!holderFile.exists()) {
                sysLog.info("DtoHolderCfg not exists on disc try to write >" +
                            holderFile.getAbsolutePath());
                Utilities.copyResourceToFile(propsName + cfgName, holderFile);
            } else {
                sysLog.info("DtoHolderCfg file exists on disc >" +
                            holderFile.getAbsolutePath());
            }
            if (!holderFile.exists() || holderFile.length() == 0) {
                throw new Exception(
                            "DtoHolderCfg file not found > " +
                            holderFile.getAbsolutePath());
            }
            is = new FileInputStream(holderFile);
            readCfg(is);

            sysLog.info("DtoHolderCfg config loaded ....");
        } finally {
            if (is != null) is.close();
        }
        sysLog.info("DtoHolderCfg set config in >"+(System.currentTimeMillis()-stop));

    }

    private void readCfg(InputStream in) throws Exception {
        StringBuffer sb = new StringBuffer();
        // Reads in chunks of whatever available() reports and decodes each chunk with the platform
        // default charset.
        while (in.available() > 0) {
            byte[] b = new byte[in.available()];
            in.read(b);
            sb.append(new String(b));
        }
        if (sysLog.isDebugEnabled()) {
            sysLog.debug("DtoHolderCfgFileBugffer :");
            sysLog.debug(sb);
        }
        sysLog.info("DtoHolderCfg start to read file to Cfg object ..........");
        DtoHolderInfo holderInfo;
        // entries are separated by '#'
        while (sb.indexOf("#") > -1) {
            // Text after the last '#' is never parsed; for example, "x#y#z" yields entries for x
            // and y only.
            String s = sb.substring(0, sb.indexOf("#")).trim();

            holderInfo = new DtoHolderInfo(s);
            sb = sb.replace(0, sb.indexOf("#") + 1, "");
            // Entries with a negative dtoDictIndex are parsed and logged but not stored.
            if (holderInfo.dtoDictIndex >= 0) {
                if (groupSet[holderInfo.groupDictIndex] == null) {
                    // The row length is the group's creator count, so a dtoDictIndex at or past
                    // that count throws.
                    groupSet[holderInfo.groupDictIndex] = new DtoHolderInfo[DtoGroupCreatorFac.
                                getCreatorFac(holderInfo.groupDictIndex).
                                getDtoCreators().length];
                }
                groupSet[holderInfo.groupDictIndex][holderInfo.dtoDictIndex] =
                            holderInfo;
            }
            if (sysLog.isDebugEnabled()) {
                sysLog.debug(holderInfo.toString());
            }
        }
    }

    public DtoHolderInfo[][] getIdSet() {
        return groupSet;
    }

}
