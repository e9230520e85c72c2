/*
 * Tests the web service template against a MockWebServiceServer. Its first message sender must be
 * the embeddedHttpMessageSender bean. Expectations are used in order, one per call, and verify
 * checks that all three were used. A JAXB Echo is marshalled to the ping payload, and the pong
 * reply is unmarshalled back. The five-argument call with a null request sends an empty payload
 * and returns null. Asking for String.class as the response type raises SncWebServiceException.
 */
package com.lordeTia.ws;

import static com.lordeTia.TestApplication.context;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.ws.test.client.RequestMatchers.payload;
import static org.springframework.ws.test.client.ResponseCreators.withPayload;

import com.lordeTia.ws.impl.soap.LordeTiaWebServiceTemplate;

import jakarta.xml.bind.annotation.XmlRootElement;

import javax.xml.transform.Source;

import org.junit.jupiter.api.Test;
import org.springframework.ws.test.client.MockWebServiceServer;
import org.springframework.xml.transform.StringSource;

class LordeTiaWebServiceTemplateTest {

    private static final String URI = "http://localhost:8080/ws";

    /**
     * JAXB derives the root element name echo from the class name, in the urn:lordeTia namespace,
     * which matches the XML built by echo().
     */
    @XmlRootElement(namespace = "urn:lordeTia")
    public static class Echo {
        public String text;
    }

    private static Source echo(String text) {
        // The text is inserted without escaping. The test only passes plain words.
        return new StringSource("<ns2:echo xmlns:ns2=\"urn:lordeTia\"><text>" + text + "</text></ns2:echo>");
    }

    @Test
    void marshalsSendsAndUnmarshalsThroughTheFirstSupportingStrategy() {
        LordeTiaWebServiceTemplate template = context().getBean(LordeTiaWebServiceTemplate.class);
        assertSame(context().getBean("embeddedHttpMessageSender"), template.getMessageSenders()[0]);
        MockWebServiceServer server = MockWebServiceServer.createServer(template);
        server.expect(payload(echo("ping"))).andRespond(withPayload(echo("pong")));
        server.expect((uri, request) -> assertNull(request.getPayloadSource())).andRespond(withPayload(echo("pong")));
        server.expect(payload(echo("ping"))).andRespond(withPayload(echo("pong")));

        Echo request = new Echo();
        request.text = "ping";
        assertEquals("pong", ((Echo) template.marshalSendAndReceive(URI, request, null)).text);
        assertNull(template.marshalSendAndReceive(URI, null, null, null, null));
        assertThrows(SncWebServiceException.class, () -> template.marshalSendAndReceive(URI, request, null, String.class, null));
        server.verify();
    }
}
