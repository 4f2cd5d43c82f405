/*
 * Routes messages between the main activity and a remote handler reached through a Messenger,
 * running on this Handler's thread. Message 1 supplies that Messenger through replyTo, and most
 * forwarding cases need it. Without it they show an error toast and return, while 28 retries later
 * and 29, 43 and 44 drop the message. Route results (13) are stored in the shared HudSession and
 * drawn with RouteDrawer, and sensor, state and display updates go to the activity. Several
 * requests first post 19 to this handler so the loading dialog appears, then forward the request.
 */
package com.jalrorio.hud.google.view;

import com.hud.util.HudUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.WindowManager;
import android.widget.Toast;

import com.hud.common.lib.maps.model.MapBounds;
import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.directions.PlaceSearchManager;
import com.jalrorio.hud.google.model.DirectionsRoute;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.model.NavigationState;
import com.jalrorio.hud.google.model.RenderSettings;
import com.jalrorio.hud.google.model.RouteResult;
import com.jalrorio.hud.google.model.SensorState;

import java.util.ArrayList;

/**
 * 核心类，框架中主要消息的分发部分 - MessageHandler
 */
public final class MessageDispatcher extends Handler {
    private MainActivity activity = null;
    private Context context = null;
    /**
     * Set only by message 1. Until then, cases that reply either toast and return, retry, or drop
     * the message.
     */
    private Messenger replyMessenger;
    /**
     * The search dialog currently shown; message 36 replaces it each time.
     */
    private SearchDialog dialog = null;
    private HudSession appData;

    /**
     * 在MessageDispatcher中设置对应的Activity，设置对应的context，获取appData
     */
    public MessageDispatcher(MainActivity activity, HudSession appData) {
        this.activity = activity;
        this.context = activity;
        this.appData = appData;
    }

    @Override
    public final void handleMessage(Message msg) {
        //调用Handler的基类，也就是Message的基本处理运行
        super.handleMessage(msg);

        // Reused by each case for its outgoing message, which copies the code and, where needed,
        // obj or arg1 from the incoming one.
        Message sendMsg;
        switch (msg.what) {
            case 1:
                // 获得回复用的Messenger
            	this.replyMessenger = msg.replyTo;
                // As soon as the reply channel exists, the current preferences are pushed over it.
                this.activity.sendPreferencesToService();
                break;
            case 4:
                this.activity.showRouteFailure();
                break;
            case 5:
                // return has the same effect as break here, since nothing follows the switch.
                if (this.replyMessenger == null) {
                    Toast.makeText(this.context, "Error..Plz restart App", Toast.LENGTH_LONG).show();
                    return;
                }
                // 发送消息到对应的Handler处理那边
                sendMsg = Message.obtain();
                sendMsg.what = 5;
                try {
                    this.replyMessenger.send(sendMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                if (this.replyMessenger == null) {
                    Toast.makeText(this.context, "Error..Plz restart App", Toast.LENGTH_LONG).show();
                    return;
                }
                
                sendMsg = Message.obtain();
                sendMsg.what = 7;
                try {
                    this.replyMessenger.send(sendMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                // The whole case is skipped unless session, navigation state and directionsRoute
                // all exist, even for the summary path, which uses routes instead.
                if ((this.appData != null) && (this.appData.navigationState != null)
                        && (this.appData.directionsRoute != null)) {
                    // 关闭对话框
                    this.activity.dismissDialog();

                    new StringBuilder("DIALOG_LODING_ROUTE_FINISH_SUCCESS : msg.arg1 = ")
                            .append(msg.arg1);
                    // arg1 picks the mode: 0 is summary only, with a nonzero arg2 turning
                    // previewAvailable on; 1 is a full route without rerouting; 2 is a full route
                    // while rerouting. Any other value keeps the earlier summaryOnly, so the
                    // branch below then depends on the previous message.
                    if (msg.arg1 == 0) {
                        this.appData.navigationState.summaryOnly = true;
                        if (msg.arg2 == 0) {
                            this.appData.navigationState.previewAvailable = false;
                        } else {
                            this.appData.navigationState.previewAvailable = true;
                        }
                    } else if (msg.arg1 == 1) {
                        this.appData.navigationState.summaryOnly = false;
                        this.appData.navigationState.rerouting = false;
                    } else if (msg.arg1 == 2) {
                        this.appData.navigationState.summaryOnly = false;
                        this.appData.navigationState.rerouting = true;
                    }

                    // In summary mode msg.obj is read as a list of RouteResult; otherwise it is
                    // read further down as one DirectionsRoute.
                    if (this.appData.navigationState.summaryOnly) {
                        new StringBuilder("DIALOG_SHOW_LODING_ROUTE_NONTUUCHBLE MODE : ")
                                .append(msg.arg1);

                        // Old routes are cleared before the new list replaces the field.
                        this.appData.clearRoutes();
                        // 里面都是ArrayList<RouteResult>
                        this.appData.routes = (ArrayList<RouteResult>) msg.obj;

                        // 空指针异常判断
                        if ((this.appData.routes != null) && (!this.appData.routes.isEmpty())
                                && (this.appData.routes.get(0) != null)
                                && (((RouteResult) this.appData.routes.get(0)).legs != null)
                                && (!((RouteResult) this.appData.routes.get(0)).legs.isEmpty())
                                && (((RouteResult) this.appData.routes.get(0)).legs.get(0) != null)) {
                            // 获得线路小结
                            String summary = ((RouteResult) this.appData.routes
                                    .get(0)).legs.get(0).startAddress;

                            // 获得线路结束的地址
                            String endAddress = ((RouteResult) this.appData.routes
                                    .get(0)).legs
                                    .get(((RouteResult) this.appData.routes.get(0)).legs.size() - 1).endAddress;

                            // 获得线路导航起始点
                            this.appData.navigationState.origin = ((RouteResult) this.appData.routes
                                    .get(0)).legs.get(0).startLocation;
                            // 获得线路导航结束点
                            this.appData.navigationState.destination = ((RouteResult) this.appData.routes
                                    .get(0)).legs
                                    .get(((RouteResult) this.appData.routes.get(0)).legs.size() - 1).endLocation;

                            // 打印出来经纬度
                            new StringBuilder("mdata.mState.pointStart : ")
                                    .append(this.appData.navigationState.origin);
                            new StringBuilder("mdata.mState.pointEnd : ")
                                    .append(this.appData.navigationState.destination);
                            // The bounds take in every route's northeast and southwest corners, so
                            // the view box fits all alternatives, not only route 0. Origin and
                            // destination come from route 0's first and last leg; with one leg
                            // both come from that leg.
                            MapBounds.Builder boundsBuilder = new MapBounds.Builder();

                            // 把RouteResult中的线路边界加入边界，并打印途经信息
                            for (int index = 0; index < this.appData.routes.size(); index++) {
                                boundsBuilder
                                        .include(((RouteResult) this.appData.routes.get(index)).northeast);
                                boundsBuilder
                                        .include(((RouteResult) this.appData.routes.get(index)).southwest);

                                for (int legIndex = 0; legIndex < ((RouteResult) this.appData.routes
                                        .get(index)).info.size(); legIndex++) {
                                    new StringBuilder("mdata.mState.summaryRouteInfo [")
                                            .append(index)
                                            .append("]: ")
                                            .append(((RouteResult) this.appData.routes
                                                    .get(index)).info.get(legIndex));
                                }
                            }

                            // 设置线路边界
                            this.appData.navigationState.viewBox = boundsBuilder.build();
                            // 在地图上绘制路线
                            new RouteDrawer(this.activity, this, this.replyMessenger)
                                    .drawRoute(this.appData);
                        }
                        // Leaves the switch so the single-route handling below never runs in
                        // summary mode. If route 0 or its legs are missing, nothing is set or
                        // drawn.
                        break;
                    }

                    // From here msg.obj is taken as a DirectionsRoute that needs at least one leg,
                    // because the first and last legs are read directly.
                    new StringBuilder("DIALOG_SHOW_LODING_ROUTE_NONTUUCHBLE MODE : ")
                            .append(msg.arg1);

                    // 清空线路
                    this.appData.directionsRoute.clear();
                    // 重新设置线路
                    this.appData.directionsRoute = ((DirectionsRoute) msg.obj);

                    // 线路小结
                    String summary = this.appData.directionsRoute.legs
                            .get(0).startAddress;
                    // 结束地址
                    String endAddress = this.appData.directionsRoute.legs
                            .get(this.appData.directionsRoute.legs.size() - 1).endAddress;
                    // 设置起始点
                    this.appData.navigationState.origin = this.appData.directionsRoute.startLocation;
                    // 设置结束点
                    this.appData.navigationState.destination = this.appData.directionsRoute.endLocation;

                    // 设置线路边界
                    this.appData.navigationState.viewBox = new MapBounds.Builder()
                            .include(this.appData.directionsRoute.boundsSouthwest)
                            .include(this.appData.directionsRoute.boundsNortheast).build();

                    // 如果存在线路边界，则绘制出来
                    if (this.appData.directionsRoute.overviewPoints != null) {
                        // The route is drawn only when overview points exist, but origin,
                        // destination and view box are updated either way.
                        new RouteDrawer(this.activity, this, this.replyMessenger)
                                .drawRoute(this.appData);
                    }
                }
                break;
            case 14:
                // 展示线路错误
                this.activity.showRouteFailure();
                break;
            case 16:
                // 判空
                if (this.replyMessenger == null) {
                    Toast.makeText(this.context, "Error..Plz restart App", Toast.LENGTH_LONG).show();
                    return;
                }

                // 绘制线路
                if (this.appData.routes != null) {
                    // Redraws the stored routes without asking the remote side for new ones.
                    new RouteDrawer(this.activity, this, this.replyMessenger).drawRoute(this.appData);
                }
                break;
            case 18:
                // 更新汽车标签
                if (msg.obj != null) {
                    // A null obj leaves the activity's display unchanged.
                    this.activity.updateNavigationState((NavigationState) msg.obj);
                }
                break;
            case 19:
                this.activity.showRouteLoadingDialog();
                break;
            case 21:
                if (msg.obj != null) {
                    // 根据GPS等的数据来展示对应的图标
                    this.appData.sensorState = ((SensorState) msg.obj);
                    // The whole sensor state replaces the stored one, and only its GPS flag is
                    // shown.
                    this.activity.setGpsState(this.appData.sensorState.gpsAvailable);
                }
                break;
            case 28:
                sendMsg = Message.obtain();
                sendMsg.what = 28;
                // Without a reply channel, message 28 is posted back to this handler after 500 ms
                // and repeats until message 1 has arrived. If message 1 arrives 1.2 s after the
                // first try, the checks at 0, 0.5 and 1.0 s fail and the one at 1.5 s forwards.
                if (this.replyMessenger == null) {
                    // 还没有replyMessenger时，稍后重试
                    sendMsg = obtainMessage();
                    sendMsg.what = 28;
                    sendMessageDelayed(sendMsg, 500L);
                } else {
                    // 通过返回的replyMessenger来发送对应的状态码
                    try {
                        this.replyMessenger.send(sendMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // Half a second after 28 is forwarded, message 44 is posted to this handler;
                    // it is forwarded as 29 only if the MAC check below passes.
                    sendMsg = obtainMessage();
                    sendMsg.what = 44;

                    sendMessageDelayed(sendMsg, 500L);
                }
                break;
            case 44:
                // 只有在MAC地址有效时，才和29一样转发消息
                if ((this.appData == null) || (this.appData.preferences == null)
                        || (this.appData.preferences.macAddress.equalsIgnoreCase("00:00:00:00:00:00"))) {
                    // Stops here when the session or preferences are missing, or when macAddress
                    // matches the fixed string in the check, ignoring case; otherwise control
                    // falls into case 29. A null macAddress would throw on the comparison.
                    break;
                }
                // fall through
            case 29:
                // 以29转发给replyMessenger
                if (this.replyMessenger != null) {
                	// Forwards msg.obj under code 29, whether it came in as 29 or 44. With no
                	// reply channel the message is dropped without a toast.
                	sendMsg = Message.obtain();
                    sendMsg.what = 29;
                    sendMsg.obj = msg.obj;
                    try {
                    	this.replyMessenger.send(sendMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 31:
                if (this.replyMessenger == null) {
                    Toast.makeText(this.context, "Error..Plz restart App", Toast.LENGTH_LONG).show();
                    return;
                }
                // 先显示加载对话框
                Message message = obtainMessage();
                // sendMessage only queues 19, so the loading dialog appears after this case
                // returns, by which time the request below has already been sent.
                message.what = 19;
                sendMessage(message);
                this.activity.clearRoutePolylines();

                sendMsg = Message.obtain();
                sendMsg.what = 31;
                // The remote side gets the current routeIndex in arg1 instead of the incoming
                // message's contents.
                sendMsg.arg1 = this.appData.navigationState.routeIndex;
                try {
                    this.replyMessenger.send(sendMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 35:
                // 展示出对应的界面/Toast
                Toast.makeText(this.context,
                        this.activity.getString(R.string.view_toast_acthandler_searchfail),
                        Toast.LENGTH_SHORT).show();
                break;
            case 36:
                // 打开地址搜索框
                if (this.dialog != null) {
                    // 将原来的dialog重新设置一下
                    this.dialog.dismiss();
                    // The old dialog is dismissed, cancelled and dropped before a new one is
                    // built, so only one search dialog stays open. From here on both branches
                    // build and show the dialog the same way.
                    this.dialog.cancel();
                    this.dialog = null;

                    // 设置搜索对话框的地址查询
                    this.dialog = new SearchDialog(this.activity, this, this.appData,
                            this.activity.historyAdapter);
                    // The window's layout parameters are read, changed and written back with
                    // setAttributes before show, so the full-screen size takes effect.
                    WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();
                    this.dialog.setCancelable(true);
                    // The dialog fills the screen.
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;

                    // 进行对应对话框展示设置
                    this.dialog.getWindow().setAttributes(params);
                    // 显示出地址查询对话框
                    this.dialog.show();
                } else {
                    // 设置新的dialog对地址进行查找
                    this.dialog = new SearchDialog(this.activity, this, this.appData,
                            this.activity.historyAdapter);
                    WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();
                    this.dialog.setCancelable(true);
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    // 进行对应对话框展示设置
                    this.dialog.getWindow().setAttributes(params);
                    // 显示出地址查询对话框
                    this.dialog.show();
                }
                break;
            case 37:
                // The search runs only with a reply channel, which goes with this handler and the
                // session to PlaceSearchManager.
                if (this.replyMessenger == null) {
                    Toast.makeText(this.context, "Error..Plz restart App", Toast.LENGTH_LONG).show();

                    return;
                }

                // 开始地址搜索
                new PlaceSearchManager(this.activity, this, this.replyMessenger).startSearch(
                		this.appData);
                break;
            case 38:
                if (this.replyMessenger == null) {
                    Toast.makeText(this.context, "Error..Plz restart App", Toast.LENGTH_LONG).show();
                    return;
                }

                // 先显示加载对话框，再转发消息
                message = obtainMessage();
                // Same order as message 31: queue the loading dialog, clear the polylines, then
                // forward msg.obj under the same code. Messages 39 and 45 follow the same order.
                message.what = 19;
                sendMessage(message);
                this.activity.clearRoutePolylines();

                sendMsg = Message.obtain();
                sendMsg.what = 38;
                sendMsg.obj = msg.obj;
                try {
                    this.replyMessenger.send(sendMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 39:
                if (this.replyMessenger == null) {
                    Toast.makeText(this.context, "Error..Plz restart App", Toast.LENGTH_LONG).show();
                    return;
                }
                // 先显示加载对话框，再转发消息
                message = obtainMessage();
                message.what = 19;

                sendMessage(message);
                this.activity.clearRoutePolylines();

                sendMsg = Message.obtain();
                sendMsg.what = 39;
                sendMsg.obj = msg.obj;
                try {
                    this.replyMessenger.send(sendMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 41:
                // 重新设置对应的视图
                this.activity.resetRouteView();
                // Local reset only: unlike message 42, nothing is sent to the remote side and the
                // turn icons stay as they are.
                this.activity.resetRouteViewAgain();
                this.activity.clearMapOverlays();

                // 重新设置起始点/结束点
                this.activity.setStartMarker(this.appData.navigationState.origin);
                // Markers come from the stored origin and destination and are placed after the
                // overlays are cleared.
                this.activity.setEndMarker(this.appData.navigationState.destination);
                break;
            case 42:
                if (this.replyMessenger == null) {
                    Toast.makeText(this.context, "Error..Plz restart App", Toast.LENGTH_LONG).show();

                    return;
                }
                // 重新设置对应的视图
                this.activity.resetRouteView();
                this.activity.resetRouteViewAgain();
                this.activity.clearMapOverlays();

                // Turn icons are hidden only in this reset, which then tells the remote side with
                // code 42.
                this.activity.hideAllTurnIcons();
                // 重新设置起始点/结束点
                this.activity.setStartMarker(this.appData.navigationState.origin);
                this.activity.setEndMarker(this.appData.navigationState.destination);

                // 发送消息给replyMessenger
                sendMsg = Message.obtain();
                sendMsg.what = 42;
                try {
                    this.replyMessenger.send(sendMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 43:
                // Sent only when a reply channel exists; otherwise the message is dropped without
                // a toast.
                if (this.replyMessenger != null) {
                    sendMsg = Message.obtain();
                    sendMsg.what = 43;
                    sendMsg.obj = msg.obj;
                    try {
                        this.replyMessenger.send(sendMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 45:
                if (this.replyMessenger == null) {
                    Toast.makeText(this.context, "Error..Plz restart App", Toast.LENGTH_LONG).show();
                    return;
                }
                // 先显示加载对话框，再转发消息
                message = obtainMessage();
                message.what = 19;
                sendMessage(message);
                this.activity.clearRoutePolylines();

                sendMsg = Message.obtain();
                sendMsg.what = 45;
                sendMsg.obj = msg.obj;
                try {
                    this.replyMessenger.send(sendMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 48:
                // 设置对应的RenderSettings
                this.appData.displaySettings = ((RenderSettings) msg.obj);
                // msg.obj replaces the stored RenderSettings before the activity redraws the turn
                // display from it.
                this.activity.updateTurnDisplay(this.appData.displaySettings);
                break;
            case 51:
                this.activity.showWaitingDialog((String) msg.obj);
                break;
            case 52:
                // arg1 is passed as the dialog's second value, and message 54 later updates it.
                this.activity.showProgressDialog((String) msg.obj, msg.arg1);
                break;
            case 53:
                this.activity.dismissProgressDialog();
                break;
            case 54:
                this.activity.updateProgressDialog(msg.arg1);
                break;
            case 57:
            	// arg1 is the language index. It also sets the request's language tag through
            	// HudUtil and the spinner position, so the spinner's item order must match these
            	// indices. The preferences are then saved and pushed.
            	this.appData.preferences.ttsLanguage = msg.arg1;
            	this.appData.requestCurrent.languageTag = HudUtil.languageCode(this.appData.preferences.ttsLanguage);
            	this.activity.languageSpinner.setSelection(this.appData.preferences.ttsLanguage);
            	this.activity.savePreferences();
            	this.activity.sendPreferencesToService();
            	break;
        }
    }
}
