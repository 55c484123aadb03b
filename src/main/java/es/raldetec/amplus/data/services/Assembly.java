/*
 * Describes an assembly entry (names, class, path, provider type, numeric id and an XML
 * configuration text) and moves it through the Serializer. Property names pass through getProperty
 * on write and clearProperty on read. The XML configuration is escaped and wrapped in a CDATA
 * marker on write and unwrapped on read.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;
import java.util.Iterator;

public class Assembly extends Serializable{
	String mAssemblyName;
	String mClass;
	String mXmlCfg;
	String mAssemblyPath;
	/**
	 * Set only by deserialize; serialize writes it as a decimal string, 0 if it was never read.
	 */
	long mId;
	/**
	 * Text values for mTipoProveedor; setTipoProveedor does not check against them.
	 */
	public class TipoProveedor {
		public static final String External   = "Externo";
		public static final String Internal = "Interno";
	};

	String mName;
	String mTipoProveedor;

	public Assembly() {
	}
	/**
	 * Sets only the assembly name, class and XML configuration; the other strings stay null and
	 * mId stays 0.
	 */
	public Assembly(String assemblyName,String _class,String xmlcfg)
	{
		mAssemblyName = assemblyName;
		mClass = _class;
		mXmlCfg = xmlcfg;
	}

	public String getAssemblyName()
	{
		return mAssemblyName;
	}
	public void setAssemblyName(String name)
	{
		this.mAssemblyName = name;
	}
	public String getClass_()
	{
		return mClass;
	}
	public void setClass(String _class)
	{
		this.mClass = _class;
	}

	public String getXmlCfg()
	{
		return mXmlCfg;
	}
	public void setXmlCfg(String xmlcfg)
	{
		this.mXmlCfg = xmlcfg;
	}

	public String getName()
	{
		return mName;
	}
	public void setName(String name)
	{
		this.mName = name;
	}

	public String getTipoProveedor()
	{
		return mTipoProveedor;
	}
	public void setTipoProveedor(String tipoProveedor)
	{
		this.mTipoProveedor = tipoProveedor;
	}
	public String getAssemblyPath(){
		return mAssemblyPath;
	}
	public void setAssemblyPath(String assemblypath){
		mAssemblyPath = assemblypath;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		serializer.initData(includeNode ? "Assembly" : "");
		serializer.addProperty(getProperty("AssemblyName"), mAssemblyName);
		serializer.addProperty(getProperty("AssemblyPath"), mAssemblyPath);
		serializer.addProperty(getProperty("Class"), mClass);
		serializer.addProperty(getProperty("Id"), String.valueOf(mId));
		serializer.addProperty(getProperty("Name"), mName);
		serializer.addProperty(getProperty("TipoProveedor"), mTipoProveedor);
		// A null configuration writes no "XmlCfgSerialized" property at all, so a later read
		// leaves mXmlCfg unchanged.
		if (mXmlCfg != null)
		{
			// Angle brackets are escaped and newlines become "&#xD;", then the text is wrapped in
			// an escaped CDATA marker, e.g. "<a>" becomes "&lt;![CDATA[&lt;a&gt;]]&gt;".
			StringBuilder xmlCDATA = new StringBuilder( mXmlCfg.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "&#xD;"));
			xmlCDATA.insert(0,"&lt;![CDATA[");
			xmlCDATA.append("]]&gt;");
			serializer.addProperty(getProperty("XmlCfgSerialized"), xmlCDATA.toString());
		}
		serializer.endData(includeNode);
	}

	@Override
	public void deserialize( ArrayList<SerializedNode> list) {
		Iterator<SerializedNode> iter = list.iterator();
		while (iter.hasNext()) {
			SerializedNode node = iter.next();
			
			// Names are compared after clearProperty, matching the getProperty names used by
			// serialize; unknown names are ignored.
			String property = clearProperty(node.name);
			if(property.equals("AssemblyName")) {
				mAssemblyName = node.value;
				continue;
			}

			if(property.equals("Class")) {
				mClass = node.value;
				continue;
			}

			if(property.equals("XmlCfgSerialized")) {
				// Text read back without unescaping keeps the CDATA marker written on write, with its
				// newlines as carriage returns; both are undone.
				mXmlCfg =node.value;
				if (mXmlCfg != null && mXmlCfg.startsWith("<![CDATA[") && mXmlCfg.endsWith("]]>"))
					mXmlCfg = mXmlCfg.substring(9, mXmlCfg.length() - 3).replace("\r", "\n");
				continue;
			}

			if(property.equals("AssemblyPath")) {
				mAssemblyPath = node.value;
				continue;
			}

			if(property.equals("Name")) {
				mName = node.value;
				continue;
			}

			if(property.equals("TipoProveedor")) {
				mTipoProveedor = node.value;
				continue;
			}

			if (property.equals("Id")) {
				// Long.parseLong throws NumberFormatException on null or non-numeric text, which
				// propagates out of deserialize.
				mId = Long.parseLong(node.value);
				continue;
			}
		}
	}
}
