/*
 * Binds FenceDetail entries to RecyclerView rows and forwards three user actions to listeners the
 * owner registers: tap, long press and toggling the valid switch. Each action passes the row's
 * current adapter position rather than the position it was bound at. The owner keeps the list:
 * setData redraws everything, while removeData expects the item to be gone already so only that
 * row animates out. Every listener is optional, and an action with no listener registered does
 * nothing.
 */
package com.jaltato.hbcar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.FenceDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Fence rows (name, address, radius, valid switch); tap, long press and switch report the position.
 */
public class FenceListAdapter extends RecyclerView.Adapter<FenceListAdapter.ViewHolder> {
    /**
     * Held by reference; both setData and removeData replace it with the list they are given.
     */
    private List<FenceDetail> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnFenceValidListener mOnFenceValidListener;

    public void setData(List<FenceDetail> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Precondition: data must already lack the item that was at index, since notifyItemRemoved
     * only tells RecyclerView that one row at that index went away. Example: to remove index 1
     * from three fences, pass the two that remain.
     */
    public void removeData(List<FenceDetail> data, int index) {
        mData = data;
        notifyItemRemoved(index);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnFenceValidListener(OnFenceValidListener listener) {
        mOnFenceValidListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fence, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        FenceDetail fence = mData.get(position);
        holder.name.setText(fence.getFenceName());
        holder.address.setText(fence.getAddress());
        // The cast truncates, so a radius of 150.7 shows as "半径：150米".
        holder.radius.setText("半径：" + (int) fence.getRadius() + "米");
        // The old listener is cleared first; otherwise setChecked on a recycled row would call the
        // listener bound for a previous fence and report a change the user never made.
        holder.valid.setOnCheckedChangeListener(null);
        holder.valid.setChecked(fence.isValid());
        holder.valid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnFenceValidListener != null) {
                    // The position is read when the event happens, not captured at bind time, so
                    // it stays correct after rows above have been removed. RecyclerView returns
                    // NO_POSITION (-1) for a row that is being removed.
                    mOnFenceValidListener.onCheckedChanged(isChecked, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onLongClick(holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the four row views once, so each bind reuses them without searching the layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView address;
        TextView radius;
        Switch valid;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.fence_item_name);
            address = itemView.findViewById(R.id.fence_item_address);
            radius = itemView.findViewById(R.id.fence_item_radius);
            valid = itemView.findViewById(R.id.fence_item_valid);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onLongClick(int position);
    }

    public interface OnFenceValidListener {
        void onCheckedChanged(boolean isChecked, int position);
    }
}
