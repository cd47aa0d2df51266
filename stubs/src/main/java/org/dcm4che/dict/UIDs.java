/*
 * Stand-in for dcm4che 1.x (org.dcm4che.dict), which no package registry serves: the UIDs (PS3.6
 * Annex A) of the SOP classes and transfer syntaxes a DICOM proxy meets, by name.
 */
package org.dcm4che.dict;

/**
 * Holds UID strings as constants, in groups: transfer syntaxes, then verification and storage
 * commitment, then storage SOP classes, then the query/retrieve and worklist information models.
 * The class has no methods, so callers match a UID by comparing its string with equals against
 * these constants.
 */
public class UIDs {

	public static final String ImplicitVRLittleEndian = "1.2.840.10008.1.2";
	public static final String ExplicitVRLittleEndian = "1.2.840.10008.1.2.1";
	public static final String DeflatedExplicitVRLittleEndian = "1.2.840.10008.1.2.1.99";
	public static final String ExplicitVRBigEndian = "1.2.840.10008.1.2.2";
	public static final String JPEGBaseline = "1.2.840.10008.1.2.4.50";
	public static final String JPEGLossless = "1.2.840.10008.1.2.4.70";
	public static final String JPEG2000Lossless = "1.2.840.10008.1.2.4.90";
	public static final String JPEG2000 = "1.2.840.10008.1.2.4.91";
	public static final String RLELossless = "1.2.840.10008.1.2.5";

	public static final String Verification = "1.2.840.10008.1.1";
	public static final String StorageCommitmentPushModel = "1.2.840.10008.1.20.1";
	public static final String StorageCommitmentPushModelSOPInstance = "1.2.840.10008.1.20.1.1";

	public static final String ComputedRadiographyImageStorage = "1.2.840.10008.5.1.4.1.1.1";
	public static final String DigitalXRayImageStorageForPresentation = "1.2.840.10008.5.1.4.1.1.1.1";
	public static final String DigitalXRayImageStorageForProcessing = "1.2.840.10008.5.1.4.1.1.1.1.1";
	public static final String DigitalMammographyXRayImageStorageForPresentation = "1.2.840.10008.5.1.4.1.1.1.2";
	public static final String CTImageStorage = "1.2.840.10008.5.1.4.1.1.2";
	public static final String EnhancedCTImageStorage = "1.2.840.10008.5.1.4.1.1.2.1";
	public static final String UltrasoundMultiframeImageStorage = "1.2.840.10008.5.1.4.1.1.3.1";
	public static final String MRImageStorage = "1.2.840.10008.5.1.4.1.1.4";
	public static final String EnhancedMRImageStorage = "1.2.840.10008.5.1.4.1.1.4.1";
	public static final String UltrasoundImageStorage = "1.2.840.10008.5.1.4.1.1.6.1";
	public static final String SecondaryCaptureImageStorage = "1.2.840.10008.5.1.4.1.1.7";
	public static final String XRayAngiographicImageStorage = "1.2.840.10008.5.1.4.1.1.12.1";
	public static final String XRayRadiofluoroscopicImageStorage = "1.2.840.10008.5.1.4.1.1.12.2";
	public static final String NuclearMedicineImageStorage = "1.2.840.10008.5.1.4.1.1.20";
	public static final String VLEndoscopicImageStorage = "1.2.840.10008.5.1.4.1.1.77.1.1";
	public static final String VLPhotographicImageStorage = "1.2.840.10008.5.1.4.1.1.77.1.4";
	public static final String BasicTextSR = "1.2.840.10008.5.1.4.1.1.88.11";
	public static final String EnhancedSR = "1.2.840.10008.5.1.4.1.1.88.22";
	public static final String ComprehensiveSR = "1.2.840.10008.5.1.4.1.1.88.33";
	public static final String KeyObjectSelectionDocument = "1.2.840.10008.5.1.4.1.1.88.59";
	public static final String GrayscaleSoftcopyPresentationStateStorage = "1.2.840.10008.5.1.4.1.1.11.1";
	public static final String EncapsulatedPDFStorage = "1.2.840.10008.5.1.4.1.1.104.1";
	public static final String PositronEmissionTomographyImageStorage = "1.2.840.10008.5.1.4.1.1.128";
	public static final String RTImageStorage = "1.2.840.10008.5.1.4.1.1.481.1";

	public static final String PatientRootQueryRetrieveInformationModelFIND = "1.2.840.10008.5.1.4.1.2.1.1";
	public static final String PatientRootQueryRetrieveInformationModelMOVE = "1.2.840.10008.5.1.4.1.2.1.2";
	public static final String PatientRootQueryRetrieveInformationModelGET = "1.2.840.10008.5.1.4.1.2.1.3";
	public static final String StudyRootQueryRetrieveInformationModelFIND = "1.2.840.10008.5.1.4.1.2.2.1";
	public static final String StudyRootQueryRetrieveInformationModelMOVE = "1.2.840.10008.5.1.4.1.2.2.2";
	public static final String StudyRootQueryRetrieveInformationModelGET = "1.2.840.10008.5.1.4.1.2.2.3";
	public static final String ModalityWorklistInformationModelFIND = "1.2.840.10008.5.1.4.31";
}
