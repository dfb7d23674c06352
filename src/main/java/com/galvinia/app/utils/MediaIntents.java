package com.galvinia.app.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand media and links to other apps.
 */
public class MediaIntents {

	public static Intent newOpenWebBrowserIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

}
