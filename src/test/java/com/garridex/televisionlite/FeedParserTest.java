/*
 * Exercises VodcastTVXmlParser, which turns the TV feed into an ordered Vector of Channel. It also
 * covers VodcastChannelXmlParser, which keeps each channel's VideoItem list under an index in
 * state that is read through the static isDataAvailable and through getObjectDB. Feeds are fetched
 * by URL, including file URIs of temporary files that hold the empty and malformed cases.
 */
package com.garridex.televisionlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The TV feed, and the rules of the two feed parsers behind the guide and both lists. */
@RunWith(RobolectricTestRunner.class)
public class FeedParserTest
{
	static final String TV_FEED = "http://tvfeed.example/television/android/lite/version1/television.xml";
	static final String CHANNELS = "http://www.mediafeeds.example/television/channels/";

	@Before
	public void reset()
	{
		AppTestSupport.resetAppState();
	}

	/**
	 * Collects titles in list order, so that a whole list compares as one string.
	 */
	private static String[] titles(Vector<Channel> channels)
	{
		String[] titles = new String[channels.size()];
		for(int i = 0; i < titles.length; i++)
			titles[i] = channels.get(i).m_title;
		return titles;
	}

	@Test
	public void tvFeedFromTheServerListsItsChannelsThenFeatured()
	{
		VodcastTVXmlParser parser = new VodcastTVXmlParser();
		parser.setContext(RuntimeEnvironment.getApplication());
		parser.parse(TV_FEED);
		assertTrue(parser.isParsingDone());
		// FEATURED is appended after the feed's own channels and has its own feed URL outside the
		// channels directory.
		assertEquals("[News Channel, Sports Channel, Movie Trailers, FEATURED]", java.util.Arrays.toString(titles(parser.channelVctr)));
		Channel news = parser.channelVctr.get(0);
		assertEquals(CHANNELS + "news.xml", news.m_feedUrl);
		assertEquals("http://www.mediafeeds.example/television/icons/news.png", news.m_imageUrl);
		assertEquals("http://www.mediafeeds.example/television/featured.xml", parser.channelVctr.get(3).m_feedUrl);
	}

	@Test
	public void unreachableServerFallsBackToTheBundledFeed()
	{
		VodcastTVXmlParser parser = new VodcastTVXmlParser();
		parser.setContext(RuntimeEnvironment.getApplication());
		// An unreachable host still ends with parsing done, using the app's bundled channels and
		// again ending in FEATURED.
		parser.parse("http://unreachable.example/television.xml");
		assertTrue(parser.isParsingDone());
		assertEquals("[Bundled News, Bundled Sports, FEATURED]", java.util.Arrays.toString(titles(parser.channelVctr)));
	}

	@Test
	public void contextGivenAfterTheParseThreadStartedReachesTheParser() throws Exception
	{
		CAllParsersDBs parsers = CAllParsersDBs.getInstance();
		// getInstance starts a parse on its own thread. The test waits for it, sets the parent
		// context only afterwards, and checks that a later fallback parse completes.
		AppTestSupport.waitFor(() -> parsers.getTVXmlParser().isParsingDone());
		parsers.setParent(RuntimeEnvironment.getApplication());
		parsers.getTVXmlParser().parse("http://unreachable.example/television.xml");
		assertTrue(parsers.getTVXmlParser().isParsingDone());
	}

	@Test
	public void emptyOrBrokenTvFeedLeavesParsingNotDone() throws Exception
	{
		File feed = File.createTempFile("television", ".xml");
		// Both a feed with no channels and a truncated one leave isParsingDone false and no
		// channels; no context is set here.
		for(String body : new String[] {"<television></television>", "<television><channel>"})
		{
			Files.writeString(feed.toPath(), body);
			VodcastTVXmlParser parser = new VodcastTVXmlParser();
			parser.parse(feed.toURI().toString());
			assertFalse(body, parser.isParsingDone());
			assertEquals(0, parser.channelVctr.size());
		}
	}

	@Test
	public void channelFeedIsKeptUnderItsIndexAndAFailedOneIsNot() throws Exception
	{
		VodcastChannelXmlParser parser = new VodcastChannelXmlParser();
		// Results are kept per index, so later lookups through any parser see index 4.
		parser.parse(CHANNELS + "news.xml", 4);
		assertTrue(VodcastChannelXmlParser.isDataAvailable(4));
		Vector<VideoItem> items = parser.getObjectDB(4);
		assertEquals(3, items.size());
		assertEquals("Evening report", items.get(1).m_title);
		assertEquals("The day in review.", items.get(1).m_description);
		assertEquals("2026-12-14", items.get(1).m_date);
		assertEquals("http://www.youtube.com/watch?v=abc123", items.get(0).m_videoUrl);
		// Items keep feed order, and a missing image comes back as an empty string.
		assertEquals("", items.get(2).m_imageUrl);

		// A failed fetch stores nothing under 5 and leaves index 4 untouched.
		parser.parse(CHANNELS + "missing.xml", 5);
		assertFalse(VodcastChannelXmlParser.isDataAvailable(5));
		assertNull(parser.getObjectDB(5));
		assertTrue(VodcastChannelXmlParser.isDataAvailable(4));

		// a feed without items, after another channel's and as a first parse, keeps an empty list
		File empty = File.createTempFile("channel", ".xml");
		Files.writeString(empty.toPath(), "<feed></feed>");
		parser.parse(empty.toURI().toString(), 6);
		// An empty feed gives a list of size 0 where a failed one gives null.
		assertEquals(0, parser.getObjectDB(6).size());
		VodcastChannelXmlParser first = new VodcastChannelXmlParser();
		first.parse(empty.toURI().toString(), 7);
		assertEquals(0, first.getObjectDB(7).size());
	}
}
