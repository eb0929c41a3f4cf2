/*
 * Parses small XML documents fetched from a URL and returns their contents as arrays. It handles
 * four kinds of document: a book's flow name plus per-file clickable link rectangles, a list of
 * file names, four view-geometry integers from a dict, and whether a dict has an isEncrypt key.
 * All results live in static fields shared by every caller. Each method overwrites nodeList and
 * index_count, so only the most recent call's values remain. Any parse or lookup failure is caught
 * and printed, and the method then returns null (false for the encryption check).
 */
package com.symetor.jinyong.ebookreader;

import android.content.Context;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class xml_reader{
	Context xmlContext;
	public String test;
	/**
	 * For each file, the url attribute of each link, indexed like index_name.
	 */
	public static String[][] url_str=null;
	public static int index_count = 0 ;
	public static String flowname;
	/**
	 * Indexed [file][link][left, top, right, bottom]; a -1 left value marks an unused link slot.
	 */
	public static float index_name[][][]=null;
	public static String filename[]=null;
	public static String indexname[]=null;
	public static String dict[]=null;
	public static String key[]=null;
	public static NodeList nodeList=null;
	public xml_reader(Context context)
	{
		this.xmlContext = context;

	}
	

	/**
	 * Reads the flow name and, for the i-th file element under index, the link elements inside the
	 * map(i+1) element, turning each into a rectangle and a URL.
	 */
	public static float[][][] index_xml(String xmlurl){
		try {
			URL url = new URL(xmlurl);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();            
			Document doc = db.parse(new InputSource(url.openStream()));
			doc.getDocumentElement().normalize();
			//Flow Name
			NodeList flowList = doc.getElementsByTagName("flow");
			// Takes the text of the first child of the first flow element as the flow name. If
			// there is no flow element, the previous value of flowname is kept.
			if(flowList.getLength()>0)
			{
				Element rootElement = (Element) flowList.item(0);
				NodeList childNodes = rootElement.getChildNodes();
				if(childNodes.getLength()>0)
				{
					flowname = childNodes.item(0).getNodeValue();
				}
			}
			//Index Name
			nodeList = doc.getElementsByTagName("index");
			NodeList rootnode =null;  
			Element indexElement = null;
			if(nodeList.getLength()>0)
			{ 
				indexElement = (Element) nodeList.item(0);
				rootnode =indexElement.getElementsByTagName("file");
			}
			// If there is no index element, rootnode is still null here, and the exception handler
			// sets index_name to null.
			indexname = new String[rootnode.getLength()];
			index_count = rootnode.getLength();
			for(int i=0;i<rootnode.getLength();i++)
			{
				Element nameElement = (Element) rootnode.item(i);
				NodeList childNodes = nameElement.getChildNodes();
				if(childNodes.getLength()>0)
				{  
					indexname[i]=childNodes.item(0).getNodeValue();
				}
				NodeList url_str_node = indexElement.getElementsByTagName("map"+(i+1));
				Element rootElement = (Element) url_str_node.item(0);
				NodeList hreflist = rootElement.getElementsByTagName("link");
				String[] hrefarray=new String[hreflist.getLength()];
				// Both tables are allocated once, while handling the first file, with room for 150
				// links per file. A file with more links throws an index error, and the handler
				// then returns null.
				if(i==0){
					index_name = new float[index_count][150][4];//150 is max 
					for(int j =0; j < index_name.length; j++)
					{
						for (int k = 0; k < index_name[j].length; k++)
						{
							index_name[j][k][0] = -1;// -1 表示此位置沒有連結
						}
					}
					url_str = new String[index_count][150];
				}
				for (int k2=0; k2<hreflist.getLength(); k2++)
				{
					Element urlElement = (Element) hreflist.item(k2);
					NodeList childNodes2 = urlElement.getChildNodes();

					// Width and height are turned into right and bottom edges. For example,
					// left=10, top=20, width=30 and height=40 are stored as 10, 20, 40 and 60.
					index_name[i][k2][0] = Integer.parseInt(urlElement.getAttribute("left"));
					index_name[i][k2][1] = Integer.parseInt(urlElement.getAttribute("top"));
					index_name[i][k2][2] = index_name[i][k2][0] + Integer.parseInt(urlElement.getAttribute("width"));
					index_name[i][k2][3] = index_name[i][k2][1] + Integer.parseInt(urlElement.getAttribute("height"));
					url_str[i][k2] = urlElement.getAttribute("url");
				}
			}		
			}
		catch (Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
			index_name = null; // no index, not an earlier book's
		}
		// This is the array built by this call, or null after any failure.
		return index_name;
	}
	
	//讀取filename的xml
	public static String[] files_xml(String xmlurl)
	{
		// Collects the text of each file element under the first files element. With no files
		// element the method returns null through the exception handler.
		try {
			URL url=new URL(xmlurl);
			DocumentBuilderFactory  dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();            
			Document doc = db.parse(new InputSource(url.openStream()));
			doc.getDocumentElement().normalize();
			//FileName
			nodeList = doc.getElementsByTagName("files");
			NodeList rootnode =null;
			if(nodeList.getLength()>0)
			{ 
				Element rootElement = (Element) nodeList.item(0);
				rootnode =rootElement.getElementsByTagName("file");
			}
			filename = new String[rootnode.getLength()];
			index_count = rootnode.getLength();
			for(int i=0;i<rootnode.getLength();i++)
			{
				Element nameElement = (Element) rootnode.item(i);
				NodeList childNodes = nameElement.getChildNodes();
				filename[i]=childNodes.item(0).getNodeValue();
			}
		} catch (Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
			filename = null; // no files, not an earlier book's
		}
		return filename;
	}
	
	
	/**
	 * Reads a plist-style dict and returns its integers reordered as x, y, width and height.
	 */
	public static String[] book_xml(String xmlurl)
	{
		try {
				URL url=new URL(xmlurl);
				DocumentBuilderFactory  dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();            
		   		Document doc = db.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();
                
					
                //取dict(value)
                nodeList = doc.getElementsByTagName("dict");
				NodeList rootnode = null,keyNode = null;
				if(nodeList.getLength()>0)
				{ 
					Element rootElement = (Element) nodeList.item(0);
					rootnode = rootElement.getElementsByTagName("integer");
					keyNode =  rootElement.getElementsByTagName("key");
				}
				// The i-th integer element is paired with the i-th key element, so the two must
				// appear in the same order.
				dict = new String[rootnode.getLength()];
				index_count = rootnode.getLength();
				for(int i=0; i<rootnode.getLength(); i++)
				{
					Element nameElement = (Element) rootnode.item(i);
					NodeList childNodes = nameElement.getChildNodes();
					dict[i]=childNodes.item(0).getNodeValue();
				}	
				
				//取key
				key = new String[keyNode.getLength()];
				for(int i=0; i<keyNode.getLength(); i++)
				{
					Element nameElement = (Element) keyNode.item(i);
					NodeList childNodes = nameElement.getChildNodes();
					key[i]=childNodes.item(0).getNodeValue();
				}				
				
				//將取出來的資料再重新排整
				String tempDict[] = new String[dict.length];
				// With keys wv_x, wv_y, wv_width and wv_height holding 5, 10, 300 and 400 in any
				// order, the result is [5, 10, 300, 400]. With three keys or fewer nothing is
				// copied and every entry stays null.
				if(key != null && key.length > 3)
				{
					for(int i=0; i<key.length; i++)
					{
						if( key[i].equals("wv_height") )
							tempDict[3] = dict[i]; 
						else if( key[i].equals("wv_width") )
							tempDict[2] = dict[i];
						else if( key[i].equals("wv_x") )
							tempDict[0] = dict[i];
						else if( key[i].equals("wv_y") )
							tempDict[1] = dict[i];
					}
				}
				dict = tempDict;
		}
		catch (Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
			dict = null; // no settings, not an earlier book's
		}
		return dict;
	}
	
	/**
	 * Returns true if any key text in the first dict equals isEncrypt. A failure after a match
	 * still returns true.
	 */
	public static boolean encrypt_book_xml(String xmlurl)
	{
		boolean flag = false;
		try {
				URL url=new URL(xmlurl);
				DocumentBuilderFactory  dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();            
		   		Document doc = db.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();

                nodeList = doc.getElementsByTagName("dict");
				NodeList rootnode = null;
				if(nodeList.getLength()>0)
				{
					Element rootElement = (Element) nodeList.item(0);
					rootnode = rootElement.getElementsByTagName("key");
				}
				index_count = rootnode.getLength();
				for(int i=0; i<rootnode.getLength(); i++)
				{
					Element nameElement = (Element) rootnode.item(i);
					NodeList childNodes = nameElement.getChildNodes();
					String nodeValue = childNodes.item(0).getNodeValue();
					if(nodeValue.equals("isEncrypt"))
						flag = true;
				}	
		}
		catch (Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
		}
		return flag;
	}
}
