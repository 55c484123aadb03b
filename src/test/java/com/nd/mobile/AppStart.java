package com.nd.mobile;

import java.io.File;

import es.raldetec.amplus.core.activities.AmplusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README start: runs the app in Robolectric, its host here, from MainActivity to the page
 * AmplusActivity shows, and prints that page and whether its file exists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AmplusActivity activity = AppHost.start();
		String page = AppHost.shownPage(activity);
		System.out.println("Page shown: " + page);
		System.out.println("File exists: " + new File(page.replace("file://", "")).exists());
	}
}
