/*
 * RelationSchema describes a link from a field of one entity to a field of another, with a
 * description for each side, all held as strings. serialize writes the inherited data and then six
 * properties whose names pass through getProperty. deserialize reverses this by passing each
 * incoming name through clearProperty and matching it against the plain names. All values are flat
 * strings, so no nested nodes are read.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class RelationSchema extends Serializable {

    String mSourceEntity;
    String mSourceField;
    String mDestinationEntity;
    String mDestinationField;
    String mSourceDescription;
    String mDestinationDescription;

    public RelationSchema() {}

    /**
     * Arguments map one to one onto the fields in the same order, and none of them is checked for
     * null.
     */
    public RelationSchema(String sourceEntity, String sourceField, String destinationEntity, String destinationField, String sourceDescription, String destinationDescription) {
        this.mSourceEntity = sourceEntity;
        this.mSourceField = sourceField;
        this.mDestinationEntity = destinationEntity;
        this.mDestinationField = destinationField;
        this.mSourceDescription = sourceDescription;
        this.mDestinationDescription = destinationDescription;
    }

    public String getSourceEntity() {
        return this.mSourceEntity;
    }

    public void setSourceEntity(String sourceEntity) {
        this.mSourceEntity = sourceEntity;
    }

    public String getSourceField() {
        return this.mSourceField;
    }

    public void setSourceField(String sourceField) {
        this.mSourceField = sourceField;
    }

    public String getDestinationEntity() {
        return this.mDestinationEntity;
    }

    public void setDestinationEntity(String destinationEntity) {
        this.mDestinationEntity = destinationEntity;
    }

    public String getDestinationField() {
        return this.mDestinationField;
    }

    public void setDestinationField(String destinationField) {
        this.mDestinationField = destinationField;
    }

    public String getSourceDescription() {
        return this.mSourceDescription;
    }

    public void setSourceDescription(String sourceDescription) {
        this.mSourceDescription = sourceDescription;
    }

    public String getDestinationDescription() {
        return this.mDestinationDescription;
    }

    public void setDestinationDescription(String destinationDescription) {
        this.mDestinationDescription = destinationDescription;
    }

    //region Serializable
    @Override
    public void serialize(Serializer serializer, boolean list) {

        // With list set, the block carries the RelationSchema name, otherwise an empty one;
        // endData gets the same flag to close it.
        serializer.initData(list ? "RelationSchema" : "");
        super.serialize(serializer, list);
        // Property names go through getProperty here, and deserialize compares against the same
        // plain names only after clearProperty, so a name changed on one side must be changed on
        // the other.
        serializer.addProperty(getProperty("SourceEntity"), this.mSourceEntity);
        serializer.addProperty(getProperty("SourceField"), this.mSourceField);
        serializer.addProperty(getProperty("DestinationEntity"), this.mDestinationEntity);
        serializer.addProperty(getProperty("DestinationField"), this.mDestinationField);
        serializer.addProperty(getProperty("SourceDescription"), this.mSourceDescription);
        serializer.addProperty(getProperty("DestinationDescription"), this.mDestinationDescription);
        serializer.endData(list);

    }

    @Override
    public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {

        for (Serializer.SerializedNode tag : nodes) {
            // Each tag name is normalized with clearProperty before matching. A tag that matches
            // none of the six names is skipped, and a field whose tag is absent keeps its current
            // value, which is null on a new instance.
            String tagName = clearProperty(tag.name);
            if (tagName.equals("SourceEntity"))
                this.mSourceEntity = tag.value;
            else if (tagName.equals("SourceField"))
                this.mSourceField = tag.value;
            else if (tagName.equals("DestinationEntity"))
                this.mDestinationEntity = tag.value;
            else if (tagName.equals("DestinationField"))
                this.mDestinationField = tag.value;
            else if (tagName.equals("SourceDescription"))
                this.mSourceDescription = tag.value;
            else if (tagName.equals("DestinationDescription"))
                this.mDestinationDescription = tag.value;
        }

    }

    //endregion

}
