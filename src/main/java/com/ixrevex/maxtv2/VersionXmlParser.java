/*
 * Parses a version XML source with VersionXmlHandler and joins the results as "version,path".
 * Callers split the result on the comma. Version 1.2.3 with path p gives "1.2.3,p", and a missing
 * path element gives "1.2.3,null". Parse and I/O exceptions propagate; fetchXml catches them.
 */
package com.ixrevex.maxtv2;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VersionXmlParser {
  public static String parseVersionXml(InputSource inputStream) throws IOException, ParserConfigurationException , SAXException {        
    SAXParserFactory parserFactory = SAXParserFactory.newInstance();     
    // SAX fills localName reliably only when namespace awareness is on, and the handler matches on
    // localName.
    parserFactory.setNamespaceAware(true);
    SAXParser parser = parserFactory.newSAXParser(); 
    VersionXmlHandler handler = new VersionXmlHandler();      
    parser.parse(inputStream, handler);           
    String version = handler.getVersion();
    String path = handler.getPath();
    StringBuilder sb = new StringBuilder();
    sb.append(version).append(",").append(path);
    return sb.toString();
  }
}
