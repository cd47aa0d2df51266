/*
 * Answers the clearing manager's GWT RPC calls with fixed, in-memory data. The constructor fills
 * listReviewHolder with 58 hand-built review entries and 50 generated ones, numbered from
 * currentReviewHolderId. getReviews filters that list, and updateReview and executeClearingActions
 * rewrite its entries through _updateReview and consumerUpdateReview. The duplicate and origin
 * queries return fixed patient lists built by createPatient. Their SVNR identifiers need the
 * configuration that only getDomains stores in cfg, so getDomains must run first for those
 * identifiers to be built. executeClearingActions cycles through four outcomes on successive
 * calls, and each RPC method prints its request to standard output.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.gwt.remoting.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.plugin.clearingmanager.ClearingManagerEBPCfg;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.ExecuteClearingActionStatus;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.NZStatus;
import com.lanbelor.ehr.base.plugin.clearingmanager.gwt.remoting.client.EhrRS_ClearingManager;
import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingTypesList;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngQueryRsp;
import com.lanbelor.ehr.base.susi.COBClassModelEhrBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.fq.review.client.CodeHolder;
import com.lanbelor.fq.review.client.ReviewHolder;
import com.lanbelor.hl7v3.ws.common.RoleStatusNormal;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Mock implementation of the clearing manager service that works on a fixed list of sample review holders.
 */
public class EhrRS_ClearingManagerMockImpl extends RemoteServiceServlet implements EhrRS_ClearingManager
{

	/**
	 * Fixed serialization version for the servlet type. Changing it makes previously serialized
	 * instances incompatible with this class.
	 */
	private static final long serialVersionUID = 5078236814346567931L;
	/**
	 * Configuration descriptor that getDomains evaluates against the EhrBaseService it has just
	 * resolved. Its value is the ClearingManagerEBPCfg that getDomains stores in cfg, which the
	 * domain helpers further down then read.
	 */
	private final static COBCfg<ClearingManagerEBPCfg> cobCfgEbpCfg;
	/**
	 * Descriptor that getDomains resolves first, against the code-system object of a
	 * SUSICfgAccess. It yields the EhrBaseService that cobCfgEbpCfg needs as its source, so the
	 * two are always evaluated in this order.
	 */
	private final static COBCfg<EhrBaseService> cobCfgBaseService;

	/**
	 * The only store of review entries for this servlet instance. The constructor fills it,
	 * getReviews reads it and consumerUpdateReview changes its elements in place, so updates last
	 * across calls for as long as the instance lives. No method removes entries, and all requests
	 * served by the same instance share it.
	 */
	ArrayList<ReviewHolder> listReviewHolder = null;

	private COBCfg<ClearingManagerEBPCfg> ebpCfg = null;
	private COBCfg<EhrBaseService> baseService = null;
	/**
	 * Clearing manager configuration, null until getDomains assigns it. createSvnr and
	 * createRegionalId read it, so identifiers they are asked to build before the first successful
	 * getDomains call come back as null.
	 */
	private ClearingManagerEBPCfg cfg = null;
	/**
	 * Position in the four-step outcome cycle of executeClearingActions. It is read, folded back
	 * to zero once it exceeds three, and incremented after every call, which gives the sequence 0,
	 * 1, 2, 3, 0, 1 and so on.
	 */
	private int executeRoundRobin = 0;
	/**
	 * Fallback modifying user that _updateReview uses whenever it receives no non-empty user. It
	 * is the attributed user for updateReview and for outcome 0 of executeClearingActions.
	 */
	private String loggedInUser = "DevAdmin";

	/**
	 * Next id to hand out. Each entry takes the current value and post-increments it, so the 58
	 * hand-built entries get ids 1 to 58 and the 50 generated ones get 59 to 108.
	 * consumerUpdateReview and executeClearingActions find entries by these ids, which are unique
	 * because the counter never goes back.
	 */
	private int currentReviewHolderId = 1;

	/**
	 * Parser for the fixed creation and event times. Only the constructor and createGenericReviews
	 * use it, and both run while the instance is being constructed, before any request arrives.
	 */
	private SimpleDateFormat simpleDateFormat = null;
	private HashMap<String, String> mapPatIdDomains = new HashMap<String, String>();


	/**
	 * Runs once when the class is loaded, before any instance exists, so both descriptors are
	 * ready by the time getDomains first uses them.
	 */
	static
	{
		COBClassModelEhrBase.init();

		// Selects the configuration entry whose "key" attribute equals "ClearingManagerEBP" and
		// resolves it as a ClearingManagerEBPCfg. getDomains later evaluates it with an
		// EhrBaseService as the source.
		cobCfgEbpCfg = new COBCfg<ClearingManagerEBPCfg>(new COBIteratorFilterAttribute("key", "ClearingManagerEBP", false), EhrBaseService.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, ClearingManagerEBPCfg.class, null, true, "TODO: Add description");

		// Selects by class rather than by attribute value, filtering for EhrBaseService. Its value
		// type is EhrBaseService, which getDomains passes on to cobCfgEbpCfg.
		cobCfgBaseService = new COBCfg<EhrBaseService>(new COBIteratorFilterClass(EhrBaseService.class), CS.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				EhrBaseService.class, null, true, "");
	}

	/**
	 * Builds the sample data. Each hand-built entry repeats the same block: a fresh ReviewHolder,
	 * the next id, parsed creation and event times, new and old donor PID segments, fixed
	 * organization and message identifiers, a use case, a state byte, a selected-action byte,
	 * notes and codes, and then the append. The last step appends 50 generated entries, so the
	 * list ends with 108 entries in insertion order. getReviews returns matches in that order.
	 */
	public EhrRS_ClearingManagerMockImpl()
	{
		ReviewHolder reviewHolder = null;

		ArrayList<CodeHolder> codeHolders = null;

		// Replaces the null from the field declaration. The list must exist before the first add
		// below.
		this.listReviewHolder = new ArrayList<ReviewHolder>();

		// Every literal parsed below and in createGenericReviews must match this pattern. A
		// literal in another shape throws ParseException, which is caught and printed, leaving
		// that time unset on the entry.
		this.simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		reviewHolder = new ReviewHolder();

		// Post-increment, so this entry gets id 1 and the counter moves to 2.
		reviewHolder.setId(currentReviewHolderId++);

		// Both times are parsed inside one try, so a failing creation literal also skips the event
		// time. getReviews reads the creation time of every entry whenever a full date range is
		// requested, so each creation literal must stay parseable.
		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-11-21 08:46:35"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-11-21 08:46:34"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		// getReviews searches this new segment, as plain text with a substring match over the
		// whole string, when it filters by organization or patient id.
		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||NoEmEdSeHrSeHrSeHrLaNgErNaChNaMe^NoEmEdSeHrSeHrSeHrLaNgErVoRnAmE^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		// For this entry the old donor segment is character for character the same as the new one.
		// getReviews never searches it.
		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||NoEmEdSeHrSeHrSeHrLaNgErNaChNaMe^NoEmEdSeHrSeHrSeHrLaNgErVoRnAmE^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		// Every entry, hand-built or generated, carries this same organization value. getReviews
		// does not read this field when filtering by organization.
		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		// The context and message ids carry one value across all hand-built entries. getReviews
		// compares them by exact equality, so filtering by this value returns the 58 hand-built
		// entries and none of the generated ones.
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		// Use case strings are stored and returned to the client, but getReviews never filters on
		// them.
		reviewHolder.setUseCaseID("NZ-3");

		// State 0 with selected action -1. getReviews compares states as decimal strings, so this
		// entry matches a requested state of "0".
		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		// Notes are replaced by consumerUpdateReview whenever an update carries a non-empty
		// description.
		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");


		// One list is created here, once, and passed to setCodes of every hand-built entry, so all
		// 58 receive the same list object.
		codeHolders = new ArrayList<CodeHolder>();

		CodeHolder codeHolder = new CodeHolder();

		codeHolder.setCode("Code1");
		codeHolder.setCodeSystem("CodeSystem1");

		codeHolders.add(codeHolder);

		reviewHolder.setCodes(codeHolders);

		// Appended first, so it is the first result of an unfiltered getReviews call.
		this.listReviewHolder.add(reviewHolder);


		// second entry
		reviewHolder = new ReviewHolder();

		// Second entry, id 2. It has state 1 with selected action 0 and is the only entry in state
		// 1, so a state filter of "1" returns just this entry. Its event time is two seconds
		// before its creation time, not one.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-11-21 09:46:35"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-11-21 09:46:33"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("1"));
		reviewHolder.setSelectedAction(new Byte("0"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// third entry
		reviewHolder = new ReviewHolder();

		// Third entry, id 3, in state 5 with no action chosen (-1). Its creation time is later
		// than those of entries 1 and 2, so a range that covers only their creation times leaves
		// it out.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2017-01-21 09:23:23"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2017-01-21 09:23:22"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("5"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// fourth entry
		reviewHolder = new ReviewHolder();

		// Fourth entry, id 4, in state 8, the only entry in that state. No setSelectedAction call
		// is made, so the entry keeps whatever value a new ReviewHolder starts with.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-21 09:13:23"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-21 09:13:21"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("8"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);

		// fifth entry
		reviewHolder = new ReviewHolder();

		// Fifth entry, id 5, in state 7 with selected action 2. Together with the sixth entry it
		// forms the whole result of a state filter of "7".
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-02-21 15:13:23"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-02-21 15:13:22"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("7"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// sixth entry
		reviewHolder = new ReviewHolder();

		// Sixth entry, id 6, in state 7 again but with selected action 4. Its creation time is
		// earlier than that of any of the first five, so list order and creation order differ from
		// here on.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-05-11 11:03:23"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-05-11 11:03:22"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("7"));
		reviewHolder.setSelectedAction(new Byte("4"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// seventh entry
		reviewHolder = new ReviewHolder();

		// Seventh entry, id 7, in state 3 with selected action 1. It has the oldest creation time
		// in the whole list, so a date range must reach back to it for this entry to appear.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2015-08-23 08:03:18"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2015-08-23 08:03:17"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("3"));
		reviewHolder.setSelectedAction(new Byte("1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);

		// eighth entry
		reviewHolder = new ReviewHolder();

		// Eighth entry, id 8. It starts a run in state 2 with selected action 2 that continues
		// through the 31st entry. With the 57th, these 25 entries form the result of a state
		// filter of "2".
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 17:22:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 17:22:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// ninth entry
		reviewHolder = new ReviewHolder();

		// Ninth entry, id 9. From here creation times advance in one-minute steps, each event time
		// one second before its creation time, so a narrow date range can pick out single entries.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:01:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:01:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 10th entry
		reviewHolder = new ReviewHolder();

		// 10th entry, id 10. It is the same as the ninth except for its id and a creation time one
		// minute later.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:02:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:02:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 11th entry
		reviewHolder = new ReviewHolder();

		// 11th entry, id 11. Same data as the run before it; only the id and the times differ.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:03:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:03:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);

		// 12th entry
		reviewHolder = new ReviewHolder();

		// 12th entry, id 12. Another copy within the state 2 run, created one minute after the
		// 11th.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:04:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:04:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 13th entry
		reviewHolder = new ReviewHolder();

		// 13th entry, id 13. A copy within the run; an unfiltered getReviews call returns it
		// between ids 12 and 14.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:05:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:05:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 14th entry
		reviewHolder = new ReviewHolder();

		// 14th entry, id 14. A copy within the run. Its context and message ids equal those of
		// every other hand-built entry, so an exact-id filter cannot single it out.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:06:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:06:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 15th entry
		reviewHolder = new ReviewHolder();

		// 15th entry, id 15. A copy within the run. A patient-id or organization filter cannot
		// separate it either, because its new segment equals those of its neighbours.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:07:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:07:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 16th entry
		reviewHolder = new ReviewHolder();

		// 16th entry, id 16. A copy within the run, created one minute after the 15th.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:08:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:08:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 17th entry
		reviewHolder = new ReviewHolder();

		// 17th entry, id 17. A copy within the run; executeClearingActions and updateReview reach
		// it through a review whose id is 17.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:09:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:09:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 18th entry
		reviewHolder = new ReviewHolder();

		// 18th entry, id 18. A copy within the run, created one minute after the 17th.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:10:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:10:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 19th entry
		reviewHolder = new ReviewHolder();

		// 19th entry, id 19. A copy within the run. Updating it through updateReview changes only
		// this element, because the lookup in consumerUpdateReview stops at the first matching id
		// and ids are unique.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:11:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:11:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 20th entry
		reviewHolder = new ReviewHolder();

		// 20th entry, id 20. The last of the identical copies before the segments begin to vary.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:12:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:12:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 21st entry
		reviewHolder = new ReviewHolder();

		// 21st entry, id 21. Unlike the entries before it, its new segment no longer equals its
		// old donor segment: the two differ in one identifier.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:13:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:13:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287133^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 22nd entry
		reviewHolder = new ReviewHolder();

		// 22nd entry, id 22. Another pair whose new and old donor segments differ in one
		// identifier, with a different change from the 21st.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:14:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:14:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287223^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 23rd entry
		reviewHolder = new ReviewHolder();

		// 23rd entry, id 23. A third pair whose new segment differs from the old donor segment in
		// one identifier.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:15:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:15:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895387123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 24th entry
		reviewHolder = new ReviewHolder();

		// 24th entry, id 24. Its new and old donor segments are identical again.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:16:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:16:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 25th entry
		reviewHolder = new ReviewHolder();

		// 25th entry, id 25. Identical segments, created one minute after the 24th.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-05 10:17:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-05 10:17:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 26th entry
		reviewHolder = new ReviewHolder();

		// 26th entry, id 26. It follows the same minute-step pattern, but its creation time falls
		// in an earlier year than the 25th's, so creation order and list order part again.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2017-01-05 10:18:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2017-01-05 10:18:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 27th entry
		reviewHolder = new ReviewHolder();

		// 27th entry, id 27, still in state 2. Its creation time lies between those of the 26th
		// and the 25th.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2017-05-05 10:19:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2017-05-05 10:19:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 28th entry
		reviewHolder = new ReviewHolder();

		// 28th entry, id 28, in state 2. It was created earlier than both the 26th and the 27th.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-05-05 10:20:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-05-05 10:20:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 29th entry
		reviewHolder = new ReviewHolder();

		// 29th entry, id 29, in state 2. It was created earlier than every entry except the
		// seventh.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2015-11-05 10:21:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2015-11-05 10:21:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 30th entry
		reviewHolder = new ReviewHolder();

		// 30th entry, id 30. The last state 2 entry with use case NZ-3 before the use case
		// changes.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-11-05 10:22:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-11-05 10:22:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 31st entry
		reviewHolder = new ReviewHolder();

		// 31st entry, id 31. It is the first with use case NZ-0 and is still in state 2. Its
		// creation time occurs nowhere else in the list, so start and end bounds both set to it
		// return only this entry.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:23:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:23:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-0");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 32nd entry
		reviewHolder = new ReviewHolder();

		// 32nd entry, id 32, in state 6 with no action. It has the newest creation time in the
		// list, so any end bound before that time leaves it out.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-09-01 10:24:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-09-01 10:24:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-0");

		reviewHolder.setState(new Byte("6"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 33rd entry
		reviewHolder = new ReviewHolder();

		// 33rd entry, id 33. The second and last entry in state 6, so a state filter of "6"
		// returns ids 32 and 33.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:25:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:25:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-0");

		reviewHolder.setState(new Byte("6"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 34th entry
		reviewHolder = new ReviewHolder();

		// 34th entry, id 34, in state 5. A filter of "5" returns it together with id 3.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:26:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:26:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-0");

		reviewHolder.setState(new Byte("5"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 35th entry
		reviewHolder = new ReviewHolder();

		// 35th entry, id 35, in state 4, the only one in that state. Here the new and old donor
		// segments differ in several identifiers, in the name and in the birth field, not in one
		// field only.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:27:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:27:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~678684544^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~457456855^^^&1.2.40.0.10.1.4.3.1&ISO||soesed^larl^^^^^L||19250425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~363463434^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~234576754^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19540211|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-0");

		reviewHolder.setState(new Byte("4"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 36th entry
		reviewHolder = new ReviewHolder();

		// 36th entry, id 36, with use case NZ-7 in state 3, so a filter of "3" returns it with id
		// 7. Its new and old donor segments differ almost throughout, including the sex field.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:28:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:28:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895283968^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~795573453^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.13353484764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~357683535^^^&1.2.40.0.10.1.4.3.1&ISO||Ratte^Rudi^^^^^L||19250725|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895583395^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~679857356^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784767564^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~856896653^^^&1.2.40.0.10.1.4.3.1&ISO||Satte^Sudi^^^^^L||19850125|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-7");

		reviewHolder.setState(new Byte("3"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 37th entry
		reviewHolder = new ReviewHolder();

		// 37th entry, id 37, in state 9 with no action. It is the first hand-built entry in the
		// state the generated entries also use, so a filter of "9" returns ids 37, 38 and 59 to
		// 108.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:29:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:29:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287245^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~857325465^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793361234474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~684534635^^^&1.2.40.0.10.1.4.3.1&ISO||Odin^Odor^^^^^L||19750415|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287353^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~978745444^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14756346322274^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~474633573^^^&1.2.40.0.10.1.4.3.1&ISO||Modin^Modor^^^^^L||19350515|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-7");

		reviewHolder.setState(new Byte("9"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 38th entry
		reviewHolder = new ReviewHolder();

		// 38th entry, id 38. The second and last hand-built entry in state 9, again under NZ-7.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:30:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:30:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Szusi^Susi^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Szasi^Sasi^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-7");

		reviewHolder.setState(new Byte("9"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 39th entry
		reviewHolder = new ReviewHolder();

		// 39th entry, id 39. It starts a block of entries in state 0 with no action, one per use
		// case, running to the 56th. With the first and the 58th entries, these 20 form the result
		// of a state filter of "0".
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:31:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:31:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^Two^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^Twou^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-2");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 40th entry
		reviewHolder = new ReviewHolder();

		// 40th entry, id 40, in state 0 with use case NZ-4. From here each entry takes a new use
		// case string while the rest of its shape stays fixed.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:32:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:32:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^Four^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^Fouro^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-4");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 41st entry
		reviewHolder = new ReviewHolder();

		// 41st entry, id 41. A variant of the previous use case with an -RE suffix. getReviews
		// treats the two alike, since it never filters on use case.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:33:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:33:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^FourRe^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^FouroReo^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-4-RE");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 42nd entry
		reviewHolder = new ReviewHolder();

		// 42nd entry, id 42, in state 0 with use case NZ-5.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:34:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:34:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^Five^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^Fiveo^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-5");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 43rd entry
		reviewHolder = new ReviewHolder();

		// 43rd entry, id 43, in state 0 with use case NZ-6. Its new segment differs from those of
		// its neighbours in one identifier, so a patient-id filter on that identifier returns this
		// entry alone.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:35:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:35:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895288123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^Six^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^Sixo^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-6");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 44th entry
		reviewHolder = new ReviewHolder();

		// 44th entry, id 44, with use case NZ-6-FE, an -FE variant of the 43rd's.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:36:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:36:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^SixFe^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^SixFeo^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-6-FE");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 45th entry
		reviewHolder = new ReviewHolder();

		// 45th entry, id 45, in state 0 under NZ-7. NZ-7 therefore also appears on entries 36 to
		// 38, which are in states 3 and 9.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:37:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:37:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^Seven^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^Seveno^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-7");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 46th entry
		reviewHolder = new ReviewHolder();

		// 46th entry, id 46, NZ-7-RE in state 0.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:38:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:38:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^SevenRe^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^SevenReo^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-7-RE");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 47th entry
		reviewHolder = new ReviewHolder();

		// 47th entry, id 47, NZ-8 in state 0.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:39:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:39:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^Eight^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^Eighto^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-8");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 48th entry
		reviewHolder = new ReviewHolder();

		// 48th entry, id 48, NZ-9 in state 0.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:40:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:40:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^Nine^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^Nineo^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-9");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 49th entry
		reviewHolder = new ReviewHolder();

		// 49th entry, id 49, NZ-10 in state 0.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:41:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:41:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^Ten^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^Teno^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-10");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);

		// 50th entry
		reviewHolder = new ReviewHolder();

		// 50th entry, id 50, NZ-11 in state 0. It is the first of four entries sharing that
		// prefix.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:42:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:42:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^Eleven^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^Eleveno^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-11");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 51st entry
		reviewHolder = new ReviewHolder();

		// 51st entry, id 51, with the NZ-11-FE variant.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:43:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:43:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^ElevenFe^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^ElevenFeo^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-11-FE");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 52nd entry
		reviewHolder = new ReviewHolder();

		// 52nd entry, id 52, with the NZ-11-ME variant.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:44:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:44:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^ElevenMe^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^ElevenMeo^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-11-ME");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 53rd entry
		reviewHolder = new ReviewHolder();

		// 53rd entry, id 53. NZ-11-RE, the last of the NZ-11 group.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:45:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:45:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^ElevenRe^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^ElevenReo^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-11-RE");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 54th entry
		reviewHolder = new ReviewHolder();

		// 54th entry, id 54, NZ-12 in state 0.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:46:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:46:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^Twelve^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^Twelveo^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-12");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 55th entry
		reviewHolder = new ReviewHolder();

		// 55th entry, id 55, NZ-12-RE in state 0.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:47:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:47:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^TwelveRe^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^TwelveReo^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-12-RE");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);


		// 56th entry
		reviewHolder = new ReviewHolder();

		// 56th entry, id 56. NZ-1 appears only here, and this is the last entry of the state 0
		// block.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:48:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:48:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^One^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^One^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-1");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);
	
		// 57th entry
		reviewHolder = new ReviewHolder();

		// 57th entry, id 57, in state 2 with action 2 under NZ-3, placed after the state 0 block.
		// Its creation and event times are equal, and its notes differ from those of every other
		// entry. Like the 21st, its new segment differs from the old donor segment in one
		// identifier.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2018-01-02 02:11:02"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2018-01-02 02:11:02"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287133^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3");

		reviewHolder.setState(new Byte("2"));
		reviewHolder.setSelectedAction(new Byte("2"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur atr");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);
		
		
		// 58th entry
		reviewHolder = new ReviewHolder();

		// 58th and last hand-built entry, id 58, NZ-3-RE in state 0. Unlike the other NZ-3
		// entries, its segments follow the pattern of the state 0 block.
		reviewHolder.setId(currentReviewHolderId++);

		try
		{
			reviewHolder.setCreationDate(this.simpleDateFormat.parse("2016-01-05 10:49:08"));
			reviewHolder.setEventDate(this.simpleDateFormat.parse("2016-01-05 10:49:07"));

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		reviewHolder
				.setNewPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~332243435^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14745573235674^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~123501079^^^&1.2.40.0.10.1.4.3.1&ISO||Nz^ThreeRe^^^^^L||19650425|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder
				.setOldDonorPIDSegment("PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~010.14785895287124^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~333354332^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~004.14793785634532^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~533564332^^^&1.2.40.0.10.1.4.3.1&ISO||Nzo^ThreeReo^^^^^L||19550415|F|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20171121084217.101+0100");

		reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");
		reviewHolder.setStlContextID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setStlMessageID("ID:EB3.mq.example_85d9ca5c0a0a64175582276f9724fdc7");
		reviewHolder.setUseCaseID("NZ-3-RE");

		reviewHolder.setState(new Byte("0"));
		reviewHolder.setSelectedAction(new Byte("-1"));

		reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
		reviewHolder.setCodes(codeHolders);

		this.listReviewHolder.add(reviewHolder);
		
		// Appends 50 generated entries with use case NZ-0, state 9 and no action, taking ids 59 to
		// 108. byteValue() unwraps the Byte objects to match the primitive parameters.
		this.listReviewHolder.addAll(this.createGenericReviews("NZ-0", new Byte("9").byteValue(), new Byte("-1").byteValue(), 50));
	}

	/**
	 * Produces numberOfReviews entries that differ only in their ids; apart from the three
	 * parameters, every field is fixed. It takes ids from the instance counter, so numbering
	 * continues after the last id already handed out. A count of zero or less gives an empty list.
	 */
	private ArrayList<ReviewHolder> createGenericReviews(String useCaseId, byte state, byte selectedAction, int numberOfReviews){
		ReviewHolder reviewHolder = null;
		ArrayList<CodeHolder> codeHolders = null;
		// A local list that shadows the field of the same name. The caller appends its contents to
		// the field.
		ArrayList<ReviewHolder> listReviewHolder = new ArrayList<ReviewHolder>();

		for(int i=0; i<numberOfReviews; i++){
			reviewHolder = new ReviewHolder();
			// Taken from the instance counter, so ids keep increasing past those of the hand-built
			// entries.
			reviewHolder.setId(currentReviewHolderId++);

			// Every generated entry gets the same creation time, so a date range includes either
			// all 50 or none of them.
			try {
				reviewHolder.setCreationDate(simpleDateFormat.parse("2016-01-05 10:50:08"));
				reviewHolder.setEventDate(simpleDateFormat.parse("2016-01-05 10:50:07"));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The same text as the new segment of entries 2 to 20, written as concatenated pieces.
			// The new and old donor segments are identical.
			reviewHolder.setNewPIDSegment(
					"PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~"
					+ "010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~"
					+ "111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~"
					+ "004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~"
					+ "111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");
			reviewHolder.setOldDonorPIDSegment(
					"PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~"
					+ "010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~"
					+ "111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~"
					+ "004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~"
					+ "111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

			reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");

			// This differs from the context and message id of the hand-built entries, so an exact
			// match on this value in getReviews returns exactly these 50 entries.
			reviewHolder.setStlContextID("ID:EB3.mock-host.example_85d9ca5c0a0a64175582276f9724fdc7");
			reviewHolder.setStlMessageID("ID:EB3.mock-host.example_85d9ca5c0a0a64175582276f9724fdc7");

			// The three parameters are the only values that vary per call.
			reviewHolder.setUseCaseID(useCaseId);
			reviewHolder.setState(state);
			reviewHolder.setSelectedAction(selectedAction);
			reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
			reviewHolder.setCodes(codeHolders);

			listReviewHolder.add(reviewHolder);
		}


		return listReviewHolder;
	}


	/**
	 * Returns fixed origin data: thirteen local patients and one remote patient, whatever the
	 * request asks, except for the single name pair checked below. Patients are built through
	 * createPatient, so their SVNR identifiers depend on cfg having been loaded by getDomains.
	 */
	@Override
	public DuplicateOriginRsp getDuplicateOrigins(DuplicateOriginRq rq) throws EhrException {
		// Console trace only. The method name, the request and later the response are printed
		// through their toString.
		System.out.println("getDuplicateOrigins");
		System.out.println("Request:");
		System.out.println(rq);


		DuplicateOriginRsp response = new DuplicateOriginRsp();

		// The patient may be absent. The name check is then skipped and the full fixed response is
		// returned.
		EhrPatientClientDto patient = rq.getPatient();
		// a patient named "result no" yields an empty response
		if (patient != null){
			String familyName = rq.getPatient().getFamilyName();
			String givenName = rq.getPatient().getGivenName();
			// Case-insensitive through toLowerCase, so a family name "NO" with given name "Result"
			// also matches. Both names must be non-null for the check to pass.
			if (familyName != null && familyName.toLowerCase().equals("no")
					&& givenName != null && givenName.toLowerCase().equals("result")) {
				// Returns the freshly created response with neither local nor remote data set.
				return response;
			}
		}

		// query response for local patient
		DblMngQueryRsp queryResponseLocalPatient = new DblMngQueryRsp();

		// list of patients
		ArrayList<EhrPatientClientDto> localPatients = new ArrayList<>();

		// The first local patient has an explicit patient-id domain. The eight that follow pass
		// null for it, so createPatient gives them its default domain.
		localPatients.add(createPatient("583758", "1.2.40.0.10.1.6.1.1.1.379.1.1.3.1", "2283210284", "12345678910", "Petra", "Topf", "BirthTopf", "F", "3500", "2017-01-11 01:46:35", "19840221"));
		// The patients in this group share one patient id, SVNR and linkgroup id, and differ in
		// names, last update times and birthdates. Some pass null for the SVNR or the birth name,
		// and createPatient then leaves that part out.
		localPatients.add(createPatient("29349219", null, "8484190357", "12849483948", "Hubertus", "EisenOne", "BirthEisenOne", "M", "20202", "2017-01-11 03:46:35", "19670102"));
		localPatients.add(createPatient("29349219", null, "8484190357", "12849483948", "Habertus", "EisenTwo", "BirthEisenTwo", "M", "20202", "2017-01-12 03:46:25", "19560102"));
		localPatients.add(createPatient("29349219", null, null, "12849483948", "Hebertus", "EisenThree", null, "M", "20202", "2017-01-13 03:26:35", "19760102"));
		localPatients.add(createPatient("29349219", null, "8484190357", "12849483948", "Hebertus", "EisenFour", null, "M", "20202", "2017-01-14 03:12:35", "19360102"));
		localPatients.add(createPatient("29349219", null, "8484190357", "12849483948", "Hebertus", "EisenFive", "BirthEisenFive", "M", "20202", "2017-01-15 04:46:35", "19460102"));
		localPatients.add(createPatient("29349219", null, null, "12849483948", "Hebertus", "EisenSix", null, "M", "20202", "2017-01-16 13:36:15", "19620102"));
		localPatients.add(createPatient("29349219", null, "8484190357", "12849483948", "Hebertus", "EisenSeven", null, "M", "20202", "2017-01-17 17:16:25", "19860102"));
		localPatients.add(createPatient("29349219", null, "8484190357", "12849483948", "Hebertus", "EisenEight", "BirthEisenEight", "M", "20202", "2017-01-18 01:45:22", "19550102"));

		// null patient
		localPatients.add(createPatient(null, null, null, null, null, null, null, null, null, null, null));

		// patients with malformed birthdates
		localPatients.add(createPatient("324636235", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "4215110276", "12345678910", "AnotherBad", "TimeFormat", null, "W", "1221", "2017-01-15 01:42:35", "197602110000"));
		// Birthdates are passed on as strings and never parsed, so values of twelve or nine digits
		// reach the client unchanged.
		localPatients.add(createPatient("6645635", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "4215110276", "12345678910", "AnotherBaddy", "TimeFormat", null, "M", "4343", "2017-02-15 01:42:35", "198105160000"));
		// Sex here is "W", a value that the ninth-to-last local patient also uses and no regular
		// one does; createPatient copies it without checking.
		localPatients.add(createPatient("574563453", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "4215110276", "12345678910", "Unknown", "TimeFormat", null, "W", "5466", "2017-01-15 01:42:35", "197602110"));

		// The list holds thirteen patients: nine regular ones, one with every field null, and
		// three with birthdates in other shapes.
		queryResponseLocalPatient.setResponseData(localPatients);

		// add patient to response
		response.setLocalPatientRsp(queryResponseLocalPatient);


		// query response
		DblMngQueryRsp queryResponseRemotePatient = new DblMngQueryRsp();

		// list of patients
		ArrayList<EhrPatientClientDto> remotePatients = new ArrayList<EhrPatientClientDto>();

		// The only remote patient. Unless the early return was taken, the response always carries
		// exactly this one remote entry.
		remotePatients.add(createPatient("3589302", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "2283210280", "13345668910", "Rudi", "ratte", null, "M", "1219", "2017-06-11 01:46:35", "19800211"));

		queryResponseRemotePatient.setResponseData(remotePatients);

		// add remote patient to response
		response.setRemotePatientRsp(queryResponseRemotePatient);
		System.out.println("Response:");
		System.out.println(response);

		return response;
	}

	/**
	 * Returns three fixed patient lists (active duplicates, terminated duplicates and the
	 * linkgroup) and uses the request's duplicate status to choose which to attach. No other field
	 * of the request is read.
	 */
	@Override
	public DuplicatesAndLinkgroupRsp getDuplicatesAndLinkgroup(DuplicatesAndLinkgroupRq rq) throws EhrException {
		System.out.println("getDuplicatesAndLinkgroup");
		System.out.println("Request:");
		System.out.println(rq);

		DuplicatesAndLinkgroupRsp response = new DuplicatesAndLinkgroupRsp();

		// ACTIVE DUPLICATE QUERY RESPONSE
		DblMngQueryRsp activeDuplicates = new DblMngQueryRsp();

		// list of duplicate patients
		ArrayList<EhrPatientClientDto> listActiveDuplicatePatients = new ArrayList<EhrPatientClientDto>();

		// use the lists
		EhrPatientClientDto patient2 = createPatient(null, null, null, null, null, null, null, null, null, null, null);
		// The first active duplicate is the all-null patient, with no identifiers, names or dates.
		listActiveDuplicatePatients.add(patient2);
		// No patient-id domain is given, so createPatient puts this id under its default domain.
		listActiveDuplicatePatients.add(createPatient("29349219", null, null, "12849483950", "ActiveDuplicate", "Three", null, "M", "20102", "2016-01-11 10:46:35", "19780102"));

		// Two active duplicates with full data; both use the same explicit domain string.
		listActiveDuplicatePatients.add(createPatient("119504", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "2283210284", "12345678910", "Petra", "Topf", "BirthTopf", "F", "3500", "2017-01-11 01:46:35", "19840221"));
		listActiveDuplicatePatients.add(createPatient("583758", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "2283224544", "12345678910", "Petra", "Tropf", "BirthTropf", "F", "3500", "2017-01-12 01:46:35", "19850221"));

		// patients with malformed birthdates
		listActiveDuplicatePatients.add(createPatient("11346834", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "1453160581", "12345678910", "Bad", "TimeFormat", null, "M", "2500", "2017-05-15 01:46:35", "198105160000"));
		// An eleven-digit birthdate, another shape alongside the twelve-digit one above; it is
		// passed on unparsed.
		listActiveDuplicatePatients.add(createPatient("45546324", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "1453160581", "12345678910", "Unknown", "TimeFormat", null, "M", "2500", "2017-05-15 01:46:35", "19810516000"));
		// A nine-digit birthdate, the third shape. The active list holds seven patients in all.
		listActiveDuplicatePatients.add(createPatient("34636345", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "4215110276", "12345678910", "BaddyBuddy", "TimeFormat", null, "M", "4343", "2017-02-15 01:42:35", "197602110"));

		// set query response data
		activeDuplicates.setResponseData(listActiveDuplicatePatients);

		// ENDING ACTIVE DUPLICATE QUERY RESPONSE



		// TERMINATED DUPLICATE QUERY RESPONSE
		DblMngQueryRsp terminatedDuplicates = new DblMngQueryRsp();

		// list of terminated duplicates
		ArrayList<EhrPatientClientDto> listTerminatedDuplicatePatients = new ArrayList<EhrPatientClientDto>();

		// use the lists
		EhrPatientClientDto patient4 = createPatient("639857", "1.2.40.0.10.1.6.1.1.1.347.1.1.3.1", "2283210284", "12345678910", "petra", "Topf", null, "F", "3500", "2017-01-11 01:46:35", "19840221");
		// The terminated list holds this single patient.
		listTerminatedDuplicatePatients.add(patient4);

		// set query response data
		terminatedDuplicates.setResponseData(listTerminatedDuplicatePatients);

		// END TERMINATED DUPLICATE QUERY RESPONSE


		// LINKGROUP QUERY RESPONSE
		DblMngQueryRsp linkgroup = new DblMngQueryRsp();
		// list of linkgroup
		ArrayList<EhrPatientClientDto> listLinkgroupPatients = new ArrayList<EhrPatientClientDto>();

		// use the lists
		listLinkgroupPatients.add(createPatient("583758", "1.2.40.0.10.1.6.1.1.1.379.1.1.3.1", "2283210284", "12345678910", "petra", "topf", null, "F", "3500", "2017-01-11 01:46:35", "19840221"));
		// Linkgroup members share SVNR, linkgroup id and demographics, but differ in patient ids,
		// domains and the letter case of their names.
		listLinkgroupPatients.add(createPatient("0020523127", "1.2.40.0.10.1.6.1.1.1.382.1.1.3.1", "2283210284", "12345678910", "PeTra", "ToPf", "BirthToPf", "F", "3500", "2017-01-11 01:46:35", "19840221"));

		listLinkgroupPatients.add(createPatient("119504", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "2283210284", "12345678910", "Petra", "topf", null, "F", "3500", "2017-01-11 01:46:35", "19840221"));
		listLinkgroupPatients.add(createPatient("0100405180", "1.2.40.0.10.1.6.1.1.1.334.1.1.3.1", "2283210284", "12345678910", "PETRA", "Topf", null, "F", "3500", "2017-01-11 01:46:35", "19840221"));
		// The same patient id as the previous entry under a different domain. The linkgroup has
		// five members in all.
		listLinkgroupPatients.add(createPatient("0100405180", "1.2.40.0.10.1.6.1.1.1.379.1.1.3.1", "2283210284", "12345678910", "PETRA", "TOPF", "BIRTHTOPF", "F", "3500", "2017-01-11 01:46:35", "19840221"));

		/* Add query response data to linkgroup */
		linkgroup.setResponseData(listLinkgroupPatients);

		// END LINKGROUP QUERY RESPONSE

		//DuplicateStatus may be null in Request Object!

		if(rq.getDuplicateStatus() == null){
			// With no status given, all three lists are attached.
			response.setActiveDuplicates(activeDuplicates);
			response.setTerminatedDuplicates(terminatedDuplicates);
			response.setLinkgroup(linkgroup);

		} else if(rq.getDuplicateStatus().equals(RoleStatusNormal.ACTIVE.toString())){
			// An exact match on the string of the ACTIVE constant leaves the terminated list out.
			response.setActiveDuplicates(activeDuplicates);
			response.setLinkgroup(linkgroup);

		} else {
			// Any other non-null status, whatever its value, attaches the terminated list. The
			// linkgroup is attached in every branch.
			response.setTerminatedDuplicates(terminatedDuplicates);
			response.setLinkgroup(linkgroup);
		}

		System.out.println("Response");
		System.out.println(response);

		// return response
		return response;
	}

	/**
	 * Loads the clearing manager configuration and builds the domain response from it. It is the
	 * only method that assigns cfg, so createSvnr and createRegionalId see a real configuration
	 * only after it has run. A CodeSystemException while loading is printed, and cfg keeps its
	 * previous value, which is null on the first call.
	 */
	@Override
	public GetDomainsRsp getDomains(GetDomainsRq rq) throws EhrException {
		System.out.println("getDomains");
		System.out.println("Request:");
		System.out.println(rq);

		GetDomainsRsp rsp = new GetDomainsRsp();


		//COB holder
		try{
			//CS-object
			SUSICfgAccess access = new SUSICfgAccess("SpiritClearingManager");
			//get EhrBaseService just for accessing the EBP
			EhrBaseService ehrBaseService = cobCfgBaseService.value(access.cs());
			// get the EBP itself
			this.cfg = cobCfgEbpCfg.value(ehrBaseService);
		}catch(CodeSystemException e2){
			// The exception is swallowed, and execution continues into the cfg reads below even if
			// loading failed.
			e2.printStackTrace();
		}

		// This read is outside any try, so an exception here leaves the method.
		Domain regionalDomain = cfg.getEhrDomains().getRegionalDomain().reCreate();
		rsp.setRegionalDomain(regionalDomain);

		ArrayList<Domain> domains = new ArrayList<Domain>();
		// Each search domain is added as its reCreate() result. If an exception occurs partway
		// through, the domains added so far stay in the list and the method carries on.
		try{
			Domains doms = cfg.getSearchDomains();
			for(Domain dom: doms.list()){
				domains.add(dom.reCreate());
			}

		}catch(Exception e ){
			e.printStackTrace();
		}

		// Sends the createClone() result of the configured list, not the configured object itself.
		ClearingTypesList clearingTypesList = cfg.getClearingTypesList().createClone();

		rsp.setClearingTypesList(clearingTypesList);

		// add domains to response
		rsp.setDomains(domains);
		// One list object serves as both the domains and the allowed domains, so every search
		// domain is also offered as allowed.
		rsp.setAllowedDomains(domains);

		System.out.println("Resonse:");
		System.out.println(rsp);

		return rsp;
	}

	/**
	 * Acknowledges the request with an empty response. No review or patient data changes.
	 */
	public SetDuplicateStatusRsp setDuplicateStatus(SetDuplicateStatusRq rq) throws EhrException {
		
		System.out.println("Request: ");
		System.out.println(rq);
		
		// A new, empty response; nothing from the request is copied into it.
		SetDuplicateStatusRsp rsp = new SetDuplicateStatusRsp();
		
		System.out.println("Resonse:");
		System.out.println(rsp);
		
		return rsp;
	}	
	
	/**
	 * Returns a response that wraps an empty administration response after a fixed pause. The
	 * comment in the request is printed but not stored anywhere.
	 */
	public SetDuplicateCommentRsp setDuplicateComment(SetDuplicateCommentRq rq) throws EhrException {
		System.out.println("Request: ");
		System.out.println(rq);
		
		SetDuplicateCommentRsp rsp = new SetDuplicateCommentRsp();
		DblMngAdministrationRsp innerResponse = new DblMngAdministrationRsp();
		// The inner response is attached before printing, so the printed response already contains
		// it.
		rsp.setDblMngAdministrationRsp(innerResponse);
		
		System.out.println("Resonse:");
		System.out.println(rsp);
		
		// Blocks the request thread for 5000 milliseconds on every call before the response goes
		// back.
		try {
			Thread.sleep(5000);                 //1000 milliseconds is one second.
		} catch(InterruptedException ex) {
		    // An interruption ends the pause early, and the response is returned anyway.
		    ex.printStackTrace();
		}
		
		return rsp;
	}	
		
	/**
	 * Filters the in-memory list by the request's criteria and returns the matching entries in
	 * list order. A criterion applies only when present: a date range needs both bounds, and text
	 * criteria must be non-null and non-empty. Criteria combine with AND, because any failed check
	 * skips the entry with continue. A request with no criteria returns all 108 entries.
	 */
	public NZSearchRsp getReviews(NZSearchRq rq) throws EhrException {
		
		System.out.println(this.getClass().getName() + "getReviews");
		System.out.println("Request: ");
		System.out.println(rq);

		NZSearchRsp response = new NZSearchRsp();
		 // Holds the stored entries themselves, because the loop adds the list's elements rather
		 // than building new objects.
		 ArrayList<ReviewHolder> reviewHolderToReturn = new ArrayList<ReviewHolder>(); 
		for(ReviewHolder currentReviewHolder: this.listReviewHolder) {
			// A range is applied only when both bounds are set. A request with only one bound
			// returns entries from any date.
			if ((rq.getStartCreationDate() != null) && (rq.getEndCreationDate() != null)) {
				// Both bounds are inclusive: each side passes on after or before, or on equality.
				// For example, setting both bounds to the creation time of the 31st entry keeps
				// only that entry, which passes through the equality checks on both sides.
				if (!((currentReviewHolder.getCreationDate().after(rq.getStartCreationDate()) || (rq.getStartCreationDate().equals(currentReviewHolder.getCreationDate())))) 
							|| 
					  !((currentReviewHolder.getCreationDate().before(rq.getEndCreationDate())) || (rq.getEndCreationDate().equals(currentReviewHolder.getCreationDate())))) {
					// Skips entries outside the range. Event times are never checked, only
					// creation times.
					continue;
				}

				
			
			}
			// Organization is matched as a substring of the new PID segment, not against the
			// organization field. The old donor segment is not searched.
			if (((rq.getOrganization() != null) && (!rq.getOrganization().isEmpty()))) {
				if (!(currentReviewHolder.getNewPIDSegment().contains(rq.getOrganization()))) {
						continue;
				}
			}
			
			// Patient ids are also matched as substrings anywhere in the new segment, so a value
			// that sits inside a longer identifier matches as well.
			if (((rq.getPatientId() != null) && (!rq.getPatientId().isEmpty()))) {
				if (!(currentReviewHolder.getNewPIDSegment().contains(rq.getPatientId()))) {
					continue;
				}
			}

			if (((rq.getPossibleStates() != null) && (!rq.getPossibleStates().isEmpty()))) {
				// Each state byte is turned into its decimal string before the lookup. For
				// example, state 9 becomes "9", which matches ids 37, 38 and 59 to 108 when the
				// request lists "9".
				if (!(rq.getPossibleStates().contains(Byte.toString(currentReviewHolder.getState())))) {
					continue;
				}
			}

			if (((rq.getSTLContextID() != null) && (!rq.getSTLContextID().isEmpty()))) {
				// Exact equality, unlike the substring checks above. The hand-built and generated
				// entries each share one value, so this filter splits the list into groups of 58
				// and 50.
				if (!(currentReviewHolder.getStlContextID().equals(rq.getSTLContextID()))) {
					continue;
				}
			}

			if (((rq.getSTLMessageID() != null) && (!rq.getSTLMessageID().isEmpty()))) {
				if (!(currentReviewHolder.getStlMessageID().equals(rq.getSTLMessageID()))) {
					continue;
				}
			}
			
			// Reached only when every active criterion has passed.
			reviewHolderToReturn.add(currentReviewHolder);
		}
		
		// The filtered list replaces the response's review list; with no match it is empty, not
		// null.
		response.setReviews(reviewHolderToReturn);		
		

		System.out.println("Response:");
		System.out.println(response);
		
		return response;
	}

	
	/**
	 * Applies an update request to a stored entry. This method logs and delegates the work, and
	 * the change is attributed to the default modifying user.
	 */
	public NZUpdateRsp updateReview(NZUpdateRq rq) throws EhrException {
		System.out.println(this.getClass().getName() + "updateReview");
		System.out.println("Request: ");
		System.out.println(rq);
		
		// No user is passed, so _updateReview falls back to loggedInUser.
		return _updateReview(rq);
	}	

	
	/**
	 * Produces execution results by cycling through four outcomes on successive calls, whatever
	 * the request contains. Outcomes 0, 1 and 3 also update the stored review through
	 * _updateReview; outcome 2 changes nothing. The request must carry a review for outcomes 0, 1
	 * and 3. Outcomes 0 and 3 also need a selected clearing subtype whose key parses as a byte,
	 * otherwise the method throws before the counter moves on.
	 */
	public ExecuteClearingActionsRsp executeClearingActions(ExecuteClearingActionsRq rq) throws EhrException {
		System.out.println(this.getClass().getName() + "executeClearingActions");
		System.out.println("Request: ");
		System.out.println(rq);
		
		ExecuteClearingActionsRsp response = new ExecuteClearingActionsRsp();
		ReviewHolder reviewToUpdate        = null;
		// Searches for the stored entry with the review's id only when a subtype with a key and a
		// review are both present; the loop stops at the first match.
		if ((rq.getSelectedClearingSubType() != null) && (rq.getSelectedClearingSubType().getKey() != null)) {
			if (rq.getReview() != null) {
				for (ReviewHolder currentReview:listReviewHolder) {
					if (currentReview.getId() == rq.getReview().getId()) {
						reviewToUpdate = currentReview;
						break;
					}
				}
			}
		}
		
		
		
		// The reset happens before the switch, so values of 4 and above fold back to 0. Over five
		// calls in a row the counter reads 0, 1, 2 and 3, and on the fifth it reads 4, which
		// becomes 0 before the switch.
		if (this.executeRoundRobin > 3) {
			this.executeRoundRobin = 0;
		}
		
		// Default user for outcome 1 when the review has none of its own.
		String modifyingUser = "ClearingManager";
		switch(this.executeRoundRobin) {
			case 0:
				// Execute successful
				System.out.println("executeClearingAction-SUCCESSFUL");
				response.setStatusCode(ExecuteClearingActionStatus.SUCCESSFUL);
				
				NZUpdateRq updateRequest = new NZUpdateRq();
				updateRequest.setReview(rq.getReview());
				updateRequest.setNewDescription(rq.getReview().getNotes());
				// The selected action comes from the subtype key; for example, a key of "2" stores
				// action 2 on the entry. A key outside -128 to 127 or not numeric throws
				// NumberFormatException.
				updateRequest.setNewSelectedAction(Byte.valueOf(rq.getSelectedClearingSubType().getKey())); 
				// Outcome 0 sets EXECUTING, and _updateReview stores that constant's ordinal as
				// the new state.
				updateRequest.setNewStatus(NZStatus.EXECUTING);

				// No user is passed, so the change is attributed to loggedInUser.
				_updateReview(updateRequest);
				break;
			case 1:
				// Execute successful, but no FQ entries found
				System.out.println("executeClearingAction-NO_FQ_ENTRIES_FOUND");
				response.setStatusCode(ExecuteClearingActionStatus.NO_FQ_ENTRIES_FOUND);
				updateRequest = new NZUpdateRq();
				updateRequest.setReview(rq.getReview());
				updateRequest.setNewDescription(rq.getReview().getNotes());
				// Outcome 1 keeps the review's current action: the byte is turned into a string
				// and parsed back to the same value, so an action of 2 stays 2.
				updateRequest.setNewSelectedAction(rq.getReview().getSelectedAction()); 
				// Outcome 1 finishes the review with DONE rather than EXECUTING.
				updateRequest.setNewStatus(NZStatus.DONE);
				// A non-empty user on the review replaces the default set above.
				if ((rq.getReview().getUser() != null) && (!rq.getReview().getUser().isEmpty())) {
					modifyingUser = rq.getReview().getUser();
				}
				// A user is always passed here, so loggedInUser is never used for this outcome.
				_updateReview(updateRequest, modifyingUser);
				break;
			case 2:
				// Execute skipped, because no callables were created for this action 
				System.out.println("executeClearingAction-NO_CALLABLES_CREATED");
				response.setStatusCode(ExecuteClearingActionStatus.NO_CALLABLES_CREATED);
				// Outcome 2 sets only the status code and leaves the stored entry as it is.
				break;				
			case 3:
				// Execute failed, certain callables were executed with errors
				System.out.println("executeClearingAction-CALLABLE_EXECUTION_ERRORS");
				response.setStatusCode(ExecuteClearingActionStatus.CALLABLE_EXECUTION_ERRORS);
				// Outcome 3 appends two fixed error texts to the error list of the response
				// detail.
				response.getResponseDetail().getListError().add("Error1");
				response.getResponseDetail().getListError().add("Error2");				
				
				updateRequest = new NZUpdateRq();
				updateRequest.setReview(rq.getReview());
				updateRequest.setNewDescription(rq.getReview().getNotes());
				updateRequest.setNewSelectedAction(Byte.valueOf(rq.getSelectedClearingSubType().getKey())); 
				updateRequest.setNewStatus(NZStatus.EXECUTING);

				// The review's user is passed as is; a null or empty user makes _updateReview fall
				// back to loggedInUser.
				_updateReview(updateRequest, rq.getReview().getUser());
				break;
		}
		
		// Advanced after every call that reaches this point, whichever case ran.
		this.executeRoundRobin++;
		

		System.out.println("Response:");
		System.out.println(response);
		return response;
	}

	/**
	 * Applies string-encoded changes to the entry whose id, written as a decimal string, equals
	 * id. Status, notes and selectedAction are each applied only when non-null and non-empty, so a
	 * missing field leaves the stored value as it was. An unknown id changes nothing. A
	 * non-numeric status or action throws NumberFormatException, which _updateReview catches.
	 */
	private void consumerUpdateReview(String id, String modifyingUserToUse, String status, String selectedAction, String notes) {
		System.out.println(this.getClass().getName() + "consumerUpdateReview");

		ReviewHolder reviewToUpdate = null;
		
		// A null id turns the whole method into a no-op.
		if (id != null) {

			for (ReviewHolder currentReview:listReviewHolder) {
				// Ids are compared as strings, so "7" matches the entry with id 7 while "07"
				// matches nothing.
				if (id.equals(Integer.toString(currentReview.getId()))) {
					reviewToUpdate = currentReview;
					break;
				}
			}
			
			if (reviewToUpdate != null) {
				if ((status != null) && (!status.isEmpty())) {
					// Status and action are parsed with Byte.valueOf, so values outside -128 to
					// 127 throw. If the action parse fails, the status and notes set before it
					// stay changed.
					reviewToUpdate.setState(Byte.valueOf(status));
				}
				if ((notes != null) && (!notes.isEmpty()))
					reviewToUpdate.setNotes(notes);
				if ((selectedAction != null) && (!selectedAction.isEmpty())) {
					reviewToUpdate.setSelectedAction(Byte.valueOf(selectedAction));
				}
			}	
			// Checked after the other fields. Notes of exactly "ClearState" are stored as the
			// notes and then force the state to 0, overriding any status just applied; for
			// example, status "3" with notes "ClearState" ends with state 0.
			if("ClearState".equals(notes) && reviewToUpdate != null) {
				reviewToUpdate.setState((byte) 0);
			}
		}
		
	}
	
	/**
	 * Shortcut that passes no modifying user, so the fallback user applies.
	 */
	private NZUpdateRsp _updateReview(NZUpdateRq rq) {
		return _updateReview(rq, null);
	}

	/**
	 * Turns an NZUpdateRq into the string arguments that consumerUpdateReview takes, and reports
	 * failure through the response flag instead of throwing.
	 */
	private NZUpdateRsp _updateReview(NZUpdateRq rq, String modifyingUser) {
		System.out.println(this.getClass().getName() + ", _updateReview");
		System.out.println("_updateReview:");
		System.out.println(rq);
		
		String modifyingUserToUse = modifyingUser;
		// A null or empty user falls back to loggedInUser.
		if ((modifyingUserToUse == null) || (modifyingUserToUse.isEmpty())) {
			modifyingUserToUse = this.loggedInUser;
		}
		System.out.println("ModifyingUser: " + modifyingUserToUse);

		NZUpdateRsp nzUpdateRsp = new NZUpdateRsp();
		
		try {
			// A null review throws here, and the response is then marked failed.
			String id     = String.valueOf(rq.getReview().getId());
			// The status is encoded as the enum constant's ordinal, so the stored state byte is
			// that constant's position in NZStatus. A null status leaves the state unchanged.
			String status = rq.getNewStatus() == null ? null : String.valueOf(rq.getNewStatus().ordinal());
			// A null action becomes null and leaves the stored action unchanged.
			String selectedAction = rq.getNewSelectedAction() == null ? null : String.valueOf(rq.getNewSelectedAction());
			String notes = rq.getNewDescription(); 
			consumerUpdateReview(id, modifyingUserToUse, status, selectedAction, notes);
		}
		catch (Exception e) {
			// Any exception, including a parse failure inside consumerUpdateReview, marks the
			// response failed. Changes already made before the exception remain.
			nzUpdateRsp.setFailed(true);
			System.out.println(e.getMessage());
		}
		return nzUpdateRsp;
	}
	/**
	 * Builds an identifier under the SVNR domain taken from cfg. If that domain cannot be
	 * obtained, for example because cfg is still null before getDomains has run, the exception is
	 * printed and null is returned.
	 */
	private EhrPIDClientDto createSvnr(String svnr) {
		EhrPIDClientDto pidSvnr = null;
		
		Domain domainSvnr = null;
		try {
			domainSvnr = this.cfg.getEhrDomains().getDomainsNotUsedForPixQ().domain("SVNR").reCreate();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (domainSvnr != null) {
			pidSvnr = new EhrPIDClientDto(); 
			pidSvnr.setPatientID(svnr);
			EhrDomainClientDto ehrDomainSvnr = new EhrDomainClientDto();
			// The domain's id and type are copied onto a new client domain DTO attached to the
			// identifier.
			ehrDomainSvnr.setAuthUniversalID(domainSvnr.domain());
			ehrDomainSvnr.setAuthUniversalIDType(domainSvnr.domainType());
			pidSvnr.setDomain(ehrDomainSvnr);			
		}

		return pidSvnr;
	}
	
	/**
	 * Builds a linkgroup identifier under one fixed domain looked up in the domain list from
	 * EhrBaseCodeSystemTool. It does not depend on cfg; a failed lookup returns null.
	 */
	private EhrPIDClientDto createLinkgroup(String linkgroup) {
		EhrPIDClientDto pidLinkgroup = null;
		
		Domain domainLinkgroup = null;
		try {
			Domains doms = EhrBaseCodeSystemTool.getDomains();
			domainLinkgroup = doms.domain("1.2.40.0.10.1.6.1.0.1.0.1.1.7.1").reCreate();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// An identifier is created only when the lookup succeeded.
		if (domainLinkgroup != null) {
			pidLinkgroup = new EhrPIDClientDto(); 
			pidLinkgroup.setPatientID(linkgroup);
			EhrDomainClientDto ehrDomainLinkgroup = new EhrDomainClientDto();
			ehrDomainLinkgroup.setAuthUniversalID(domainLinkgroup.domain());
			ehrDomainLinkgroup.setAuthUniversalIDType(domainLinkgroup.domainType());
			pidLinkgroup.setDomain(ehrDomainLinkgroup);			
		}

		return pidLinkgroup;
	}
	
	/**
	 * Built the same way as in createSvnr, but under the regional domain from cfg. It returns null
	 * when that domain cannot be read.
	 */
	private EhrPIDClientDto createRegionalId(String regionalId) {
		EhrPIDClientDto pid = null;
		
		Domain domain = null;
		try {
			domain = this.cfg.getEhrDomains().getRegionalDomain().reCreate();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (domain != null) {
			pid = new EhrPIDClientDto(); 
			pid.setPatientID(regionalId);
			EhrDomainClientDto ehrDomainSvnr = new EhrDomainClientDto();
			ehrDomainSvnr.setAuthUniversalID(domain.domain());
			ehrDomainSvnr.setAuthUniversalIDType(domain.domainType());
			pid.setDomain(ehrDomainSvnr);			
		}

		return pid;
	}
	
	/**
	 * Assembles a client patient from flat strings. Identifiers are added in a fixed order (SVNR,
	 * linkgroup, then the patient id), each only when its argument is non-null, so the all-null
	 * call gives an empty identifier list. Names, sex and zip are copied as they are, including
	 * nulls.
	 */
	private EhrPatientClientDto createPatient(String patId, String patIdDomain, String svnr, String linkgroupId, String givenName, String familyName, String birthName, String sex, String zip,String lastUpdateTime,String birthdate) {
		ArrayList<EhrPIDClientDto> listPid = new ArrayList<>();
		if (svnr != null) {
			listPid.add(createSvnr(svnr));
		}
		if (linkgroupId != null) {
			listPid.add(createLinkgroup(linkgroupId));
		}
		// The patient id is the only identifier built here directly rather than through a helper.
		if (patId != null) {
			EhrPIDClientDto pid = new EhrPIDClientDto();
			pid.setPatientID(patId);
			EhrDomainClientDto domain = new EhrDomainClientDto();
			if (patIdDomain != null) {
				domain.setAuthUniversalID(patIdDomain);
			}
			else {
				// Default domain when none is passed. Most local patients in getDuplicateOrigins
				// use it.
				domain.setAuthUniversalID("1.2.40.0.10.1.6.1.1.1.382.1.1.3.1");
			}
			// The identifier type is fixed to "PI" whatever the domain.
			domain.setAuthUniversalIDType("PI");		
			pid.setDomain(domain);
			listPid.add(pid);
		}
		
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setGivenName(givenName);
		patient.setFamilyName(familyName);
		
		// An empty or null birth name leaves the second family name unset.
		if((birthName != null) && (!birthName.isEmpty())) {
			patient.setSecondFamilyName(birthName);

		}
		patient.setSex(sex);
		patient.setZip(zip);
		patient.setPid(listPid);
		// The birthdate is set only inside this block, so a patient without a last update time
		// gets no birthdate even when one is passed; the all-null patient ends up with neither.
		if(lastUpdateTime != null) {
			try {
				// A new formatter on each call, with the same pattern as the constructor's. A time
				// in another shape throws ParseException, which is caught below, and the birthdate
				// is then skipped as well.
				patient.setLastUpdtateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastUpdateTime));
				patient.setBirthdate(birthdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return patient;
	}
	/**
	 * Overload with one fixed male patient and no explicit domain, so its patient id gets the
	 * default domain.
	 */
	private EhrPatientClientDto createPatient() {
		return createPatient("9838293384929", null, "1254020976", "12849483948", "Hubertus", "Stahlbart",  null, "M", "21067", "2016-11-21 08:46:35", "19780102");
	}
}
