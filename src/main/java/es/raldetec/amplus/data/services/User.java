/*
 * User carries login and personal data for one person, together with a list of Attribute objects,
 * and converts them through the Serializer using attributes rather than properties. It implements
 * ISerializable directly, so no inherited data is written or read. The list helpers tolerate a
 * null list: counting gives zero, lookups give null, and adding creates the list. deserialize
 * first drops any existing attributes and then rebuilds them from the Atributos node, parsing the
 * two numeric references from text.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class User implements ISerializable {

    String mPasswd;
    ArrayList<Attribute> mAtributos;
    long mrfContract;
    long mrfClient;
    String mNombre;
    String mApellido1;
    String mApellido2;

    public User() {}

    /**
     * The given attribute list is stored by reference, so later changes the caller makes to it
     * show up here.
     */
    public User(String passwd, ArrayList<Attribute> atributos, long rfContract, long rfClient, String nombre, String apellido1, String apellido2)
    {
        this.mPasswd = passwd;
        this.mAtributos = atributos;
        this.mrfContract = rfContract;
        this.mrfClient = rfClient;
        this.mNombre = nombre;
        this.mApellido1 = apellido1;
        this.mApellido2 = apellido2;
    }

    public String getPasswd()
    {
        return mPasswd;
    }
    public void setPasswd(String passwd)
    {
        mPasswd = passwd;
    }

    public ArrayList<Attribute> getAtributos()
    {
        return mAtributos;
    }
    public void setAtributos(ArrayList<Attribute> atributos)
    {
        mAtributos = atributos;
    }

    public long getrfContract()
    {
        return mrfContract;
    }
    public void setrfContract(long rfContract)
    {
        mrfContract = rfContract;
    }
            
    public long getrfClient()
    {
        return mrfClient;
    }
    public void setrfClient(long rfClient)
    {
        mrfClient = rfClient;
    }
            
    public String getNombre()
    {
        return mNombre;
    }
    public void setNombre(String nombre)
    {
        mNombre = nombre;
    }
            
    public String getApellido1()
    {
        return mApellido1;
    }
    public void setApellido1(String apellido1)
    {
        mApellido1 = apellido1;
    }
            
    public String getApellido2()
    {
        return mApellido2;
    }
    public void setApellido2(String apellido2)
    {
        mApellido2 = apellido2;
    }
    public int getAtributosCount()
    {
        return mAtributos != null ? mAtributos.size() : 0;
    }
    public Attribute getAtributo(int index)
    {
        // Returns null when there is no list, or when the index is at or past the end of the list.
        return mAtributos != null && index < mAtributos.size() ? mAtributos.get(index) : null;
    }
    public void addAtributo(Attribute p)
    {
        // The list is created lazily, so the first add on a new User allocates it.
        if (mAtributos == null)
            mAtributos = new ArrayList<>();
        mAtributos.add(p);
    }
    public void removeAtributo(int index)
    {
        if (mAtributos != null && index < mAtributos.size())
            mAtributos.remove(index);
    }
    public void clearAtributos()
    {
        // Sets the list to null rather than emptying it, so getAtributos returns null afterwards
        // while getAtributosCount reports zero.
        mAtributos = null;
    }

    //region Serializable
    @Override
    public void serialize(Serializer serializer, boolean list) {

        serializer.initData(list ? "User" : "");
        serializer.addAttribute("Passwd", this.mPasswd);
        // Atributos is written without a value, and each Attribute is then written after it with
        // list set to true; with no list, only the empty Atributos entry appears.
        serializer.addAttribute("Atributos", null);
        if (this.mAtributos != null)
            for (Attribute item: this.mAtributos) item.serialize(serializer,true);
        serializer.addAttribute("rfContract", String.valueOf(this.mrfContract));
        serializer.addAttribute("rfClient", String.valueOf(this.mrfClient));
        serializer.addAttribute("Nombre", this.mNombre);
        serializer.addAttribute("Apellido1", this.mApellido1);
        serializer.addAttribute("Apellido2", this.mApellido2);
        serializer.endData(list);

    }
    @Override
    public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {

        // Clearing first means that a payload without Atributos, or with an empty one, leaves
        // mAtributos null instead of keeping earlier items.
        clearAtributos();
        // rfContract and rfClient are read with Long.parseLong, which throws NumberFormatException
        // on a missing or non-numeric value.
        for (Serializer.SerializedNode tag : nodes) {
            if (tag.name.equals("Passwd"))
                this.mPasswd = tag.value;
            else if (tag.name.equals("Atributos")) {
                if (tag.list != null && tag.list.size() > 0) {
                    this.mAtributos = new ArrayList<Attribute>();
                    for (Serializer.SerializedNode n : tag.list) {
                        Attribute item = new Attribute();
                        // The children of each child node hold one Attribute's fields.
                        item.deserialize(n.list);
                        this.mAtributos.add(item);
                    }
                }
            }
            else if (tag.name.equals("rfContract"))
                this.mrfContract = Long.parseLong(tag.value);
            else if (tag.name.equals("rfClient"))
                this.mrfClient = Long.parseLong(tag.value);
            else if (tag.name.equals("Nombre"))
                this.mNombre = tag.value;
            else if (tag.name.equals("Apellido1"))
                this.mApellido1 = tag.value;
            else if (tag.name.equals("Apellido2"))
                this.mApellido2 = tag.value;
        }

    }
    //endregion

}
