/*
 * Bridges the game to Google Play game services and to the Drive application data folder,
 * reporting every result through static native callbacks on UE3JavaApp. The outer class holds
 * connection flags, two pairs of id translation maps and a queue of GPSLoader objects; each loader
 * wraps one request, and its Cancel reports a failure through the same callback a finished load
 * would use. DriveClient does the Drive work: connect picks an account and builds the Drive
 * service, authenticate checks access on a worker thread and posts its outcome to the UI thread,
 * and each file operation runs on its own new thread and calls its native callback from that
 * thread. The public request methods write a log line and return true.
 */
package com.brinedex.mkx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.wb.goog.mkx.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registered as both connection listeners of a GoogleApiClient; the inner DriveClient calls back
 * into onConnected and GiveUp of this outer instance.
 */
public class UE3JavaGooglePlayServices implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    // Client bit flags
    public final static int CLIENT_NONE = 0x00000000;
    public final static int CLIENT_GAMES = 0x00000001;
    public final static int CLIENT_PLUS = 0x00000002;
    public final static int CLIENT_APPSTATE = 0x00000004;
    public final static int CLIENT_DRIVE = 0x00000008;
    /**
     * All four client bits ORed together, 1|2|4|8 = 15; a mask is tested per client, for example
     * (mRequestedClients & CLIENT_DRIVE) != 0.
     */
    public final static int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE | CLIENT_DRIVE;

    // Activity request codes
    public final static int RC_UNUSED = 9010;
    /**
     * Request codes passed to startActivityForResult so a result coming back through
     * onActivityResult can be matched to its request; DriveClient.connect uses RC_ACCOUNT and
     * DriveClient.authenticate uses RC_AUTHORIZATION.
     */
    public final static int RC_RESOLVE = 9001;
    public final static int RC_ACHIEVEMENTS = 9002;
    public final static int RC_LEADERBOARD = 9003;
    public final static int RC_LEADERBOARDS = 9004;
    public final static int RC_ACCOUNT = 9005;
    public final static int RC_AUTHORIZATION = 9006;

    /**
     * Only stores the activity; onCreate dereferences it to read a string resource, so it must not
     * be null by then.
     */
    public UE3JavaGooglePlayServices(UE3JavaApp Activity)
    {
        mActivity = Activity;
    }

    private UE3JavaApp mActivity = null;

    // What clients we are connected to (ORed CLIENT_ flags)
    private int mRequestedClients = 0;
    private int mConnectedClients = 0;

    // Connection state
    private boolean mStarted = false;
    /**
     * The four flags mInitialized, mStarted, mConnecting and mConnected are what IsOffline
     * combines.
     */
    private boolean mInitialized = false;
    private boolean mAutoLogin = false;
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private ConnectionResult mConnectionResult = null;

    static public UE3JavaGooglePlayServices PlayServicesSupport = null;

    // The account that we are currently logged into
    String mAccountName = null;

    // GPS clients
    private Games.GamesOptions mGamesClient = null;
    private Api.ApiOptions.NoOptions mAppStateClient = null;

    GoogleApiClient.Builder mGoogleApiClientBuilder = null;
    GoogleApiClient mGoogleApiClient = null;

    // Progress dialog stuff
    ProgressDialog mProgressDialog = null;
    private String mSignInMessage = null;
    private String mSignOutMessage = null;
    private String mUnknownErrorMessage = null;

    // Translation tables, UE3 resource ID to GPS resource ID
    private Map<Integer, String> mAchievementIdUE3ToGPSMap = new TreeMap<Integer,String>();
    /**
     * Each id kind keeps one map per direction so lookups go either way without a scan;
     * ConvertIdUE3ToGPS reads the integer-keyed maps and ConvertIdGPSToUE3 the string-keyed ones.
     */
    private Map<String, Integer> mAchievementIdGPSToUE3Map = new HashMap<String, Integer>();

    private Map<Integer, String> mLeaderboardIdUE3ToGPSMap = new TreeMap<Integer,String>();
    private Map<String, Integer> mLeaderboardIdGPSToUE3Map = new HashMap<String, Integer>();

    /**
     * Receives the resource-name prefix of one id kind plus that kind's two direction maps, as
     * passed by onCreate; its body writes a log line and leaves both maps as they are.
     */
    private void BuildResourceIdMappingTable(String Prefix, Map<Integer, String> MapUE3ToGPS, Map<String, Integer> MapGPSToUE3)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::BuildResourceIdMappingTable TBI, using BaseGameUtils in UE3JavaApp!!!");
    }


    // Simple data loader interface.
    private interface GPSLoader
    {
        /**
         * Starts the request the loader was built for.
         */
        void Load();
        /**
         * Reports a failed or empty result to the native side through the callback a completed
         * Load would use, so a caller waiting on that callback is still answered.
         */
        void Cancel();
    }

    /**
     * Loaders waiting to run; Load and OnLoadComplete both take a single GPSLoader.
     */
    List<GPSLoader> mGPSLoaders = new ArrayList<GPSLoader>();

    // ============================================================================
    // ============================================================================
    //   Leaderboards loader
    // ============================================================================
    // ============================================================================
    private class GPSLoaderLeaderboardGlobal implements GPSLoader
    {
        /**
         * Holds the leaderboard id in both its integer and string forms, plus the requested window
         * given by Start and Count.
         */
        private int mLeaderboardIdUE3;
        private String mLeaderboardIdGPS;
        private int mStart;
        private int mCount;
        private int mCurrent = 1;

        private List<LeaderboardScore> mScores = new ArrayList<LeaderboardScore>();

        public GPSLoaderLeaderboardGlobal(int LeaderboardIdUE3, String LeaderboardIdGPS, int Start, int Count)
        {
            mLeaderboardIdUE3 = LeaderboardIdUE3;
            mLeaderboardIdGPS = LeaderboardIdGPS;
            mStart = Start;
            mCount = Count;
        }

        public void Load()
        {
        }

        public void Cancel()
        {
            // Cancel answers with -1 and three nulls; all four leaderboard loaders cancel with
            // exactly these values.
            UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
        }

    };

    private class GPSLoaderLeaderboardLocal implements GPSLoader
    {
        private int mLeaderboardIdUE3;
        private String mLeaderboardIdGPS;
        private int mCount;

        public GPSLoaderLeaderboardLocal(int LeaderboardIdUE3, String LeaderboardIdGPS, int Count)
        {
            mLeaderboardIdUE3 = LeaderboardIdUE3;
            mLeaderboardIdGPS = LeaderboardIdGPS;
            mCount = Count;

            // A count above 25 only writes a log line; mCount keeps the requested value, so a
            // request for 40 is stored as 40.
            if (25 < mCount)
            {
                Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderLeaderboardGlobal - more than 25 scores requested around player, not supported at this time");
            }
        }

        public void Load()
        {
        }

        public void Cancel()
        {
            UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
        }

    };

    private class GPSLoaderLeaderboardFriends implements GPSLoader
    {
        int mLeaderboardIdUE3;
        String mLeaderboardIdGPS;

        List<LeaderboardScore> mScores = new ArrayList<LeaderboardScore>();

        public GPSLoaderLeaderboardFriends(int LeaderboardIdUE3, String LeaderboardIdGPS)
        {
            mLeaderboardIdUE3 = LeaderboardIdUE3;
            mLeaderboardIdGPS = LeaderboardIdGPS;
        }

        public void Load()
        {
        }

        public void Cancel()
        {
            UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
        }

    };

    private class GPSLoaderLeaderboardPlayer implements GPSLoader
    {
        int mLeaderboardIdUE3;
        String mLeaderboardIdGPS;

        public GPSLoaderLeaderboardPlayer(int LeaderboardIdUE3, String LeaderboardIdGPS)
        {
            mLeaderboardIdUE3 = LeaderboardIdUE3;
            mLeaderboardIdGPS = LeaderboardIdGPS;
        }

        public void Load()
        {
        }

        public void Cancel()
        {
            UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null);
        }

    };

    private class GPSLoaderAchievements implements GPSLoader
    {
        public GPSLoaderAchievements()
        {
        }

        public void Load()
        {
        }

        /**
         * Unlike every other loader, cancelling this one fires no native callback at all.
         */
        public void Cancel()
        {
        }
    };

    private class GPSLoaderListFiles implements GPSLoader
    {
        private DriveClient mDriveClient = null;
        public GPSLoaderListFiles(DriveClient Client)
        {
            mDriveClient = Client;
        }

        public void Load()
        {
            // DriveClient.listFiles returns as soon as its worker thread starts, so this Load
            // returns before any result; the file list arrives later through
            // NativeCallback_GPSOnListFiles on that thread.
            mDriveClient.listFiles();
        }

        public void Cancel()
        {
            // Null for both arrays is also what listFiles sends when its query throws.
            UE3JavaApp.NativeCallback_GPSOnListFiles(null, null);
        }
    }

    private class GPSLoaderReadFile implements GPSLoader
    {
        private DriveClient mDriveClient = null;
        private int mFileIndex = -1;
        private String mFileId = null;

        public GPSLoaderReadFile(DriveClient Client, int FileIndex, String FileId)
        {
            mDriveClient = Client;
            mFileIndex = FileIndex;
            mFileId = FileId;
        }

        public void Load()
        {
            // Returns at once; the data arrives on the read thread through
            // NativeCallback_GPSOnReadFile with this index and id.
            mDriveClient.readFile(mFileIndex, mFileId);
        }

        public void Cancel()
        {
            // Index and id are echoed with null data, the same shape readFile sends on failure.
            UE3JavaApp.NativeCallback_GPSOnReadFile(mFileIndex, mFileId, null);
        }
    }

    private class GPSLoaderCreateFile implements GPSLoader
    {
        private DriveClient mDriveClient = null;
        private int mFileIndex = -1;
        private String mFileName = null;
        private byte[] mFileData = null;

        public GPSLoaderCreateFile(DriveClient Client, int FileIndex, String FileName, byte[] FileData)
        {
            mDriveClient = Client;
            mFileIndex = FileIndex;
            mFileName = FileName;
            mFileData = FileData;
        }

        public void Load()
        {
            // The new Drive id is delivered by DriveClient.createFile through
            // NativeCallback_GPSOnCreateFile, tagged with mFileIndex.
            mDriveClient.createFile(mFileIndex, mFileName, mFileData);
        }

        public void Cancel()
        {
            // Cancel reports a null id, while createFile reports an empty string when the insert
            // fails, so the native side can receive either value when no file was made.
            UE3JavaApp.NativeCallback_GPSOnCreateFile(mFileIndex, null);
        }
    }

    private class GPSLoaderWriteFile implements GPSLoader
    {
        private DriveClient mDriveClient = null;
        private int mFileIndex = -1;
        private String mFileId = null;
        private byte[] mFileData = null;

        public GPSLoaderWriteFile(DriveClient Client, int FileIndex, String FileId, byte[] FileData)
        {
            mDriveClient = Client;
            mFileIndex = FileIndex;
            mFileId = FileId;
            mFileData = FileData;
        }

        public void Load()
        {
            mDriveClient.writeFile(mFileIndex, mFileId, mFileData);
        }

        public void Cancel()
        {
            // Cancel reports null; DriveClient.writeFile reports an empty string on failure and
            // the file id on success.
            UE3JavaApp.NativeCallback_GPSOnWriteFile(mFileIndex, null);
        }
    }

    // ============================================================================
    // ============================================================================
    // ============================================================================
    //   GPS game API's
    // ============================================================================
    // ============================================================================
    // ============================================================================
    public boolean CreateFile(int FileIndex, String FileName, byte[] FileData)
    {
        // Does not build a GPSLoaderCreateFile or call DriveClient; it writes a log line and
        // returns true whatever the arguments.
        Logger.LogOut("UE3JavaGooglePlayServices::CreateFile TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean Initialize(boolean Games, boolean Plus, boolean AppState, boolean Drive)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::Initialize TBI, using BaseGameUtils in UE3JavaApp!!");
        return true;
    }

    public boolean ListFiles()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ListFiles TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean Login()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::Login TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }
    
    public boolean Logout()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::LogOut TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean ReadAchievements()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ReadAchievements TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean ReadFile(int FileIndex, String FileId)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ReadFile TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean ReadLeaderboardFriendsScores(int LeaderboardIdUE3)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardFriendsScores TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean ReadLeaderboardGlobalScores(int LeaderboardIdUE3, int Start, int Count)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardGlobalScores TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean ReadLeaderboardLocalScores(int LeaderboardIdUE3, int Count)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardGlobalScores TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean ReadLeaderboardPlayerScore(int LeaderboardIdUE3)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ReadLeaderboardPlayerScore TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean ShowAchievements()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ShowAchievements TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean ShowLeaderboard(int LeaderboardId)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboard TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean ShowLeaderboards()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboards TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean SubmitLeaderboardScore(int LeaderboardIdUE3, long Score)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::SubmitLeaderboardScore TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean UnlockAchievement(int AchievementIdUE3, float Percentage)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    public boolean WriteFile(int FileIndex, String FileId, byte[] FileData)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::WriteFile TBI, using BaseGameUtils in UE3JavaApp!!!");
        return true;
    }

    // ============================================================================
    // ============================================================================
    // ============================================================================
    //   Helper functions
    // ============================================================================
    // ============================================================================
    // ============================================================================
    // Returns 0 when no mapping exists
    private int ConvertIdGPSToUE3(String IdGPS, Map<String, Integer> MapGPSToUE3)
    {
        // Result stays 0 when the map has no entry, so a caller cannot tell a missing mapping from
        // an id that really maps to 0; a null IdGPS also ends here unless null itself is a key.
        int Result = 0;
        Integer MapResult = MapGPSToUE3.get(IdGPS);
        if (MapResult != null)
        {
            Result = MapResult;
        }
        else
        {
            Logger.LogOut("UE3JavaGooglePlayServices::ConvertIdGPSToUE3 - failed to find mapping for GPS id \"" + IdGPS + "\"");
        }
        return Result;
    }

    private String ConvertIdUE3ToGPS(int IdUE3, Map<Integer, String> MapUE3ToGPS)
    {
        // Boxes IdUE3 for the lookup; a TreeMap with Integer keys compares by value, so any
        // Integer equal to 7 finds the entry for 7; an absent id is logged and null is returned.
        String Result = MapUE3ToGPS.get(new Integer(IdUE3));
        if (Result == null)
        {
            Logger.LogOut("UE3JavaGooglePlayServices::ConvertIdUE3ToGPS - failed to find mapping for UE3 id \"" + IdUE3 + "\"");
        }
        return Result;
    }

    private void ConnectClients()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::Connectclients() TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    private void ConnectCurrentClient()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ConnectCurrentClient TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    private void ConnectNextClient()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ConnectNextClient TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    private void DisconnectClients(int Clients)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::DisconnectClients TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    private void DismissProgressDialog()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::DismissProgressDialog TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    private void GiveUp()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::GiveUp TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    private boolean IsOffline()
    {
        // True only when set up and started but neither connecting nor connected; for example,
        // initialized and started with mConnecting false and mConnected false gives true, while a
        // connection in progress gives false.
        return (mInitialized && mStarted && !mConnecting && !mConnected);
    }

    private void Load(GPSLoader Loader)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::Load TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    private void OnLoadComplete(GPSLoader Loader)
    {
    }

    private void OnLoggedIn()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::OnLoggedIn TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    private void OnLoggedOut()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::OnLoggedOut TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    private void ResolveConnectionResult()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ResolveConnectionResult TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    private void ShowProgressDialog(String Status)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::ShowProgressDialog TBI, using BaseGameUtils in UE3JavaApp!!!");
    }


    // ============================================================================
    // ============================================================================
    // ============================================================================
    //   Lifecycle functions
    // ============================================================================
    // ============================================================================
    // ============================================================================
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::onActivityResult TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::onConnected TBI, using BaseGameUtils in UE3JavaApp!!! ");
    }

    public void onSignOutComplete()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::onSignOutComplete TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::onConnectionFailed TBI, using BaseGameUtils in UE3JavaApp!!!: ");
    }

    @Override
    public void onConnectionSuspended(int CauseId)
    {
        Logger.LogOut("UE3JavaGooglePlayServices::onConnectionSuspended TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    public void onCreate()
    {
        Logger.LogOut("UE3JavaGooglePlayServices onCreate TBI, using BaseGameUtils in UE3JavaApp!!!");
        // Prefixes "achievement_" and "leaderboard_" select the id kind; each call gets that
        // kind's integer-keyed and string-keyed maps.
        BuildResourceIdMappingTable("achievement_", mAchievementIdUE3ToGPSMap, mAchievementIdGPSToUE3Map);
        BuildResourceIdMappingTable("leaderboard_", mLeaderboardIdUE3ToGPSMap, mLeaderboardIdGPSToUE3Map);
        // Read once here, so later uses of mUnknownErrorMessage need onCreate to have run first.
        mUnknownErrorMessage = mActivity.getString(R.string.common_google_play_services_unknown_issue);
    }

    public void onStart()
    {
        Logger.LogOut("UE3JavaGooglePlayServices onStart TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    public void onStop()
    {
        Logger.LogOut("UE3JavaGooglePlayServices::onStop - TBI, using BaseGameUtils in UE3JavaApp!!!");
    }

    // ============================================================================
    // ============================================================================
    // ============================================================================
    //   GPS File operations
    // ============================================================================
    // ============================================================================
    // ============================================================================

    private class DriveClient
    {
        /**
         * This mActivity and the mConnected below hide the outer fields of the same names, so
         * inside DriveClient they mean these; mAccountName, onConnected and GiveUp still resolve
         * to the outer instance.
         */
        Activity mActivity = null;
        GoogleAccountCredential mAccount = null;
        Drive mDrive = null;
        boolean mConnected = false;
        boolean mAuthenticating = false;
        /**
         * Set by authenticate from the Drive about call; non-null once an authentication attempt
         * has succeeded.
         */
        About mAbout = null;

        public DriveClient(Activity Activity)
        {
            mActivity = Activity;
            // The credential is created here with a Drive app-data scope, but no account is chosen
            // until connect calls setSelectedAccountName.
            mAccount = GoogleAccountCredential.usingOAuth2(mActivity, "https://www.googleapis.com/auth/drive.appdata");
        }

        private void authenticate()
        {
            // Stops a second worker thread from starting while an attempt is running; each of the
            // three outcomes below clears the flag on the UI thread.
            if(false == mAuthenticating)
            {
                mAuthenticating = true;
                Thread T = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Actual authentication occurs here.
                            mAbout = mDrive.about().get().execute();

                            Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::authenticate - authentication successful, about: " + mAbout);

                            // State changes and the follow-up are posted to the UI thread;
                            // onConnected here is the outer GoogleApiClient callback, called with
                            // a null hint.
                            mActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mAuthenticating = false;
                                    mConnected = true;
                                    onConnected(null);
                                }
                            });
                        }
                        catch(UserRecoverableAuthIOException e)
                        {
                            Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::authenticate - recoverable exception trying to authenticate: " + e);
                            // The intent is copied into a final local so the UI runnable can use
                            // it; starting it asks the user to grant access, mConnected stays
                            // false, and a later connect call therefore authenticates again.
                            final Intent Intent = e.getIntent();

                            mActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mAuthenticating = false;
                                    mActivity.startActivityForResult(Intent, RC_AUTHORIZATION);
                                }
                            });
                        }
                        catch(Exception e)
                        {
                            Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::authenticate - fatal exception trying to authenticate: " + e);
                            mActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mAuthenticating = false;
                                    // Any other failure, including a null mDrive, ends in the
                                    // outer GiveUp on the UI thread.
                                    GiveUp();
                                }
                            });
                        }
                    }
                });
                T.start();
            }
        }

        /**
         * Creates a file with the given name/data in the application data folder.
         *
         * @param FileName
         * @param FileData
         */
        public void createFile(final int FileIndex, final String FileName, final byte[] FileData)
        {
            // Each call starts its own thread, so concurrent creates run in no fixed order and
            // their callbacks arrive on worker threads; with mDrive null the insert throws and is
            // caught below.
            Thread T = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        File File = new File();
                        File.setTitle(FileName);
                        File.setDescription("");
                        File.setMimeType("application/bin");
                        // The "appdata" parent places the file in the application data folder, the
                        // same folder that listFiles queries.
                        File.setParents(Arrays.asList(new ParentReference().setId("appdata")));
                        ByteArrayContent ContentStream = new ByteArrayContent("application/bin", FileData);
                        File File2 = mDrive.files().insert(File, ContentStream).execute();

                        Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::createFile - file created successfully index(" + FileIndex + ") name(" + FileName + ") id(" + File2.getId() + ")");

                        // On success the native side gets the id assigned by Drive, which the read
                        // and write calls later take as FileId.
                        UE3JavaApp.NativeCallback_GPSOnCreateFile(FileIndex, File2.getId());
                    }
                    catch (Exception e)
                    {
                        Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::createFile - file index(" + FileIndex + ") name(" + FileName + ") creation failed: " + e);
                        // An empty string, not null, marks a failed create here.
                        UE3JavaApp.NativeCallback_GPSOnCreateFile(FileIndex, "");
                    }
                }
            });
            T.start();
        }

        /**
         * Connects.
         */
        public void connect()
        {
            // Three cases: no Drive service and no account opens the account chooser; no service
            // but a known account builds the service and authenticates; a service that is not yet
            // connected only re-authenticates; an already connected client does nothing.
            if(null == mDrive)
            {
                if(null == mAccountName)
                {
                    // Returns without building anything; once mAccountName holds a name, a later
                    // connect call takes the next branch.
                    mActivity.startActivityForResult(mAccount.newChooseAccountIntent(), RC_ACCOUNT);
                }
                else
                {
                    mAccount.setSelectedAccountName(mAccountName);
                    // Builds the Drive service on the Android-compatible HTTP transport with Gson
                    // parsing, authorized by the credential that now has an account.
                    mDrive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), mAccount).build();
                    authenticate();
                }
            }
            else if(false == mConnected)
            {
                // Reached when a Drive service exists but authentication has not succeeded, for
                // example after a recoverable authorization request.
                authenticate();
            }
        }

        public void disconnect()
        {
            // Drop the Drive objects; connect recreates them
            mConnected = false;
            // Clearing mDrive makes the next connect rebuild the service from mAccountName instead
            // of reusing the old one.
            mDrive = null;
        }

        public boolean isConnected()
        {
            return mConnected;
        }

        /**
         * Enqueue an asynchronous listing of the files in the application data folder.
         */
        public void listFiles()
        {
            Thread T = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Get all the pages of File's from the app data folder.
                        List<File> Items = new ArrayList<File>();
                        // The query restricts results to children of the app data folder; each
                        // execute returns one page.
                        Drive.Files.List Request = mDrive.files().list();
                        Request.setQ("'appdata' in parents");
                        FileList Files = null;
                        do
                        {
                            Files = Request.execute();
                            Items.addAll(Files.getItems());
                            // The next page token is copied into the request; the loop ends when
                            // that token is null or empty. With two pages, the first execute
                            // returns items plus a token, and the second returns the rest with no
                            // token, which stops the loop.
                            Request.setPageToken(Files.getNextPageToken());
                        }
                        while(null != Request.getPageToken() && Request.getPageToken().length() > 0);

                        // Ids and Names are parallel, so index i in both describes the same file;
                        // an empty folder gives two zero-length arrays, not null.
                        int Size = Items.size();
                        String[] Ids = new String[Size];
                        String[] Names = new String[Size];
                        Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - files queried:");
                        for (int i = 0; i < Size; i++)
                        {
                            File CurrentFile = Items.get(i);

                            // Cache ID and name off
                            Ids[i] = CurrentFile.getId();
                            // Names come from each file's original filename field, not from the
                            // title that createFile sets.
                            Names[i] = CurrentFile.getOriginalFilename();

                            Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - File: " + CurrentFile);
                            Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - FileId: " + Ids[i]);
                            Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - FileName: " + Names[i]);
                        }

                        // Called on this worker thread, not the UI thread.
                        UE3JavaApp.NativeCallback_GPSOnListFiles(Ids, Names);
                    }
                    catch (Exception e)
                    {
                        Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - fatal exception trying to list files: " + e);
                        // Any failure, including an error on a later page, discards the pages
                        // already read and reports null arrays.
                        UE3JavaApp.NativeCallback_GPSOnListFiles(null, null);
                    }
                }
            });
            T.start();
        }

        /**
         * Enqueue an asynchronous read of the given file in the application data folder.
         *
         * @param FileId
         */
        public void readFile(final int FileIndex, final String FileId)
        {
            Thread T = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Two requests: the first fetches metadata for its download URL, the
                        // second downloads the body through the service's own request factory so
                        // the credential is applied.
                        File File = mDrive.files().get(FileId).execute();
                        HttpRequest FileRequest = mDrive.getRequestFactory().buildGetRequest(new GenericUrl(File.getDownloadUrl()));
                        HttpResponse FileContents = FileRequest.execute();
                        InputStream FileInputStream = FileContents.getContent();
                        // Copies at most 1024 bytes per read until read returns -1; a 2500-byte
                        // file takes at least three reads, for example 1024, 1024 and 452.
                        byte[] FileBuffer = new byte[1024];
                        ByteArrayOutputStream FileOutputStream = new ByteArrayOutputStream();
                        int Size = 0;
                        while((Size = FileInputStream.read(FileBuffer, 0, FileBuffer.length)) != -1)
                        {
                            FileOutputStream.write(FileBuffer, 0, Size);
                        }
                        FileOutputStream.flush();
                        // The response is disconnected only after the whole body has been copied
                        // into memory.
                        FileContents.disconnect();

                        Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::readFile - file successfully read index(" + FileIndex + ") id(" + FileId + ") size(" + FileOutputStream.size() + ")");

                        // An empty file yields a zero-length array; null data is sent only from
                        // the failure path.
                        UE3JavaApp.NativeCallback_GPSOnReadFile(FileIndex, FileId, FileOutputStream.toByteArray());
                    }
                    catch (Exception e)
                    {
                        Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::readFile - file index(" + FileIndex + ") id(" + FileId + ") read failed: " + e);
                        UE3JavaApp.NativeCallback_GPSOnReadFile(FileIndex, FileId, null);
                    }
                }
            });
            T.start();
        }

        /**
         * Enqueue an asynchronous write of the given file in the application data folder.
         *
         * @param FileId
         */
        public void writeFile(final int FileIndex, final String FileId, final byte[] FileData)
        {
            Thread T = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The current metadata is fetched and sent back unchanged with the new
                        // content, so title and parents stay as they were and only the bytes are
                        // replaced.
                        File File = mDrive.files().get(FileId).execute();
                        ByteArrayContent ContentStream = new ByteArrayContent("application/bin", FileData);
                        File File2 = mDrive.files().update(FileId, File, ContentStream).execute();

                        Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::writeFile - file write successful index(" + FileIndex + ") name(" + File2.getTitle() + ") id(" + FileId + ")");

                        // Success echoes the caller's FileId; the failure path below sends an
                        // empty string instead.
                        UE3JavaApp.NativeCallback_GPSOnWriteFile(FileIndex, FileId);
                    }
                    catch (Exception e)
                    {
                        Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::writeFile - file index(" + FileIndex + ") id(" + FileId + ") write failed: " + e);
                        UE3JavaApp.NativeCallback_GPSOnWriteFile(FileIndex, "");
                    }
                }
            });
            T.start();
        }
    }
}
