/*
 * Runs an Android service that keeps one MQTT connection open, subscribes to a single topic and
 * records traffic in two static lists. onCreate builds the client, sets a last-will message and
 * connects only when a network is available; a successful connect triggers the subscription inside
 * the action listener. Arriving messages go to the registered IGetMessageCallBack, to the log and
 * to MQTTReceiveDatas, while publish sends on the same topic and records to MQTTSendDatas. Bound
 * callers reach the service through CustomBinder and must register a callback before any status
 * text can reach them; on Android O and later each start command also puts the service in the
 * foreground with a notification.
 */
package com.SoldeLor.nl100.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.SplashActivity;
import com.SoldeLor.nl100.utils.LogUtil;

import java.util.LinkedList;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTService extends Service {
    public static final String TAG = "MQTTService";

    /**
     * Broker URI, read once when init builds the client.
     */
    private String host = "tcp://mqtt.example:1883";
    /**
     * Client id used for the broker session and also embedded in the topic and the last-will
     * payload.
     */
    private static final String clientId = "30000001";
    /**
     * The one topic used for publishing, subscribing and the last will, built from the client id
     * when the class loads.
     */
    private static final String sendTopic = "vendor/receive/1695540827883/1702000823518/" + clientId;
    private MqttConnectOptions conOpt;
    /**
     * Static, so one client is shared by publish, both listeners and onDestroy; each onCreate
     * replaces it with a new one.
     */
    private static MqttAndroidClient client;
    /**
     * Stays null until a bound caller sets it, and every use checks for null first.
     */
    private IGetMessageCallBack messageCallBack;
    /**
     * Process-wide histories; push adds at the head, so the newest message comes first, and this
     * class only ever adds to them.
     */
    public static LinkedList<String> MQTTReceiveDatas = new LinkedList<String>();
    public static LinkedList<String> MQTTSendDatas = new LinkedList<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Connect as soon as the service exists, without waiting for a bind or start command.
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later the service shows a notification and goes to the foreground on
        // every start command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            toCreateNotification();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and so connects again.
        return START_STICKY;
    }

    private void init() {
        // The callback is registered before connecting so messages arriving right after the
        // subscription reach mqttCallback.
        client = new MqttAndroidClient(this, host, clientId);
        client.setCallback(mqttCallback);
        conOpt = new MqttConnectOptions();
        // With a clean session the broker forgets subscriptions between connections, which is why
        // onSuccess subscribes again after each connect.
        conOpt.setCleanSession(true);
        // Paho takes these in seconds: a 10-second connect timeout and a 20-second keep-alive
        // interval.
        conOpt.setConnectionTimeout(10);
        conOpt.setKeepAliveInterval(20);
        boolean doConnect = true;
        try {
            // If the link drops without a disconnect, the broker publishes
            // {"terminal_uid":"<clientId>"} on the topic at QoS 0, not retained; if setting the
            // will throws, no connect is attempted.
            conOpt.setWill(sendTopic, ("{\"terminal_uid\":\"" + clientId + "\"}").getBytes(), 0, false);
        } catch (Exception e) {
            doConnect = false;
            e.printStackTrace();
            // Sends the failure through the same onFailure used for connect, with a null token, so
            // the callback gets "连接失败".
            iMqttActionListener.onFailure(null, e);
        }
        if (doConnect) {
            doClientConnection();
        }
    }

    @Override
    public void onDestroy() {
        stopSelf();
        try {
            // Offline the client never bound paho's service, and disconnect would throw.
            if (client.isConnected()) {
                client.disconnect();
            } else {
                // disconnect already drops the client's handle, which close would look up again.
                client.close();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // Runs after the disconnect-or-close branch even when that branch threw an MqttException,
        // since the exception is caught above.
        client.unregisterResources();
        super.onDestroy();
    }

    /**
     * Does nothing when already connected or when no network is up, and nothing here retries
     * later; the connect result arrives asynchronously in iMqttActionListener.
     */
    private void doClientConnection() {
        if (!client.isConnected() && isConnectIsNormal()) {
            try {
                client.connect(conOpt, null, iMqttActionListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when an active network exists and reports itself available, logging its type name;
     * otherwise logs and returns false.
     */
    private boolean isConnectIsNormal() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            String name = info.getTypeName();
            LogUtil.dt(TAG, "MQTT当前网络名称：" + name);
            return true;
        } else {
            LogUtil.dt(TAG, "MQTT 没有可用网络");
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns this same service instance.
        return new CustomBinder();
    }

    public class CustomBinder extends Binder {
        /**
         * Hands out the service object itself, so callers invoke publish and
         * setIGetMessageCallBack directly.
         */
        public MQTTService getService() {
            return MQTTService.this;
        }
    }

    public void setIGetMessageCallBack(IGetMessageCallBack messageCallBack) {
        // Set by MQTTServiceConnection once bound; passing null stops status messages.
        this.messageCallBack = messageCallBack;
    }

    /**
     * 发布消息
     */
    public void publish(String message) {
        try {
            // With no client or no connection the message is dropped silently; it is recorded in
            // MQTTSendDatas only after publish returns without throwing.
            if (client != null && client.isConnected()) {
                LogUtil.dt(TAG, "发送主题：" + sendTopic + "   " + message);
                // QoS 0 and not retained; the payload is encoded with the platform default
                // charset.
                client.publish(sendTopic, message.getBytes(), 0, false);
                MQTTSendDatas.push(message);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }


    /**
     * 接收消息回调
     */
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable arg0) {
            // Only logs; nothing in this class reconnects after a lost connection.
            LogUtil.dt(TAG, "失去连接");
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // Decodes the payload with the platform default charset, matching how publish encodes
            // it.
            String msg = new String(message.getPayload());
            // The status text gets a "订阅消息:" prefix, while MQTTReceiveDatas stores the bare
            // payload.
            if (messageCallBack != null)
                messageCallBack.setMessage("订阅消息:" + msg);
            String str1 = topic;
            String str2 = "qos:" + message.getQos();
            String str3 = "retained:" + message.isRetained();
            LogUtil.dt(TAG, "messageArrived:" + msg);
            LogUtil.dt(TAG, str1 + ";" + str2 + ";" + str3);
            MQTTReceiveDatas.push(msg);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken arg0) {
            LogUtil.dt(TAG, "deliveryComplete");
        }
    };

    /**
     * 连接接口
     */
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            LogUtil.dt(TAG, "连接成功 ");
            if (messageCallBack != null)
                messageCallBack.setMessage("连接成功 ");
            try {
                // Subscribes at QoS 1 to the same topic publish uses, so under MQTT 3.1.1 the
                // broker also sends this client its own published messages.
                client.subscribe(sendTopic, 1, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken arg0) {
                        if (messageCallBack != null)
                            messageCallBack.setMessage("成功订阅： " + sendTopic);
                    }

                    @Override
                    public void onFailure(IMqttToken arg0, Throwable arg1) {
                        if (messageCallBack != null)
                            messageCallBack.setMessage("订阅失败： " + sendTopic);
                    }
                });
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(IMqttToken arg0, Throwable arg1) {
            LogUtil.dt(TAG, "连接失败");
            if (messageCallBack != null)
                messageCallBack.setMessage("连接失败");
        }
    };

    /**
     * Builds the foreground notification whose tap opens SplashActivity, with the channel id
     * matching the channel created below.
     */
    public void toCreateNotification() {
        Notification notification;
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = new Intent(this, SplashActivity.class);

        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                // 设置PendingIntent
                .setLargeIcon(BitmapFactory.decodeResource(
                        this.getResources(), R.mipmap.ic_launcher)) // 设置大图标
                .setContentTitle("mqtt") // 设置下拉列表中的标题
                .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
                .setContentText("is running.") // 设置上下文内容
                .setWhen(System.currentTimeMillis()); // 设置创建时间

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("id2"); // 与下方通知渠道的 id 一致
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0以上也要适配
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel2 = new NotificationChannel(
                    // id也要保持一致
                    "id2", "name2", NotificationManager.IMPORTANCE_LOW);
            // Creating a channel whose id already exists leaves it unchanged, so repeated start
            // commands do not add channels.
            notificationManager.createNotificationChannel(notificationChannel2);
        }
        notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND; // 设置为默认的声音
        // Uses notification id 110; a later call with the same id replaces the notification
        // already shown.
        startForeground(110, notification);
    }
}
