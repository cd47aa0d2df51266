/*
 * Builds a v3 get identifiers query from the QPD segment of a v2 query. The query id comes from
 * MSH-3-2 and the QPD-2 query tag. Each QPD-4 repetition that names a domain becomes one data
 * source. A patient identifier parameter holds the ids the base class reads from QPD-3. The
 * parameter list goes into the query, the query into a control act process coded with the get
 * identifiers trigger, and that into the message headed by the base class.
 */
package com.lanbelor.hl7v3.mapping.v2v3.pix;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.mapping.AbstractV2V3Mapper;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.ST;

/**
 * Maps a PIX query (QBP^Q23) to a get identifiers query (PRPA_IN201309UV02): the query tag (QPD-2)
 * as query id, the patient id (QPD-3) and the domains asked for (QPD-4, their roots).
 */
public class GetIdentifiersQueryMapper extends AbstractV2V3Mapper<PRPAIN201309UV02> {

	private static ST semanticsText(String text) {
		ST st = new ST();
		st.setValue(text);
		return st;
	}

	private static CS cs(String code) {
		CS cs = new CS();
		cs.setCode(code);
		return cs;
	}

	@Override
	protected PRPAIN201309UV02 map(Message in, Terser terser) throws Exception {
		PRPAIN201309UV02 message = header(new PRPAIN201309UV02(), terser, "PRPA_IN201309UV02");
		Segment qpd = new Terser(in).getSegment("/.QPD");
		PRPAMT201307UV02QueryByParameter query = new PRPAMT201307UV02QueryByParameter();
		// The query tag is component 1 of the first QPD-2 repetition.
		query.setQueryId(IdentifierCreator.createIdentifier(terser.get("/MSH-3-2"), Terser.get(qpd, 2, 0, 1, 1), null));
		query.setStatusCode(cs("new"));
		query.setResponsePriorityCode(cs("I"));
		PRPAMT201307UV02QueryByParameter.ParameterList parameters = new PRPAMT201307UV02QueryByParameter.ParameterList();
		// A QPD-4 repetition becomes a data source when either component 4 subcomponent 2 or
		// subcomponent 1 is present, so a domain given only by its namespace is kept. Repetitions
		// with neither are skipped, and an empty QPD-4 gives no data source.
		for (int i = 0; i < qpd.getField(4).length; i++) {
			String root = Terser.get(qpd, 4, i, 4, 2);
			String namespace = Terser.get(qpd, 4, i, 4, 1);
			if (root != null || namespace != null) {
				PRPAMT201307UV02QueryByParameter.DataSource dataSource = new PRPAMT201307UV02QueryByParameter.DataSource();
				dataSource.getValue().add(IdentifierCreator.createIdentifier(root, null, namespace));
				dataSource.setSemanticsText(semanticsText("DataSource.id"));
				parameters.getDataSource().add(dataSource);
			}
		}
		// The patient identifier parameter is always set, even when QPD-3 yields no ids; in that
		// case its value list stays empty.
		PRPAMT201307UV02QueryByParameter.PatientIdentifier patientIdentifier = new PRPAMT201307UV02QueryByParameter.PatientIdentifier();
		for (II id : ids(qpd, 3)) {
			patientIdentifier.getValue().add(id);
		}
		patientIdentifier.setSemanticsText(semanticsText("Patient.Id"));
		parameters.setPatientIdentifier(patientIdentifier);
		query.setParameterList(parameters);
		PRPAIN201309UV02.ControlActProcess controlActProcess = new PRPAIN201309UV02.ControlActProcess();
		CD code = new CD();
		code.setCode("PRPA_TE201309UV02");
		code.setCodeSystem(INTERACTION_ID_ROOT);
		controlActProcess.setCode(code);
		controlActProcess.setQueryByParameter(query);
		message.setControlActProcess(controlActProcess);
		return message;
	}
}
