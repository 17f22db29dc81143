/*
 * Turns each incoming GCM message into a status-bar notification. onHandleIntent runs on the
 * IntentService worker thread, checks the message type, hands the extras to sendNotification, then
 * releases the wake lock held for it by GcmBroadcastReceiver. sendNotification picks the screen a
 * tap opens from the optional JSON "custom" extra; for a task it first fetches the task's details
 * from the server. The notification is posted only when both title and message are present.
 */
package br.com.vallavel.tysdo;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import br.com.vallavel.tysdo.activities.ActivityDetailTaskMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.activities.TabPerfilMaterial;
import br.com.vallavel.tysdo.models.GCMCustom;
import br.com.vallavel.tysdo.models.TaskDetailData;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.ParserUtil;
import br.com.vallavel.tysdo.utils.Utils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 */
@SuppressLint("ServiceCast")
public class GcmIntentService extends IntentService {

    
    NotificationCompat.Builder builder;
    
    /**
     * Obtained again on each sendNotification call rather than once per service.
     */
    private NotificationManagerCompat mNotificationManager;
    public static final int NOTIFICATION_ID = 2;

    /* ID de agrupamento de mensagens */
    public static final String NOTIFICATION_GROUP = "group_key_tysdo";
    
    public GcmIntentService() 
    {
        // The name labels the worker thread that IntentService creates.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) 
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty())  // has effect of unparcelling Bundle
        {  
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore 
             * any message types you're not interested in, or that you don't 
             * recognize. 
             */
            
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
                // Send errors, deleted-message notices and regular messages all take the same
                // path; any other message type gets no notification.
                sendNotification(extras);
            } 
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
            {
                sendNotification(extras);

            // If it's a regular GCM message, do some work.
            } 
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
            {
                // Post notification of received message.
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle msg) 
    {
        /* Notification Manager */
        mNotificationManager = NotificationManagerCompat.from(this);
        
        /* Prepara Intent para despacho do aplicativo */
        Intent intentPush = new Intent(this, ActivityTabHostMaterial.class);
        intentPush.putExtra("notification", true);
        // Every handled message marks the session as having a notification, whichever screen is
        // chosen below and even if nothing is posted.
        TysdoSession session = new TysdoSession(getApplicationContext());
        session.setNotification(true);

        // Stays null when there is no "custom" extra or its JSON fails to parse, which leaves the
        // tab host as the tap target.
        GCMCustom item = null;

        if (msg.getString("custom") != null) {

            try {
                item = (GCMCustom) ParserUtil.parserJsonToObject(msg.getString("custom"), GCMCustom.class);
            } catch (Exception e) {
                AppLogUtil.e("EXCEPTION_LOAD_DATA", e.getMessage() , e);
            }

            if (item != null) {

                // Controller names are compared ignoring case; any value other than usertask or
                // profile keeps the tab host target.
                if (item.getController().equalsIgnoreCase("usertask")) {
                    //recuperar dados da tarefa
                    String url = ConstantsTysdo.URL + "/tasks/{user_name}/{id_task}/details.json";

                    // Monta URL
                    url = url.replace("{user_name}", item.getData().getUsername());
                    // Example: username ana and task id 42 give ConstantsTysdo.URL followed by
                    // /tasks/ana/42/details.json.
                    url = url.replace("{id_task}", item.getData().getUsertaskID());

                    // Recupera token
                    TysdoSession tysdoSession = new TysdoSession(getApplicationContext());

                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                    // The session token is sent as the auth_token form field.
                    nameValuePair.add(new BasicNameValuePair("auth_token", tysdoSession.getToken()));

                    // A blocking network call is acceptable here because onHandleIntent runs off
                    // the main thread.
                    TysdoServices.postRequest(url, nameValuePair);

                    // The text parsed below is read from the static TysdoServices.aux straight
                    // after postRequest returns, so these two steps must stay together and in this
                    // order.
                    String taskStr = TysdoServices.aux;
                    TaskDetailData itemDetail = null;
                    try {
                        itemDetail = (TaskDetailData) ParserUtil.parserJsonToObject(taskStr, TaskDetailData.class);
                    } catch (Exception e) {
                        AppLogUtil.e("EXCEPTION_LOAD_DATA", e.getMessage() , e);
                    }

                    // If the details fail to load or parse, the tab host intent built earlier is
                    // kept, so a tap still opens the app.
                    if (itemDetail != null) {
                        intentPush = new Intent(this, ActivityDetailTaskMaterial.class);
                        intentPush.putExtra("idTask", item.getData().getUsertaskID());
                        intentPush.putExtra("username", item.getData().getUsername());
                        intentPush.putExtra("number", itemDetail.getUserTask().getTask().getNumber());
                        intentPush.putExtra("location", itemDetail.getUserTask().getTask().getLocation());
                        // Both location and loc receive the same task location.
                        intentPush.putExtra("loc", itemDetail.getUserTask().getTask().getLocation());
                        intentPush.putExtra("duration", itemDetail.getUserTask().getTask().getDuration());
                        intentPush.putExtra("text", itemDetail.getUserTask().getTask().getDescription());
                        intentPush.putExtra("parent", "GCM");
                        intentPush.putExtra("MarketTask", false);
                        intentPush.putExtra("notification", true);
                    }
                } else if (item.getController().equalsIgnoreCase("profile")) {
                    intentPush = new Intent(this, TabPerfilMaterial.class);
                    intentPush.putExtra("username",  item.getData().getUsername());
                    intentPush.putExtra("notification",  true);
                }

            }
        }

        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier matching pending intent from
        // this service, so a tap delivers this message's extras and not stale ones.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intentPush, PendingIntent.FLAG_CANCEL_CURRENT);
        
        /* Cria a Notificação */
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.tysdo_icon)
                .setContentTitle(msg.getString("title"))
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg.getString("message")))
                .setContentText(msg.getString("message"))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(Color.BLUE, 1000, 2000)
                .setColor(getResources().getColor(R.color.blue_bar))
                .setGroupSummary(true)
                .setGroup(NOTIFICATION_GROUP)
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/2131034113"))
                .setTicker(msg.getString("ticker"))
                .setVibrate(new long[] { 1000 }); 
             
        
        mBuilder.setContentIntent(contentIntent);
        
        // A message missing either title or message is dropped without posting.
        if(Utils.validateString(msg.getString("title")) && Utils.validateString(msg.getString("message"))){
            // Posting always uses the fixed id 1234, so each new notification replaces the one
            // shown before.
            Notification n = mBuilder.build();
            // After build, clearing DEFAULT_SOUND lets the sound URI set above play instead of the
            // system default, and clearing FLAG_SHOW_LIGHTS switches off the blue light pattern.
            n.defaults &= ~Notification.DEFAULT_SOUND;
            n.flags &= ~Notification.FLAG_SHOW_LIGHTS;
            
            /* Despacha para a Barra de Notificação */
            mNotificationManager.notify(1234, n);         
        }
        
        
    }   
}
