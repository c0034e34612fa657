/*
 * Lists phone-book contacts, each with a checkbox, and reports taps to the owner through
 * ItemViewCallback. Whether a row is picked comes from the map the owner supplies through
 * DataItemBack, keyed by mobile number. The adapter never changes that map itself, so the owner
 * must change it and call notifyData before rows show the new state.
 */
package com.garriza.drivilldriver.ui.activity.contacts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garriza.drivilldriver.Helper.DataItemBack;
import com.garriza.drivilldriver.Helper.ItemViewCallback;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.pojo.usercontact.ContactRequest;

import java.util.List;
import java.util.Map;

/**
 * The phone book's contacts; a tap picks a contact (0) or, if already picked, unpicks it (1).
 */
public class AllContactAdapter extends RecyclerView.Adapter<AllContactAdapter.HolderClass> {
  private List<ContactRequest> list;
  private ItemViewCallback<ContactRequest, Integer> callback;
  /**
   * Read on every bind, so a redraw always reflects the owner's current selection.
   */
  private DataItemBack<Map<String, ContactRequest>> selected;

  public AllContactAdapter(Context context, ItemViewCallback<ContactRequest, Integer> callback,
                           DataItemBack<Map<String, ContactRequest>> selected) {
    this.callback = callback;
    this.selected = selected;
  }

  public void setList(List<ContactRequest> list) {
    this.list = list;
    notifyDataSetChanged();
  }

  public void notifyData() {
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public HolderClass onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.view_item_all_contact, viewGroup, false);
    return new HolderClass(view);
  }

  @Override
  public void onBindViewHolder(HolderClass holder, int position) {
    holder.bind(list.get(position));
  }

  @Override
  public int getItemCount() {
    // Before setList is first called, the list is null and the adapter shows no rows.
    return list != null ? list.size() : 0;
  }

  public class HolderClass extends RecyclerView.ViewHolder {

    public HolderClass(View itemView) {
      super(itemView);
    }

    public void bind(ContactRequest contact) {
      // Because the key is the number and not the row, two contacts sharing a mobile both show as
      // picked.
      boolean picked = selected.itemBack().containsKey(contact.getMobile());
      ((TextView) itemView.findViewById(R.id.tv_contact_name)).setText(contact.getName());
      ((TextView) itemView.findViewById(R.id.tv_contact_number)).setText(contact.getMobile());
      ((CheckBox) itemView.findViewById(R.id.cb_contact_picked)).setChecked(picked);
      // picked is captured at bind time, so the 0 or 1 that a tap reports changes only after the
      // row is bound again.
      itemView.setOnClickListener(v -> callback.onClicked(contact, picked ? 1 : 0));
    }
  }
}
