/*
 * Pairs a namespace prefix with its content string, which Serializable writes out as an
 * xmlns:prefix attribute on the node.
 */
package es.raldetec.amplus.data.Serializer;

public class Namespace
{
	public String name;
	public String content;
	public static Namespace NULL = new Namespace("","");
	
	public Namespace(String name, String content)
	{
		this.name = name;
		this.content = content;
	}
	
	
}
