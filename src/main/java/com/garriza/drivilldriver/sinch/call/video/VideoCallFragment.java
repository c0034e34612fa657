/*
 * Runs the in-call video screen for both call directions. initSession binds the full-screen and
 * small video frames and the timer and status views. It then shows either the caller's or the
 * receiver's name, type and picture, depending on whether callResponse is an incoming call. The
 * end, camera, video and mic buttons go to this fragment's click handling, and tapping the root
 * frame shows or hides the action bar.
 */
package com.garriza.drivilldriver.sinch.call.video;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.sinch.call.BaseCallFragment;

import de.hdodenhof.circleimageview.CircleImageView;

public class VideoCallFragment extends BaseCallFragment {
    /**
     * Tracks whether the action bar is shown. It starts true, so the first tap on the root frame
     * hides the bar.
     */
    protected Boolean isCallActionButtonVisible=true;
    @Override
    protected void setup() {
        initSession();
    }


    @Override
    protected void initSession() {
        initVideoFrame();

        callTimer=root.findViewById(R.id.tv_timer_audio_call);
        callStatus=root.findViewById(R.id.tv_call_status);
        // An incoming call shows the remote caller's details and an outgoing one shows the
        // receiver's, both in the same views.
        if(callResponse.getIncomingCall()) {
            ((TextView) root.findViewById(R.id.tv_caller_name)).setText(callResponse.getCallerName());
            ((TextView) root.findViewById(R.id.tv_caller_type)).setText(callResponse.getCallerType());
            Glide.with(contxt)
                    .load(callResponse.getCallerProfileImage())
                    .placeholder(R.drawable.ic_dummy_user)
                    .into((CircleImageView) root.findViewById(R.id.iv_caller_profile));
        }else{

            ((TextView) root.findViewById(R.id.tv_caller_name)).setText(callResponse.getReceiverName());
            ((TextView) root.findViewById(R.id.tv_caller_type)).setText(callResponse.getReceiverType());
            Glide.with(contxt)
                    .load(callResponse.getReceiverProfileImage())
                    .placeholder(R.drawable.ic_dummy_user)
                    .into((CircleImageView) root.findViewById(R.id.iv_caller_profile));
        }
        root.findViewById(R.id.btn_end_video_call).setOnClickListener(this);
        root.findViewById(R.id.btn_camera_call).setOnClickListener(this);
        root.findViewById(R.id.btn_videocam_call).setOnClickListener(this);
        root.findViewById(R.id.btn_mic_call).setOnClickListener(this);
        root.findViewById(R.id.ll_root_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adjustCallAuctionButton();
            }
        });
    }

    /**
     * Flips the action bar between INVISIBLE and VISIBLE, then inverts the flag so it keeps
     * matching. INVISIBLE keeps the bar's layout space, so the surrounding views do not shift.
     */
    private void adjustCallAuctionButton(){
        if(isCallActionButtonVisible){
            root.findViewById(R.id.ll_video_call_action).setVisibility(View.INVISIBLE);
        }else{
            root.findViewById(R.id.ll_video_call_action).setVisibility(View.VISIBLE);

        }
        isCallActionButtonVisible=!isCallActionButtonVisible;
    }
    @Override
    protected void initVideoFrame() {
        // Both frames are looked up in this layout before the inherited initVideoFrame runs.
        fullScreenFrame = root.findViewById(R.id.frame_full_screen);
        sortScreenFrame = root.findViewById(R.id.frame_short_screen);
        super.initVideoFrame();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_video_call;
    }
}
