/*
 * Replaces the ELGA terminology files in the cs config directory with freshly downloaded and
 * converted ones, checking at each step. execute first backs up the current ELGACodes folder, then
 * downloads raw files from the git server into the download folder and converts them into the
 * convert folder. The old files, except trigger.reload, are deleted and the new ones copied in
 * only if the file counts match and no converted file is empty; a new trigger.reload follows. Each
 * outcome, including an exception, is logged and returns CONTINUE.
 */
package com.lanbelor.healthportal.daemon;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class ELGAImpfTerminologyDaemon extends SusiHandlerExecutionCallBack<DaemonTransactionInstance> {

    @Override
    public HandlerTerminationCondition execute(DaemonTransactionInstance trans) throws SException {
        try {
            File csDir = SSysCfgImpl.instance().getCfgDirFor("cs", "cs");
            String gitURL = handler().getAttrVal("gitURL", "https://tergi.elga.gv.at/git-server/api/v1/repos/tergi/terminologit/raw/terminologies/");
            String format = handler().getAttrVal("format", "svs");
            String download = handler().getAttrVal("download");
            String convert = handler().getAttrVal("convert");
            String backup = handler().getAttrVal("backup");
            // download, convert and backup have no defaults; a null parent makes new File(parent,
            // child) resolve the child against the working directory.
            boolean removeUrnOidPrefix = handler().getAttrValBool("removeUrnOidPrefix", true);

            File sourceDir = new File(csDir, "ELGACodes");
            if (sourceDir.exists()) {
                // The timestamp suffix gives each run its own backup folder. If sourceDir is empty
                // nothing is copied, the folder is never created, list() returns null and the 0 ==
                // 0 check passes.
                File backupDir = new File(backup, "ELGACodes-" + new Date().getTime());
                File[] files = sourceDir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        FileUtils.copyFileToDirectory(f, backupDir);
                    }
                }
                String[] backedUp = backupDir.list();
                if ((backedUp == null ? 0 : backedUp.length) != sourceDir.list().length) {
                    trans.stl().info("Could not backup all files, do not update ELGA Terminology!");
                    return HandlerTerminationCondition.CONTINUE;
                }
            }

            File source = new File(download, "ELGAGitDownload");
            File target = new File(convert, "ELGACodesMigration");
            GitServerAccessImpf gitServerAccess = new GitServerAccessImpf(gitURL);
            gitServerAccess.download(source, format);
            trans.stl().info("GIT download done");
            ELGAImpfTerminologyMigration migration = new ELGAImpfTerminologyMigration(removeUrnOidPrefix);
            migration.migrate(source, target, format);
            trans.stl().info("Migration done");

            // sourceDir additionally holds the trigger.reload file; a missing or empty one is filled
            if (sourceDir.exists() && sourceDir.list().length > 0 && target.list().length != sourceDir.list().length - 1) {
                trans.stl().info("Less files then the actual ELGACodes, do not update ELGA Terminology!");
                return HandlerTerminationCondition.CONTINUE;
            }
            File[] files = target.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.length() == 0) {
                        trans.stl().info(f.getName() + " has no content, do not update ELGA Terminology!");
                        return HandlerTerminationCondition.CONTINUE;
                    }
                }
            }

            // If sourceDir does not exist this step is skipped, and copyFileToDirectory below
            // creates it.
            files = sourceDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!f.getName().equalsIgnoreCase("trigger.reload")) {
                        f.delete();
                    }
                }
                trans.stl().info("Removed old terminology");
            }

            files = target.listFiles();
            if (files != null) {
                for (File f : files) {
                    FileUtils.copyFileToDirectory(f, sourceDir);
                }
                trans.stl().info("Copied new terminology");
            }

            // Written only after all copies succeed; its content is the current time as a GMT
            // string.
            FileOutputStream trigger = new FileOutputStream(new File(sourceDir, "trigger.reload"));
            try {
                trigger.write(new Date().toGMTString().getBytes());
            } finally {
                trigger.close();
            }
            trans.stl().info("Reload");

        } catch (Exception e) {
            trans.stl().info("ELGA Terminology update failed: " + e);
        }
        return HandlerTerminationCondition.CONTINUE;
    }

    public String getName() {
        return "ELGATerminologyDaemon";
    }
}
