package com.lanbelor.ehr.base.plugin;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.audit.EhrBaseAuditSender;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Execute controller for a handler call, which obtains a request and
 * returns a response, logging to a {@link STLSoap}.
 *
 * @param <A> For instance {@link com.lanbelor.ehr.shared.transfer.base.StandardResponse}.
 * @param <B> For instance {@link com.lanbelor.ehr.shared.transfer.base.StandardRequest}.
 * @param <C> For instance Visit.
 */
public abstract class SHandlerExecBase<A /* output */, B /* input */, C /* output wenn usrObj */> {
    protected static final Logger LOGGER = LogManager.getLogger(SHandlerExecBase.class);

    /**
     * ExecPlan reference
     */
    SExecPlanBase<A, B, C> ececPlan = null;

    /**
     * Registers this exec with the plan's handler on construction, so the plan and its handler
     * must not be null.
     */
    SHandlerExecBase(SExecPlanBase<A, B, C> ececPlan) {
        this.ececPlan = ececPlan;
        this.ececPlan.handler.addExec(this);
    }


    /**
     *
     * @param doRequest
     * @param usrObj
     * @param t
     * @return
     * @throws EhrException
     */
    A execInt(B doRequest, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        // From here on t is a new log for this call, attached to the passed-in log when one is
        // given. The caller's log itself is never committed here.
        t = getSTLForCall(t); // get correct Log Part (parent or new)

        A rsp = null;
        Audit audit = null;
        Exception exception = null;

        // The session is read before the try because finally uses it. A null session throws before
        // the counter is increased, which keeps the increase and decrease in balance.
        EhrSessionBase session = ececPlan.handler.getSession();

        if (touchSession) {
            session.touchSession();
        }

        /** increase counter regardless of the value of "touchSession" */
        session.getHandlerExecCounter().increaseExecutionInProgressCounter();

        // Any exception is logged, kept for the audit and rethrown as an EhrException. The finally
        // block still sends the audit, calls afterRequest and closes the log.
        try {
            /**
             * pre-execute : check session and start execution
             */
            t = ececPlan.beforeRequest(doRequest, usrObj, connectionContext, t);

            /**
             * Create the audit prior doing the request.
             */
            audit = EhrBaseAuditSender.createAudit(connectionContext, ececPlan.handler.getHandlerName(), ececPlan.methodName, doRequest, t);

            /**
             * execute session plugin handler session internal request
             */
            rsp = ececPlan.doRequest(this, doRequest, usrObj, connectionContext, t);
        } catch (Exception e) {
            exception = e;

            if (t != null) {
                if (e instanceof EhrException && ((EhrException) e).getLevel() != null) {
                    STLLevel level = STLLevel.valueOf(((EhrException) e).getLevel());

                    // log message and stack trace in the level of the exception
                    t.log(level, "SHandlerExecBase.execInt: '" + e.getMessage() + "' , execInfo :" + ececPlan.getLogStr());

                    t.log(level, e);
                } else {
                    t.error("SHandlerExecBase.execInt: '" + e.getMessage() + "' , execInfo :" + ececPlan.getLogStr(), e);
                }
            }

            // If the configuration cannot be read, the flag stays false and the exception is
            // wrapped as usual.
            boolean throwInternalSException = false;
            try {
                throwInternalSException = EhrApplication.getInstance().getEhrApplicationCfg().isThrowInternalSException();
            } catch (CodeSystemException exCodeSystemException) {
                exCodeSystemException.printStackTrace();
            }

            // When the flag is set, the inner throwable of an SException is wrapped instead of the
            // SException itself. Without an inner throwable, normal handling continues.
            if (throwInternalSException && (e instanceof SException)) {
                SException sException = (SException) e;
                Throwable internalException = sException.getThrowable();
                if (internalException != null) {
                    throw addStlInfoToException(new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, internalException), t);
                }
            }

            // An EhrException is rethrown as is, with only the STL id and context id added.
            if (e instanceof EhrException)
                throw addStlInfoToException((EhrException) e, t);

            throw addStlInfoToException(new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, e), t);
        } finally {

            /**
             * Write the audit.
             */
            EhrBaseAuditSender.sendAudit(audit, connectionContext, session, exception, t);

            /**
             * post-execute : reset session and release stuff
             */
            ececPlan.afterRequest(rsp, doRequest, usrObj, connectionContext, t);

            // Touching the session again after the call makes the inactivity timeout count from
            // the end of the call, not its start.
            if (touchSession) {
                session.touchSession();
            }

            /** decrease counter regardless of the value of "touchSession" */
            session.getHandlerExecCounter().decreaseExecutionInProgressCounter();

            /**
             * close stl
             */
            String need2Commit = (String) t.getProp("EhrBaseCommit");
            // When the current log has a parent, only stopActPart(), else commitCatched()
            if (need2Commit != null && need2Commit.equals("true")) {
                // Only a log with no parent part is committed. A nested part is only stopped, so
                // the enclosing part can still commit. A handler that committed the log itself has
                // left no part open; committing again then only ends the log.
                if (t.getActPart() == null || t.getActPart().getParent() == null) {
                    t.trace("The log was created by EhrBase, and actPat == mainPart --> commit now");
                    t.commitCatched();
                } else {
                    t.trace("The log was created by EhrBase, and actPat != mainPart (" + t.getActPart().getIdent() + ") --> just stop the current part");
                    t.stopActPart();
                }
            } else {
                t.trace("The log was NOT created by EhrBase --> just stop the current part");
                // getSTLForCall always sets EhrBaseCommit to "true", so this branch runs only when
                // beforeRequest returned a log other than the one it was given.
                t.stopActPart();
            }


        }

        return rsp;
    }

    /**
     * Executes the actual request.
     *
     * @param requ
     * @param usrObj
     * @param t
     * @return
     * @throws Exception
     */
    abstract A doRequest(B requ, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception;

    /**
     * Creates the log for this call and attaches it to the parent log, if there is one.
     *
     * @return
     */
    STLSoap getSTLForCall(STLSoap parentLog) {
        // The new Log for the child process
        STLSoap defaultLog = EhrApplication.newSTL(ececPlan.handler.getHandlerName(), ececPlan.methodName);
        // Set avoidReInit prop
        defaultLog.addProp("avoidReInit", "true");
        // Marks the log as created here. The finally block of execInt reads this mark to choose
        // between committing and just stopping the part.
        defaultLog.addProp("EhrBaseCommit", "true");

        if (parentLog != null) {
            // The parent Log exists -> connect it with the new log
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Parent STL available -> add this STL to it with addToContext");
                LOGGER.trace("Before: ");
                LOGGER.trace("ParentSTL: " + parentLog.toString());
                LOGGER.trace("ParentSTLContextId: " + parentLog.contextID());
                LOGGER.trace("ParentSTLContextRefId: " + parentLog.contextRefID());
            }

            parentLog.info("Adding context");
            parentLog.addToContext(defaultLog);

            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("After: ");
                LOGGER.trace("ParentSTL: " + parentLog.toString());
                LOGGER.trace("ParentSTLContextId: " + parentLog.contextID());
                LOGGER.trace("ParentSTLContextRefId: " + parentLog.contextRefID());
            }
        } else if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("No parent STL available -> do nothing");
        }

        // A log still without a context id gets "urn:uuid:" plus a random UUID, so exceptions from
        // this call carry a context id.
        if (defaultLog.contextID() == null) {
            defaultLog.contextID("urn:uuid:" + UUID.randomUUID());
        }

        return defaultLog;
    }

    /**
     * Sets the STL id and the context id of the {@link STLSoap} on the {@link EhrException}
     *
     * @param ehrException
     * @param log
     * @return
     */
    protected EhrException addStlInfoToException(EhrException ehrException, STLSoap log) {
        // A null log leaves the exception unchanged, and the exception itself is always returned,
        // so callers can throw the result directly.
        if (ehrException != null) {
            if (log != null) {
                String stlId = (String) log.getID().value();
                String contextId = (String) log.contextID();

                ehrException.setSTLID(stlId);
                ehrException.setContextID(contextId);
            }
        }

        return ehrException;
    }

    /** true if the session inactivity timeout should be reset else false */
    boolean touchSession = true;

}
