/*
 * Exposes file-template creation as a session plugin whose configuration type is
 * FileTemplatingEBPCfg. Construction hands the shared configuration descriptor to the base plugin
 * and registers a servlet executer with the session under its action name. Both createFileTemplate
 * overloads look up the handler named "FileTemplatingHandler" at each call, run its
 * create-file-template executor, and cast the result.
 */
package com.lanbelor.ehr.base.plugin.filetemplating;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRq;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRsp;
import com.lanbelor.ehr.base.plugin.filetemplating.handler.FileTemplatingHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class FileTemplatingEBP extends EhrBasePlugin<FileTemplatingEBPCfg> implements FileTemplatingEBPAccess {

    /**
     * Built once when the class loads and shared by every instance, all of which pass it to the
     * base constructor.
     */
    private static final COBCfg<FileTemplatingEBPCfg> ebpCobCfg = new COBCfg<>(
            new COBIteratorFilterClass(FileTemplatingEBPCfg.class),
            EhrBaseService.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            FileTemplatingEBPCfg.class,
            null,
            false,
            "FileTemplatingEBPCfg"
    );

    FileTemplatingEBP(EhrSessionBase session) throws Exception {
        super(session, ebpCobCfg);
        // Keyed by the same ACTION constant that the executer compares with the request's Act
        // parameter.
        session.addServletExecuter(FileTemplatingEBPServletExecuter.ACTION, new FileTemplatingEBPServletExecuter());
    }

    public String getPluginName() {
        return "FileTemplatingEBP";
    }

    @Override
    public FileTemplateCreationRsp createFileTemplate(FileTemplateCreationRq rq, STLSoap t) throws EhrException {
        return (FileTemplateCreationRsp) getFileTemplatingHandler().getCreateFileTemplateExec().execBase(rq, t);
    }

    @Override
    public FileTemplateCreationRsp createFileTemplate(FileTemplateCreationRq rq) throws EhrException {
        // Follows the same path as the overload above, but passes null in place of the STLSoap
        // log.
        return (FileTemplateCreationRsp) getFileTemplatingHandler().getCreateFileTemplateExec().execBase(rq, null);
    }

    private FileTemplatingHandler getFileTemplatingHandler() throws EhrException {
        // The name must match the handler's registered name, and the cast throws
        // ClassCastException if a different type is registered under it.
        return (FileTemplatingHandler) getHandler("FileTemplatingHandler");
    }
}
