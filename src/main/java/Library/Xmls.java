package Library;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers that report errors through a buffer which is cleared at the start of each call.
 */
public class Xmls {

	public static Document XMLfromString(String vlstrXml, StringBuilder rfstrError) {
		rfstrError.delete(0, rfstrError.length());
		Document lcclsDoc = null;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// No resolver entidades externas (si el parser lo admite)
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception er) { }
		 
        try {
			DocumentBuilder lcclsDocumentBuilder = dbf.newDocumentBuilder();
			InputSource lcclsInputSource = new InputSource();
            lcclsInputSource.setCharacterStream(new StringReader(vlstrXml));
            lcclsDoc = lcclsDocumentBuilder.parse(lcclsInputSource);
            
		} catch (Exception er) {
			rfstrError.append("Error " + er.toString());
		} 
        
        return lcclsDoc;
	}
	
	/**
	 * Returns the text of each direct child of the document's root element. Whitespace text nodes
	 * between elements are included as entries, and a null or empty document gives an empty list.
	 */
	public static ArrayList<String> XmlToArray(Document vlclsDoc, StringBuilder rfstrError ) {
		rfstrError.delete(0, rfstrError.length());
		ArrayList<String> lcclsResp = new ArrayList<String>();
		
		try {
			if (vlclsDoc == null || !vlclsDoc.hasChildNodes()) return lcclsResp;
			
			Node lcclsRoot = vlclsDoc.getDocumentElement();
			if (!lcclsRoot.hasChildNodes()) return lcclsResp;
			
			NodeList lcclsNodeList = lcclsRoot.getChildNodes();
			
			for (int lcintI = 0; lcintI < lcclsNodeList.getLength(); lcintI++) {
				Node lcclsNode = lcclsNodeList.item(lcintI);				
				lcclsResp.add(lcclsNode.getTextContent());
			}
					
		} catch (Exception er) {
			rfstrError.append("Error " + er.toString());
		} 

		return lcclsResp;
	}
	
}
