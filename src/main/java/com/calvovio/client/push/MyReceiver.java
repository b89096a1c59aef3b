/*
 * Receives JPush broadcasts, keeps the latest registration id, and stores each received
 * notification as an unread Message row in message.db. The static methods work on that same
 * database: message2Json lists the unread rows as JSON, setMessageOpen marks them read so later
 * listings leave them out, and deleteMessage removes the rows. A tap on a notification opens
 * MainActivity.
 */
package com.calvovio.client.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calvovio.activity.MainActivity;
import com.calvovio.client.base.DebugLog;
import com.calvovio.client.base.MyApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 推广接收广播消息的receiver。
 * 目前主要是用来接收推送过来的广播消息。会打印出广播消息来。
 * 需要更新的处理请在receiver里编写。
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    /**
     * Values of a Message's flag: 0 for a stored notification not yet read, 1 once setMessageOpen
     * has run.
     */
    private static final int MESSAGE_NOT_OPEN = 0;
    private static final int MESSAGE_OPEN = 1;
    /**
     * Created once when the class loads, from the application instance, and shared by onReceive
     * and the static helpers that read or change rows.
     */
    private static FinalDb db = FinalDb
                    .create(MyApp.getInstance(), "message.db");
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Built for every broadcast but filled and saved only in the notification-received branch.
        Message message = new Message();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        	 // Kept in a static field, so getRegId hands it to any caller in this process until
        	 // the next registration broadcast replaces it.
        	 regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            Log.d(TAG, "myreiver" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        	Log.d(TAG, "message-----------------------------------");
            Log.d(TAG, "myreiver" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        	// Only the day is stored, in year-month-day form, with no time of day.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        	String time = sdf.format(new Date());
        	DebugLog.verbose(TAG, "time" + time);
        	message.setTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
        	message.setContent(bundle.getString(JPushInterface.EXTRA_ALERT));
        	message.setFlag(MESSAGE_NOT_OPEN);
        	message.setTime(time);
        	DebugLog.verbose(TAG, "content" + message.getTitle() + message.getContent());
        	DebugLog.verbose(TAG, message.toString());
        	// Each received notification is saved as a new row, so the same text sent twice is
        	// stored twice.
        	db.save(message);
        	DebugLog.verbose(TAG,"Json:" + message2Json() );
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            
            Intent i = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP
            // removes any activities above an existing MainActivity in that task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
    
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
            // Defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }
    
    /**
     * Returns the id from the last registration broadcast, or "" before one has arrived.
     */
    public static String getRegId() {
    	return regId;
    }
    private static String regId = "";
    /**
     * Loads every row and updates only those still flagged unread, one update per row; rows
     * already read are left as they are.
     */
    public static void  setMessageOpen() {
    	// 标记所有消息为已读，message2Json 不再列出
    	List<Message> list = db.findAll(Message.class);
    	for (Message message : list) {
    		if (message.getFlag() == MESSAGE_NOT_OPEN) {
    			message.setFlag(MESSAGE_OPEN);
    			db.update(message);
    		}
    	}
    }
    /**
     * Returns "" only when the table has no rows; when rows exist but all are read it returns
     * {"data":[]}. For example, rows A unread, B read, C unread give {"data":[{A},{C}]} with a
     * single comma, because B adds nothing. Only title and content go through escapeJson, and flag
     * is written as a quoted string.
     */
    public static String message2Json() {
    	List<Message> list = db.findAll(Message.class);
    	String str = "";
    	DebugLog.verbose(TAG, "list size" + list.size());
    	if (list.size() > 0) {
        	str += "{\"data\":[";
        	for (int i = 0; i < list.size(); i++) {
    			Message message = list.get(i);
    			if (message.getFlag() == MESSAGE_NOT_OPEN) {
    				// 逗号只放在两条列出的消息之间
    				if (!str.endsWith("[")) {
    					str += ",";
    				}
    				str += "{";
    				DebugLog.verbose(TAG, "\"id:\"" + message.getId());
    				str += "\"id\":\"" + message.getId() + "\"" + ",";
    				DebugLog.verbose(TAG, "title:" + message.getTitle());
    				str += "\"title\":\"" + escapeJson(message.getTitle()) + "\"" + ",";
    				DebugLog.verbose(TAG, "content:" + message.getContent());
    				str +=  "\"content\":\"" + escapeJson(message.getContent()) + "\"" + ",";    				
    				str += "\"time\":\"" + message.getTime() + "\"" + ",";
    				str += "\"flag\":\"" + message.getFlag() + "\"";
    				str += "}";
    				
    			}
    		}
    		str += "]}";
    		DebugLog.verbose(TAG, "Message2Json :" + str);
            return str;
    	} else {
    	
    		return "";
    	}
    	
	
    }

    // 转义JSON字符串中的特殊字符
    private static String escapeJson(String value) {
        // A null title or content becomes the word null inside the quotes, so the JSON holds the
        // string "null" rather than a JSON null.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first; doing it after the quote step would double the
        // backslashes that step adds. For example, a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
    
    public static void deleteMessage() {
    	DebugLog.verbose(TAG, "deleteMessage");
    	// The condition matches every row whose id is zero or more.
    	db.deleteByWhere(Message.class, "id>=0");
    }
    
    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }
            else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
    
    private void processCustomMessage(Context context, Bundle bundle) {
    }

    //接收到通知
    
    private void receivingNotification(Context context, Bundle bundle){
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        DebugLog.debug(TAG, " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        DebugLog.debug(TAG, "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        DebugLog.debug(TAG, "extras : " + extras);
    }
  

}
