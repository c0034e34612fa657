/*
 * Shows the accept/reject screen for an incoming audio call, with the caller's name, type and
 * profile image. setup starts the ringtone before the views are bound, and the fragment itself
 * handles clicks on the accept and reject buttons.
 */
package com.garriza.drivilldriver.sinch.call.incoming.audio;

import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.sinch.call.BaseCallFragment;

import de.hdodenhof.circleimageview.CircleImageView;

public class IncomingAudioCallFragment extends BaseCallFragment {


    @Override
    protected void setup() {
        startRingtone();
        initSession();
    }

    @Override
    protected void initSession() {
        ((TextView) root.findViewById(R.id.tv_caller_name)).setText(callResponse.getCallerName());
        ((TextView) root.findViewById(R.id.tv_caller_type)).setText(callResponse.getCallerType());
        root.findViewById(R.id.btn_accept_call).setOnClickListener(this);
        root.findViewById(R.id.btn_reject_call).setOnClickListener(this);
        // prof_icon is shown until the caller image loads.
        Glide.with(contxt).load(callResponse.getCallerProfileImage()).placeholder(R.drawable.prof_icon).into((CircleImageView) root.findViewById(R.id.iv_caller_profile));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_incoming_audio_call;
    }
}
