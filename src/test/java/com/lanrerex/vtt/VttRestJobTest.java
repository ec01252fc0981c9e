package com.lanrerex.vtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import standin.rest.VttRestStandIn;

/**
 * Replies of the REST stand-in, read the way VttService.parseResponse reads a saved body (through
 * ServerXmlHandler). The send through RestService and the state machine need CM_App (pending).
 */
public class VttRestJobTest {
    private static final String MDN = "5551234567";
    private VttRestStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new VttRestStandIn();
        server.addPlan(new VttRestStandIn.Plan(11, "Basic", "1.99", 1));
        server.addPlan(new VttRestStandIn.Plan(12, "Unlimited", "4.99", 2));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private VttService parse(String method, String resource, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + resource).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        byte[] body;
        try (InputStream in = c.getInputStream()) {
            body = in.readAllBytes();
        }
        VttService service = new VttService();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setFeature("http://xml.org/sax/features/namespaces", true);
        reader.setContentHandler(new ServerXmlHandler(service).contentHandler);
        reader.parse(new InputSource(new ByteArrayInputStream(body)));
        return service;
    }

    @Test
    public void plansAreFetchedAndParsed() throws Exception {
        VttService service = parse("GET", MDN + "/plans/", null);
        assertEquals(2, service.incomingPlans.size());
        VttPlan second = (VttPlan) service.incomingPlans.elementAt(1);
        assertEquals(12, second.planCode);
        assertEquals("Unlimited", second.planName);
    }

    @Test
    public void unpaidSubscribeStaysInactiveAndSaysWhy() throws Exception {
        VttService service = parse("POST", MDN + "/subscribe/", "planCode=11&email=a%40b.example&fromName=Ann");
        assertEquals(0, service.subscription.statusCode);
        assertEquals("402", service.subscription.errorCode);
        assertTrue(service.subscription.errorDescription.contains("payment required"));
    }

    @Test
    public void testSetPaidSubscriberShowsActive() throws Exception {
        server.setPaid(MDN, 12, System.currentTimeMillis() / 1000 + 3600);
        VttService service = parse("GET", MDN + "/subscription", null);
        assertEquals(1, service.subscription.statusCode);
        assertEquals(12, service.activePlan.planCode);
    }

    @Test
    public void preferencesRoundTrip() throws Exception {
        parse("POST", MDN + "/preferences/", "archiveMode=2&email=a%40b.example&fromName=Ann&lang=es");
        VttService service = parse("GET", MDN + "/preferences/", null);
        assertEquals(2, service.connectionInfo.typeCode);
        assertEquals("Ann", service.connectionInfo.value);
    }
}
