package com.lanbelor.uk.pds.constants;

/**
 * The PDS request types (the last segment of the handler URL, the _query of the FHIR search) and the
 * keys of the susi configuration resources.
 */
public class Constants {

	private Constants() {
	}

	public enum PDS_REQUESTS {
		GETNHS("getnhs"),
		GETPATIENT("getpatient"),
		PDS("pds"),
		VERIFY("verify");

		private final String value;

		PDS_REQUESTS(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum SUSI_CONFIG {
		/** the resource holding the clients (child resource SPINECLIENTCFG) */
		CLIENTSCFG("clients"),
		/** the Spine (PDS) client: endpoint and ITK addressing */
		SPINECLIENTCFG("spine"),
		/** the JWT settings (isTest) with one child per requesting system naming its vault key */
		JWTCFG("jwt");

		private final String value;

		SUSI_CONFIG(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
