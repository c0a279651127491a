package com.file.fileManage.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.weight.SimpleToolbar;
import com.file.fileManage.wifi.ServerFtplet;
import com.yingyongduoduo.ad.ADControl;

import java.util.List;

import ru.zdevs.add.R;

public class TransferActivity extends BaseActivity {

    private TextView btn_status;
    private TextView tv_notice;
    private TextView tv_wifi_status;
    private SimpleToolbar toolBar;
    private ImageView iv_wifi_status;
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    /**
     * Holds this activity's record of the server state: onClick sets it true on start and false on
     * stop, and checkWifiStatus reads it to choose the button label.
     */
    private boolean isFtpStart;
    private ServerFtplet ftp;

    @Override
    public void init() {
        adControl = new ADControl();
        btn_status = findViewById(R.id.btn_status);
        tv_notice = findViewById(R.id.tv_notice);
        tv_wifi_status = findViewById(R.id.tv_wifi_status);
        toolBar = findViewById(R.id.toolBar);
        iv_wifi_status = findViewById(R.id.iv_wifi_status);
        toolBar.setMainTitle("WIFI文件导入");
        toolBar.setBackClickListener(this);
        btn_status.setOnClickListener(this);
        checkWifiStatus();
        ftp = ServerFtplet.getInstance();
    }

    /**
     * Runs again on every resume, so the button and icon follow Wi-Fi changes made in system
     * settings.
     */
    private void checkWifiStatus() {
        // onClick reads the mWifiManager stored here. init calls this method, so the field is set
        // before any click.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Service.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            btn_status.setText(isFtpStart ? "停止服务" : "启动服务");
            tv_notice.setVisibility(View.VISIBLE);
            tv_wifi_status.setText(mWifiInfo.getSSID());
            // When the connection info reports an unknown SSID, the name comes from the configured
            // network whose networkId matches the current connection. With no match, the label
            // keeps the reported SSID.
            if (mWifiInfo.getSSID().contains("unknown")) {
                List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
                for (WifiConfiguration existingConfig : existingConfigs) {
                    if (existingConfig.networkId == mWifiInfo.getNetworkId()) {
                        tv_wifi_status.setText(existingConfig.SSID);
                    }
                }
            }
            iv_wifi_status.setImageResource(R.mipmap.has_wifi);
        } else {
            tv_notice.setVisibility(View.GONE);
            btn_status.setText("链接wifi");
            iv_wifi_status.setImageResource(R.mipmap.no_wifi);
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_transfer;
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkWifiStatus();
        adControl.addAd((LinearLayout) findViewById(R.id.adLinearLayout), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_status:
                // With Wi-Fi off, the button only opens the system Wi-Fi settings; on return,
                // onResume calls checkWifiStatus again and refreshes the labels and icon.
                if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } else {
                    if (!isFtpStart) {
                        ftp.start();
                        isFtpStart = true;
                        btn_status.setText("停止服务");
                        btn_status.setBackgroundResource(R.drawable.ftp_open_bg);
                        btn_status.setTextColor(Color.RED);
                        tv_notice.setVisibility(View.VISIBLE);
                        tv_notice.setText(Html.fromHtml("请在我的电脑地址中输入以下地址：<font color='#043E90'> ftp://" + getIp() + ":3332/</font>打开后将文件拖入（浏览器仅可浏览手机文件）"));
                    } else {
                        // Restores the start label, background and white text, and replaces the
                        // notice text with the idle hint; the notice itself stays visible.
                        ftp.stop();
                        isFtpStart = false;
                        btn_status.setText("启动服务");
                        btn_status.setBackgroundResource(R.drawable.vip_check_bg);
                        btn_status.setTextColor(Color.WHITE);
                        tv_notice.setText("启动服务后，可以从电脑访问手机文件");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the server when the activity is destroyed, so it does not keep running after this
        // screen is gone.
        if (ftp != null) {
            ftp.stop();
        }
    }

    public String getIp() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi on if it is off before reading the address, although onClick only calls this
        // method while the state is enabled.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return intToIp(wifiInfo.getIpAddress());
    }

    /**
     * The int holds the IPv4 address with the first octet in its lowest byte, so each shift takes
     * the next octet. For example, 0x0100A8C0 gives 192.168.0.1.
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }
}
