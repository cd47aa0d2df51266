package com.lanbelor.atna.client;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.susi.AuditInstance;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.msg.STL;

/**
 * The audit events of the application, read from the code system "Audits" (cs/Audits.xml): its root names
 * the audit repository (attributes repositoryHost, repositoryPort: syslog over UDP), its AuditInstance
 * children define the events by key.
 */
public class AuditFac {

	public static final String AUDITS_CS = "Audits";

	static {
		COBClassModel.instance().addClassDef("AuditInstance", AuditInstance.class, "an audit event");
	}

	private AuditFac() {
	}

	/**
	 * The event with the key, null when none is defined.
	 */
	public static AuditInstance audit(String key) throws SException {
		try {
			for (CodeObject c : audits().getChilds())
				if (c instanceof AuditInstance && key.equals(c.getKey()))
					return (AuditInstance) c;
			return null;
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfo.GenericProcessingException, "reading code system " + AUDITS_CS, e);
		}
	}

	/**
	 * A new audit message of the event with the key, null when none is defined.
	 */
	public static Audit create(String key, STL log) throws SException {
		AuditInstance instance = audit(key);
		if (instance == null) {
			log.warn("AuditFac.create: no audit event '" + key + "' in code system " + AUDITS_CS);
			return null;
		}
		return instance.create(log);
	}

	/**
	 * The code system of the events.
	 */
	public static SpiritCodeSystem audits() throws CodeSystemException {
		return new CSAccess<SpiritCodeSystem>(AUDITS_CS, null).cs();
	}
}
