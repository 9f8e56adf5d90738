/*
 * Lazily created, process-wide singleton that hands out XmlPullParser instances. buildParser first
 * asks Android's Xml helper for a parser. If that call throws AssertionError, it falls back to the
 * XmlPullParserFactory created along with the singleton. Failures to create the factory or the
 * fallback parser are rethrown as RuntimeException.
 */
package com.adobe.dpspub.engage.android.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParserFactory {
    
    private static PullParserFactory _instance = null;
    private XmlPullParserFactory _factory = null;
    
    private PullParserFactory() {
        try {
            _factory = XmlPullParserFactory.newInstance();
        } catch(XmlPullParserException e) {
            // Factory creation failure surfaces as an unchecked exception from the first
            // getInstance call.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public synchronized static PullParserFactory getInstance() {
        if(_instance == null) {
            _instance = new PullParserFactory();
        }
        return _instance;
    }
    
    public XmlPullParser buildParser() {
        XmlPullParser parser = null;
        try {
            // An AssertionError here is caught so that the factory below can supply the parser
            // instead.
            parser = Xml.newPullParser();
        } catch(AssertionError e) {
            // Swallow, null parser is handled
        }
        
        try {
            // Each call returns a separate parser.
            return parser != null ? parser : _factory.newPullParser();
        } catch(XmlPullParserException e) {
            throw new RuntimeException(e);
        }
    }
}
