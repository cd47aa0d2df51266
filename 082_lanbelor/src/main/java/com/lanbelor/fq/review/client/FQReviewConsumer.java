package com.lanbelor.fq.review.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Client of the forward queue review service (JSON over HTTP at the configured endpoint): reviews are
 * searched with GET &lt;endpoint&gt;/reviews (the given criteria as query parameters, a state parameter
 * per possible state, the creation period as from/to in milliseconds) and changed with POST
 * &lt;endpoint&gt;/reviews/&lt;id&gt; (a JSON object with the modifying user and the new state,
 * selected action and notes; a value left null is not changed). Dates travel as milliseconds.
 */
public class FQReviewConsumer
{
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, ctx) -> new JsonPrimitive(date.getTime()))
			.registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, ctx) -> new Date(json.getAsLong()))
			.create();

	private FQReviewConsumer()
	{
	}

	/**
	 * The reviews matching all given criteria (a null criterion matches every review).
	 */
	public static List<ReviewHolder> findReviews(String endpoint, String stlMessageID, String stlContextID, String useCaseID,
			String user, String patientId, String organization, List<String> possibleStates, Date startCreationDate,
			Date endCreationDate) throws Exception
	{
		StringBuilder query = new StringBuilder();
		param(query, "stlMessageID", stlMessageID);
		param(query, "stlContextID", stlContextID);
		param(query, "useCaseID", useCaseID);
		param(query, "user", user);
		param(query, "patientId", patientId);
		param(query, "organization", organization);
		if (possibleStates != null)
			for (String state : possibleStates)
				param(query, "state", state);
		param(query, "from", startCreationDate == null ? null : String.valueOf(startCreationDate.getTime()));
		param(query, "to", endCreationDate == null ? null : String.valueOf(endCreationDate.getTime()));

		String body = send(HttpRequest.newBuilder(URI.create(endpoint + "/reviews" + query)).GET().build());
		List<ReviewHolder> reviews = GSON.fromJson(body, new TypeToken<ArrayList<ReviewHolder>>() {}.getType());
		return reviews == null ? new ArrayList<ReviewHolder>() : reviews;
	}

	/**
	 * Changes the review with the given id; state and selectedAction are numbers as text.
	 */
	public static void updateReview(String endpoint, String id, String user, String state, String selectedAction, String notes)
			throws Exception
	{
		JsonObject update = new JsonObject();
		update.addProperty("user", user);
		update.addProperty("state", state == null ? null : Byte.valueOf(state));
		update.addProperty("selectedAction", selectedAction == null ? null : Byte.valueOf(selectedAction));
		update.addProperty("notes", notes);
		send(HttpRequest.newBuilder(URI.create(endpoint + "/reviews/" + URLEncoder.encode(id, StandardCharsets.UTF_8)))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(update), StandardCharsets.UTF_8)).build());
	}

	private static void param(StringBuilder query, String name, String value)
	{
		if (value == null)
			return;
		query.append(query.length() == 0 ? '?' : '&').append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	private static String send(HttpRequest request) throws Exception
	{
		HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		if (response.statusCode() != 200)
			throw new Exception("FQ review service " + request.uri() + " answered " + response.statusCode() + ": " + response.body());
		return response.body();
	}
}
