package com.lanbelor.ehr.base.common.xds;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * What the plugins that keep their documents in the XDS registry (XDW, EFA, reporting) share: a document's content
 * retrieved through the session's XDS consumer plugin, the session's user as author, codes as XDS classifications.
 */
public final class XdsDocuments
{
	private XdsDocuments()
	{
	}

	/**
	 * The document's content, retrieved through the session's XDS consumer plugin.
	 */
	public static byte[] retrieve(EhrSessionBase session, DocumentClientDto document, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess) session.getPluginAccess("XdsConsumerEBP");
		consumer.retrieveDocument(new EhrXdsRetrReq(document), new EhrXdsRetrieveListener() {
			@Override
			public void loadDocument(InputStream docStream) throws Exception {
				docStream.transferTo(content);
			}

			@Override
			public void loadImage(InputStream imageStream, String mimeType) throws Exception {
				imageStream.transferTo(content);
			}
		}, connectionContext, t);
		return content.toByteArray();
	}

	/**
	 * The user as the author of a document (person, login role and organisation).
	 */
	public static ArrayList<AuthorMetadataClientDto> authors(EhrBaseUser user)
	{
		AuthorMetadataClientDto author = new AuthorMetadataClientDto();
		author.setPerson(user.getUserXCN());
		author.setRole(new ArrayList<>(Arrays.asList(user.getLoginRole())));
		author.setInstitution(new ArrayList<>(Arrays.asList(user.getLoginOrganisationXON())));
		return new ArrayList<>(Arrays.asList(author));
	}

	public static IHEClassificationClientDto classification(Code code)
	{
		return code == null ? null : classification(code.getCode(), code.getDisplay(), code.getCodingScheme());
	}

	public static IHEClassificationClientDto classification(String code, String display, String scheme)
	{
		IHEClassificationClientDto classification = new IHEClassificationClientDto();
		classification.setNodeRepresentation(code);
		classification.setValue(display);
		classification.setSchema(new String[] { scheme });
		return classification;
	}
}
