/*
 * Moves a SnapManagerSession through a SOAP header. The handler built with a session marshals it
 * into each outbound message. The handler built without one reads the header of each inbound
 * message into CallContext, for the thread serving the call. The shared JAXB context is built once
 * when the class loads, and a failure there stops the class from loading.
 */
package com.soltevo.dlm.server.soap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.server.CallContext;

/**
 * Carries the client's session in a SOAP header of each call: a client's handler writes the
 * session it was given; the service's handler reads it and makes it the session of the thread that
 * serves the call.
 */
public class SessionHandler implements SOAPHandler<SOAPMessageContext> {

    /**
     * Both sides must use this exact name: it tags the written header and is the only element
     * read.
     */
    public static final QName HEADER = new QName("http://vendor.example/smai/SMO", "snapManagerSession");

    private static final JAXBContext JAXB;

    static {
        try {
            JAXB = JAXBContext.newInstance(SnapManagerSession.class);
        } catch (JAXBException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final SnapManagerSession clientSession;

    /**
     * The service's handler.
     */
    public SessionHandler() {
        this(null);
    }

    /**
     * A client's handler, sending the session.
     */
    public SessionHandler(SnapManagerSession clientSession) {
        this.clientSession = clientSession;
    }

    @Override
    public boolean handleMessage(SOAPMessageContext context) {
        // Each handler acts in one direction only: the client's on outgoing messages, the
        // service's on incoming ones.
        boolean outbound = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
        try {
            SOAPHeader header = context.getMessage().getSOAPHeader();
            if (clientSession != null && outbound) {
                if (header == null) {
                    // A message without a header gets one before marshalling.
                    header = context.getMessage().getSOAPPart().getEnvelope().addHeader();
                }
                // A new marshaller is made per message, because a JAXB context may be shared
                // across threads but its marshallers may not.
                JAXB.createMarshaller().marshal(new JAXBElement<SnapManagerSession>(HEADER, SnapManagerSession.class, clientSession), header);
            } else if (clientSession == null && !outbound) {
                // The session is cleared first, so a call without the header does not keep a
                // session left on this thread by an earlier call.
                CallContext.setSession(null);
                Iterator<?> elements = header == null ? Collections.emptyIterator() : header.getChildElements(HEADER);
                // Only the first matching header element is read.
                if (elements.hasNext()) {
                    CallContext.setSession(JAXB.createUnmarshaller().unmarshal((SOAPHeaderElement) elements.next(), SnapManagerSession.class)
                            .getValue());
                }
            }
        } catch (SOAPException | JAXBException e) {
            // Failures come out as an unchecked exception, since handleMessage cannot declare
            // checked ones.
            throw new IllegalStateException("Cannot carry the session header: " + e.getMessage(), e);
        }
        return true;
    }

    @Override
    public boolean handleFault(SOAPMessageContext context) {
        return true;
    }

    @Override
    public void close(MessageContext context) {
    }

    @Override
    public Set<QName> getHeaders() {
        // Declaring the header lets the runtime treat it as understood when it is marked
        // mustUnderstand.
        return Collections.singleton(HEADER);
    }
}
