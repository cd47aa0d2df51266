/*
 * Lets one thread block until a login response matching a SAML request arrives or a timeout
 * passes. The constructor decodes the Base64 request and keeps the root element's ID attribute;
 * unlock or unexpectedException, called from another thread with the response's InResponseTo
 * value, store the user or the error and wake the waiter only when that value equals the ID.
 * waitForLogin returns in every case, so callers inspect getSpiritUserListener and getThrowable to
 * see how it ended.
 */
package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.xml.reader.XmlReader;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class IdentityAssertionWait {

    private String session = null;
    private String base64_authentication_request = null;
    private String ID = null;

    private long timeout = 0L;
    private Lock lock = null;
    private Condition condition = null;
    private EhrBaseUser listener = null;
    private Throwable exception = null;

    public IdentityAssertionWait(String session, String base64_authentication_request, long timeout) throws SAXException, IOException, ParserConfigurationException {

        this.session = session;
        this.base64_authentication_request = base64_authentication_request;

        setID();

        // Zero or a negative timeout falls back to 60,000 ms.
        if(timeout<=0L) {
            this.timeout = 60000L;
        } else {
            this.timeout = timeout;
        }

        lock= new ReentrantLock();
        condition = lock.newCondition();
    }

    private void setID() throws SAXException, IOException, ParserConfigurationException {

        byte[] xml_data = Base64.decodeBase64(base64_authentication_request);

        XmlReader xr = new XmlReader();
        Document xml = xr.read(xml_data);
        Element root = xml.getDocumentElement();
        // getAttribute returns an empty string when the root element has no ID attribute.
        ID = root.getAttribute("ID");
    }

    public String getSession() {
        return session;
    }

    public EhrBaseUser getSpiritUserListener() {
        return listener;
    }

    public Throwable getThrowable() {
        return exception;
    }

    public void waitForLogin() {
        lock.lock();

        try {
            // await releases the lock while waiting and returns false when the timeout passes
            // without a signal.
            boolean signaled = condition.await(timeout, TimeUnit.MILLISECONDS);

            if(!signaled) {
                // A timeout is turned into an InterruptedException so timeout and a real interrupt
                // share the same cleanup below.
                throw new InterruptedException("condition timed out ! timeout :" + timeout);
            }

        } catch(InterruptedException e) {

            e.printStackTrace();
            // On timeout or interrupt this waiter is removed from the shared queue and the method
            // returns normally with no user set.
            IdentityAssertionWaitQueue.getInstance().remove(this);

        } finally {
            lock.unlock();
        }
    }

    public boolean unlock(String InResponseTo, EhrBaseUser listener) {

        try {
            // A response for another request leaves this waiter untouched and returns false, so
            // callers can offer a response to several waiters in turn.
            if(!ID.equals(InResponseTo)) {
                return false;
            }

            this.listener = listener;

            loginDone();

        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean unexpectedException(String InResponseTo, Throwable exception) {

        try {
            if(!ID.equals(InResponseTo)) {
                return false;
            }

            this.exception = exception;

            // Unlike unlock, the error path removes the waiter from the queue itself before waking
            // it.
            IdentityAssertionWaitQueue.getInstance().remove(this);

            loginDone();

        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void loginDone() {
        // signalAll must be called while holding the lock tied to the condition.
        lock.lock();

        try {
            condition.signalAll();

        } finally {
            lock.unlock();
        }
    }
}
