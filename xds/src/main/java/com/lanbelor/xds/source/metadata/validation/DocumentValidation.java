package com.lanbelor.xds.source.metadata.validation;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.metadata.DocumentMetadata;

/**
 * Checks the metadata of a document entry before it is submitted: every entry needs its uniqueId,
 * patientId and mime type; for a registry (registryRequired) also the codes and the creation time an
 * XDS registry requires.
 */
public class DocumentValidation
{
	private final boolean registryRequired;

	/**
	 * @param registryRequired whether the codes and creation time a registry requires are checked too
	 *            (false for media, XDM)
	 */
	public DocumentValidation(boolean registryRequired)
	{
		this.registryRequired = registryRequired;
	}

	/**
	 * @throws SException naming the first missing metadata
	 */
	public void validate(DocumentMetadata metadata) throws SException
	{
		require(metadata.getUniqueID(), "uniqueId");
		require(metadata.getPatientID(), "patientId");
		require(metadata.getMimeType(), "mimeType");
		if (!registryRequired)
			return;
		require(metadata.getClassCode(), "classCode");
		require(metadata.getTypeCode(), "typeCode");
		require(metadata.getFormatCode(), "formatCode");
		require(metadata.getHealthcareFacilityCode(), "healthcareFacilityTypeCode");
		require(metadata.getPracticeSettingCode(), "practiceSettingCode");
		require(metadata.getConfidentialityCode() == null || metadata.getConfidentialityCode().isEmpty() ? null : metadata.getConfidentialityCode(),
				"confidentialityCode");
		require(metadata.getCreationTime(), "creationTime");
	}

	private static void require(Object value, String name) throws SException
	{
		if (value == null || (value instanceof String && ((String) value).trim().isEmpty()))
			throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, "the document entry has no " + name);
	}
}
