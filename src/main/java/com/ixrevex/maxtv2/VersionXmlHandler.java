/*
 * A SAX handler that records text by element: the text inside "string" elements becomes version
 * and the text inside "path" elements becomes path. A later element of the same name overwrites
 * the earlier value.
 */
package com.ixrevex.maxtv2;

import android.util.Log;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class VersionXmlHandler extends DefaultHandler {
  private String version;
  private String path;
  private String currentElement;

  public String getPath() {
    return path;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public void characters(char[] ch, int start, int length) {
    // Whitespace between tags is dropped, because endElement clears currentElement.
    String content = new String(ch,start,length);
    if("string".equals(currentElement))
    {
      version = content;
    }
    if("path".equals(currentElement))
    {
      path = content;
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) {
    currentElement = null;
  }

  @Override
  public void startDocument() {
    Log.d("VesionXMLContent", "startDocument");
    // After any parse version is at least an empty string, while path stays null if no path
    // element appears.
    version = new String();
  }

  @Override
  public void startElement(String uri, String localName, String qName,Attributes attributes) {
    // Holds the local name, which VersionXmlParser's namespace-aware factory provides.
    currentElement = localName;
    if("path".equals(currentElement))
    {
    }
  }

  // External entities are never loaded
  @Override
  public InputSource resolveEntity(String publicId, String systemId) {
    // Each external entity resolves to empty text.
    return new InputSource(new StringReader(""));
  }
}
