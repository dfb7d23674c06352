/*
 * Builds ACTION_SEND intents for email apps. The two shorter overloads both end in the array
 * version, and each extra is added only when its argument is non-null.
 */
package com.galvinia.app.utils;

import android.content.Intent;
import android.net.Uri;

public class EmailIntents
{

	/**
	 * The rfc822 type limits the share targets to apps that handle email messages.
	 */
	private static final String MIME_TYPE_EMAIL = "message/rfc822";

	public static Intent newEmailIntent(String emailAddress, String subject, String body)
	{
		return newEmailIntent(emailAddress, subject, body, null);
	}

	public static Intent newEmailIntent(String emailAddress, String subject, String body, Uri attachment)
	{
		String[] emailAddressArray = null;

		if (emailAddress != null)
		{
			// EXTRA_EMAIL expects a String array, so a single address is wrapped in a one-element
			// array; a null address leaves the extra out.
			emailAddressArray = new String[] { emailAddress };
		}

		return newEmailIntent(emailAddressArray, subject, body, attachment);
	}

	public static Intent newEmailIntent(String[] emailAddressArray, String subject, String text, Uri attachment)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);

		if (emailAddressArray != null)
		{
			intent.putExtra(Intent.EXTRA_EMAIL, emailAddressArray);
		}

		if (text != null)
		{
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}

		if (subject != null)
		{
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}

		if (attachment != null)
		{
			intent.putExtra(Intent.EXTRA_STREAM, attachment);
		}

		intent.setType(MIME_TYPE_EMAIL);
		return intent;
	}

}
