/*
 * Unmarshals a web service message through the marshaller injected as sncMarshaller. supports
 * accepts Object as well as every class that marshaller accepts, so this strategy can answer any
 * request for a plain Object. unmarshal ignores the UnmarshallerData it is given and returns what
 * the marshaller reads from the message payload.
 */
package com.lordeTia.ws.unmarshaller;

import com.lordeTia.ws.unmarshaller.data.UnmarshallerData;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Component;
import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.support.MarshallingUtils;

/**
 * The fallback strategy, asked last: unmarshals through "sncMarshaller" every type it supports,
 * and Object.
 */
@Component
@Order(Ordered.LOWEST_PRECEDENCE)
public class DefaultSncUnmarshaller implements SncUnmarshaller<Object> {

    private final Unmarshaller unmarshaller;

    public DefaultSncUnmarshaller(@Qualifier("sncMarshaller") Unmarshaller unmarshaller) {
        this.unmarshaller = unmarshaller;
    }

    @Override
    public boolean supports(Class<?> classType) {
        return classType == Object.class || unmarshaller.supports(classType);
    }

    @Override
    public Object unmarshal(WebServiceMessage message, UnmarshallerData unmarshallerData) throws IOException {
        // The returned object's type is whatever the marshaller maps the payload to.
        return MarshallingUtils.unmarshal(unmarshaller, message);
    }
}
