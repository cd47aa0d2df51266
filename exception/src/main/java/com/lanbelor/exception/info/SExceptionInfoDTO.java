/*
 * Declares the DTO error-info constants, fourteen shared instances created at class initialisation
 * with level ERROR, the DTO prefix and codes dto-1 to dto-14. Callers hand these fields on; the
 * class defines no methods.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the DTO area (prefix DTO): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoDTO extends SExceptionInfo {

	/**
	 * Fixed at 1L; changing it makes Java serialization reject instances written under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoDTO CloseAndCommitonAutoCommitConnection = new SExceptionInfoDTO("Close And Commiton Auto Commit Connection", "dto-1");
	public static final SExceptionInfoDTO CloseNOAutoCommitConnection = new SExceptionInfoDTO("Close NOAuto Commit Connection", "dto-2");
	public static final SExceptionInfoDTO DBConnectionNotOpened = new SExceptionInfoDTO("DBConnection Not Opened", "dto-3");
	/**
	 * Same text as DtoTrs.DTO_IS_NULL but a different class, prefix and code, so an identity check
	 * against one never matches the other.
	 */
	public static final SExceptionInfoDTO DTO_IS_NULL = new SExceptionInfoDTO("DTO IS NULL", "dto-4");
	public static final SExceptionInfoDTO DtoConnectReOpened = new SExceptionInfoDTO("Dto Connect Re Opened", "dto-5");
	public static final SExceptionInfoDTO DtoDsIsNull = new SExceptionInfoDTO("Dto Ds Is Null", "dto-6");
	public static final SExceptionInfoDTO DtoDsNotStarted = new SExceptionInfoDTO("Dto Ds Not Started", "dto-7");
	/**
	 * Also declared in SExceptionInfoDtoTrs with the same text; the two are separate objects with
	 * codes dto-8 and dtotrs-18.
	 */
	public static final SExceptionInfoDTO NotAllowedToStoreSubsequentTypeOfContact = new SExceptionInfoDTO("Not Allowed To Store Subsequent Type Of Contact", "dto-8");
	public static final SExceptionInfoDTO STLPassedIsNull = new SExceptionInfoDTO("STLPassed Is Null", "dto-9");
	public static final SExceptionInfoDTO UnableToCloseDtoDbConnection = new SExceptionInfoDTO("Unable To Close Dto Db Connection", "dto-10");
	public static final SExceptionInfoDTO UnableToCommitAndCloseDtoDbConnection = new SExceptionInfoDTO("Unable To Commit And Close Dto Db Connection", "dto-11");
	public static final SExceptionInfoDTO UnableToOpenDtoDbConnection = new SExceptionInfoDTO("Unable To Open Dto Db Connection", "dto-12");
	public static final SExceptionInfoDTO UnableToRollBackDtoDbConnection = new SExceptionInfoDTO("Unable To Roll Back Dto Db Connection", "dto-13");
	/**
	 * Breaks the alphabetical order of the names above but carries the next code, dto-14: codes
	 * follow declaration order, not name order.
	 */
	public static final SExceptionInfoDTO UnableToAccessForwardQueue = new SExceptionInfoDTO("Unable To Access Forward Queue", "dto-14");

	/**
	 * Level ERROR and the DTO prefix are fixed here; callers give only text and code.
	 */
	protected SExceptionInfoDTO(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.DTO, code);
	}
}
