package com.lanbelor.ehr.base.plugin.filetemplating;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRq;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Both overloads run the same creation. In FileTemplatingEBP, the overload without a logger passes
 * a null logger to the same executer.
 */
public interface FileTemplatingEBPAccess extends EhrBasePluginAccess
{
    /**
     * Creates a file based on a template and based on a context.
     * 
     * @param rq The request parameters.
     * @param soap The soap logger
     * @return the created file, never null.
     */
    FileTemplateCreationRsp createFileTemplate(FileTemplateCreationRq rq, STLSoap soap) throws EhrException;
    
    /**
     * Creates a file based on a template and based on a context.
     * 
     * @param rq The request parameters.
     * @return the created file, never null.
     */
    FileTemplateCreationRsp createFileTemplate(FileTemplateCreationRq rq) throws EhrException;
}
