/*
 * Shares a video to YouTube, either by handing the file to the installed YouTube app through a
 * send intent or by uploading it with the YouTube Data API. share picks the app route only when
 * extra_json_ sets share_app_first to true and the app is installed. The API route asks the user
 * to pick an account; RequestTask then checks on a background thread that the account has a
 * channel before inserting the video. A consent error opens the consent screen and reruns the task
 * once the user approves. Each flow registers a handler under key 3 of
 * GoogleLifeCycleObserver.mActivityMessageQueue before starting an activity for result, and
 * reports outcomes through IT.onPluginRetCallback with the request's seq_id_.
 */
package com.fenvitix.friend;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.fenvitix.GoogleLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeFriend implements FriendInterface {
    /**
     * OAuth2 credential for the scopes below. The account picker sets its selected account, and
     * the same object is handed to every RequestTask, including consent retries, so each API
     * client authenticates as the chosen account.
     */
    private final GoogleAccountCredential mCredential;

    /**
     * Request code sent with the app share intent; that route's handler reacts only to a result
     * carrying this code.
     */
    private static final int SHARE_TO_YOUTUBE_APP = 369;
    private static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    /**
     * Key read from extra_json_; only a true value selects the YouTube app route.
     */
    private static final String SHARE_APP_FIRST = "share_app_first";

    /**
     * Request codes for the account picker and the consent screen, matched in their respective
     * handlers.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1000;
    private static final int REQUEST_CONSENT = 1001;
    /**
     * The upload scope lets insertVideo post the video, and the read-only scope lets
     * isChannelExist list the user's channels.
     */
    private static final String[] SCOPES = new String[]{
            "https://www.googleapis.com/auth/youtube.upload",
            "https://www.googleapis.com/auth/youtube.readonly"};

    public YoutubeFriend(String channel_name) {
        INTLLog.i("[" + channel_name + "] YoutubeFriend init");

        // The activity is read at construction, so INTLSDK must already hold one; the backoff
        // governs retries of token requests.
        mCredential = GoogleAccountCredential.usingOAuth2(INTLSDK.getActivity(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
    }

    /**
     * Returns the package's label, which becomes the API client's application name. It returns an
     * empty string when there is no activity or the lookup throws.
     */
    private String getAppName() {
        Context context = INTLSDK.getActivity();
        if (context == null) {
            INTLLog.e("Activity is null");
            return "";
        }

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return String.valueOf(pm.getApplicationLabel(appInfo));
        } catch (Exception e) {
            INTLLog.e("Not gonna enter here, but if occur: " + e.getMessage());
            return "";
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts, so any other status sends the API route to its error
     * callback.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(INTLSDK.getActivity());
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Yields false when the key is absent, the JSON fails to parse, or the value is not a boolean.
     * org.json's getBoolean also accepts the strings "true" and "false".
     */
    private boolean isShareAppFirst(String extraJson) {
        boolean shareAppFirst = false;
        try {
            JSONObject jsonObject = new JSONObject(extraJson);
            if (jsonObject.has(SHARE_APP_FIRST)) {
                shareAppFirst = jsonObject.getBoolean(SHARE_APP_FIRST);
            }
        } catch (JSONException e) {
            INTLLog.w("Parse extraJson for share_app_first failed, message: " + e.getMessage());
        }
        return shareAppFirst;
    }

    // share to YouTube Data API
    private void shareVideoByDataApi(final INTLBaseParams params, final INTLFriendReqInfo requestInfo) {
        // Without Play services the picker cannot run, so the request fails at once with result
        // 16.
        if (isGooglePlayServicesAvailable()) {
            GoogleLifeCycleObserver.mActivityMessageQueue.put(3, new IActivityEventHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The handler removes itself before anything else, so one activity result
                    // consumes it.
                    GoogleLifeCycleObserver.mActivityMessageQueue.delete(3);
                    INTLLog.i("[" + params.seq_id_ + "] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                    switch (requestCode) {
                        case REQUEST_ACCOUNT_PICKER:
                            if (resultCode == Activity.RESULT_OK) {
                                // The chooser returns the picked account under KEY_ACCOUNT_NAME.
                                // Setting it on the credential before the task starts makes token
                                // requests use that account.
                                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                                INTLLog.d("Selected account name: " + accountName);
                                mCredential.setSelectedAccountName(accountName);
                                new RequestTask(params, getAppName(), requestInfo, mCredential).execute();
                            } else {
                                // Any non-OK picker result, such as the user backing out, ends the
                                // request with result 2 and uploads nothing.
                                IT.onPluginRetCallback(201, new INTLResult(params.method_id_, 2), params.seq_id_);
                            }
                            break;
                    }
                }
            });
            INTLSDK.getActivity().startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        } else {
            INTLLog.e("Google play services is unavailable.");
            IT.onPluginRetCallback(201, new INTLResult(201, 16), params.seq_id_);
        }
    }

    // Share to Youtube APP side
    private void shareVideoToApp(final INTLBaseParams params, final INTLFriendReqInfo requestInfo) {
        final Activity activity = INTLSDK.getActivity();

        String packageName = activity.getPackageName();
        // The authority must match a FileProvider declared for this package under this name;
        // otherwise getUriForFile throws IllegalArgumentException.
        String providerName = packageName + ".youtube.provider";

        // With an empty media path nothing is launched and the request reports 11.
        if (EmptyUtils.isNonEmpty(requestInfo.media_path_)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(YOUTUBE_PACKAGE_NAME);
            intent.putExtra(Intent.EXTRA_TITLE, requestInfo.title_);
            // The description travels as EXTRA_SUBJECT, while the title goes in EXTRA_TITLE.
            intent.putExtra(Intent.EXTRA_SUBJECT, requestInfo.description_);
            intent.setType("video/*");

            Uri videoUri = FileProvider.getUriForFile(activity, providerName, new File(requestInfo.media_path_));
            intent.putExtra(Intent.EXTRA_STREAM, videoUri);
            // Read access to the content URI is granted both explicitly to the YouTube package and
            // through the intent flag, so the receiving app can open the file.
            activity.grantUriPermission(YOUTUBE_PACKAGE_NAME, videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // resolveActivity returns null when no activity in the YouTube package accepts this
            // send, in which case the request reports 15 instead of launching.
            boolean valid = activity.getPackageManager().resolveActivity(intent, 0) != null;
            if (valid) {

                // This handler stays registered until a result with SHARE_TO_YOUTUBE_APP arrives.
                // It then reports 0 whatever resultCode the YouTube app returned.
                GoogleLifeCycleObserver.mActivityMessageQueue.put(3, new IActivityEventHandler() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        INTLLog.i("[" + params.seq_id_ + "] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                        switch (requestCode) {
                            case YoutubeFriend.SHARE_TO_YOUTUBE_APP:
                                GoogleLifeCycleObserver.mActivityMessageQueue.delete(3);
                                IT.onPluginRetCallback(201, new INTLResult(201, 0), params.seq_id_);
                                break;
                        }
                    }
                });

                // We call startActivityForResult to observe its status.
                activity.startActivityForResult(intent, SHARE_TO_YOUTUBE_APP);
            } else {
                IT.onPluginRetCallback(201, new INTLResult(201, 15), params.seq_id_);
            }
        } else {
            IT.onPluginRetCallback(201, new INTLResult(201, 11), params.seq_id_);
        }
    }

    /**
     * Runs the channel check and then the upload off the main thread. doInBackground returns an
     * integer code that onPostExecute turns into the plugin callback.
     */
    public static class RequestTask extends AsyncTask<Void, Void, Integer> {
        private final INTLBaseParams mParams;
        private final INTLFriendReqInfo mReqInfo;
        private final GoogleAccountCredential mCredential;
        private final YouTube mService;
        private final String mAppName;

        /**
         * The negative values keep these internal outcomes apart from the codes insertVideo
         * returns (0, 11 and 9999).
         */
        private static final int NO_CHANNEL_ERROR = -3;
        private static final int RECOVERABLE_ERROR = -2;

        public RequestTask(INTLBaseParams params, String appName, INTLFriendReqInfo reqInfo, GoogleAccountCredential credential) {
            mParams = params;
            mReqInfo = reqInfo;
            mCredential = credential;
            mAppName = appName;

            // Each task builds its own YouTube client, so a retry after consent gets a fresh
            // service bound to the same credential.
            HttpTransport transport = new NetHttpTransport();
            JsonFactory jsonFactory = new AndroidJsonFactory();
            mService = new YouTube
                    .Builder(transport, jsonFactory, mCredential)
                    .setApplicationName(appName)
                    .build();
        }

        /**
         * Returns 0 when the API reports no failure reason, 11 when the file is missing, and 9999
         * when the response has no status or names a failure. IOExceptions from the upload
         * propagate to doInBackground.
         */
        private int insertVideo() throws IOException {

            File mediaFile = new File(mReqInfo.media_path_);
            if (!mediaFile.exists()) {
                INTLLog.w("reqInfo.media_path file is not exists");
                return 11;
            }

            BufferedInputStream mediaStream = new BufferedInputStream(new FileInputStream(mediaFile));
            InputStreamContent mediaContent = new InputStreamContent("application/octet-stream", mediaStream);
            // Giving the content its exact length tells the upload library the total size of the
            // stream.
            mediaContent.setLength(mediaFile.length());

            Video videoObjectDefiningMetadata = new Video();

            // Set a video title and description.
            VideoSnippet snippet = new VideoSnippet();
            snippet.setDescription(mReqInfo.description_);
            snippet.setTitle(mReqInfo.title_);
            videoObjectDefiningMetadata.setSnippet(snippet);

            // Privacy status defaults to public; extra_json_ may override it.
            String privacyStatus = "public";
            // If extra_json_ has no privacy_status, or does not parse, getString throws and the
            // video stays public. For example, {"privacy_status":"unlisted"} uploads as unlisted,
            // while {"share_app_first":false} stays public.
            try {
                JSONObject jsonObject = new JSONObject(mReqInfo.extra_json_);
                privacyStatus = jsonObject.getString("privacy_status");
                INTLLog.d("privacyStatus from extraJson: " + privacyStatus);
            } catch (JSONException e) {
                INTLLog.w("Convert extraJson error: " + e.getMessage());
            }

            VideoStatus status = new VideoStatus();
            status.setPrivacyStatus(privacyStatus);
            videoObjectDefiningMetadata.setStatus(status);

            // The API returns a Java object that represents an API resource.
            Video response;
            try {
                // The "snippet,status" parts tell the API to write and return both the
                // title/description and the privacy status set above.
                YouTube.Videos.Insert videoInsert = mService.videos().insert("snippet,status", videoObjectDefiningMetadata, mediaContent);
                response = videoInsert.execute();
            } finally {
                // The finally block closes the file stream whether execute succeeds or throws.
                mediaStream.close();
            }

            INTLLog.i("response: " + response);

            VideoStatus respStatus = response.getStatus();
            if (respStatus != null) {
                INTLLog.i("respStatus: getUploadStatus=" + respStatus.getUploadStatus() + ", getFailureReason=" + respStatus.getFailureReason());

                // Success needs a status with a null or empty failure reason; a present reason
                // falls through to 9999.
                if (TextUtils.isEmpty(respStatus.getFailureReason())) {
                    return 0;
                }
            } else {
                INTLLog.w("respStatus: null");
            }

            return 9999;
        }

        /**
         * Called from doInBackground only with a UserRecoverableAuthIOException, so the cast below
         * holds. It registers the consent handler before launching the intent that exception
         * carries.
         */
        private void fixUserRecoverableError(final IOException e) {
            INTLLog.i("isUserRecoverableError: true");

            GoogleLifeCycleObserver.mActivityMessageQueue.put(3, new IActivityEventHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    GoogleLifeCycleObserver.mActivityMessageQueue.delete(3);
                    INTLLog.i("[" + mParams.seq_id_ + "] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                    switch (requestCode) {
                        case REQUEST_CONSENT:
                            if (resultCode == Activity.RESULT_OK) {
                                INTLLog.i("User consent, retry share video.");

                                // A new task is created because an AsyncTask instance can be
                                // executed only once. The retry repeats both the channel check and
                                // the upload.
                                new RequestTask(mParams, mAppName, mReqInfo, mCredential).execute();
                            } else {
                                INTLLog.w("User consent failed, cancel to share.");
                                // A declined consent reports 2 here, which is why onPostExecute
                                // stays silent for RECOVERABLE_ERROR.
                                IT.onPluginRetCallback(201, new INTLResult(201, 2), mParams.seq_id_);
                            }
                            break;
                    }
                }
            });

            Intent intent = ((UserRecoverableAuthIOException) e).getIntent();
            INTLSDK.getActivity().startActivityForResult(intent, REQUEST_CONSENT);
        }

        /**
         * Lists the authenticated user's own channels (mine=true) and returns true only when at
         * least one exists. A null or empty item list means no channel.
         */
        private boolean isChannelExist() throws IOException {
            YouTube.Channels.List channel = mService.channels().list("snippet,status");
            ChannelListResponse channelResponse = channel.setMine(Boolean.TRUE).execute();
            List<Channel> channelList = channelResponse.getItems();

            INTLLog.i("Channels: " + channelList);

            return !(channelList == null || channelList.isEmpty());
        }

        @Override
        public Integer doInBackground(Void... nothing) {
            // Let's check channel exists first
            try {
                // The channel check runs first, so an account without a channel never starts an
                // upload and reports 19 instead.
                if (isChannelExist()) {
                    // Then insert video
                    return insertVideo();
                } else {
                    return NO_CHANNEL_ERROR;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A recoverable auth error starts the consent flow and returns a sentinel. Any
                // other IOException, including one from the upload, maps to 9999.
                if (e instanceof UserRecoverableAuthIOException) {
                    fixUserRecoverableError(e);
                    return RECOVERABLE_ERROR;
                } else {
                    return 9999;
                }
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            // Runs on the main thread. Results other than 0 and the two sentinels are passed
            // through as the result code; for example, a missing file returns 11 and is reported
            // as INTLResult(201, 11).
            if (result == 0) {
                IT.onPluginRetCallback(201, new INTLResult(201, 0), mParams.seq_id_);
            } else if (result == RECOVERABLE_ERROR) {
                // do nothing, the consent flow reports the result.
            } else if (result == NO_CHANNEL_ERROR) {
                INTLResult error = new INTLResult(201, 19);
                error.ret_msg_ = "User has no channel";
                IT.onPluginRetCallback(201, error, mParams.seq_id_);
            } else {
                IT.onPluginRetCallback(201, new INTLResult(201, result), mParams.seq_id_);
            }
        }
    }

    @Override
    public void queryFriends(INTLBaseParams params, int style, int limit, boolean need_auth) {
        INTLLog.e("[" + params.seq_id_ + "], no support for queryFriends");
        // Friend queries are unsupported, and the request reports 7 right away.
        IT.onPluginRetCallback(201, new INTLResult(203, 7), params.seq_id_);
    }

    @Override
    public void sendMessage(INTLBaseParams params, INTLFriendReqInfo requestInfo) {
        INTLLog.e("[" + params.seq_id_ + "], no support for sendMessage");
        // Messaging is unsupported, and the request reports 7 right away.
        IT.onPluginRetCallback(201, new INTLResult(202, 7), params.seq_id_);
    }

    @Override
    public void share(INTLBaseParams params, INTLFriendReqInfo requestInfo) {
        // Only share type 10004 is handled; every other type reports 7 without launching anything.
        if (requestInfo.type_ == 10004) {
            boolean isYouTubeAppExists = INTLTools.isAppInstalled(INTLSDK.getActivity(), YOUTUBE_PACKAGE_NAME);
            boolean shareAppFirst = isShareAppFirst(requestInfo.extra_json_);

            // Both conditions must hold for the app route; if either fails, the upload goes
            // through the Data API with account selection.
            if (shareAppFirst && isYouTubeAppExists) {
                shareVideoToApp(params, requestInfo);
            } else {
                shareVideoByDataApi(params, requestInfo);
            }
        } else {
            INTLLog.e("[" + params.seq_id_ + "], no support for share type: " + requestInfo.type_);
            IT.onPluginRetCallback(201, new INTLResult(201, 7), params.seq_id_);
        }
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams params, int channel) {
        // This channel never claims backend support, for any params or channel.
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo channel) {
        // No channel user id is required for this channel.
        return false;
    }
}
