/*
 * Lists cancellation reasons as rows and marks exactly one row with a check icon, tracked by
 * lastIndex. Each time the selected row is bound or a row is tapped, the chosen CancelData is
 * passed back through CancelReason.getReason, keeping the sheet's selection equal to the
 * highlighted row. A tap updates lastIndex and redraws every row, which moves the check mark.
 */
package com.garriza.drivilldriver.ui.fragment.retrieveBottom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.model.CancelData;

import java.util.ArrayList;

public class CancelsListAdapter extends RecyclerView.Adapter<CancelsListAdapter.SectionViewHolder> {
    private CancelReason cancelReason;
    /**
     * The same list instance the fragment fills, so the two always hold the same rows.
     */
    private ArrayList<CancelData> cancelDataList;
       /**
        * Starts at 0, so the first row is checked and reported before the user taps anything.
        */
       private int lastIndex = 0;
    public CancelsListAdapter(CancelReason cancelReason, ArrayList<CancelData> cancelDataList) {
        this.cancelReason = cancelReason;
        this.cancelDataList = cancelDataList;
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cancel_reasons, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        CancelData listData = cancelDataList.get(position);
        holder.tvCancels.setText(""+listData.getReasons());
        // The holder is stored as the tag so the shared click logic can recover it from the
        // clicked view; pos is refreshed on every bind because holders are recycled across
        // positions.
        holder.rootConstraint.setTag(holder);
        holder.pos = position;
        if (lastIndex == position) {
            holder.ivCheckSelected.setVisibility(View.VISIBLE);
            // This reports the selection again on every rebind of the checked row, for example
            // after scrolling, which is harmless because getReason just overwrites.
            cancelReason.getReason(cancelDataList.get(holder.pos));
        } else {
            holder.ivCheckSelected.setVisibility(View.INVISIBLE);
        }
        holder.rootConstraint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder from the tag rather than the bind-time variable, so the
                // position used is the one from the latest bind.
                CancelsListAdapter.SectionViewHolder holder = (CancelsListAdapter.SectionViewHolder) v.getTag();
                holder.ivCheckSelected.setVisibility(View.VISIBLE);
                cancelReason.getReason(cancelDataList.get(holder.pos));
                lastIndex = holder.pos;
                // Redraws all rows: for example, with lastIndex 0 and row 2 tapped, lastIndex
                // becomes 2, row 0 rebinds with the icon INVISIBLE and row 2 with it VISIBLE.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return cancelDataList.size();
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView tvCancels;
        ConstraintLayout rootConstraint;
        ImageView ivCheckSelected;
        int pos = 0;
        SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            rootConstraint = itemView.findViewById(R.id.rootConstraint);
            tvCancels = itemView.findViewById(R.id.tvCancels);
            ivCheckSelected = itemView.findViewById(R.id.ivCheckSelected);
        }
    }
}
