package com.valdaria.weme.web.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.valdaria.weme.WmError.WmErrorCode;
import com.valdaria.weme.common.ResponseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web page's requests, run by the handlers, with one app ("viking://") and a market installed. */
@RunWith(RobolectricTestRunner.class)
public class WebAppProtocolHandlerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final WebView view = new WebView(app);

	@Test
	public void handlers() {
		// Only these two URIs resolve. The "troll" scheme resolves to nothing.
		for (String uri : new String[] { "viking://", "market://details?id=com.lorvonix.VikingCraft" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			// The first six characters give "app.viking" and "app.market" as package names.
			info.activityInfo.packageName = "app." + uri.substring(0, 6);
			info.activityInfo.name = "Main";
			info.isDefault = true;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
		}
		// The answer is a JSON array with one boolean per urlSchemeN, in index order: viking
		// resolves and troll does not.
		assertEquals("[true,false]", run(new CheckAppInstalledHandler(), "numOfApps=2&urlScheme1=viking&urlScheme2=troll").getResponse());

		assertEquals(0, run(new LaunchAppHandler(), "urlScheme=viking").getResult().getCode());
		assertEquals("viking://", started());
		String market = "marketUrl=" + Uri.encode("market://details?id=com.lorvonix.VikingCraft");
		// The scheme does not resolve, so the handler falls back to marketUrl. Uri.encode keeps
		// the market URI's "?" and "=" inside the one parameter.
		assertEquals(0, run(new LaunchAppHandler(), "urlScheme=troll&" + market).getResult().getCode());
		assertEquals("market://details?id=com.lorvonix.VikingCraft", started());
		// Each call lacks one of the two: a troll scheme with no marketUrl, then a marketUrl with
		// no urlScheme.
		assertEquals(WmErrorCode.WM_ERR_INVALID_PARAMETER, run(new LaunchAppHandler(), "urlScheme=troll").getResult().getCode());
		assertEquals(WmErrorCode.WM_ERR_INVALID_PARAMETER, run(new LaunchAppHandler(), market).getResult().getCode());
		// The two rejected calls started no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		assertEquals(0, run(new LaunchMarketHandler(), market).getResult().getCode());
		assertEquals("market://details?id=com.lorvonix.VikingCraft", started());
		assertEquals(0, run(new OpenBrowserHandler(), "url=" + Uri.encode("https://example.com/news")).getResult().getCode());
		assertEquals("https://example.com/news", started());
	}

	/**
	 * Every handler gets the same WebView and a URI built from the query alone.
	 */
	private ResponseData<?> run(WebAppProtocolHandler handler, String query) {
		return handler.handle(view, Uri.parse("wemeapp://protocol?" + query));
	}

	private String started() {
		// Takes the next started activity off the queue. If none was started, the null throws and
		// fails the test.
		return shadowOf(app).getNextStartedActivity().getDataString();
	}
}
