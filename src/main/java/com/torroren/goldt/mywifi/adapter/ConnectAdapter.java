/*
 * Adapter for a RecyclerView of Wi-Fi networks: adapter position 0 is a header with the Wi-Fi
 * switch and the connected network's name, and each later position shows one scanned network.
 * Tapping a network posts a ConnectEvent on the default EventBus. Open or already saved networks
 * post it at once. Any other network first opens a password dialog, and the event carries the
 * typed password. The three setters only store state and do not notify, so the caller must refresh
 * the adapter after calling them for the header to change.
 */
package com.torroren.goldt.mywifi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.event.ConnectEvent;
import com.torroren.goldt.mywifi.util.WiFiUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * wifi列表：第0行是wifi开关和当前连接的wifi，后面每行一个扫描到的wifi
 */
public class ConnectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The header view type is returned only for position 0, so exactly one header exists and it
     * always sits at the top.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Indexed by signal level minus one, so levels must be 1 to 3: level 2 picks wifi_level_2, and
     * a level of 0 or 4 throws ArrayIndexOutOfBoundsException in onBindViewHolder.
     */
    private static final int[] LEVEL_RES = {R.drawable.wifi_level_1, R.drawable.wifi_level_2, R.drawable.wifi_level_3};

    /**
     * The caller's list is kept by reference, and adapter position n shows list entry n - 1.
     */
    private List<ConnectModel> list;
    private boolean wifiOpen;
    /**
     * When this is true, connectModel must be non-null, because the header reads its name.
     */
    private boolean haveConnectWifi;
    private ConnectModel connectModel;

    public ConnectAdapter(List<ConnectModel> list) {
        this.list = list;
    }

    public void setWifiOpen(boolean wifiOpen) {
        this.wifiOpen = wifiOpen;
    }

    public void setHaveConnectWifi(boolean haveConnectWifi) {
        this.haveConnectWifi = haveConnectWifi;
    }

    public void setConnectModel(ConnectModel connectModel) {
        this.connectModel = connectModel;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows one row.
        return list.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEAD) {
            return new HeadHolder(inflater.inflate(R.layout.item_connect_head, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_connect, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder type, not the position, picks the branch, and onCreateViewHolder keeps the
        // two in step through getItemViewType.
        if (holder instanceof HeadHolder) {
            HeadHolder head = (HeadHolder) holder;
            head.swWifi.setChecked(wifiOpen);
            head.tvConnectName.setText(haveConnectWifi ? connectModel.getWifiName() : "未连接WiFi");
            return;
        }
        // Undoes the header offset: position 1 reads list index 0.
        final ConnectModel model = list.get(position - 1);
        ItemHolder item = (ItemHolder) holder;
        item.tvName.setText(model.getWifiName());
        item.ivLevel.setImageResource(LEVEL_RES[model.getLevel() - 1]);
        // The lock shows for every security type except SECURITY_NONE.
        item.ivLock.setVisibility(model.getWifiSecurity() == WiFiUtil.SECURITY_NONE ? View.GONE : View.VISIBLE);
        item.tvSaved.setVisibility(model.isHaveWifiConfiguration() ? View.VISIBLE : View.GONE);
        // The listener is set again on every bind because holders are recycled, and each new
        // listener captures the model for the row it now shows.
        item.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No password is asked for an open network or one that already has a saved
                // configuration. Either condition is enough.
                if (model.getWifiSecurity() == WiFiUtil.SECURITY_NONE || model.isHaveWifiConfiguration()) {
                    EventBus.getDefault().post(new ConnectEvent(model));
                } else {
                    showPasswordDialog(v.getContext(), model);
                }
            }
        });
    }

    //输入密码对话框
    private void showPasswordDialog(Context context, final ConnectModel model) {
        // The inflate call passes no parent because the dialog supplies the window the view is
        // placed in.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wifi_password, null);
        final EditText etPassword = view.findViewById(R.id.et_password);
        new AlertDialog.Builder(context)
                .setTitle(model.getWifiName())
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is posted only from the positive button. An empty field posts
                        // an empty string, and cancelling posts nothing.
                        ConnectEvent event = new ConnectEvent(model);
                        event.setPassWord(etPassword.getText().toString());
                        EventBus.getDefault().post(event);
                    }
                })
                .show();
    }

    /**
     * The switch listener is set once when the holder is created, because it does not depend on
     * the bound row.
     */
    static class HeadHolder extends RecyclerView.ViewHolder {
        CompoundButton swWifi;
        TextView tvConnectName;

        HeadHolder(View itemView) {
            super(itemView);
            swWifi = itemView.findViewById(R.id.sw_wifi);
            tvConnectName = itemView.findViewById(R.id.tv_connect_name);
            // A click listener, unlike a checked-change one, is not fired by setChecked in onBind.
            swWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time onClick runs, the switch has already toggled, so isChecked gives
                    // the state the user asked for. That state is passed straight to WifiManager.
                    WifiManager wifiManager = (WifiManager) v.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiManager.setWifiEnabled(swWifi.isChecked());
                }
            });
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivLevel;
        ImageView ivLock;
        TextView tvSaved;

        ItemHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            ivLevel = itemView.findViewById(R.id.iv_level);
            ivLock = itemView.findViewById(R.id.iv_lock);
            tvSaved = itemView.findViewById(R.id.tv_saved);
        }
    }

    /**
     * 一个wifi的名称、信号等级(1-3)、加密信息和是否已保存
     */
    public static class ConnectModel {
        private String wifiName;
        private int level;
        private String capabilities;
        private int wifiSecurity;
        private boolean haveWifiConfiguration;

        public String getWifiName() {
            return wifiName;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getCapabilities() {
            return capabilities;
        }

        public void setCapabilities(String capabilities) {
            this.capabilities = capabilities;
        }

        public int getWifiSecurity() {
            return wifiSecurity;
        }

        public void setWifiSecurity(int wifiSecurity) {
            this.wifiSecurity = wifiSecurity;
        }

        public boolean isHaveWifiConfiguration() {
            return haveWifiConfiguration;
        }

        public void setHaveWifiConfiguration(boolean haveWifiConfiguration) {
            this.haveWifiConfiguration = haveWifiConfiguration;
        }

        @Override
        public String toString() {
            return "ConnectModel{" +
                    "wifiName='" + wifiName + '\'' +
                    ", level=" + level +
                    ", capabilities='" + capabilities + '\'' +
                    ", wifiSecurity=" + wifiSecurity +
                    ", haveWifiConfiguration=" + haveWifiConfiguration +
                    '}';
        }
    }
}
