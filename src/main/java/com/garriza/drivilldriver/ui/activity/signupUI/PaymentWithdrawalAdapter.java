/*
 * Supplies rows for a drop-down of PaymentWithdrawal options, each showing a text and an icon.
 * getView and getDropDownView both route to getTheView, so the closed selection and the open list
 * use the same layout, the one passed in as resource. Rows are recycled with the view-holder
 * pattern. A new view is inflated, its two child views are cached in a Holder, and the Holder is
 * stored as the view's tag. A reused view gets its Holder back from that tag.
 */
package com.garriza.drivilldriver.ui.activity.signupUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.pojo.PaymentWithdrawal;

import java.util.List;

public class PaymentWithdrawalAdapter extends ArrayAdapter<PaymentWithdrawal>{

  private int resource;
  private Context context;
  /**
   * This is the same list handed to ArrayAdapter, and getTheView reads rows from it by position.
   */
  private List<PaymentWithdrawal> objects;

  public PaymentWithdrawalAdapter(@NonNull Context context, int resource,
               int textViewResourceId, @NonNull List<PaymentWithdrawal> objects) {
    super(context, resource,textViewResourceId, objects);
    this.context = context;
    this.objects = objects;
    this.resource = resource;
  }

  @NonNull
  @Override
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    return getTheView(position, convertView, parent);
  }

  /**
   * A reused convertView must have been built by this method, because its tag is cast to Holder. A
   * view from any other source would fail that cast or lack the cached children.
   */
  View getTheView(int position, View convertView, ViewGroup parent){

    Holder holder;
    if (convertView == null){
      convertView = LayoutInflater.from(context).inflate(resource, parent, false);
      holder = new Holder();

      holder.imageView = convertView.findViewById(R.id.iv_payment);
      holder.textView = convertView.findViewById(R.id.tv_payment);
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }

    // The image and text are set on every call, whether the view is new or reused, so a recycled
    // row never shows an earlier option.
    PaymentWithdrawal paymentWithdrawal = objects.get(position);
    holder.textView.setText(paymentWithdrawal.getPayment());
    holder.imageView.setImageResource(paymentWithdrawal.getPaymentRes());
    return convertView;
  }

  @Override
  public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    return getTheView(position,convertView,parent);
  }

  public class Holder{
    ImageView imageView;
    TextView textView;
  }
}
