/*
 * Shows an HTML page from the app's assets in a WebView, chosen by the base name passed in the
 * intent extra. For "about" it fills placeholders in the page with string resources, version
 * strings, two drawables embedded as Base64 PNG text and package-dependent URLs. For "help" it
 * either shows a whole translated page or fills the default template from string resources. Any
 * other base name leaves the view empty.
 */
package com.taltator.crazyeights;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.taltator.addapptr.AATKit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class LocalizedHtmlActivity extends Activity
{
	/**
	 * Intent extra holding the page base name; it must be present, since onCreate calls equals on
	 * it directly.
	 */
	public static final String EXTRA_HTML_BASE_NAME = "htmlBaseName";
	private static final String DEFAULT_LANGUAGE = "en";

	private static final String TAG = "LocalizedHtmlActivity";

	private static final String faceAppUrl = "fb://page/000000000000000";
	private static final String faceWebUrl = "http://www.facebook.com/ExampleStudio";
	/**
	 * Compresses the bitmap to PNG, where the quality argument has no effect, and returns the
	 * Base64 text made with the default flag, which breaks lines every 76 characters; the full
	 * text is also written to the error log.
	 */
	public static String encodeTobase64(Bitmap image)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

		Log.e("LOOK", imageEncoded);

		return imageEncoded;

	}
	/**
	 * Version texts filled while the about page is built and then inserted into it.
	 */
	String app_ver ="";
	String aatkit_ver ="";

	/**
	 * Inverse of encodeTobase64; BitmapFactory returns null when the decoded bytes are not an
	 * image.
	 */
	public static Bitmap decodeBase64(String input)
	{
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.html);

		String htmlBaseName = this.getIntent().getStringExtra(EXTRA_HTML_BASE_NAME);

		// Only the language part of the default locale is used, for example "fr" whatever the
		// country.
		String languageCode = Locale.getDefault().getLanguage();

		// View content
		String htmlPageString;
		WebView webView = (WebView)findViewById(R.id.webview);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		// A package name containing the checked substring selects the prefixed asset and, further
		// down, the alternate more-games URL.
		if(htmlBaseName.equals("about")) {
			String app_id = getApplicationContext().getPackageName();
			String fileName;
			if(app_id.contains("amazon")) {
				fileName = String.format("amazon_%s.html", htmlBaseName);
			} else {
				fileName = String.format("%s.html", htmlBaseName);
			}


			try{
				app_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// A lookup failure shows "!" in place of the version.
				app_ver = "!";
			}

			try
			{
				// Reading html page
				InputStream stream = getAssets().open(fileName);
				// Copies the asset one byte at a time; outputStream.toString later decodes it with
				// the platform default charset.
				int read = stream.read();
				while (read != -1) {
					outputStream.write(read);
					read = stream.read();
				}
				stream.close();

				// The T or P suffix tells whether test mode was enabled in the application class.
				if(CrazyEightsApplication.TESTMODE_ENABLED) {
					aatkit_ver = AATKit.getFullVersion() +"-T";
				} else {
					aatkit_ver = AATKit.getFullVersion() +"-P";
				}

				Bitmap litegames_bitmap = BitmapFactory.decodeResource(LocalizedHtmlActivity.this.getResources(),R.drawable.litegames_logo);
				Bitmap fb_bitmap = BitmapFactory.decodeResource(LocalizedHtmlActivity.this.getResources(),R.drawable.fb);
				String LITEGAMES_BASE = encodeTobase64(litegames_bitmap);
				String FACEBOOK_BASE = encodeTobase64(fb_bitmap);

				htmlPageString = outputStream.toString();
				// Each replace swaps every literal occurrence of the token, so a token missing
				// from the page is simply left out of the result.
				htmlPageString =  htmlPageString.replace("LITEGAMES_BASE", LITEGAMES_BASE);
				htmlPageString =  htmlPageString.replace("FACEBOOK_BASE", FACEBOOK_BASE);
				htmlPageString =  htmlPageString.replace("%about_header%",getString(R.string.about_header));
				htmlPageString =  htmlPageString.replace("%abouthtml_aboutmaumau%",getString(R.string.abouthtml_aboutmaumau));
				htmlPageString =  htmlPageString.replace("%copyright%",getString(R.string.copyright));
				htmlPageString =  htmlPageString.replace("%playingcards%",getString(R.string.playingcards));
				htmlPageString =  htmlPageString.replace("%ratethisgame%",getString(R.string.rate_this_game_dialog_message));
				htmlPageString =  htmlPageString.replace("%aatkit-version%","AATKit version: " + aatkit_ver);
				htmlPageString =  htmlPageString.replace("%app-version%","App version: " +app_ver);
				htmlPageString =  htmlPageString.replace("%package%", getPackageName());
				htmlPageString =  htmlPageString.replace("%impressum_title%",getString(R.string.impressum_title));
				htmlPageString =  htmlPageString.replace("%impressum%",getString(R.string.impressum));
				String moregames_url;
				if(app_id.contains("amazon")) {
					moregames_url = UrlConstants.GMG_AMAZ_URL;
				} else {
					moregames_url = UrlConstants.GMG_PLAY_URL;

				}
				htmlPageString =  htmlPageString.replace("%moregames_url%", moregames_url);



				// getPackageInfo throws when the named package is not installed, so the app-scheme
				// page URL is used only when that package is present and the web URL otherwise.
				try {
					this.getPackageManager().getPackageInfo("com.facebook.katana", 0);

					htmlPageString =  htmlPageString.replace("%faceurl%", faceAppUrl);
				} catch (Exception e) {
					htmlPageString =  htmlPageString.replace("%faceurl%", faceWebUrl);
				}

				// The base URL points into the assets folder so relative links and resources in
				// the page resolve against the packaged assets.
				webView.loadDataWithBaseURL("file:///android_asset/".concat(fileName), htmlPageString, "text/html", "utf-8", null);


			} catch (IOException e)
			{
				// A read failure is only printed, leaving the WebView blank.
				e.printStackTrace();
			}
		} else if(htmlBaseName.equals("help")) {
			// German, French and Dutch use fully translated files named "<lang>.help.html". Every
			// other language fills the help.html template from string resources.
			// A missing translated page falls back on the default language's page.
			boolean translated = (languageCode.equals("de") || languageCode.equals("fr") || languageCode.equals("nl"))
					&& assetFileExists(getAssets(), String.format("%s.%s.html", languageCode, htmlBaseName));
			if (!translated) {
				String fileName = String.format("%s.html", htmlBaseName);

				try
				{

					// Reading html page
					InputStream stream = getAssets().open(fileName);
					int read = stream.read();
					while (read != -1)
					{
						outputStream.write(read);
						read = stream.read();
					}
					stream.close();

					htmlPageString = outputStream.toString();

					htmlPageString = htmlPageString.replace("%help_header%", getString(R.string.help_header));
					htmlPageString = htmlPageString.replace("%help_point1_title%", getString(R.string.help_point1_title));
					htmlPageString = htmlPageString.replace("%help_point1_1%", getString(R.string.help_point1_1));
					htmlPageString = htmlPageString.replace("%help_point1_2%", getString(R.string.help_point1_2));
					htmlPageString = htmlPageString.replace("%help_point1_3%", getString(R.string.help_point1_3));
					htmlPageString = htmlPageString.replace("%help_point1_4%", getString(R.string.help_point1_4));
					htmlPageString = htmlPageString.replace("%help_point1_5%", getString(R.string.help_point1_5));
					htmlPageString = htmlPageString.replace("%help_point2_title%", getString(R.string.help_point2_title));
					// Newlines in this resource become <br/> so the line breaks survive HTML
					// rendering.
					htmlPageString = htmlPageString.replace("%help_point2_1%", getString(R.string.help_point2_1).replace("\n", "<br/>"));
					htmlPageString = htmlPageString.replace("%help_point2_2%", getString(R.string.help_point2_2));
					htmlPageString = htmlPageString.replace("%help_point3_title%", getString(R.string.help_point3_title));
					htmlPageString = htmlPageString.replace("%help_point3_1%", getString(R.string.help_point3_1));
					htmlPageString = htmlPageString.replace("%help_point4_title%", getString(R.string.help_point4_title));
					htmlPageString = htmlPageString.replace("%help_point4_1%", getString(R.string.help_point4_1));


					webView.loadDataWithBaseURL("file:///android_asset/".concat(fileName), htmlPageString, "text/html", "utf-8", null);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			} else {
				// Obtaining html filename
				String fileName = String.format("%s.%s.html", languageCode, htmlBaseName);

				try
				{
					// Reading html page
					InputStream stream = getAssets().open(fileName);
					int read = stream.read();
					while (read != -1)
					{
						outputStream.write(read);
						read = stream.read();
					}
					stream.close();

					htmlPageString = outputStream.toString();

					// Translated pages are shown as stored, with no placeholder substitution.
					webView.loadDataWithBaseURL("file:///android_asset/".concat(fileName), htmlPageString, "text/html", "utf-8", null);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Tests for an asset by opening and closing it; any IOException, including a missing file,
	 * yields false.
	 */
	private boolean assetFileExists(AssetManager assetManager, String filePath)
		{
			// Checking file existence
			boolean exists = true;
			try
			{
				InputStream inStream = assetManager.open(filePath);
				inStream.close();
			}
			catch (IOException e)
			{
				exists = false;
			}
			return exists;
		}
	}
