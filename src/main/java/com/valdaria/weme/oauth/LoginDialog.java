/*
 * Base dialog for the OAuth web logins. It builds a translucent, title-less dialog from a layout
 * resource, finds the WebView and close button by tag, and configures the WebView. onCreate sets a
 * margin of 3% of the display size before setting the content view. Back and the close button both
 * end in handleError with user canceled, which subclasses also use to report failures.
 */
package com.valdaria.weme.oauth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmOAuth;
import com.valdaria.weme.util.DisplayUtil;
import com.valdaria.weme.util.ResourceUtil;

class LoginDialog extends Dialog
{
	private static final String		TAG	= "LoginDialog";

	protected final Activity		activity;

	protected final WmOAuth.WmOAuthLoginCallback	callback;

	protected final WebView			webView;

	private final View mainView;

	protected LoginDialog(final Activity activity, final WmOAuth.WmOAuthLoginCallback callback)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);

		this.activity = activity;
		this.callback = callback;
		// The layout and WebView exist once the constructor returns, so subclasses can set their
		// WebViewClient in their own constructors, before onCreate.
		mainView = ResourceUtil.getLayout(activity, "wemesdk_oauth_login_dialog");

		webView = (WebView) mainView.findViewWithTag("wemesdk_oauth_login_dialog_webview");
		webView.setInitialScale(1);

		webView.requestFocus(View.FOCUS_DOWN);
		webView.setVerticalScrollbarOverlay(true);

		final WebSettings webSettings = webView.getSettings();

		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setBuiltInZoomControls(false);

		webSettings.setUseWideViewPort(true);

		webSettings.setPluginState(WebSettings.PluginState.ON);

		mainView.findViewWithTag("wemesdk_oauth_login_dialog_topbar_close_button").setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						handleUserCanceled();
					}
				});

		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 화면 사이즈 구하기
		final int h = DisplayUtil.getDisplayHeight(activity);
		final int w = DisplayUtil.getDisplayWidth(activity);

		WmLog.d(TAG, "View Size : " + w + "x" + h);

		final LinearLayout v = (LinearLayout) mainView.findViewWithTag("wemesdk_oauth_login_dialog_view");

		// 마진 설정하기
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();

		// The cast truncates: a 1080x1920 display gives 32 left and right (32.4) and 57 top and
		// bottom (57.6).
		final int mleft = (int) (w * 0.03);
		final int mtop = (int) (h * 0.03);
		final int mright = (int) (w * 0.03);
		final int mbottom = (int) (h * 0.03);

		WmLog.d(TAG, "View margin : " + mleft + "x" + mtop);

		lp.setMargins(mleft, mtop, mright, mbottom);
		v.setLayoutParams(lp);

		setContentView(mainView);
	}

	@Override
	public void onBackPressed()
	{
		handleUserCanceled();
	}

	protected void handleUserCanceled()
	{
		handleError(WmError.WmErrorCode.WM_ERR_USER_CANCELED, null);
	}

	protected void handleError(final int errno, final String desc)
	{
		// runOnUiThread runs at once on the UI thread and posts otherwise; the callback gets null
		// auth data and runs before dismiss.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onLogin(WmError.getResult("OAUTH", errno, desc), null);
				dismiss();
			}
		});
	}
}
