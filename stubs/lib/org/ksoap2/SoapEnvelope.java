/*
 * Stand-in for org.ksoap2.SoapEnvelope of the ksoap2-android library (no registry here serves it):
 * only the members RequestNetworkData uses, and the SOAP 1.1 envelope around the body that
 * HttpTransportSE writes and reads.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapEnvelope {

	/** SOAP 1.1 */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public int version;
	/** The parsed response body: a SoapObject named after the method's response element. */
	public Object bodyIn;
	/** The request body: the method's SoapObject. */
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("i", XSI);
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		// An empty Header element is written on every call, and this stub has no headerOut.
		// ksoap2's SoapEnvelope writes a Header only when headerOut is set.
		writer.startTag(ENV, "Header");
		writer.endTag(ENV, "Header");
		writer.startTag(ENV, "Body");
		writeBody(writer);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	/** Reads the response up to its Body and hands the Body's content to parseBody. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
					&& "Body".equals(parser.getName())) {
				parseBody(parser);
				return;
			}
		}
		throw new XmlPullParserException("no SOAP Body in the response");
	}

	protected void writeBody(XmlSerializer writer) throws IOException {
	}

	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
	}
}
