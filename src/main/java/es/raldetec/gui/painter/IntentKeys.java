/*
 * Keys used for intent extras and saved-state bundle entries shared by the painter activities.
 */
package es.raldetec.gui.painter;

public class IntentKeys {
	static final public String COLOR_KEY = "Color";
	static final public String STROKEWIDTH_KEY = "StrokeWidth";
	static final public String IMAGE_KEY = "Image";
	static final public String IMAGE_PATH = "ImagePath";
	static final public String SIGNATURE = "Signature";
}
