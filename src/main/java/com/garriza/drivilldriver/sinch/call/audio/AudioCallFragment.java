/*
 * Fills the in-call audio screen with the other party's name, type and profile image. setup runs
 * initSession, which stores the timer and status views in the inherited callTimer and callStatus
 * fields. It then registers the fragment itself as click listener for the end, speaker and mic
 * buttons.
 */
package com.garriza.drivilldriver.sinch.call.audio;

import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.sinch.call.BaseCallFragment;

import de.hdodenhof.circleimageview.CircleImageView;

public class AudioCallFragment extends BaseCallFragment {

    @Override
    protected void setup() {
        initSession();
    }

    @Override
    protected void initSession() {
        callTimer = root.findViewById(R.id.tv_timer_audio_call);
        callStatus = root.findViewById(R.id.tv_call_status);
        // Incoming calls show the caller's details and outgoing calls show the receiver's, so the
        // screen always names the other party.
        if (callResponse.getIncomingCall()) {
            ((TextView) root.findViewById(R.id.tv_caller_name)).setText(callResponse.getCallerName());
            ((TextView) root.findViewById(R.id.tv_caller_type)).setText(callResponse.getCallerType());
            // ic_dummy_user is shown while the image loads or if the load gives nothing.
            Glide.with(contxt).load(callResponse.getCallerProfileImage()).placeholder(R.drawable.ic_dummy_user).into((CircleImageView) root.findViewById(R.id.iv_caller_profile));
        } else {
            ((TextView) root.findViewById(R.id.tv_caller_name)).setText(callResponse.getReceiverName());
            ((TextView) root.findViewById(R.id.tv_caller_type)).setText(callResponse.getReceiverType());
            Glide.with(contxt).load(callResponse.getReceiverProfileImage()).placeholder(R.drawable.ic_dummy_user).into((CircleImageView) root.findViewById(R.id.iv_caller_profile));
        }

        // The fragment is the click listener for all three buttons, so it tells them apart by view
        // ID.
        root.findViewById(R.id.btn_end_call).setOnClickListener(this);
        root.findViewById(R.id.btn_speaker_call).setOnClickListener(this);
        root.findViewById(R.id.btn_mic_call).setOnClickListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_audio_call;
    }
}
