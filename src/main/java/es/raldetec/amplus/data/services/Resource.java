/*
 * Resource holds a file value, an Identifier, a MIME string and a name, and converts them through
 * the Serializer in the order Fichero, Id, Mime, Nombre. The Id property is written without a
 * value and is followed by the Identifier's own output when one is set. deserialize rebuilds that
 * Identifier from the Id node's children.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class Resource extends Serializable {

    String mFichero;
    Identifier mId;
    String mMime;
    String mNombre;

    public Resource() {}

    /**
     * Fields are stored as given, including null; mId keeps the caller's Identifier reference.
     */
    public Resource(String fichero, Identifier id, String mime, String nombre) {
        this.mFichero = fichero;
        this.mId = id;
        this.mMime = mime;
        this.mNombre = nombre;
    }

    public String getFichero() {
        return this.mFichero;
    }

    public void setFichero(String fichero) {
        this.mFichero = fichero;
    }

    public Identifier getId() {
        return this.mId;
    }

    public void setId(Identifier id) {
        this.mId = id;
    }

    public String getMime() {
        return this.mMime;
    }

    public void setMime(String mime) {
        this.mMime = mime;
    }

    public String getNombre() {
        return this.mNombre;
    }

    public void setNombre(String nombre) {
        this.mNombre = nombre;
    }

    @Override
    public void serialize(Serializer serializer, boolean list) {

        serializer.initData(list ? "Resource" : "");
        super.serialize(serializer, list);
        serializer.addProperty("Fichero", this.mFichero);
        // When mId is null, only the empty Id property is written; otherwise the Identifier's
        // output follows it directly.
        serializer.addProperty("Id", null);
        if (this.mId != null)
            this.mId.serialize(serializer,false);
        serializer.addProperty("Mime", this.mMime);
        serializer.addProperty("Nombre", this.mNombre);
        serializer.endData(list);

    }

    @Override
    public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {

        // Matching uses the exact tag names, with no clearProperty step, and any other tag is
        // ignored.
        for (Serializer.SerializedNode tag : nodes) {
            if (tag.name.equals("Fichero"))
                this.mFichero = tag.value;
            else if (tag.name.equals("Id")) {
                this.mId = new Identifier();
                this.mId.deserialize(tag.list);
            }
            else if (tag.name.equals("Mime"))
                this.mMime = tag.value;
            else if (tag.name.equals("Nombre"))
                this.mNombre = tag.value;
        }

    }

}
