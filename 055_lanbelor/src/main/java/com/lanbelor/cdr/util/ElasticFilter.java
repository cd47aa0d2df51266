/*
 * Collects Elasticsearch query parts (must clauses, must_not clauses, should groups, sorts and
 * aggregations) and assembles them into a bool query inside a caller-supplied request object.
 * Callers add parts first, then call buildQuery. A query set with setQuery overrides all collected
 * clauses: buildQuery then stores only it under "query" and returns.
 */
package com.lanbelor.cdr.util;

import com.lanbelor.exception.SException;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ElasticFilter {

	private List<JSONObject> notList = new ArrayList<JSONObject>();
	/**
	 * Each array is one OR group whose clauses need at least one match.
	 */
	private List<JSONArray> shouldQ = new ArrayList<JSONArray>();
	private List<JSONObject> mustList = new ArrayList<JSONObject>();
	private List<JSONObject> sort = new ArrayList<JSONObject>();
	private List<JSONObject> aggregation = new ArrayList<JSONObject>();
	private JSONObject query = null;

	public void setQuery(JSONObject query) {
		this.query = query;
	}

	public void addAggregation(JSONObject aggr) {
		aggregation.add(aggr);
	}

	public void addToMustNot(JSONObject not) {
		notList.add(not);
	}

	public void addShould(JSONArray should) {
		shouldQ.add(should);
	}

	public void addToMust(JSONObject mustEntry) {
		mustList.add(mustEntry);
	}

	public void addToSort(JSONObject sortEntry) throws SException {
		sort.add(sortEntry);
	}

	/**
	 * With oneShouldElem true, all should groups go into a single filter.bool.should array;
	 * otherwise each group is nested as the filter of the previous group's bool, so every group
	 * must match. E.g. groups [a] and [b] give should [a, b] in the first case, and bool{should
	 * [a], filter.bool{should [b]}} in the second.
	 */
	public JSONObject buildQuery(JSONObject main, boolean oneShouldElem) throws JSONException {

		if (query != null) {
			main.put("query", query);
			return main;
		}

		JSONObject query = new JSONObject();
		main.put("query", query);

		JSONObject bool = new JSONObject();
		query.put("bool", bool);

		if (mustList.size() > 0) {
			JSONArray must = new JSONArray();
			bool.put("must", must);

			for (JSONObject m : mustList) {
				must.put(m);
			}
		}

		if (notList.size() > 0) {
			JSONArray must = new JSONArray();
			bool.put("must_not", must);

			for (JSONObject m : notList) {
				must.put(m);
			}
		}

		if (shouldQ.size() > 0) {
			JSONObject actBool = bool;
			for (JSONArray s : shouldQ) {
				JSONObject filter = (JSONObject) actBool.get("filter", false);
				if (filter == null) {
					filter = new JSONObject();
					actBool.put("filter", filter);
				}

				JSONObject bool1 = (JSONObject) filter.get("bool", false);
				if (bool1 == null) {
					bool1 = new JSONObject();
					filter.put("bool", bool1);
				}

				JSONArray should = (JSONArray) bool1.get("should", false);
				// Later groups' clauses are appended into the first group's JSONArray object
				// itself, which then holds them all.
				if (should != null) {
					for (int i = 0; i < s.length(); i++) {
						should.put(s.get(i));
					}
				} else {
					bool1.put("should", s);
				}

				bool1.put("minimum_should_match", 1);

				if (!oneShouldElem) {
					actBool = bool1;
				}
			}
		}

		// Sorts are appended to any "sort" array main already holds.
		if (sort.size() > 0) {
			JSONArray sa = (JSONArray) main.get("sort", false);
			for (JSONObject s : sort) {
				if (sa == null) {
					sa = new JSONArray();
					main.put("sort", sa);
				}
				sa.put(s);
			}
		}

		// Each aggregation is put under the same "aggs" key, so only the last one remains; size 0
		// makes Elasticsearch return no hits, only aggregation results.
		if (aggregation.size() > 0) {
			for (JSONObject s : aggregation) {
				main.put("aggs", s);
			}

			main.put("size", 0);
		}

		return main;
	}
}
