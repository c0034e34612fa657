/*
 * A read-only list of the picked contacts' names and numbers. The rows take no clicks, and the
 * owner replaces the whole list through setList.
 */
package com.garriza.drivilldriver.ui.activity.contacts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.pojo.usercontact.ContactRequest;

import java.util.List;

/**
 * The contacts picked so far, shown as SavedSharedContactAdapter shows the saved ones.
 */
public class SelectedSharedContactAdapter extends RecyclerView.Adapter<SelectedSharedContactAdapter.HolderClass> {
  private List<ContactRequest> list;

  public SelectedSharedContactAdapter(Context context) {
  }

  public void setList(List<ContactRequest> list) {
    // The list is kept by reference, so later changes to it appear only after another setList
    // call.
    this.list = list;
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public HolderClass onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    return new HolderClass(LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.view_item_contact_to_share, viewGroup, false));
  }

  @Override
  public void onBindViewHolder(HolderClass holder, int position) {
    // The views are looked up on every bind, because the holder caches nothing.
    ContactRequest contact = list.get(position);
    ((TextView) holder.itemView.findViewById(R.id.tv_contact_share_name)).setText(contact.getName());
    ((TextView) holder.itemView.findViewById(R.id.tv_contact_share_number)).setText(contact.getMobile());
  }

  @Override
  public int getItemCount() {
    // Zero rows until setList is first called.
    return list != null ? list.size() : 0;
  }

  public static class HolderClass extends RecyclerView.ViewHolder {
    public HolderClass(View itemView) {
      super(itemView);
    }
  }
}
