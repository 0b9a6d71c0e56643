/*
 * Shows a list of VehicleModel entries in a RecyclerView. Each row is inflated from
 * item_vehicle_type, shows the model's icon and name, and reports a tap to the OnItemClickListener
 * given at construction. The list is kept by reference, so the adapter must be notified after the
 * caller changes it.
 */
package com.jaltato.xiaoniaocar.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltato.hbcar.R;

import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ViewHolder> {

    /**
     * Read directly by getItemCount and onBindViewHolder, so it must not be null.
     */
    private List<VehicleModel> vehicleList;
    private OnItemClickListener listener;

    // 定义回调接口
    public interface OnItemClickListener {
        void onItemClick(VehicleModel vehicle);
    }

    public VehicleAdapter(List<VehicleModel> vehicleList, OnItemClickListener listener) {
        this.vehicleList = vehicleList;
        this.listener = listener;
    }

    /**
     * Passing parent with attachToRoot false gives the row its layout params but leaves attaching
     * it to RecyclerView.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加载 item_vehicle_type.xml 布局
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vehicle_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VehicleModel currentVehicle = vehicleList.get(position);

        // 1. 绑定图片和文字
        holder.ivIcon.setImageResource(currentVehicle.imageResId);
        holder.tvName.setText(currentVehicle.name);

        // 2. 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            // There is no null check, so a null listener throws on the first tap. The vehicle is
            // captured at bind time, so a tap reports the model from the row's latest bind.
            listener.onItemClick(currentVehicle);
        });
    }

    @Override
    public int getItemCount() {
        return vehicleList.size();
    }

    // ViewHolder 内部类
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        LinearLayout llRoot;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_vehicle_icon);
            tvName = itemView.findViewById(R.id.tv_vehicle_name);
            llRoot = itemView.findViewById(R.id.ll_item_root);
        }
    }
}
