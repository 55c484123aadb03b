/*
 * SchemaVersion records one numbered version of a schema: the schema's Identifier, its own
 * Identifier, a name, a number, a published flag and an optional DefinitionSchema. serialize
 * writes the inherited data and then each field under a name passed through getProperty. The three
 * object fields are written as empty properties, each followed by the nested object's output.
 * deserialize maps the names back with clearProperty, parses the number and the flag from text,
 * and rebuilds the nested objects from each node's children.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class SchemaVersion extends Serializable {

    /**
     * Starts as an empty string rather than null, so a new instance serializes Name as empty text.
     */
    String mName = "";
    Identifier mIdSchema;
    Identifier mIdSchemaVersion;
    int mNumber;
    boolean mPublished;
    DefinitionSchema mDefinitionSchema;

    public SchemaVersion() {
    }

    public SchemaVersion(Identifier idSchema, String name, Identifier idSchemaVersion, int number, boolean published, DefinitionSchema definitionSchema) {
        this.mIdSchema = idSchema;
        this.mName = name;
        this.mIdSchemaVersion = idSchemaVersion;
        this.mNumber = number;
        this.mPublished = published;
        this.mDefinitionSchema = definitionSchema;
    }

    public Identifier getIdSchema() {
        return this.mIdSchema;
    }

    public void setIdSchema(Identifier idSchema) {
        this.mIdSchema = idSchema;
    }

    public String getName() {
        return this.mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Identifier getIdSchemaVersion() {
        return this.mIdSchemaVersion;
    }

    public void setIdSchemaVersion(Identifier idSchemaVersion) {
        this.mIdSchemaVersion = idSchemaVersion;
    }

    public int getNumber() {
        return this.mNumber;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    public boolean getPublished() {
        return this.mPublished;
    }

    public void setPublished(boolean published) {
        this.mPublished = published;
    }

    public DefinitionSchema getDefinitionSchema() {
        return this.mDefinitionSchema;
    }

    public void setDefinitionSchema(DefinitionSchema definitionSchema) {
        this.mDefinitionSchema = definitionSchema;
    }

    //region Serializable
    @Override
    public void serialize(Serializer serializer, boolean list) {

        serializer.initData(list ? "SchemaVersion" : "");
        super.serialize(serializer, list);
        serializer.addProperty(getProperty("IdSchema"), null);
        if (this.mIdSchema != null)
            this.mIdSchema.serialize(serializer, false);
        // String.valueOf turns a null name, set through setName or the constructor, into the text
        // null rather than leaving it out.
        serializer.addProperty(getProperty("Name"), String.valueOf(this.mName));
        serializer.addProperty(getProperty("IdSchemaVersion"), null);
        if (this.mIdSchemaVersion != null)
            this.mIdSchemaVersion.serialize(serializer, false);
        // Numbers and flags travel as text: number 3 is written as 3 and read back with parseInt,
        // and published true is written as true.
        serializer.addProperty(getProperty("Number"), String.valueOf(this.mNumber));
        serializer.addProperty(getProperty("Published"), String.valueOf(this.mPublished));
        // Unlike the others, this name starts in lowercase, and the test in deserialize uses the
        // same spelling, so the two must change together.
        serializer.addProperty(getProperty("definitionSchema"), null);
        if (this.mDefinitionSchema != null)
            this.mDefinitionSchema.serialize(serializer, false);
        serializer.endData(list);

    }

    @Override
    public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {

        for (Serializer.SerializedNode tag : nodes) {
            // A Number value that is missing or not an integer makes parseInt throw
            // NumberFormatException, which ends the loop. Published uses parseBoolean, which gives
            // false for anything other than true in any case, including null.
            final String tagName = clearProperty(tag.name);
            if (tagName.equals("IdSchema")) {
                this.mIdSchema = new Identifier();
                this.mIdSchema.deserialize(tag.list);
            } else if (tagName.equals("Number"))
                this.mNumber = Integer.parseInt(tag.value);
            else if (tagName.equals("Name"))
                this.mName = (tag.value != null ? tag.value : "");
            else if (tagName.equals("IdSchemaVersion")) {
                this.mIdSchemaVersion = new Identifier();
                this.mIdSchemaVersion.deserialize(tag.list);
            } else if (tagName.equals("Published"))
                this.mPublished = Boolean.parseBoolean(tag.value);
            else if (tagName.equals("definitionSchema")) {
                // A fresh DefinitionSchema replaces any earlier one and reads its fields from the
                // node's children.
                this.mDefinitionSchema = new DefinitionSchema();
                this.mDefinitionSchema.deserialize(tag.list);
            }
        }

    }

    //endregion

}
