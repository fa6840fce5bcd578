/*
 * Shows a list of devices in a RecyclerView, one row per device labelled with its SSID, and
 * reports row taps to an optional listener. The adapter keeps the list it was given rather than a
 * copy, so the add, set and clear methods also change the caller's list. Each of them calls
 * notifyDataSetChanged, so every visible row is rebound.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramedor.auto.R;

import dvr.vallator.com.ait_wifi_lib.bean.Device;

import java.util.List;

public class DeviceSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Device> devices;
    private Context context;
    private OnDeviceClickListener listener;

    public DeviceSelectAdapter(List<Device> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_dvr_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {

        // The cast holds because onCreateViewHolder only ever builds DeviceViewHolder instances.
        DeviceViewHolder holder = (DeviceViewHolder) viewholder;
        final Device device = getDevice(position);
        holder.nameView.setText(device.getSsid());
        // A new click listener is set on each bind, capturing this position and device. Every
        // change made through this adapter calls notifyDataSetChanged, so rows are rebound with
        // fresh values after such a change.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setOnDeviceClickListener has been called with a non-null
                // listener.
                if(listener != null){
                    listener.onDeviceClick(v,position,device);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    private Device getDevice(int position){
        return devices.get(position);
    }

    public void addDevice(Device device){
        devices.add(device);
        notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field, so this.devices is needed to reach the adapter's own list.
     */
    public void addDevices(List<Device> devices){
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    public void setDevices(List<Device> devices){
        this.devices.clear();
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    /**
     * 清除所有数据
     */
    public void clearDevices(){
        this.devices.clear();
        notifyDataSetChanged();
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener){
        this.listener = listener;
    }


    class DeviceViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView nameView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.dvr_name);
        }
    }


    public interface OnDeviceClickListener {
        void onDeviceClick(View view, int position, Device model);
    }

}
