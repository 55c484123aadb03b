/*
 * Plain value holding a screen's name, its layout text and whether it is the main screen. isMain
 * is overloaded, and its boolean-argument form acts as the setter.
 */
package es.raldetec.amplus.data.device;

public class LayoutScreen {

	String mName;
	String mLayout;
	boolean mMain = false;
	
	public LayoutScreen()
	{
		
	}
	
	public LayoutScreen(String name, String layout, boolean main)
	{
		mName = name;
		mLayout = layout;
		mMain = main;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getLayout() {
		return mLayout;
	}

	public void setLayout(String layout) {
		mLayout = layout;
	}

	public boolean isMain() {
		return mMain;
	}

	public void isMain(boolean main) {
		mMain = main;
	}
	
}
