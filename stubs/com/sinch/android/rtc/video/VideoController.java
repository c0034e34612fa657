// Stands in for the Sinch Android SDK's VideoController (com.sinch.android.rtc.video.VideoController).
package com.sinch.android.rtc.video;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

/**
 * One client's video: the local view shows what its camera sends, the remote view what the peer of
 * its established video call sends. No frames travel in-process: a view shows the sender's user id,
 * camera and pause state as its content description, and a colour (front, back, paused or none).
 */
public class VideoController {
    private final String userId;
    private final View localView;
    private final View remoteView;
    private int captureDevicePosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private boolean paused;
    private VideoController peer;

    /** Stand-in wiring: made by SinchClient. */
    public VideoController(Context context, String userId) {
        this.userId = userId;
        localView = new View(context);
        remoteView = new View(context);
        show();
    }

    /** Picks the camera by its android.hardware.Camera.CameraInfo facing (CAMERA_FACING_BACK 0, CAMERA_FACING_FRONT 1). */
    public void setCaptureDevicePosition(int facing) {
        captureDevicePosition = facing;
        show();
    }

    /** The frames are plain colours, which look the same under every scaling. */
    public void setResizeBehaviour(VideoScalingType scalingType) {
    }

    public View getLocalView() {
        return localView;
    }

    public View getRemoteView() {
        return remoteView;
    }

    /** Stand-in wiring: an established video call links the two ends' video; null unlinks at its end. */
    public void connect(VideoController peer) {
        this.peer = peer;
        show();
    }

    /** Stand-in wiring: a paused call stops sending this end's video. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        show();
    }

    private void show() {
        draw(localView, this);
        draw(remoteView, peer);
        if (peer != null && peer.peer == this) draw(peer.remoteView, this);
    }

    private static void draw(View view, VideoController sender) {
        if (sender == null) {
            view.setContentDescription("no video");
            view.setBackgroundColor(Color.DKGRAY);
        } else if (sender.paused) {
            view.setContentDescription(sender.userId + ": video paused");
            view.setBackgroundColor(Color.BLACK);
        } else {
            boolean front = sender.captureDevicePosition == Camera.CameraInfo.CAMERA_FACING_FRONT;
            view.setContentDescription(sender.userId + ": " + (front ? "front" : "back") + " camera");
            view.setBackgroundColor(front ? Color.rgb(30, 90, 160) : Color.rgb(40, 140, 70));
        }
    }
}
