package com.lanbelor.gwt.module.transactionlog.module.utility;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.translog.query.obj.STLDistinct;
import com.lanbelor.translog.query.obj.STLDistinctItem;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the transaction-log screens share: the query statements sent to the STL server (clauses
 * "FIELD:value" joined by AND, alternatives of a field in "(FIELD:a OR FIELD:b)", the values quoted),
 * the tags of a log (id "ID", context "CTXID" and context reference "CTXRID", creation date "CD" as
 * yyyyMMddHHmmssSSS, buffer references "BREF") and the names of the STL endpoints.
 */
public class UtilTransactionlog {

	protected static final String STATEMENT_AND = " AND ";

	protected static UtilTransactionlog instance = null;

	/**
	 * The dates of the STL server: the creation dates of the logs and the time span of a query.
	 */
	public final DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("yyyyMMddHHmmssSSS");

	public static UtilTransactionlog get() {
		if (instance == null) {
			instance = new UtilTransactionlog();
		}
		return instance;
	}

	/**
	 * The value as one term of a statement: quoted, its own backslashes and quotes escaped.
	 */
	public static String prepareStringForQuery(String stringToPrepare) {
		return "\"" + (stringToPrepare == null ? "" : stringToPrepare.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}

	/**
	 * The statement of the overview and distinct queries: the selected values of each distinct field,
	 * the text ("TXTI") and the id ("IDI") typed in the filter; empty when nothing restricts the logs.
	 */
	public String createFilterStatement(List<STLDistinct> distinctValues, String indexText, String indexId) {
		List<String> clauses = new ArrayList<String>();
		if (distinctValues != null) {
			for (STLDistinct distinct : distinctValues) {
				List<String> terms = new ArrayList<String>();
				for (STLDistinctItem item : distinct.getItems()) {
					terms.add(distinct.getField() + ":" + prepareStringForQuery(item.getValue()));
				}
				if (!terms.isEmpty()) {
					clauses.add(terms.size() == 1 ? terms.get(0) : "(" + join(terms, " OR ") + ")");
				}
			}
		}
		if (indexText != null && !indexText.trim().isEmpty()) {
			clauses.add("TXTI:" + prepareStringForQuery(indexText.trim()));
		}
		if (indexId != null && !indexId.trim().isEmpty()) {
			clauses.add("IDI:" + prepareStringForQuery(indexId.trim()));
		}
		return join(clauses, STATEMENT_AND);
	}

	/**
	 * The statement of the duration statistics of a log: the logs of the same device, actor and action.
	 */
	public String createFilterStatementForHistogramStatistics(STLDto stlDto) {
		List<String> clauses = new ArrayList<String>();
		for (String key : new String[] { "DEV", "ACT", "ACTI" }) {
			String value = stlDto.getStringTag(key);
			if (value != null && !value.isEmpty()) {
				clauses.add(key + ":" + prepareStringForQuery(value));
			}
		}
		return join(clauses, STATEMENT_AND);
	}

	public String extractId(STLDto stlDto) {
		return stlDto.getStringTag("ID");
	}

	public String extractContextId(STLDto stlDto) {
		return stlDto.getStringTag("CTXID");
	}

	public String extractContextRefId(STLDto stlDto) {
		return stlDto.getStringTag("CTXRID");
	}

	/**
	 * The context of a log: its context reference, else its context id.
	 */
	public String extractContext(STLDto stlDto) {
		String context = extractContextRefId(stlDto);
		return context != null ? context : extractContextId(stlDto);
	}

	/**
	 * The creation date of a log as the STL server writes it (yyyyMMddHHmmssSSS, see dateTimeFormat),
	 * which also orders the logs as a number.
	 */
	public String extractCreationDate(STLDto stlDto) {
		return stlDto.getStringTag("CD");
	}

	/**
	 * The buffer references of a log ("BREF"), none when it has none.
	 */
	public String[] extractBufferReferences(STLDto stlDto) {
		String[] references = stlDto.getMultiTag("BREF");
		return references == null ? new String[0] : references;
	}

	/**
	 * A creation date (yyyyMMddHHmmssSSS) as dd.MM.yyyy HH:mm:ss.SSS; other text as it is, null as "".
	 */
	public String convertDtoDateToString(String dtoDate) {
		if (dtoDate == null) {
			return "";
		}
		if (!dtoDate.matches("\\d{17}")) {
			return dtoDate;
		}
		return dtoDate.substring(6, 8) + "." + dtoDate.substring(4, 6) + "." + dtoDate.substring(0, 4) + " " + dtoDate.substring(8, 10) + ":"
				+ dtoDate.substring(10, 12) + ":" + dtoDate.substring(12, 14) + "." + dtoDate.substring(14, 17);
	}

	/**
	 * The tags of a log, one "key: value" line each, the values of a multi tag joined by ", ".
	 */
	public String getStlDtoMetadataAsString(STLDto stlDto) {
		StringBuilder sb = new StringBuilder();
		for (String key : stlDto.keySet()) {
			sb.append(key).append(": ").append(stlDto.get(key)).append("\n");
		}
		for (Map.Entry<String, String[]> tag : stlDto.getMultiTags().entrySet()) {
			List<String> values = new ArrayList<String>();
			for (String value : tag.getValue()) {
				values.add(value);
			}
			sb.append(tag.getKey()).append(": ").append(join(values, ", ")).append("\n");
		}
		return sb.toString();
	}

	public CodeObject castWseToCodeObject(WSE wse) {
		return wse;
	}

	/**
	 * The name an STL endpoint is shown with: its "name" attribute, else its key.
	 */
	public String getNameFromWSE(WSE wse) {
		return wse.getAttrVal("name", wse.getKey());
	}

	/**
	 * The colour the logs of an STL endpoint are marked with (its "color" attribute), or null.
	 */
	public String getColorFromWSE(WSE wse) {
		return wse.getAttrVal("color");
	}

	protected static String join(List<String> parts, String delimiter) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) {
				sb.append(delimiter);
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
