/*
 * Background service that keeps a push-notice client connected to a server whose address, port and
 * user list come from start intents or from the "udp" preferences file, and turns received
 * messages into system notifications. onStartCommand merges the intent with the saved settings and
 * calls startServer, which validates and saves them, initializes the PushNoticeClient singleton,
 * logs in and posts a delayed login check to the handler. The handler retries startServer when
 * islogin is still false, acknowledges and de-duplicates incoming messages, and stops the service
 * once more than 20 start attempts have been made. Posted notification ids are kept in a
 * comma-separated preference so cancelNotification can remove them all.
 */
package com.ixnevio.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixnevio.android.utl.ResourceUtils;
import com.ixnevio.android.utl.SharePreferenceUtl;
import com.ixnevio.android.utl.Util;
import com.ixnevio.pushNotice.PushNoticeClient;
import com.ixnevio.service.LoginHandler;
import com.ixnevio.service.MessageHandler;
import com.ixnevio.service.PingHandler;

import java.net.SocketException;
import java.net.UnknownHostException;

public class OnlineService extends Service {
	
	/**
	 * Read by the delayed login check, where false triggers another startServer; this class never
	 * assigns it.
	 */
	public static boolean islogin = false;
	
	/**
	 * Static, so the count of startServer calls outlives a single service instance in the same
	 * process; once it passes 20 the service stops itself.
	 */
	private static int startCount = 0;
	
	private PushNoticeClient client = null;

	String serverIp;//服务器地址 
	String serverPort;//服务器端口 
	String userName;//用户名列表 
	String cmd;//启动命令 
	String PATH_ACTIVITY;//点击通知打开的Activity
	
	private static final String FILENAME="udp";
	private static final String SERVERIP="serverIp";
	
	private static final String SERVERPORT="serverPort";
	private static final String USERNAME="userName";
	
	private static final String PATHACTIVITY="path_activity";
	private static final String MESSAGEID="messageid";
	
	/**
	 * Set in onCreate; sendNotification_24 uses it to look up the app name string.
	 */
	public static OnlineService onlineService;

	public static final int UDP_LOGIN_TIME_OUT = 5 * 60 * 1000;//登录超时时间，当超过这个时间，如果没有登录成功的标志，则重试操作
	public static final int IS_LOGIN_SUCCESS = 1;//登录成功标志
	public static final int BACK_SERVER_MESSAGE = 0;//udp返回给服务器消息标识
	public static final int SERVICE_OUTTIME = 2;//启动次数过多，停止服务标识
	/**
	 * Created with no Looper argument, so it runs on the thread that constructs the service, which
	 * is where the message cases below execute.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case IS_LOGIN_SUCCESS:
				Log.d("udp","IS_LOGIN_SUCCESS");
				// Drops any other queued check so only one retry chain stays pending; startServer
				// queues the next one.
				handler.removeMessages(IS_LOGIN_SUCCESS);
			
				/**
				 * 登录没有响应重新登陆
				 */
				if(islogin==false){
					// Reads the saved values, not the fields, so the retry uses what startServer
					// last committed.
					SharedPreferences sp = getSharedPreferences(FILENAME, 0); 
					serverIp = sp.getString(SERVERIP, "");
					serverPort = sp.getString(SERVERPORT, "");
					userName = sp.getString(USERNAME, "");					
					cmd = "START";
					startServer(serverIp,serverPort,userName,cmd);
				}else{
			
					Log.d("udp","login success");
				}
				break;
				
			case BACK_SERVER_MESSAGE://server udp返回服务器消息
			
				Bundle data = msg.getData();
				String message = data.getString("message");	
				String messageid = data.getString("id");	
				long userid = data.getLong("userid");	
				try {
					// The server is acknowledged before the duplicate check, so a repeated id is
					// acknowledged again but neither notified nor stored twice.
					PushNoticeClient.getInstance().backMessage(messageid,userid);
					SharedPreferences sp = getSharedPreferences(FILENAME, 0); 
					String getid = sp.getString(MESSAGEID, "");
					// Seen ids are stored as "a|b|c"; a match returns at once, skipping both the
					// notification and the store.
					if(!"".equals(getid.trim())){
						String[] idstr = getid.split("\\|");
						for(int i = 0;i<idstr.length;i++){
							if(messageid.equals(idstr[i]))
							{
								return;
							}
						}
						
						// With ten or more stored ids, the oldest is dropped before the new id is
						// appended.
						if(idstr.length>=10){
							SharedPreferences.Editor editor = sp.edit();
							// Example: "1|2|…|10" becomes "2|…|10", and appending the new id below
							// keeps ten entries.
							editor.putString(MESSAGEID,getid.substring(getid.indexOf('|') + 1));
							editor.commit();
						}
					}
					
					// A notification is posted only when Util.isTopActivity returns false.
					boolean isTop = Util.isTopActivity(getApplicationContext());

					if(isTop==false){	
						sendNotification(getApplicationContext(),message);
					}
					
					// Read again because the trim above may have replaced the stored list.
					getid =	sp.getString(MESSAGEID, "");

					// The separator is added only when earlier ids exist, so a first id "7" is
					// stored as "7".
					if(!"".equals(getid.trim())){
						getid = getid+"|"+messageid;	
						
					}else{
						getid = getid+messageid;	
					}
					
					
					
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(MESSAGEID,getid);
					editor.commit();
					
				} catch (Exception e) {
					
					e.printStackTrace();
					Log.d("udp", e.toString());
				}
			
				break;
			case SERVICE_OUTTIME:
				Log.d("udp","stopSelf  service");
				// The client's run flag is cleared before stopSelf; onDestroy then closes the
				// client.
				if(client!=null){
					client.setRun(false);
				}
				OnlineService.this.stopSelf();
	            break;
			
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		onlineService = this;
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Saved settings load first so a restart with a null intent starts again with the last
		// committed server and users.
		SharedPreferences sp = getSharedPreferences(FILENAME, 0); 
		serverIp = sp.getString(SERVERIP, "");
		serverPort = sp.getString(SERVERPORT, "");
		userName = sp.getString(USERNAME, "");
		PATH_ACTIVITY = sp.getString(PATHACTIVITY, "");
		if(intent==null){
			Log.d("udp","onStartCommand: null");
			cmd = "START";
		}else{
			
			cmd = intent.getStringExtra("CMD");
			// The cancel command returns before any connection work.
			if("CANCLE_NOTIFATION".equals(cmd)){
				cancelNotification(getApplicationContext());
				return super.onStartCommand(intent, flags, startId);
				
			}
			if("START".equals(cmd)){
				// START replaces server, port and activity with the extras; any other command
				// keeps the saved values and later reaches reLogin.
				serverIp = intent.getStringExtra(SERVERIP);
				serverPort = intent.getStringExtra(SERVERPORT);
				String userNameNew = intent.getStringExtra(USERNAME);
				PATH_ACTIVITY = intent.getStringExtra(PATHACTIVITY);
				//拼写user id 最长10个
				if(!"".equals(userName.trim())){
					String[] idstr = userName.split("\\|");
					for(int i = 0;i<idstr.length;i++){
						if(userNameNew.equals(idstr[i]))
						{
							userNameNew= "";
							break;
						}
					}
					if(!"".equals(userNameNew)){
						if(idstr.length>9){
							userName= "";
							for(int i =1;i<9;i++){
								userName = idstr[idstr.length-i]+"|"+userName;
							}
						}
						userName = userNameNew+"|"+userName;
						
					}				
				}else
				{
					userName = userNameNew;
				}
				
			}
		}
		
		startServer(serverIp,serverPort,userName,cmd);
		return super.onStartCommand(intent, 1, startId);
	}
	
	protected void startServer(String serverIp2,String serverPort2, String userName2, String cmd2) {
		
		Log.d("udp","serverIp:"+serverIp2);
		Log.d("udp","serverPort:"+serverPort2);
		Log.d("udp","userName:"+userName2);
		Log.d("udp","cmd:"+cmd2);
		Log.d("udp","i:"+startCount);
		// Every call counts, including handler retries and calls rejected below.
		startCount++;
		if(startCount>20)
		{
			handler.sendEmptyMessage(SERVICE_OUTTIME);
			return;
		}
		
		// All three values must be non-blank; otherwise the method returns without saving or
		// queueing a retry.
		if(serverIp2==null||serverIp2.trim().length()==0||"".equals(serverIp2.trim())||
				serverPort2==null||serverPort2.trim().length()==0||"".equals(serverPort2.trim())||
				userName2==null||userName2.trim().length()==0||"".equals(userName2.trim())){
			Log.d("udp","serverIp serverPort userName is null");
			return;
		}
		
		// A port that does not parse as an int also ends the attempt with no retry.
		try{
			Integer.parseInt(serverPort2.trim());
		}catch(Exception e){
			
			Log.d("udp","serverPort  parseInt error:"+serverPort2);
			return;
		}
		//保存连接参数
		SharedPreferences sp = getSharedPreferences(FILENAME, 0); 
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SERVERIP,serverIp2);
		editor.putString(SERVERPORT,serverPort2);
		editor.putString(USERNAME,userName2);
		editor.putString(PATHACTIVITY,PATH_ACTIVITY);
		editor.commit();
			
			try {
				int port = Integer.parseInt(serverPort2.trim());
				// The singleton is initialized again on each attempt, and response handlers are
				// registered for types 1 (login), 4 (message) and 0 (ping).
				PushNoticeClient.init(serverIp2, port, userName2);
				client = PushNoticeClient.getInstance();
				client.setHandler(1, new LoginHandler());//登录成功返回
				client.setHandler(4, new MessageHandler());//返回通知消息
				client.setHandler(0, new PingHandler());//心跳返回
				
				// "START" performs a fresh login; any other command calls reLogin.
				if ("START".equals(cmd2)) {
					Log.d("udp","START");
					client.login();
				} else {
					Log.d("udp","reLogin");
					client.reLogin();
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posts the IS_LOGIN_SUCCESS check five minutes (300000 ms) ahead, also after a
			// failed init or login; the check retries if login has not succeeded by then.
			handler.sendEmptyMessageDelayed(IS_LOGIN_SUCCESS, UDP_LOGIN_TIME_OUT);//登录没有回调，重新登陆
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The client and its pending checks stop with the service; a new start logs in again.
		if(client!=null){
			client.close();
		}
		handler.removeCallbacksAndMessages(null);
	}
	/**
	 * Each posted notification adds this counter, starting at 10000, to the comma-separated
	 * "notifation" list used by cancelNotification.
	 */
	int jobId=10000;
	/**
	 * Builds an intent for PATH_ACTIVITY inside this app's package, so PATH_ACTIVITY holds a class
	 * name. On Android 8.0 and above a low-importance channel is created before posting; older
	 * versions go to sendNotification_24.
	 */
	private void sendNotification(Context context,String message) {
		Intent intent = new Intent();
		String context_activity = context.getPackageName();
		ComponentName comp = new ComponentName(context_activity,PATH_ACTIVITY);
		
		intent.setComponent(comp);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 and flags 0 for every call, so notifications share one PendingIntent for
		// the same target.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以上
			String id = "channel_1";
			String description = "123";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel(id, description, importance);
			NotificationManager notificationManager =
					(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(mChannel);
			
			Notification notification = new Notification.Builder(context,id)
			        .setSmallIcon(ResourceUtils.getMipmapId(context,"push_icon"))
			        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getMipmapId(context,"app_icon")))
			        .setContentTitle(context.getString(ResourceUtils.getStringId(context,"app_name")))
			        .setContentText(message)
			        .setAutoCancel(true)
			        .setContentIntent(pendingIntent)
			        .build();
			notificationManager.notify(jobId, notification);
			
			// Example: an empty list becomes "10000", and the next post makes it "10000,10001".
			String getjob= SharePreferenceUtl.getValue(context, "notifation");
			if("".equals(getjob)){
				SharePreferenceUtl.putValue(context, "notifation", jobId+"");
			}else{
				SharePreferenceUtl.putValue(context, "notifation", getjob+","+jobId);
			}
			// Counter is per instance, so a new service instance starts again at 10000.
			jobId++;	
			System.out.println("getjob:"+SharePreferenceUtl.getValue(context, "notifation"));
		}else{
			
			sendNotification_24(context,message,pendingIntent);
		}
		
		
	}
	
	/**
	 * Pre-8.0 path built with NotificationCompat and a vibration pattern; the id bookkeeping
	 * matches sendNotification.
	 */
	private void sendNotification_24(Context context,String message,PendingIntent pendingIntent) {
	
		Notification notification = new NotificationCompat.Builder(this)
		
		        .setSmallIcon(ResourceUtils.getMipmapId(context,"push_icon"))
		        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), ResourceUtils.getMipmapId(context,"app_icon")))
		        .setContentTitle(context.getString(ResourceUtils.getStringId(onlineService,"app_name")))
		        .setContentText(message)
		        .setAutoCancel(true)
		        .setVibrate(new long[]{100, 200, 300, 400})
		        .setContentIntent(pendingIntent) // 设置PendingIntent
		        .build();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(jobId, notification);
		

		String getjob= SharePreferenceUtl.getValue(context, "notifation");
		if("".equals(getjob)){
			SharePreferenceUtl.putValue(context, "notifation", jobId+"");
		}else{
			SharePreferenceUtl.putValue(context, "notifation", getjob+","+jobId);
		}
		jobId++;	
		System.out.println("getjob:"+SharePreferenceUtl.getValue(context, "notifation"));
	}
	
	/**
	 * Cancels every id in the "notifation" list and then empties it; an empty list does nothing.
	 */
	public void cancelNotification(Context context) {
	
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String getjob= SharePreferenceUtl.getValue(context, "notifation");
		
		System.out.println("onservice notifation:"+getjob);
	
		if(!"".equals(getjob)){
			String[] jobstr = getjob.split(",");
			for(int i =0;i<jobstr.length;i++){
				// Each entry is parsed as an int, so the list must hold only the numbers written
				// by the send methods.
				int id = Integer.parseInt(jobstr[i]);
				notificationManager.cancel(id);
				
			}
			SharePreferenceUtl.putValue(context, "notifation", "");
		}
	}
}
