/*
 * Opens a YouTube URL from the YOUTUBE_URL extra with an ACTION_VIEW browsable intent, first
 * asking the user once to make the YouTube app the default handler. The stored status is the first
 * column of the first row of DataBaseAdapter's TV data. When it equals "yes" in any case, the
 * player starts at once; otherwise an alert is shown whose OK button stores "yes" and starts the
 * player.
 */
package com.garridex.televisionlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class YoutubeActivity extends Activity
{
	DataBaseAdapter dba;
	Cursor myCursor;
	final String MEDIAFILE = "YOUTUBE_URL";
	String youtubeUrl;
	Intent youtubeIntent;
	/**
	 * Stays "no" when the table is empty, which sends the user to the alert.
	 */
	String youtubeStatus = "no";
	final String YES = "yes";
	final int ERROR_MESSAGE = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		youtubeUrl =  this.getIntent().getExtras().getString(MEDIAFILE);

		System.err.println("The youtube url in youtTubeActivity ->"+youtubeUrl);
		youtubeIntent  = new Intent(Intent.ACTION_VIEW,Uri.parse(youtubeUrl));
		youtubeIntent.addCategory(Intent.CATEGORY_BROWSABLE);

		dba = new DataBaseAdapter(this);

		if(dba.getTableCount()>0)
		{
			myCursor = dba.getTVData();
			myCursor.moveToFirst();
			this.youtubeStatus = myCursor.getString(0);
		}
		System.out.println("Now the utube status ->"+youtubeStatus);
		if(youtubeStatus.equalsIgnoreCase(YES))
			startDefaultPlayer();
		else
			showAlert();


	}

	private void showAlert()
	{
		showDialog(ERROR_MESSAGE);
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch(id) 
		{
		case ERROR_MESSAGE:
			dialog = new AlertDialog.Builder(YoutubeActivity.this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("This channel will be played using the YouTube player.")
			.setMessage(" Please select the 'Youtube' option and check 'Use by default for this action'.")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					dba.insert(YES);
					startDefaultPlayer();
				}
			})
			.create();
			break;

		}
		return dialog;
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		dba.closeAll();
		if(myCursor != null)
		{
			myCursor.deactivate();
			myCursor.close();

		}
	}
	public void startDefaultPlayer()
	{
		dba.closeAll();
		if(myCursor != null)
		{
			myCursor.deactivate();
			myCursor.close();

		}
		// A negative request code asks for no result; the activity finishes right after the
		// launch, and the database and cursor are already closed.
		startActivityIfNeeded(youtubeIntent, -1);
		finish();
	}
}
