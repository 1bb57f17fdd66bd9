/*
 * Drives a four-page Android screen for a clutch controller reached over Bluetooth: Monitor shows
 * polled status, Setting and Makers edit four parameter sets, and Logs lists commands, replies and
 * errors. Four user XML files on external storage and one default file in private storage hold the
 * sets, which the activity keeps as four ACContext objects with mACC pointing at the one being
 * edited. The inner fragments read and change that shared state directly, and edits reach the
 * controller through sendCommand. BluetoothConversationService answers through mHandler on the UI
 * thread. Polling and reconnecting share one Timer, so each start follows stopTimer.
 */
package dfr.jp.ActiveClutch2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class MainActivity extends FragmentActivity implements ActionBar.TabListener{
	/**
	 * Bundle keys under which the service's messages carry the device name, command type, device
	 * address and payload; mHandler reads them back with the same keys.
	 */
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	public static final String CMD_TYPE = "cmd_type";
	public static final String CMD_Content = "cmd_content";
	public static final String DEVICE_ADDRESS = "device_address";
	public static final String DATA_NAME = "data_name";

	/**
	 * Log titles: each addLog call puts the formatted time in front of one of these phrases, so a
	 * title reads as the time followed by the phrase.
	 */
	public static final String LOG_PROPSAVEERROR=" Properties Save Error";
	public static final String LOG_READUSERSETTINGERROR=" Read User Setting Error";
	public static final String LOG_RESET=" Connect Reset";
	public static final String LOG_CONNECTED=" Connect Success";
	public static final String LOG_CONNECTING=" Connecting";
	public static final String LOG_CONNECTERROR=" Connect Error";
	public static final String LOG_RECONNECTERROR=" Reconnect Error";
	public static final String LOG_STARTTIMERERROR=" Start Timer Error";
	public static final String LOG_STOPTIMERERROR=" Stop Timer Error";
	public static final String LOG_SENDCMDERROR=" Send CMD Error";
	public static final String LOG_SAVEDEFULTSETTINGERROR=" Save Defult Setting Error";
	public static final String LOG_WRITEUSERSETTINGERROR=" Write User Setting Error";
	public static final String LOG_CMDPOOLERROR =" CMD Pool Error";
	private static final String LOG_CMD_VEHICLESPEED=" Ref Vehicle Speed Special LOG";
	private static final String LOG_CMD_SEND =" CMD SEND";
	private static final String LOG_CMD_RECEIVE =" CMD Received";
	private static final String LOG_CMD_ACK =" ACK";
	private static final String LOG_CMD_NAK =" NAK";
	private static final String LOG_CMD_TIMEOUT =" TimeOut";
	private static final String LOG_CMD_BCCLOST =" BCC lost";
	private static final String LOG_CMD_BCCERROR =" BCC error";
	private static final String LOG_CMD_FAILED =" BCC Failed";
	private static final String LOG_CMD_CAN =" CAN";
	
	/**
	 * Texts for the Logs tab, chosen in mHandler's SEND_MESSAGE case by the command type the
	 * service reports.
	 */
	public static final String LOG_CMD_READ_STATUSAREA = " Read Status Area info CMD";
	public static final String LOG_CMD_READ_SETTINGAREA_MAIN = " Read Setting Area info CMD(Main)";
	public static final String LOG_CMD_READ_SETTINGAREA_SUB = " Read Setting Area info CMD(Sub)";
	public static final String LOG_CMD_WRITE_SETTINGAREA_MAIN = " Write Setting Area info CMD(Main)";
	public static final String LOG_CMD_WRITE_SETTINGAREA_SUB = " Write Setting Area info CMD(Sub)";
	public static final String LOG_CMD_SPOS_ADJUSTRESET = " Spos Adjust Reset CMD";
	public static final String LOG_CMD_WRITE_FLASH = " Write Flash CMD";
	public static final String LOG_CMD_SPOS_ORDER = " Spos Order CMD";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the device picker and the
	 * enable-Bluetooth prompt apart by them.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * The reconnect task first runs RECONNECT_DELAY ms after a lost or failed connection and then
	 * every RECONNECT_PERIOD ms until stopTimer cancels it, so attempts fall at 10 s, 15 s, 20 s
	 * and so on.
	 */
	private static final long RECONNECT_PERIOD = 5000;
	/** The Logs tab keeps this many entries; polling adds two every read period. */
	public static final int MAX_LOGS = 1000;
	private static int RECONNECT_DELAY = 10000;
	/**
	 * Page indices of the ViewPager; they match the order in which onCreate adds the tabs and in
	 * which SectionsPagerAdapter builds the fragments.
	 */
	private static final int MONITOR_FRAGMENT = 0;
	private static final int SETTING_FRAGMENT = 1;
	private static final int MAKERS_FRAGMENT = 2;
	private static final int LOGS_FRAGMENT = 3;
	private static final boolean D = true;
	private static final String TAG = "Active Clutch";
	/**
	 * Layout size that view dimensions are scaled from; onCreate derives mProportion from it.
	 */
	private static final int STANDARD_WIDTH=480;
	private static final int STANDARD_HEIGHT=800;
	/**
	 * mACC is the context the screens show and edit. After the selected user file loads it refers
	 * to one of the four below, chosen by setmACC from mEditTargetSelected: 0 ECO-Auto, 1
	 * ECO-Lounch, 2 Racing-Auto, 3 Racing-Lounch.
	 */
	private ACContext mACC;
	private ACContext mACC_ECO_Auto;
	private ACContext mACC_ECO_Lounch;
	private ACContext mACC_Racing_Auto;
	private ACContext mACC_Racing_Lounch;

	/**
	 * Codes mHandler switches on. Negative codes report failures; STATE_CHANGE carries the new
	 * service state in arg1.
	 */
	public static final int MESSAGE_DEVICE_NAME = 2;
	public static final int STATE_CHANGE = 1;
	public static final int TIME_OUT = -7;
	public static final int CMD_FAILED = -6;
	public static final int BCC_LOST = -3;
	public static final int CONNECTION_FAILED = -1;
	public static final int CONNECTION_LOST = -2;
	public static final int BCC_ERROR = -4;
	public static final int RESOLVE_ERROR = -5;
	public static final int CMD_POOL_ERR = -8;
	
	public static final int RECEIVED_BYTE = 3;
	public static final int RECEIVED_ACK = 5;
	public static final int RECEIVED_NAK = 6;
	public static final int RECEIVED_MESSAGE = 4;
	public static final int RECEIVED_CAN = 7;
	public static final int SEND_MESSAGE = 8;
	
	/**
	 * Command codes for sendCommand. MAIN targets setting area 0 and SUB area 1 on the service,
	 * which sendCommand fills from the Auto and Lounch contexts of the active group.
	 */
	public static final int CMD_READ_STATUSAREA = 0;
	public static final int CMD_READ_SETTINGAREA_MAIN = 1;
	public static final int CMD_READ_SETTINGAREA_SUB = 2;
	public static final int CMD_WRITE_SETTINGAREA_MAIN = 3;
	public static final int CMD_WRITE_SETTINGAREA_SUB = 4;
	public static final int CMD_POSITION_RESET = 5;
	public static final int CMD_WRITE_TO_FLASH = 6;
	public static final int CMD_SPOS_ORDER = 7;

	/**
	 * Each page's fragment, stored here by SectionsPagerAdapter so the activity can call it; each
	 * stays null until the pager first builds that page, hence the null checks before most calls.
	 */
	private Fragment mMonitorFragment;
	private Fragment mSettingFragment;
	private Fragment mMakersFragment;
	private Fragment mLogsFragment;

	/**
	 * Set from the MESSAGE_DEVICE_NAME message and written to the preferences on connect;
	 * autoConnect reconnects to this address, or opens the device list when it is null or empty.
	 */
	private String mConnectedDeviceName = null;
	private String mConnectedDeviceAddress = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothConversationService mConversationService = null;
	
	private ProgressDialog mProgressDialog; 
	private boolean mIsStart = true;
	/**
	 * One Timer and one task shared by status polling and reconnecting; whichever start method
	 * runs first creates them, and stopTimer drops both so the next start builds fresh ones.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	
	/**
	 * Display names of the four user files, indexed like getFileName; filled by readUserSetting
	 * and readDefultSetting and changed by the rename dialog.
	 */
	private String[] mUserFilesName = new String[4];
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private LockableViewPager mViewPager;

	/**
	 * Index of the user file whose contexts fill the four ACContext fields; persisted in the
	 * preferences.
	 */
	private int mUserFileSelected = 0; 
	/**
	 * Which of the four contexts is being edited; the status-frame handler also changes it to
	 * follow the controller's control mode.
	 */
	private int mEditTargetSelected = 0; 
	private int mEngineSpeedRateSelected = 0; 
	private int mVhicleSpeedRateSelected = 0; 
	/**
	 * mIsRacing picks the context pair sent as areas 0 and 1; mIsEnable is true while connected
	 * and enables the slip and save buttons; mIsCommited remembers that the Makers warning was
	 * accepted.
	 */
	private boolean mIsRacing = false; 
	private boolean mIsEnable = false; 
	private boolean mIsCommited = false; 
	/**
	 * mIsAutoReset makes the Setting save button also send a position reset; mIsTopBottomFree is
	 * passed to the S1 and S6 points of the position bar.
	 */
	private boolean mIsAutoReset = true; 
	private boolean mIsTopBottomFree = false; 
	/**
	 * While true, the text watchers return at once, so filling fields from a context does not
	 * write the values back into mACC or send them to the controller.
	 */
	private Boolean mIsFileLoaded = false; 
	/**
	 * Read from a string resource in onCreate and set false when there is no adapter or the device
	 * list is cancelled; while false, sendCommand sends nothing and setupConversation creates no
	 * service.
	 */
	private boolean mIsBTAvailable; 
	
	/**
	 * Scale factor from the 480x800 layout to the screen, the smaller of the width and height
	 * ratios.
	 */
	private float mProportion;
	private Button mPositiveButton;
	private CheckBox mCB_in;
	/**
	 * Pulse-rate choices shown in the Makers dialogs; the selected indices point into these arrays
	 * and the chosen string is written into the XML. Index 0 of the engine list, "1/2", is not a
	 * number and getEnginePaluseCalParam maps it to 0.5.
	 */
	private String[] mEnginePulse = new String[]{"1/2","1","2","4","6","8"};
	private String[] mVehiclePulse = new String[]{"1","2","4","8","16","20","25"};
	/**
	 * Non-null while the device picker is open, so showDevicesList does not start a second one;
	 * onActivityResult clears it.
	 */
	private Intent mDriverListIntent = null;
	private BroadcastReceiver mBroadcastRec;
	/**
	 * Backs the Logs list; addLog inserts at the front and trims it to MAX_LOGS.
	 */
	private List<Map<String, String>> mLogsDataList = new ArrayList<Map<String,String>>();
	/**
	 * Tells which of the two requested setting areas the next AREA_LENGTH reply belongs to: true
	 * means area 0, the Auto context. It flips on each reply, so replies are assumed to come back
	 * in the order getDefultSetting asks for them.
	 */
	private boolean mIsGetMain = true;
	/**
	 * Status poll interval in ms; readProperties replaces this start value with the stored one, or
	 * with 10 when none is stored.
	 */
	private long mReadAreaPeriod = 5;
	/**
	 * Set in onStop and cleared in onResume; lost and failed connection messages are ignored while
	 * it is set.
	 */
	private boolean mIsClosed = false;
	private String mUserFileFolder;
	
	/**
	 * Kept so onStop can cancel whichever dialog is showing, and so the default-file and SD-card
	 * dialogs are not shown twice at once.
	 */
	private Dialog 		mDialogDefultFileMissed;
	private Dialog 		mDialogBTIsnotAvailable;
	private Dialog 		mDialogLost;
	private Dialog 		mDialogFailed;
	private Dialog 		mSDCardIsnotReady;

	/**
	 * Whether each user file existed when getInputStream last opened it. A false entry makes the
	 * connect handler fetch the controller's settings, and the second setting-area reply then
	 * writes the missing files and marks them true.
	 */
	private HashMap<Integer, Boolean> mFileExistMap = new HashMap<Integer, Boolean>();

	// Shows the device list again when a bond state changes, unless offline mode dropped the service
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) && mIsBTAvailable) {
				showDevicesList();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The tab fragments are inner classes that only this activity can build, so a saved state
		// is not handed on for the framework to rebuild them: the pager's adapter makes new ones.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
        // The window flag keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
		// The resource says whether Bluetooth is used at all; false runs the screens offline
		// through setUImode.
		mIsBTAvailable= Boolean.parseBoolean(getResources().getText(R.string.isBTAvailable).toString());

	    String state = Environment.getExternalStorageState();
       // Without mounted external storage the user files cannot be read, so the activity finishes;
       // finish only schedules the close, and the rest of onCreate still runs.
       if(!state.equals(Environment.MEDIA_MOUNTED))
           {
        	   Toast.makeText(getApplicationContext(), "SDCard is not ready, Leaving Active Clutch.", Toast.LENGTH_LONG).show();
        	   finish();
           }
       
       // Folder name that getInputStream and the save methods join, as plain strings, between the
       // storage root and the file name.
       mUserFileFolder=getResources().getText(R.string.user_file_folder).toString();
        
	   DisplayMetrics dm = new DisplayMetrics();
	   getWindowManager().getDefaultDisplay().getMetrics(dm);
	   float nowHeight = dm.heightPixels;
	   float nowWidth = dm.widthPixels;
	   // Worked example: a 720x1280 screen gives 720/480 = 1.5 and 1280/800 = 1.6, so mProportion
	   // is 1.5 and every scaled size keeps the layout's shape.
	   mProportion=nowWidth/STANDARD_WIDTH;
	   if(nowHeight/STANDARD_HEIGHT < mProportion){
	   	mProportion=nowHeight/STANDARD_HEIGHT;
	   }
	   // A placeholder until readUserSetting points mACC at the selected file's contexts.
	   mACC = new ACContext();
        // Preferences come first because readUserSetting uses mUserFileSelected to decide which
        // file's contexts to keep.
        readProperties();
        
        // All four files are read so each name is known, but only the selected one fills the
        // contexts; a missing file is first written from the defaults by getInputStream.
        for(int i=0;i<4;i++)readUserSetting(i);//各モードファイル読み込み
	
		// Replaced by a new dialog each time the service reports state 2.
		mProgressDialog = new ProgressDialog(getApplicationContext());
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the action bar.
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// A null adapter means the device has no Bluetooth; the dialog only informs, and the
		// guards on mIsBTAvailable keep the app offline from here on.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
        	mIsBTAvailable=false;
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setTitle(getResources().getText(R.string.bt_not_available_title).toString());
		    	builder.setMessage(getResources().getText(R.string.bt_not_available_text).toString());
		    	builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {      
		    		public void onClick(DialogInterface dialog, int which) {     
		    		}         
		    		});    
		    		mDialogBTIsnotAvailable = builder.create();
		    		mDialogBTIsnotAvailable.setCanceledOnTouchOutside(false);
		    		mDialogBTIsnotAvailable.show();
		}

		// Set up the ViewPager with the sections adapter.
		mViewPager = (LockableViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setTouchIntercept(false);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Keeps the tab bar, the edited context and all fields in step with the
						// page. The Monitor page restarts polling only when the service reports
						// state 3, the state mHandler treats as connected; every other page stops
						// polling.
						actionBar.setSelectedNavigationItem(position);
						closeSoftKeyboard();
						setmACC();
						ResetBaseParamAll();
						if(position==MONITOR_FRAGMENT){
		                  if(mConversationService!=null&&mConversationService.getState()==3){
		                      stopTimer();
		                      startMonitoring();
		                  }
			               if (mSettingFragment != null) ((SettingFragment)mSettingFragment).ClearFocus();
			               if (mMakersFragment != null) ((MakersFragment)mMakersFragment).ClearFocus();
			               mViewPager.setTouchIntercept(false);
						}else{
							mViewPager.setTouchIntercept(true);
			               stopTimer();
			               if (mSettingFragment != null) ((SettingFragment)mSettingFragment).LightDown();
			               // The Makers page reloads its fields and shows the warning until it has
			               // been accepted once.
			               if(position==MAKERS_FRAGMENT){
			            	   ((MakersFragment) mMakersFragment).ResetBaseParam();
			            	   showComfirm();
			               }
						}
					}

					// Shows the Makers warning with OK disabled until the checkbox is ticked. OK
					// stores mIsCommited through saveProperties, so the dialog does not appear on
					// later visits or runs; the dialog cannot be cancelled, so one of the two
					// buttons must be pressed.
					public void showComfirm(){
						if(!mIsCommited){
			            	View commitView =LayoutInflater.from(MainActivity.this).inflate(R.layout.commitment_dialog_view, null);
			                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			                builder.setTitle("メカニック専用設定です。");
			                builder.setView(commitView);
			                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface arg0, int arg1) {
			                    	mIsCommited=true;
			                    	saveProperties();
			                    }
			                });
			                builder.setNegativeButton("CANEL", new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface arg0, int arg1) {
			                    	// Cancel moves one page back, from Makers (2) to Setting (1),
			                    	// which fires onPageSelected again for that page.
			                    	mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
			                    }
			                });
			                builder.setInverseBackgroundForced(true);
			                
			                Dialog dialog=builder.create();
			                dialog.setCancelable(false);
			                
			                dialog.setOnShowListener(new DialogInterface.OnShowListener(){
			                	public void onShow(DialogInterface dialog){
			                		// The dialog's buttons exist only once it is shown, so they
			                		// are looked up in the show listener rather than after create.
			                		mPositiveButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
			                		mPositiveButton.setEnabled(false);
			                		
			                		mCB_in=(CheckBox)((AlertDialog)dialog).findViewById(R.id.checkBox1);
			                		mCB_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												if(mCB_in.isChecked()){
													mPositiveButton.setEnabled(true);
												}else{
													mPositiveButton.setEnabled(false);
												}
											}
			                			
			                		});
			                	}
			                });
			                dialog.show();
						}
					}
				});
	       
		// For each of the sections in the app, add a tab to the action bar.
		actionBar.addTab(actionBar.newTab().setText(getResources().getText(R.string.title_section1))
					.setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(getResources().getText(R.string.title_section2))
					.setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(getResources().getText(R.string.title_section3))
					.setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(getResources().getText(R.string.title_section4))
					.setTabListener(this));
		
		// Offline: setUImode fills mACC with fixed status values; if the monitor fragment is not
		// built yet, its onCreateView later draws them through setStatus.
		if(!mIsBTAvailable){
			setUImode();
		}
		// Registered for the activity's whole life and removed in onDestroy.
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		
		
	}
	@Override
	public void onDestroy() {
		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * Switches to offline mode: with no service, sendCommand sends nothing, mACC gets fixed status
	 * values with its engine rpm recomputed for the selected engine pulse rate, and the monitor is
	 * redrawn. The slip button is enabled even though nothing is connected.
	 */
	private void setUImode(){
		mIsBTAvailable=false;
		
		mConversationService = null;
		mACC.setNowPositionCode(3);
		mACC.setNowPositionValue(410);
		mACC.setEnginePalse(200);
		mACC.setSposAdjust(770);
		mACC.setRevX(150);
		mACC.resetEnginePRM(getEnginePaluseCalParam());
		if (mMonitorFragment != null) ((MonitorFragment) mMonitorFragment).setSlipButtonEndable(true);
		if (mMonitorFragment != null) ((MonitorFragment) mMonitorFragment).setStatus();
	}

	@Override
	@TargetApi(5) 
	public void onStart() {
		super.onStart();
		if(D) Log.e(TAG, "++ ON START ++");
		if(mIsBTAvailable){
			// If BT is not on, request that it be enabled.
			// setupConversation() will then be called during onActivityResult
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				// Otherwise, setup the session
			} 
			else{
				// The service is created here once per start; onStop drops it, so each return to
				// the foreground builds a new one.
				if (mConversationService == null) {
					setupConversation();
				}
			}
			// Polling starts here only on the Monitor page; sendCommand drops the reads until the
			// service reaches state 3.
			if(mViewPager.getCurrentItem()==MONITOR_FRAGMENT){
                startMonitoring();
                ResetBaseParamAll();
                setmACC();
            }
		}
	}
	@Override
	public synchronized void onResume() {
			super.onResume();
			if(D) Log.e(TAG, "+ ON RESUME +");
			// autoConnect acts only on an idle service in state 0, so a resume with an open
			// connection changes nothing. The SD-card receiver registered here is unregistered in
			// onPause, keeping the two calls paired.
			autoConnect();
			registerSDCardReceiver();
	        mIsClosed=false;
	}
	/**
	 * Acts only when a service exists and is in state 0. The reconnect timer runs it on the UI
	 * thread too.
	 */
	private void autoConnect(){
		if (mConversationService != null) {
			if(mConversationService.getState() == 0){
			// start runs before either connect or the picker; with a saved address the device is
			// reconnected without asking, otherwise the user picks one and onActivityResult
			// connects.
			mConversationService.start();
			if(mConnectedDeviceAddress==null||mConnectedDeviceAddress.isEmpty()){
				showDevicesList();
			}
			else{
		        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mConnectedDeviceAddress);
		        mConversationService.connect(device);
			}
			}
		}
	}
	@Override
	public void onPause() {
			// Order on pause: polling stops, the receiver from onResume is removed, then the
			// service stops; onStop later drops the service entirely.
			stopTimer();
			super.onPause();
			unregisterReceiver(mBroadcastRec);
			if (mConversationService != null){
				mConversationService.stop();
			}
	}

	@Override
	public void onStop() {
			super.onStop();
			// Cancels every dialog that is showing, then stops and drops the service, which also
			// makes mHandler ignore any later message. mIsClosed silences lost and failed
			// connection handling until onResume.
			if(mProgressDialog!=null&&mProgressDialog.isShowing()) mProgressDialog.cancel(); 
			if(mDialogLost!=null&&mDialogLost.isShowing()) mDialogLost.cancel();
			if(mDialogFailed!=null&&mDialogFailed.isShowing()) mDialogFailed.cancel();
			if(mDialogBTIsnotAvailable!=null&&mDialogBTIsnotAvailable.isShowing()) mDialogBTIsnotAvailable.cancel();
			if(mDialogDefultFileMissed!=null&&mDialogDefultFileMissed.isShowing()) mDialogDefultFileMissed.cancel();
			if(mSDCardIsnotReady!=null&&mSDCardIsnotReady.isShowing()) mSDCardIsnotReady.cancel();
			if (mConversationService != null) {
				mConversationService.stop();
				mConversationService=null;
				stopTimer();
			}
			mIsClosed = true;
	}
	private void showDevicesList(){
        // Only one picker at a time: the intent field stays set until onActivityResult clears it,
        // so repeated bond changes or autoConnect calls do not stack pickers.
        if (mDriverListIntent==null){
            mDriverListIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(mDriverListIntent, REQUEST_CONNECT_DEVICE);
        }
	}

	private void readProperties(){
	    // Reads the selected file index, whether the Makers warning was accepted, and the poll
	    // period, with defaults 0, false and 10 ms. The last device name and address that
	    // saveProperties writes are not read back here.
	    SharedPreferences sharedPreferences = getSharedPreferences(getResources().getText(R.string.user_properties).toString(), Activity.MODE_PRIVATE);
	    mUserFileSelected= sharedPreferences.getInt(getResources().getText(R.string.propertie_item_selected).toString(), 0);
	    mIsCommited= sharedPreferences.getBoolean(getResources().getText(R.string.propertie_item_isCommited).toString(), false);
	    mReadAreaPeriod= sharedPreferences.getLong(getResources().getText(R.string.propertie_item_readareaperiod).toString(), 10);
	}
	private void saveProperties(){
		// Writes all five preference keys together with commit, which writes synchronously; it
		// runs on file selection, warning acceptance, each connect and each accepted poll-period
		// edit.
		try{
			SharedPreferences sharedPreferences = getSharedPreferences(getResources().getText(R.string.user_properties).toString(), Activity.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sharedPreferences.edit();
	        
	        editor.putInt(getResources().getText(R.string.propertie_item_selected).toString(), mUserFileSelected);
	        editor.putBoolean(getResources().getText(R.string.propertie_item_isCommited).toString(), mIsCommited);
	        editor.putString(getResources().getText(R.string.propertie_item_lastdevicename).toString(), mConnectedDeviceName);
	        editor.putString(getResources().getText(R.string.propertie_item_lastdeviceaddress).toString(), mConnectedDeviceAddress);                                                                                                                      
	        editor.putLong(getResources().getText(R.string.propertie_item_readareaperiod).toString(), mReadAreaPeriod);
	        
	        editor.commit();
		}catch(Exception e){
            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_PROPSAVEERROR
                    ,"",String.valueOf(SpecialAdapter.TYPE_ERROR));
		}
	}
	private void registerSDCardReceiver(){
        // A new receiver on each resume; onPause unregisters the one stored in mBroadcastRec.
        mBroadcastRec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("android.intent.action.MEDIA_MOUNTED".equals(intent.getAction())){
                	if(mSDCardIsnotReady!=null&&mSDCardIsnotReady.isShowing()) mSDCardIsnotReady.cancel();
                }else if("android.intent.action.MEDIA_UNMOUNTED".equals(intent.getAction())||
                		"android.intent.action.MEDIA_REMOVED".equals(intent.getAction())||
                		"android.intent.action.MEDIA_BAD_REMOVAL".equals(intent.getAction())){
                	showSDCardIsNotReady();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file URI, so the filter needs the file scheme or none of them
        // would match.
        intentFilter.addDataScheme("file");
        registerReceiver(mBroadcastRec, intentFilter);
	}
	private void readUserSetting(int index){
		// Any exception while opening or parsing is caught and logged, and the file's name and the
		// contexts then keep their earlier values.
		try{
			InputStream inStream = getInputStream(index);
			// Xmlの読み取り
			SaxHandler androidSaxHandler = new SaxHandler(this);        
	        // XMLをストリームで送る
			androidSaxHandler.parse(inStream);
			mUserFilesName[index]=androidSaxHandler.getPatternName();
			if(mUserFileSelected==index){
				mACC_ECO_Auto= androidSaxHandler.getACC_ECO_Auto();
				mACC_ECO_Lounch= androidSaxHandler.getACC_ECO_Lounch();
				mACC_Racing_Auto= androidSaxHandler.getACC_Racing_Auto();
				mACC_Racing_Lounch= androidSaxHandler.getACC_Racing_Lounch();
				setmACC();
				// Rate strings are matched against the choice arrays; a string that matches none
				// leaves the previous index. Example: engine rate "4" selects index 3, vehicle
				// rate "20" selects index 5.
				String engineSpeedRate=androidSaxHandler.getEngineSpeedRate();
				if(engineSpeedRate!=null){
				 for(int i=0;i<mEnginePulse.length;i++){
					 if(engineSpeedRate.equals(mEnginePulse[i]))mEngineSpeedRateSelected=i;
				 }
				}
				String vhicleSpeedRate=androidSaxHandler.getVhicleSpeedRate();
				if(vhicleSpeedRate!=null){
					 for(int i=0;i<mVehiclePulse.length;i++){
						 if(vhicleSpeedRate.equals(mVehiclePulse[i]))mVhicleSpeedRateSelected=i;
					 }
				}
			}
		}catch(Exception e){
            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_READUSERSETTINGERROR
                    ,"",String.valueOf(SpecialAdapter.TYPE_ERROR));
		}
	}
	private InputStream getInputStream(int index){
		// The path is the storage root, the folder resource and the file name joined as strings,
		// so any separators must come from the resources.
		String strFolder=Environment.getExternalStorageDirectory()+mUserFileFolder;
		File folder = new File(strFolder);
		if(!folder.exists()) folder.mkdir();
		String path = strFolder + getFileName(index);
		InputStream inStream = null;
		// The existence flag is recorded before a missing file is created from the defaults, so
		// the map still says false afterwards and the connect handler knows to fetch the
		// controller's settings.
		if(mFileExistMap.containsKey(index))mFileExistMap.remove(index);
		if(!new File(path).exists()){
			mFileExistMap.put(index, false);
			readDefultSetting(index);
		}else{
			mFileExistMap.put(index, true);
		}
		// If the file still cannot be opened the exception is swallowed and null goes back to the
		// caller's parser.
		try{
			inStream = new FileInputStream(path);
		}catch(Exception e){
			
		}
		return inStream;
	}
	private void setmACC(){
		// Points mACC at the chosen context without copying, so edits made through mACC land in
		// that context. Any index outside 0 to 3 leaves mACC as it was.
		switch (mEditTargetSelected) {
		case 0:
			mACC=mACC_ECO_Auto;
			break;
		case 1:
			mACC=mACC_ECO_Lounch;
			break;
		case 2:
			mACC=mACC_Racing_Auto;
			break;
		case 3:
			mACC=mACC_Racing_Lounch;
			break;
		default:
			break;
		}
	}
	private void saveUserSetting(int index){
		// Writes the given file from getXML, which uses the live contexts for the selected file
		// and the file's own contents for any other, together with the current pulse rates and the
		// file's current name.
		String path = Environment.getExternalStorageDirectory()+mUserFileFolder + getFileName(index);
		String xml=getXML(index,false);
		writeFile(path, xml);
	}
	private void saveDefultSettingToFile(int index){
		// Builds a file from the active group's pair only: getDefXML copies the Auto context into
		// both Auto entries and the Lounch context into both Lounch entries. mHandler calls this
		// for each user file still marked missing once both setting areas have arrived.
		String path = Environment.getExternalStorageDirectory() +mUserFileFolder + getFileName(index);
		ACContext main,sub;
		main=new ACContext();
		sub=new ACContext();
		if(mIsRacing){
			main=mACC_Racing_Auto;
			sub=mACC_Racing_Lounch;
		}else{
			main=mACC_ECO_Auto;
			sub=mACC_ECO_Lounch;
		}
		String xml=getDefXML(main, sub);
		writeFile(path, xml);
	}
	private void writeFile(String path,String content){
		FileWriter fw = null;
		try{
			// FileWriter replaces the file's content; any failure is logged and nothing is
			// rethrown to the caller.
			fw = new FileWriter(path);
	        fw.write(content);
	        fw.close();
		}catch(Exception e){
            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_WRITEUSERSETTINGERROR
                    ,"",String.valueOf(SpecialAdapter.TYPE_ERROR));
		}finally{
			// After a failed write the writer is still open; a second close does nothing.
			try{ if(fw!=null) fw.close(); }catch(Exception e){}
		}
	}
	private String getXML(int index,boolean isDefultSetting){
		SaxHandler androidSaxHandler = new SaxHandler(this);
		ACContext aCC_ECO_Auto,aCC_ECO_Lounch,aCC_Racing_Auto,aCC_Racing_Lounch;
		aCC_ECO_Auto = mACC_ECO_Auto;
		aCC_ECO_Lounch = mACC_ECO_Lounch;
		aCC_Racing_Auto = mACC_Racing_Auto;
		aCC_Racing_Lounch = mACC_Racing_Lounch;
		
		// For the selected file the live contexts are used; for any other index the file is
		// re-read, which also creates it from the defaults if it is missing.
		if(index!=mUserFileSelected){
			InputStream inStream = getInputStream(index);
			androidSaxHandler.parse(inStream);
	        aCC_ECO_Auto= androidSaxHandler.getACC_ECO_Auto();
			aCC_ECO_Lounch= androidSaxHandler.getACC_ECO_Lounch();
			aCC_Racing_Auto= androidSaxHandler.getACC_Racing_Auto();
			aCC_Racing_Lounch= androidSaxHandler.getACC_Racing_Lounch();
		}
		ArrayList<ACContext> accs = new ArrayList<ACContext>();
		accs.add(aCC_ECO_Auto);accs.add(aCC_ECO_Lounch);
		accs.add(aCC_Racing_Auto);accs.add(aCC_Racing_Lounch);
		String patternName;
		// The default file always gets the default pattern name; a user file keeps its current
		// name from mUserFilesName.
		if(isDefultSetting){
			patternName=getResources().getText(R.string.default_pattern_Name).toString();
		}else{
			patternName=mUserFilesName[index];
		}
		String engSpdRate=mEnginePulse[mEngineSpeedRateSelected];
		String vehSpdRate=mVehiclePulse[mVhicleSpeedRateSelected];
		return androidSaxHandler.getACC2XML(patternName,accs, engSpdRate, vehSpdRate);
	}
	private String getDefXML(ACContext main,ACContext sub){
		SaxHandler androidSaxHandler = new SaxHandler(this);
		ACContext aCC_ECO_Auto,aCC_ECO_Lounch,aCC_Racing_Auto,aCC_Racing_Lounch;
		// Each of the four entries is a fresh context with group and pattern names from resources;
		// the Auto pair takes its values from main and the Lounch pair from sub, and both rates
		// are the first choices, "1/2" and "1".
		aCC_ECO_Auto = new ACContext();
		aCC_ECO_Auto.setGroup(getResources().getText(R.string.group_ECO).toString());
		aCC_ECO_Auto.setPattern(getResources().getText(R.string.pattern_Auto).toString());
		aCC_ECO_Auto.GetValueFromACContext(main);
		aCC_ECO_Lounch = new ACContext();
		aCC_ECO_Lounch.setGroup(getResources().getText(R.string.group_ECO).toString());
		aCC_ECO_Lounch.setPattern(getResources().getText(R.string.pattern_Lounch).toString());
		aCC_ECO_Lounch.GetValueFromACContext(sub);
		aCC_Racing_Auto = new ACContext();
		aCC_Racing_Auto.setGroup(getResources().getText(R.string.group_Racing).toString());
		aCC_Racing_Auto.setPattern(getResources().getText(R.string.pattern_Auto).toString());
		aCC_Racing_Auto.GetValueFromACContext(main);
		aCC_Racing_Lounch = new ACContext();
		aCC_Racing_Lounch.setGroup(getResources().getText(R.string.group_Racing).toString());
		aCC_Racing_Lounch.setPattern(getResources().getText(R.string.pattern_Lounch).toString());
		aCC_Racing_Lounch.GetValueFromACContext(sub);
		
		ArrayList<ACContext> accs = new ArrayList<ACContext>();
		accs.add(aCC_ECO_Auto);accs.add(aCC_ECO_Lounch);
		accs.add(aCC_Racing_Auto);accs.add(aCC_Racing_Lounch);
		String patternName=getResources().getText(R.string.default_pattern_Name).toString();
		String engSpdRate=mEnginePulse[0];
		String vehSpdRate=mVehiclePulse[0];
		return androidSaxHandler.getACC2XML(patternName,accs, engSpdRate, vehSpdRate);
	}
	
	private String getFileName(int index){
		String filename=null;
		// Indices 0 to 3 select one of four name resources; any other index yields null.
		switch (index) {
		case 0:
			filename=getResources().getText(R.string.user_file_name_1).toString();
			break;
		case 1:
			filename=getResources().getText(R.string.user_file_name_2).toString();
			break;
		case 2:
			filename=getResources().getText(R.string.user_file_name_3).toString();
			break;
		case 3:
			filename=getResources().getText(R.string.user_file_name_4).toString();
			break;
		}
		return filename;
	}
	private void readDefultSetting(int index){
		// Restores user file index from the default file in private storage: its pattern name
		// becomes the file's name, the four contexts are written to the user file with the first
		// pulse rates, then the default file is rewritten from the same contexts.
		SaxHandler androidSaxHandler = new SaxHandler(this);
		ArrayList<ACContext> accs = new ArrayList<ACContext>();
		String patternName=getResources().getText(R.string.default_pattern_Name).toString();
		try{
			FileInputStream inStream = openFileInput(getResources().getText(R.string.default_setting_FileName).toString());
			androidSaxHandler.parse(inStream);
			
			ACContext aCC_ECO_Auto= androidSaxHandler.getACC_ECO_Auto();
			ACContext aCC_ECO_Lounch= androidSaxHandler.getACC_ECO_Lounch();
			ACContext aCC_Racing_Auto= androidSaxHandler.getACC_Racing_Auto();
			ACContext aCC_Racing_Lounch= androidSaxHandler.getACC_Racing_Lounch();
			// A file that parses without an ECO-Auto context counts as missing and falls into the
			// catch.
			if(aCC_ECO_Auto==null)throw new Exception();
			patternName=androidSaxHandler.getPatternName();
			
			accs.add(aCC_ECO_Auto);accs.add(aCC_ECO_Lounch);
			accs.add(aCC_Racing_Auto);accs.add(aCC_Racing_Lounch);
		}catch(Exception e){
			// Shows the missing-file notice unless one is already showing, since getInputStream
			// can reach this for several files in a row.
			if(mDialogDefultFileMissed!=null){
				if(!mDialogDefultFileMissed.isShowing()){
					showDialogDefultFileMissed();
				}
			}else{
				showDialogDefultFileMissed();
			}
			// With no contexts loaded yet, as on a first start, four contexts are built from the
			// default_* resources in the order ECO-Auto, ECO-Lounch, Racing-Auto, Racing-Lounch,
			// and the default file is written from them. Otherwise the current in-memory contexts
			// are used as the defaults.
			if(mACC_ECO_Auto==null){
				ACContext acc;
				accs = new ArrayList<ACContext>();
				for(int i=0;i<4;i++){
					acc = new ACContext();
					acc.setS1pos(Integer.parseInt(getResources().getText(R.string.default_S1POS).toString()));
					acc.setS2pos(Integer.parseInt(getResources().getText(R.string.default_S2POS).toString()));
					acc.setS3pos(Integer.parseInt(getResources().getText(R.string.default_S3POS).toString()));
					acc.setS5pos(Integer.parseInt(getResources().getText(R.string.default_S5POS).toString()));
					acc.setS6pos(Integer.parseInt(getResources().getText(R.string.default_S6POS).toString()));
					acc.setRevB(Integer.parseInt(getResources().getText(R.string.default_RevB).toString()));
					acc.setRevH(Integer.parseInt(getResources().getText(R.string.default_RevH).toString()));
					acc.setRevL(Integer.parseInt(getResources().getText(R.string.default_RevL).toString()));
					acc.setMotorSpeedPress(Integer.parseInt(getResources().getText(R.string.default_MotorSpeedPress).toString()));
					acc.setMotorSpeedRelese(Integer.parseInt(getResources().getText(R.string.default_MotorSpeedRelese).toString()));
					acc.setRefVehicleSpeed(Integer.parseInt(getResources().getText(R.string.default_RefVehicleSpeed).toString()));
					acc.setAccelRaizeRate(Integer.parseInt(getResources().getText(R.string.default_AccelRaizeRate).toString()));
					acc.setMotorGain1(Integer.parseInt(getResources().getText(R.string.default_MotorGain1).toString()));
					acc.setMotorGain2(Integer.parseInt(getResources().getText(R.string.default_MotorGain2).toString()));
					acc.setMotorGain3(Integer.parseInt(getResources().getText(R.string.default_MotorGain3).toString()));
					acc.setMotorGain5(Integer.parseInt(getResources().getText(R.string.default_MotorGain5).toString()));
					acc.setMotorGain6(Integer.parseInt(getResources().getText(R.string.default_MotorGain6).toString()));
					acc.setMotorDeadZone(Integer.parseInt(getResources().getText(R.string.default_MotorDeadZone).toString()));
					acc.setMotorAccMiddle(Integer.parseInt(getResources().getText(R.string.default_MotorAccMiddle).toString()));
					acc.setMotorAccLow(Integer.parseInt(getResources().getText(R.string.default_MotorAccLow).toString()));
					switch (i) {
					case 0:
						acc.setGroup(getResources().getText(R.string.group_ECO).toString());
						acc.setPattern(getResources().getText(R.string.pattern_Auto).toString());
						break;
					case 1:
						acc.setGroup(getResources().getText(R.string.group_ECO).toString());
						acc.setPattern(getResources().getText(R.string.pattern_Lounch).toString());
						break;
					case 2:
						acc.setGroup(getResources().getText(R.string.group_Racing).toString());
						acc.setPattern(getResources().getText(R.string.pattern_Auto).toString());
						break;
					case 3:
						acc.setGroup(getResources().getText(R.string.group_Racing).toString());
						acc.setPattern(getResources().getText(R.string.pattern_Lounch).toString());
						break;
					}
					accs.add(acc);
				}
				writeUserSettingAndDefaultFile(accs);
			}else{
				accs.add(mACC_ECO_Auto);accs.add(mACC_ECO_Lounch);
				accs.add(mACC_Racing_Auto);accs.add(mACC_Racing_Lounch);
			}
		}
		// Reached on both paths: the user file and then the default file are written from accs.
		mUserFilesName[index]=patternName;
		String path = Environment.getExternalStorageDirectory() + mUserFileFolder + getFileName(index);
		String xml = androidSaxHandler.getACC2XML(patternName,accs, mEnginePulse[0], mVehiclePulse[0]);
		writeFile(path, xml);
		writeUserSettingAndDefaultFile(accs);
	}
	
	private void writeUserSettingAndDefaultFile(ArrayList<ACContext> accs){
		// Writes only the default file in private storage from accs, with the default pattern name
		// and the first rate choices.
		SaxHandler androidSaxHandler = new SaxHandler(this);
		String patternNameDef=getResources().getText(R.string.default_pattern_Name).toString();
		String xmlDef = androidSaxHandler.getACC2XML(patternNameDef,accs, mEnginePulse[0], mVehiclePulse[0]);
		saveDefultSetting(xmlDef);
	}
	private void saveDefultSetting(String xml){
		// Overwrites the default file in private app storage; getBytes uses the platform default
		// charset, and a failure is logged.
		String path = getResources().getText(R.string.default_setting_FileName).toString();
		byte[] bytes;
		bytes = xml.getBytes();
		FileOutputStream fout = null;
		try {
			fout = openFileOutput(path, MODE_PRIVATE);
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_SAVEDEFULTSETTINGERROR
                    ,"",String.valueOf(SpecialAdapter.TYPE_ERROR));
		} finally {
			try { if (fout != null) fout.close(); } catch (Exception e) {}
		}
	}
	private void getDefultSetting(){
        	// Asks for both setting areas, main before sub; mHandler stores the replies in that
        	// order through mIsGetMain, then writes missing user files and the default file.
        	sendCommand(CMD_READ_SETTINGAREA_MAIN);
        	sendCommand(CMD_READ_SETTINGAREA_SUB);
	}
	private void showSDCardIsNotReady(){
        // Only one SD-card dialog at a time; it has no buttons and closes on the mount broadcast,
        // on onStop or on the back key.
        if(mSDCardIsnotReady==null||!mSDCardIsnotReady.isShowing()){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(getResources().getText(R.string.sdcard_not_available_title).toString());
        	builder.setMessage(getResources().getText(R.string.sdcard_not_available_text).toString());
        	mSDCardIsnotReady = builder.create();
	    	mSDCardIsnotReady.setCanceledOnTouchOutside(false);
        	mSDCardIsnotReady.show();
        }
	}
	private void showDialogDefultFileMissed(){
		// The OK button only closes the notice; readDefultSetting checks whether one is already
		// showing before calling this.
		LayoutInflater factory = LayoutInflater.from(this);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    View view = factory.inflate(R.layout.defult_file_missing_view, null);
    	builder.setTitle(getResources().getText(R.string.defult_file_missing_title).toString());
    	builder.setView(view);
    	builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {      
    		public void onClick(DialogInterface arg0, int arg1) {     
    		}         
    		});    
    		mDialogDefultFileMissed = builder.create();
    		mDialogDefultFileMissed.setCanceledOnTouchOutside(false);
    		mDialogDefultFileMissed.show();
	}
	/**
	 * Polls the status area by sending command 0 every mReadAreaPeriod ms, starting at once. The
	 * Timer's thread hands each send to the UI thread, where onStop clears the service and the
	 * logs are shown. Callers must call stopTimer first. An existing task is reused rather
	 * than replaced, and a TimerTask that was already scheduled cannot be scheduled again.
	 */
	synchronized private void startMonitoring(){
		try{
	    	if (mTimer == null) mTimer = new Timer();
			if (mTimerTask == null) {
				mTimerTask = new TimerTask(){
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								sendCommand(CMD_READ_STATUSAREA);
							}
						});
					}
				};
			}
			// Delay 0 sends the first read at once; with the default period of 10 ms a read
			// request goes out every 10 ms, each adding a send entry to the Logs tab.
			if(mTimer!=null&&mTimerTask!=null) mTimer.schedule(mTimerTask, 0, mReadAreaPeriod);
		}catch(Exception e){
            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_STARTTIMERERROR
                    ,e.getMessage(),String.valueOf(SpecialAdapter.TYPE_ERROR));
		}
	}
	/**
	 * Cancels the Timer, which ends its thread after any task already running, and the task, then
	 * drops both so the next start creates new ones. Does nothing when neither exists.
	 */
	synchronized private void stopTimer(){
		try{
			if(mTimer!=null){
				mTimer.cancel();
				mTimer = null;
			}
			if(mTimerTask!=null){
				mTimerTask.cancel(); 
				mTimerTask = null;
			}
		}catch(Exception e){
            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_STOPTIMERERROR
                    ,e.getMessage(),String.valueOf(SpecialAdapter.TYPE_ERROR));
		}
	}
	
	/**
	 * Schedules autoConnect on the UI thread, first after RECONNECT_DELAY and then every
	 * RECONNECT_PERIOD. It shares mTimer and mTimerTask with polling, so callers run stopTimer
	 * first. Once connected, autoConnect does nothing because the state is no longer 0; the
	 * connect handler swaps this task for polling only on the Monitor page.
	 */
	synchronized private void startReconnect(){
		try{
	    	if (mTimer == null) mTimer = new Timer();
			if (mTimerTask == null) {
				mTimerTask = new TimerTask(){
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								autoConnect();
							}
						});
					}
				};
			}
			if(mTimer!=null&&mTimerTask!=null) mTimer.schedule(mTimerTask, RECONNECT_DELAY, RECONNECT_PERIOD);
		}catch(Exception e){
            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_RECONNECTERROR
                    ,e.getMessage(),String.valueOf(SpecialAdapter.TYPE_ERROR));
		}
	}
	private boolean setACContext(){
		// Copies every field of the Setting and Makers tabs into mACC and reports whether any
		// value changed. The position bar's five points map to S1, S2, S3, S5 and S6 in order.
		// Speed bar points 1 to 3 are Low, Hi and Brake, shown in tens of rpm and multiplied back,
		// so a point at 150 stores 1500; point 0 is the fixed zero and is skipped.
		boolean isDefferent = false;
		int workSrc;
		List<Object> workList;
		if (mACC != null) {
			if (mSettingFragment != null) {
				workList = ((SettingFragment)mSettingFragment).posSettingBar.GetPoints();
				workSrc=((PosPoint)workList.get(0)).Value;
				if(mACC.getS1pos()!=workSrc){
					mACC.setS1pos(workSrc);
					isDefferent=true;
				}
				workSrc=((PosPoint)workList.get(1)).Value;
				if(mACC.getS2pos()!=workSrc){
					mACC.setS2pos(workSrc);
					isDefferent=true;
				}
				workSrc=((PosPoint)workList.get(2)).Value;
				if(mACC.getS3pos()!=workSrc){
					mACC.setS3pos(workSrc);
					isDefferent=true;
				}
				workSrc=((PosPoint)workList.get(3)).Value;
				if(mACC.getS5pos()!=workSrc){
					mACC.setS5pos(workSrc);
					isDefferent=true;
				}
				workSrc=((PosPoint)workList.get(4)).Value;
				if(mACC.getS6pos()!=workSrc){
					mACC.setS6pos(workSrc);
					isDefferent=true;
				}
				workList = ((SettingFragment)mSettingFragment).spdSettingBar.GetPoints();
				workSrc=((PosPoint)workList.get(1)).Value*10;
				if(mACC.getRevL()!=workSrc){
					mACC.setRevL(workSrc);
					isDefferent=true;
				}
				workSrc=((PosPoint)workList.get(2)).Value*10;
				if(mACC.getRevH()!=workSrc){
					mACC.setRevH(workSrc);
					isDefferent=true;
				}
				workSrc=((PosPoint)workList.get(3)).Value*10;
				if(mACC.getRevB()!=workSrc){
					mACC.setRevB(workSrc);
					isDefferent=true;
				}
				// Integer.valueOf throws on an empty or non-numeric field; the text watchers that
				// call this catch it and reset the field to its minimum.
				workSrc=Integer.valueOf(((SettingFragment)mSettingFragment).motorSpeedPressText.getText().toString());
				if(mACC.getMotorSpeedPress()!=workSrc){
					mACC.setMotorSpeedPress(workSrc);
					isDefferent=true;
				}
				workSrc=Integer.valueOf(((SettingFragment)mSettingFragment).motorSpeedReleseText.getText().toString());
				if(mACC.getMotorSpeedRelese()!=workSrc){
					mACC.setMotorSpeedRelese(workSrc);
					isDefferent=true;
				}
				workSrc=Integer.valueOf(((SettingFragment)mSettingFragment).refVehicleSpeedText.getText().toString());
				if(mACC.getRefVehicleSpeed()!=workSrc){
					mACC.setRefVehicleSpeed(workSrc);
					isDefferent=true;
				}
				workSrc=Integer.valueOf(((SettingFragment)mSettingFragment).accelRaizeRateText.getText().toString());
				if(mACC.getAccelRaizeRate()!=workSrc){
					mACC.setAccelRaizeRate(workSrc);
					isDefferent=true;
				}
				workSrc=Integer.valueOf(((SettingFragment)mSettingFragment).motorAccMiddleText.getText().toString());
				if(mACC.getMotorAccMiddle()!=workSrc){
					mACC.setMotorAccMiddle(workSrc);
					isDefferent=true;
				}
				workSrc=Integer.valueOf(((SettingFragment)mSettingFragment).motorAccLowText.getText().toString());
				if(mACC.getMotorAccLow()!=workSrc){
					mACC.setMotorAccLow(workSrc);
					isDefferent=true;
				}
			}
			if (mMakersFragment != null) {
				workSrc=Integer.valueOf(((MakersFragment) mMakersFragment).motorGain1_Text.getText().toString());
				if(mACC.getMotorGain1()!=workSrc){
					mACC.setMotorGain1(workSrc);
					isDefferent=true;
				}
				workSrc=Integer.valueOf(((MakersFragment) mMakersFragment).motorGain2_Text.getText().toString());
				if(mACC.getMotorGain2()!=workSrc){
					mACC.setMotorGain2(workSrc);
					isDefferent=true;
				}
				workSrc=Integer.valueOf(((MakersFragment) mMakersFragment).motorGain3_Text.getText().toString());
				if(mACC.getMotorGain3()!=workSrc){
					mACC.setMotorGain3(workSrc);
					isDefferent=true;
				}
				workSrc=Integer.valueOf(((MakersFragment) mMakersFragment).motorGain5_Text.getText().toString());
				if(mACC.getMotorGain5()!=workSrc){
					mACC.setMotorGain5(workSrc);
					isDefferent=true;
				}
				workSrc=Integer.valueOf(((MakersFragment) mMakersFragment).motorGain6_Text.getText().toString());
				if(mACC.getMotorGain6()!=workSrc){
					mACC.setMotorGain6(workSrc);
					isDefferent=true;
				}
				workSrc=Integer.valueOf(((MakersFragment) mMakersFragment).deadZoon_Text.getText().toString());
				if(mACC.getMotorDeadZone()!=workSrc){
					mACC.setMotorDeadZone(workSrc);
					isDefferent=true;
				}
			}
		}
		return isDefferent;
	}
	/**
	 * Refreshes the three editable tabs from mACC. The flag is set so that text watchers fired by
	 * the refreshed fields return at once instead of writing back and sending commands.
	 */
	public void ResetBaseParamAll(){
		mIsFileLoaded=true;
		if (mMonitorFragment != null) ((MonitorFragment) mMonitorFragment).ResetBaseParam();
		if (mSettingFragment != null) ((SettingFragment)mSettingFragment).ResetBaseParam();
		if (mMakersFragment != null) ((MakersFragment) mMakersFragment).ResetBaseParam();
		mIsFileLoaded=false;
	}
	private void closeSoftKeyboard(){
    	// Hides the keyboard for whichever view holds focus; with no focused view there is nothing
    	// to hide.
    	if(getCurrentFocus()!=null){
	    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
	}
	/**
	 * Closes the keyboard on the editor action and returns false, so the field's default action
	 * still runs.
	 */
	TextView.OnEditorActionListener enterKeylistener = new TextView.OnEditorActionListener(){
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    	closeSoftKeyboard();
           return false;
        };
	};
	/**
	 * Clamps a numeric field to [mMin, mMax], copies all fields into mACC, and when some value
	 * changed and this field has focus, writes the edited area to the controller. Unfocused
	 * fields, such as those refilled by code, do not send.
	 */
	private class ParamTextWatcher implements TextWatcher{
		private EditText mTarget;
		private int mMax;
		private int mMin;
	    public ParamTextWatcher(EditText editText,int max,int min){
	    	mTarget=editText;
	    	mMax=max;
	    	mMin=min;
	    }
 		@Override
	    public void afterTextChanged(Editable s) {
			// mIsFileLoaded is set while fields are filled from a context, so those changes are
			// not treated as user edits.
			if(!mIsFileLoaded) {
			String str = mTarget.getText().toString();

			try {
				int value=Integer.parseInt(str);
				if(value>mMax)value=mMax;
				if(value<mMin)value=mMin;
				// Rewriting the text fires this watcher again with the clamped text, which then
				// matches and passes through. Example with max 500: typing 720 becomes 500 and the
				// caret moves to the end.
				if(!str.equals(String.valueOf(value))){
					mTarget.setText(String.valueOf(value));
					mTarget.setSelection(mTarget.getText().length());
				}
				if(setACContext()) {
					if (mTarget.isFocused()) {
						writeAreaCMD(false);
					}
				}
			}catch(Exception e){
				// Empty or non-numeric text, including a field cleared while typing, is reset to
				// the minimum, which fires the watcher again with a valid value.
				mTarget.setText(String.valueOf(mMin));
				mTarget.setSelection(mTarget.getText().length());
				}
			}
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	};

	/**
	 * Same clamping as ParamTextWatcher, but the value becomes the status poll period and is saved
	 * to the preferences; it takes effect the next time startMonitoring schedules the task, as a
	 * running schedule keeps its period.
	 */
	private class ReadareaPeriodWatcher implements TextWatcher{
		private EditText mTarget;
		private int mMax;
		private int mMin;
	    public ReadareaPeriodWatcher(EditText editText,int max,int min){
	    	mTarget=editText;
	    	mMax=max;
	    	mMin=min;
	    }
 		@Override
	    public void afterTextChanged(Editable s) {
			if(!mIsFileLoaded) {
			String str = mTarget.getText().toString();

			try {
					int value=Integer.parseInt(str);
					if(value>mMax)value=mMax;
					if(value<mMin)value=mMin;
					if(!str.equals(String.valueOf(value))){
						mTarget.setText(String.valueOf(value));
						mTarget.setSelection(mTarget.getText().length());
					}
					// Reads the Makers field directly rather than mTarget; the only instance of
					// this watcher is attached to that field.
					mReadAreaPeriod= Long.parseLong(((MakersFragment) mMakersFragment).readareaperiod_Text.getText().toString());
					saveProperties();
	  		}catch(Exception e){
	  				mTarget.setText(String.valueOf(mMin));
	  				mTarget.setSelection(mTarget.getText().length());
				}
			}
	    }
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	};
	/**
	 * Sends only when the edited context belongs to the active group: racing sends targets 2 and
	 * 3, ECO targets 0 and 1, as area 0 for Auto and area 1 for Lounch. Editing a context of the
	 * other group changes it locally and sends nothing.
	 */
	private void writeAreaCMD(boolean isSpos){
		if(mIsRacing){
			if(mEditTargetSelected==2)	sendCommand(CMD_WRITE_SETTINGAREA_MAIN);
			else if(mEditTargetSelected==3)	sendCommand(CMD_WRITE_SETTINGAREA_SUB);
		}else{
			if(mEditTargetSelected==0)	sendCommand(CMD_WRITE_SETTINGAREA_MAIN);
			else if(mEditTargetSelected==1)	sendCommand(CMD_WRITE_SETTINGAREA_SUB);
		}
	}
	
	/**
	 * Index 0 is the text "1/2", which Float.parseFloat cannot read, so it is mapped to 0.5; other
	 * choices parse directly, e.g. index 3 gives 4.0.
	 */
	private float getEnginePaluseCalParam(){
		if(mEngineSpeedRateSelected==0) return (float)0.5;
		return Float.parseFloat(mEnginePulse[mEngineSpeedRateSelected]);
	}
	/**
	 * Every vehicle choice is a plain number, e.g. index 4 gives 16.0.
	 */
	private float getVehiclePaluseCalParam(){
		return Float.parseFloat(mVehiclePulse[mVhicleSpeedRateSelected]);
	}

	@TargetApi(3) 
	private void setupConversation() {
		// The service posts its events to mHandler, which was created on the UI thread and so
		// handles them there.
		if(mIsBTAvailable){
			// Initialize the BluetoothConversationService to perform bluetooth connections
			mConversationService = new BluetoothConversationService(this, mHandler);
		}
	}

	@Override
	@TargetApi(5)
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(D) Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		// OK connects to the picked address; a cancel switches to offline mode. Clearing
		// mDriverListIntent afterwards lets showDevicesList open the picker again.
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				// Attempt to connect to the device
				mConversationService.connect(device);
			}else if(resultCode == Activity.RESULT_CANCELED) {
				setUImode();
			}
			mDriverListIntent=null;
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a conversation session
				setupConversation();
			} else {
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, "BT not enabled");
				// Without Bluetooth enabled the activity closes.
				Toast.makeText(this, "Bluetooth was not enabled. Leaving Active Clutch.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	/**
	 * Newest entries go first, at index 0, and only the newest MAX_LOGS are kept. The types used
	 * here are 0 for sent commands, 1 for received ones, 2 for errors, 3 for reference-speed
	 * entries and Log.INFO for connection events.
	 */
	private void addLog(String strTitle,String strText,String strType){
	    HashMap<String,String> map = new HashMap<String,String>();
        map.put("ItemTitle",strTitle);
        map.put("ItemText",strText);
        map.put("ItemType",strType);
        mLogsDataList.add(0,map);
        // After one insert at most one entry is surplus, so removing index MAX_LOGS, the oldest,
        // keeps the size at 1000.
        if(mLogsDataList.size()>MAX_LOGS) mLogsDataList.remove(MAX_LOGS);
	// The Logs list gets a new adapter after each entry, so every log redraws it.
	if(mLogsFragment != null) ((LogsFragment) mLogsFragment).ResetBaseParam();
	}
	/**
	 * Renders a frame for the Logs tab: printable ASCII bytes 32 to 126 appear as characters and
	 * every other byte as a space followed by its hex form from toHex.
	 */
	public String makeProtcolChars2String(byte[] byteArray){
		String retVal="";
		for(int i=0;i<byteArray.length;i++){
			byte val=byteArray[i];
			if(val>=32&&val<=126){
				retVal=retVal+(char)val;
			}else{
				switch (val) {
				case 32:
					retVal=retVal+"STX";
					break;
				case 48:
					retVal=retVal+" ETX";
					break;
				default:
					retVal=retVal+" "+BluetoothConversationService.toHex(val);
					break;
				}
			}
		}
		return retVal;
	}
    private final Handler mHandler = new Handler() {
            @Override
			public void handleMessage(Message msg) {
            	String msgFailinfo;
            	String msgLostinfo;
            	// Messages from a service that onStop has dropped are ignored.
            	if (mConversationService == null) return;
				switch (msg.what) {
				case STATE_CHANGE:
				if(D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				// State 3, reported as a successful connection: close the progress dialog, log,
				// store the device in the preferences and enable the controls.
				case 3:
						if (mProgressDialog!=null&&mProgressDialog.isShowing()) mProgressDialog.cancel(); 
						Toast.makeText(getApplicationContext(), "Connection is successful: "
				                   + mConnectedDeviceName+ "("+mConnectedDeviceAddress+")", Toast.LENGTH_LONG).show();
						addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CONNECTED,"Device Name : "+mConnectedDeviceName
								+"("+mConnectedDeviceAddress+")",String.valueOf(Log.INFO));
						saveProperties();
						mIsEnable = true;
						if (mMonitorFragment != null) ((MonitorFragment) mMonitorFragment).setSlipButtonEndable(mIsEnable);
						if (mSettingFragment != null) ((SettingFragment)mSettingFragment).setSaveBtnEnable(mIsEnable);
						// Sleeps 500 ms on the UI thread before any command goes out.
						SystemClock.sleep(500);
						// If the selected user file was missing at load, both setting areas are
						// fetched so the missing files can be written from the controller's
						// values.
						if(mIsStart&&!mFileExistMap.get(mUserFileSelected)) getDefultSetting();
						// Polling replaces any running reconnect task, but only on the Monitor
						// page; on other pages it starts later when the Monitor page is selected.
						if(mViewPager.getCurrentItem()==MONITOR_FRAGMENT){
				               stopTimer();
				               startMonitoring();
				               ResetBaseParamAll();
				               setmACC();
				         }
						break;
					case 2:
						// State 2 shows a blocking progress dialog until state 3 or 0 cancels it.
						mProgressDialog = ProgressDialog.show(MainActivity.this, "", getResources().getText(R.string.connecting).toString(), false);
						String msgDeviceAddr = msg.getData().getString(DATA_NAME);
				        addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CONNECTING,"Device Name : "+msgDeviceAddr
		                		+ " version : 1.3.11.1"
		                		,String.valueOf(Log.INFO));
						break;
					// State 0 disables the controls; reconnecting is left to the failure messages
					// and autoConnect.
					case 0:
						if (mProgressDialog!=null&&mProgressDialog.isShowing()) mProgressDialog.cancel(); 
						mIsEnable = false;
						if (mMonitorFragment != null) ((MonitorFragment) mMonitorFragment).setSlipButtonEndable(mIsEnable);
						if (mSettingFragment != null) ((SettingFragment)mSettingFragment).setSaveBtnEnable(mIsEnable);
						
						break;
				}
				break;
				case MESSAGE_DEVICE_NAME:
					// save the connected device's name
					mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
					// Kept for the connect toast, the log entry and saveProperties.
					mConnectedDeviceAddress = msg.getData().getString(DEVICE_ADDRESS);
					break;
				case RECEIVED_CAN:
					addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_RECEIVE
							,LOG_CMD_CAN,String.valueOf(SpecialAdapter.TYPE_RECEIVE));
					break;
				case RECEIVED_MESSAGE:
					byte[] msgBuf = msg.getData().getByteArray(DATA_NAME);
					// A status-area frame. Bytes 36 to 39 are combined as four hex digits, most
					// significant first: bytes 0,0,0,1 give 1, LAUNCH_MODE. Auto and maintenance
					// modes select the group's Auto context, launch mode its Lounch context, and
					// any other value selects 0, ECO-Auto, in either group.
					if(msgBuf.length==BluetoothConversationService.STATUS_LENGTH){
						int ctrlMode=msgBuf[36]*16*16*16+msgBuf[37]*16*16+msgBuf[38]*16+msgBuf[39];
						int tempSelect=0;
						if(ctrlMode==MonitorFragment.AUTO_MODE||ctrlMode==MonitorFragment.MAINTEN_MODE){ 
							if(mIsRacing){
								tempSelect=2;
							}else{
								tempSelect=0;
							}
						}else if(ctrlMode==MonitorFragment.LAUNCH_MODE){
							if(mIsRacing){
								tempSelect=3;
							}else{
								tempSelect=1;
							}
						}
						// Following the controller's mode switches the edited context and
						// refreshes every field, but only when it changed.
						if(mEditTargetSelected!=tempSelect){
							mEditTargetSelected=tempSelect;
							setmACC();
							ResetBaseParamAll();
						}
						if (mSettingFragment != null) ((SettingFragment)mSettingFragment).editSelector.SetSelectedItem
								(mEditTargetSelected, ((SettingFragment)mSettingFragment).getEditName(mEditTargetSelected));
						// The status bytes go into whichever context mACC now points at, scaled by
						// the current pulse rates, and the monitor redraws from it.
						mACC.SetReadArea(msgBuf,getEnginePaluseCalParam(),getVehiclePaluseCalParam());
								if (mMonitorFragment != null) ((MonitorFragment) mMonitorFragment).setStatus();

					}else if(msgBuf.length==BluetoothConversationService.AREA_LENGTH){
						// A setting-area frame, answering getDefultSetting. mIsGetMain routes it:
						// the first reply to the active group's Auto context, the second to its
						// Lounch context.
						if(mIsGetMain){
							if(mIsRacing){
								mACC_Racing_Auto.SetWriteArea(msgBuf,getEnginePaluseCalParam(),getVehiclePaluseCalParam());
							}else{
								mACC_ECO_Auto.SetWriteArea(msgBuf,getEnginePaluseCalParam(),getVehiclePaluseCalParam());
							}
							mIsGetMain=false;
						}else{
							if(mIsRacing){
								mACC_Racing_Lounch.SetWriteArea(msgBuf,getEnginePaluseCalParam(),getVehiclePaluseCalParam());
							}else{
								mACC_ECO_Lounch.SetWriteArea(msgBuf,getEnginePaluseCalParam(),getVehiclePaluseCalParam());
							}
							mIsGetMain=true;
						}
						// Once the pair is complete, each user file still marked missing is
						// written from the two fetched contexts, the selected one is re-read, and
						// its flag becomes true.
						if(mIsGetMain){
							for(int i=0;i<4;i++){
								boolean isExist=mFileExistMap.get(i);
								if(!isExist){
									saveDefultSettingToFile(i);
									if(mUserFileSelected==i){
										readUserSetting(mUserFileSelected);
									}
									mFileExistMap.remove(i);
									mFileExistMap.put(i, true);
								}
							}
							
						}
						setmACC();
						ResetBaseParamAll();
						// After every area reply the default file is rewritten from the selected
						// file's contexts; the toast appears only after the second reply.
						saveDefultSetting(getXML(mUserFileSelected,true));
						if(mIsGetMain)Toast.makeText(getApplicationContext(), "Successful get Defult Setting ", Toast.LENGTH_SHORT).show();
					}
					// Every received frame, status or setting, is logged in readable form.
					addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_RECEIVE
							,makeProtcolChars2String(msgBuf),String.valueOf(SpecialAdapter.TYPE_RECEIVE));
					break;
				case RECEIVED_ACK:
					addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_RECEIVE
							,LOG_CMD_ACK,String.valueOf(SpecialAdapter.TYPE_RECEIVE));
					break;
				case RECEIVED_NAK:
					addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_RECEIVE
							,LOG_CMD_NAK,String.valueOf(SpecialAdapter.TYPE_RECEIVE));
					break;
				// The service reports each command it sends; its type picks the log text.
				case SEND_MESSAGE:
					int msgCmdType=msg.getData().getInt(CMD_TYPE);
					switch (msgCmdType) {
					case CMD_READ_STATUSAREA:
						addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_SEND
								,LOG_CMD_READ_STATUSAREA
								,String.valueOf(SpecialAdapter.TYPE_SEND));
						break;
					case CMD_READ_SETTINGAREA_MAIN:
						addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_SEND
								,LOG_CMD_READ_SETTINGAREA_MAIN
								,String.valueOf(SpecialAdapter.TYPE_SEND));
						break;
					case CMD_READ_SETTINGAREA_SUB:
						addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_SEND
								,LOG_CMD_READ_SETTINGAREA_SUB
								,String.valueOf(SpecialAdapter.TYPE_SEND));
						break;
					case CMD_WRITE_SETTINGAREA_MAIN:
						addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_SEND
								,LOG_CMD_WRITE_SETTINGAREA_MAIN
								,String.valueOf(SpecialAdapter.TYPE_SEND)); 
						break;
					case CMD_WRITE_SETTINGAREA_SUB:
						addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_SEND
								,LOG_CMD_WRITE_SETTINGAREA_SUB
								,String.valueOf(SpecialAdapter.TYPE_SEND));
						break;
					case CMD_POSITION_RESET:
						addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_SEND
								,LOG_CMD_SPOS_ADJUSTRESET
								,String.valueOf(SpecialAdapter.TYPE_SEND));
						break;
					case CMD_WRITE_TO_FLASH:
						addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_SEND
								,LOG_CMD_WRITE_FLASH
								,String.valueOf(SpecialAdapter.TYPE_SEND));
						break;
					case CMD_SPOS_ORDER:
						addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_SEND
								,LOG_CMD_SPOS_ORDER
								,String.valueOf(SpecialAdapter.TYPE_SEND));
						break;
					}
					break;
				// While the activity is visible, a lost or failed connection disables the controls
				// and swaps polling for the reconnect schedule.
				case CONNECTION_LOST:
				if(!mIsClosed){
					Toast.makeText(getApplicationContext(), "NOT Connect to Controller", Toast.LENGTH_SHORT).show();
					msgLostinfo = msg.getData().getString(DATA_NAME);
		            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CONNECTERROR,msgLostinfo
		                    ,String.valueOf(SpecialAdapter.TYPE_ERROR));
		            mIsEnable = false;
		            if (mMonitorFragment != null) ((MonitorFragment) mMonitorFragment).setSlipButtonEndable(mIsEnable);
					if (mSettingFragment != null) ((SettingFragment)mSettingFragment).setSaveBtnEnable(mIsEnable);
					stopTimer();
		            startReconnect();

				}
					break;
				case CONNECTION_FAILED:
			            if(!mIsClosed){
				            Toast.makeText(getApplicationContext(), "NOT Connect to Controller", Toast.LENGTH_SHORT).show();
				            msgFailinfo = msg.getData().getString(DATA_NAME);
				            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CONNECTERROR,msgFailinfo
				                    ,String.valueOf(SpecialAdapter.TYPE_ERROR));
				            mIsEnable = false;
			            	if (mMonitorFragment != null) ((MonitorFragment) mMonitorFragment).setSlipButtonEndable(mIsEnable);
							if (mSettingFragment != null) ((SettingFragment)mSettingFragment).setSaveBtnEnable(mIsEnable);
							stopTimer();
				            startReconnect();
			            }
					break;
				case CMD_FAILED:
			            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_FAILED
			            	,"",String.valueOf(SpecialAdapter.TYPE_ERROR));
					break;
				case BCC_LOST:
			            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_BCCLOST
			            	,"",String.valueOf(SpecialAdapter.TYPE_ERROR));
					break;
				case BCC_ERROR:
			            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_BCCERROR
			            	,"",String.valueOf(SpecialAdapter.TYPE_ERROR));
					break;
				// A timeout does the same, whether or not mIsClosed is set.
				case TIME_OUT:
			            Toast.makeText(getApplicationContext(), "NOT Connect to Controller", Toast.LENGTH_SHORT).show();
			            addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_TIMEOUT
			            	,"",String.valueOf(SpecialAdapter.TYPE_ERROR));
			            mIsEnable = false;
		            	if (mMonitorFragment != null) ((MonitorFragment) mMonitorFragment).setSlipButtonEndable(mIsEnable);
						if (mSettingFragment != null) ((SettingFragment)mSettingFragment).setSaveBtnEnable(mIsEnable);
						stopTimer();
			            startReconnect();
						break;
				case CMD_POOL_ERR:
					msgFailinfo = msg.getData().getString(DATA_NAME);
					addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMDPOOLERROR
		                    ,msgFailinfo
		                    ,String.valueOf(SpecialAdapter.TYPE_ERROR));
						break;
				}
			}
    };
    public class MyIntentReceiver  extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        Toast.makeText(getApplicationContext(), "SDCard is not ready", Toast.LENGTH_LONG).show();  
        }  
    } 
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Tab positions equal page indices because onCreate adds the tabs in page order; the page
		// listener then selects the tab back, which returns here for the page already shown.
		mViewPager.setCurrentItem(tab.getPosition());

	}
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	private void sendCommand(int cmdCode){
		// Commands go out only when Bluetooth is in use, the service exists and it reports state
		// 3; otherwise nothing is sent and nothing is logged.
		if(mIsBTAvailable&&mConversationService!=null&&mConversationService.getState()==3){
			try{
				switch (cmdCode) {
				case CMD_READ_STATUSAREA:
					mConversationService.sendGetReadArea();
					break;
				case CMD_READ_SETTINGAREA_MAIN:
					mConversationService.sendGetWriteArea(0);
					break;
				case CMD_READ_SETTINGAREA_SUB:
					mConversationService.sendGetWriteArea(1);
					break;
				case CMD_WRITE_SETTINGAREA_MAIN:
				{
					int inputRefSpeed;
					int inputRefSpeedPaluse;
					// Area 0 is filled from the active group's Auto context, converted with both
					// pulse rates; the reference speed and its computed pulse value are logged as
					// a remark.
					if(mIsRacing){
						mConversationService.sendSetWriteArea(0,mACC_Racing_Auto.GetWriteArea(getEnginePaluseCalParam(),getVehiclePaluseCalParam()));
						inputRefSpeed=mACC_Racing_Auto.getRefVehicleSpeed();
						inputRefSpeedPaluse=mACC_Racing_Auto.calVehiclePaluse(inputRefSpeed,getVehiclePaluseCalParam());
					}else{
						mConversationService.sendSetWriteArea(0,mACC_ECO_Auto.GetWriteArea(getEnginePaluseCalParam(),getVehiclePaluseCalParam()));
						inputRefSpeed=mACC_ECO_Auto.getRefVehicleSpeed();
						inputRefSpeedPaluse=mACC_ECO_Auto.calVehiclePaluse(inputRefSpeed,getVehiclePaluseCalParam());
					}
					addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_VEHICLESPEED
							,"Input RefSpeed: "+String.valueOf(inputRefSpeed)+"   Send RefSpeedPaluse: "+String.valueOf(inputRefSpeedPaluse)
							,String.valueOf(SpecialAdapter.TYPE_REMARK));
					break;
				}
				case CMD_WRITE_SETTINGAREA_SUB:
				{
					int inputRefSpeed;
					int inputRefSpeedPaluse;
					// Area 1 is built the same way from the active group's Lounch context.
					if(mIsRacing){
						mConversationService.sendSetWriteArea(1,mACC_Racing_Lounch.GetWriteArea(getEnginePaluseCalParam(),getVehiclePaluseCalParam()));
						inputRefSpeed=mACC_Racing_Lounch.getRefVehicleSpeed();
						inputRefSpeedPaluse=mACC_Racing_Lounch.calVehiclePaluse(inputRefSpeed,getVehiclePaluseCalParam());
					}else{
						mConversationService.sendSetWriteArea(1,mACC_ECO_Lounch.GetWriteArea(getEnginePaluseCalParam(),getVehiclePaluseCalParam()));
						inputRefSpeed=mACC_ECO_Lounch.getRefVehicleSpeed();
						inputRefSpeedPaluse=mACC_ECO_Lounch.calVehiclePaluse(inputRefSpeed,getVehiclePaluseCalParam());
					}
					addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_CMD_VEHICLESPEED
							,"Input RefSpeed: "+String.valueOf(inputRefSpeed)+"   Send RefSpeedPaluse: "+String.valueOf(inputRefSpeedPaluse)
							,String.valueOf(SpecialAdapter.TYPE_REMARK));
					break;
				}
				case CMD_POSITION_RESET:
					mConversationService.sendPositionReset();
					break;
				case CMD_WRITE_TO_FLASH:
					mConversationService.sendWriteToFlash();
					break;
				case CMD_SPOS_ORDER:
					// Sends the position value that mACC holds; the Setting tab issues this when a
					// position point is picked in maintenance mode.
					mConversationService.sendSetPosition(mACC.getSetPostion());
					break;
				}
			}catch(Exception e){
				// A failure is logged with the numeric command code, e.g. "CMD Code: 3" for the
				// main area write.
				addLog(new SimpleDateFormat("hh:mm:ss.SS").format(new Date())+LOG_SENDCMDERROR
						,"CMD Code: "+cmdCode,String.valueOf(SpecialAdapter.TYPE_ERROR));
			}
		}
	}

	/**
	 * Returns the activity's stored fragment for each page, creating it on first request, so the
	 * activity fields and the pager hold the same objects. Arguments carry the 1-based section
	 * number.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;
			Bundle args = new Bundle();
			switch (i) {
				case MONITOR_FRAGMENT:
					if(mMonitorFragment == null) {
						mMonitorFragment = new MonitorFragment();
						args.putInt(MonitorFragment.ARG_SECTION_NUMBER, i + 1);
						mMonitorFragment.setArguments(args);
					}
					fragment = mMonitorFragment;
					break;
				case SETTING_FRAGMENT:
					if(mSettingFragment == null) {
					mSettingFragment = new SettingFragment();
					args.putInt(SettingFragment.ARG_SECTION_NUMBER, i + 1);
					mSettingFragment.setArguments(args);
					}
					fragment = mSettingFragment;
					break;
				case MAKERS_FRAGMENT:
					if(mMakersFragment == null) {
					mMakersFragment = new MakersFragment();
					args.putInt(MakersFragment.ARG_SECTION_NUMBER, i + 1);
					mMakersFragment.setArguments(args);
					}
					fragment = mMakersFragment;
					break;
				case LOGS_FRAGMENT:
					if(mLogsFragment == null) {
						mLogsFragment = new LogsFragment();
						args.putInt(LogsFragment.ARG_SECTION_NUMBER, i + 1);
						mLogsFragment.setArguments(args);
					}
					fragment = mLogsFragment;
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Four pages, matching the four tabs and fragment indices.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case MONITOR_FRAGMENT:
				return getString(R.string.title_section1).toUpperCase();
			case SETTING_FRAGMENT:
				return getString(R.string.title_section2).toUpperCase();
			case MAKERS_FRAGMENT:
				return getString(R.string.title_section3).toUpperCase();
			case LOGS_FRAGMENT:
				return getString(R.string.title_section4).toUpperCase();
			}
			// Any other position has no title.
			return null;
		}
	}
	
	/**
	 * Status display: setStatus draws the bars and lamps from mACC, and the slip button switches
	 * between the ECO and Racing groups.
	 */
	public class MonitorFragment extends Fragment {
		/**
		 * Control-mode codes compared with mACC.getCtrlMode() and with the mode decoded from
		 * status frames.
		 */
		public static final int AUTO_MODE = 0;
		public static final int LAUNCH_MODE = 1;
		public static final int MAINTEN_MODE = 4;
		public static final int NORMAL_MODE = -1;
		public static final String ARG_SECTION_NUMBER = "section_number";
		private LampButton accelLampButton;
		private LampButton brakeLampButton;
		private LampButton clutchLampButton;
		private LampButton neutralLampButton;
		private LampButton lounchLampButton;
		private LampButton modeLampButton;
		
		private SlipButton slipButton;
		private ProgressBar micro_adjustment_bar;
		private ProgressBar clutch_bar;
		private ProgressBar speed_bar;
			 
		/**
		 * Called on connect and disconnect; it needs onCreateView to have run.
		 */
		public void setSlipButtonEndable(boolean isEndable){
			slipButton.IsEnable(isEndable);
		}
		
		/**
		 * Redraws from mACC. The five lamps follow the switch flags, and the position code maps to
		 * a letter, with 3 and 4 both shown as H and any unlisted code as an empty label.
		 */
		public void setStatus(){
	        if (mACC != null) {
	        		micro_adjustment_bar.SetMode(mACC.getCtrlMode());
	        		clutch_bar.SetMode(mACC.getCtrlMode());
	        		speed_bar.SetMode(mACC.getCtrlMode()); 
	        		modeLampButton.SetMode(mACC.getCtrlMode());
	        		
	        		micro_adjustment_bar.SetMode(mACC.getCtrlMode());
	        		clutch_bar.SetMode(mACC.getCtrlMode());
	        		speed_bar.SetMode(mACC.getCtrlMode());
	        		modeLampButton.SetMode(mACC.getCtrlMode());
	        		
		        	accelLampButton.LampSwitch(mACC.isAccelSW());
		        	brakeLampButton.LampSwitch(mACC.isBreakSW());
		        	clutchLampButton.LampSwitch(mACC.isClutchSW());
		        	neutralLampButton.LampSwitch(mACC.isNeutralSw());
		        	lounchLampButton.LampSwitch(mACC.isSlopeSW());
		        	String code;
		        	switch (mACC.getNowPositionCode()) {
		        	case 0:
		        		code="N";
		        		break;
		        	case 1:
		        		code="L";
		        		break;
		        	case 2:
		        		code="C";
		        		break;
		        	case 3:
		        		code="H";
		        		break;
		        	case 4:
		        		code="H";
		        		break;
		        	case 6:
		        		code="D";
		        		break;
		        	default:
		        		code="";
		        		break;
		        	}
		        	clutch_bar.SetProgress(mACC.getNowPositionValue(),mACC.getTargetPositionValue(),mACC.getNowGainValue(),code);
		        	String adjStr;
		        	// The adjustment is shown relative to 500: 770 gives "+270", 480 gives "-20",
		        	// and 500 gives "0"; the bar gets the same offset.
		        	if(mACC.getSposAdjust()-500>0){
		        		adjStr="+"+(mACC.getSposAdjust()-500);
			        }else if(mACC.getSposAdjust()-500<0){
			        	adjStr=String.valueOf(mACC.getSposAdjust()-500);
		        	}else{
		        		adjStr="0";
		        	}
		        	micro_adjustment_bar.SetProgress(mACC.getSposAdjust()-500,mACC.getSposAdjust()-500,adjStr);
		        	// Engine rpm and the rev limit are divided by 10, the unit of the speed bar's
		        	// points.
		        	speed_bar.SetProgress(mACC.getEnginePRM()/10,mACC.getSpeedRPM(),String.valueOf(mACC.getEnginePRM()/10),Math.round(mACC.getRevXPRM()/10));
		        	// The mode lamp is lit in auto, launch and maintenance modes.
		        	if(mACC.getCtrlMode() == AUTO_MODE||mACC.getCtrlMode() == LAUNCH_MODE||mACC.getCtrlMode() == MAINTEN_MODE){
		        		modeLampButton.LampSwitch(true);
		        	}else{
		        		modeLampButton.LampSwitch(false);
		        	}
	        }
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Builds a fixed tuning scale from -50 to +50, sizes each control by mProportion and
			// wires the slip button; ResetBaseParam and setStatus then draw from mACC.
			View view = inflater.inflate(R.layout.monitor_view, container, false);
			List<Object> workList;
			workList = new ArrayList<Object>();
			workList.add(new PosPoint("MAX","",50,false,false));
			workList.add(new PosPoint("0","",0,false,false));
			workList.add(new PosPoint("MIN","",-50,false,false));
			micro_adjustment_bar = (ProgressBar)view.findViewById(R.id.micro_adjustment_bar);
			micro_adjustment_bar.Init(85*mProportion,490*mProportion, "Tuning",0.3f,1.2f,2,false,workList);
			clutch_bar = (ProgressBar)view.findViewById(R.id.clutch_bar);
			speed_bar = (ProgressBar)view.findViewById(R.id.speed_bar);
			float fSize_H=60*mProportion;
			accelLampButton =  (LampButton) view.findViewById(R.id.lampButton1);
			accelLampButton.Init(fSize_H,fSize_H, "A",1f, "Accele",1f,NORMAL_MODE);
			brakeLampButton = (LampButton)view.findViewById(R.id.lampButton2);
			brakeLampButton.Init(fSize_H,fSize_H, "B",1f, "Brake",1f,NORMAL_MODE);
			clutchLampButton = (LampButton)view.findViewById(R.id.lampButton3);
			clutchLampButton.Init(fSize_H,fSize_H, "C",1f, "Clutch",1f,NORMAL_MODE);
			neutralLampButton = (LampButton)view.findViewById(R.id.lampButton4);
			neutralLampButton.Init(fSize_H,fSize_H, "N",1f, "Neutral",1f,NORMAL_MODE);
			lounchLampButton = (LampButton)view.findViewById(R.id.lampButton5);
			lounchLampButton.Init(fSize_H,fSize_H, "L",1f, "Lounch",1f,NORMAL_MODE);
			
			modeLampButton = (LampButton)view.findViewById(R.id.lampButton7);
			modeLampButton.Init(120*mProportion,fSize_H, "AUTO",1f, "Mode",1f,AUTO_MODE);
			slipButton = (SlipButton)view.findViewById(R.id.slipButton);
			slipButton.Init(480*mProportion,100*mProportion,getResources().getText(R.string.text_left).toString(), getResources().getText(R.string.text_right).toString());
	        // Toggling sets the group, resends both areas and relabels the Setting tab's edit
	        // choices to mark the active pair.
	        slipButton.SetOnChangedListener(new OnChangedListener() {
				@Override
				public void OnChanged(boolean isRacing) {
					modeChanged(isRacing);
					((SettingFragment) mSettingFragment).ResetEditName();
				}
	        });
			ResetBaseParam();
			setStatus();
			micro_adjustment_bar.SetProgress(0,0,"0");
			return view;
		}
		
		/**
		 * Both areas are resent so the controller receives the newly active group's Auto and
		 * Lounch contexts.
		 */
		private void modeChanged(boolean isRacing){
    		mIsRacing = isRacing;
    		sendCommand(CMD_WRITE_SETTINGAREA_MAIN);
    		sendCommand(CMD_WRITE_SETTINGAREA_SUB);
    		
    		ResetBaseParam();
		}
		
		/**
		 * Rebuilds the clutch bar's five points S1 to S6 and the engine bar's points, with revs in
		 * tens, from mACC, then redraws the slip button for the current group and connection.
		 */
		public void ResetBaseParam(){
				if (mACC != null) {
						List<Object> workList;
						workList = new ArrayList<Object>();
						workList.add(new PosPoint("S1","",mACC.getS1pos(),false,false));
						workList.add(new PosPoint("S2","Cut",mACC.getS2pos(),false,false));
						workList.add(new PosPoint("S3","Half",mACC.getS3pos(),false,false));
						workList.add(new PosPoint("S5","Drive",mACC.getS5pos(),false,false));
						workList.add(new PosPoint("S6","",mACC.getS6pos(),false,false));
						clutch_bar.Init(135*mProportion,490*mProportion, "Clutch",1f,1f,0,true,workList);
						workList = new ArrayList<Object>();
						workList.add(new PosPoint("0","",0,false,false));
						workList.add(new PosPoint("","Low",mACC.getRevL()/10,false,false));
						workList.add(new PosPoint("","Hi",mACC.getRevH()/10,false,false));
						workList.add(new PosPoint("Break","Break",mACC.getRevB()/10,false,true));
		        		speed_bar.Init(95*mProportion,490*mProportion, "Engine",0.5f,1f,1,false,workList);
				}
				slipButton.reDraw(mIsRacing);
				slipButton.IsEnable(mIsEnable);
		}
	}
	/**
	 * Lists mLogsDataList, newest first; addLog rebuilds its adapter after each entry.
	 */
	public class LogsFragment extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";
		private int scrollY=0;
		private ListView mmLogsList;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View view = inflater.inflate(R.layout.logs_view, container, false);
		    mmLogsList = (ListView) view.findViewById(R.id.logs_listView);
		    // The scroll offset is recorded while dragging so RestoreScrollViewState can return to
		    // it.
		    mmLogsList.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						scrollY=mmLogsList.getScrollY();
					}
					return false;
				}
		    });
		    SpecialAdapter mSchedule = new SpecialAdapter (
		        MainActivity.this,
		        mLogsDataList,
		        R.layout.log_listitem,
		        new String[] {"ItemTitle","ItemText"},
		        new int[] {R.id.ItemTitle,R.id.ItemText}
		    );
		    mmLogsList.setAdapter(mSchedule);
			return view;
		}
		/**
		 * A new adapter over the same list makes the ListView redraw; it needs onCreateView to
		 * have run.
		 */
		public void ResetBaseParam(){
				SpecialAdapter mSchedule = new SpecialAdapter (
			        MainActivity.this,
			        mLogsDataList,
			        R.layout.log_listitem,
			        new String[] {"ItemTitle","ItemText"},
			        new int[] {R.id.ItemTitle,R.id.ItemText}
			    );
			    mmLogsList.setAdapter(mSchedule);
		}
		/**
		 * Posted so the scroll runs after the list's next layout pass.
		 */
		public void RestoreScrollViewState() {
			mmLogsList.post(new Runnable() {
				public void run() {
					mmLogsList.scrollTo(0, scrollY);
				}
			});
		}
	}
	/**
	 * Maker parameters: motor gains, dead zone, poll period, pulse rates and two options, written
	 * into mACC through the shared text watchers.
	 */
	public class MakersFragment extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";
		private EditText motorGain1_Text;
		private EditText motorGain2_Text;
		private EditText motorGain3_Text;
		private EditText motorGain5_Text;
		private EditText motorGain6_Text;
		private EditText deadZoon_Text;
		private EditText speedRPM_Text;
		private EditText readareaperiod_Text;
	    private ItemSelector enginePulseSelector;
	    private ItemSelector vehiclePulseSelector;
		private ScrollView scrollView;
		private int scrollY=0;
		private Button mSaveToDefultBtn;
		private Button mSaveToDefultBtn_2;
		CheckBox cb_AutoReset;
		CheckBox cb_TopBottomFree;
	    private EnginePulseSelectorClick enginepulseClick;
	    private VehiclePulseSelectorClick vehiclepulseClick;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View view = inflater.inflate(R.layout.makers_view, container, false);
			motorGain1_Text = (EditText) view.findViewById(R.id.part1_caption_1_editText);
			motorGain1_Text.setOnEditorActionListener(enterKeylistener);
			// Gains and the dead zone are clamped to 0 to 9999.
			motorGain1_Text.addTextChangedListener(new ParamTextWatcher(motorGain1_Text,9999,0));
		   	motorGain2_Text = (EditText) view.findViewById(R.id.part1_caption_2_editText);
		   	motorGain2_Text.setOnEditorActionListener(enterKeylistener);
		   	motorGain2_Text.addTextChangedListener(new ParamTextWatcher(motorGain2_Text,9999,0));
		   	motorGain3_Text = (EditText) view.findViewById(R.id.part1_caption_3_editText);
		   	motorGain3_Text.setOnEditorActionListener(enterKeylistener);
		   	motorGain3_Text.addTextChangedListener(new ParamTextWatcher(motorGain3_Text,9999,0));
		   	motorGain5_Text = (EditText) view.findViewById(R.id.part1_caption_4_editText);
		   	motorGain5_Text.setOnEditorActionListener(enterKeylistener);
		   	motorGain5_Text.addTextChangedListener(new ParamTextWatcher(motorGain5_Text,9999,0));
		   	motorGain6_Text = (EditText) view.findViewById(R.id.part1_caption_5_editText);
		   	motorGain6_Text.setOnEditorActionListener(enterKeylistener);
		   	motorGain6_Text.addTextChangedListener(new ParamTextWatcher(motorGain6_Text,9999,0));
		   	deadZoon_Text = (EditText) view.findViewById(R.id.part1_DeadZoon_caption_editText);
		   	deadZoon_Text.setOnEditorActionListener(enterKeylistener);
		   	deadZoon_Text.addTextChangedListener(new ParamTextWatcher(deadZoon_Text,9999,0));
		   	readareaperiod_Text = (EditText) view.findViewById(R.id.readareaperiod_editText);
		   	readareaperiod_Text.setOnEditorActionListener(enterKeylistener);
		   	// The poll period's minimum of 1 keeps the Timer period positive, as Timer.schedule
		   	// rejects a period of 0.
		   	readareaperiod_Text.addTextChangedListener(new ReadareaPeriodWatcher(readareaperiod_Text,9999,1));
			enginePulseSelector = (ItemSelector)view.findViewById(R.id.enginePulseSelector);
			enginePulseSelector.Init(80*mProportion, 60*mProportion, 70*mProportion,true);
			enginePulseSelector.SetOnSelectedListener(new OnSelectedClickedListener() {
				@Override
				public void OnClick() {
					showEnginePulse();
				}
	        });
			enginePulseSelector.SetSelectedItem(mEngineSpeedRateSelected,
					mEnginePulse[mEngineSpeedRateSelected]);
			vehiclePulseSelector = (ItemSelector)view.findViewById(R.id.vehiclePulseSelector);
			vehiclePulseSelector.Init(80*mProportion, 60*mProportion, 70*mProportion,true);
			vehiclePulseSelector.SetOnSelectedListener(new OnSelectedClickedListener() {
				@Override
				public void OnClick() {
					showVehiclePulse();
				}
	        });
			vehiclePulseSelector.SetSelectedItem(mVhicleSpeedRateSelected,
					mVehiclePulse[mVhicleSpeedRateSelected]);
			// One listener per dialog, created with index 0; it keeps the last tapped item between
			// dialogs, and the OK button applies that stored index.
			enginepulseClick=new EnginePulseSelectorClick(0);
			vehiclepulseClick=new VehiclePulseSelectorClick(0);
			scrollView = (ScrollView) view.findViewById(R.id.scrollView);
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						scrollY=scrollView.getScrollY();
					}
					return false;
				}
		    });
			cb_AutoReset=(CheckBox)view.findViewById(R.id.cb_AutoReset);
			// Auto reset decides whether the Setting save button also sends a position reset.
			cb_AutoReset.setChecked(mIsAutoReset);
			cb_AutoReset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					mIsAutoReset=isChecked;
				}
				
			});
			cb_TopBottomFree=(CheckBox)view.findViewById(R.id.cb_TopBottomFree);
			cb_TopBottomFree.setChecked(mIsTopBottomFree);
			cb_TopBottomFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Changing top/bottom free rebuilds the position bar with the new flag on S1
					// and S6.
					mIsTopBottomFree=isChecked;
					ResetBaseParamAll();
				}
				
			});
			mSaveToDefultBtn = (Button) view.findViewById(R.id.button_save);
			mSaveToDefultBtn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			   		showSaveToDefultConfirm();
			    }
			});
			// The vehicle speed field has no watcher; ResetBaseParam only fills it from mACC.
			speedRPM_Text = (EditText) view.findViewById(R.id.vehiclespeed_editText);
			ResetBaseParam();
			return view;
		}
				
		public void ClearFocus(){
			motorGain1_Text.clearFocus();
			motorGain2_Text.clearFocus();
			motorGain3_Text.clearFocus();
			motorGain5_Text.clearFocus();
			motorGain6_Text.clearFocus();
			deadZoon_Text.clearFocus();
			readareaperiod_Text.clearFocus();
		}
		/**
		 * Refills every field with mIsFileLoaded set, so the watchers return at once and nothing
		 * is written back or sent.
		 */
		public void ResetBaseParam(){
			mIsFileLoaded=true;
			motorGain1_Text.setText(String.valueOf(mACC.getMotorGain1()));
			motorGain2_Text.setText(String.valueOf(mACC.getMotorGain2()));
			motorGain3_Text.setText(String.valueOf(mACC.getMotorGain3()));
			motorGain5_Text.setText(String.valueOf(mACC.getMotorGain5()));
			motorGain6_Text.setText(String.valueOf(mACC.getMotorGain6()));
			deadZoon_Text.setText(String.valueOf(mACC.getMotorDeadZone()));
			speedRPM_Text.setText(String.valueOf(mACC.getSpeedRPM()));
			readareaperiod_Text.setText(String.valueOf(mReadAreaPeriod));
			enginePulseSelector.SetSelectedItem(mEngineSpeedRateSelected, mEnginePulse[mEngineSpeedRateSelected]);
			vehiclePulseSelector.SetSelectedItem(mVhicleSpeedRateSelected, mVehiclePulse[mVhicleSpeedRateSelected]);
			mIsFileLoaded=false;
		}
		public void RestoreScrollViewState() {
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.scrollTo(0, scrollY);
				}
			});
		}
		/**
		 * Opens the rate list with the selector's current item checked; a negative index falls
		 * back to 0.
		 */
		private void showEnginePulse(){
			int idx=enginePulseSelector.GetSelectedItem();
			if(idx<0)idx=0;
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("EngineSpeed Rate Setting");	 
			builder.setSingleChoiceItems(mEnginePulse,idx,enginepulseClick);
			builder.setPositiveButton("OK",enginepulseClick);  
			builder.show();
		}
		private class EnginePulseSelectorClick implements DialogInterface.OnClickListener {
			private int index;
			public EnginePulseSelectorClick(int index){
				this.index=index;
			}
			/**
			 * A non-negative which is a list tap and is stored; the positive button, a negative
			 * constant, applies the stored index.
			 */
			public void onClick(DialogInterface dialog, int which) {
				if(which>=0){
					index=which;
				}else{
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// A new engine rate changes how rpm is derived, so the engine rpm is
						// recomputed and the monitor redrawn before both areas are resent.
						enginePulseSelector.SetSelectedItem(index, mEnginePulse[index]);
						mEngineSpeedRateSelected=index;
						mACC.resetEnginePRM(getEnginePaluseCalParam());
						((MonitorFragment)mMonitorFragment).setStatus();
						sendCommand(CMD_WRITE_SETTINGAREA_MAIN);
						sendCommand(CMD_WRITE_SETTINGAREA_SUB);
						break;
					}
				}
			}
		}
		private void showVehiclePulse(){
			int idx=vehiclePulseSelector.GetSelectedItem();
			if(idx<0)idx=0;
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("VehicleSpeed Rate Setting");	 
			builder.setSingleChoiceItems(mVehiclePulse,idx,vehiclepulseClick);
			builder.setPositiveButton("OK",vehiclepulseClick);  
			builder.show();
		}
		private class VehiclePulseSelectorClick implements DialogInterface.OnClickListener {
			private int index;
			public VehiclePulseSelectorClick(int index){
				this.index=index;
			}
			public void onClick(DialogInterface dialog, int which) {
				if(which>=0){
					index=which;
				}else{
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// The vehicle rate is stored and both areas are resent; no monitor value
						// is recomputed here.
						vehiclePulseSelector.SetSelectedItem(index, mVehiclePulse[index]);
						mVhicleSpeedRateSelected=index;
						sendCommand(CMD_WRITE_SETTINGAREA_MAIN);
						sendCommand(CMD_WRITE_SETTINGAREA_SUB);
						break;
					}
				}
			}
		}
		/**
		 * OK requests both setting areas; the replies reach mHandler, which rewrites the default
		 * file and any missing user files from them.
		 */
		private void showSaveToDefultConfirm(){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	    	builder.setMessage(getResources().getText(R.string.save_to_defult_confirm_text).toString());
	    	builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {      
	    		public void onClick(DialogInterface dialog, int which) {  
	    			getDefultSetting();
	    		}         
				});
	    	builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {      
	    		public void onClick(DialogInterface dialog, int which) {     
	    			return;
	    		}         
				});
	    	builder.show();
		}
	}
	/**
	 * Clutch-position and engine-speed points, motor fields, the user file and the edited context.
	 * Picking a point on either bar binds the shared seekbar to it, and moving the seekbar changes
	 * the point, mACC and the controller.
	 */
	public class SettingFragment extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";
		
		/**
		 * The bar whose point the seekbar now moves; null until a point is picked.
		 */
		private PointSettingBar mCurrentPsBar;
		
		private ScrollView scrollView;
		private PointSettingBar posSettingBar;
		private PointSettingBar spdSettingBar;
	    private ItemSelector editSelector;
	    private ItemSelector fileSelector;
		private EditText motorSpeedPressText;
		private EditText motorSpeedReleseText;
		private EditText refVehicleSpeedText;
		private EditText accelRaizeRateText;
		private EditText motorAccMiddleText;
		private EditText motorAccLowText;
		private Brightseekbar progressBar;
	    private EditSelectorClick esClick;
	    private FileSelectorClick fsClick;
	    private Button mSaveBtn;
	    private String[] mEditName;
	    private CheckBox chkAutoLoad;

		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View view = inflater.inflate(R.layout.setting_view, container, false);
			scrollView = (ScrollView) view.findViewById(R.id.scrollView);
			
			fileSelector = (ItemSelector)view.findViewById(R.id.fileSelector);
			fileSelector.Init(220*mProportion, 60*mProportion, 70*mProportion,false);
			fileSelector.SetOnSelectedListener(new OnSelectedClickedListener() {
				@Override
				public void OnClick() {
					int idx=fileSelector.GetSelectedItem();
					if(idx<0)idx=0;
					showUserFiles(idx);
				}
	        });
			// The file dialog's listener starts at the selected file, so OK without a tap keeps
			// it.
			fileSelector.SetSelectedItem(mUserFileSelected,mUserFilesName[mUserFileSelected]);
			fsClick=new FileSelectorClick(mUserFileSelected);

			posSettingBar = (PointSettingBar)view.findViewById(R.id.posSettingBar);
			spdSettingBar = (PointSettingBar)view.findViewById(R.id.spdSettingBar);
			motorSpeedPressText = (EditText)view.findViewById(R.id.motorSpeedPressText);
			motorSpeedReleseText = (EditText)view.findViewById(R.id.motorSpeedReleseText);
			refVehicleSpeedText = (EditText)view.findViewById(R.id.refVehicleSpeedText);
			accelRaizeRateText = (EditText)view.findViewById(R.id.accelRaizeRateText);
			motorAccMiddleText = (EditText)view.findViewById(R.id.motorAccMiddleText);
			motorAccLowText = (EditText)view.findViewById(R.id.motorAccLowText);
			
			posSettingBar.SetOnPointSelected(new pointSelected());
			spdSettingBar.SetOnPointSelected(new pointSelected());
			progressBar = (Brightseekbar)view.findViewById(R.id.brightseekbar1);
			progressBar.Init(65*mProportion, 430*mProportion, -20,10);
			progressBar.SetScroll(scrollView);
			progressBar.SetOnProgressChangedListener(new progresschangedListener());
			
			ResetEditName();
			
			editSelector = (ItemSelector)view.findViewById(R.id.editSelector);
			editSelector.Init(220*mProportion, 60*mProportion, 70*mProportion,false);
			editSelector.SetOnSelectedListener(new OnSelectedClickedListener() {
				@Override
				public void OnClick() {
					int idx=editSelector.GetSelectedItem();
					if(idx<0)idx=0;
					showEditTarget(idx);
				}
	        });
			// Limits: accel middle, accel low and reference speed 0 to 100; motor press and
			// release speeds 0 to 500; accel raise rate 0 to 1000.
			motorAccMiddleText.addTextChangedListener(new ParamTextWatcher(motorAccMiddleText,100,0));
			motorAccMiddleText.setOnEditorActionListener(enterKeylistener);
			motorAccLowText.addTextChangedListener(new ParamTextWatcher(motorAccLowText,100,0));
			motorAccLowText.setOnEditorActionListener(enterKeylistener);
			motorSpeedPressText.addTextChangedListener(new ParamTextWatcher(motorSpeedPressText,500,0));
			motorSpeedPressText.setOnEditorActionListener(enterKeylistener);
			motorSpeedReleseText.addTextChangedListener(new ParamTextWatcher(motorSpeedReleseText,500,0));
			motorSpeedReleseText.setOnEditorActionListener(enterKeylistener);
			refVehicleSpeedText.addTextChangedListener(new ParamTextWatcher(refVehicleSpeedText,100,0));
			refVehicleSpeedText.setOnEditorActionListener(enterKeylistener);
			accelRaizeRateText.addTextChangedListener(new ParamTextWatcher(accelRaizeRateText,1000,0));
			accelRaizeRateText.setOnEditorActionListener(enterKeylistener);
			editSelector.SetSelectedItem(mEditTargetSelected, mEditName[mEditTargetSelected]);
			esClick=new EditSelectorClick(mEditTargetSelected);
			mSaveBtn = (Button) view.findViewById(R.id.button_save);
			mSaveBtn.setOnClickListener(new SaveButtonListener());
			chkAutoLoad=(CheckBox)view.findViewById(R.id.chk_autoload);
			ResetBaseParam();
			return view;
		}
		public void LightDown(){
			if(progressBar!=null)progressBar.LightDown();
		}
		/**
		 * Enabled only while connected; mHandler calls this on connect and disconnect.
		 */
		public void setSaveBtnEnable(boolean isEnable){
			mSaveBtn.setEnabled(isEnable);
		}
		
		public void ClearFocus(){
			motorSpeedPressText.clearFocus();
			motorSpeedReleseText.clearFocus();
			refVehicleSpeedText.clearFocus();
			accelRaizeRateText.clearFocus();
			motorAccMiddleText.clearFocus();
			motorAccLowText.clearFocus();
		}
		private class SaveButtonListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// Area writes and the flash write are sent only in ECO mode. The order is kept so
				// the flash write follows both area writes. The position reset and the file save happen
				// in either mode.
				if(!mIsRacing){
					sendCommand(CMD_WRITE_SETTINGAREA_MAIN);
					sendCommand(CMD_WRITE_SETTINGAREA_SUB);
					sendCommand(CMD_WRITE_TO_FLASH);
				}
				if(mIsAutoReset) sendCommand(CMD_POSITION_RESET);
				saveUserSetting(mUserFileSelected);
			}
		}
		/**
		 * Marks the active group's two contexts with "(*)" and relabels the edit selector's
		 * current item with the new text.
		 */
		public void ResetEditName(){
			if(!mIsRacing){
				mEditName=new String[]{"ECO-Auto(*)","ECO-Lounch(*)","Racing-Auto","Racing-Lounch"};
			}else{
				mEditName=new String[]{"ECO-Auto","ECO-Lounch","Racing-Auto(*)","Racing-Lounch(*)"};
			}
			if(editSelector!=null){
				int idx=editSelector.GetSelectedItem();
				editSelector.SetSelectedItem(idx,mEditName[idx]);
			}
		}

		/**
		 * Refills the bars and fields from mACC with mIsFileLoaded set, so watchers do not echo
		 * the values back. S1 and S6 take mIsTopBottomFree as their flag while S2 to S5 pass true;
		 * the speed bar starts with a fixed 0 point and shows revs in tens, e.g. RevL 1500 as 150.
		 */
		public void ResetBaseParam() {
			mIsFileLoaded = true;
			if (mACC != null) {
				List<Object> workList;
				workList = new ArrayList<Object>();
				workList.add(new PosPoint("S1", "Limit", mACC.getS1pos(), mIsTopBottomFree, false));
				workList.add(new PosPoint("S2", "Cut", mACC.getS2pos(), true, false));
				workList.add(new PosPoint("S3", "Half", mACC.getS3pos(), true, false));
				workList.add(new PosPoint("S5", "Drive", mACC.getS5pos(), true, false));
				workList.add(new PosPoint("S6", "Limit", mACC.getS6pos(), mIsTopBottomFree, false));
				posSettingBar.Init(125 * mProportion, 470 * mProportion, "Clutch", true, 2, 0, 999, workList);
				workList = new ArrayList<Object>();
				workList.add(new PosPoint("O", "O", 0, false, false));
				workList.add(new PosPoint("Low", "Low", mACC.getRevL() / 10, true, false));
				workList.add(new PosPoint("Hi", "Hi", mACC.getRevH() / 10, true, false));
				workList.add(new PosPoint("Brake", "Brake", mACC.getRevB() / 10, true, true));
				spdSettingBar.Init(120 * mProportion, 470 * mProportion, "Engine x10rpm", false, 2, 0, 999, workList);
				motorSpeedPressText.setText(String.valueOf(mACC.getMotorSpeedPress()));
				motorSpeedReleseText.setText(String.valueOf(mACC.getMotorSpeedRelese()));
				refVehicleSpeedText.setText(String.valueOf(mACC.getRefVehicleSpeed()));
				accelRaizeRateText.setText(String.valueOf(mACC.getAccelRaizeRate()));
				motorAccMiddleText.setText(String.valueOf(mACC.getMotorAccMiddle()));
				motorAccLowText.setText(String.valueOf(mACC.getMotorAccLow()));
				mSaveBtn.setEnabled(mIsEnable);
				mIsFileLoaded = false;
			}
		}
		public String getEditName(int index){
			return mEditName[index];
		}
		/**
		 * Picking a point clears the selection on the other bar, passes +5 for the speed bar or -5
		 * for the position bar to SetPace, and loads the point's value into the seekbar; in
		 * maintenance mode a position pick also sends the set-position command.
		 */
		private class pointSelected implements OnPointSelectedListener{

			@Override
			public void OnSelected(PointSettingBar psBar, int progress) {
				if(psBar.getId()==R.id.spdSettingBar){
					posSettingBar.SelectClear();
					progressBar.SetPace(5);
				}else{
					spdSettingBar.SelectClear();
					progressBar.SetPace(-5);
					if(mACC.getCtrlMode()==MonitorFragment.MAINTEN_MODE) sendCommand(CMD_SPOS_ORDER);
				}
				mCurrentPsBar=psBar;
				progressBar.SetProgress(progress);
			}
			
		}
		/**
		 * Each seekbar move updates the bound point, copies all fields into mACC, redraws the
		 * monitor bars and writes the edited area to the controller.
		 */
		private class progresschangedListener implements OnProgressChangedListener{

			@Override
			public void OnChanged(int progress) {
				if(mCurrentPsBar!=null){
					mCurrentPsBar.SetProgress(progress);
						setACContext();
						((MonitorFragment)mMonitorFragment).ResetBaseParam();
						writeAreaCMD(true);
				}
			}
		}

		/**
		 * One dialog for all file actions: list taps choose, OK selects, and Rename and Factory
		 * Reset act on the tapped file and come back to this list.
		 */
		private void showUserFiles(int idx){
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	    	builder.setTitle("Operation mode selection");	 
	    	builder.setSingleChoiceItems(mUserFilesName,idx,fsClick);
	    	builder.setPositiveButton("OK",fsClick);
	 
	    	builder.setNeutralButton("Rename",fsClick);  
	    	builder.setNegativeButton("Factory Reset",fsClick);  
	 
	    	builder.show();
		}
		private class FileSelectorClick implements DialogInterface.OnClickListener {
			private int index;
			public FileSelectorClick(int index){
				this.index=index;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Taps on the list only store the index; the buttons act on it.
				if(which>=0){
					index=which;
				}else{
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						fileSelector.SetSelectedItem(index, mUserFilesName[index]);
						// The choice is persisted at once. With auto-load checked the file
						// replaces the four contexts and is pushed to the controller; otherwise
						// only the selection changes, so a later Save writes the current contexts
						// into the newly chosen file.
						mUserFileSelected=index;
						saveProperties();
						if(chkAutoLoad.isChecked()){
							readUserSetting(mUserFileSelected);
							ResetBaseParamAll();
							sendCommand(CMD_WRITE_SETTINGAREA_MAIN);
							sendCommand(CMD_WRITE_SETTINGAREA_SUB);
						}
						Toast.makeText(MainActivity.this, index+":"+mUserFilesName[index], Toast.LENGTH_LONG).show();
						break;
					case DialogInterface.BUTTON_NEUTRAL:
				    	// Rename opens an editor prefilled with the current name; its buttons and
				    	// a cancel all return to the file list.
				    	View renameView=LayoutInflater.from(MainActivity.this)
				    			.inflate(R.layout.rename_dialog, null);
						RenameDialogClick renameClick=new RenameDialogClick(index);
				    	EditText edit=(EditText)renameView.findViewById(R.id.filename_edit);
						edit.setText(mUserFilesName[index]);
				    	edit.setSelection(edit.getText().length());
				    	renameClick.setEditText(edit);
				    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				    	builder.setView(renameView);
				    	builder.setPositiveButton("OK",renameClick);
				    	builder.setNegativeButton("Cancel",renameClick);
				    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {  
				            public void onCancel(DialogInterface dialog)   
				            {  
				            	showUserFiles(index);
				            }  
				        });  
				    	builder.show();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
				    	// Factory Reset asks first; confirming restores the file from the default
				    	// file.
				    	InitUserSettingDialogClick initClick=new InitUserSettingDialogClick(index);
				    	AlertDialog.Builder builder_del = new AlertDialog.Builder(MainActivity.this);
				    	builder_del.setMessage(getResources().getText(R.string.userSetting_init_confirm_text_1).toString());
				    	builder_del.setPositiveButton("OK",initClick);      
				    	builder_del.setNegativeButton("Cancel",initClick);      
				    	builder_del.setOnCancelListener(new DialogInterface.OnCancelListener() {  
				            public void onCancel(DialogInterface dialog)   
				            {  
				            	showUserFiles(index);
				            }  
				        });  
				    	builder_del.show();
						break;
				    	}
				}
			}
		}
		private class RenameDialogClick implements DialogInterface.OnClickListener {
			private int index;
			private EditText editText;
			public RenameDialogClick(int index){
				this.index=index;
			}
			public void setEditText(EditText edit){
				editText=edit;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// The new name is saved into the file through saveUserSetting, which writes
					// the contexts from getXML along with it.
					mUserFilesName[index]=editText.getText().toString();
					if(index==mUserFileSelected){
						fileSelector.SetSelectedItem(mUserFileSelected, mUserFilesName[mUserFileSelected]);
					}
					saveUserSetting(index);
					showUserFiles(index);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					showUserFiles(index);
				    break;
				}
			}
		}
		private class InitUserSettingDialogClick implements DialogInterface.OnClickListener {
			private int index;
			public InitUserSettingDialogClick(int index){
				this.index=index;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// readDefultSetting overwrites the user file from the default file; if it is
					// the selected one it is re-read, shown and sent to the controller.
					readDefultSetting(index);
					if(mUserFileSelected==index){
						readUserSetting(mUserFileSelected);
						fileSelector.SetSelectedItem(mUserFileSelected, mUserFilesName[mUserFileSelected]);
						ResetBaseParamAll();
						sendCommand(CMD_WRITE_SETTINGAREA_MAIN);
						sendCommand(CMD_WRITE_SETTINGAREA_SUB);
					}
					showUserFiles(index);
				    break;
				case DialogInterface.BUTTON_NEGATIVE:
					showUserFiles(index);
					break;
				}
			}
		}
		private void showEditTarget(int idx){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	    	builder.setTitle("Edit Object Changes");	 
	    	builder.setSingleChoiceItems(mEditName,idx,esClick);
	    	builder.setPositiveButton("OK",esClick);  
	    	builder.show();
		}
		private class EditSelectorClick implements DialogInterface.OnClickListener {
			private int index;
			public EditSelectorClick(int index){
				this.index=index;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which>=0){
					index=which;
				}else{
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						editSelector.SetSelectedItem(index, mEditName[index]);
						// With auto-load, mACC switches to the chosen context and the fields show
						// it. Without it, the chosen context's GetValueFromACContext is given
						// mACC, and mACC keeps pointing at the previously edited context.
						mEditTargetSelected=index;
						
						if(chkAutoLoad.isChecked()){
							setmACC();
							ResetBaseParamAll();
						}else{
							switch (mEditTargetSelected) {
								case 0:
									mACC_ECO_Auto.GetValueFromACContext(mACC);
									break;
								case 1:
									mACC_ECO_Lounch.GetValueFromACContext(mACC);
									break;
								case 2:
									mACC_Racing_Auto.GetValueFromACContext(mACC);
									break;
								case 3:
									mACC_Racing_Lounch.GetValueFromACContext(mACC);
									break;
							}
						}
						break;
					}
				}
			}
		};
	}
}
