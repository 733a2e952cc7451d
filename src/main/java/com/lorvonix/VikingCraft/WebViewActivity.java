package com.lorvonix.VikingCraft;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class WebViewActivity extends Activity {

	/**
	 * Created in setUpWebView, which has to run before the layout code adds this view to the
	 * vertical layout.
	 */
	private WebView _webView;
	/**
	 * Created first in onCreate, so it exists before any page callback can show or dismiss it.
	 */
	private ProgressDialog _spinner;
	/**
	 * When true, back presses are ignored and a load error finishes the activity instead.
	 */
	private boolean _disableBackButton;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_spinner = new ProgressDialog(this);
		_spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_spinner.setMessage("Loading...");

		// The Intent must carry extras, since getExtras() is used without a check here and for
		// "url" below.
		_disableBackButton = getIntent().getExtras().getBoolean("disableBackButton", false);
		// Title removal has to be requested before setContentView at the end of onCreate, so this
		// check stays ahead of the layout code.
		if (getIntent().getExtras().getBoolean("disableTitle", false))
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		// url must be present, because it is lowercased on the next line and loaded at the end.
		final String url = getIntent().getExtras().getString("url");

		// The match ignores case because the URL is lowercased first; a match makes setUpWebView
		// give the WebView a fixed mobile user-agent string.
		boolean setUserAgentString = url.toLowerCase().contains("twitter");

		// Setup the WebView
		setUpWebView(setUserAgentString);
		
		
		RelativeLayout linear 	  		= new RelativeLayout(this); // Root Layout
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		LinearLayout sublinear    		= new LinearLayout(this); // Controls 등을 추가할 서브
		LayoutParams sublinearParams  	= new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		sublinear.setOrientation(LinearLayout.VERTICAL); // Vertical 로

		// 로고 만들기
		LinearLayout imglinear    		= new LinearLayout(this); // Controls 등을 추가할 서브
		// Image strip: a horizontal LinearLayout (the default orientation) as wide as the screen
		// and as tall as its tallest image.
		LayoutParams imglinearParams  	= new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		LayoutParams imgviewParam		= new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// The logo keeps its natural size; if the asset cannot be opened the stack trace is
		// printed and the image is left out, so onCreate still completes.
		ImageView imgView1				= new ImageView(this);
		InputStream is = null;
		try {
			is = getAssets().open("weme_logo.png");
		} catch (IOException e) {
			e.printStackTrace();
		} 

		if(is!=null) {
			imgView1.setImageDrawable(Drawable.createFromStream(is, "none"));
			imglinear.addView(imgView1, imgviewParam);
			// The stream is closed only after createFromStream has decoded it.
			closeAsset(is);
		}	

		LayoutParams imgviewParam1		= new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// The second image fills the rest of the strip and is stretched with FIT_XY; like the
		// logo, it is skipped when the asset is missing.
		ImageView imgView2				= new ImageView(this);
		is = null;
		try {
			is = getAssets().open("weme_back.png");
		} catch (IOException e) {
			e.printStackTrace();
		} 

		if(is!=null) {
			imgView2.setImageDrawable(Drawable.createFromStream(is, "none"));
			imgView2.setScaleType(ImageView.ScaleType.FIT_XY);
			imglinear.addView(imgView2, imgviewParam1);
			closeAsset(is);
		}
		
		sublinear.addView(imglinear, imglinearParams);
		LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Weight 1 lets the WebView take the height left under the image strip.
		webParams.weight = 1;
		sublinear.addView(_webView, webParams);

		linear.addView(sublinear,sublinearParams);
		
		setContentView( linear, linearParams );

		// Set the webview content
		_webView.loadUrl(url);
	}

	/**
	 * Prints instead of throwing any IOException, so the callers in onCreate need no try block.
	 */
	private static void closeAsset(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and takes any Context, so no activity instance is needed. Wide-viewport overview mode
	 * fits the page to the screen width. JavaScript, plugins, file access, geolocation, zoom, form
	 * data, app cache and database storage are switched on, and password saving is off.
	 */
	public static WebView createWebView(Context context) {
		WebView webView = new WebView(context);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		return webView;
	}


	/**
	 * The VKWebViewClient set here is what connects page events to the spinner and to the close
	 * link.
	 */
	private void setUpWebView(boolean setUserAgentString) {
		_webView = createWebView(this);
		_webView.setWebViewClient(new VKWebViewClient());
		if (setUserAgentString)
			_webView.getSettings().setUserAgentString(
					"Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
	}

	@Override
	public void onBackPressed() {
		// With the flag set, the press is dropped: no cancel message is sent and the activity
		// stays open.
		if (_disableBackButton)
			return;

		// Tells the game side the view was cancelled before the default handling finishes the
		// activity.
		VikingLib.instance().UnitySendMessage("EtceteraAndroidManager", "webViewCancelled", "");

		super.onBackPressed();
	}

	// Handle the WebViews callbacks
	private class VKWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// close this window if the url is "close://"
			if (url.startsWith("close://")) {
				finish();
				return true;
			}

			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Dismissed first so the dialog does not stay over a failed page.
			_spinner.dismiss();
			if (_disableBackButton) {
				finish();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown on every page start, including links followed inside the view, and hidden
			// again by onPageFinished or onReceivedError.
			_spinner.show();
		}	

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			_spinner.dismiss();
		}
	}
}
