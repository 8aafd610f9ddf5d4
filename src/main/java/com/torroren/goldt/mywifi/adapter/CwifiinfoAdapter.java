/*
 * Adapter showing one row per network client from a ClientsInfo list. Each row shows the client's
 * IP, its MAC and a third field from getDev, each with a fixed label.
 */
package com.torroren.goldt.mywifi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.bean.ClientsInfo;

import java.util.List;

/**
 * Lists the devices found on the current WiFi, one row each with its IP, MAC and device.
 */
public class CwifiinfoAdapter extends RecyclerView.Adapter<CwifiinfoAdapter.ViewHolder> {

    private List<ClientsInfo> mList;
    private Context mContext;

    public CwifiinfoAdapter(List<ClientsInfo> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter inflates with the Context given to its constructor rather than the parent's.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_cewang, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ClientsInfo info = mList.get(position);
        // Each value is prefixed with a fixed label. A null value is shown as the text "null" by
        // string concatenation.
        holder.tvIp.setText("IP：" + info.getIp());
        holder.tvMac.setText("MAC：" + info.getMAC());
        holder.tvDev.setText("网卡：" + info.getDev());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvIp;
        TextView tvMac;
        TextView tvDev;

        ViewHolder(View view) {
            super(view);
            tvIp = view.findViewById(R.id.tv_ip);
            tvMac = view.findViewById(R.id.tv_mac);
            tvDev = view.findViewById(R.id.tv_dev);
        }
    }
}
