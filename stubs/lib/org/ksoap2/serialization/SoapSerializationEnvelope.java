/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2-android library
 * (no registry here serves it): writes the method's SoapObject as the SOAP body, reads the
 * response element back into bodyIn, and getResponse() gives its first property (a .NET
 * service's <MethodResult> text). A SOAP Fault is thrown as an IOException.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: the method's parameters are written in the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The result text, or null when the response carries none. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		// This always gives the first property as a String. ksoap2 wraps the text in a
		// SoapPrimitive and returns a Vector of all properties when there are several.
		return body == null || body.values.isEmpty() ? null : body.values.get(0);
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject method = (SoapObject) bodyOut;
		if (dotNet) {
			writer.setPrefix("", method.namespace);
		} else {
			writer.setPrefix("n0", method.namespace);
		}
		writer.startTag(method.namespace, method.name);
		String ns = dotNet ? method.namespace : "";
		for (int i = 0; i < method.names.size(); i++) {
			Object value = method.values.get(i);
			writer.startTag(ns, method.names.get(i));
			if (value == null) {
				writer.attribute(XSI, "nil", "true");
			} else {
				writer.text(value.toString());
			}
			writer.endTag(ns, method.names.get(i));
		}
		writer.endTag(method.namespace, method.name);
	}

	/** <XxxResponse><XxxResult>text</XxxResult></XxxResponse> becomes a SoapObject "XxxResponse". */
	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
			String fault = "SOAP Fault";
			while (!(parser.next() == XmlPullParser.END_TAG && "Fault".equals(parser.getName()))) {
				if (parser.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(parser.getName())) {
					fault = parser.nextText();
				}
			}
			throw new IOException(fault);
		}
		SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			// A result element that has child elements makes nextText throw here, whereas ksoap2
			// reads it into a nested SoapObject.
			response.addProperty(name, parser.nextText());
		}
		bodyIn = response;
	}
}
