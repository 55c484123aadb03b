/*
 * Tests how a screen's JSON is read into an HTMLScreen and written back. Text, textarea and list
 * fields, escapes, empty objects and non-string values are each checked, mostly by a round trip
 * through read and serialize.
 */
package es.raldetec.amplus.data.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.raldetec.amplus.data.Serializer.Serializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenJsonTest {

	/**
	 * Parses the JSON into a property list and builds a screen from it; every test goes through
	 * this.
	 */
	private static HTMLScreen read(String json) {
		Serializer ser = new Serializer();
		ser.fromJSON(json);
		HTMLScreen screen = new HTMLScreen();
		screen.deserialize(ser.getPropertyList());
		return screen;
	}

	@Test
	public void screenJsonRoundTrip() {
		HTMLScreen screen = read("{\"screen\":{\"id\":\"apps\",\"text\":[{\"id\":\"txUser\",\"data\":\"ana\"},"
				+ "{\"id\":\"txPass\",\"data\":\"pw\"}],\"list\":{\"id\":\"lsApps\",\"data\":[]}}}");
		assertEquals("apps", screen.getId());
		// The two text fields given as an array plus the list give three fields, in document
		// order.
		assertEquals(3, screen.getFields().size());
		assertEquals("ana", ((HTMLTextField) screen.getFields().get(0)).getData());
		assertEquals("txPass", screen.getFields().get(1).getId());

		HTMLListField list = (HTMLListField) screen.getFields().get(2);
		HTMLListFieldItem item = new HTMLListFieldItem();
		item.putField("value", "1");
		item.putField("label", "App");
		item.setSelected(true);
		// The list is read with no items; one selected item is added so the written JSON has
		// something to check.
		list.addItem(item);

		Serializer out = new Serializer();
		screen.serialize(out, true);
		String json = out.toJSON();
		// Item fields keep their insertion order, and selected is written as the string "true".
		assertTrue(json, json.contains("{\"fields\":{\"value\":\"1\",\"label\":\"App\"},\"selected\":\"true\"}"));

		HTMLScreen again = read(json);
		HTMLListField listAgain = (HTMLListField) again.getFields().get(2);
		// Field value 1 is the second field put, label, read from the item that was written as
		// selected.
		assertEquals("App", listAgain.getSelectedItem().getFieldValue(1));
		assertEquals("pw", ((HTMLTextField) again.getFields().get(1)).getData());
	}

	@Test
	public void quotesBackslashesAndNewlinesSurviveARoundTrip() {
		// The data holds escaped quotes, a backslash and a newline.
		HTMLScreen screen = read("{\"screen\":{\"id\":\"s\",\"textarea\":{\"id\":\"txNotes\",\"data\":\"say \\\"hi\\\" \\\\ ok\\nbye\"}}}");
		Serializer out = new Serializer();
		screen.serialize(out, true);

		HTMLScreen again = read(out.toJSON());
		assertEquals("say \"hi\" \\ ok\nbye", ((HTMLTextAreaField) again.getFields().get(0)).getData());
	}

	@Test
	public void emptyObjectsReadAsEmpty() {
		// JSON without a screen object yields a screen with no id.
		assertEquals(null, read("{}").getId());
		HTMLScreen screen = read("{\"screen\":{\"id\":\"s\",\"list\":{},\"text\":{\"id\":\"tx\",\"data\":\"a\"}}}");
		assertEquals("s", screen.getId());
		// An empty list object still counts as a field, so there are two fields.
		assertEquals(2, screen.getFields().size());
	}

	@Test
	public void numbersAndBooleansAreReadAsText() {
		HTMLScreen screen = read("{\"screen\":{\"id\":\"s\",\"text\":[{\"id\":\"txUnidades\",\"data\":5},"
				+ "{\"id\":\"txPagado\",\"data\":true}]}}");
		// The number 5 and the boolean true are read as the strings "5" and "true".
		assertEquals("5", ((HTMLTextField) screen.getFields().get(0)).getData());
		assertEquals("true", ((HTMLTextField) screen.getFields().get(1)).getData());
	}
}
