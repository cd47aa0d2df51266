package com.lanbelor.ehr.base.plugin.licensing.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A group of licenses edited together: this object is the group's main license, the multi
 * licenses are the others of the group, each found by its hardware key. A change to a license
 * keeps its original for a reset. The main license's values carry over to every multi license
 * that is not locked when the group is written out ({@link #updateLicenseGroup()}).
 */
public class LicenseMultiDto extends LicenseDto {

	private static final long serialVersionUID = 1L;

	protected List<LicenseDto> multiLics;
	protected HashMap<String, LicenseDto> originals = new HashMap<String, LicenseDto>();
	protected HashSet<String> lockedLics = new HashSet<String>();

	public LicenseMultiDto() {
	}

	/**
	 * @param lic the group's main license (copied)
	 * @param multiLics the other licenses of the group, or null
	 */
	public LicenseMultiDto(LicenseDto lic, List<LicenseDto> multiLics) {
		super(lic);
		this.multiLics = multiLics;
	}

	public List<LicenseDto> getMultiLics() {
		return multiLics;
	}

	public void setMultiLics(List<LicenseDto> multiLics) {
		this.multiLics = multiLics;
	}

	/**
	 * A license belongs to this group when it has the same product and the same components.
	 */
	public boolean belongsToGroup(LicenseDto lic) {
		return lic != null && getProductAsString().equals(lic.getProductAsString())
				&& getComponentListAsString().keySet().equals(lic.getComponentListAsString().keySet());
	}

	/**
	 * The license of the group with the given hardware key: the main license or one of the multi
	 * licenses; null if the group has none.
	 */
	public LicenseDto getLicense(String hardwareKey) {
		if (hardwareKey == null) {
			return null;
		}
		if (hardwareKey.equals(getHardwareKey())) {
			return this;
		}
		if (multiLics != null) {
			for (LicenseDto lic : multiLics) {
				if (hardwareKey.equals(lic.getHardwareKey())) {
					return lic;
				}
			}
		}
		return null;
	}

	/**
	 * Takes over the values of the edited license for the license with the given hardware key; the
	 * first change keeps the license's original.
	 */
	public void updateLicense(String hardwareKey, LicenseDto updLic) {
		LicenseDto lic = getLicense(hardwareKey);
		if (lic == null || updLic == null) {
			return;
		}
		if (!originals.containsKey(hardwareKey)) {
			originals.put(hardwareKey, new LicenseDto(lic));
		}
		lic.copyFrom(updLic);
	}

	public boolean hasOriginal(String hardwareKey) {
		return originals.containsKey(hardwareKey);
	}

	/**
	 * Puts the original values back into the license with the given hardware key.
	 *
	 * @return the license, with its original values
	 */
	public LicenseDto resetToOriginal(String hardwareKey) {
		LicenseDto lic = getLicense(hardwareKey);
		LicenseDto original = originals.remove(hardwareKey);
		if (lic != null && original != null) {
			lic.copyFrom(original);
		}
		return lic;
	}

	public void addLockToLic(String hardwareKey) {
		lockedLics.add(hardwareKey);
	}

	public void removeLockedLic(String hardwareKey) {
		lockedLics.remove(hardwareKey);
	}

	public boolean isLockedLic(String hardwareKey) {
		return lockedLics.contains(hardwareKey);
	}

	/**
	 * True for a group of issued licenses (the main license has an id), false for a request of new
	 * ones.
	 */
	public boolean isUpdate() {
		return getLicenseId() > -1;
	}

	/**
	 * True when every license of the group names its hardware key, validity, issuer, customer,
	 * product and at least one component.
	 */
	public boolean isComplete() {
		if (!isComplete(this)) {
			return false;
		}
		if (multiLics != null) {
			for (LicenseDto lic : multiLics) {
				// an unlocked multi license gets the main license's values
				if (isLockedLic(lic.getHardwareKey()) && !isComplete(lic)) {
					return false;
				}
			}
		}
		return true;
	}

	protected static boolean isComplete(LicenseDto lic) {
		return !isEmpty(lic.getHardwareKey()) && lic.getValidInMillis() > -1 && !isEmpty(lic.getIssuerName())
				&& !isEmpty(lic.getCustomerName()) && !isEmpty(lic.getProductAsString())
				&& !lic.getComponentListAsString().isEmpty();
	}

	protected static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Carries the main license's values over to every multi license that is not locked (each keeps
	 * its id, hardware keys and creation) and gives the text of all licenses of the group, main
	 * license first.
	 */
	public String updateLicenseGroup() {
		StringBuilder sb = new StringBuilder();
		sb.append(toString());
		if (multiLics != null) {
			for (LicenseDto lic : multiLics) {
				if (!isLockedLic(lic.getHardwareKey())) {
					LicenseDto updLic = new LicenseDto(this);
					updLic.licenseId = lic.licenseId;
					updLic.hardwareKey = lic.hardwareKey;
					updLic.currentHardwareKey = lic.currentHardwareKey;
					updLic.validForThisHardware = lic.validForThisHardware;
					updLic.preLicensed = lic.preLicensed;
					updLic.creationUserHost = lic.creationUserHost;
					updLic.creationDbUser = lic.creationDbUser;
					updLic.update = lic.update;
					if (lic.creationInMillis > -1) {
						updLic.creationTime = lic.creationTime;
						updLic.creationInMillis = lic.creationInMillis;
					}
					lic.copyFrom(updLic);
				}
				sb.append("---\n");
				sb.append(lic.toString());
			}
		}
		return sb.toString();
	}
}
