/*
 * Gives MediaPlayer a fixed nonzero video size, only in Robolectric tests that list this shadow;
 * everything else comes from ShadowMediaPlayer.
 */
package com.garridex.televisionlite;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Robolectric's MediaPlayer decodes nothing, so its video has no size: this one is 64x48. */
@Implements(MediaPlayer.class)
public class SizedMediaPlayerShadow extends ShadowMediaPlayer
{
	@Implementation
	protected int getVideoWidth()
	{
		// Together with the height, 64 by 48 is a 4:3 frame.
		return 64;
	}

	@Implementation
	protected int getVideoHeight()
	{
		return 48;
	}
}
