/*
 * Shows a chat conversation in a RecyclerView and reads the message list through the supplied
 * DataItemBack on every call instead of keeping its own copy. getItemViewType chooses incoming or
 * outgoing for each message, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * passes the message to that holder's bind. Because the list is read live, callers change the
 * source list and then call setNotified so RecyclerView asks again for the count and the view
 * types.
 */
package com.garriza.drivilldriver.ui.activity.support.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garriza.drivilldriver.Helper.DataItemBack;
import com.garriza.drivilldriver.R;

import java.util.List;

public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ChatHolder> {


    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; any other
     * value, including RecyclerView's default 0, gets the outgoing layout.
     */
    private static final int INCOMING_MSG = 101;
    private static final int OUTGOING_MSG = 102;
    private Context context;
    private DataItemBack<List<ChatMessage>> dataItemBack;

    public ChatRoomAdapter(Context context, DataItemBack<List<ChatMessage>> dataItemBack) {
        this.context = context;
        this.dataItemBack = dataItemBack;
    }

    public class IncomingHolder extends ChatHolder {

        View view;

        public IncomingHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
        }

        @Override
        void bind(ChatMessage msg) {
            TextView tvMsg = view.findViewById(R.id.tv_incoming_msg);
            tvMsg.setText(msg.getReplyText());
        }
    }

    public class OutgoingHolder extends ChatHolder {
        View view;

        public OutgoingHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
        }

        @Override
        void bind(ChatMessage msg) {
            TextView tvMsg = view.findViewById(R.id.tv_incoming_msg);
            tvMsg.setText(msg.getReplyText());
        }
    }

    /**
     * Common base so onBindViewHolder can fill either layout through one bind call; each subclass
     * looks up its text view again on every bind.
     */
    public abstract class ChatHolder extends RecyclerView.ViewHolder {

        View view;

        public ChatHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
        }

        abstract void bind(ChatMessage msg);
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // The bounds are checked against the live list because it can change between the count
            // RecyclerView last read and this call; an out-of-range position falls back to the
            // default type 0, which onCreateViewHolder inflates as outgoing.
            if (dataItemBack.itemBack() != null && dataItemBack.itemBack().size() > position) {
                // if admin name is null then it is outgoing else incoming
                return dataItemBack.itemBack().get(position).getAdminName() == null ? OUTGOING_MSG : INCOMING_MSG;
            } else return super.getItemViewType(position);
        } catch (IndexOutOfBoundsException e) {
            return super.getItemViewType(position);
        }
    }

    @NonNull
    @Override
    public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == INCOMING_MSG) {
            // incoming msg holder
            View view = LayoutInflater.from(context).inflate(R.layout.view_item_incoming_chat_msg, parent, false);
            return new IncomingHolder(view);
        } else {
            // outgoing msg holder
            View view = LayoutInflater.from(context).inflate(R.layout.view_item_outgoing_chat_msg, parent, false);
            return new OutgoingHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
        // Positions past the current end of the list are skipped, so the holder keeps showing
        // whatever it last displayed.
        if (dataItemBack.itemBack() != null && dataItemBack.itemBack().size() > position) {
            try {
                holder.bind(dataItemBack.itemBack().get(position));
            } catch (IndexOutOfBoundsException e) {

            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView draws nothing rather than throwing.
        return dataItemBack.itemBack() != null ? dataItemBack.itemBack().size() : 0;
    }

    /**
     * A full refresh is needed after the source list changes, since the adapter keeps no copy to
     * compare against.
     */
    public void setNotified() {
        notifyDataSetChanged();
    }
}
