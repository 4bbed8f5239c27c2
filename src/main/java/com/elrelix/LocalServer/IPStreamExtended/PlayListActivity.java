/*
 * Copies the stream URL from StaticUrlClass.url into the shared MyData_Engine fields and sets a
 * byte range of 0 to 1048576. It then launches VideoViewWithElementaryServer and finishes itself,
 * so only the player is left. The stop and state methods have empty bodies.
 */
package com.elrelix.LocalServer.IPStreamExtended;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import elrelix.LocalServer.IPStreamExtended.MyData_Engine;

import com.android.AtomOptimize_android.StaticUrlClass;

public class PlayListActivity extends Activity {
	
	TextView player_status = null;
	Button startserver = null;
	Button stopserver = null;
	Button startplayer = null;
	Button stopplayer = null;
	Button getstateplayer = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i( "play list activity", "///////////////////in PlaylistActivity ///////////////");
		
		MyData_Engine.URL_TO_PROCESS = StaticUrlClass.url;
		MyData_Engine.STREAM_START_LOC = 0;
		MyData_Engine.STREAM_END_LOC = 1048576;
		
		start_StreamingPlayer();
		// This activity never sets a content view. Finishing right after startActivity removes it,
		// so Back from the player does not land on an empty screen.
		this.finish();	
		return ;
	}	

	
	/**
	 * starts the streaming player activity
	 */
    public void start_StreamingPlayer()
    {
		Intent videoViewIntent = new Intent(this,VideoViewWithElementaryServer.class);
		startActivity(videoViewIntent);


    	return ;
    }
    
    public void stop_StreamingPlayer()
    {
    	return;    	
    }
    
	
	
    
    private void get_player_state()
    {
    	return;
    }
    
	
	
}
