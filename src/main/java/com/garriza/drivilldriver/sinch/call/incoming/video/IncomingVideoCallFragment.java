/*
 * Shows the incoming video call screen. setup starts the ringtone, then initSession fills the
 * caller's name, type and profile picture from callResponse and hands the accept and reject
 * buttons to this fragment's click handling. The local video frame is bound from the incoming
 * layout before the inherited frame setup runs.
 */
package com.garriza.drivilldriver.sinch.call.incoming.video;

import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.sinch.call.BaseCallFragment;

import de.hdodenhof.circleimageview.CircleImageView;

public class IncomingVideoCallFragment extends BaseCallFragment {


    @Override
    protected void setup() {
        startRingtone();
        initSession();
    }

    @Override
    protected void initSession() {
        initIncomingFrame();
        ((TextView)root.findViewById(R.id.tv_caller_name)).setText(callResponse.getCallerName());
        ((TextView)root.findViewById(R.id.tv_caller_type)).setText(callResponse.getCallerType());
        // Both buttons share this fragment as their click listener.
        root.findViewById(R.id.btn_accept_video_call).setOnClickListener(this);
        root.findViewById(R.id.btn_reject_video_call).setOnClickListener(this);
        Glide.with(contxt)
                .load(callResponse.getCallerProfileImage())
                .placeholder(R.drawable.prof_icon)
                .into((CircleImageView) root.findViewById(R.id.iv_caller_profile));
    }

    @Override
    protected void initIncomingFrame() {
        // The frame is looked up in this fragment's own layout before the inherited
        // initIncomingFrame runs.
        incomingFrame = root.findViewById(R.id.frame_incoming_local_video);
        super.initIncomingFrame();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_incoming_video_call;
    }
}
