package es.raldetec.amplus.data.Serializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds a tree of SerializedNode by pushing and popping child lists on a stack, and writes the
 * tree as XML or JSON or rebuilds it from either format.
 */
public class Serializer {
	
	SerializedNode mData;
	
	ArrayList<SerializedNode> mCurrentList;
	SerializedNode mPrev;
	SerializedNode mCurrent;
	
	Stack<ArrayList<SerializedNode>> mStack;
	
	public Serializer() 
	{
		clearData();
	}
	
	public void initData(String name)
	{
		// Pushes the current node's list. With a non-empty name it also adds a named node and
		// pushes that node's list, so two levels are pushed.
		newList();
		if(!(name).equals("")){
			newNode();
			mCurrent.name = name; 
			newList();
		}
	}
	
	public void initData(String name, boolean isXML)
	{
		initData(name);
		// When the name is empty no node is added, so the flag lands on whatever node was already
		// current.
		mCurrent.xml = isXML;
	}
	
	public void setData(SerializedNode node)
	{
		mData = node;
	}
	
	public void clearData()
	{
		mData = new SerializedNode();
		
		mCurrentList = new ArrayList<SerializedNode>();
		mCurrent = mData;
		mStack = new Stack<ArrayList<SerializedNode>>();
	}
	
	public void addProperty(String name, String value)
	{
		newNode();
		mCurrent.name = name;
		mCurrent.value = value;
	}
	
	public void addProperty(String name, String value, boolean isXML)
	{
		addProperty(name, value);
		mCurrent.xml = isXML;
	}
	
	public void addAttribute(String key, String value)
	{
		mCurrent.attrs.add(new SerializerAttribute(key, value));
	}
	
	public void setNamespace(String namespace)
	{
		mCurrent.namespace = namespace;
	}
	
	/**
	 * Pops one list, or two when ignoreInnerListAND is true, to match initData with a non-empty
	 * name, which pushes two. Popping an empty stack throws EmptyStackException. When lists
	 * remain, the last node of the new top list becomes current again, so later attributes go to
	 * it.
	 */
	public void endData(boolean ignoreInnerListAND)
	{
		mStack.pop();
		if(ignoreInnerListAND){
			mStack.pop();
		}
		if(mStack.size()>0){
			mCurrentList = mStack.peek();
			mCurrent = mCurrentList.get(mCurrentList.size()-1);
		}
	}
	
	public ArrayList<SerializedNode> getPropertyList()
	{
		// The first top-level node is taken as the root wrapper, and its children are returned as
		// the properties.
		if(mData.list.size()>0)
			return mData.list.get(0).list;
		else
			return new ArrayList<Serializer.SerializedNode>();
	}
	
	public String toXML()
	{
		StringBuilder xml = new StringBuilder();
		if(mData!=null && mData.list.size()>0)
		{
			parseListXML(xml, mData);
		}
		return xml.toString();
	}
	
	public String toJSON()
	{
		StringBuilder json = new StringBuilder("{");
		if(mData!=null && mData.list.size()>0)
		{
			// Only the first top-level node is written; any siblings of it are dropped.
			json.append(parseListJSON(mData.list.get(0), false));
		}
		// Every element string ends with a comma, so the trailing one is removed before the
		// closing brace.
		if(json.toString().endsWith(","))
		{
			json.deleteCharAt(json.toString().length()-1);
		}
		json.append("}");
		return json.toString();
	}
	
	public void fromXML(InputStream inputStream, boolean cleanNodes)
	{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		//Refuse document type declarations so no external entities are resolved
		try
		{
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e) {
			dbFactory.setExpandEntityReferences(false);
		}
		DocumentBuilder dBuilder;
		try
		{
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream);
			if(cleanNodes)
			{
				doc.normalize();
			}
			Node root = doc.getFirstChild();
			//if the XML root has just an element, create a new object to support the XML
			if(root.getChildNodes().getLength()==1 && root.getFirstChild().getNodeValue()!=null)
			{
				String rootName = root.getNodeName();
				initData(rootName);
				String value = root.getFirstChild().getNodeValue();
				addProperty(root.getNodeName(), value.trim());
				endData(false);
			}
			else
			{
				//Create the object properties of below elements
				parseNode(root);				
			}			
		}
		catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	public void fromXML(InputStream inputStream)
	{
		fromXML(inputStream, false);
	}
	
	public void fromXML(String xml)
	{
		fromXML(xml, true);
	}
	
	public void fromXML(String xml, boolean replaceEscape)
	{
		if(xml.length()>0)
		{
			String data;
			if(replaceEscape)
			{
				// Turns escaped markup back into tags before parsing. The default charset is used
				// for getBytes here, unlike the UTF-8 used by Configuration.loadData.
				data = xml.trim().replace("&lt;", "<").replace("&gt;", ">").replace("&#xD;", "\n");
			}
			else
			{
				data = xml;
			}
			ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
			// Nodes are normalized only when the escapes were not replaced.
			fromXML(is, !replaceEscape);
		}
	}
	
	public void fromJSON(String json)
	{
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			// An empty object has no names and gives no data.
			if(jsonObj.length()==0) return;
			// Only the first key of the outer object is treated as the root; any other keys are
			// ignored.
			String rootName = jsonObj.names().getString(0);
			JSONObject rootObj = jsonObj.getJSONObject(rootName);
			parseJSON(rootObj, rootName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void newNode()
	{
		SerializedNode newNode = new SerializedNode();
		mCurrentList.add(newNode);
		mCurrent = newNode;
	}
	
	private void newList()
	{
		ArrayList<SerializedNode> newList = new ArrayList<SerializedNode>();
		// Reuses the current node's existing children, so pushing a node a second time keeps
		// appending to the same list.
		if(mCurrent.list.size()>0)
		{
			newList = mCurrent.list;
		}
		else
		{
			mCurrent.list = newList;
		}
		changeCurrentList(newList);
	}
	
	private void changeCurrentList(ArrayList<SerializedNode> newList)
	{
		mStack.push(newList);
		mCurrentList = newList;
	}
	
	private void parseListXML(StringBuilder xml, SerializedNode currentNode)
	{
		parseListXML(xml, currentNode, null);
	}
	
	private void parseListXML(StringBuilder xml, SerializedNode currentNode, String parentNamespace)
	{
		String start = "<";
		String end = ">";
		StringBuilder currentName = null;
		if(currentNode.name!=null)
		{
			currentName = new StringBuilder(currentNode.name);
		}
		if(currentNode.xml)
		{
			// Nodes flagged xml are written with escaped angle brackets, so they appear as text
			// inside the document and skip namespace prefixing.
			start = "&lt;";
			end = "&gt;";
		}
		if(currentName!=null)
		{
			if(!currentNode.xml)
			{
				//When parent node has a namespace, concatenate it to child node
				if(parentNamespace!=null && !parentNamespace.equals(""))
				{
					//When the node has a value and its own namespace, use its namespace
					if(currentNode.value!=null && currentNode.namespace!=null && !currentNode.namespace.equals(""))
					{
						currentName.insert(0, ":").insert(0, currentNode.namespace);
					}//Otherwise use the parent namespace
					else
					{
						currentName.insert(0, ":").insert(0, parentNamespace);
						//Use current node namespace
						if(currentNode.namespace!=null && !currentNode.namespace.equals(""))
						{
							parentNamespace = currentNode.namespace;
						}
					}
				}//When parent node has no namespace concatenate with child node
				else if(currentNode.namespace!=null && !currentNode.namespace.equals(""))
				{						
					currentName.insert(0, ":").insert(0, currentNode.namespace);
					parentNamespace = currentNode.namespace;
				}
			}
			xml.append(start).append(currentName);
			for(SerializerAttribute attr : currentNode.attrs)
			{
				// Ampersands, "<" and double quotes in attribute values are escaped.
				xml.append(" ").append(attr.getKey()).append("=\"").append(String.valueOf(attr.getValue())
						.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append("\"");
			}
			xml.append(end);
		}
		for(SerializedNode node : currentNode.list)
		{
			parseListXML(xml, node, parentNamespace);
		}
		if(currentNode.value!=null)
		{
			// The value comes after the children, so a node holding both writes the child elements
			// first. Ampersands and "<" are escaped; entity references that callers wrote already
			// (such as "&lt;") stay as they are. Inside a node flagged xml the text is escaped once
			// more, since it is read as a document of its own.
			String value = currentNode.value.trim().replaceAll("&(?!#?\\w+;)", "&amp;").replace("<", "&lt;");
			xml.append(currentNode.xml ? value.replace("&", "&amp;") : value);
		}
		if(currentName!=null)
		{
			xml.append(start).append("/").append(currentName).append(end);
		}
	}
	
	private String parseListJSON(SerializedNode currentNode, boolean isArray)
	{
		StringBuilder json = new StringBuilder();
		
		if(!isArray)
		{
			json.append("\""+currentNode.name+"\":");
		}
		if(currentNode.list.size()>0)
		{
			json.append("{");
		}
		ArrayList<String> checkedNodes = new ArrayList<String>();
		for(SerializedNode node : currentNode.list){
			
			// Names that occur two or more times among the siblings become a single JSON array,
			// written at the first of them. Later duplicates are skipped through checkedNodes.
			if(isRepeated(currentNode.list, node.name))
			{
				if(!checkedNodes.contains(node.name))
				{
					checkedNodes.add(node.name);
					SerializedNode array = new SerializedNode();
					array.list = getRepeatedNodes(currentNode.list, node.name);
					json.append("\""+node.name+"\": [");
					for(SerializedNode arrayNode : array.list)
					{
						json.append(parseListJSON(arrayNode, true));
					}
					if(json.toString().endsWith(","))
					{
						json.deleteCharAt(json.toString().length()-1);
					}
					json.append("],");
				}
			}
			else
			{
				json.append(parseListJSON(node, false));
			}
			// indexOf finds the first equal node, so the object closes on the last child only if
			// that node does not also appear earlier in the list.
			if(currentNode.list.indexOf(node) == currentNode.list.size()-1)
			{
				if(json.toString().endsWith(","))
				{
					json.deleteCharAt(json.toString().length() - 1);
				}
				json.append("}");
			}
		}
		if(currentNode.list.size()==0)
		{
			if(currentNode.value!=null){
				// Values are quoted, with quotes, backslashes and line breaks escaped. Every leaf,
				// including a number, is written as a string, and a null value becomes "".
				json.append("\""+currentNode.value.trim().replace("\\", "\\\\").replace("\"", "\\\"")
						.replace("\n", "\\n").replace("\r", "\\r")+"\"");
			}else{
				json.append("\"\"");
			}
		}
		json.append(",");
		return json.toString();
	}

	private boolean isRepeated(ArrayList<SerializedNode> list, String newElement) {
		int count = 0;
		for(SerializedNode node : list)
		{
			if(newElement.equals(node.name))
			{
				count++;
				if(count == 2)
				{
					return true;
				}
			}
		}
		return false;
	}

	private ArrayList<SerializedNode> getRepeatedNodes(ArrayList<SerializedNode> list, String newElement) {
		ArrayList<SerializedNode> currentElements = new ArrayList<SerializedNode>();
		for(SerializedNode node : list)
		{
			if(newElement.equals(node.name))
			{
				currentElements.add(node);
			}
		}
		return currentElements;
	}
	
	public void parseNode(Node node)
	{
		String nodeName = node.getNodeName();

		initData(nodeName);// new node
		NodeList childs = node.getChildNodes();
		
		int length = childs.getLength();
		for(int i=0; i<length; i++)
		{
			Node child = childs.item(i);
			if(child != null)
			{				
				if(child.getNodeType() == Node.ELEMENT_NODE)
				{
					// An element whose only child is text becomes a property. Any other element
					// closes the current level and is parsed recursively as its own object.
					if(child.getChildNodes().getLength()==1 && child.getFirstChild().getNodeValue()!=null)
					{
					    String value = child.getFirstChild().getNodeValue();
						addProperty(child.getNodeName(), value.trim());
					}
					else
					{
						endData(false);
						parseNode(child);
					}
					// Attributes go to the current node, which is the property just added or,
					// after recursion, the node restored by endData.
					NamedNodeMap attrs = child.getAttributes();
					int attrsLength = attrs.getLength();
					for(int j=0;j<attrsLength;j++)
					{
						addAttribute(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
					}
				}
			}
		}
		endData(false);
	}

	private void parseJSON(Object node, String key)
	{
		try {
			// Numbers and booleans are read as their text; JSONObject.NULL is skipped silently.
			if(node.getClass() == JSONObject.class)
			{
				//Initialize a new object with the node name
				initData(key);
				JSONObject jObj = (JSONObject) node;
				JSONArray keys = jObj.names();
				// An empty object has no names.
				int length = keys == null ? 0 : keys.length();
				for(int i=0; i<length; i++){
					String newKey = keys.getString(i);
					Object nextObj = jObj.get(newKey);
					//End current object and create a new one
					if(nextObj.getClass() == JSONObject.class)
					{
						endData(false);
					}
					parseJSON(nextObj, newKey);
				}
				//Close current object at the end of the loop
				endData(false);
			}
			else if(node.getClass() == JSONArray.class)
			{
				JSONArray aList = (JSONArray) node;
				int length = aList.length();
				for(int i=0; i<length; i++){
					Object arrayItem = aList.get(i);
					//When array list has objects
					if(arrayItem.getClass() == JSONObject.class){
						//close current node and parse the array item with new child nodes
						endData(false);
						parseJSON(arrayItem, key);
					}
					//When array list has only strings, numbers or booleans
					else if(arrayItem instanceof String || arrayItem instanceof Number || arrayItem instanceof Boolean)
					{
						try{
							String value = arrayItem.toString();
							//same node children, keep parent name
							addProperty(key, value.trim());
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
			}
			//When key has a single value
			else if(node instanceof String || node instanceof Number || node instanceof Boolean)
			{
				String value = node.toString();
				addProperty(key, value.trim());
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public class SerializedNode
	{
		public String name;
		public String value;
		public String namespace;
		public ArrayList<SerializedNode> list;
		public ArrayList<SerializerAttribute> attrs;
		public boolean xml;
		
		public SerializedNode() {
			list = new ArrayList<SerializedNode>();
			attrs = new ArrayList<SerializerAttribute>();
			xml = false;
		}
	}
}
