/*
 * Turns a received HL7 V2 contact into a TRS DTO and stores it. classLoaded reads the tolerance,
 * transaction, PID-check, duplicate and PRI settings, the value resolvers and the trusted domains
 * from the handler configuration. execute builds or reuses the DTO and rejects untrusted
 * patient-ID domains and out-of-tolerance dates. It can optionally confirm the patient in the PIX
 * manager, then inserts the contact and stops early when the store reports a duplicate. The DTO is
 * cached on the transaction data under "TRSDto", so later handlers and subclasses using getTRSDto
 * get the same instance.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoTRSNotice;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.time.TimeToleranceValidator;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.domain.CheckDomain;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.client.PixQueryRsp;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.Calendar;
import java.util.Date;

public class StoreV2ContactHandler extends V2BaseContactHandler
{

	/**
	 * Stays null when neither tolerance attribute is configured, which makes
	 * validateContactTimeTolerances accept every date.
	 */
	private TimeToleranceValidator timeTolerance = null;
	private boolean useTransaction = true;
	private boolean verifyPID = false;
	/**
	 * Passed to insertNewContact, which decides how duplicates are stored.
	 */
	private boolean allowDuplicate = true;

	/**
	 * When true, checkPRIFlag accepts every message without resolving the flag.
	 */
	private boolean ignorePRI = false;

	private ValueResolverBase providerID = null;
	private ValueResolverBase patientID = null;
	private ValueResolverBase contactType = null;
	private ValueResolverBase identMethod = null;
	private ValueResolverBase contactDate = null;
	private ValueResolverBase caseID = null;
	/**
	 * Looked up with getCP, unlike the other resolvers, which use getCPNotNull.
	 */
	private ValueResolverBase donorID = null;
	private ValueResolverBase priFlag = null;

	private CheckDomain checkTrusted = null;

	public StoreV2ContactHandler()
	{
	}

	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();

		try
		{
			// The validator is built when at least one tolerance is configured; a missing one
			// falls back, so with only futureTolerance set the past tolerance becomes "1.second".
			if (handler().getAttrVal("pastTolerance", null) != null || handler().getAttrVal("futureTolerance", null) != null)
				timeTolerance = new TimeToleranceValidator(handler().getAttrVal("pastTolerance", "1.second"), handler().getAttrVal("futureTolerance", null));

			useTransaction = handler().getAttrValBool("useTransaction", true);
			verifyPID = handler().getAttrValBool("verifyPID", false);
			allowDuplicate = handler().getAttrValBool("allowDuplicate", true);
			ignorePRI = handler().getAttrValBool("ignorePRI", false);

		} catch (Exception e)
		{
			// Any failure reading these settings, including parsing a tolerance, is rethrown as
			// CodeSystemException, so loading the class fails.
			throw new CodeSystemException(e);
		}

		providerID = handler().getCPNotNull("providerID");
		patientID = handler().getCPNotNull("patientID");
		donorID = handler().getCP("donorID");

		contactType = handler().getCPNotNull("contactType");
		identMethod = handler().getCPNotNull("identMethod");
		contactDate = handler().getCPNotNull("contactDate");
		caseID = handler().getCPNotNull("caseID");
		priFlag = handler().getCPNotNull("priFlag");

		// The trusted domains are resolved once at load and labelled with the parent key and
		// handler key joined by "/".
		checkTrusted = new CheckDomain(handler().filter().resolveDomains("trustedDomains"),
				handler().parentObject().getKey() + "/" + handler().getKey(), "trusedDomains");
	}

	@Override
	public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException
	{
		trans.stl().trace("start to handle storage of HL7 V2 contact information");

		TRSDto dto = getTRSDto(trans);
		PatID pid = trans.toPID(dto.getPatientID());

		// The domain and date checks run before any transaction is opened, so a rejected message
		// never touches the database. With throwError true and no compare date, the date is
		// checked against the current time, and a failure throws instead of returning false.
		checkDomainTrusted(trans, pid.getDomain());
		validateContactTimeTolerances(dto.getDate(), null, true, trans.stl());

		if (verifyPID)
			checkPatientKnown(trans, pid);

		boolean opened = false;
		if (useTransaction() && trans.dbAccess().connection().connectionOpen() == false)
		{
			opened = true;
			trans.dbAccess().connection().openTransaction();
		}
		try
		{

			TRSDto newContact = trans.dbAccess().insertNewContact(dto, allowDuplicate);
			// insertNewContact signals a duplicate by setting extObj2 to "duplicate". The handler
			// then answers with success and stops with the non-error finalize condition.
			if ("duplicate".equals(newContact.getExtObj2()))
			{
				trans.stl().trace("nothing to do got duplicate contact " + newContact.getPk());
				trans.data().setSuccessRsp();
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;

			}
		} finally
		{
			// Reads the field directly; the accessor returns the same value.
			if (useTransaction && opened)
				new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
		}

		trans.stl().trace("end handling storage of HL7 V2 contact information - set success rsp");

		trans.data().setSuccessRsp();

		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Asks the PIX manager for the identifiers of pid and throws PatientDoesNotExistsInPIX when
	 * the response says the patient does not exist; the message names the PID and the client's
	 * wse() value.
	 */
	protected void checkPatientKnown(TRSV2TransactionInstance trans, PatID pid) throws SException
	{
		PixQueryRsp rsp = trans.service().pixClientResourceNN().queryForIdentfiers(pid, null, trans.stl(), null);

		if (rsp.patientExists() == false)
			throw new SException(SExceptionInfoHl7V3Client.PatientDoesNotExistsInPIX, "the PID '" + pid.toString() + "' does not exist in the PIX manager: "
					+ trans.service().pixClientResourceNN().wse(), handler().buildCfgHierarchyInfo());
	}

	/**
	 * Returns true at once when ignorePRI is set. Otherwise only the flag values "1" and "7" pass.
	 * Any other value, such as "2", records a notice, sets a success response and returns false,
	 * so the caller can stop.
	 */
	protected boolean checkPRIFlag(TRSV2TransactionInstance trans) throws SException
	{
		if (ignorePRI)
			return true;

		trans.stl().trace("start check PRI flag");

		String priFlag = priFlag().resolveValue(trans.data(), null, trans.stl());

		if (priFlag.equals("1") == false && priFlag.equals("7") == false)
		{
			SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.IgnoreNoElgaPatRePublishContacts, handler().buildCfgHierarchyInfo()),
					trans.stl());
			trans.data().setSuccessRsp();
			return false;
		}
		else
			return true;
	}

	/**
	 * Reuses the DTO cached on the transaction data unless refreshReceivedDto is true. It builds a
	 * new one from the resolvers, caches it and adds patient, case and provider IDs to the log
	 * index. The contact date must resolve to epoch milliseconds as a decimal string: "0" gives 1
	 * January 1970 UTC, and a non-numeric value throws NumberFormatException.
	 */
	protected TRSDto getTRSDto(TRSV2TransactionInstance trans) throws SException
	{
		TRSDto dto = (TRSDto) trans.data().getCachedObject("TRSDto");

		if (handler().getAttrValBool("refreshReceivedDto", false))
			dto = null;

		if (dto == null)
		{
			trans.stl().startPart(StoreV2ContactHandler.class, "parseMessageAndCreateDTO");
			try
			{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(Long.parseLong(contactDate.resolveValue(trans.data(), null, trans.stl())));

				String usedPIDstr = patientID.resolveValue(trans.data(), null, trans.stl());

				dto = trans.dbAccess().createNewDTO(providerID.resolveValue(trans.data(), null, trans.stl()), usedPIDstr, cal.getTime(),
						contactType.resolveValue(trans.data(), null, trans.stl()), identMethod.resolveValue(trans.data(), null, trans.stl()));

				dto.setCaseID(caseID.resolveValue(trans.data(), null, trans.stl()));

				trans.data().storeCachedObject("TRSDto", dto);

				trans.stl().addIndexIDs(dto.getPatientID());
				trans.stl().addIndexIDs(dto.getCaseID());
				trans.stl().addIndexIDs(dto.getProviderID());

			} finally
			{
				trans.stl().stopActPart();
			}
		}

		return dto;
	}

	/**
	 * Compares contactDate with compareDate, or with the current time when compareDate is null.
	 * The future tolerance is checked first, then the past tolerance. With throwError a failure
	 * raises InternalExternalException mapped to WST_InvalidRequest; without it, the failure is
	 * logged at debug level and false is returned. It returns true when both checks pass or no
	 * validator exists.
	 */
	protected boolean validateContactTimeTolerances(Date contactDate, Date compareDate, boolean throwError, STL stl) throws SException
	{
		if (timeTolerance == null)
		{
			stl.trace("TimeToleranceValidator (pastTolerance, futureTolerance) is null - do not validate contact time");
			return true;
		}

		Date now = compareDate;
		if (now == null)
			now = Calendar.getInstance().getTime();

		if (timeTolerance.futureValid(contactDate, now) == false)
		{
			if (throwError)
				throw new InternalExternalException(
						new SException(SExceptionInfoTRS.AllowedFutureTimeDriftExceeded,
								"contactDate:" + contactDate + ", now: " + now + ", allowed future drift: " + timeTolerance.futureToleranceInput(),
								handler().buildCfgHierarchyInfo()), SExceptionInfoWST.WST_InvalidRequest);
			else
				stl.debug("validateContactDate future drift is FALSE - contactDate:" + contactDate + ", now/exists: " + now + ", allowed future drift: "
						+ timeTolerance.futureToleranceInput());

			return false;
		}

		if (timeTolerance.pastValid(contactDate, now) == false)
		{
			if (throwError)
				throw new InternalExternalException(
						new SException(SExceptionInfoTRS.AllowedPastTimeDriftExceeded,
								"contactDate:" + contactDate + ", now: " + now + ", allowed past drift: " + timeTolerance.pastToleranceInput(),
								handler().buildCfgHierarchyInfo()), SExceptionInfoWST.WST_InvalidRequest);
			else
				stl.debug("validateContactDate past drift is FALSE - contactDate:" + contactDate + ", now/exists: " + now + ", allowed past drift: "
						+ timeTolerance.pastToleranceInput());

			return false;
		}

		stl.debug("validateContactDate is TRUE - contactDate:" + contactDate + ", now/exists: " + now + ", allowed future drift: "
				+ timeTolerance.futureToleranceInput());

		return true;
	}

	/**
	 * Throws InternalExternalException with ReceivedUntrustedPatIDDomain, mapped to
	 * WST_InvalidRequest, when the configured trusted domains reject domainID; the message names
	 * the domain and this handler's location.
	 */
	public void checkDomainTrusted(SusiTransactionInstance trans, String domainID) throws SException
	{
		if (checkTrusted.checkDomain(domainID, trans.stl()) == false)
			throw new InternalExternalException(
					new SException(SExceptionInfoTRS.ReceivedUntrustedPatIDDomain, domainID, trans.location() + "/" + getName()), SExceptionInfoWST.WST_InvalidRequest);
	}

	public boolean verifyPID()
	{
		return verifyPID;
	}

	public boolean useTransaction()
	{
		return useTransaction;
	}

	public ValueResolverBase providerID()
	{
		return providerID;
	}

	public ValueResolverBase<?> donorID()
	{
		return donorID;
	}

	public ValueResolverBase patientID()
	{
		return patientID;
	}

	public ValueResolverBase contactType()
	{
		return contactType;
	}

	public ValueResolverBase identMethod()
	{
		return identMethod;
	}

	public ValueResolverBase contactDate()
	{
		return contactDate;
	}

	/**
	 * Returns the case ID resolver, not a resolved case ID.
	 */
	public ValueResolverBase getCaseID()
	{
		return caseID;
	}

	public ValueResolverBase priFlag()
	{
		return priFlag;
	}

}
