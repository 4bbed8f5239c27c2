/*
 * Opens the Help and About tabs as child activities of a VodcastInfo. For each it checks the URL
 * loaded into the WebView and the "just a moment..." dialog that stays open until the page
 * finishes. It also checks Back: with history, Back goes back in the WebView; without it, Back
 * returns the guide to its first tab. TabActivityShadow, named in @Config, gives VodcastInfo its
 * tab layout.
 */
package com.garridex.televisionlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The Help and About tabs, each a WebView on its page with VodcastInfo as its parent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabActivityShadow.class)
public class WebPagesTest
{
	@Before
	public void reset()
	{
		AppTestSupport.resetAppState();
	}

	private static void checkPage(Class<? extends Activity> tab, String page) throws Exception
	{
		VodcastInfo guide = Robolectric.buildActivity(VodcastInfo.class).setup().get();
		// Help is tab 1 and About is tab 2, so the guide shows the page's own tab; the last
		// assertion then shows that Back moved it to tab 0.
		guide.getTabHost().setCurrentTab(tab == HelpActivity.class ? 1 : 2);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(tab);
		// Set before setup(), so the activity has VodcastInfo as its parent from creation on, and
		// the final tab change lands on this guide.
		shadowOf(controller.get()).setParent(guide);
		Activity activity = controller.setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		ShadowWebView shadowWeb = shadowOf(web);
		assertEquals(page, shadowWeb.getLastLoadedUrl());

		// The dialog is shown after setup returns, so the test waits until it is showing.
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog moment = ShadowDialog.getLatestDialog();
		assertEquals("just a moment...", shadowOf((ProgressDialog) moment).getMessage().toString());
		// ShadowWebView loads nothing and fires no callbacks, so the test plays the page-finished
		// callback itself; the dialog must close on it.
		shadowWeb.getWebViewClient().onPageFinished(web, page);
		assertFalse(moment.isShowing());

		shadowWeb.setCanGoBack(true);
		// With history, Back is consumed (returns true) and calls goBack exactly once.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowWeb.getGoBackInvocations());
		shadowWeb.setCanGoBack(false);
		// Without history, the goBack count stays at 1 and the key goes to switching the guide's
		// tab instead.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowWeb.getGoBackInvocations());
		assertEquals(0, guide.getTabHost().getCurrentTab());
	}

	@Test
	public void helpAndAboutLoadTheirPageWithADialogUntilItFinishesAndBackGoesBack() throws Exception
	{
		checkPage(HelpActivity.class, "http://www.tvmaker.example/television/help_lite.html");
		checkPage(AboutActivity.class, "http://www.tvmaker.example/television/about_television_lite.html");
	}
}
