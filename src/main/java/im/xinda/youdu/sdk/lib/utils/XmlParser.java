/*
 * Runs a SAX parse of a local XML file, passing each event to the caller's handler.
 */
package im.xinda.youdu.sdk.lib.utils;

import im.xinda.youdu.sdk.lib.log.Logger;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {
    /**
     * Scheme prefix added to plain paths so the SAX parser receives a URI.
     */
    public static String FILE_HEADER = "file://";

    public static boolean parserXml(String xmlPath, DefaultHandler handler) {
        if (!xmlPath.startsWith(FILE_HEADER))
            xmlPath = FILE_HEADER + xmlPath;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            parser.parse(xmlPath, handler);
            return true;
        } catch (SAXException e) {
            Logger.error(e);
        } catch (ParserConfigurationException e) {
            Logger.error(e);
        } catch (IOException e) {
            Logger.error(e);
        }
        return false;
    }
}
