/*
 * Builds the in-memory UserOrgs code system from directory organisations. Four value sets (users,
 * organisations, organisational units and business categories) are filled by walking the
 * organisations. Then the code store is purged of entries tied to UserOrgs, and the new code
 * system is registered with the four sets as children. initOrgUserValueSet drives the flow and
 * passes the shared sets, mappers and user manager into handleOrg. handleOrg adds one organisation
 * and merges its users, units and categories into those sets, skipping keys already present.
 */
package com.lanbelor.ehr.base.plugin.user.data.utilities;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.cs.store.CSStoreImpl;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.OrgCodeItem;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.UserCodeItem;
import com.lanbelor.ehr.base.plugin.user.mapper.SpiritOrganisationClientDtoMapper;
import com.lanbelor.ehr.base.plugin.user.mapper.SpiritUserClientDtoMapper;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;
import com.lanbelor.ldap.user.OrganisationManager;
import com.lanbelor.ldap.user.SpiritUser;
import com.lanbelor.ldap.user.UserManager;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.impl.SchemeSetImpl;
import com.lanbelor.valueset.model.impl.SchemeSetSystemImpl;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class OrgUserValueSetUtil {

	/**
	 * Builds the value sets for users, organizations, organization units and
	 * business categories and registers them as the UserOrgs code system.
	 * 
	 * @param t
	 * @throws Exception
	 */
	public static void initOrgUserValueSet(STL t) throws Exception {
		// Organizations
		// Units
		// Categories

		t.startPart(OrgUserValueSetUtil.class, "initOrgUserValueSet");
		// The try/finally pairs startPart with stopActPart, so the log part is closed even when a
		// lookup or mapping throws.
		try {
			t.info("START init organization and user ValueSet");
			SchemeSetImpl usrVs = new SchemeSetImpl(); // UserCodeItem
			usrVs.setAttribute("key", SchemeSetDefinition.Users.name());
			usrVs.setAttribute("display", "Users");
			SpiritUserClientDtoMapper mapperUsr = new SpiritUserClientDtoMapper();
			UserManager um = new UserManager();

			SchemeSetImpl orgUnitsVs = new SchemeSetImpl();
			orgUnitsVs.setAttribute("key", SchemeSetDefinition.OrganizationUnits.name());
			orgUnitsVs.setAttribute("display", "Organization-Units");

			SchemeSetImpl categoriesVs = new SchemeSetImpl();
			categoriesVs.setAttribute("key", SchemeSetDefinition.BusinessCategory.name());
			categoriesVs.setAttribute("display", "Business-Categories");

			SchemeSetImpl orgVs = new SchemeSetImpl(); // OrgCodeItem
			orgVs.setAttribute("key", SchemeSetDefinition.Organizations.name());
			orgVs.setAttribute("display", "Organizations");
			SpiritOrganisationClientDtoMapper mapper = new SpiritOrganisationClientDtoMapper();
			OrganisationManager om = new OrganisationManager();
			// Top-level organisations are handled first, and each of them is added without a
			// duplicate check.
			Organization[] orgs = om
					.getOrganisationList(true);
			t.debug("found '" + orgs.length + "' Organizations to map to OrgCodeItem");
			for (Organization org : orgs) {
				handleOrg(mapper, org, orgVs, orgUnitsVs, categoriesVs, mapperUsr, um, usrVs, t);
			}
			orgs = om.getOrganisationChildList();
			t.debug("found '" + orgs.length + "' OrganizationChilds to map to OrgCodeItem");
			for (Organization org : orgs) {
				SpiritOrganisationClientDto dto = mapper.toDto(org);
				// A child organisation already added by the first loop is skipped when its DTO's
				// oid is found in orgVs, so it is not added twice; a new child is merged like any
				// other organisation.
				if (!orgVs.ciExists(dto.getOid()))
					handleOrg(mapper, org, orgVs, orgUnitsVs, categoriesVs, mapperUsr, um, usrVs, t);
			}

			SchemeSetSystemImpl csOrgUsers = new SchemeSetSystemImpl();
			csOrgUsers.setAttribute("key", CodeSystemDef.UserOrgs.getName());
			csOrgUsers.setName("UserOrgs");
			csOrgUsers.setAttribute("display",
					"User, Organizations, Organization-Units and Business-Categories Code System");

			ArrayList<String> langRefs = new ArrayList<String>();
			Map<String, SpiritCodeSystem> _mapCS = CSStoreImpl.instance().getMapCS();
			Set<String> keys = _mapCS.keySet();
			// An entry is dropped when its orgKey attribute names UserOrgs, or when its own key is
			// UserOrgs but it sits in the map under a different key; matching entries are unloaded
			// here.
			for (String CSNameKey : keys) {
				SpiritCodeSystem ccs = _mapCS.get(CSNameKey);
				if ((ccs.getAttrVal("orgKey") != null && ccs.getAttrVal("orgKey")
						.equals(CodeSystemDef.UserOrgs.getName()))
						|| (ccs.getKey().equals(CodeSystemDef.UserOrgs.getName()) && !CSNameKey.equals(ccs
								.getKey()))) {
					t.debug("laodUserOrg remove lang ref :" + ccs.getKey());
					langRefs.add(CSNameKey);
					((CS) ccs).unLoadOnDemand();
				} else
					System.out.println("laodUserOrg NO lang relevant map :" + ccs.getKey());

			}
			// Removal waits for this second loop because removing from the map while iterating its
			// key set would throw ConcurrentModificationException.
			for (String k : langRefs) {
				_mapCS.remove(k);
			}
			// The new code system is registered only after the UserOrgs-related entries are
			// removed from the store's map; the four value sets are then attached as its children.
			CSStoreImpl.instance().addCS(CodeSystemDef.UserOrgs.getName(), csOrgUsers);
			csOrgUsers.addChild(orgVs);
			csOrgUsers.addChild(usrVs);
			csOrgUsers.addChild(orgUnitsVs);
			csOrgUsers.addChild(categoriesVs);
			// Each count falls back to 0 when a value set has no child list, so building the
			// summary never dereferences null.
			t.debug("END init organization and user ValueSet\n" + "OrganizationValueSet: "
					+ (orgVs.getChilds() != null ? orgVs.getChilds().size() : 0) + "\n" + "UserValueSet: "
					+ (usrVs.getChilds() != null ? usrVs.getChilds().size() : 0) + "\n"
					+ "OrganizationalUnitValueSet: "
					+ (orgUnitsVs.getChilds() != null ? orgUnitsVs.getChilds().size() : 0) + "\n"
					+ "CategoriesValueSet: " + (categoriesVs.getChilds() != null ? categoriesVs.getChilds().size() : 0));
		} finally {
			t.stopActPart();
		}
	}

	private static void handleOrg(SpiritOrganisationClientDtoMapper mapper, Organization org,
			SchemeSetImpl orgVs, SchemeSetImpl orgUnitsVs, SchemeSetImpl categoriesVs,
			SpiritUserClientDtoMapper mapperUsr, UserManager um, SchemeSetImpl usrVs, STL t) throws Exception {
		// The organisation is added unconditionally, so preventing duplicates is up to the caller,
		// as done for the child list.
		OrgCodeItem orgItem = new OrgCodeItem(mapper.toDto(org));
		orgVs.addChild(orgItem);
		SpiritUser[] users = um.getUserListForOrganisation(orgItem.getValue());

		t.debug("found '" + users.length + "' SpiritUsers for organization :" + orgItem.getValue());
		for (SpiritUser usr : users) {
			UserCodeItem userItem = new UserCodeItem(mapperUsr.toDto(usr));
			// A user found under several organisations keeps one item, and its organizations
			// attribute grows by comma; handled under org keys A then B, it reads "A,B".
			CodeItem userItemOld = usrVs.getCI(userItem.getKey());
			if (userItemOld == null) {
				userItem.setAttribute("organizations", orgItem.getKey());
				usrVs.addChild(userItem);
			} else {
				userItemOld.setAttribute("organizations",
						(userItemOld.getAttrVal("organizations") + "," + orgItem.getKey()).trim());
			}
		}
		OrganizationalUnit[] units = org.getOrganisationalUnits();
		String unitsStr = "";
		for (OrganizationalUnit unit : units) {
			// unitsStr gathers each unit's text with a leading space and is trimmed at the end; if
			// array2Str yields "x y" and "z" for two units, unitsStr is " x y z" and the stored
			// attribute becomes 'x y z'.
			unitsStr = unitsStr + " " + COB.array2Str(unit.getOU(), " ");
			String key = COB.array2Str(unit.getOU(), " ");
			// Units are deduplicated by key, so the first organisation to add a unit fixes its
			// categories attribute; later organisations with the same unit leave it unchanged.
			if (!orgUnitsVs.ciExists(key)) {
				CodeItem unitItem = new CodeImpl();
				unitItem.setAttribute("key", key);
				unitItem.setAttribute("description", key);
				unitItem.setAttribute("value", key);
				unitItem.setAttribute("categories", COB.array2Str(org.getBusinessCategory(), ","));
				orgUnitsVs.addChild((CodeObject) unitItem);
			}
		}
		String[] categories = org.getBusinessCategory();
		for (String category : categories) {

			// Categories are shared across organisations and added once per distinct name.
			if (!categoriesVs.ciExists(category)) {
				CodeItem categoryCi = new CodeImpl();
				categoryCi.setAttribute("key", category);
				categoryCi.setAttribute("description", category);
				categoryCi.setAttribute("value", category);
				categoriesVs.addChild((CodeObject) categoryCi);
			}

		}
		// The units text is wrapped in single quotes; with no units it becomes an empty pair of
		// quotes.
		orgItem.setAttribute("unites", "'" + unitsStr.trim() + "'");
		orgItem.setAttribute("categories", COB.array2Str(org.getBusinessCategory(), ","));
	}

}
