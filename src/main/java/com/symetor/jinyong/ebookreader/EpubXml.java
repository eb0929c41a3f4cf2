package com.symetor.jinyong.ebookreader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EpubXml {
	public String docTitle;
	public String[] navLabel;
	public String[] src;
	public void epubXmlIndex(String src){
        try {
        	
        	URL url = null;
    		InputStream is = null;
    		if(src.startsWith("file://")){
    			String[] temp = src.split("file://");
    			is = new FileInputStream(temp[1]);
        	} else {
            	url = new URL(src);
            	is = url.openStream();
        	}
        	
            
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 不解析外部實體
            try {
                // These feature names may be unknown to the platform parser; setFeature then
                // throws and the catch lets parsing go on with the other settings.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document doc = docBuilder.parse(new InputSource(is));
            // Merging adjacent text nodes lets item(0) below hold a label's whole text.
            doc.getDocumentElement().normalize();
            NodeList ncxList = doc.getElementsByTagName("ncx");
            NodeList docTitleList = null;
            NodeList navMapList = null;
             if (ncxList.getLength() > 0) {
              Element ncxElement = (Element) ncxList.item(0);
              docTitleList = ncxElement.getElementsByTagName("docTitle");
              navMapList =  ncxElement.getElementsByTagName("navMap");
            }
            // docTitle
            
            for (int i = 0; i < docTitleList.getLength(); i++) {
              Element docTitleList2 = (Element) docTitleList.item(i);
              NodeList textList = docTitleList2.getElementsByTagName("text");
              Element docTitleList3 = (Element) textList.item(0);
              NodeList textList2 = docTitleList3.getChildNodes();
              docTitle = textList2.item(0).getNodeValue();
            }
            // navMap
                for (int j = 0; j < navMapList.getLength(); j++) {
                  Element navMapElement = (Element) navMapList.item(0);
                  NodeList navPoints = navMapElement.getElementsByTagName("navPoint");
                  // Sized by every navPoint descendant, nested ones included, so navLabel[j2]
                  // lines up with document order.
                  navLabel =  new String[navPoints.getLength()];
                  // this.src is the field, not the path parameter; it is given the same length as
                  // navLabel.
                  this.src =  new String[navPoints.getLength()];
                  for (int j2 = 0; j2 < navPoints.getLength(); j2++) {
                	  Element navPoint = (Element) navPoints.item(j2);
                	  NodeList navLabels = navPoint.getElementsByTagName("navLabel");
                	  
                	  // This search also descends into nested navPoints; the navPoint's own label
                	  // comes first, and the nested ones are not taken.
                	  for (int j3 = 0; j3 < navLabels.getLength(); j3++) {
                		  
                		  Element navLabel2 = (Element) navLabels.item(j3);
    		              NodeList labelTexts = navLabel2.getElementsByTagName("text"); 
    		              Element labelText = (Element) labelTexts.item(0);
    		              NodeList navLabelCh = labelText.getChildNodes();
    		              navLabel[j2] = navLabelCh.item(0).getNodeValue();
    		              break;
                	    }
                  }
                } 
  
        } catch (Exception e) {
            // Reached also when no ncx element exists, since both lists then stay null.
            System.out.println("XML Pasing Excpetion = " + e);
        }
	}
}
