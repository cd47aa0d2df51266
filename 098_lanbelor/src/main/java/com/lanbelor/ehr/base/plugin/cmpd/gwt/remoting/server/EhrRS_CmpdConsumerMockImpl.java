/*
 * Answers the pharmacy query from a local XML file, whatever the request holds. It reads eimpf.xml
 * from the consultationMock folder under the user's home directory and parses the root element
 * into patient content. That content is mapped to the client DTO, and the DTO is wrapped with date
 * groups in a response. The file is read again on every call, so edits to it show up on the next
 * query.
 */
package com.lanbelor.ehr.base.plugin.cmpd.gwt.remoting.server;

import com.lanbelor.ehr.base.mapper.xds.EhrXdsConsMapper;
import com.lanbelor.ehr.base.mapper.xds.interfaces.EhrXdsDocValidatorI;
import com.lanbelor.ehr.base.plugin.cmpd.gwt.remoting.client.EhrRS_CmpdConsumer;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.DateGrouping;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

import org.w3c.dom.Document;

public class EhrRS_CmpdConsumerMockImpl extends SpiritRemoteServiceServlet implements EhrRS_CmpdConsumer
{
    private static final long serialVersionUID = 7650900428274707235L;

    @Override
    public EhrXdsQRsp queryPharmacy(EhrXdsQArgsReq rq) throws Exception
    {
        XmlReader reader = new XmlReader();

        // The path is built from the user.home system property. A missing file makes the
        // FileInputStream constructor throw FileNotFoundException, which reaches the caller.
        String userHome = System.getProperty("user.home");
        Document eimpf = reader.read(new FileInputStream(userHome + File.separator + "consultationMock" + File.separator
                + "eimpf.xml"));
        PatientContent content = new ResultParser().parseAll(null, eimpf.getDocumentElement(), false);
        // The inline validator marks every document viewable and visible and leaves folders
        // unflagged. It also gives each document its own loader URI.
        PatientContentClientDto patientContent = EhrXdsConsMapper.mapPatientContentToDto(content, new EhrXdsDocValidatorI()
        {

            @Override
            public void flagDoc(DocumentClientDto document) throws Exception
            {
                document.setFlagViewable();
                document.setFlagVisible();
            }

            @Override
            public void flagFolder(FolderClientDto folder) throws Exception
            {
            }

            @Override
            public void createLoaderUri(DocumentClientDto document)
            {
                // A fresh random UUID per document keeps the URIs distinct, e.g. loaderUri?
                // followed by a 36-character UUID string.
                document.setLoaderUri("loaderUri?" + UUID.randomUUID());
            }
        }, new EhrBaseCodeSystemTool());
        EhrXdsQRsp response = new EhrXdsQRsp();
        // The date groups come from a new DateGrouping and do not depend on the parsed content.
        response.setDateGroups(new DateGrouping().getDateGroupList());
        response.setResponseData(patientContent);
        return response;
    }
}
