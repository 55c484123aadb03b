package com.nd.mobile;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host part: Robolectric's AssetManager.list(path) gives every file below path with its
 * sub-folders ("lang/1/language.xml"); Android gives the direct entries only ("lang"), which is
 * what the app's asset copy walks. This shadow narrows the list to those entries.
 */
@Implements(value = AssetManager.class, minSdk = 34, isInAndroidSdk = false)
public class HostAssetList extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
		if (all == null) {
			// Null is passed on as Robolectric gave it.
			return null;
		}
		Set<String> entries = new LinkedHashSet<String>();
		for (String name : all) {
			// This keeps the part before the first "/", so "lang/1/language.xml" gives "lang". The
			// set drops repeats and keeps the order first seen.
			entries.add(name.split("/")[0]);
		}
		return entries.toArray(new String[0]);
	}
}
