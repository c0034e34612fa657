/*
 * Shows SharedContactResponse entries in a RecyclerView, one row each with the name and mobile
 * number. The owner hands over a list through setList. getItemCount and onBindViewHolder both read
 * that same field, so a null list shows no rows.
 */
package com.garriza.drivilldriver.ui.activity.safetytools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.pojo.SharedContactResponse;

import java.util.List;

public class SavedSharedContactAdapter extends RecyclerView.Adapter<SavedSharedContactAdapter.HolderClass>{
  private List<SharedContactResponse> list;
  private Context context;

  public SavedSharedContactAdapter(Context context) {
    this.context = context;
  }

  /**
   * Keeps the caller's list object itself and then redraws every row. Later changes made to that
   * list appear only after another setList or notify call.
   */
  public void setList(List<SharedContactResponse> list) {
    this.list = list;
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public HolderClass onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.view_item_contact_to_share, viewGroup, false);
    return new HolderClass(view);
  }

  @Override
  public void onBindViewHolder(HolderClass holder, int position) {
    // With no list, the row keeps the views as they were inflated.
    if (list != null){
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
    } else {
      return 0;
    }
  }

  public class HolderClass extends RecyclerView.ViewHolder{

    private View itemView;

    public HolderClass(View itemView) {
      super(itemView);
      this.itemView =  itemView;
    }

    /**
     * A null entry leaves the row showing the text from its previous binding, because RecyclerView
     * reuses row views without clearing them.
     */
    public void bind(SharedContactResponse sharedContactResponse){
      if (sharedContactResponse != null){
        ((TextView) itemView.findViewById(R.id.tv_contact_share_name)).setText(sharedContactResponse.getName());
        ((TextView) itemView.findViewById(R.id.tv_contact_share_number)).setText(sharedContactResponse.getMobile());
      }
    }
  }
}
