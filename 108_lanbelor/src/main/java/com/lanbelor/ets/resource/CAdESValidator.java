package com.lanbelor.ets.resource;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ets.etsi.cades.B.CAdES_B_Creator;
import com.lanbelor.ets.etsi.cades.CAdESType;
import com.lanbelor.ets.etsi.cades.LT.CAdES_LT_Creator;
import com.lanbelor.ets.etsi.cades.LTA.CAdES_LTA_Creator;
import com.lanbelor.ets.etsi.cades.T.CAdES_T_Creator;
import com.lanbelor.ets.etsi.util.CMSPrintUtil;
import com.lanbelor.ets.etsi.util.ESUtil;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

/**
 * Validates a CAdES signature token against the signed data, according to the CAdES level
 * configured in the attribute "CAdESType".
 */
public class CAdESValidator extends SusiResourceImpl {
	private CAdESType UsedCAdESType;

	public CAdESValidator() {
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// valueOf throws IllegalArgumentException unless the attribute matches a CAdESType
		// constant name exactly, so a misconfigured level fails at initialisation and not at the
		// first validation.
		UsedCAdESType = CAdESType.valueOf(getAttrValNotNull("CAdESType"));
	}

	public void checkMandatoryCAdESType(CAdESType type) throws CodeSystemException {
		// Relies on afterInitCS having run, because UsedCAdESType is only assigned there.
		if (! UsedCAdESType.equals(type)) {
			throw new CodeSystemException(this.getClass().getName() + ": Wrong CAdES Type configured. should be " + type);
		}
	}

	// ---------------------------------------------------------------
	// Methoden
	// ---------------------------------------------------------------

	public void validate(InputStream dataIn, byte[] cadesLTASignatureData, STL log) throws UnsupportedEncodingException, IOException, CMSException, SException {
		_validate(UsedCAdESType, dataIn, cadesLTASignatureData, log);
	}

	/**
	 * Validates the CAdES token for the given level. Higher levels also validate all lower levels
	 * (LTA -> LT -> T). The basic signature (B) is validated for every level; for LTA this is
	 * done together with the archive timestamp validation.
	 * 
	 * @param type
	 * @param docIn
	 * @param cadesLTASignatureData
	 * @param log
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws CMSException
	 * @throws SException
	 */
	private void _validate(CAdESType type, InputStream docIn, byte[] cadesLTASignatureData, STL log) throws UnsupportedEncodingException, IOException, CMSException, SException {
		log.startPart(this.getClass(), "validateCompressedBase64EncodedCAdESToken");
		try {
			CMSSignedData cms = new ESUtil().readTokenAsCMS(cadesLTASignatureData);

			// Debug-Einschub
			String info = new CMSPrintUtil().dump(cms, log).toString();
			log.addContent(STLLevel.DEBUG, new STLContentString(info, "eSignatures"));

			// Switch over CaDESLevels, higher levels fall through to the lower ones
			switch (type) {
				case CAdES_LTA: {
					CAdES_LTA_Creator lta = new CAdES_LTA_Creator(log);
					String digestAlg = lta.getLastTimeStampMessageImprintAlg(cms);
					// For LTA the B check uses the digest algorithm of the last archive
					// timestamp's message imprint, and the resulting message digest is handed to
					// the LTA check. That is why the B check after the switch is skipped for LTA.
					byte msgDigest[] = new com.lanbelor.ets.etsi.cades.B.CAdES_B_Creator(log).validate(docIn, digestAlg, cms);
					lta.validate(msgDigest, digestAlg, cms);
				}
				case CAdES_LT:
					new CAdES_LT_Creator(log).validate(cms);
				case CAdES_T:
					new CAdES_T_Creator(log).validate(cms);
				case CAdES_Bes:
					break;
				// Reached by any CAdESType constant not listed in the cases above.
				default:
					throw new SException(SExceptionInfoETS.ETS_CAdESValidationError, "Unknown CAdES Level:" + type, this.getClass().getSimpleName());
			}

			// also do B -> for LTA it has already been done above
			if (!type.equals(CAdESType.CAdES_LTA)) new com.lanbelor.ets.etsi.cades.B.CAdES_B_Creator(log).validate(docIn, null, cms);
		} finally {
			// Closes the log part even when a validation step throws.
			log.stopActPart();
		}
	}

}
