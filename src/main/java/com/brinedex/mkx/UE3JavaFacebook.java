/*
 * Holds the app reference and an authorization flag behind empty lifecycle, login, request and
 * dialog hooks.
 */
package com.brinedex.mkx;

import android.content.Intent;
import android.os.Bundle;

public class UE3JavaFacebook {
	
	public static UE3JavaFacebook FacebookSupport = null;
	
	//platform variables
	private UE3JavaApp mGameActivity = null;
	
	protected class SessionStatusCallback {
	}

	/**
	 * The lifecycle callbacks below do nothing, so calling them in any order has no effect.
	 */
	public void OnAppCreate( Bundle savedInstanceState )
	{
	}

	public void OnAppStart()
	{
	}

	public void OnAppStop()
	{
	}
	
	public void OnAppSaveInstanceState(Bundle savedInstanceState) 
	{
	}

	public void Init( UE3JavaApp app )
	{
		mGameActivity = app;
	}
	
	public void OnAppActivityResult( int requestCode, int resultCode, Intent data )
	{
	}

	public void Disconnect()
	{
		// Nothing in this class sets mAuthorized to true, so IsAuthorized always returns false.
		mAuthorized = false;
	}

	public void Authorize( String scopes )
	{	
	}

	public void SendGraphRequest( String request )
	{
	}

	public void OpenDialog( String dialogType, String[] params )
	{
	}
	
	public boolean IsAuthorized() {
		return mAuthorized;
	}

	private boolean mAuthorized = false;
}
