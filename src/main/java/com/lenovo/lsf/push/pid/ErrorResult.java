/*
 * Turns an XML error body into a read-only result object. Only the static parse method can build
 * one, because the constructor is private. It walks the document with a namespace-aware pull
 * parser, and inside each Error element it copies the text of the Code, Timestamp, Message,
 * Detail, Source and URL children, matching tag names without regard to case. Tags that are absent
 * leave their fields null. Parser and I/O errors are printed, and the object filled so far is
 * still returned.
 */
package com.lenovo.lsf.push.pid;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ErrorResult {
    
    private String code = null;
    private String timeStamp = null;
    private String message = null;
    private String detail = null;
    private String source = null;
    private String url = null;
    
    /**
     * Known values that callers can compare with getCode(); nothing in this class reads them.
     */
    public static final String ERROR_CODE_REQUEST_FORBIDDEN = "USS-0123";
    
    public static final String ERROR_CODE_INVALID_PARAMETER = "USS-0135";
    
    public static final String ERROR_CODE_INVALID_REALM = "USS-0121";
    
    public static final String ERROR_CODE_INVALID_TGT = "USS-0120";
    
    public static final String ERROR_CODE_INVALID_PASSWORD = "USS-0161";
    
    public static final String ERROR_CODE_INVALID_PID = "USS-0162";
    
    public static final String ERROR_CODE_PID_DISABLED = "USS-0163";
    
    private ErrorResult() {
    }

    public String getCode() {
        return code;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }
    
    /**
     * Example: "<error><code>A</code><message>m</message></error>" gives code "A" and message "m",
     * and the other four fields stay null. If the input holds several Error elements, a later one
     * overwrites the values copied from an earlier one.
     */
    public static ErrorResult parse (String xml) {
        ErrorResult er = new ErrorResult();

        Reader reader = new StringReader(xml);

        XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xp = factory.newPullParser();
            int eventType = 0;
            xp.setInput(reader);
            eventType = xp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xp.getName();
                    if(tagName.equalsIgnoreCase("Error")){
                        while (true) {
                            // The closing-tag check comes before the advance. On the first pass
                            // the parser still sits on the Error start tag, so the loop steps
                            // forward before it reads any children.
                            if((eventType == XmlPullParser.END_TAG) && (xp.getName().equalsIgnoreCase("Error"))){
                                break;
                            }
                            eventType = xp.next();
                            if(eventType == XmlPullParser.START_TAG){
                                tagName = xp.getName();
                                if(tagName.equalsIgnoreCase("Code")){
                                    // nextText leaves the parser on the child's end tag, so the
                                    // next call to next() moves past that child.
                                    er.code = xp.nextText();
                                }else if(tagName.equalsIgnoreCase("Timestamp")){
                                    er.timeStamp = xp.nextText(); 
                                }else if(tagName.equalsIgnoreCase("Message")){
                                    er.message = xp.nextText();
                                }else if(tagName.equalsIgnoreCase("Detail")){
                                    er.detail = xp.nextText();
                                }else if(tagName.equalsIgnoreCase("Source")){
                                    er.source = xp.nextText();
                                }else if(tagName.equalsIgnoreCase("URL")){
                                    er.url = xp.nextText();
                                }
                            }
                        }
                    }
                }
                // After the inner loop stops on the Error end tag, this call steps past it and the
                // outer scan goes on.
                eventType = xp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        
        return er;
    }
}
