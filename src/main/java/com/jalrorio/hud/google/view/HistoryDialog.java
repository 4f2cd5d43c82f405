/*
 * Shows the saved history as a numbered list in a dialog whose buttons use the selected entry as
 * the route origin or destination, or open a menu to add or remove it. historyPairs holds two
 * strings per entry: the label shown at an even index and, right after it, the coordinate text
 * "first,second". A selected position k reads the label at 2k and the value at 2k+1, so k = 2 uses
 * indices 4 and 5. Setting an origin or destination updates the request, the activity's text,
 * marker and camera, and may then offer the start-drive dialog.
 */
package com.jalrorio.hud.google.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.hud.common.lib.maps.model.GeoPoint;
import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.model.HudSession;

import java.util.ArrayList;

/**
 * 历史对对话框 -> Dialog显示
 */
public final class HistoryDialog extends Dialog implements View.OnClickListener {
    private MainActivity activity;
    private ListView historyList;
    private ImageButton cancelButton;
    private Button originButton;
    private Button destinationButton;
    private Button moreButton;
    private ArrayList historyItems = new ArrayList();
    private AdapterView.OnItemClickListener itemClickListener = new HistoryItemClickListener(this);
   
    //核心控制类
    HudSession model;
    /**
     * -1 means no entry is selected, and the more, origin and destination buttons then do nothing.
     */
    int selectedIndex = -1;

    public HistoryDialog(MainActivity activity, HudSession model) {
        super(activity);
        this.activity = activity;
        this.model = model;
        
        //去掉对应的标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before bindViews, because findViewById on the dialog finds views only after the
        // content layout is set.
        this.setContentView(R.layout.activity_history);
        this.bindViews();
    }

    /**
     * 把历史信息条目信息绑定到对应的视图上
     */
    private void bindViews() {
    	//找寻到对应的ID
        this.cancelButton = ((ImageButton) this.findViewById(R.id.view_history_but_titlecancle));
        this.originButton = ((Button) this.findViewById(R.id.view_history_but_origin_set));
        this.destinationButton = ((Button) this.findViewById(R.id.view_history_but_destination_set));
        this.moreButton = ((Button) this.findViewById(R.id.view_history_but_more));
      
        //设置按钮的点击监听
        this.cancelButton.setOnClickListener(this); 
        this.originButton.setOnClickListener(this);
        this.destinationButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        
        //使用ArrayAdapter来加入对应值，使用History中的条目形式
        ArrayAdapter adapter = new ArrayAdapter(this.activity,
                R.layout.listview_history, this.historyItems);
        // Steps two at a time over label/value pairs. For six strings the rows read "1. " plus
        // index 0, "2. " plus index 2 and "3. " plus index 4. If the size is odd, the last string
        // still gets a row from its even index.
        for (int i = 0; i < this.model.preferences.historyPairs.size(); i += 2) {
            this.historyItems.add(i / 2 + 1 + ". " + (String) this.model.preferences.historyPairs.get(i));
        }
        this.historyList = ((ListView) this.findViewById(R.id.view_history_list));
        this.historyList.setAdapter(adapter);
        this.historyList.setOnItemClickListener(this.itemClickListener);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_history_but_more:
                // Each menu choice gets this dialog so it can act on selectedIndex.
                if (selectedIndex != -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setCancelable(true);
                    builder.setPositiveButton(this.activity.getString(R.string.view_history_dialog_text_but_more_company), new AddToFirstListClickListener(this))
                           .setNeutralButton(this.activity.getString(R.string.view_history_dialog_text_but_more_home), new AddToSecondListClickListener(this))
                           .setNegativeButton(this.activity.getString(R.string.view_history_dialog_text_but_more_delete), new RemoveHistoryClickListener(this));
                    builder.create().show();
                    //保存配置
                    this.activity.savePreferences();
                }
                break;
            case R.id.view_history_but_origin_set:
                // A history origin can be set only when both driveIdle and simulationIdle are true.
                if ((this.model.navigationState.driveIdle) && (this.model.navigationState.simulationIdle)) {
                	//点击条目，获得对应的History属性条目
                    if (selectedIndex != -1) {
                        // Both requestCurrent and requestPending get the coordinate text, whereas
                        // the destination button sets only requestCurrent.
                        this.model.requestCurrent.originText = 
                        		((String) this.model.preferences.historyPairs.get(1 + (selectedIndex << 1)));
                        this.model.requestPending.originText = 
                        		((String) this.model.preferences.historyPairs.get(1 + (selectedIndex << 1)));
                        Toast.makeText(
                                this.activity,
                                ((String) this.model.preferences.historyPairs
                                        .get(selectedIndex << 1)).toString(), Toast.LENGTH_SHORT)
                                .show();
                        // The activity fields and the toast show the label, not the coordinates.
                        this.activity.setOriginText(((String) this.model.preferences.historyPairs
                                .get(selectedIndex << 1)).toString());
                        this.activity.setStartAddress(((String) this.model.preferences.historyPairs
                                .get(selectedIndex << 1)).toString());
                        // After the dialog closes, the coordinate text is split at its first comma
                        // into two doubles for the point. For "31.2,121.5" the parts are 31.2 and
                        // 121.5. A value with no comma or with parts that are not numbers throws
                        // here.
                        this.dismiss();
                        //获得对应的经纬度值
                        int indexSplit = this.model.requestCurrent.originText.indexOf(",");
                        //使用j类设置对应的经纬度
                        GeoPoint originPoint = new GeoPoint(
                                Double.valueOf(this.model.requestCurrent.originText
                                        .substring(0, indexSplit)),
                                Double.valueOf(this.model.requestCurrent.originText
                                        .substring(indexSplit + 1)));
                        //设置起始点Marker，并移动摄像机位置
                        this.activity.setStartMarker(originPoint);
                        this.activity.moveCameraTo(originPoint);

                        // Rechecks the idle flags, a nonempty destination, and either an origin
                        // text or GPS. The origin part holds whenever the stored history value was
                        // nonempty, since it was just copied in.
                        if ((this.model.navigationState.driveIdle)
                                && (this.model.navigationState.simulationIdle)
                                && (!this.model.requestCurrent.destinationText.equalsIgnoreCase(""))
                                && ((!this.model.requestCurrent.originText.equalsIgnoreCase("")) || (this.model.sensorState.gpsAvailable))) {
                            this.activity.showStartDriveDialog();
                        }
                    }
                } else { //条件不满足时给出提示
                    // Reached when driveIdle or simulationIdle is false; nothing is changed.
                    Toast.makeText(
                            this.activity,
                            this.activity.getResources().getString(
                                    R.string.view_toast_start_btn_check_cancel), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.view_history_but_destination_set:
                if ((this.model.navigationState.driveIdle) && (this.model.navigationState.simulationIdle)) {
                    if (selectedIndex != -1) {
                        // Only requestCurrent changes here, unlike the origin branch, which also
                        // sets requestPending.
                        this.model.requestCurrent.destinationText = 
                        		((String) this.model.preferences.historyPairs.get(1 + (selectedIndex << 1)));
                        Toast.makeText(
                                this.activity,
                                ((String) this.model.preferences.historyPairs
                                        .get(selectedIndex << 1)).toString(), Toast.LENGTH_SHORT)
                                .show();
                        
                       this.activity.setDestinationText(((String) this.model.preferences.historyPairs
                                .get(selectedIndex << 1)).toString());
                       this.activity.setEndAddress(((String) this.model.preferences.historyPairs
                                .get(selectedIndex << 1)).toString());
                       this.dismiss();
                       // Same split as for the origin: the text before the first comma and the
                       // text after it become the two point values.
                       int indexSplit = this.model.requestCurrent.destinationText.indexOf(",");
                       GeoPoint destinationPoint = new GeoPoint(
                                Double.valueOf(this.model.requestCurrent.destinationText
                                        .substring(0, indexSplit)),
                                Double.valueOf(this.model.requestCurrent.destinationText
                                        .substring(indexSplit + 1)));
                       this.activity.setEndMarker(destinationPoint);
                       this.activity.moveCameraTo(destinationPoint);

                       // Unlike the origin case, no origin or GPS check is made before the
                       // start-drive dialog is offered.
                       if ((this.model.navigationState.driveIdle)
                                && (this.model.navigationState.simulationIdle)
                                && (!this.model.requestCurrent.destinationText.equalsIgnoreCase(""))) {
                            this.activity.showStartDriveDialog();
                        }
                    }
                } else {
                    Toast.makeText(
                            this.activity,
                            this.activity.getResources().getString(
                                    R.string.view_toast_start_btn_check_cancel), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.view_history_but_titlecancle:
                this.dismiss();
                break;
        }
    }

    /**
     * OnKeyDown事件
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog, and the key event is still passed to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.dismiss();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
