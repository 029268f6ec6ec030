/*
 * Offers the game a static facade over one lazily created instance that holds the main activity,
 * the application and the manager references. init wires metadata, IAP, analytics, login and
 * antihack in order, and the lifecycle methods forward to the IAP and analytics managers. Toast,
 * alert and progress requests become Messages on a main-looper Handler, so callers on any thread
 * get UI work done on the UI thread.
 */
package com.talvolia.tools.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvolia.tools.client.IAP.Configure;
import com.talvolia.tools.client.IAP.SK_IapMgr;
import com.talvolia.tools.client.analysis.SKAnalysisManager;
import com.talvolia.tools.client.antihack.SKAntihackManager;
import com.talvolia.tools.client.login.LoginMgr;
import com.talvolia.tools.client.utils.ApkHelper;
import com.talvolia.tools.client.utils.MetaMgr;
import com.talvolia.tools.client.utils.SKLog;

public class SkGameInterface {

	public interface onResultLitsener {
		public void onFailed(String product, String reason);
		public void onSuccess(String product);
		public void onCancel(String product);
	}
	public interface onGetRegisterDatasLitsener {
		public void onAskRegisterData(String channel);
	}
	public interface IOnAlertClickListener {
		public void onClick();
	}
	/* package */	Activity m_act;	
	SKAnalysisManager m_analysisMgr;
	private Application m_app;
	
	
	public static Activity getMainActivity()
	{
		return getInstance().m_act;
	}
	
	public static Application getMainApplication()
	{
		// Before onCreateApp stores the application, it falls back to the main activity's
		// application, so one of the two must be set.
		return getInstance().m_app == null ? getMainActivity().getApplication() : getInstance().m_app;
	}
	
	public static void setMainActivity(Activity act)
	{
		getInstance().m_act = act;
	}
	
	static SkGameInterface m_instance = null;
	
	
	static onGetRegisterDatasLitsener m_GetRegisterDatasLitsener = null;	
	public static onGetRegisterDatasLitsener getGetRegisterDatasLitsener() {
		return m_GetRegisterDatasLitsener;
	}
	
	public SkGameInterface()
	{
		
	}
	
	
	public static SkGameInterface getInstance() 
	{
		if( m_instance == null )
		{
			m_instance = new SkGameInterface();
		}
		return m_instance;
	}
	
	
	

	public static void init(Activity act)
	{
		init(act, null);
	}
	/**
	 * The listener is replaced on each call; the one-argument overload clears it to null.
	 */
	public static void init(Activity act, onGetRegisterDatasLitsener litstener)
	{
		m_GetRegisterDatasLitsener = litstener;
		
		SkGameInterface singleton = SkGameInterface.getInstance();
		singleton.m_act = act;
		
		// m_iapMgr is assigned before LoginMgr.init, because getChannelName reads it to supply the
		// channel.
		singleton.m_iapMgr = SK_IapMgr.getInstance();
		// Metadata is loaded before SK_IapMgr.init, whose channel detection reads MetaMgr.
		MetaMgr.setMetData();
		SK_IapMgr.init(act);
		singleton.m_analysisMgr = SKAnalysisManager.getInstance();
		singleton.m_analysisMgr.init();
		LoginMgr.init(SkGameInterface.getChannelName());
		SKAntihackManager.onCreate();
	}
	public static boolean hasNativeExitGame()
	{
		return SK_IapMgr.hasNativeExitGame();
	}
	
	/**
	 * Values for Message.what that handleMessage switches on.
	 */
	static final int SHOW_TOAST = 1;
	static final int SHOW_ALERT = 2;
	static final int SHOW_PROGRESS = 3;
	
	
	/**
	 * Takes one pay code per carrier (CM, CT, CU) plus one for any other carrier, and passes them
	 * all to Configure.
	 */
	public static void RegisterInfo(String strIAPID, String strProductName,String cost,
			String strDesc,
			String paycode_CM,
			String paycode_CT,
			String paycode_CU,
			String paycode_Other)
	{
		Configure.RegisterInfo(strIAPID,strProductName, cost,strDesc,
				paycode_CM,
				paycode_CT,
				paycode_CU,
				paycode_Other);
	}
	
	public static void setAppName(String strAppName)
	{
		Configure.setAppName(strAppName);
	}
	public static void setAppUserName(String strUserName)
	{
		Configure.setAppUserName(strUserName);
	}
	public static void setAppUserId(String strUserId)
	{
		Configure.setAppUserId(strUserId);
	}
	
	public static void uninit()
	{
		
	}
	
	public static void buyProduct(String sId,  boolean bUseMobileCard)
	{
		SK_IapMgr.buyProduct(sId,  bUseMobileCard);
	}
		
	public static void moreGame()
	{
		SK_IapMgr.moreGame();
	}
	

	public static void exitGame()
	{
		SK_IapMgr.exitGame();
	}
	
	public static void forceExit() {
		
		// Needs the main activity set by init or setMainActivity.
		Activity mainActivity = SkGameInterface.getMainActivity();
		mainActivity.finish();
	}
	
	public static void showQuitPrompt() {
		Activity act = SkGameInterface.getMainActivity();
		if (act != null) {
			act.runOnUiThread(new Runnable() {						
				@Override
				public void run() {
					
					
				}
			});
		}
	}
	
    
	
	SK_IapMgr m_iapMgr; 
	
	/**
	 * The manager references are fetched again on each call, so lifecycle forwarding works even if
	 * init assigned them earlier or not at all.
	 */
	public static void onResume()
	{	
		SkGameInterface singleton = SkGameInterface.getInstance();
		singleton.m_iapMgr = SK_IapMgr.getInstance();
		if( singleton.m_iapMgr != null )
		{
			singleton.m_iapMgr.onResume();
		}
		singleton.m_analysisMgr = SKAnalysisManager.getInstance();
		if( singleton.m_analysisMgr != null )
		{
			singleton.m_analysisMgr.onResume();
		}
		SKAntihackManager.onResume();
	}
	
	public static void onPause()
	{
		SkGameInterface singleton = SkGameInterface.getInstance();
		singleton.m_iapMgr = SK_IapMgr.getInstance();
		if( singleton.m_iapMgr != null )
		{
			singleton.m_iapMgr.onPause();
		}
		
		singleton.m_analysisMgr = SKAnalysisManager.getInstance();
		if( singleton.m_analysisMgr != null )
		{
			singleton.m_analysisMgr.onPause();
		}
	}
	
	/**
	 * After the managers are notified, the process kills itself, so the caller should not rely on
	 * code after this call running.
	 */
	public static void onDestroy()
	{
		SkGameInterface singleton = SkGameInterface.getInstance();
		singleton.m_iapMgr = SK_IapMgr.getInstance();
		if( singleton.m_iapMgr != null )
		{
			singleton.m_iapMgr.onDestroy();
		}
		singleton.m_analysisMgr = SKAnalysisManager.getInstance();
		if( singleton.m_analysisMgr != null )
		{
			singleton.m_analysisMgr.onDestroy();
		}
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static boolean isMusicOn()
	{
		return SK_IapMgr.isMusicOn();
	}
	
	String TAG = "sgmanager";	
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posted the
	 * message.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TOAST : {
				if( getMainActivity() == null )
				{
					SKLog.error("not call init");	
					break;
				}				
				Toast.makeText(getMainActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			case SHOW_PROGRESS:{
				boolean bShow = false; 
				// arg1 is 1 for show and anything else for hide, matching the encoding in
				// showProgress.
				if(msg.arg1 == 1){
					bShow = true;
				}							
				if (bShow) {	
					
					Activity act = getMainActivity();
					// Any existing dialog is dismissed first, so at most one progress dialog is
					// held in m_progress.
					if (m_progress != null) {
						m_progress.dismiss();
						m_progress = null;
					}
					
					// Layout, view, animation and style ids are resolved by name at run time
					// through ApkHelper.getResId.
					int nLayout_dialog_id = ApkHelper.getResId("layout", "loading_dialog");
					LayoutInflater inflater = LayoutInflater.from(act);
					View v = inflater
							.inflate(
									nLayout_dialog_id,
									null);
					int nView_id = ApkHelper.getResId("id", "dialog_view");
					LinearLayout layout = (LinearLayout) v
							.findViewById(nView_id);
					int nImg_id = ApkHelper.getResId("id", "img");
					ImageView spinnerImage = (ImageView) v
							.findViewById(nImg_id);
					int nTip_text_view_id = ApkHelper.getResId("id", "tipTextView");
					TextView view = (TextView)v.findViewById(nTip_text_view_id);
					
					int nAnim_load_animation_id = ApkHelper.getResId("anim", "loading_animation");
					Animation loadingAnimation = AnimationUtils
							.loadAnimation(act,
									nAnim_load_animation_id);
					spinnerImage
							.startAnimation(loadingAnimation);

					int nStyle_load_dialog_id = ApkHelper.getResId("style", "loading_dialog");
					
					m_progress = new Dialog(act,
							nStyle_load_dialog_id);
					// It cannot be cancelled by the user; only showProgress(false) removes it.
					m_progress.setCancelable(false);
					m_progress.setContentView(layout,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT));
					m_progress.show();
					
					Window window = m_progress.getWindow();  
					WindowManager.LayoutParams lp = window.getAttributes(); 
					// Removes the background dimming; it is applied after show, once the window
					// attributes exist.
					lp.dimAmount=0f;  
					window.setAttributes(lp);
					
					
					
				} else {
					if (m_progress != null) {
						m_progress.dismiss();
						m_progress = null;
					} else {
						Log.e("skyutil", "progress is null!");
					}
				}
			}
			break;
			case SHOW_ALERT : {
				AlertDialog.Builder dlg=new AlertDialog.Builder(getMainActivity());
				dlg.setMessage((String)msg.obj);
				// The single button only dismisses the dialog.
				dlg.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
				@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dlg.show();
			}
				break;
			default:
				break;
			}

		}
	};
			
    /**
     * Static, so the one dialog is shared by every handler message.
     */
    static Dialog m_progress = null;
	
	public static void showToast(String strText)
	{		
		SkGameInterface singleton = SkGameInterface.getInstance();
		// The message is obtained from this handler, so sendToTarget delivers it to handleMessage.
		Message msg = singleton.handler.obtainMessage(SHOW_TOAST);
		msg.obj = strText;
		msg.sendToTarget();		
	}
	public static void showAlert( String strText, IOnAlertClickListener clickListener)
	{
		SkGameInterface singleton = SkGameInterface.getInstance();
		Message msg = singleton.handler.obtainMessage(SHOW_ALERT);
		msg.obj = strText;
		msg.sendToTarget();
	}
	
	public static boolean useSDKMusic()
	{
		
		return SK_IapMgr.useSDKMusic();
	}
	
	public static String getChannelName()
	{
	
		// Depends on m_iapMgr having been assigned by init or one of the lifecycle methods.
		return SkGameInterface.getInstance().m_iapMgr.getChannelName();
	}
	
	public static void setPayListener(onResultLitsener litsener)
	{
		SK_IapMgr.getInstance().setPayListener(litsener);
	}
	
	
	public static void showProgress(boolean bShow)
	{
		SkGameInterface singleton = SkGameInterface.getInstance();
		Message msg = singleton.handler.obtainMessage(SHOW_PROGRESS);
		msg.arg1 = bShow ? 1 : 0;
		msg.sendToTarget();
		
	}
	
	public static void onCreateApp(Application app)
	{
		SkGameInterface singleton = SkGameInterface.getInstance();
		// Stored so getMainApplication works before any activity exists.
		singleton.m_app = app;
		
		// Metadata must be loaded before SK_IapMgr.onCreateApp, because its channel detection
		// reads MetaMgr.
		MetaMgr.setMetData();
		SK_IapMgr.onCreateApp(app);
	}
	
	/**
	 * 通知SDK控制回调暂停游戏
	 */
	public static void PauseGame()
	{
		SK_IapMgr.PauseGame();
		
	}
}
