/*
 * Shows ItineraryData trips in a RecyclerView. Each row gets the start and end times and addresses
 * plus the mileage, and a tap reports the row's current adapter position to the optional listener.
 * setData swaps in the caller's list and redraws every row.
 */
package com.jaltato.hbcar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.ItineraryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Trip rows (start/end time and address, mileage); a tap reports the position.
 */
public class ItineraryListAdapter extends RecyclerView.Adapter<ItineraryListAdapter.ViewHolder> {
    private List<ItineraryData> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * The list is held by reference, so the rows show whatever the caller's list contains at the
     * next redraw.
     */
    public void setData(List<ItineraryData> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_itinerary, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ItineraryData data = mData.get(position);
        holder.startTime.setText(data.getStartTime());
        holder.startAddress.setText(data.getStartAddress());
        holder.endTime.setText(data.getEndTime());
        holder.endAddress.setText(data.getEndtAddress());
        // The mileage value is joined as text with a "km" suffix; it is not rounded or converted
        // here.
        holder.mileage.setText(data.getMileage() + "km");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time so it matches the current list; it is
                    // NO_POSITION (-1) for a row that is being removed.
                    mOnItemClickListener.onClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Caches the five row views from item_itinerary so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView startTime;
        TextView startAddress;
        TextView endTime;
        TextView endAddress;
        TextView mileage;

        ViewHolder(View itemView) {
            super(itemView);
            startTime = itemView.findViewById(R.id.itinerary_item_start_time);
            startAddress = itemView.findViewById(R.id.itinerary_item_start_address);
            endTime = itemView.findViewById(R.id.itinerary_item_end_time);
            endAddress = itemView.findViewById(R.id.itinerary_item_end_address);
            mileage = itemView.findViewById(R.id.itinerary_item_mileage);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
