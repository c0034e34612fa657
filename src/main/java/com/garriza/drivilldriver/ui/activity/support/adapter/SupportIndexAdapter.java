/*
 * Shows support issues as rows with subject and time, and reports taps to the owner through the
 * ItemViewCallback given at construction. setList swaps the whole list and redraws all rows. The
 * holder's click handler reads that same list at its current adapter position. As a result, the
 * item passed on comes from the list the adapter holds at tap time, not from the one it had when
 * the row was bound.
 */
package com.garriza.drivilldriver.ui.activity.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garriza.drivilldriver.Helper.ItemViewCallback;
import com.garriza.drivilldriver.R;

import java.util.List;

public class SupportIndexAdapter extends RecyclerView.Adapter<SupportIndexAdapter.HolderClass>{

  private ItemViewCallback<Integer, SupportIndexResponse> callback;
  private List<SupportIndexResponse> list;
  private Context context;

  public SupportIndexAdapter(Context context, ItemViewCallback<Integer, SupportIndexResponse> callback) {
    this.context = context;
    this.callback = callback;
  }
  /**
   * This returns the held list itself, or null before setList is first called.
   */
  public List<SupportIndexResponse> getList() {
    return list;
  }

  @NonNull
  @Override
  public HolderClass onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.view_item_support, viewGroup, false);
    return new HolderClass(view);
  }

  @Override
  public void onBindViewHolder(@NonNull HolderClass holder, int position) {
    // The size check keeps a bind for a stale position from reaching list.get.
    if (list != null && list.size() > position){
      try {
        holder.bind(list.get(position));
      } catch (IndexOutOfBoundsException e){

      }
    }
  }

  @Override
  public int getItemCount() {
    if (list != null){
      return list.size();
    }
    return 0;
  }

  public void setList(List<SupportIndexResponse> list) {
    this.list = list;
    notifyDataSetChanged();
  }

  public class HolderClass extends RecyclerView.ViewHolder implements View.OnClickListener{

    View view;
    public HolderClass(View itemView) {
      super(itemView);
      view = itemView;
    }

    public void bind(SupportIndexResponse supportIndexResponse){
      // Only taps on ll_chat reach onClick. The listener is attached again on every bind, which
      // replaces the earlier one.
      view.findViewById(R.id.ll_chat).setOnClickListener(this);
      ((TextView) view.findViewById(R.id.tv_passenger_email)).setText(supportIndexResponse.getSubject());
      ((TextView)view.findViewById(R.id.tv_date_time)).setText(supportIndexResponse.getTime());
    }

    @Override
    public void onClick(View v) {
      try {
        // getAdapterPosition returns NO_POSITION (-1) while the row is being removed. list.get(-1)
        // then throws IndexOutOfBoundsException, and the tap is dropped.
        callback.onClicked(getAdapterPosition(), list.get(getAdapterPosition()));
      } catch (IndexOutOfBoundsException e){

      }
    }
  }
}
