/*
 * Hosts one Sinch client for the app as a bound Android service and hands callers a Binder to it.
 * A component binds, calls startClient with a user id, and waits on the StartFailedListener for
 * onStarted or onStartFailed before placing calls or using the audio and video controls. All of
 * those calls go straight to mSinchClient. Incoming calls are turned into a CallResponse and open
 * SinchCallActivity. A failed client is terminated and cleared, and onDestroy tears down a running
 * one, so a later startClient builds a new client.
 */
package com.garriza.drivilldriver.sinch.setup;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.video.VideoScalingType;
import com.garriza.drivilldriver.pojo.call.CallResponse;
import com.garriza.drivilldriver.sinch.call.SinchCallActivity;

import java.util.Map;

public class SinchService extends Service {

    private static final String APP_KEY = "YOUR_SINCH_APP_KEY";
    private static final String APP_SECRET = "YOUR_SINCH_APP_SECRET";
    private static final String ENVIRONMENT = "clientapi.sinch.com";

    static final String TAG = SinchService.class.getSimpleName();
    public static final String CALL_ID = "CALL_ID";

    /**
     * The single Binder returned from every onBind, so all bound components share this service's
     * client.
     */
    private SinchServiceInterface mSinchServiceInterface = new SinchServiceInterface();
    /**
     * Null until start builds it, and set back to null by stop or by a client failure. The
     * Binder's call and control methods dereference it, so they need a client that has been built.
     */
    private SinchClient mSinchClient;
    /**
     * User id the current client was built with. It is not cleared when the client is stopped or
     * fails.
     */
    private String mUserId;

    /**
     * Set through setStartListener. Only one listener is kept, and a new one replaces the old.
     */
    private StartFailedListener mListener;

    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        // Only a started client is terminated here; one that is still starting is left alone.
        if (mSinchClient != null && mSinchClient.isStarted()) {
            mSinchClient.terminate();
        }
        super.onDestroy();
    }
    /**
     * Builds and starts a client only when none exists. A second call with another name is
     * therefore ignored, and mUserId keeps the first name until stop or a failure clears the
     * client.
     */
    private void start(String userName) {
        Log.d("SINCH", "TRYING TO START "+userName);
        if (mSinchClient == null) {
            mUserId = userName;
            mSinchClient = Sinch.getSinchClientBuilder()
                    .context(getApplicationContext())
                    .userId(userName)
                    .applicationKey(APP_KEY)
                    .applicationSecret(APP_SECRET)
                    .environmentHost(ENVIRONMENT)
                    .build();
            mSinchClient.setSupportCalling(true);
            mSinchClient.startListeningOnActiveConnection();
            // Listeners are registered before start is called, so the start callbacks and incoming
            // calls already have a listener in place.
            mSinchClient.addSinchClientListener(new MySinchClientListener());

            mSinchClient.getCallClient().addCallClientListener(new SinchCallClientListener());
            mSinchClient.setSupportPushNotifications(true);
            mSinchClient.startListeningOnActiveConnection();
            mSinchClient.start();

            Log.d("SINCH", "STARTed "+userName);
        }
    }

    private void stop() {
        if (mSinchClient != null) {
            // The client is terminated and nulled, so isStarted turns false and the next start
            // builds a fresh client.
            mSinchClient.terminate();
            mSinchClient = null;
        }

    }

    private boolean isStarted() {
        return (mSinchClient != null && mSinchClient.isStarted());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSinchServiceInterface;
    }


    public class SinchServiceInterface extends Binder {

        public Call callPhoneNumber(String phoneNumber) {
            return mSinchClient.getCallClient().callPhoneNumber(phoneNumber);
        }

        public Call callUser(String userId) {
            return mSinchClient.getCallClient().callUser(userId);
        }
       /**
        * Header maps like this one carry the sinch_caller_* values that onIncomingCall reads.
        */
       public Call callUser(String userId,Map<String, String> headers) {
            return mSinchClient.getCallClient().callUser(userId,headers);
        }
        public Call videoCallUser(String userId,Map<String, String> headers) {
            return mSinchClient.getCallClient().callUserVideo(userId,headers);
        }
        public String getUserName() {
            return mUserId;
        }

        public boolean isStarted() {
            return SinchService.this.isStarted();
        }

        public void startClient(String userName) {
            Log.d("SINCH", "SERVICE STARTING STARTING CLIENT NAME "+userName);
            start(userName);
        }

        public void stopClient() {
            stop();
        }

        public void setStartListener(StartFailedListener listener) {
            mListener = listener;
        }

        public Call getCall(String callId) {
            return mSinchClient.getCallClient().getCall(callId);
        }

        /**
         * A true flag mutes the audio controller and a false flag unmutes it.
         */
        public void adjustMic(boolean isMicOn){
            if(isMicOn){
                mSinchClient.getAudioController().mute();
            }else{
                mSinchClient.getAudioController().unmute();

            }
        }
        public void adjustSpeaker(boolean isSpeakerEnabled){
            if(isSpeakerEnabled){
                mSinchClient.getAudioController().enableSpeaker();
            }else{
                mSinchClient.getAudioController().disableSpeaker();

            }
        }
        /**
         * Maps the flag onto the Camera facing constants that the video controller takes.
         */
        public void adjustCameraFacing(boolean isFrontCamera){
            if(isFrontCamera){
                mSinchClient.getVideoController().setCaptureDevicePosition(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }else{
                mSinchClient.getVideoController().setCaptureDevicePosition(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
        }
        public View getLocalView() {
            // Sets aspect-fill scaling on the video controller each time, before handing back the
            // local preview view.
            mSinchClient.getVideoController().setResizeBehaviour(VideoScalingType.ASPECT_FILL);
            return mSinchClient.getVideoController().getLocalView();
        }

        public View getRemoteView(){
            return mSinchClient.getVideoController().getRemoteView();
        }

    }

    /**
     * Receives the outcome of a start: onStarted comes from onClientStarted and onStartFailed from
     * onClientFailed.
     */
    public interface StartFailedListener {

        void onStarted();

        void onStartFailed(SinchError error);

    }

    private class MySinchClientListener implements SinchClientListener {

        @Override
        public void onClientFailed(SinchClient client, SinchError error) {
            Log.d("SINCH", "FAILED "+error.getMessage());
            if (mListener != null) {
                mListener.onStartFailed(error);
            }
            // The failed client is terminated and cleared, so a later startClient builds a new one
            // instead of being skipped by the null check in start.
            mSinchClient.terminate();
            mSinchClient = null;
        }

        @Override
        public void onClientStarted(SinchClient client) {
            Log.d(TAG, "SinchClient started");
            if (mListener != null) {
                mListener.onStarted();
            }
        }

        @Override
        public void onClientStopped(SinchClient client) {
            Log.d("SINCH", "SinchClient stopped");
        }

        @Override
        public void onLogMessage(int level, String area, String message) {
            // Maps the client's log level onto the matching android.util.Log call, with area as
            // the tag; levels outside these five are dropped.
            switch (level) {
                case Log.DEBUG:
                    Log.d(area, message);
                    break;
                case Log.ERROR:
                    Log.e(area, message);
                    break;
                case Log.INFO:
                    Log.i(area, message);
                    break;
                case Log.VERBOSE:
                    Log.v(area, message);
                    break;
                case Log.WARN:
                    Log.w(area, message);
                    break;
            }
        }

        @Override
        public void onRegistrationCredentialsRequired(SinchClient client,
                                                      ClientRegistration clientRegistration) {
            Log.d("SINCH", "REGISTRATION REQUIRED");
        }
    }

    private class SinchCallClientListener implements CallClientListener {
        @Override
        public void onIncomingCall(CallClient callClient, Call call) {
            Log.d(TAG, "Incoming call");
            // Copies the call id, the remote user id and the caller headers into a CallResponse,
            // which becomes the activity's intent_parcel extra.
            CallResponse callResponse=new CallResponse();
            callResponse.setCallID(call.getCallId());
            callResponse.setCallerID(call.getRemoteUserId());
            // Map.getOrDefault exists only from API 24. Newer devices get an empty string for a
            // missing header, while older ones fall back to get, which yields null.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                callResponse.setCallerName(call.getHeaders().getOrDefault("sinch_caller_name",""));
                callResponse.setCallerType(call.getHeaders().getOrDefault("sinch_caller_type",""));
                callResponse.setCallerProfileImage(call.getHeaders().getOrDefault("sinch_caller_profile_image",""));
            }else{
                callResponse.setCallerName(call.getHeaders().get("sinch_caller_name"));
                callResponse.setCallerType(call.getHeaders().get("sinch_caller_type"));
                callResponse.setCallerProfileImage(call.getHeaders().get("sinch_caller_profile_image"));

            }
            callResponse.setIncomingCall(true);
            // A call that offers video is marked as not an audio call; every other call is marked
            // as audio.
            if(call.getDetails().isVideoOffered()){
                callResponse.setAudioCall(false);
            }else{
                callResponse.setAudioCall(true);
            }
            Intent intent = new Intent(SinchService.this, SinchCallActivity.class);
            intent.putExtra("intent_parcel", callResponse);
            // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
    }

}
