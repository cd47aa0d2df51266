/*
 * Answers both authorization calls through two exec objects, each built once per handler instance
 * and reused for every call. A single request goes straight to _hasAccessTo. A multi request runs
 * _hasAccessTo once per contained request and collects the answers. Each check turns the request
 * into one access rule, asks the session's user authorization plugin about it, and logs the rule
 * and its result on t.
 */
package com.lanbelor.ehr.base.plugin.authorization.handler;

import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationMultiRequest;
import com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationRequest;
import com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationMultiResponse;
import com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationResponse;
import com.lanbelor.ehr.base.plugin.userauthorization.UserAuthorizationEBPAccess;
import com.lanbelor.ehr.base.plugin.userauthorization.UserAuthorizationEBPCreator;
import com.lanbelor.ehr.base.plugin.userauthorization.data.UserAuthorizationHasUserAccessRq;
import com.lanbelor.translog.soap.STLSoap;

import java.util.List;

/**
 * Decides through the user authorization plugin of the session (UserAuthorizationEBP, the roles code system of the
 * application): the user may perform the action on the resource when the user's role allows the access rule
 * "&lt;resource&gt;.&lt;action&gt;" (e.g. "patient.read"); a session without a user may perform none.
 */
public class SpiritAuthorizationHandler extends EhrBasePluginHandler<EhrConfigBaseCS>
{
	public static final String HANDLER_NAME = "SpiritAuthorizationHandler";

	@Override
	protected String getHandlerName()
	{
		return (HANDLER_NAME);
	}

	/**
	 * The string given to the base class names this exec; exec only forwards to the shared check
	 * so single and multi requests decide alike.
	 */
	private final SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritAuthorizationRequest> _hasAccessToExec = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritAuthorizationRequest>(this, "hasAccessTo")
	{
		@Override
		protected SpiritAuthorizationResponse exec(final SpiritAuthorizationRequest rq, final STLSoap t) throws Exception
		{
			return (_hasAccessTo(rq, t));
		}
	};

	private final SHandlerExecRspRq<SpiritAuthorizationMultiResponse, SpiritAuthorizationMultiRequest> _hasMultiAccessToExec = new SHandlerExecRspRq<SpiritAuthorizationMultiResponse, SpiritAuthorizationMultiRequest>(this, "hasMultiAccessTo")
	{
		@Override
		protected SpiritAuthorizationMultiResponse exec(final SpiritAuthorizationMultiRequest rq, final STLSoap t) throws Exception
		{
			final SpiritAuthorizationMultiResponse rsp = new SpiritAuthorizationMultiResponse();
			// Answers keep the order of the requests: requests [a, b] give responses [answer(a),
			// answer(b)]. An empty list gives an empty response. An exception in any request ends
			// the whole call, so no partial response is returned.
			for (final SpiritAuthorizationRequest request : rq.getRequests())
			{
				rsp.getResponses().add(_hasAccessTo(request, t));
			}
			return (rsp);
		}
	};

	public SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritAuthorizationRequest> getHasAccessToExec()
	{
		return (_hasAccessToExec);
	}

	public SHandlerExecRspRq<SpiritAuthorizationMultiResponse, SpiritAuthorizationMultiRequest> getHasMultiAccessToExec()
	{
		return (_hasMultiAccessToExec);
	}

	private SpiritAuthorizationResponse _hasAccessTo(final SpiritAuthorizationRequest rq, final STLSoap t) throws Exception
	{
		// Resource comes first: resource "patient" and action "read" give "patient.read". A null
		// part becomes the text "null" by string concatenation, e.g. "null.read".
		final String accessRule = rq.getResource() + "." + rq.getAction();
		// The user authorization plugin is fetched from the session on every check, by its
		// creator's name, and cast to its access interface.
		final UserAuthorizationEBPAccess users = (UserAuthorizationEBPAccess) this.getSession().getPluginAccess(UserAuthorizationEBPCreator.PLUGIN_NAME);
		// The rule is sent as a one-element list and the second argument is passed as null. Only
		// the answer's isHasAccess flag is kept.
		final boolean hasAccess = users.hasUserAccess(new UserAuthorizationHasUserAccessRq(List.of(accessRule)), null, t).isHasAccess();
		// Logs the decision for every rule checked, including the single checks of a multi
		// request.
		t.info("Access rule '" + accessRule + "': " + hasAccess);
		return (new SpiritAuthorizationResponse(hasAccess));
	}
}
