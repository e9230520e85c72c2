package com.lordeTia.ws.unmarshaller;

import com.lordeTia.ws.unmarshaller.data.UnmarshallerData;

import java.io.IOException;

import org.springframework.ws.WebServiceMessage;

/**
 * A strategy that turns a web service answer into an object of the types it supports.
 */
public interface SncUnmarshaller<T> {

    boolean supports(Class<?> classType);

    T unmarshal(WebServiceMessage message, UnmarshallerData unmarshallerData) throws IOException;
}
