/*
 * Shows one channel's videos and starts the right player for a tapped one. onCreate either takes
 * the channel's stored items or parses the feed on a worker thread, then mUpdateResults fills the
 * adapter on the UI thread. A tap stores the URL in StaticUrlClass. YouTube watch pages go to
 * Youtube; every other link is probed on a worker thread, and startPlayer chooses the activity
 * from the probe's answer.
 */
package com.garridex.televisionlite;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.AtomOptimize_android.AtomOptimize_android;
import com.android.AtomOptimize_android.StaticUrlClass;
import com.android.elrelix.videoprobeAndplay.VideoLinkProbe;

import java.util.Vector;

/**
 * One channel's video list. The channel feed is parsed off the UI thread and kept by the channel
 * parser under the channel's index, so a second visit shows it at once. A tap plays the video.
 */
public class List14 extends ListActivity
{
	static final String CHANNEL_INDEX = "ChannelIndex";
	static final String CHANNEL_TITLE = "ChannelTitle";
	static final String FEED_URL = "FeedUrl";
	final String MEDIAFILE = "MediaFileName";

	int m_channelIndex;
	String m_feedUrl;
	VodcastChannelXmlParser m_chxmlParser;
	EfficientAdapter m_adapter;
	ProgressDialog mDialog;
	final Handler mHandler = new Handler();

	/**
	 * Posted only by the parse thread, so it runs on the UI thread after parse returns. By then
	 * mDialog has been shown.
	 */
	final Runnable mUpdateResults = new Runnable()
	{
		public void run()
		{
			m_adapter.PopulateData(m_chxmlParser.getObjectDB(m_channelIndex));
			m_adapter.notifyDataSetChanged();
			mDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		m_channelIndex = extras.getInt(CHANNEL_INDEX);
		m_feedUrl = extras.getString(FEED_URL);
		setTitle(extras.getString(CHANNEL_TITLE));
		m_adapter = new EfficientAdapter(this);
		setListAdapter(m_adapter);
		// The channel parser is initialised before it is fetched, so getChannelXmlParser has
		// something to return.
		CAllParsersDBs.getInstance().initChannelParser();
		m_chxmlParser = CAllParsersDBs.getInstance().getChannelXmlParser();
		m_chxmlParser.RegisterList14Adapter(m_adapter);
		if(VodcastChannelXmlParser.isDataAvailable(m_channelIndex))
		{
			m_adapter.PopulateData(m_chxmlParser.getObjectDB(m_channelIndex));
			// Returning here skips the dialog and the parse; mDialog stays null on this path, and
			// mUpdateResults is never posted.
			return;
		}
		// The last argument makes the dialog cancelable, and cancelling it does not stop the
		// parse.
		mDialog = ProgressDialog.show(this, "", "Loading the channel, please wait...", true, true);
		new Thread(new Runnable()
		{
			public void run()
			{
				m_chxmlParser.parse(m_feedUrl, m_channelIndex);
				mHandler.post(mUpdateResults);
			}
		}).start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		String videoUrl = m_adapter.videoItems.get(position).m_videoUrl;
		// The URL is stored before either path runs, since the probe and the players read
		// StaticUrlClass.url rather than an extra.
		StaticUrlClass.url = videoUrl;
		// Only an http link containing both youtube.com and watch takes the Youtube path.
		if(videoUrl.contains("http://") && videoUrl.contains("youtube.com") && videoUrl.contains("watch"))
		{
			Intent intent = new Intent(this, Youtube.class);
			intent.putExtra(MEDIAFILE, videoUrl);
			startActivity(intent);
			return;
		}
		// The probe runs on a worker thread, and only its result is handed back to the UI thread
		// through mHandler to start the activity.
		new Thread(new Runnable()
		{
			public void run()
			{
				// The probe may replace StaticUrlClass.url, for a reference movie.
				final int whichActivity = VideoLinkProbe.ProbeVideoAndProvideCallerActivityId();
				mHandler.post(new Runnable()
				{
					public void run()
					{
						startPlayer(whichActivity);
					}
				});
			}
		}).start();
	}

	void startPlayer(int whichActivity)
	{
		Intent intent;
		// Probe answer 2 opens the optimizer with no extras, so it depends on StaticUrlClass.url.
		// Any other answer plays the URL directly in VideoViewDemo.
		if(whichActivity == 2)
		{
			intent = new Intent(this, AtomOptimize_android.class);
		}
		else
		{
			intent = new Intent(this, VideoViewDemo.class);
			intent.putExtra(MEDIAFILE, StaticUrlClass.url);
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate.
		m_chxmlParser.UnRegisterList14Adapter();
	}

	/**
	 * Rows of layout videos_xmlfile. A row shows noimage until its thumbnail has been fetched,
	 * once, off the UI thread.
	 */
	public static class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		Vector<VideoItem> videoItems = new Vector<VideoItem>();
		final Handler mHandler = new Handler();
		final Runnable mRefresh = new Runnable()
		{
			public void run()
			{
				notifyDataSetChanged();
			}
		};

		public EfficientAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		/** A feed that failed gives null, and the list stays empty. */
		public void PopulateData(Vector<VideoItem> items)
		{
			videoItems = (items != null) ? items : new Vector<VideoItem>();
		}

		public int getCount()
		{
			return videoItems.size();
		}

		public Object getItem(int position)
		{
			return videoItems.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.videos_xmlfile, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.ImageView01);
				holder.title = (TextView) convertView.findViewById(R.id.Title);
				holder.date = (TextView) convertView.findViewById(R.id.Date);
				holder.description = (TextView) convertView.findViewById(R.id.Description);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			VideoItem item = videoItems.get(position);
			holder.title.setText(item.m_title);
			holder.date.setText(item.m_date);
			holder.description.setText(item.m_description);
			if(item.m_eBmpStatus == VideoItem.eBmpstatus.AVAILABLE)
			{
				holder.icon.setImageBitmap(item.icon);
			}
			else
			{
				holder.icon.setImageResource(R.drawable.noimage);
				requestIcon(item);
			}
			return convertView;
		}

		void requestIcon(final VideoItem item)
		{
			// Same rule as the channel icons: one request per item, and none when there is no
			// image URL.
			if(item.m_eBmpStatus != VideoItem.eBmpstatus.NONE || item.m_imageUrl.length() == 0)
				return;
			item.m_eBmpStatus = VideoItem.eBmpstatus.REQ_ASAP;
			new Thread(new Runnable()
			{
				public void run()
				{
					item.m_eBmpStatus = VideoItem.eBmpstatus.IN_PROCESS_OF_DOWNLOADING;
					// Uses the same converter-backed fetch as the channel icons.
					Bitmap bmp = ChannelList.fetchImage(item.m_imageUrl);
					if(bmp != null)
					{
						item.icon = bmp;
						item.m_eBmpStatus = VideoItem.eBmpstatus.AVAILABLE;
						mHandler.post(mRefresh);
					}
				}
			}).start();
		}

		static class ViewHolder
		{
			ImageView icon;
			TextView title;
			TextView date;
			TextView description;
		}
	}
}
