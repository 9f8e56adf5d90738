package com.adobe.dpspub.engage.android.utils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shared helpers for the pull parsers. They are static because the subclasses call them from
 * static parse methods as well as from instance methods.
 */
public class BaseXmlParser
{
    /**
     * Builds a new parser from PullParserFactory and sets the stream as its input. The encoding
     * is detected from the document. The parser is positioned before the first event.
     */
    protected static XmlPullParser createParser(InputStream in) throws XmlPullParserException
    {
        XmlPullParser parser = PullParserFactory.getInstance().buildParser();
        parser.setInput(in, null);
        return parser;
    }

    /**
     * Consumes the current element whole. Called at its START_TAG; returns with the parser at the
     * matching END_TAG, so the caller's next() moves past the element.
     */
    protected static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        int depth = 1;
        while (depth != 0)
        {
            switch (parser.next())
            {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the text of the element whose START_TAG is current. When the next event is text, it
     * returns that text (untrimmed) and leaves the parser at the next tag, which for a leaf
     * element is its END_TAG. Otherwise it returns "" instead of failing and leaves the parser
     * where next() stopped: at the element's END_TAG when it is empty, or at the START_TAG of its
     * first child. Whitespace between child elements is text, so a group element with indented
     * children gives whitespace and stops at the first child's START_TAG.
     */
    protected static String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
}
