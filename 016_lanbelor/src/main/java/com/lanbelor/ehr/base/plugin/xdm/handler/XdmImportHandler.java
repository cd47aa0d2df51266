/*
 * Takes an uploaded XDM archive, stores it in its own UUID-named folder under a share in the
 * user's home directory, and if needed strips CMS signature and encryption before unzipping it.
 * Callers can then list the patients on the media, read one patient's folders, documents and
 * submission sets, and import selected items into an XDS repository through a provide-and-register
 * call. Each public entry point hands the request to an SHandlerExecRspUsrObj or SHandlerExecRq
 * wrapper, whose exec overloads call the matching private underscore method. The directory ID
 * returned by uploadFile is the only state shared between calls. The expected order is uploadFile,
 * then uploadCertificate when the upload was encrypted, then the read and import calls, and
 * finally removeFile.
 */
package com.lanbelor.ehr.base.plugin.xdm.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsConsMapper;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsSrcMapper;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspUsrObj;
import com.lanbelor.ehr.base.plugin.xdm.XdmImportEBPCfg;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmDecryptRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.audit.XdsConsumerAuditTool;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSource;
import com.lanbelor.ehr.base.plugin.xdssource.connector.XDSSource_Connector;
import com.lanbelor.ehr.base.plugin.xdssource.handler.XdsPatient;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.exchange.in.xdm.XdmImport;
import com.lanbelor.exchange.out.xdm.XdmSubset;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.license.values.Component;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.security.cryptographie.den.DENException;
import com.lanbelor.security.cryptographie.den.NOContentInfoException;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.ResultParsedObjects;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.lanbelor.xds.source.metadata.validation.exception.DependingValuesException;
import com.lanbelor.xds.source.metadata.validation.exception.EmptyFieldException;
import com.lanbelor.xds.source.metadata.validation.exception.MetadataCreationException;
import com.lanbelor.xds.source.metadata.validation.exception.WrongFormatException;
import com.lanbelor.xds.util.SubmitObjectRequestMerge;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.util.encoders.Hex;
import org.w3c.dom.Document;

/**
 * Handler bound to XdmImportEBPCfg; that config's XdsSource supplies the source ID and the
 * endpoint used on import.
 */
public class XdmImportHandler extends EhrBasePluginHandler<XdmImportEBPCfg>
{
	/**
	 * Simple class name, returned by getHandlerName.
	 */
	public static final String HANDLER_NAME = XdmImportHandler.class.getSimpleName();

	/**
	 * Root folder for every upload; each upload gets a UUID subfolder below it, and getXdmDir
	 * confines directory IDs to it.
	 */
	private String fileshare = null;

	public XdmImportHandler()
	{
		// Built once from the user.home property: the home directory, then a fixed hidden folder,
		// then ehr/xdm.
		String home = (String)System.getProperties().get("user.home");
		fileshare = home + File.separator + ".Example-Vendor" + File.separator
				+"ehr" + File.separator + "xdm";
	}

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	@Override
	protected Component getLicenseProfile() {
		// Ties this handler to the XDM license component.
		return Component.XDM;
	}

	public XdmUploadRsp uploadFile(XdmUploadRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// Only the request reaches execBase; connectionContext and t are not forwarded from here.
		return (XdmUploadRsp)uploadFile.execBase(request, null);
	}

	/**
	 * Both overloads end in _uploadFile and differ only in whether a connection context is passed
	 * on.
	 */
	private SHandlerExecRspUsrObj<XdmUploadRsp, XdmUploadRq> uploadFile = new SHandlerExecRspUsrObj<XdmUploadRsp, XdmUploadRq>(this, "uploadFile") {
		@Override
		protected XdmUploadRsp exec(XdmUploadRq request, STLSoap t) throws EhrException {
			return XdmImportHandler.this._uploadFile(request, null, t);
		}

		@Override
		protected XdmUploadRsp exec(XdmUploadRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
			return XdmImportHandler.this._uploadFile(request, connectionContext, t);
		}
	};

	/**
	 * Saves the upload as xdm.zip in a fresh folder. For a CMS-wrapped file it only reports
	 * signature and encryption and leaves the zip packed for uploadCertificate; a plain archive is
	 * unzipped in place and the zip is removed.
	 */
	private XdmUploadRsp _uploadFile(XdmUploadRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// A random UUID gives each upload its own folder, so two uploads of the same file never
		// share files; this value is the directory ID used by every later call.
		String xdm_dir = UUID.randomUUID().toString();
		String dir = fileshare + File.separator + xdm_dir;

		try {

			InputStream in = request.getInputStream();

			File xdm_zip_file;
			byte[] byteData;
			try {
				// Creates the folder and the xdm.zip file before the stream is read.
				xdm_zip_file = FileSystemUtil.createDirAndOrFile(dir, "xdm.zip");

				// copy stream
				byteData = getBytes(in);
			} finally {
				in.close();
			}

			// The raw bytes, including any CMS wrapping, are written to disk so that decrypt can
			// read xdm.zip again later.
			FileOutputStream fos = new FileOutputStream(xdm_zip_file);
			try {
				fos.write(byteData);
			} finally {
				fos.close();
			}


			// The file name picks the branch: "report.pk7" or a name containing "XDMME" is treated
			// as CMS data, while "media.zip" goes straight to unzip.
			if(request.getFilename().contains("XDMME") || request.getFilename().endsWith("pk7")) {

				XdmUploadRsp response = new XdmUploadRsp();
				response.setDirectoryID(xdm_dir);
				try
				{
					DENEncryption enc = new DENEncryption();

					// getDenSignature returns null when the bytes are not recognised, so neither
					// branch runs and byteData stays unchanged.
					DENEncryption.CMS_DATA_TYPE signature = getDenSignature(byteData);
					if(DENEncryption.CMS_DATA_TYPE.SIGNED_DATA.equals(signature)) {
						response.setSignatureMethod("JKS SIGN");
						t.info("XdmImportHandler.uploadFile: SignatureMethod=JKS SIGN");
						// The unwrapped content replaces byteData, so the encryption check below
						// looks at what was inside the signature.
						byteData = enc.verifySignature(byteData, false);
					} else if(DENEncryption.CMS_DATA_TYPE.DIGESTED_DATA.equals(signature)) {
						response.setSignatureMethod("DIGEST");
						t.info("XdmImportHandler.uploadFile: SignatureMethod=DIGEST");
						byteData = enc.verifyDigest(byteData);
					}

					// The method string set in each branch is the certificateType that decrypt
					// later compares against: "JKS CRYPT", "SYMMETRIC" or "PASSWORD".
					DENEncryption.CMS_ENCRYPTION_RECIPIENT_INFO encryption = enc.checkEncryptionMethod(byteData);
					if(encryption.equals(DENEncryption.CMS_ENCRYPTION_RECIPIENT_INFO.X509_CERTIFICATE)) {
						response.setEncryptionMethod("JKS CRYPT");
						response.setIsEncrypted(true);
						return response;
					} else if(encryption.equals(DENEncryption.CMS_ENCRYPTION_RECIPIENT_INFO.SYMMETRIC_KEY)) {
						response.setEncryptionMethod("SYMMETRIC");
						response.setIsEncrypted(true);
						return response;
					} else if(encryption.equals(DENEncryption.CMS_ENCRYPTION_RECIPIENT_INFO.PASSWORD)) {
						response.setEncryptionMethod("PASSWORD");
						response.setIsEncrypted(true);
					}
				}
				catch(Exception e)
				{
					// Rethrown so the outer catch wraps it like any other failure.
					e.printStackTrace();
					throw e;
				}
				return response;
			} else {
				// unzip also checks that the archive has XDM structure; the zip is deleted only
				// after that succeeds.
				unzip(dir, "xdm.zip");
				xdm_zip_file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}

		XdmUploadRsp response = new XdmUploadRsp();
		response.setDirectoryID(xdm_dir);
		return response;
	}

	public XdmUploadRsp uploadCertificate(XdmDecryptRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return (XdmUploadRsp)uploadCertificate.execBase(request, null);
	}

	/**
	 * Both overloads call _uploadCertificate, with or without the connection context.
	 */
	private SHandlerExecRspUsrObj<XdmUploadRsp, XdmDecryptRq> uploadCertificate = new SHandlerExecRspUsrObj<XdmUploadRsp, XdmDecryptRq>(this, "uploadCertificate") {
		@Override
		protected XdmUploadRsp exec(XdmDecryptRq request, STLSoap t) throws EhrException {
			return XdmImportHandler.this._uploadCertificate(request, null, t);
		}

		@Override
		protected XdmUploadRsp exec(XdmDecryptRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
			return XdmImportHandler.this._uploadCertificate(request, connectionContext, t);
		}
	};

	/**
	 * Second step for encrypted uploads. decrypt writes decrypted.zip into the upload folder,
	 * unzip extracts it, and both xdm.zip and decrypted.zip are then deleted. The directory ID is
	 * returned unchanged.
	 */
	private XdmUploadRsp _uploadCertificate(XdmDecryptRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		String dir;
		String target;

		try {
			// Checks that the ID stays inside the share before any file is read.
			dir = getXdmDir(request.getDirectoryID());

			// decrypt zip
			target = decrypt(request);

			// unzip
			unzip(dir, target);

			// Gets a File for each name in the folder and deletes it, so only the extracted
			// content remains.
			File xdm_zip_file = FileSystemUtil.createDirAndOrFile(dir, "xdm.zip");
			xdm_zip_file.delete();

			xdm_zip_file = FileSystemUtil.createDirAndOrFile(dir, target);
			xdm_zip_file.delete();

		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}

		XdmUploadRsp response = new XdmUploadRsp();
		response.setDirectoryID(request.getDirectoryID());
		return response;
	}

	/**
	 * Reads xdm.zip, strips an outer signature or digest named by signatureType, and decrypts
	 * using the credential named by certificateType. It then strips any inner signature, unwraps
	 * an octet-stream MIME part, and writes the result as decrypted.zip, returning that file name
	 * relative to the folder.
	 */
	private String decrypt(XdmDecryptRq request) throws FileNotFoundException, Exception
	{
		String directoryID = request.getDirectoryID();
		InputStream certificateStream = request.getCertificateInputStream();
		String certificatePassword = request.getCertificatePassword();
		String certificateAlias = request.getCertificateAlias();
		String certificateType = request.getCertificateType();
		String signatureType = request.getSignatureType();
		boolean signatureValidate = request.isSignatureValidate();
		String source = getXdmDir(directoryID) + File.separator + "xdm.zip";

		FileInputStream sourceStream = new FileInputStream(source);
		byte[] sourceData;
		try {
			sourceData = getBytes(sourceStream);
		} finally {
			sourceStream.close();
		}
		DENEncryption encrypter = new DENEncryption();
		byte[] decryptedData = null;

		// signatureType is matched case-insensitively against the SignatureMethod values
		// uploadFile reports; null or any other value skips this step.
		if(signatureType != null)
		{
			if(signatureType.equalsIgnoreCase("DIGEST"))
			{
				sourceData = encrypter.verifyDigest(sourceData);
			}
			else if(signatureType.equalsIgnoreCase("JKS SIGN"))
			{
				sourceData = encrypter.verifySignature(sourceData, signatureValidate);
			}
		}

		// certificateType picks the decryption path; a value matching none of the three leaves
		// decryptedData null.
		if(certificateType.equalsIgnoreCase("PASSWORD"))
		{
			if(certificatePassword == null)
			{
				throw new Exception("Provided decryption type is PASSWORD but no password is provided!");
			}
			decryptedData = encrypter.decrypt(certificatePassword, sourceData);
		}
		else if(certificateType.equalsIgnoreCase("SYMMETRIC"))
		{
			if(certificateStream == null)
			{
				throw new Exception("InputStream for Symetric Key is null!");
			}
			// The key stream is read as hex text and decoded, so a stream holding "0a1b" yields
			// the two key bytes 0x0a and 0x1b.
			byte[] symetricKey = getBytes(certificateStream);
			decryptedData = encrypter.decrypt(Hex.decode(symetricKey), sourceData);
		}
		else if(certificateType.equalsIgnoreCase("JKS CRYPT"))
		{
			if(certificateStream == null)
			{
				throw new Exception("InputStream for Crypt Certificate is null!");
			}
			if(certificatePassword == null)
			{
				throw new Exception("No password is provided to read the Crypt Certificate!");
			}
			CertificateReader reader = new CertificateReader();
			// The same password opens the keystore and is passed again as the key password to
			// decrypt.
			KeyStore ks = reader.readUnknownCertificate(certificateStream, certificatePassword.toCharArray());

			// With no alias given, every alias is enumerated and the last one is kept. Exactly one
			// is required: a store with aliases "a" and "b" gives counter 2 and throws, and an
			// empty store gives 0 and also throws.
			if(certificateAlias == null || certificateAlias.length() == 0)
			{
				Enumeration<String> e = ks.aliases();
				int counter = 0;
				while(e.hasMoreElements())
				{
					certificateAlias = e.nextElement();
					counter++;
				}
				// If not only one alias is present in the keystore throw an exception.
				if(counter != 1)
				{
					throw new Exception("Certificate contains more than 1 Alias but no Alias is provided!");
				}
			}
			decryptedData = encrypter.decrypt(sourceData, ks, certificateAlias, certificatePassword);
		}

		// Still contains signature?
		DENEncryption.CMS_DATA_TYPE signature = getDenSignature(decryptedData);

		if(DENEncryption.CMS_DATA_TYPE.SIGNED_DATA.equals(signature))
		{
			decryptedData = encrypter.verifySignature(decryptedData, signatureValidate);
		}
		else if(DENEncryption.CMS_DATA_TYPE.DIGESTED_DATA.equals(signature))
		{
			decryptedData = encrypter.verifyDigest(decryptedData);
		}

		// Check if mime body part has to be unwrapped
		MimeBodyPart message = new MimeBodyPart(new ByteArrayInputStream(decryptedData));
		String mimeType = message.getHeader("Content-Type", null);
		if(mimeType != null && mimeType.equals("application/octet-stream"))
		{
			decryptedData = getBytes(message.getInputStream());
		}

		// Fixed file name, so a second decrypt in the same folder overwrites the first.
		String target = getXdmDir(directoryID) + File.separator + "decrypted.zip";
		FileOutputStream fos = new FileOutputStream(target);
		fos.write(decryptedData);
		fos.close();

		return "decrypted.zip";
	}

	/**
	 * Appends the ID to the share and rejects any result whose canonical path does not start with
	 * the canonical share plus a separator. For example "../other" resolves outside and throws
	 * IOException, and an empty ID resolves to the share itself, which lacks the trailing
	 * separator, so it is rejected too. The uncanonicalised path is returned.
	 */
	private String getXdmDir(String directoryID) throws IOException {
		String basePath = new File(fileshare).getCanonicalPath() + File.separator;
		String dir = fileshare + File.separator + directoryID;
		if (!new File(dir).getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Directory is outside of the XDM share: " + directoryID);
		}
		return dir;
	}

	/**
	 * Reads in 64 KiB chunks until read returns -1. The stream is not closed here; callers close
	 * it.
	 */
	private byte[] getBytes(InputStream in) throws Exception {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		int bytes = 0;

		while ((bytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytes);
		}

		return out.toByteArray();
	}

	/**
	 * Classifies bytes as SIGNED_DATA, DIGESTED_DATA or another CMS type. IOException is rethrown,
	 * while DENException and NOContentInfoException are logged and give null, which callers treat
	 * as "no signature wrapping".
	 */
	private DENEncryption.CMS_DATA_TYPE getDenSignature(byte[] docBytes) throws IOException {

		DENEncryption enc = new DENEncryption();
		DENEncryption.CMS_DATA_TYPE signature = null;
		try {
			signature = enc.checkData(docBytes);
			return signature;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (DENException e) {
			e.printStackTrace();
		} catch (NOContentInfoException e) {
			e.printStackTrace();
		}
		return null;

	}

	public void removeFile(XdmRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// Only the request reaches execBase; the context and log arguments are not passed on.
		removeFile.execBase(request, null);
	}

	private SHandlerExecRq<XdmRq> removeFile = new SHandlerExecRq<XdmRq>(this, "removeFile") {
		@Override
		protected void exec(XdmRq request, STLSoap t) throws EhrException {
			XdmImportHandler.this._removeFile(request, null, t);
		}

		@Override
		protected void exec(XdmRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
			XdmImportHandler.this._removeFile(request, connectionContext, t);
		}
	};

	/**
	 * An ID that escapes the share becomes an EhrException before anything is deleted. A folder
	 * that does not exist makes listFiles return null, so nothing happens and no error is raised.
	 */
	protected void _removeFile(XdmRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		File xdm_dir;
		try {
			xdm_dir = new File(getXdmDir(request.getDirectoryID()));
		} catch (IOException e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
		removeFile(xdm_dir);
	}

	/**
	 * Deletes depth-first, because File.delete fails on a directory that still has entries. Failed
	 * deletes are ignored, and a plain file passed in is left alone, since listFiles returns null
	 * for it.
	 */
	private void removeFile(File fileOrDir) {

		File[] files = fileOrDir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				removeFile(file);
			} else {
				file.delete();
			}
		}
		fileOrDir.delete();
	}

	public XdmPatientOnMediaRsp getPatientOnMedia(XdmPatientOnMediaRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return (XdmPatientOnMediaRsp)getPatientOnMedia.execBase(request, null);
	}

	private SHandlerExecRspUsrObj<XdmPatientOnMediaRsp, XdmPatientOnMediaRq> getPatientOnMedia = new SHandlerExecRspUsrObj<XdmPatientOnMediaRsp, XdmPatientOnMediaRq>(this, "getPatientOnMedia") {
		@Override
		protected XdmPatientOnMediaRsp exec(XdmPatientOnMediaRq request, STLSoap t) throws EhrException {
			return XdmImportHandler.this._getPatientOnMedia(request, null, t);
		}

		@Override
		protected XdmPatientOnMediaRsp exec(XdmPatientOnMediaRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
			return XdmImportHandler.this._getPatientOnMedia(request, connectionContext, t);
		}
	};

	/**
	 * Builds one patient entry per distinct patient ID on the media. Identity and demographics
	 * come from the first document of each submission subset, and that document's
	 * source-record-target entries are read by their PID-5, PID-7, PID-8 or PID-11 prefix.
	 */
	private XdmPatientOnMediaRsp _getPatientOnMedia(XdmPatientOnMediaRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {

		XdmPatientOnMediaRsp response = new XdmPatientOnMediaRsp();
		String id = request.getDirectoryID();

		try {

			ArrayList<EhrPatientClientDto> patients = new ArrayList<EhrPatientClientDto>();
			response.setPatients(patients);

			XdmImport importer = new XdmImport();
			// Each subset is one submission on the media, read from the validated upload folder.
			XdmSubset[] subsets = importer.readSubsets(getXdmDir(id));

			for(int i=0; i<subsets.length; i++) {

				List<DocumentItem> items = new ResultParser().parseDocument(null, subsets[i].getSubmitObjectsRequest().getDocumentElement());

				// Subsets without documents add no patient.
				if(items.size() == 0) { continue; }

				List<String> sourcePatientInfo = items.get(0).getSourceRecordTargetInfo();

				EhrPatientClientDto patient = new EhrPatientClientDto();
				// Gives the patient a single PI-type PID parsed from the document's patient ID;
				// the duplicate check below compares that first PID.
				setPatientXdsId(patient, items.get(0).getPatientID() );

				if(sourcePatientInfo != null) {
					for(String patientInfo : sourcePatientInfo) {

						// Matched by prefix; "PID-11" does not start with "PID-5", "PID-7" or
						// "PID-8", so each entry reaches at most one setter.
						if(patientInfo.startsWith("PID-5")) {
							setPatientName(patient, patientInfo);
						} else if (patientInfo.startsWith("PID-7")) {
							setPatientBirthdate(patient, patientInfo);
						} else if (patientInfo.startsWith("PID-8")) {
							setPatientSex(patient, patientInfo);
						} else if (patientInfo.startsWith("PID-11")) {
							setPatientAddress(patient, patientInfo);
						}
					}
				}

				// Linear scan by exact patient ID string; when two subsets carry the same ID, the
				// patient from the earlier subset is kept.
				boolean allready_in_list = false;
				for(int x=0; x<patients.size(); x++) {
					if(patients.get(x).getPid().get(0).getPatientID()
						.equals( patient.getPid().get(0).getPatientID() ) ) {
						allready_in_list = true;
					}
				}
				if(!allready_in_list) {
					patients.add(patient);
				}
			}

			response.setPatients(patients);

		} catch(Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}

		return response;
	}

	public XdmPatientContentOnMediaRsp getPatientContentOnMedia(XdmPatientContentOnMediaRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return (XdmPatientContentOnMediaRsp)getPatientContentOnMedia.execBase(request, null);
	}

	private SHandlerExecRspUsrObj<XdmPatientContentOnMediaRsp, XdmPatientContentOnMediaRq> getPatientContentOnMedia = new SHandlerExecRspUsrObj<XdmPatientContentOnMediaRsp, XdmPatientContentOnMediaRq>(this, "getPatientContentOnMedia") {
		@Override
		protected XdmPatientContentOnMediaRsp exec(XdmPatientContentOnMediaRq request, STLSoap t) throws EhrException {
			return XdmImportHandler.this._getPatientContentOnMedia(request, null, t);
		}

		@Override
		protected XdmPatientContentOnMediaRsp exec(XdmPatientContentOnMediaRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
			return XdmImportHandler.this._getPatientContentOnMedia(request, connectionContext, t);
		}
	};

	/**
	 * Gathers every subset that belongs to the requested patient, merges their parsed items
	 * without duplicates, links them into a PatientContent, and maps that to a client DTO.
	 */
	private XdmPatientContentOnMediaRsp _getPatientContentOnMedia(XdmPatientContentOnMediaRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {

		XdmPatientContentOnMediaRsp response = new XdmPatientContentOnMediaRsp();
		String id = request.getDirectoryID();
		EhrPatientClientDto patient = request.getPatientOnMedia();

		// Uses the first PID of the requested patient; this stays null when no patient or no PID
		// list is given.
		String initial_id = null;
		if(patient != null && patient.getPid() != null) {
			initial_id = patient.getPid().get(0).getPatientID();
		}

		ResultParser parser = new ResultParser();
		List<DocumentItem> ditems = new ArrayList<DocumentItem>();
		List<SubmissionSetItem> ssitems = new ArrayList<SubmissionSetItem>();
		List<FolderItem> fitems = new ArrayList<FolderItem>();
		List<AssociationItem> aitems = new ArrayList<AssociationItem>();

		try {

			XdmImport importer = new XdmImport();
			XdmSubset[] subsets = importer.readSubsets(getXdmDir(id));

			for(int i=0; i<subsets.length; i++) {

				// Without a patient ID in the request, only subsets without a patient ID are used.
				// With one, subsets whose patient ID starts with it are used, so "123" matches a
				// subset ID "123^^^&1.2.3&ISO".
				if(subsets[i].getPatientId() == null &&
						initial_id == null) {

					Document doc = subsets[i].getSubmitObjectsRequest();
					createContent(parser, ditems, ssitems, fitems, aitems, doc);
				} else if (subsets[i].getPatientId() != null && initial_id != null
						&& subsets[i].getPatientId().startsWith(initial_id)) {

					Document doc = subsets[i].getSubmitObjectsRequest();
					createContent(parser, ditems, ssitems, fitems, aitems, doc);
				}
			}

			PatientContent content = new PatientContent();
			// Connects the merged documents, folders and submission sets through the merged
			// associations.
			content = parser.createDocumentRelationShip(aitems, ssitems, fitems, ditems, content);

			// The mapper receives an XdmDocumentValidator, a code-system tool and the flag true.
			PatientContentClientDto content_dto = EhrXdsConsMapper.mapPatientContentToDto(content, new XdmDocumentValidator(), new EhrBaseCodeSystemTool(), true);
			response.setPatientContent(content_dto);

		} catch(Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
		return response;
	}

	/**
	 * Parses one subset and appends to the shared lists only items not seen before. Submission
	 * sets, folders and documents are matched by UUID, and associations by their source and target
	 * pair. Associations are parsed first because parseDocuments takes them.
	 */
	private void createContent(ResultParser parser, List<DocumentItem> ditems,
			List<SubmissionSetItem> ssitems, List<FolderItem> fitems,
			List<AssociationItem> aitems, Document doc) throws ResultParserException {
		ResultParsedObjects objects = parser.parseObjects(doc.getDocumentElement());

		List<AssociationItem> ai = parser.parseAssociations(objects, null);
		List<SubmissionSetItem> ssi = parser.parseSubmissionSets(objects);
		List<FolderItem> fi = parser.parseFolders(objects);
		List<DocumentItem> di = parser.parseDocuments(null, objects, ai);

		for(SubmissionSetItem submission : ssi ) {

			boolean allready_added = false;
			for(SubmissionSetItem ssitem : ssitems ) {
				String uuid = submission.getUUID();
				if(ssitem.getUUID().equals( uuid )) {
					allready_added = true;
				}
			}

			if(allready_added == false) {
				ssitems.add(submission);
			}

		}

		for(FolderItem folder : fi ) {

			boolean allready_added = false;
			for(FolderItem fitem : fitems ) {
				String uuid = folder.getUUID();
				if(fitem.getUUID().equals( uuid )) {
					allready_added = true;
				}
			}

			if(allready_added == false) {
				fitems.add(folder);
			}
		}

		for(DocumentItem document : di ) {

			boolean allready_added = false;
			for(DocumentItem ditem : ditems ) {
				String uuid = document.getUUID();
				if(ditem.getUUID().equals( uuid )) {
					allready_added = true;
				}
			}

			if(allready_added == false) {
				ditems.add(document);
			}
		}

		// Two associations with the same source and target but different types count as one, and
		// the first one kept wins.
		for(AssociationItem association : ai ) {

			boolean allready_added = false;
			for(AssociationItem aitem : aitems ) {

				String source = association.getSource();
				String target = association.getTarget();

				if(aitem.getSource().equals( source ) && aitem.getTarget().equals( target )) {
					allready_added = true;
				}
			}

			if(allready_added == false) {
				aitems.add(association);
			}
		}
	}

	public XdmImportPatientContentRsp importPatientContentFromMedia( XdmImportPatientContentRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t ) throws EhrException {
		return (XdmImportPatientContentRsp)importPatientContentFromMedia.execBase(request, null);
	}

	private SHandlerExecRspUsrObj<XdmImportPatientContentRsp, XdmImportPatientContentRq> importPatientContentFromMedia = new SHandlerExecRspUsrObj<XdmImportPatientContentRsp, XdmImportPatientContentRq>(this, "importPatientContentFromMedia") {
		@Override
		protected XdmImportPatientContentRsp exec(XdmImportPatientContentRq request, STLSoap t) throws EhrException, CodeSystemException {
			return XdmImportHandler.this._importPatientContentFromMedia(request, null, t);
		}

		@Override
		protected XdmImportPatientContentRsp exec(XdmImportPatientContentRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, CodeSystemException {
			return XdmImportHandler.this._importPatientContentFromMedia(request, connectionContext, t);
		}
	};

	/**
	 * First resolves the XDS patient ID from the local PID of the patient chosen on this system.
	 * Then it rebuilds metadata for the selected folders and documents under that ID, merges them
	 * into one submit request, and sends it with the document contents.
	 */
	private XdmImportPatientContentRsp _importPatientContentFromMedia(XdmImportPatientContentRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, CodeSystemException {

		String id = request.getDirectoryID();

		EhrPatientClientDto patient_on_system = request.getPatientOnSystem();
		FolderClientDto[] folders = request.getFolders();
		DocumentClientDto[] documents = request.getDocuments();

		String patient_id = null;

		try {
			EhrPIDClientDto localPid = null;
			Hl7PatId localPatId = null;

			// A missing local PID throws here, but the catch below wraps that EhrException again,
			// so the caller gets an outer EhrException whose code names EhrException and whose
			// cause carries "NO_LOCPID_FOUND".
			localPid = patient_on_system.getLocalPIPID();
			if(localPid == null){
				throw new EhrException(EhrExceptionCode.XDSSRC, "NO_LOCPID_FOUND");
			}
			localPatId = Hl7PatId.createHl7PatIdFromPix(localPid);

			// The local ID is passed for both patient ID arguments. The patient returned by
			// XdsPatient replaces the request's patient and is the one sent back in the response.
			XdsPatient patH  = new XdsPatient(patient_on_system, localPatId, localPatId);
			patient_on_system = patH.getPatient();
			Hl7PatId xds_patient_id = patH.getXdsPatientID();
			patient_id = xds_patient_id.createXdsPatId();

		} catch(Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}

		// The configured source ID is written into every new submission set.
		XdsSource xdsSource = ((XdmImportEBPCfg)getCfg()).getXdsSource();
		String source_id = xdsSource.getSourceId();

		List<Document> submit_object_requests = new ArrayList<Document>();
		List<SourceDocumentItem> source_document_items = new ArrayList<SourceDocumentItem>();

		try {

			XdmImport importer = new XdmImport();
			XdmSubset[] subsets = importer.readSubsets(getXdmDir(id));

			// Folders and their documents are handled first, then top-level documents; both calls
			// append to the same two lists, in that order.
			findFolders(subsets, folders, submit_object_requests, source_document_items, source_id, patient_id, t);
			findDocuments(subsets, null, null, documents, submit_object_requests, source_document_items, source_id, patient_id, t);

			SubmitObjectRequestMerge request_merger = new SubmitObjectRequestMerge();
			Document submit_request = null;
			// Folds the list into one document, using the first request as the base and merging
			// each later one into it. When nothing matched, submit_request stays null and is still
			// handed to importContent.
			for(int i=0; i<submit_object_requests.size(); i++) {
				if(submit_request == null) {
					submit_request = submit_object_requests.get(i);
				} else {
					submit_request = request_merger.merge(submit_request, submit_object_requests.get(i));
				}
			}

			importContent(xdsSource, patient_id, submit_request, source_document_items.toArray(new SourceDocumentItem[0]), request.getPurposeOfTransaction(), t);

		} catch(Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}

		return new XdmImportPatientContentRsp(patient_on_system);
	}

	/**
	 * Gets the provide-and-register endpoint for the session user and sends the merged request and
	 * contents, with audit parameters built from that user and the patient ID.
	 */
	private void importContent(XdsSource xdsSource, String patient_id,
			Document submit_request,
			SourceDocumentItem[] items, PurposeOfTransaction poT,
			STLSoap log) throws Exception {

		SoapEndpoint endpoint = xdsSource.getSoapEndpoint4ProvideAndRegister(
				this.getSession().getUsr(), log);
		XDSSource_Connector.importXdm(
				xdsSource,
				submit_request,
				items,
				endpoint,
				XdsConsumerAuditTool.createXdsAuditParameter(this.getSession().getUsr(), patient_id),
				log);
	}

	/**
	 * For every folder on the media whose UUID equals a selected folder DTO, builds fresh folder
	 * and submission-set metadata for the target patient and adds one submit request. Then it
	 * imports that DTO's documents into the folder through findDocuments.
	 */
	private void findFolders(XdmSubset[] subsets,
			FolderClientDto[] folderClientDTOs,
			List<Document> submit_object_requests,
			List<SourceDocumentItem> source_document_items,
			String source_id, String patient_id, STLSoap t)
			throws 	ResultParserException,
					MetadataCreationException,
					EmptyFieldException,
					WrongFormatException,
					DependingValuesException {

		if(folderClientDTOs == null ||
				folderClientDTOs.length == 0) { return; }

		ResultParser parser = new ResultParser();

		for(int i=0; i<subsets.length; i++) {

			Document request = subsets[i].getSubmitObjectsRequest();
			PatientContent content = parser.parseAll(null, request.getDocumentElement(), false);

			List<FolderItem> fi = content.getFolders();
			for(FolderItem folder : fi) {

				String uuid = folder.getUUID();
				SubmissionSetItem submission_set_item = folder.getSubmissionSet();

				for(int k = 0; k<folderClientDTOs.length; k++) {

					if(uuid.equals(folderClientDTOs[k].getUUID())) {

						// Create new Metadata Objects
						FolderMetadata folderMetadata = EhrXdsSrcMapper.mapFolder(folderClientDTOs[k]);
						folderMetadata.setCreateFolder(true);
						// A fresh urn:uuid and a cleared unique ID keep the copy from reusing the
						// entry IDs found on the media.
						folderMetadata.setUUID("urn:uuid:" + UUID.randomUUID());
						folderMetadata.setUniqueID(null);
						folderMetadata.setPatientID(patient_id);

						SubmissionSetMetadata submissionSetMetadata = null;
						try {
							submissionSetMetadata = EhrXdsSrcMapper.mapSubSet(folderClientDTOs[k].getSubmissionSet());
						} catch (Exception e) {
							e.printStackTrace();
							throw new MetadataCreationException(e);
						}
						submissionSetMetadata.setUUID("urn:uuid:" + UUID.randomUUID());
						submissionSetMetadata.setUniqueID(null);
						submissionSetMetadata.setSourceID(source_id);
						submissionSetMetadata.setPatientID(patient_id);
						// Keeps the submission time recorded on the media; only a missing time is
						// replaced by the current time.
						if(submission_set_item.getSubmissionTime() == null) {
							submissionSetMetadata.setSubmissionTime(new GregorianCalendar());
						} else {
							submissionSetMetadata.setSubmissionTime(
									submission_set_item.getSubmissionTime());
						}

						Document submit_object_request = new MetadataCreator((DocumentMetadata)null, submissionSetMetadata, folderMetadata).create();
						submit_object_requests.add(submit_object_request);

						if(folderClientDTOs[k].getDocuments() != null) {
							// The folder has already been emitted with createFolder true in its
							// own request above, so the document requests built from this metadata
							// carry it with createFolder false.
							folderMetadata.setCreateFolder(false);
							findDocuments(
									subsets,
									folderMetadata,
									null,
									(DocumentClientDto[])folderClientDTOs[k].getDocuments().toArray(new DocumentClientDto[0]),
									submit_object_requests,
									source_document_items,
									source_id,
									patient_id, t);
						}
					}
				}
			}
		}
	}

	/**
	 * Matches media documents to selected DTOs by unique ID rather than UUID. Each match gets new
	 * document metadata with a fresh UUID, the target patient and, when there is a parent, a
	 * parent relationship. It also gets its own submission set and submit request, and its content
	 * is re-keyed to the new UUID. The method then recurses into the DTO's child documents.
	 */
	private void findDocuments(XdmSubset[] subsets,
			FolderMetadata folderMetadata,
			DocumentItem parent_document,
			DocumentClientDto[] documentClientDTOs,
			List<Document> submit_object_requests,
			List<SourceDocumentItem> source_document_items,
			String source_id,
			String patient_id, STLSoap t)
			throws 	ResultParserException,
					MetadataCreationException,
					EmptyFieldException,
					WrongFormatException,
					DependingValuesException {

		if(documentClientDTOs == null ||
				documentClientDTOs.length == 0){
			return;
		}

		ResultParser parser = new ResultParser();

		for(int i=0; i<subsets.length; i++) {

			Document request = subsets[i].getSubmitObjectsRequest();
			ResultParsedObjects objects = parser.parseObjects(request.getDocumentElement());

			// Documents are parsed here without associations; associations are only parsed below
			// when a parent has to be linked.
			List<DocumentItem> di = parser.parseDocuments(null, objects, null);
			SourceDocumentItem[] sdi = subsets[i].getSourceDocumentItems();

			for(DocumentItem document : di) {

				String uniqueID = document.getUniqueID();
				String uuid = document.getUUID();

				for(int k = 0; k<documentClientDTOs.length; k++) {

					if(uniqueID.equals(documentClientDTOs[k].getUniqueId())) {

						// Create new Metadata Objects
						DocumentMetadata documentMetadata = EhrXdsSrcMapper.mapDocument(documentClientDTOs[k]);

						// Associations whose type contains any entry of Identifier.Relation_All
						// and whose source is this media document set the parent; the target is
						// not compared, and the last match wins. parent_document.getUUID() is the
						// parent's UUID on the media, not the fresh UUID given to its copy.
						if(parent_document != null) {
							List<AssociationItem> ai = parser.parseAssociations(objects, null);

							String[] relations = Identifier.Relation_All;

							for(int l = 0; l<relations.length; l++) {
								for(AssociationItem association : ai) {
									if(association.getAssociationType().contains(relations[l])) {
										if(association.getSource().equals(uuid)) {
											documentMetadata.setParentDocumentID(parent_document.getUUID());
											documentMetadata.setParentDocumentRelationship(association.getAssociationType());
										}
									}
								}
							}
						}

						String documentUUID = "urn:uuid:" + UUID.randomUUID();
						documentMetadata.setUUID(documentUUID);
						documentMetadata.setUniqueID(null);
						documentMetadata.setPatientID(patient_id);

						// Falls back to the target patient ID when the media document has no
						// source record target.
						if(document.getSourceRecordTargetID() == null) {
							documentMetadata.setSourceRecordTargetID(patient_id);
						} else {
							documentMetadata.setSourceRecordTargetID(document.getSourceRecordTargetID());
						}
						// Keeps the media creation time; only a missing one is set to now.
						if(document.getCreationTime() == null) {
							documentMetadata.setCreationTime(new GregorianCalendar());
						} else {
							documentMetadata.setCreationTime(document.getCreationTime());
						}

						SubmissionSetMetadata submissionSetMetadata = null;
						try {
							submissionSetMetadata = EhrXdsSrcMapper.mapSubSet(documentClientDTOs[k].getSubmissionSet());
						} catch (Exception e) {
							e.printStackTrace();
							throw new MetadataCreationException(e);
						}
						submissionSetMetadata.setUUID("urn:uuid:" + UUID.randomUUID());
						submissionSetMetadata.setUniqueID(null);
						submissionSetMetadata.setSourceID(source_id);
						submissionSetMetadata.setPatientID(patient_id);
						// Unlike folders, document submissions always take the current time.
						submissionSetMetadata.setSubmissionTime(new GregorianCalendar());

						Document submit_object_request = new MetadataCreator(documentMetadata, submissionSetMetadata, folderMetadata).create();
						submit_object_requests.add(submit_object_request);

						// Content whose document ID equals the media UUID is wrapped together with
						// the media DocumentItem and given the new UUID, so it matches the new
						// metadata in the submit request.
						for(int l = 0; l<sdi.length; l++) {

							if(uuid.equals(sdi[l].getDocumentID())) {

								SourceDocumentItem source_document_item =
									new SourceDocument(sdi[l].getDocument(), document);
								source_document_item.setDocumentID(documentUUID);
								source_document_items.add(source_document_item);
							}
						}

						if(documentClientDTOs[k].getChildDocuments() != null) {
							// Children are searched across all subsets with this media document as
							// parent and no folder, so they are not filed into the parent's
							// folder.
							findDocuments(
									subsets,
									null,
									document,
									(DocumentClientDto[])documentClientDTOs[k].getChildDocuments().toArray(new DocumentClientDto[0]),
									submit_object_requests,
									source_document_items,
									source_id,
									patient_id, t);
						}
					}
				}
			}
		}
	}

	/**
	 * Extracts every entry under dir and stops with IOException if an entry's canonical path falls
	 * outside it; for example "../x" is rejected. After extraction it requires INDEX.HTM or
	 * IHE_XDM at the top level, and an archive failing that check stays extracted.
	 */
	private void unzip(String dir, String filename) throws IOException {
		FileInputStream fis = new FileInputStream(dir + File.separator + filename);
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		try {

		// entries must stay inside the target directory
		String dirPath = new File(dir).getCanonicalPath() + File.separator;

		ZipEntry entry = null;
		while ((entry = zis.getNextEntry()) != null) {
			int count;
			byte[] data = new byte[2048];

			// Directory entries only create folders, after the same containment check.
			if (entry.isDirectory()) {
				File subDir = new File(dir + File.separator + entry.getName());
				if (!subDir.getCanonicalPath().startsWith(dirPath)) {
					zis.close();
					throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
				}
				subDir.mkdirs();
				continue;
			}

			File f = new File(dir + File.separator + entry.getName());
			if (!f.getCanonicalPath().startsWith(dirPath)) {
				zis.close();
				throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
			}
			// Parent folders are created here because a file entry can come before its directory
			// entry, or have none.
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}

			FileOutputStream fos = new FileOutputStream(f);
			BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);
			try {
				// Copies in 2048-byte chunks; read returns -1 at the end of the current entry, not
				// of the whole archive.
				while ((count = zis.read(data, 0, 2048)) != -1) {
					dest.write(data, 0, count);
				}

				dest.flush();
			} finally {
				dest.close();
			}
		}

		} finally {
			zis.close();
		}

		File index = new File(dir + File.separator + "INDEX.HTM");
		File xdm = new File(dir + File.separator + "IHE_XDM");

		// Either the INDEX.HTM file or the IHE_XDM folder is enough.
		if(!index.exists() && !xdm.exists()) {
			throw new IOException("Zip File was not a XDM structured archive!");
		}
	}

	/**
	 * Takes the text after the first '|', or the whole string if there is none, URL-decodes it,
	 * and splits it: the ID is everything before the first '^', the domain lies between the first
	 * and last '&', and the type follows the last '&'. For example "123^^^%261.2.3%26ISO" decodes
	 * to "123^^^&1.2.3&ISO", giving ID "123", domain "1.2.3" and type "ISO".
	 */
	private void setPatientXdsId(EhrPatientClientDto patient, String info) throws UnsupportedEncodingException {

		if(info == null) { return; }
		EhrPIDClientDto pid_dto = new EhrPIDClientDto();

		String xds_id = URLDecoder.decode( getPlainInfo(info), "UTF-8" );
		String id = xds_id.substring(0, xds_id.indexOf("^"));
		String domain = xds_id.substring(xds_id.indexOf("&") + 1, xds_id.lastIndexOf("&") );
		String type = xds_id.substring(xds_id.lastIndexOf("&") + 1, xds_id.length());

		EhrDomainClientDto domain_dto = new EhrDomainClientDto();
		domain_dto.setAuthUniversalID(domain);
		domain_dto.setAuthUniversalIDType(type);

		pid_dto.setPatientID(id);
		// The single PID is typed "PI" and flagged as PI, and it replaces any PID list already
		// set.
		pid_dto.setPatientIDType("PI");
		pid_dto.setFlagPI();
		pid_dto.setDomain(domain_dto);
		ArrayList<EhrPIDClientDto> list = new ArrayList<EhrPIDClientDto>();
		list.add(pid_dto);
		patient.setPid(list);
	}

	/**
	 * Reads family and given name from the first two '^' components, so
	 * "PID-5|Family^Given^Middle" gives "Family" and "Given". Text without '^' becomes the family
	 * name, and the given name is null.
	 */
	private void setPatientName(EhrPatientClientDto patient, String info) {

		info = getPlainInfo(info);

		String surename = null;
		String given_name = null;

		if(info.indexOf("^") == -1) {
			surename = info;
		} else {

			surename = info.substring(0, info.indexOf("^"));
			String substring = info.substring(info.indexOf("^") + 1, info.length());

			if(substring.indexOf("^") == -1) {
				given_name = substring;
			} else {
				given_name = substring.substring(0, substring.indexOf("^"));
			}
		}
		patient.setFamilyName(surename);
		patient.setGivenName(given_name);

	}

	/**
	 * Stores the text after '|' as it is, with no date parsing.
	 */
	private void setPatientBirthdate(EhrPatientClientDto patient, String info) {
		patient.setBirthdate(getPlainInfo(info));
	}

	/**
	 * Stores the text after '|' as it is, with no code mapping.
	 */
	private void setPatientSex(EhrPatientClientDto patient, String info) {
		patient.setSex(getPlainInfo(info));
	}

	private void setPatientAddress(EhrPatientClientDto patient, String info) {

	}

	/**
	 * indexOf returns -1 when '|' is missing, so the substring starts at 0 and the whole string is
	 * returned; "PID-8|F" gives "F".
	 */
	private static String getPlainInfo(String info) {
		return info.substring(info.indexOf("|") + 1, info.length());
	}
}
