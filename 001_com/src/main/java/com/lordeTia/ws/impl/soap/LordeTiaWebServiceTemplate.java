/*
 * Sends marshalled SOAP requests through Spring's WebServiceTemplate, but picks the response
 * unmarshaller from an injected list of SncUnmarshaller strategies instead of the template's own
 * unmarshaller. The three-argument call is routed to the typed overload. That overload marshals
 * the payload with the configured marshaller in a request callback. Its response callback hands
 * the message to the first strategy whose supports check accepts the requested class. The message
 * sender and marshaller are wired by qualified bean names through the overridden setters.
 */
package com.lordeTia.ws.impl.soap;

import com.lordeTia.ws.SncWebServiceException;
import com.lordeTia.ws.unmarshaller.SncUnmarshaller;
import com.lordeTia.ws.unmarshaller.data.UnmarshallerData;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.oxm.Marshaller;
import org.springframework.stereotype.Component;
import org.springframework.ws.client.core.WebServiceMessageCallback;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.support.MarshallingUtils;
import org.springframework.ws.transport.WebServiceMessageSender;

/**
 * LordeTia wrapper for Spring default web service template.
 * <p>It may be directly used but under the hood it uses a set of unmarshalling strategies.
 *
 * @see SncUnmarshaller
 */
@Component
public class LordeTiaWebServiceTemplate extends WebServiceTemplate {
    /**
     * getUnmarshaller scans this list in order, so when several strategies support a class, the
     * earliest one wins.
     */
    @Autowired
    private List<SncUnmarshaller<?>> unmarshallers;

    /**
     * Sends the payload and unmarshals the response through the registered {@link SncUnmarshaller} strategies.
     */
    @Override
    public Object marshalSendAndReceive(String uri, Object requestPayload, WebServiceMessageCallback requestCallback){
        // With Object.class as the target type, some strategy must support Object; otherwise every
        // call through this overload fails with SncWebServiceException. The unmarshaller data
        // passed on is null.
        return marshalSendAndReceive(uri, requestPayload, requestCallback, Object.class, null);
    }

    public <T> T marshalSendAndReceive(String uri,
                                       final Object requestPayload,
                                       final WebServiceMessageCallback requestCallback,
                                       final Class<T> classType,
                                       final UnmarshallerData unmarshallerData) {
        return sendAndReceive(uri,
            request -> {
                if (requestPayload != null) {
                    Marshaller marshaller = getMarshaller();
                    if (marshaller == null) {
                        throw new IllegalStateException("No marshaller registered. Check configuration of WebServiceTemplate.");
                    }
                    MarshallingUtils.marshal(marshaller, requestPayload, request);
                    // The caller's callback runs after marshalling, so it sees, and may change, a
                    // message that already carries the payload.
                    if (requestCallback != null) {
                        requestCallback.doWithMessage(request);
                    }
                }
            },
            response -> {
                // A null class type skips unmarshalling and returns null without consulting any
                // strategy.
                if (classType == null) return null;
                return getUnmarshaller(classType).unmarshal(response, unmarshallerData);
            });
    }

    private <T> SncUnmarshaller<T> getUnmarshaller(Class<T> classType) {
        for(SncUnmarshaller<?> unmarshaller : unmarshallers) {
            if (unmarshaller.supports(classType)) {
                logger.debug("Found unmarshalling strategy"+unmarshaller.getClass());
                return (SncUnmarshaller<T>) unmarshaller;
            }
        }
        logger.error("No unmarshaller for " + classType + " found.");
        // Thrown inside the response callback, so it propagates out of marshalSendAndReceive to
        // the caller.
        throw new SncWebServiceException("No unmarshaller suits incoming object " + classType);
    }

    @Autowired
    @Qualifier("embeddedHttpMessageSender")
    @Override
    public void setMessageSender(WebServiceMessageSender messageSender){
        super.setMessageSender(messageSender);
    }

    @Override
    @Autowired
    @Qualifier("sncMarshaller")
    public void setMarshaller(Marshaller marshaller){
        super.setMarshaller(marshaller);
    }
}
