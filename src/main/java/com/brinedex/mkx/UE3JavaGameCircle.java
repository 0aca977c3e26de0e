/*
 * Connects native game code to the Amazon GameCircle service for achievements and leaderboards.
 * Each public request is wrapped in an AGSTask and posted to the UI thread. There, QueueTask runs
 * it at once if a client is connected, holds it while a connection is pending, or cancels it.
 * OnResume asks the service to connect. The ready callback stores the client, requests the player
 * profile and runs the held tasks, while the not-ready callback reports a logout and cancels them.
 * Service responses come back through the static GameCircleSupport instance and reach native code
 * as UE3Achievement objects or parallel arrays; read failures pass -1 and nulls.
 */
package com.brinedex.mkx;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.Score;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public class UE3JavaGameCircle
{
	/**
	 * Every service callback in this class reaches its handler through this static field, so it
	 * must refer to the live instance before OnResume starts a connection.
	 */
	public static UE3JavaGameCircle GameCircleSupport = null;
	
	private UE3JavaApp mGameActivity = null;
	/**
	 * Set by OnPause and cleared by either service callback. QueueTask holds tasks only while it
	 * is true. OnResume does not set it, so before the first pause a request that arrives ahead of
	 * the ready callback is cancelled rather than held.
	 */
	private boolean    mConnecting = false;
	
	/**
	 * Requests held while connecting. OnAGSServiceReady executes them in insertion order and
	 * OnAGSServiceNotReady cancels them; both clear the list afterwards, so each held task gets
	 * exactly one of the two calls.
	 */
	private List<AGSTask> mAGSTasks = new ArrayList<AGSTask>();
	/**
	 * Prepended to the two-digit numeric ids in both directions of conversion. Both prefixes stay
	 * empty until the runnable posted by Initialize has run.
	 */
	private String        mAchievementPrefix = "";
	private String        mLeaderboardPrefix = "";
	
	/**
	 * Non-null only between OnAGSServiceReady and the next OnPause; QueueTask treats non-null as
	 * connected.
	 */
	private AmazonGames         mAGSGameClient   = null;
	/**
	 * Passed to AmazonGamesClient.initialize in OnResume; forwards both connection outcomes to the
	 * static instance.
	 */
	private AmazonGamesCallback mAGSGameCallback = new AmazonGamesCallback()
	{
		@Override
		public void onServiceNotReady(AmazonGamesStatus aStatus)
		{
			GameCircleSupport.OnAGSServiceNotReady(aStatus);
		}
		
		@Override
		public void onServiceReady(AmazonGamesClient aAGSClient)
		{
			GameCircleSupport.OnAGSServiceReady(aAGSClient);
		}
	};
	
	EnumSet<AmazonGamesFeature> mAGSGameFeatures;
	
	/**
	 * Filled by the profile response requested in OnAGSServiceReady and assigned even when that
	 * response carries an error; read only for its alias.
	 */
	private Player          mAGSPlayer       = null;
	
	/**
	 * Replaced by every achievements response; the conversion loop iterates it.
	 */
	private List<Achievement> mAGSAchievements = null;
	
	/**
	 * A deferred request. Cancel reports failure to native code for reads; for score and
	 * achievement writes it only logs.
	 */
	private interface AGSTask
	{
		void Cancel();
		void Execute();
	};
	
	/**
	 * The activity supplies runOnUiThread for every request and is the context handed to
	 * AmazonGamesClient.initialize.
	 */
	public UE3JavaGameCircle(UE3JavaApp aGameActivity)
	{
		mGameActivity = aGameActivity;
	}
	
	/**
	 * The date fields are filled only when the service supplies an unlock date; otherwise they
	 * keep UE3Achievement's defaults. Calendar uses the default time zone, MONTH is zero-based
	 * (March gives 2) and DAY_OF_WEEK counts from Sunday = 1.
	 */
	private UE3Achievement ConvertAchievementAGSToUE3(Achievement aAGSAch)
	{
		UE3Achievement lUE3Ach = new UE3Achievement();
		lUE3Ach.Id = ConvertAchievementIdAGSToUE3(aAGSAch.getId());
		lUE3Ach.Name = aAGSAch.getTitle();
		lUE3Ach.Description = aAGSAch.getDescription();
		Date lDateEarned = aAGSAch.getDateUnlocked();
		if (lDateEarned != null)
		{
			Calendar lCalendar = Calendar.getInstance();
			lCalendar.setTime(lDateEarned);
			lUE3Ach.MonthEarned = lCalendar.get(Calendar.MONTH);
			lUE3Ach.DayEarned = lCalendar.get(Calendar.DAY_OF_MONTH);
			lUE3Ach.YearEarned = lCalendar.get(Calendar.YEAR);
			lUE3Ach.DayOfWeekEarned = lCalendar.get(Calendar.DAY_OF_WEEK);
		}
		lUE3Ach.Points = aAGSAch.getPointValue();
		lUE3Ach.IsSecret = aAGSAch.isHidden();
		// WasAchievedOnline is only ever set to true here; locked achievements keep the default.
		if (aAGSAch.isUnlocked())
		{
			lUE3Ach.WasAchievedOnline = true;
		}
		
		return lUE3Ach;
	}
	
	/**
	 * Strips the prefix and parses the rest; with prefix "ach_", "ach_07" gives 7. A mismatched
	 * prefix or non-numeric tail is logged and yields -1. With an empty prefix, startsWith always
	 * matches and the whole id is parsed.
	 */
	private int ConvertAchievementIdAGSToUE3(String aAGSId)
	{
		if (aAGSId.startsWith(mAchievementPrefix))
		{
			try
			{
				return Integer.parseInt(aAGSId.substring(mAchievementPrefix.length()));
			}
			catch (Exception e) {}
		}
			
		Logger.LogOut("UE3JavaGameCircle::ConvertAchievementIdAGSToUE3 - Failed to parse achievement id: " + aAGSId);
		return -1;
	}
	
	/**
	 * "%02d" pads to at least two digits: with prefix "ach_", 7 gives "ach_07" and 123 gives
	 * "ach_123". Parsing that back in ConvertAchievementIdAGSToUE3 returns 7, so the two
	 * conversions round-trip for non-negative ids.
	 */
	private String ConvertAchievementIdUE3ToAGS(int aUE3Id)
	{
		return mAchievementPrefix + String.format("%02d", aUE3Id);
	}
	
	/**
	 * Same padding as achievements, so with prefix "lb_" id 3 becomes "lb_03"; ShowLeaderboardUI
	 * never passes a negative id here.
	 */
	private String ConvertLeaderboardIdUE3ToAGS(int aUE3Id)
	{
		return mLeaderboardPrefix + String.format("%02d", aUE3Id);
	}
	
	/**
	 * On success the achievements are converted in service order into an array of the same length
	 * and handed to native code; on any error native code receives null instead.
	 */
	private void OnAGSGetAchievementsResponse(GetAchievementsResponse aGetAchievementsResponse)
	{
		mAGSAchievements = aGetAchievementsResponse.getAchievementsList();
		ErrorCode lErrorCode = aGetAchievementsResponse.getError();
		
		if (ErrorCode.NONE == lErrorCode)
		{
			UE3Achievement[] lUE3Achievements = new UE3Achievement[mAGSAchievements.size()];
			int lIndex = 0;
			for(Achievement lAchievement : mAGSAchievements)
			{
				lUE3Achievements[lIndex] = ConvertAchievementAGSToUE3(lAchievement);
				++lIndex;
			}

			UE3JavaApp.NativeCallback_AGCOnReadAchievements(lUE3Achievements);
		}
		else
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSGetAchievementsResponse - FAILURE Error(" + lErrorCode + ")");
			UE3JavaApp.NativeCallback_AGCOnReadAchievements(null);
		}
	}
	
	/**
	 * Second stage of ReadLeaderboardLocalScores. The user data holds {leaderboard id, count} from
	 * that request, and the player's rank centres a window of count entries. Rank 10, count 5:
	 * start = max(1, 10 - 5/2) = 8, so ranks 8 to 12 are read. Rank 1 clamps the start to 1.
	 */
	private void OnAGSReadLeaderboardLocalScoresResponse(GetPlayerScoreResponse aGetScoresResponse)
	{
		ErrorCode lErrorCode = aGetScoresResponse.getError();
		if (ErrorCode.NONE == lErrorCode)
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSReadLeaderboardLocalScoresResponse - SUCCESS: Rank(" + aGetScoresResponse.getRank() + ") Value(" + aGetScoresResponse.getScoreValue() + ")");
			
			int lLeaderboardId = (Integer)aGetScoresResponse.getUserData()[0];
			int lNumCount      = (Integer)aGetScoresResponse.getUserData()[1];
			
			// This queues a further request through the UI thread; its result reaches native code
			// through OnAGSReadLeaderboardScoresResponse, not from here.
			ReadLeaderboardGlobalScores(lLeaderboardId, Math.max(1, aGetScoresResponse.getRank() - lNumCount / 2), lNumCount);
		}
		else
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSReadLeaderboardLocalScoresResponse - FAILURE Error(" + lErrorCode + ")");
			UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores(-1, null, null, null);
		}
	}
	
	/**
	 * Reports the local player's own entry as one-element arrays, keyed by the leaderboard id
	 * carried in the request's user data.
	 */
	private void OnAGSReadLeaderboardPlayerScoreResponse(GetPlayerScoreResponse aGetScoresResponse)
	{
		ErrorCode lErrorCode = aGetScoresResponse.getError();
		if (ErrorCode.NONE == lErrorCode)
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSReadLeaderboardPlayerScoreResponse - SUCCESS: Rank(" + aGetScoresResponse.getRank() + ") Value(" + aGetScoresResponse.getScoreValue() + ")");
			
			int lLeaderboardId = (Integer)aGetScoresResponse.getUserData()[0];
			
			// The alias comes from mAGSPlayer, which is filled by the player profile response
			// requested in OnAGSServiceReady; before that response, or after it failed, it is empty.
			UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores
			(
				lLeaderboardId,
				new String[] { mAGSPlayer != null ? mAGSPlayer.getAlias() : "" },
				new int[] { aGetScoresResponse.getRank() },
				new long[] { aGetScoresResponse.getScoreValue() }
			);
		}
		else
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSReadLeaderboardPlayerScoreResponse - FAILURE Error(" + lErrorCode + ")");
			UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores(-1, null, null, null);
		}
	}
	
	/**
	 * Shared by the friends, global and local-window reads. Element 0 of the user data is the
	 * numeric leaderboard id passed with getScores. Entries are copied in service order into three
	 * parallel arrays sized by getNumScores, so index i in each array describes the same player.
	 */
	private void OnAGSReadLeaderboardScoresResponse(GetScoresResponse aGetScoresResponse)
	{
		ErrorCode lErrorCode = aGetScoresResponse.getError();
		if (ErrorCode.NONE == lErrorCode)
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSReadLeaderboardScoresResponse - SUCCESS: " + aGetScoresResponse);
			
			int lLeaderboardId = (Integer)aGetScoresResponse.getUserData()[0];
			int lNumScores     = aGetScoresResponse.getNumScores();
			
			String[] lAliases  = new String[lNumScores];
			int[]    lRanks    = new int[lNumScores];
			long[]   lScores   = new long[lNumScores];
			// Only a running array index, not an achievement or leaderboard id.
			int      lUE3Id    = 0;
			        
			for (Score lAGSEntry : aGetScoresResponse.getScores())
			{
				lAliases[lUE3Id] = lAGSEntry.getPlayer().getAlias();
				lRanks[lUE3Id]   = lAGSEntry.getRank();
				lScores[lUE3Id]  = lAGSEntry.getScoreValue();
				++lUE3Id;
			}
			
			UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores(lLeaderboardId, lAliases, lRanks, lScores);
		}
		else
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSReadLeaderboardScoresResponse - FAILURE Error(" + lErrorCode + ")");
			UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores(-1, null, null, null);
		}
	}
	
	/**
	 * Login is reported to native code only here, after the profile arrives, not when the service
	 * becomes ready.
	 */
	private void OnAGSRequestPlayerProfileResponse(RequestPlayerResponse aRequestResponse)
	{
		mAGSPlayer = aRequestResponse.getPlayer();
		
		ErrorCode lErrorCode = aRequestResponse.getError();
		if (ErrorCode.NONE == lErrorCode)
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSRequestPlayerProfileResponse - SUCCESS Player(" + mAGSPlayer + ")");
			UE3JavaApp.NativeCallback_AGCOnLoginChanged(true, mAGSPlayer.getAlias());
		}
		else
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSRequestPlayerProfileResponse - FAILURE Error(" + lErrorCode + ")");
			UE3JavaApp.NativeCallback_AGCOnLoginChanged(false, "");
		}
	}
	
	/**
	 * Native code is told the player is logged out. Each held task is cancelled in order, so
	 * pending reads get their failure callback.
	 */
	private void OnAGSServiceNotReady(AmazonGamesStatus aStatus)
	{
		Logger.LogOut("UE3JavaGameCircle::OnAGSServiceNotReady - Reason(" + aStatus + ")");
		
		mConnecting = false;
		UE3JavaApp.NativeCallback_AGCOnLoginChanged(false, "");
		
		// Cancel all tasks
		for(AGSTask lTask : mAGSTasks)
			lTask.Cancel();
		mAGSTasks.clear();
	}
	
	/**
	 * The client is stored and mConnecting cleared before the held tasks run, so their Execute
	 * checks find a connected client. The profile request only starts here; its response arrives
	 * later, possibly after these tasks have already run.
	 */
	private void OnAGSServiceReady(AmazonGamesClient aClient)
	{
		Logger.LogOut("UE3JavaGameCircle::OnAGSServiceReady");
		
		mAGSGameClient = aClient;
		
		mConnecting = false;
		
		PlayerClient lPlayerClient = mAGSGameClient.getPlayerClient();
		if (lPlayerClient != null)
		{
			lPlayerClient.getLocalPlayer().setCallback(new AGResponseCallback<RequestPlayerResponse>()
			{
				@Override
				public void onComplete(RequestPlayerResponse aData)
				{
					GameCircleSupport.OnAGSRequestPlayerProfileResponse(aData);
				}
			});
		}
		
		// Execute all tasks
		for(AGSTask lTask : mAGSTasks)
			lTask.Execute();
		mAGSTasks.clear();
	}
	
	/**
	 * Overlay, leaderboard UI, score submission and progress responses are only logged; none of
	 * them calls back into native code.
	 */
	private void OnAGSShowAchievementsOverlayResponse(RequestResponse aRequestResponse)
	{
		ErrorCode lErrorCode = aRequestResponse.getError();
		if (ErrorCode.NONE == lErrorCode)
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSShowAchievementsOverlayResponse - SUCCESS");
		}
		else
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSShowAchievementsOverlayResponse - FAILURE Error(" + lErrorCode + ")");
		}
	}
	
	private void OnAGSShowLeaderboardUI(RequestResponse aRequestResponse)
	{
		ErrorCode lErrorCode = aRequestResponse.getError();
		if (ErrorCode.NONE == lErrorCode)
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSShowLeaderboardUI - SUCCESS");
		}
		else
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSShowLeaderboardUI - FAILURE Error(" + lErrorCode + ")");
		}
	}
	
	private void OnAGSSubmitScoreResponse(SubmitScoreResponse aSubmitScoreResponse)
	{
		ErrorCode lErrorCode = aSubmitScoreResponse.getError();
		if (ErrorCode.NONE == lErrorCode)
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSSubmitScoreResponse - SUCCESS");
		}
		else
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSSubmitScoreResponse - FAILURE Error(" + lErrorCode + ")");
		}
	}
	
	private void OnAGSUpdateProgressResponse(UpdateProgressResponse aUpdateProgressResponse)
	{
		ErrorCode lErrorCode = aUpdateProgressResponse.getError();
		if (ErrorCode.NONE == lErrorCode)
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSUpdateProgressResponse - SUCCESS");
		}
		else
		{
			Logger.LogOut("UE3JavaGameCircle::OnAGSUpdateProgressResponse - FAILURE Error(" + lErrorCode + ")");
		}
	}
	
	/**
	 * Connected: run now. Connecting: hold until a service callback drains the list. Otherwise
	 * cancel at once, so a native caller waiting on a read still gets its failure callback.
	 */
	private void QueueTask(AGSTask aTask)
	{
		if (mAGSGameClient != null)
		{
			aTask.Execute();
		}
		else if (mConnecting)
		{
			mAGSTasks.add(aTask);
		}
		else
		{
			aTask.Cancel();
		}
	}
	
	/**
	 * Every queued request goes through here. QueueTask and the held list are therefore touched
	 * only on the UI thread, and the public caller returns before the task runs.
	 */
	private void QueueTaskGT(final AGSTask aTask)
	{
		mGameActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					QueueTask(aTask);
				}
			}
		);
	}
	
	/**
	 * Only the two prefixes are stored; the other arguments are not used in this method. They are
	 * set through runOnUiThread like the requests, so requests posted afterwards from the same
	 * thread see them. The result is true whatever happens.
	 */
	public boolean Initialize(final String AchievementPrefix, final String LeaderboardPrefix, final boolean SupportsStats, final boolean PermitNetworkLatencyWarning, final boolean DisablePlayUi)
	{
		mGameActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					mAchievementPrefix = AchievementPrefix;
					mLeaderboardPrefix = LeaderboardPrefix;
				}
			}
		);
		
		return true;
	}
	
	/**
	 * Shuts down the service client without touching the held tasks or the stored client.
	 */
	public void OnDestroy()
	{
		Logger.LogOut("UE3JavaGameCircle::OnDestroy - destroying AGC backend connection");
		
		AmazonGamesClient.shutdown();
	}
	
	/**
	 * Marks the class as connecting and drops the client, so requests made while paused are held
	 * until the connection started by OnResume reports back.
	 */
	public void OnPause()
	{
		Logger.LogOut("UE3JavaGameCircle::OnResume - releasing AGC backend connection");
		
		mConnecting    = true;
		mAGSGameClient = null;
		
		AmazonGamesClient.release();
	}
	
	/**
	 * Requests only the Achievements and Leaderboards features; the outcome arrives asynchronously
	 * at mAGSGameCallback.
	 */
	public void OnResume()
	{
		Logger.LogOut("UE3JavaGameCircle::OnResume - acquiring AGC backend connection");
		
		AmazonGamesClient.initialize(mGameActivity, mAGSGameCallback, EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards));
	}
	
	/**
	 * Returns true at once. The list arrives later through NativeCallback_AGCOnReadAchievements,
	 * which receives null on cancel, missing client or service error.
	 */
	public boolean ReadAchievements()
	{
		QueueTaskGT
		(
			new AGSTask()
			{
				@Override
				public void Cancel()
				{
					Logger.LogOut("UE3JavaGameCircle::ReadAchievements - FAILURE task cancelled");
					UE3JavaApp.NativeCallback_AGCOnReadAchievements(null);
				}
		
				@Override
				public void Execute()
				{
					// Checked again because a held task can run after the client has changed.
					if (mAGSGameClient != null && mAGSGameClient.getAchievementsClient() != null)
					{
						AchievementsClient lAchievementsClient = mAGSGameClient.getAchievementsClient();
						lAchievementsClient.getAchievements().setCallback(new AGResponseCallback<GetAchievementsResponse>()
						{
							@Override
							public void onComplete(GetAchievementsResponse aData)
							{
								GameCircleSupport.OnAGSGetAchievementsResponse(aData);
							}
						});
					}
					else
					{
						Logger.LogOut("UE3JavaGameCircle::ReadAchievements - FAILURE achievements client is null");
						UE3JavaApp.NativeCallback_AGCOnReadAchievements(null);
					}
				}
			}
		);
		
		return true;
	}
	
	/**
	 * Reads the friends all-time board with start 0 and count 0, passed to getScores as given. The
	 * numeric id rides along as user data so the response can report it.
	 */
	public boolean ReadLeaderboardFriendsScores(final int LeaderboardIdIn)
	{
		QueueTaskGT
		(
			new AGSTask()
			{
				@Override
				public void Cancel()
				{
					Logger.LogOut("UE3JavaGameCircle::ReadLeaderboardFriendsScores - FAILURE task cancelled");
					UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores(-1, null, null, null);
				}
		
				@Override
				public void Execute()
				{
					if (mAGSGameClient != null && mAGSGameClient.getLeaderboardsClient() != null)
					{
						LeaderboardsClient lLBClient = mAGSGameClient.getLeaderboardsClient();
						lLBClient.getScores(ConvertLeaderboardIdUE3ToAGS(LeaderboardIdIn), LeaderboardFilter.FRIENDS_ALL_TIME, 0, 0, new Integer(LeaderboardIdIn)).setCallback(new AGResponseCallback<GetScoresResponse>()
						{
							@Override
							public void onComplete(GetScoresResponse aData)
							{
								GameCircleSupport.OnAGSReadLeaderboardScoresResponse(aData);
							}
						});
					}
					else
					{
						Logger.LogOut("UE3JavaGameCircle::ReadLeaderboardFriendsScores - FAILURE leaderboards client is null");
						UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores(-1, null, null, null);
					}
				}
			}
		);
		
		return true;
	}
	
	/**
	 * Start and Count page the global all-time board. OnAGSReadLeaderboardLocalScoresResponse also
	 * calls this with a rank-centred start.
	 */
	public boolean ReadLeaderboardGlobalScores(final int LeaderboardIdIn, final int Start, final int Count)
	{
		QueueTaskGT
		(
			new AGSTask()
			{
				@Override
				public void Cancel()
				{
					Logger.LogOut("UE3JavaGameCircle::ReadLeaderboardGlobalScores - FAILURE task cancelled");
					UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores(-1, null, null, null);
				}
		
				@Override
				public void Execute()
				{
					LeaderboardsClient lLBClient = mAGSGameClient.getLeaderboardsClient();
					if (lLBClient != null)
					{
						lLBClient.getScores(ConvertLeaderboardIdUE3ToAGS(LeaderboardIdIn), LeaderboardFilter.GLOBAL_ALL_TIME, Start, Count, new Integer(LeaderboardIdIn)).setCallback(new AGResponseCallback<GetScoresResponse>()
						{
							@Override
							public void onComplete(GetScoresResponse aData)
							{
								GameCircleSupport.OnAGSReadLeaderboardScoresResponse(aData);
							}
						});
					}
					else
					{
						Logger.LogOut("UE3JavaGameCircle::ReadLeaderboardGlobalScores - FAILURE leaderboards client is null");
						UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores(-1, null, null, null);
					}
				}
			}
		);
		
		return true;
	}
	
	/**
	 * First of two requests: this fetches the player's rank and carries Count as the second
	 * user-data element, so the response can build the window around that rank.
	 */
	public boolean ReadLeaderboardLocalScores(final int LeaderboardIdIn, final int Count)
	{
		QueueTaskGT
		(
			new AGSTask()
			{
				@Override
				public void Cancel()
				{
					Logger.LogOut("UE3JavaGameCircle::ReadLeaderboardLocalScores - FAILURE task cancelled");
					UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores(-1, null, null, null);
				}
		
				@Override
				public void Execute()
				{
					if (mAGSGameClient != null && mAGSGameClient.getLeaderboardsClient() != null)
					{
						LeaderboardsClient lLBClient = mAGSGameClient.getLeaderboardsClient();
						lLBClient.getLocalPlayerScore(ConvertLeaderboardIdUE3ToAGS(LeaderboardIdIn), LeaderboardFilter.GLOBAL_ALL_TIME, new Integer(LeaderboardIdIn), new Integer(Count)).setCallback(new AGResponseCallback<GetPlayerScoreResponse>()
						{
							@Override
							public void onComplete(GetPlayerScoreResponse aData)
							{
								GameCircleSupport.OnAGSReadLeaderboardLocalScoresResponse(aData);
							}
						});
					}
					else
					{
						Logger.LogOut("UE3JavaGameCircle::ReadLeaderboardLocalScores - FAILURE leaderboards client is null");
						UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores(-1, null, null, null);
					}
				}
			}
		);
		
		return true;
	}
	
	/**
	 * Fetches only the local player's global all-time entry; the response adds the cached alias.
	 */
	public boolean ReadLeaderboardPlayerScore(final int LeaderboardIdIn)
	{
		QueueTaskGT
		(
			new AGSTask()
			{
				@Override
				public void Cancel()
				{
					Logger.LogOut("UE3JavaGameCircle::ReadLeaderboardPlayerScore - FAILURE task cancelled");
					UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores(-1, null, null, null);
				}
		
				@Override
				public void Execute()
				{
					if (mAGSGameClient != null && mAGSGameClient.getLeaderboardsClient() != null)
					{
						LeaderboardsClient lLBClient = mAGSGameClient.getLeaderboardsClient();
						lLBClient.getLocalPlayerScore(ConvertLeaderboardIdUE3ToAGS(LeaderboardIdIn), LeaderboardFilter.GLOBAL_ALL_TIME, new Integer(LeaderboardIdIn)).setCallback(new AGResponseCallback<GetPlayerScoreResponse>()
						{
							@Override
							public void onComplete(GetPlayerScoreResponse aData)
							{
								GameCircleSupport.OnAGSReadLeaderboardPlayerScoreResponse(aData);
							}
						});
					}
					else
					{
						Logger.LogOut("UE3JavaGameCircle::ReadLeaderboardPlayerScore - FAILURE game client or leaderboard client is null");
						UE3JavaApp.NativeCallback_AGCOnReadLeaderboardScores(-1, null, null, null);
					}
				}
			}
		);
		
		return true;
	}
	
	/**
	 * Not queued: the overlay opens only if a client exists when the runnable runs, and nothing is
	 * reported to native code either way.
	 */
	public boolean ShowAchievementsUI()
	{
		mGameActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					if (mAGSGameClient != null && mAGSGameClient.getAchievementsClient() != null)
					{
						AchievementsClient lAchientClient = mAGSGameClient.getAchievementsClient();
						lAchientClient.showAchievementsOverlay().setCallback(new AGResponseCallback<RequestResponse>()
						{
							@Override
							public void onComplete(RequestResponse aData)
							{
								GameCircleSupport.OnAGSShowAchievementsOverlayResponse(aData);
							}
						});
					}
					else
					{
						Logger.LogOut("UE3JavaGameCircle::ShowAchievmentsUI - FAILURE achievements client is null");
					}
				}
			}
		);
		
		return true;
	}
	
	/**
	 * A negative id opens the overlay listing all leaderboards; zero or above opens that single
	 * leaderboard.
	 */
	public boolean ShowLeaderboardUI(final int IdIn)
	{
		mGameActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					if (mAGSGameClient != null && mAGSGameClient.getLeaderboardsClient() != null)
					{
						LeaderboardsClient lLBClient = mAGSGameClient.getLeaderboardsClient();
						
						if (IdIn >= 0)
						{
							lLBClient.showLeaderboardOverlay(ConvertLeaderboardIdUE3ToAGS(IdIn)).setCallback(new AGResponseCallback<RequestResponse>()
							{
								@Override
								public void onComplete(RequestResponse aData)
								{
									GameCircleSupport.OnAGSShowLeaderboardUI(aData);
								}
							});
						}
						else
						{
							lLBClient.showLeaderboardsOverlay().setCallback(new AGResponseCallback<RequestResponse>()
							{
								@Override
								public void onComplete(RequestResponse aData)
								{
									GameCircleSupport.OnAGSShowLeaderboardUI(aData);
								}
							});
						}
					}
					else
					{
						Logger.LogOut("UE3JavaGameCircle::ShowLeaderboardUI - FAILURE leaderboards client is null");
					}
				}
			}
		);
		
		return true;
	}
	
	/**
	 * Fire-and-forget write: cancellation and failures are only logged, and native code receives
	 * no result.
	 */
	public boolean SubmitLeaderboardScore(final int LeaderboardIdIn, final long LeaderboardScore)
	{
		QueueTaskGT
		(
			new AGSTask()
			{
				@Override
				public void Cancel()
				{
					Logger.LogOut("UE3JavaGameCircle::SubmitLeaderboardScore - FAILURE task cancelled");
				}
		
				@Override
				public void Execute()
				{
					if (mAGSGameClient != null && mAGSGameClient.getLeaderboardsClient() != null)
					{
						LeaderboardsClient lLBClient = mAGSGameClient.getLeaderboardsClient();
						lLBClient.submitScore(ConvertLeaderboardIdUE3ToAGS(LeaderboardIdIn), LeaderboardScore).setCallback(new AGResponseCallback<SubmitScoreResponse>()
						{
							@Override
							public void onComplete(SubmitScoreResponse aData)
							{
								GameCircleSupport.OnAGSSubmitScoreResponse(aData);
							}
						});
					}
					else
					{
						Logger.LogOut("UE3JavaGameCircle::SubmitLeaderboardScore - FAILURE leaderboards client is null");
					}
				}
			}
		);
		
		return true;
	}
	
	/**
	 * PercentComplete is passed unchanged as the progress value for the prefixed achievement id;
	 * cancellation and failures are only logged.
	 */
	public boolean UnlockAchievement(final int AchievementIdIn, final float PercentComplete)
	{
		QueueTaskGT
		(
			new AGSTask()
			{
				@Override
				public void Cancel()
				{
					Logger.LogOut("UE3JavaGameCircle::UnlockAchievement - FAILURE task cancelled");
				}
		
				@Override
				public void Execute()
				{
					if (mAGSGameClient != null && mAGSGameClient.getAchievementsClient() != null)
					{
						AchievementsClient lAchientClient = mAGSGameClient.getAchievementsClient();
						lAchientClient.updateProgress(ConvertAchievementIdUE3ToAGS(AchievementIdIn), PercentComplete).setCallback(new AGResponseCallback<UpdateProgressResponse>()
						{
							@Override
							public void onComplete(UpdateProgressResponse aData)
							{
								GameCircleSupport.OnAGSUpdateProgressResponse(aData);
							}
						});
					}
					else
					{
						Logger.LogOut("UE3JavaGameCircle::UnlockAchievement - FAILURE achievements client is null");
					}
				}
			}
		);
		
		return true;
	}
}
