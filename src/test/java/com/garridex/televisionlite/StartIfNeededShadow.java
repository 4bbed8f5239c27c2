/*
 * Lets tests that name this shadow in @Config see activities opened through startActivityIfNeeded.
 */
package com.garridex.televisionlite;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric records what startActivity starts, not startActivityIfNeeded, which goes to the
 * platform's task manager: this hands it to startActivity so that it is recorded too.
 */
@Implements(Activity.class)
public class StartIfNeededShadow extends ShadowActivity
{
	@Implementation
	protected boolean startActivityIfNeeded(Intent intent, int requestCode)
	{
		realActivity.startActivity(intent);
		// Always reports a start and ignores requestCode, so callers take their started path.
		return true;
	}
}
