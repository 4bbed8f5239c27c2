/*
 * Lists the TV feed's channels and opens a channel's video list. The list reads the channel parser
 * shared through CAllParsersDBs. When the feed is already parsed it fills at once; otherwise the
 * parser reaches the adapter through the registration. Each row's icon is fetched on its own
 * thread, and a post to the UI thread redraws the list once the icon is there.
 */
package com.garridex.televisionlite;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

/**
 * The Content tab: one row per channel of the TV feed. A tap opens the channel's video list.
 */
public class ChannelList extends ListActivity
{
	VodcastTVXmlParser m_TVxmlparser;
	EfficientAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_TVxmlparser = CAllParsersDBs.getInstance().getTVXmlParser();
		m_adapter = new EfficientAdapter(this, m_TVxmlparser);
		setListAdapter(m_adapter);
		// VodcastInfo fills the list through this adapter once the feed is parsed.
		m_TVxmlparser.RegisterChannelListAdapter(m_adapter);
		// When the feed is already parsed, the registration has nothing left to deliver, so the
		// list is filled here.
		if(VodcastInfo.IsDataAvailable())
		{
			m_adapter.PopulateData();
			m_adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Channel channel = m_adapter.channels.get(position);
		Intent intent = new Intent(this, List14.class);
		// The row position doubles as the channel index, which List14 uses as the key for the
		// channel parser's stored feed, so the row order must match channelVctr.
		intent.putExtra(List14.CHANNEL_INDEX, position);
		intent.putExtra(List14.CHANNEL_TITLE, channel.m_title);
		intent.putExtra(List14.FEED_URL, channel.m_feedUrl);
		startActivity(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		m_TVxmlparser.UnRegisterChannelListAdapter();
	}

	/**
	 * The image at imageUrl, through VodcastInfo.ImgConverterServerUrl, or null when it can't be
	 * fetched or decoded.
	 */
	static Bitmap fetchImage(String imageUrl)
	{
		try
		{
			// The image is fetched through the URL that VodcastInfo.ImgConverterServerUrl derives,
			// not from imageUrl directly.
			InputStream is = new URL(VodcastInfo.ImgConverterServerUrl(imageUrl)).openStream();
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		}
		catch(IOException e)
		{
			System.out.println("Exception got at fetching the image ->" + e);
			return null;
		}
	}

	/**
	 * Rows of layout channels_xmlfile. A row shows noimage until its channel's icon has been
	 * fetched, once, off the UI thread.
	 */
	public static class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private VodcastTVXmlParser m_parser;
		Vector<Channel> channels = new Vector<Channel>();
		/**
		 * Created on the thread that builds the adapter, the UI thread in onCreate, so mRefresh
		 * runs there and not on the fetch threads.
		 */
		final Handler mHandler = new Handler();
		final Runnable mRefresh = new Runnable()
		{
			public void run()
			{
				notifyDataSetChanged();
			}
		};

		public EfficientAdapter(Context context, VodcastTVXmlParser parser)
		{
			mInflater = LayoutInflater.from(context);
			m_parser = parser;
		}

		public void PopulateData()
		{
			// A copy, so later changes to channelVctr show only after the next PopulateData call.
			channels = new Vector<Channel>(m_parser.channelVctr);
		}

		public int getCount()
		{
			return channels.size();
		}

		public Object getItem(int position)
		{
			return channels.get(position);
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
				convertView = mInflater.inflate(R.layout.channels_xmlfile, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.ImageView01);
				holder.title = (TextView) convertView.findViewById(R.id.TextView01);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			Channel channel = channels.get(position);
			holder.title.setText(channel.m_title);
			if(channel.m_eBmpStatus == Channel.eBmpstatus.AVAILABLE)
			{
				holder.icon.setImageBitmap(channel.imageIcon);
			}
			else
			{
				holder.icon.setImageResource(R.drawable.noimage);
				requestIcon(channel);
			}
			return convertView;
		}

		void requestIcon(final Channel channel)
		{
			// Only a channel in status NONE with an image URL starts a fetch, so each icon is
			// requested at most once. A failed fetch leaves the status at
			// IN_PROCESS_OF_DOWNLOADING, and the row keeps noimage.
			if(channel.m_eBmpStatus != Channel.eBmpstatus.NONE || channel.m_imageUrl.length() == 0)
				return;
			channel.m_eBmpStatus = Channel.eBmpstatus.REQ_ASAP;
			new Thread(new Runnable()
			{
				public void run()
				{
					channel.m_eBmpStatus = Channel.eBmpstatus.IN_PROCESS_OF_DOWNLOADING;
					Bitmap bmp = fetchImage(channel.m_imageUrl);
					if(bmp != null)
					{
						channel.imageIcon = bmp;
						channel.m_eBmpStatus = Channel.eBmpstatus.AVAILABLE;
						// notifyDataSetChanged has to run on the UI thread, so it is posted there.
						mHandler.post(mRefresh);
					}
				}
			}).start();
		}

		static class ViewHolder
		{
			ImageView icon;
			TextView title;
		}
	}
}
