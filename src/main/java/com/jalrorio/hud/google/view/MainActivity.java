/*
 * Runs the app's main screen. On creation it sets global protocol flags, restores saved settings
 * into a shared HudSession and binds the background service. It then wires the map, the two
 * sliding menus, the search and route panel, the settings tabs and the turn and speed views to
 * listener objects built with this activity. Route results in the session drive the route buttons,
 * summary text, polylines and markers, while navigation updates arrive as NavigationState and
 * RenderSettings objects through updateNavigationState and updateTurnDisplay. Preferences go out
 * by saving to storage and posting them to the handler, and HUD commands reach the service through
 * serviceMessenger; the show-dialog methods and dismissProgressDialog share one rule, setting and
 * clearing the window's not-touchable flag.
 */
package com.jalrorio.hud.google.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.hud.common.lib.maps.CameraChangeCallback;
import com.hud.common.lib.maps.CameraUpdates;
import com.hud.common.lib.maps.LocationChangeCallback;
import com.hud.common.lib.maps.MapController;
import com.hud.common.lib.maps.MapEventCallback;
import com.hud.common.lib.maps.model.CameraBuilder;
import com.hud.common.lib.maps.model.GeoPoint;
import com.hud.common.lib.maps.model.MapMarker;
import com.hud.common.lib.maps.model.MarkerIcons;
import com.hud.common.lib.maps.model.MarkerSettings;
import com.hud.common.lib.maps.model.RouteLine;
import com.hud.common.lib.maps.model.RouteLineSettings;
import com.hud.util.HudUtil;
import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.bluetooth.HudConnection;
import com.jalrorio.hud.google.model.HudPreferences;
import com.jalrorio.hud.google.model.HudProtocol;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.model.NavigationState;
import com.jalrorio.hud.google.model.RenderSettings;
import com.jalrorio.hud.google.model.RouteResult;
import com.jalrorio.hud.google.service._Service;
import com.jalrorio.hud.google.update.VersionChecker;
import com.urqa.clientinterface.URQAController;

import java.util.ArrayList;
import java.util.List;


/**
 * 프로그램의 시작점 이 클래스는 액티비티로서 프로그램 시작시 가장 먼저 생성된다. UI이벤트 처리 The entry
 * point of the program. This class is created when program started. This class
 * processes UI events.
 * 
 */
public class MainActivity extends Activity {

	/**
	 * Asset paths for the two typefaces. onCreate reads them once per process and caches the
	 * results in the static fields below.
	 */
	private static String nameFontRegularPath = "fonts/NanumBarunGothic.ttf.mp3"; // 기본
																					// 폰트
	private static String nameFontBoldPath = "fonts/NanumGothicExtraBold.ttf.mp3"; // 볼드
																					// 폰트
	private static Typeface fontRegular = null;
	private static Typeface fontBold = null;

	// 메뉴, 컨텐츠가 보여지는 부분의 view(mainView)
	public static boolean leftMenuOpen = false;
	/**
	 * Both menu flags are static, so they belong to the class rather than to one activity instance
	 * and keep their value if the activity is recreated in the same process. toggleLeftMenu and
	 * toggleRightMenu flip them, and onKeyDown reads them to decide what Back closes first.
	 */
	private static boolean rightMenuOpen = false;

	/**
	 * Must be non-null when sendHudMessage runs, because that method sends through it without a
	 * check. onDestroy sets it to null.
	 */
	Messenger serviceMessenger;
	/**
	 * Taken from the map fragment in onCreate. The marker and camera helpers check it for null
	 * because onDestroy clears it while callbacks may still arrive.
	 */
	MapController mapController;
	private ProgressDialog progressDialog; // 공유 프로그레스 다이얼로그, processing 등에 사용
	/**
	 * Fetched again on every resume, just before the GPS provider check.
	 */
	private LocationManager locationManager; // gps의 현재 상태를 체크
	/**
	 * Replaced on every resume. The previous instance gets cancelCheck before the new one starts.
	 */
	private VersionChecker versionChecker;
	/**
	 * Route lines currently on the map, stored as RouteLine elements in a raw list and cast when
	 * read. Null means no lines are tracked. clearRoutePolylines and drawRoutePolyline remove each
	 * line from the map before dropping the list.
	 */
	private List routePolylines;
	/**
	 * MapMarker references for waypoint pins, rebuilt by drawWaypointMarkers. Emptying this list
	 * drops only the references; the pins leave the map through mapController.clear() in
	 * clearMapOverlays.
	 */
	private ArrayList waypointMarkers;
	private ProgressBar progressBar;
	private WifiManager wifiManager; // wifi 매니저
	private boolean wifiWasEnabled;
	private DisplayMetrics displayMetrics;
	private LinearLayout slidingPanel;
	private LinearLayout leftMenuPanel;
	private RelativeLayout rightMenuPanel;
	private FrameLayout.LayoutParams slidingPanelParams;
	private FrameLayout.LayoutParams leftMenuParams;
	private FrameLayout.LayoutParams rightMenuParams;
	/**
	 * Display width in pixels, read once in onCreate. The three panels are sized to it, and
	 * toggleLeftMenu and toggleRightMenu pass it to the slide-out animation.
	 */
	private int screenWidth;

	// main menu 버튼들
	private ImageButton mainMenuSearch; // 검색 버튼
	private ImageButton mainMenuPreference; // 설정 버튼
	private ImageButton mainMenuHistory; // 히스토리 버튼
	private ImageButton mainMenuHistoryHome; // 히스토리 홈 등록 버튼
	private ImageButton mainMenuHistoryCompany; // 히스토리 회사 등록 버튼
	public ImageButton mainMenuStart; // 주행 시작 버튼
	public ImageButton mainMenuDrivingCancel; // 주행 취소 버튼
	public RelativeLayout mainMenuRoute1; // 루트 1 버튼
	public RelativeLayout mainMenuRoute2; // 루트 2 버튼
	public RelativeLayout mainMenuRoute3; // 루트 3 버튼
	private RelativeLayout mainMenuStartBg; // 주행 시작 바탕 버튼
	private ImageButton mainMenuRoute1Img; // 루트 1 이미지 버튼
	private ImageButton mainMenuRoute2Img; // 루트 2 이미지 버튼
	private ImageButton mainMenuRoute3Img; // 루트 3 이미지 버튼

	private ImageView gpsStateOn, gpsStateOff; // gps 상태 표시
	ToggleButton locationLockButton;

	// searchResult
	AutoCompleteTextView searchEdit;
	private ImageButton searchCancelButton; // searchResult 취소 버튼
	private ImageButton searchButton; // searchResult 검색 버튼
	private ImageButton searchClearAllButton; // searchResult 모두 지우기 버튼
	private Button startDrivingButton; // searchResult 주행 시작 버튼
	private Button startSimulationButton; // searchResult 시뮬레이션 주행 버튼
	private CheckBox avoidHighwayCheckBox; // searchResult avoidHighway 체크박스
	private CheckBox avoidTollsCheckBox; // searchResult avoidTolls 체크박스

	TextView originText;
	TextView destinationText;
	TextView waypoint1Text;
	TextView waypoint2Text;

	// 타이틀
	private TextView originTitleText;
	private TextView destinationTitleText;
	private TextView waypoint1TitleText;
	private TextView waypoint2TitleText;

	// preference
	private TextView versionText; // 설정 > 버전
	private ImageButton hudSearchButton;
	private CheckBox useTtsCheckBox;
	private CheckBox smsToSpeechCheckBox;
	private CheckBox brightAutoCheckBox;
	private SeekBar brightDaytimeSeekBar;
	private SeekBar brightNightSeekBar;
	private RadioButton metricRadio;
	private RadioButton imperialRadio;
	private ArrayAdapter ttsLanguageAdapter;
	private SeekBar brightDaytimeImercurySeekBar;
	private SeekBar brightNightImercurySeekBar;
	private CheckBox brightAutoImercuryCheckBox;
	private CheckBox brightAutoSensorImercuryCheckBox;
	/**
	 * Its selected position is the stored ttsLanguage index, and HudUtil.languageCode maps the
	 * same index to a tag. The order of the tts_language array must therefore match the indexes
	 * kept in preferences.
	 */
	public Spinner languageSpinner;

	// 슬라이딩 드로어
	private SlidingDrawer routeSlidingDrawer;
	/**
	 * updateRouteButtons recolours its background when at least one route is available.
	 */
	LinearLayout routeInformationCenter;
	private TextView distanceText;
	private TextView durationText;
	private TextView summaryText;

	// 속도 단위
	private ImageView speedTailKm;
	private ImageView speedTailMile;

	/**
	 * Each digit position has a layout holding ten image views, one per digit. showSpeedLimit
	 * hides the layout and all ten views, then shows at most one of them.
	 */
	private RelativeLayout hundredsLayout; // 100단위 레이아웃(HUD스타일 속도 출력)
	private RelativeLayout tensLayout; // 10단위 레이아웃(HUD스타일 속도 출력)
	private RelativeLayout onesLayout; // 1단위 레이아웃(HUD스타일 속도 출력)
	private ImageView hundreds0; // hundreds 폰트 숫자 0
	private ImageView hundreds1; // hundreds 폰트 숫자 1
	private ImageView hundreds2; // hundreds 폰트 숫자 2
	private ImageView hundreds3; // hundreds 폰트 숫자 3
	private ImageView hundreds4; // hundreds 폰트 숫자 4
	private ImageView hundreds5; // hundreds 폰트 숫자 5
	private ImageView hundreds6; // hundreds 폰트 숫자 6
	private ImageView hundreds7; // hundreds 폰트 숫자 7
	private ImageView hundreds8; // hundreds 폰트 숫자 8
	private ImageView hundreds9; // hundreds 폰트 숫자 9
	private ImageView tens0; // tens 폰트 숫자 0
	private ImageView tens1; // tens 폰트 숫자 1
	private ImageView tens2; // tens 폰트 숫자 2
	private ImageView tens3; // tens 폰트 숫자 3
	private ImageView tens4; // tens 폰트 숫자 4
	private ImageView tens5; // tens 폰트 숫자 5
	private ImageView tens6; // tens 폰트 숫자 6
	private ImageView tens7; // tens 폰트 숫자 7
	private ImageView tens8; // tens 폰트 숫자 8
	private ImageView tens9; // tens 폰트 숫자 9
	private ImageView ones0; // ones 폰트 숫자 0
	private ImageView ones1; // ones 폰트 숫자 1
	private ImageView ones2; // ones 폰트 숫자 2
	private ImageView ones3; // ones 폰트 숫자 3
	private ImageView ones4; // ones 폰트 숫자 4
	private ImageView ones5; // ones 폰트 숫자 5
	private ImageView ones6; // ones 폰트 숫자 6
	private ImageView ones7; // ones 폰트 숫자 7
	private ImageView ones8; // ones 폰트 숫자 8
	private ImageView ones9; // ones 폰트 숫자 9

	// 좌우 화살표 아이콘
	// 현재
	private RelativeLayout currentTurnLayout;

	/**
	 * Icons for the current maneuver, one per turn kind. updateTurnDisplay hides the whole set and
	 * then shows at most one of them per frame.
	 */
	private ImageView ferryCurrent;
	private ImageView ferryTrainCurrent;
	private ImageView forkLeftCurrent;
	private ImageView forkRightCurrent;
	private ImageView finishCurrent;
	private ImageView keepLeftCurrent;
	private ImageView keepRightCurrent;
	private ImageView mergeCurrent;
	private ImageView rampLeftCurrent;
	private ImageView rampRightCurrent;
	private ImageView roundaboutLeftCurrent;
	private ImageView roundaboutRightCurrent;
	private ImageView roundaboutStraightCurrent;
	private ImageView straightCurrent;
	private ImageView turnLeftCurrent;
	private ImageView turnRightCurrent;
	private ImageView turnSharpLeftCurrent;
	private ImageView turnSharpRightCurrent;
	private ImageView turnSlightLeftCurrent;
	private ImageView turnSlightRightCurrent;
	private ImageView uturnLeftCurrent;
	private ImageView uturnRightCurrent;
	private ImageView waypointCurrent;

	// 다음
	private RelativeLayout nextTurnLayout;

	/**
	 * The same icon set for the maneuver after the current one, chosen by nextTurnCode. This set
	 * has no reverse icon, so a reverse code only hides the block.
	 */
	private ImageView ferryNext;
	private ImageView ferryTrainNext;
	private ImageView forkLeftNext;
	private ImageView forkRightNext;
	private ImageView finishNext;
	private ImageView keepLeftNext;
	private ImageView keepRightNext;
	private ImageView mergeNext;
	private ImageView rampLeftNext;
	private ImageView rampRightNext;
	private ImageView roundaboutLeftNext;
	private ImageView roundaboutRightNext;
	private ImageView roundaboutStraightNext;
	private ImageView straightNext;
	private ImageView turnLeftNext;
	private ImageView turnRightNext;
	private ImageView turnSharpLeftNext;
	private ImageView turnSharpRightNext;
	private ImageView turnSlightLeftNext;
	private ImageView turnSlightRightNext;
	private ImageView uturnLeftNext;
	private ImageView uturnRightNext;
	private ImageView waypointNext;

	// Reverse 추가
	private ImageView reverseIcon;

	// 거리
	// 현재
	private TextView distanceCurrentNumber;
	private TextView distanceCurrentTail;

	// 다음
	private TextView distanceNextNumber;
	private TextView distanceNextTail;

	/**
	 * Created in onCreate as a MessageDispatcher over appData. onResume and
	 * sendPreferencesToService post to it without a null check, so they rely on onCreate having
	 * created it.
	 */
	public Handler handler;
	/**
	 * showHudRegisterDialog resets this to 0 so it matches the first device, which is preselected
	 * in the list.
	 */
	int selectedDialogIndex; // 하드웨어 선택 변수

	// 검색 자동완성
	ArrayAdapter historyAdapter;

	private TabHost tabHost;

	/**
	 * Built in onCreate. Many methods dereference it without a check, and onDestroy calls clearAll
	 * and then nulls it, so it is valid only between those two callbacks.
	 */
	HudSession appData; // 어플의 외부에서 접근할 data

	/**
	 * getDefaultAdapter returns null on a device without Bluetooth, which is why onCreate checks
	 * for null before enabling the adapter.
	 */
	private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();
	/**
	 * onDestroy unbinds only while this is true, and it resets the flag before calling
	 * unbindService.
	 */
	public boolean serviceBound = false;
	public boolean simulationMode = false;
	/**
	 * Marker references are cached so that setStartMarker, setEndMarker and updateCarMarker can
	 * move an existing marker instead of adding another. clearMapOverlays nulls them all when it
	 * clears the map, which makes the next call create a fresh marker.
	 */
	public MapMarker initialLocationMarker = null;
	private MapMarker routeStartMarker = null;
	private MapMarker routeEndMarker = null;
	public MapMarker carMarker = null;
	public MapMarker waypointCarMarker = null;
	float lastBearing = -1.0F;
	public boolean lockedOnLocation = false;
	HistoryDialog historyDialog = null;
	private StartDriveDialog startDriveDialog = null;
	private MarkerClickDialog locationDialog = null;
	public AccessibilityListController accessibilityController = null;
	private String[] ttsLanguages = null;

	/**
	 * These listeners are constructed with this activity while the object itself is being built,
	 * before onCreate runs. Each is attached to the map or to a view only during onCreate.
	 */
	private LocationChangeCallback locationListener = new MapLocationListener(this);
	private CameraChangeCallback mapCameraListener = new MapCameraListener(this); // 맵의 카메라가 바뀌어지는 시점을 체크해서 이벤트를 발생
	private MapEventCallback mapEventListener = new StartCheckListener(this); // 맵의 동작 완료 및 준비 등 이벤트 처리

	// 각각의 이벤트 리스너 생성
	private View.OnClickListener mainMenuClickListener = new MainMenuClickListener(this);
	private View.OnClickListener searchResultClickListener = new SearchResultClickListener(this);
	private CompoundButton.OnCheckedChangeListener optionCheckedListener = new OptionCheckedListener(this);
	private SeekBar.OnSeekBarChangeListener brightnessSeekListener = new BrightnessSeekListener(this);
	private View.OnClickListener preferenceClickListener = new PreferenceClickListener(this);
	private AdapterView.OnItemSelectedListener spinnerSelectListener = new SpinnerSelectListener(this);
	private CompoundButton.OnCheckedChangeListener preferenceCheckedListener = new PreferenceCheckedListener(this);

	/**
	 * 블루투스 및 와이파이 관해
	 */
	private ServiceConnection serviceConnection = new HudServiceConnection(this);

	/**
	 * Opens or closes the left menu by sliding the main panel. Opening hides the right panel,
	 * disables the controls under the fragment's parent and shows ll_empty; closing slides the
	 * panel back and reverses those steps. Both directions use the factor 0.75, while
	 * toggleRightMenu uses -0.75.
	 */
	final void toggleLeftMenu() {
		if (!leftMenuOpen) {
			leftMenuOpen = true;
			// Opening one side hides the other side's panel, so at most one menu panel is visible
			// after the call.
			rightMenuPanel.setVisibility(View.GONE);
			leftMenuPanel.setVisibility(View.VISIBLE);
			new SlideOutAnimation(slidingPanel, screenWidth, "left", 0.75F);

			// While the menu is open, the controls beneath the sliding content are disabled and
			// ll_empty is shown and enabled in their place. Closing the menu hides and disables
			// ll_empty and re-enables the controls.
			setChildrenEnabled((FrameLayout) findViewById(R.id.ll_fragment)
					.getParent(), false);
			findViewById(R.id.ll_empty)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_empty).setEnabled(true);

		} else {
			leftMenuOpen = false;
			new SlideInAnimation(slidingPanel, 0.75F);

			setChildrenEnabled((FrameLayout) findViewById(R.id.ll_fragment)
					.getParent(), true);
			findViewById(R.id.ll_empty)
					.setVisibility(View.GONE);
			findViewById(R.id.ll_empty).setEnabled(false);

		}
	}

	/**
	 * Mirror of toggleLeftMenu for the right panel. Here the slide uses the direction "right" and
	 * the factor -0.75 on the way out and on the way back; the disabling of the content and the
	 * handling of ll_empty are the same.
	 */
	public final void toggleRightMenu() {
		if (!rightMenuOpen) {
			rightMenuOpen = true;
			rightMenuPanel.setVisibility(View.VISIBLE);
			leftMenuPanel.setVisibility(View.GONE);
			// 설정 버튼 누른 후 오른쪽으로 메뉴 슬라이드
			new SlideOutAnimation(slidingPanel, screenWidth, "right", -0.75F);

			setChildrenEnabled((FrameLayout) findViewById(R.id.ll_fragment)
					.getParent(), false);
			findViewById(R.id.ll_empty)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_empty).setEnabled(true);

		} else {
			rightMenuOpen = false;
			new SlideInAnimation(slidingPanel, -0.75F);

			setChildrenEnabled((FrameLayout) findViewById(R.id.ll_fragment)
					.getParent(), true);
			findViewById(R.id.ll_empty)
					.setVisibility(View.GONE);
			findViewById(R.id.ll_empty).setEnabled(false);

		}
	}

	/**
	 * Recursively sets the enabled state of every descendant of v, depth first; v itself is not
	 * changed. A child whose id is but_main_menu_search is skipped together with all of its own
	 * children, so the search button keeps its state while a menu is open.
	 */
	private static void setChildrenEnabled(ViewGroup v, boolean isEnable) {
		int count = v.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = v.getChildAt(i);
			if (child.getId() != R.id.but_main_menu_search) { // 검색 버튼은 상태를 바꾸지 않는다
				child.setEnabled(isEnable);
				if (child instanceof ViewGroup) {
					setChildrenEnabled((ViewGroup) child, isEnable);
				}
			}
		}
	}

	/**
	 * 시작 함수 맵을 초기화하고, 서비스를 바인드한다. 레이아웃 xml 파일을 로드한다.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 스플래시 페이지 인트로 넣기
		Intent splashIntent = new Intent(this, SplashIntro.class);
		// The splash activity is started before any setup. startActivity returns at once, so the
		// rest of onCreate runs while the splash screen is on top.
		startActivity(splashIntent);

		// Compares the Maps key in the manifest metadata with a string resource. Both branches set
		// the same protocol flags except releaseKey, which is false when the two strings match and
		// true otherwise. The Bluetooth, Wi-Fi and camera steps below read these static flags, so
		// they must be set first.
		if (HudUtil.getMetaData(this, "com.google.android.maps.v2.API_KEY").equalsIgnoreCase(getString(R.string.app_Map2Api_KEY))) {

			// Debug Key

			// URQA 초기화
			URQAController.InitializeAndStartSession(getApplicationContext(), getString(R.string.app_urqa_release));
			HudProtocol.debugMode = false;
			HudProtocol.testMode = false;
			HudProtocol.smoothCamera = true;
			HudProtocol.autoEnableBluetooth = true;
			HudProtocol.allowWifi = true;
			HudProtocol.releaseKey = false;
			HudProtocol.notificationsEnabled = true;
			HudProtocol.verboseLog = false;

			HudProtocol.speechEnabled = true;
			HudProtocol.demoMode = false;

		} else {

			// Release Key
			URQAController.InitializeAndStartSession(getApplicationContext(), getString(R.string.app_urqa_release));
			HudProtocol.debugMode = false;
			HudProtocol.testMode = false;
			HudProtocol.smoothCamera = true;
			HudProtocol.autoEnableBluetooth = true;
			HudProtocol.allowWifi = true;
			HudProtocol.releaseKey = true;
			HudProtocol.notificationsEnabled = true;
			HudProtocol.verboseLog = false;
			HudProtocol.speechEnabled = true;
			HudProtocol.demoMode = false;
		}

		// 블루투스 켜기
		if (HudProtocol.autoEnableBluetooth) {
			if (bluetoothAdapter != null) {
				if (!bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.enable();

					// This blocks the UI thread, polling every 100 ms until the adapter reports it
					// is enabled, so the HUD pick below finds the paired devices; a declined or
					// failed enabling ends the wait after 5 seconds, an interrupt at once.
					for (int wait = 0; wait < 50; wait++) {
						if (bluetoothAdapter.isEnabled()) {
							break;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
		}

		// 폰트 셋팅
		if (fontRegular == null) {
			// Typefaces are created only while the static cache is empty, so only the first
			// activity instance in a process reads the assets. The bold face is later applied to
			// the four distance labels.
			fontRegular = Typeface.createFromAsset(getAssets(), nameFontRegularPath);
		}
		if (fontBold == null) {
			fontBold = Typeface.createFromAsset(getAssets(), nameFontBoldPath);
		}

		// Each activity instance builds a fresh session. The block below then copies stored
		// settings into its preferences.
		appData = new HudSession(getApplicationContext());

		// Stored values are read through the HudUtil getters. For integers, -1 is taken as "no
		// stored value": the TTS language then falls back to index 0, and every other integer
		// keeps its HudPreferences default. Each stored list replaces the default only when it is
		// not empty.
		if (appData != null && appData.preferences != null) {

			Context context = getApplicationContext();
			HudPreferences mPreference = appData.preferences;
			mPreference.useTts = HudUtil.getBoolean(context, "APP_TTS");
			int ttsLang = HudUtil.getInt(context, "APP_TTS_LANGUAGE");
			if (ttsLang == -1) {
				mPreference.ttsLanguage = 0;
			} else {
				mPreference.ttsLanguage = ttsLang;
			}

			mPreference.displayIncomingCallNumber = HudUtil.getBoolean(context, "APP_DISPLAY_INCOMING_CALLNUMBER");
			mPreference.displayReceivedSms = HudUtil.getBoolean(context, "APP_DISPLAY_RECEIVED_SMS");
			mPreference.smsToSpeech = HudUtil.getBoolean(context, "APP_SMS_TO_SPEECH");

			mPreference.unitSystemIsMetric = HudUtil.getBoolean(context, "HUD_DISPLAY_UNITSYSTEMS");

			mPreference.brightAuto = HudUtil.getBoolean(context, "HUD_DISPLAY_BRIGHT_AUTO");

			int bl = HudUtil.getInt(context, "HUD_DISPLAY_BRIGHT_DAYTIME");
			if (bl != -1)
				mPreference.brightDaytime = bl;

			bl = HudUtil.getInt(context, "HUD_DISPLAY_BRIGHT_NIGHTTIME");
			if (bl != -1)
				mPreference.brightNight = bl;

			bl = HudUtil.getInt(context, "HUD_DISPLAY_BRIGHT_CURRENT");
			if (bl != -1)
				mPreference.brightCur = bl;

			bl = HudUtil.getInt(context, "APP_TIME_SUNRISE");
			if (bl != -1)
				mPreference.sunriseTime = bl;

			bl = HudUtil.getInt(context, "APP_TIME_SUNSET");
			if (bl != -1)
				mPreference.sunsetTime = bl;

			mPreference.macName = PreferenceManager.getDefaultSharedPreferences(context).getString(
					"HUD_BT_MAC_NAME", "none");
			mPreference.macAddress = PreferenceManager.getDefaultSharedPreferences(context).getString(
					"HUD_BT_MAC_ADDRESS", "00:00:00:00:00:00");
			// The key is read exactly as spelled here. A stored type replaces the default only
			// when it is not -1.
			int hudType = HudUtil.getInt(context, "HUD_TPYE");
			if (hudType != -1)
				mPreference.hudType = hudType;

			// list
			// 검색어 기록
			ArrayList wordHistory = HudUtil.getList(context, "APP_WORD_HISTORY");
			if (!wordHistory.isEmpty()) {
				mPreference.wordHistory = wordHistory;
			}
			// 검색 결과 기록
			ArrayList historyPairs = HudUtil.getList(context,
					"APP_RESULT_HISTORY");
			if (!historyPairs.isEmpty()) {
				mPreference.historyPairs = historyPairs;
			}
			// 홈 등록
			ArrayList homeAddresses = HudUtil.getList(context,
					"APP_RESULT_HISTORY_HOME");
			if (!homeAddresses.isEmpty()) {
				mPreference.homeAddresses = homeAddresses;
			}
			// 회사 등록
			ArrayList companyAddresses = HudUtil.getList(context,
					"APP_RESULT_HISTORY_COMPANY");
			if (!companyAddresses.isEmpty()) {
				mPreference.companyAddresses = companyAddresses;
			}

			// 알림 선택 목록
			ArrayList mirrorApps = HudUtil.getList(context, "APP_NOTIFY_SELECTED_LIST");
			if (!mirrorApps.isEmpty()) {
				mPreference.mirrorApps = mirrorApps;
			}

			mPreference.brightAutoImercury = HudUtil.getBoolean(context,
					"HUD_DISPLAY_BRIGHT_AUTO_IMERCURY");
			mPreference.brightAutoSensorImercury = HudUtil.getBoolean(
					context, "HUD_DISPLAY_BRIGHT_AUTO_SENSOR_IMERCURY");

			bl = HudUtil.getInt(context,
					"HUD_DISPLAY_BRIGHT_DAYTIME_IMERCURY");
			if (bl != -1)
				mPreference.brightDaytimeImercury = bl;

			bl = HudUtil.getInt(context,
					"HUD_DISPLAY_BRIGHT_NIGHTTIME_IMERCURY");
			if (bl != -1)
				mPreference.brightNightImercury = bl;

			bl = HudUtil.getInt(context,
					"HUD_DISPLAY_BRIGHT_CURRENT_IMERCURY");
			if (bl != -1)
				mPreference.brightCurImercury = bl;
		}
		if (appData != null && appData.preferences != null) {
			new HudConnection(appData.preferences);
		}
		if (appData != null) {
			// The session and its settings are adjusted and saved right after loading, before any
			// view is created.
			HudUtil.setHudTypeFromName(appData);
			if (appData.preferences != null) {
				HudUtil.saveSettings(getApplicationContext(), appData.preferences);
			}
		}

		// Message(Bluetooth) Handler
		if (appData != null) {
			// The dispatcher is given appData, so it can only be created after the session exists.
			// onResume and sendPreferencesToService both post to it.
			handler = new MessageDispatcher(this, appData);
		}

		// 풀스크린 기능 비활성화 , 타이틀 바 설정
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which is why these calls
		// precede it. The portrait lock is applied in the same place.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_main);

		// 서비스 가져오기 - servicebinding
		Intent serviceIntent = new Intent(this, _Service.class);

		// BIND_AUTO_CREATE creates the service if it is not running. onDestroy undoes the binding
		// when serviceBound is true.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		if (!HudProtocol.allowWifi) {
			// wifi 서비스 가져오기 - wifi
			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				wifiWasEnabled = true;
				Toast.makeText(this, getString(R.string.view_toast_network_message), Toast.LENGTH_LONG).show();

				wifiManager.setWifiEnabled(false);
			}
		}
		// 탭 호스트 설정
		tabHost = (TabHost) findViewById(R.id.activity_preferences_tabhost);
		// setup must run before any tab is added, because this TabHost is found in a layout rather
		// than hosted by a TabActivity.
		tabHost.setup();

		// 메인 탭 설정
		TabHost.TabSpec spec = tabHost.newTabSpec("Tab1");
		spec.setIndicator(getString(R.string.view_preference_tile));
		spec.setContent(R.id.activity_preferences_tab_1);
		tabHost.addTab(spec);

		// 알림기능 설정
		spec = tabHost.newTabSpec("Tab2");
		spec.setIndicator(getString(R.string.view_preference_notify_tile));
		spec.setContent(R.id.activity_preferences_tab_2);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);

		tabHost.setOnTabChangedListener(new TabChangeListener());

		// 맵 컨트롤러 생성
		if (mapController == null) {

			// 맵 컨트롤러 구하기
			mapController = ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.map)).getController();

			mapController.setupMapType();
			mapController.setupCompass();
			mapController.getUiSettings().setupCompassControl();
			mapController.getUiSettings().setupTiltGestures();

			// 카메라 이동
			mapController.moveCamera(CameraUpdates.fromCamera(new CameraBuilder()
					.target(new GeoPoint(0.0, 0.0)).zoom(18.0F).tilt(0.0F)
					.bearing(0.0F).build()));

			// The three listener objects created as fields are attached to the map here, after the
			// map type, compass, gestures and first camera position are set.
			mapController.setCameraCallback(mapCameraListener);
			mapController.setLocationCallback(locationListener);
			mapController.setEventCallback(mapEventListener);

			// currentLocation may be null, for example before any fix. In that case no initial
			// marker is placed, and the three marker calls below also do nothing because each
			// returns early on a null point.
			final GeoPoint startPos = appData.navigationState.currentLocation;
			// 현재 위치에 마커 표출
			if (startPos != null) {

				if (mapController != null && initialLocationMarker == null) {
					final MarkerSettings startOpts = new MarkerSettings().position(startPos);
					initialLocationMarker = mapController.addMarker(startOpts);
				}
				if (startPos != null && initialLocationMarker != null) {
					initialLocationMarker.setPosition(startPos);
				}
			}

			// With a known location, the car, start and end markers all start at that same point.
			// Later route code moves start and end to the route's origin and destination.
			updateCarMarker(appData.navigationState.currentLocation);
			setStartMarker(appData.navigationState.currentLocation);
			setEndMarker(appData.navigationState.currentLocation);

			// TTS 배열 가져오기
			ttsLanguages = getResources().getStringArray(
					R.array.tts_language);

			// 메인메뉴 프로그레스바
			progressBar = (ProgressBar) findViewById(R.id.barProgress);

			// 메인메뉴 버튼 컨트롤 시작
			mainMenuSearch = (ImageButton) findViewById(R.id.but_main_menu_search);
			mainMenuPreference = (ImageButton) findViewById(R.id.but_main_menu_preference);
			mainMenuHistory = (ImageButton) findViewById(R.id.but_main_menu_history);
			mainMenuHistoryHome = (ImageButton) findViewById(R.id.but_main_menu_history_home);
			mainMenuHistoryCompany = (ImageButton) findViewById(R.id.but_main_menu_history_company);
			mainMenuStart = (ImageButton) findViewById(R.id.but_main_menu_start);
			mainMenuStartBg = (RelativeLayout) findViewById(R.id.but_main_menu_start_bg);
			mainMenuDrivingCancel = (ImageButton) findViewById(R.id.but_main_menu_driving_cancel);
			mainMenuRoute1 = (RelativeLayout) findViewById(R.id.but_main_menu_route1);
			mainMenuRoute2 = (RelativeLayout) findViewById(R.id.but_main_menu_route2);
			mainMenuRoute3 = (RelativeLayout) findViewById(R.id.but_main_menu_route3);
			mainMenuRoute1Img = (ImageButton) findViewById(R.id.but_main_menu_route1_img);
			mainMenuRoute2Img = (ImageButton) findViewById(R.id.but_main_menu_route2_img);
			mainMenuRoute3Img = (ImageButton) findViewById(R.id.but_main_menu_route3_img);

			gpsStateOn = (ImageView) findViewById(R.id.view_gps_state_on);
			gpsStateOff = (ImageView) findViewById(R.id.view_gps_state_off);
			locationLockButton = (ToggleButton) findViewById(R.id.but_main_menu_location_lock);

			// Every main menu button, the three route rows, their image buttons and the location
			// lock register the same click listener.
			mainMenuSearch.setOnClickListener(mainMenuClickListener);
			mainMenuPreference.setOnClickListener(mainMenuClickListener);
			mainMenuHistory.setOnClickListener(mainMenuClickListener);
			mainMenuHistoryHome.setOnClickListener(mainMenuClickListener);
			mainMenuHistoryCompany.setOnClickListener(mainMenuClickListener);
			mainMenuStart.setOnClickListener(mainMenuClickListener);
			mainMenuStartBg.setOnClickListener(mainMenuClickListener);
			mainMenuDrivingCancel.setOnClickListener(mainMenuClickListener);
			mainMenuRoute1.setOnClickListener(mainMenuClickListener);
			mainMenuRoute2.setOnClickListener(mainMenuClickListener);
			mainMenuRoute3.setOnClickListener(mainMenuClickListener);

			mainMenuRoute1Img.setOnClickListener(mainMenuClickListener);
			mainMenuRoute2Img.setOnClickListener(mainMenuClickListener);
			mainMenuRoute3Img.setOnClickListener(mainMenuClickListener);

			locationLockButton.setOnClickListener(mainMenuClickListener);

			// Start, cancel and the three route buttons stay hidden until updateRouteButtons shows
			// them for the routes found.
			mainMenuStart.setVisibility(View.INVISIBLE); // 시작 버튼 안보이게 함
			mainMenuDrivingCancel.setVisibility(View.INVISIBLE); // 주행 취소 버튼 안보이게
			mainMenuRoute1.setVisibility(View.INVISIBLE); // 루트 1 버튼 안보이게
			mainMenuRoute2.setVisibility(View.INVISIBLE); // 루트 2 버튼 안보이게
			mainMenuRoute3.setVisibility(View.INVISIBLE); // 루트 3 버튼 안보이게

			// 메인메뉴 버튼 컨트롤 종료

			// 서치결과 탭 버튼 컨트롤 시작

			searchEdit = (AutoCompleteTextView) findViewById(R.id.view_searchresult_textedit_search);
			searchCancelButton = (ImageButton) findViewById(R.id.view_searchresult_but_titlecancle);
			searchButton = (ImageButton) findViewById(R.id.view_searchresult_but_search);
			searchClearAllButton = (ImageButton) findViewById(R.id.view_searchresult_but_clear_all);
			startDrivingButton = (Button) findViewById(R.id.view_searchresult_but_startdriving);
			startSimulationButton = (Button) findViewById(R.id.view_searchresult_but_startsimulation);
			avoidHighwayCheckBox = (CheckBox) findViewById(R.id.view_searchresult_checkbox_avoidhighway);
			avoidTollsCheckBox = (CheckBox) findViewById(R.id.view_preference_checkbox_avoidtolls);

			searchCancelButton.setOnClickListener(searchResultClickListener);
			searchButton.setOnClickListener(searchResultClickListener);
			searchClearAllButton.setOnClickListener(searchResultClickListener);
			startDrivingButton.setOnClickListener(searchResultClickListener);
			startSimulationButton
					.setOnClickListener(searchResultClickListener);

			avoidHighwayCheckBox
					.setOnCheckedChangeListener(optionCheckedListener);
			avoidTollsCheckBox
					.setOnCheckedChangeListener(optionCheckedListener);

			// 서치결과 탭 버튼 컨트롤 종료

			// 서치결과 탭 경로 텍스트 컨트롤 시작

			originText = (TextView) findViewById(R.id.view_searchresult_textedit_origin);
			destinationText = (TextView) findViewById(R.id.view_searchresult_textedit_destination);
			waypoint1Text = (TextView) findViewById(R.id.view_searchresult_textedit_waypoint1);
			// 경유지1
			if (appData.requestCurrent.waypoints.size() > 0) {
				// Waypoints already in the current request are shown in order: the first in
				// waypoint1Text and the second in waypoint2Text. Each element is cast to
				// CharSequence, so the list must hold text.
				waypoint1Text.setText((CharSequence) appData.requestCurrent.waypoints.get(0));
			}
			waypoint2Text = (TextView) findViewById(R.id.view_searchresult_textedit_waypoint2);
			// 경유지2
			if (appData.requestCurrent.waypoints.size() > 1) {
				waypoint2Text.setText((CharSequence) appData.requestCurrent.waypoints.get(1));
			}
			originTitleText = (TextView) findViewById(R.id.view_searchresult_textedit_origin_title);
			destinationTitleText = (TextView) findViewById(R.id.view_searchresult_textedit_destination_title);
			waypoint1TitleText = (TextView) findViewById(R.id.view_searchresult_textedit_waypoint1_title);
			waypoint2TitleText = (TextView) findViewById(R.id.view_searchresult_textedit_waypoint2_title);

			originText.setOnClickListener(searchResultClickListener);
			destinationText.setOnClickListener(searchResultClickListener);
			waypoint1Text.setOnClickListener(searchResultClickListener);
			waypoint2Text.setOnClickListener(searchResultClickListener);

			originTitleText.setOnClickListener(searchResultClickListener);
			destinationTitleText.setOnClickListener(searchResultClickListener);
			waypoint1TitleText.setOnClickListener(searchResultClickListener);
			waypoint2TitleText.setOnClickListener(searchResultClickListener);

			// 서치결과 탭 경로 텍스트 컨트롤 종료

			// 설정 탭 버튼 컨트롤 시작
			versionText = (TextView) findViewById(R.id.view_preference_text_version);

			// If the package lookup fails, the stack trace is printed and the version field keeps
			// the text from the layout.
			try {
				versionText.setText(this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			hudSearchButton = (ImageButton) findViewById(R.id.view_preference_but_hudsearch);

			useTtsCheckBox = (CheckBox) findViewById(R.id.view_preference_checkbox_usetts);
			// The TTS and SMS checkboxes are set before their listeners are attached further down,
			// so restoring their state does not reach preferenceCheckedListener.
			useTtsCheckBox.setChecked(appData.preferences.useTts);

			languageSpinner = (Spinner) findViewById(R.id.view_preference_spinner_tts_language);
			smsToSpeechCheckBox = (CheckBox) findViewById(R.id.view_preference_checkbox_smstospeech);
			smsToSpeechCheckBox.setChecked(appData.preferences.smsToSpeech);
			brightAutoCheckBox = (CheckBox) findViewById(R.id.view_preference_checkbox_brightauto);
			brightDaytimeSeekBar = (SeekBar) findViewById(R.id.view_preference_seekBar_brightdaytime);
			brightNightSeekBar = (SeekBar) findViewById(R.id.view_preference_seekBar_brightnight);

			brightDaytimeSeekBar.setOnSeekBarChangeListener(brightnessSeekListener);
			brightNightSeekBar.setOnSeekBarChangeListener(brightnessSeekListener);
			// Imercury 밝기 설정 ui

			brightAutoSensorImercuryCheckBox = (CheckBox) findViewById(R.id.view_preference_checkbox_brightauto_sensor_imercury);
			brightAutoImercuryCheckBox = (CheckBox) findViewById(R.id.view_preference_checkbox_brightauto_imercury);
			brightDaytimeImercurySeekBar = (SeekBar) findViewById(R.id.view_preference_seekBar_brightdaytime_imercury);
			brightNightImercurySeekBar = (SeekBar) findViewById(R.id.view_preference_seekBar_brightnight_imercury);

			brightAutoImercuryCheckBox.setOnCheckedChangeListener(preferenceCheckedListener);
			brightAutoSensorImercuryCheckBox.setOnCheckedChangeListener(preferenceCheckedListener);

			brightDaytimeImercurySeekBar.setOnSeekBarChangeListener(brightnessSeekListener);
			brightNightImercurySeekBar.setOnSeekBarChangeListener(brightnessSeekListener);

			// This first call runs after preferenceCheckedListener is attached to the two Imercury
			// checkboxes and brightnessSeekListener to all four seek bars. setChecked and
			// setProgress here therefore reach those listeners whenever they change a value. The
			// general auto checkbox gets its listener only afterwards.
			updatePreferenceViews(appData);

			hudSearchButton.setOnClickListener(preferenceClickListener);
			useTtsCheckBox.setOnCheckedChangeListener(preferenceCheckedListener);
			smsToSpeechCheckBox.setOnCheckedChangeListener(preferenceCheckedListener);
			brightAutoCheckBox.setOnCheckedChangeListener(preferenceCheckedListener);

			metricRadio = (RadioButton) findViewById(R.id.view_preference_radio_metric);
			imperialRadio = (RadioButton) findViewById(R.id.view_preference_radio_imperial);

			// Only the imperial radio is set here. The metric radio keeps its checked state from
			// the layout, and both listeners are attached afterwards, so this restore does not
			// reach them.
			if (appData.preferences.unitSystemIsMetric == false) {
				imperialRadio.setChecked(true);
			}

			metricRadio.setOnCheckedChangeListener(preferenceCheckedListener);
			imperialRadio.setOnCheckedChangeListener(preferenceCheckedListener);

			ttsLanguageAdapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item, ttsLanguages);
			languageSpinner.setAdapter(ttsLanguageAdapter);
			// setSelection uses the stored index directly, so it must lie within the tts_language
			// array.
			languageSpinner.setSelection(appData.preferences.ttsLanguage);
			languageSpinner.setEnabled(true);

			languageSpinner.setOnItemSelectedListener(spinnerSelectListener);

			// The current request's language tag follows the same stored TTS index as the spinner.
			appData.requestCurrent.languageTag = HudUtil
					.languageCode(appData.preferences.ttsLanguage);

			updatePreferenceViews(appData);
			// 설정 탭 버튼 컨트롤 종료

			if (accessibilityController == null) {
				accessibilityController = new AccessibilityListController(this,
						appData);
			}

			// 슬라이딩 드로어 레이아웃 시작
			routeSlidingDrawer = (SlidingDrawer) this
					.findViewById(R.id.sliding_routeinformation);
			routeInformationCenter = (LinearLayout) this
					.findViewById(R.id.routeinformation_center);
			// xml에서 텍스트설정
			distanceText = (TextView) findViewById(R.id.view_sliding_routeinformation_result_text_distance);
			durationText = (TextView) findViewById(R.id.view_sliding_Routeinformation_result_text_duration);
			summaryText = (TextView) findViewById(R.id.view_sliding_Routeinformation_result_text_summary);
			startAddressText = (TextView) findViewById(R.id.view_sliding_Routeinformation_result_text_start);
			endAddressText = (TextView) findViewById(R.id.view_sliding_Routeinformation_result_text_end);

			// 슬라이딩 드로어 레이아웃 종료

			// 속도표시
			// 속도단위
			speedTailKm = (ImageView) this.findViewById(R.id.tbt_speed_tail_km);
			speedTailMile = (ImageView) this.findViewById(R.id.tbt_speed_tail_mile);

			// 속도
			hundredsLayout = (RelativeLayout) this
					.findViewById(R.id.view_tbt_icon_speed_100);
			tensLayout = (RelativeLayout) this
					.findViewById(R.id.view_tbt_icon_speed_010);
			onesLayout = (RelativeLayout) this
					.findViewById(R.id.view_tbt_icon_speed_001);

			hundreds0 = (ImageView) this.findViewById(R.id.tbt_speed_100_0);
			hundreds1 = (ImageView) this.findViewById(R.id.tbt_speed_100_1);
			hundreds2 = (ImageView) this.findViewById(R.id.tbt_speed_100_2);
			hundreds3 = (ImageView) this.findViewById(R.id.tbt_speed_100_3);
			hundreds4 = (ImageView) this.findViewById(R.id.tbt_speed_100_4);
			hundreds5 = (ImageView) this.findViewById(R.id.tbt_speed_100_5);
			hundreds6 = (ImageView) this.findViewById(R.id.tbt_speed_100_6);
			hundreds7 = (ImageView) this.findViewById(R.id.tbt_speed_100_7);
			hundreds8 = (ImageView) this.findViewById(R.id.tbt_speed_100_8);
			hundreds9 = (ImageView) this.findViewById(R.id.tbt_speed_100_9);

			tens0 = (ImageView) this.findViewById(R.id.tbt_speed_010_0);
			tens1 = (ImageView) this.findViewById(R.id.tbt_speed_010_1);
			tens2 = (ImageView) this.findViewById(R.id.tbt_speed_010_2);
			tens3 = (ImageView) this.findViewById(R.id.tbt_speed_010_3);
			tens4 = (ImageView) this.findViewById(R.id.tbt_speed_010_4);
			tens5 = (ImageView) this.findViewById(R.id.tbt_speed_010_5);
			tens6 = (ImageView) this.findViewById(R.id.tbt_speed_010_6);
			tens7 = (ImageView) this.findViewById(R.id.tbt_speed_010_7);
			tens8 = (ImageView) this.findViewById(R.id.tbt_speed_010_8);
			tens9 = (ImageView) this.findViewById(R.id.tbt_speed_010_9);

			ones0 = (ImageView) this.findViewById(R.id.tbt_speed_001_0);
			ones1 = (ImageView) this.findViewById(R.id.tbt_speed_001_1);
			ones2 = (ImageView) this.findViewById(R.id.tbt_speed_001_2);
			ones3 = (ImageView) this.findViewById(R.id.tbt_speed_001_3);
			ones4 = (ImageView) this.findViewById(R.id.tbt_speed_001_4);
			ones5 = (ImageView) this.findViewById(R.id.tbt_speed_001_5);
			ones6 = (ImageView) this.findViewById(R.id.tbt_speed_001_6);
			ones7 = (ImageView) this.findViewById(R.id.tbt_speed_001_7);
			ones8 = (ImageView) this.findViewById(R.id.tbt_speed_001_8);
			ones9 = (ImageView) this.findViewById(R.id.tbt_speed_001_9);

			// 턴 가이드
			currentTurnLayout = (RelativeLayout) this.findViewById(R.id.tbt_current);
			nextTurnLayout = (RelativeLayout) this.findViewById(R.id.tbt_next);

			// 좌우 화살표 아이콘
			ferryCurrent = (ImageView) this.findViewById(R.id.tbt_ferry_current);
			ferryTrainCurrent = (ImageView) this
					.findViewById(R.id.tbt_ferry_train_current);
			forkLeftCurrent = (ImageView) this
					.findViewById(R.id.tbt_fork_left_current);
			forkRightCurrent = (ImageView) this
					.findViewById(R.id.tbt_fork_right_current);
			finishCurrent = (ImageView) this.findViewById(R.id.tbt_finish_current);
			keepLeftCurrent = (ImageView) this
					.findViewById(R.id.tbt_keep_left_current);
			keepRightCurrent = (ImageView) this
					.findViewById(R.id.tbt_keep_right_current);
			mergeCurrent = (ImageView) this.findViewById(R.id.tbt_merge_current);
			rampLeftCurrent = (ImageView) this
					.findViewById(R.id.tbt_ramp_left_current);
			rampRightCurrent = (ImageView) this
					.findViewById(R.id.tbt_ramp_right_current);
			roundaboutLeftCurrent = (ImageView) this
					.findViewById(R.id.tbt_roundabout_left_current);
			roundaboutRightCurrent = (ImageView) this
					.findViewById(R.id.tbt_roundabout_right_current);
			roundaboutStraightCurrent = (ImageView) this
					.findViewById(R.id.tbt_roundabout_straight_current);
			straightCurrent = (ImageView) this
					.findViewById(R.id.tbt_straight_current);
			turnLeftCurrent = (ImageView) this
					.findViewById(R.id.tbt_turn_left_current);
			turnRightCurrent = (ImageView) this
					.findViewById(R.id.tbt_turn_right_current);
			turnSharpLeftCurrent = (ImageView) this
					.findViewById(R.id.tbt_turn_sharp_left_current);
			turnSharpRightCurrent = (ImageView) this
					.findViewById(R.id.tbt_turn_sharp_right_current);
			turnSlightLeftCurrent = (ImageView) this
					.findViewById(R.id.tbt_turn_slight_left_current);
			turnSlightRightCurrent = (ImageView) this
					.findViewById(R.id.tbt_turn_slight_right_current);
			uturnLeftCurrent = (ImageView) this
					.findViewById(R.id.tbt_uturn_left_current);
			uturnRightCurrent = (ImageView) this
					.findViewById(R.id.tbt_uturn_right_current);
			waypointCurrent = (ImageView) this
					.findViewById(R.id.tbt_waypoint_current);

			ferryNext = (ImageView) this.findViewById(R.id.tbt_ferry_next);
			ferryTrainNext = (ImageView) this.findViewById(R.id.tbt_ferry_train_next);
			forkLeftNext = (ImageView) this.findViewById(R.id.tbt_fork_left_next);
			forkRightNext = (ImageView) this.findViewById(R.id.tbt_fork_right_next);
			finishNext = (ImageView) this.findViewById(R.id.tbt_finish_next);
			keepLeftNext = (ImageView) this.findViewById(R.id.tbt_keep_left_next);
			keepRightNext = (ImageView) this.findViewById(R.id.tbt_keep_right_next);
			mergeNext = (ImageView) this.findViewById(R.id.tbt_merge_next);
			rampLeftNext = (ImageView) this.findViewById(R.id.tbt_ramp_left_next);
			rampRightNext = (ImageView) this.findViewById(R.id.tbt_ramp_right_next);
			roundaboutLeftNext = (ImageView) this
					.findViewById(R.id.tbt_roundabout_left_next);
			roundaboutRightNext = (ImageView) this
					.findViewById(R.id.tbt_roundabout_right_next);
			roundaboutStraightNext = (ImageView) this
					.findViewById(R.id.tbt_roundabout_straight_next);
			straightNext = (ImageView) this.findViewById(R.id.tbt_straight_next);
			turnLeftNext = (ImageView) this.findViewById(R.id.tbt_turn_left_next);
			turnRightNext = (ImageView) this.findViewById(R.id.tbt_turn_right_next);
			turnSharpLeftNext = (ImageView) this
					.findViewById(R.id.tbt_turn_sharp_left_next);
			turnSharpRightNext = (ImageView) this
					.findViewById(R.id.tbt_turn_sharp_right_next);
			turnSlightLeftNext = (ImageView) this
					.findViewById(R.id.tbt_turn_slight_left_next);
			turnSlightRightNext = (ImageView) this
					.findViewById(R.id.tbt_turn_slight_right_next);
			uturnLeftNext = (ImageView) this.findViewById(R.id.tbt_uturn_left_next);
			uturnRightNext = (ImageView) this
					.findViewById(R.id.tbt_uturn_right_next);
			waypointNext = (ImageView) this.findViewById(R.id.tbt_waypoint_next);

			reverseIcon = (ImageView) this.findViewById(R.id.tbt_reverse);

			// 거리
			// 현재
			distanceCurrentNumber = (TextView) this
					.findViewById(R.id.tbt_distance_current_number);
			// The four distance labels use the bold face loaded at the start of onCreate.
			distanceCurrentNumber.setTypeface(fontBold);
			distanceCurrentTail = (TextView) this
					.findViewById(R.id.tbt_distance_current_tail);
			distanceCurrentTail.setTypeface(fontBold);

			// 다음
			distanceNextNumber = (TextView) this
					.findViewById(R.id.tbt_distance_next_number);
			distanceNextNumber.setTypeface(fontBold);
			distanceNextTail = (TextView) this
					.findViewById(R.id.tbt_distance_next_tail);
			distanceNextTail.setTypeface(fontBold);
		} else {
			MapController existingController = mapController;
		}

		mapController.setReadyCallback(new MapReadyListener(this));

		// Each panel is given the full display width in pixels. The sliding panel takes it from
		// displayMetrics and the two side panels from screenWidth, which holds the same value.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;

		// 메뉴 붙이기
		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
		slidingPanelParams = (FrameLayout.LayoutParams) slidingPanel
				.getLayoutParams();
		slidingPanelParams.width = displayMetrics.widthPixels;
		slidingPanel.setLayoutParams(slidingPanelParams);

		leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);
		leftMenuParams = (FrameLayout.LayoutParams) leftMenuPanel
				.getLayoutParams();
		leftMenuParams.width = screenWidth;
		leftMenuPanel.setLayoutParams(leftMenuParams);

		rightMenuPanel = (RelativeLayout) findViewById(R.id.rightMenuPanel);
		rightMenuParams = (FrameLayout.LayoutParams) rightMenuPanel
				.getLayoutParams();
		rightMenuParams.width = screenWidth;
		rightMenuPanel.setLayoutParams(rightMenuParams);

		//검색 자동완성
		historyAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,appData.preferences.wordHistory);
		// The search field's suggestions come from an adapter over the stored search word history.
		searchEdit.setThreshold(0);
		searchEdit.setAdapter(historyAdapter);
		searchEdit.setTextColor(Color.RED);

		searchEdit.setOnClickListener(new AutoCompleteClickListener(this));

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 화면 꺼짐 방지 등 윈도우 플래그 설정, GPS 상태 확인, Wifi 제한, 설정 저장 및 전달
	 */
	@Override
	public void onResume() {
		super.onResume();

		// -1 marks a brightness that could not be read. In that case the lock-screen and keep-on
		// flags below are not added.
		int brightness = -1;
		try {
			brightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// 잠금 화면 위 표시, 화면 켜기 및 켜짐 유지
		if (brightness != -1) {
			// The attributes are read and written back unchanged before the flags are added. The
			// four flag constants are distinct bits, so adding them gives the same mask as
			// combining them with OR.
			final WindowManager.LayoutParams params = getWindow().getAttributes();
			getWindow().setAttributes(params);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							+ WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							+ WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							+ WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// GPS불이 안켜져 있을 경우 다이얼로그 발송
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, a dialog that cannot be dismissed offers the location settings or
		// cancel-and-exit. With GPS on, message 28 is posted to the handler with a delay of 2000
		// ms instead. This check repeats on every resume.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setCancelable(false);
			dialog.setTitle(getString(R.string.view_dialog_gps_title))
					.setMessage(getString(R.string.view_dialog_gps_message))
					.setPositiveButton(
							getString(R.string.view_dialog_gps_btn_positive),
							new LocationSettingsListener(this))
					.setNegativeButton(
							getString(R.string.view_dialog_gps_btn_negative),
							new CancelAndExitListener(this));
			dialog.create().show();
		} else {
			final Message checkMessage = handler.obtainMessage();
			checkMessage.what = 28;
			handler.sendMessageDelayed(checkMessage, 2000);
		}

		if (!HudProtocol.allowWifi) {
			if (wifiManager.isWifiEnabled()) {
				Toast.makeText(this, getString(R.string.view_toast_network_message), Toast.LENGTH_LONG).show();

				wifiManager.setWifiEnabled(false);
			}
		}

		if (accessibilityController != null) {
			accessibilityController.refreshList();
		}

		// Preferences are written to storage and then posted to the handler on every resume, so
		// both hold the same object after the user returns from another screen.
		savePreferences();
		sendPreferencesToService();

		// The previous checker gets cancelCheck before a new one replaces it, and startCheck then
		// runs on the new instance for this resume.
		if (versionChecker == null) {
			versionChecker = new VersionChecker(this);
		} else {
			versionChecker.cancelCheck();
			versionChecker = new VersionChecker(this);

		}
		versionChecker.startCheck();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 설정 저장, 서비스 언바인드, 데이터 클리어, Wifi 상태 복원
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Preferences are saved before appData is cleared, because savePreferences dereferences
		// appData.preferences.
		savePreferences();

		// The flag is reset before unbinding, so a later pass through this code skips
		// unbindService.
		if (serviceBound) {
			serviceBound = false;
			unbindService(serviceConnection);
		}

		if (appData != null) {
			// clearAll runs on the session before the reference is dropped. After this, any method
			// that dereferences appData needs a new session.
			appData.clearAll();
			appData = null;
		}

		// 모든 데이터 Clear
		serviceMessenger = null;
		handler = null;
		mapController = null;
		progressDialog = null;
		initialLocationMarker = null;
		routeStartMarker = null;
		routeEndMarker = null;
		carMarker = null;
		waypointCarMarker = null;

		// Only the list of waypoint marker references is emptied and released; the map is not
		// cleared here.
		if (waypointMarkers != null) {
			waypointMarkers.clear();
			waypointMarkers.trimToSize();
			waypointMarkers = null;
		}

		if (!HudProtocol.allowWifi) {
			if (wifiWasEnabled) {
				wifiManager.setWifiEnabled(true);
			}
		}
	}

	/**
	 * 지도의 마커 참조 제거 및 지도 초기화
	 */
	public final void clearMapOverlays() {
		// Marker references are nulled together with mapController.clear(), so the next
		// setStartMarker, setEndMarker or updateCarMarker adds a new marker instead of moving one
		// that is no longer on the map. The progress bar is also reset to 0. routePolylines and
		// waypointMarkers keep their contents.
		if (mapController != null) {
			initialLocationMarker = null;
			routeStartMarker = null;
			routeEndMarker = null;
			carMarker = null;
			waypointCarMarker = null;
			mapController.clear();

			// 프로그래스바 초기화
			progressBar.setProgress(0);
		}
	}

	/**
	 * 지도 PolyLine 제거
	 */
	public final void clearRoutePolylines() {
		// Each tracked line is removed from the map before the list is dropped. A null list means
		// there is nothing to remove.
		if (routePolylines != null) {
			for (int i = 0; i < routePolylines.size(); i++) {
				((RouteLine) routePolylines.get(i)).remove();
			}

			routePolylines = null;
		}

	}

	/**
	 * Replaces every tracked route line with the single line built from polylineOptions. The old
	 * lines are removed from the map first, then a new one-element list holds the added line. A
	 * null argument leaves the map and the list unchanged, and mapController must be set.
	 */
	public final void drawRoutePolyline(RouteLineSettings polylineOptions) {
		if (polylineOptions != null) {
			if (routePolylines != null) {
				for (int i = 0; i < routePolylines.size(); i++) {
					((RouteLine) routePolylines.get(i)).remove();
				}
				routePolylines = null;
			}
			routePolylines = new ArrayList();
			routePolylines.add(mapController
					.addRouteLine(polylineOptions));
		}
	}

	/**
	 * 요약 경로 polyline 그리기
	 */
	public final void drawSummaryRoute() {
		// Adds one route line per entry of summaryRoutes, each with its own stored settings, and
		// tracks them in a new list. The start and end markers then move to the state's origin and
		// destination, or are created if absent. Nothing happens when summaryRoutes is null.
		if (appData.navigationState.summaryRoutes != null) {
			routePolylines = new ArrayList();
			for (int i = 0; i < appData.navigationState.summaryRoutes
					.size(); i++) {
				RouteLineSettings newPlylineOptions = (RouteLineSettings) appData.navigationState.summaryRoutes
						.get(i);
				routePolylines.add(mapController
						.addRouteLine(newPlylineOptions));
			}

			setStartMarker(appData.navigationState.origin); // 이동
			setEndMarker(appData.navigationState.destination); // 이동
		}
	}

	/**
	 * Redraws the route view with one route emphasised. clearMapOverlays wipes the map, every
	 * other summary route is added with its own settings, and the selected one is added last at
	 * width 14 with its colour and points. Example: with three routes and index 1, routes 0 and 2
	 * are drawn, then route 1 wide. An index at or above the size draws only the others. The
	 * markers and waypoint pins are added again because clearMapOverlays dropped their references.
	 */
	public final void highlightRoute(int selectedRouteIndex) {
		if (appData.navigationState.summaryRoutes != null) {
			clearMapOverlays();

			routePolylines = new ArrayList();

			for (int i = 0; i < appData.navigationState.summaryRoutes
					.size(); i++) {
				if (i != selectedRouteIndex) {

					RouteLineSettings newPlylineOptions = (RouteLineSettings) appData.navigationState.summaryRoutes
							.get(i);
					routePolylines.add(mapController
							.addRouteLine(newPlylineOptions));
				}
			}

			// 선택된 경로는 두껍게 다시 그림
			if (selectedRouteIndex < appData.navigationState.summaryRoutes.size()) {
				final RouteLineSettings selectedPolylineOptions = (RouteLineSettings) appData.navigationState.summaryRoutes
						.get(selectedRouteIndex);
				final RouteLineSettings newPlylineOptions = new RouteLineSettings().width(14.0F)
						.color(selectedPolylineOptions.getColor()).points(selectedPolylineOptions.getPoints());
				routePolylines.add(mapController
						.addRouteLine(newPlylineOptions));
			}

			setStartMarker(appData.navigationState.origin); // 이동
			setEndMarker(appData.navigationState.destination); // 이동

			drawWaypointMarkers();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View view, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, view, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		item.getItemId();

		return super.onContextItemSelected(item);
	}

	/**
	 * Shows one route button per route, up to three, with start and cancel hidden. A count above
	 * three matches no case and leaves the buttons as they were. When at least one route exists,
	 * route 0 becomes the selected index, the start button is shown, its info and highlight are
	 * drawn, and then the info panel background is set. A null routes list changes nothing.
	 */
	public final void updateRouteButtons() {

		if (appData.routes != null) {
			switch (appData.routes.size()) {
			case 0:

				mainMenuStart.setVisibility(View.INVISIBLE);
				mainMenuDrivingCancel.setVisibility(View.INVISIBLE);
				mainMenuRoute1.setVisibility(View.INVISIBLE);
				mainMenuRoute2.setVisibility(View.INVISIBLE);
				mainMenuRoute3.setVisibility(View.INVISIBLE);

				break;
			case 1:
				// 루트가 1개일 때의 상태
				mainMenuStart.setVisibility(View.INVISIBLE);
				mainMenuDrivingCancel.setVisibility(View.INVISIBLE);
				mainMenuRoute1.setVisibility(View.VISIBLE);
				mainMenuRoute2.setVisibility(View.INVISIBLE);
				mainMenuRoute3.setVisibility(View.INVISIBLE);

				break;
			case 2:
				// 루트가 2개일 때의 상태
				mainMenuStart.setVisibility(View.INVISIBLE);
				mainMenuDrivingCancel.setVisibility(View.INVISIBLE);
				mainMenuRoute1.setVisibility(View.VISIBLE);
				mainMenuRoute2.setVisibility(View.VISIBLE);
				mainMenuRoute3.setVisibility(View.INVISIBLE);

				break;
			case 3:
				// 세 개일 때의 상태
				mainMenuStart.setVisibility(View.INVISIBLE);
				mainMenuDrivingCancel.setVisibility(View.INVISIBLE);
				mainMenuRoute1.setVisibility(View.VISIBLE);
				mainMenuRoute2.setVisibility(View.VISIBLE);
				mainMenuRoute3.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}
			if (appData.routes.size() > 0) {
				// 자동으로 첫 번째 루트 보이도록 설정
				appData.navigationState.routeIndex = 0;
				mainMenuStart.setVisibility(View.VISIBLE);

				showRouteInfo(0);
				highlightRoute(0);
				routeInformationCenter.setBackgroundColor(-1155898960);

			}
		}

	}

	/**
	 * Formats route routeIndex for the drawer and then opens it. Info entry 0 is the distance in
	 * metres, entry 1 the duration in minutes and entry 2 the summary text. Metric distances over
	 * 1000 m use integer division by 100 before dividing by 10, which truncates: 12345 becomes 123
	 * and then 12.3km, while exactly 1000 stays 1000m.
	 */
	public final void showRouteInfo(int routeIndex) {

		if (appData.routes != null) {
			String distance, duration;
			int distanceValue;

			// info.get(0) is parsed as an integer distance in metres; a non-numeric entry throws
			// NumberFormatException, and routeIndex must be a valid index into appData.routes.
			distanceValue = Integer.parseInt(((RouteResult) appData.routes.get(routeIndex)).info.get(0));

			if (appData.preferences.unitSystemIsMetric) {

				if (distanceValue > 1000) {
					distance = String
							.valueOf((double) (distanceValue / 100) / 10.0)
							+ "km";
				} else {
					distance = String
							.valueOf(distanceValue)
							+ "m";
				}
			} else {

				// Imperial distances convert metres to feet (times 3.28084) and divide by 528 to
				// get whole tenths of a mile, truncated. 1609 m is 5278.9 ft, or 9.99 tenths,
				// which prints 0.9mile. At 161 m or less the value is printed in feet, so 100 m
				// gives 328ft.
				if (distanceValue > 161) {
					distance = String
							.valueOf((double) ((int) (distanceValue * 3.28084 / 528)) / 10.0)
							+ "mile";
				} else {
					distance = String
							.valueOf((int) (distanceValue * 3.28084))
							+ "ft";
				}
			}

			// Entry 1 follows the same parse rule as entry 0. Durations of 60 or more are split
			// into hours and minutes: 135 gives 2hour 15min and 60 gives 1hour 0min, while 45
			// stays 45min.
			int dura = Integer
					.parseInt(((RouteResult) appData.routes.get(routeIndex)).info.get(1));
			int hours = dura / 60;
			int minutes = dura % 60;

			if (dura >= 60) {
				duration = String.valueOf(hours) + "hour "
						+ String.valueOf(minutes) + "min";
			} else {
				duration = String.valueOf(dura) + "min";

			}

			distanceText.setText(" " + distance);
			durationText.setText(" "
					+ duration);
			summaryText
					.setText(" " + ((RouteResult) appData.routes
							.get(routeIndex)).info.get(2));

			setSlidingDrawerOpen(true);
		}
	}

	/**
	 * Clears the navigation state and hides the start, cancel and route buttons. The waypoint
	 * fields return to the example text only when the current request has no waypoints, so
	 * waypoints still in the request keep their text.
	 */
	public final void resetRouteView() {

		appData.navigationState.clearState();

		// 경유지 비었을 때 리셋
		if (appData.requestCurrent.waypoints.size() == 0) {
			setWaypoint1Text(getString(R.string.view_search_result_text_waypoint_address_example));
			setWaypoint2Text(getString(R.string.view_search_result_text_waypoint_address_example));
		}

		mainMenuStart.setVisibility(android.view.View.INVISIBLE);
		mainMenuDrivingCancel.setVisibility(android.view.View.INVISIBLE);

		mainMenuRoute1.setVisibility(android.view.View.INVISIBLE);
		mainMenuRoute2.setVisibility(android.view.View.INVISIBLE);
		mainMenuRoute3.setVisibility(android.view.View.INVISIBLE);

	}

	/**
	 * Performs the same steps as resetRouteView.
	 */
	public final void resetRouteViewAgain() {

		appData.navigationState.clearState();

		// 경유지 비었을 때 리셋
		if (appData.requestCurrent.waypoints.size() == 0) {
			setWaypoint1Text(getString(R.string.view_search_result_text_waypoint_address_example));
			setWaypoint2Text(getString(R.string.view_search_result_text_waypoint_address_example));
		}

		mainMenuStart.setVisibility(android.view.View.INVISIBLE);
		mainMenuDrivingCancel.setVisibility(android.view.View.INVISIBLE);

		mainMenuRoute1.setVisibility(android.view.View.INVISIBLE);
		mainMenuRoute2.setVisibility(android.view.View.INVISIBLE);
		mainMenuRoute3.setVisibility(android.view.View.INVISIBLE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The settings item is consumed with no further action; any other item goes to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 대화창이 떠 있는 동안 화면 터치를 막는다
	private void disableTouch() {

		// The attributes are written back unchanged before FLAG_NOT_TOUCHABLE is added to the
		// activity window. The flag stays set until dismissProgressDialog clears it, so every show
		// method that calls this relies on a later dismiss to make the screen usable again.
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

	}

	/**
	 * The four message-only show methods share one pattern. Any current dialog is dismissed first,
	 * which also clears the not-touchable flag; then a new dialog that ignores outside taps is
	 * shown and touch is disabled again. They differ only in the message.
	 */
	public final void showRouteLoadingDialog() {
		if (progressDialog != null) {
			dismissProgressDialog();
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getResources().getString(
				R.string.view_dialog_loading_route));
		progressDialog.show();

		disableTouch();
	}

	/**
	 * Same pattern as showRouteLoadingDialog, with the route-drawing message.
	 */
	public final void showRouteDrawingDialog() {
		if (progressDialog != null) {
			dismissProgressDialog();
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getResources().getString(
				R.string.view_dialog_draw_route));
		progressDialog.show();

		disableTouch();
	}

	/**
	 * Same pattern as showRouteLoadingDialog, with the search message.
	 */
	public final void showSearchingDialog() {
		if (progressDialog != null) {
			dismissProgressDialog();
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getResources().getString(
				R.string.view_dialog_search));
		progressDialog.show();

		disableTouch();
	}

	/**
	 * Same pattern as showRouteLoadingDialog, with a message supplied by the caller.
	 */
	public final void showWaitingDialog(String message) {

		if (progressDialog != null) {
			dismissProgressDialog();
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(message);

		progressDialog.show();

		disableTouch();
	}

	/**
	 * Creates a horizontal dialog whose maximum is maxProgress when none exists, or replaces an
	 * existing dialog whose progress is still 0. If the current dialog's progress is above 0, the
	 * call does nothing, so the message and maxProgress are ignored. Example: after
	 * updateProgressDialog(3), a second call leaves that dialog and its count in place.
	 */
	public final void showProgressDialog(String message,
			int maxProgress) {

		if (progressDialog != null) {
			if (progressDialog.getProgress() == 0) {
				dismissProgressDialog();

				progressDialog = new ProgressDialog(this);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(message);

				progressDialog.setMax(maxProgress);

				progressDialog.show();

				disableTouch();
			}
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(message);

			progressDialog.setMax(maxProgress);

			progressDialog.show();

			disableTouch();
		}
	}

	/**
	 * Sets the progress on whatever dialog is current and calls show again. With no dialog the
	 * call does nothing.
	 */
	public final void updateProgressDialog(int currentProgress) {

		if (progressDialog != null) {
			progressDialog.setProgress(currentProgress);
			progressDialog.show();
		}
	}

	/**
	 * Only a dialog that is showing gets dismissed and forgotten, and only then is
	 * FLAG_NOT_TOUCHABLE cleared. A dialog that exists but is not showing stays in the field, and
	 * the window flags stay as they were.
	 */
	public final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			final WindowManager.LayoutParams params = getWindow().getAttributes();

			getWindow().setAttributes(params);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Another name for dismissProgressDialog.
	 */
	public final void dismissDialog() {
		dismissProgressDialog();
	}

	/**
	 * The dialog is dismissed first, so the window accepts touches again before the failure toast
	 * appears. The toast uses the application context.
	 */
	public final void showRouteFailure() {
		// 프로그래스 대화창 없애기
		dismissProgressDialog();

		// 토스트 메세지 출력
		Toast.makeText(
				getApplicationContext(),
				getResources().getString(R.string.view_toast_fail),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Empties the route's draw points in place and trims the list's capacity; the list object
	 * itself is kept. A null route or a null list is skipped.
	 */
	public final void clearRouteData() {

		if (appData.directionsRoute != null && appData.directionsRoute.drawPoints != null) {
			appData.directionsRoute.drawPoints.clear();
			appData.directionsRoute.drawPoints.trimToSize();
		}
	}

	// route markers
	public final void refreshRouteMarkers() {
		// Moves the start and end markers to the current origin and destination, or creates them
		// after a clear. A null point leaves that marker untouched.
		setStartMarker(appData.navigationState.origin); // 이동
		setEndMarker(appData.navigationState.destination); // 이동
	}

	/**
	 * Rebuilds the waypoint marker list: the old list is emptied, then one marker with the
	 * waypoint icon is added per waypoint. With summaryOnly set, the waypoints come from the first
	 * entry of appData.routes, which must then exist. Otherwise they come from directionsRoute,
	 * which must be non-null. Earlier pins are not removed from the map here; highlightRoute
	 * clears the map before calling this.
	 */
	public final void drawWaypointMarkers() {
		if (mapController != null) {
			if (waypointMarkers != null) {
				waypointMarkers.clear();
				waypointMarkers.trimToSize();
				waypointMarkers = null;
			}

			waypointMarkers = new ArrayList();

			if (appData.navigationState.summaryOnly) {
				if (((RouteResult) appData.routes.get(0)).waypoints != null && !((RouteResult) appData.routes.get(0)).waypoints.isEmpty()) {
					for (int i = 0; i < ((RouteResult) appData.routes.get(0)).waypoints.size(); i++) {
						final MarkerSettings wayPointOptions = new MarkerSettings();
						wayPointOptions.position(
								((RouteResult) appData.routes.get(0)).waypoints
										.get(i)).icon(
								MarkerIcons.fromResource(
										R.drawable.marker_waypoint));
						waypointMarkers
								.add(mapController.addMarker(wayPointOptions));
					}
				}
			} else {
				if (appData.directionsRoute.waypoints != null && !appData.directionsRoute.waypoints.isEmpty()) {
					for (int i = 0; i < appData.directionsRoute.waypoints.size(); i++) {
						final MarkerSettings wayPointOptions = new MarkerSettings();
						wayPointOptions.position(
								appData.directionsRoute.waypoints.get(i)).icon(
								MarkerIcons.fromResource(
										R.drawable.marker_waypoint));
						waypointMarkers
								.add(mapController.addMarker(wayPointOptions));
					}
				}
			}
		}
	}

	/**
	 * Creates the flat car marker at the first non-null point and moves it on later calls.
	 * setPosition also runs right after creation, which leaves the marker at the same point. A
	 * null point is ignored.
	 */
	private void updateCarMarker(final GeoPoint point) {
		if (point != null) {
			if (mapController != null && carMarker == null) {
				final MarkerSettings carMarkerOptions = new MarkerSettings();
				carMarkerOptions.flat();
				carMarkerOptions.position(point).icon(
						MarkerIcons.fromResource(
							R.drawable.icon_car));
				carMarker = mapController.addMarker(carMarkerOptions);
			}

			if (carMarker != null) {
				carMarker.setPosition(point);
			}
		}
	}

	/**
	 * Only moves a marker already held in waypointCarMarker; nothing in this class creates one. A
	 * null field or null point does nothing.
	 */
	public final void updateWaypointCarMarker(final GeoPoint point) {
		if (point != null) {
			if (waypointCarMarker != null) {
				waypointCarMarker.setPosition(point);
			}
		}
	}

	/**
	 * Adds the start marker on first use and moves it afterwards, so there is one start marker
	 * until clearMapOverlays nulls the reference. A null point or missing controller is ignored.
	 */
	public final void setStartMarker(final GeoPoint point) {
		if (point != null) {
			if (mapController != null) {
				if (routeStartMarker == null) {
					final MarkerSettings startMarkerOptions = new MarkerSettings();
					startMarkerOptions.position(point).icon(
							MarkerIcons.fromResource(
									R.drawable.marker_start));
					routeStartMarker = mapController.addMarker(startMarkerOptions);
				} else {
					routeStartMarker.setPosition(point);
				}
			}
		}
	}

	/**
	 * Same create-or-move rule as setStartMarker, using the end icon.
	 */
	public final void setEndMarker(final GeoPoint point) {
		if (point != null) {
			if (mapController != null) {
				if (routeEndMarker == null) {
					final MarkerSettings endMarkerOptions = new MarkerSettings();
					endMarkerOptions.position(point).icon(
							MarkerIcons.fromResource(
									R.drawable.marker_end));
					routeEndMarker = mapController.addMarker(endMarkerOptions);
				} else {
					routeEndMarker.setPosition(point);
				}
			}
		}
	}

	/**
	 * Animates to newPosition at zoom 18 with no tilt and a north-up bearing, the same view used
	 * for the first camera move in onCreate. A null position or missing controller does nothing.
	 */
	public final void moveCameraTo(final GeoPoint newPosition) {
		if (newPosition != null) {
			if (mapController != null) {
				mapController.animateCamera(CameraUpdates
						.fromCamera(new CameraBuilder()
								.target(newPosition).zoom(18.0F).tilt(0.0F)
								.bearing(0.0F).build()));
			}
		}
	}

	/**
	 * Replaces the whole navigation state with newState, but only when a state already exists; a
	 * null newState is ignored. With followCamera set, the camera goes to viewCamera either
	 * smoothly or at once, depending on HudProtocol.smoothCamera. The car marker always moves to
	 * viewCamera's target, so viewCamera must be non-null. When state is 102, the progress bar
	 * takes the state's progress and the window progress indicators are turned on.
	 */
	public final void updateNavigationState(final NavigationState newState) {
		if (appData != null && newState != null){
			if(appData.navigationState != null){
				appData.navigationState = newState;

				if (mapController != null) {
					if (appData.navigationState.followCamera) {
						if (HudProtocol.smoothCamera) {
							mapController.moveCameraSmoothly(CameraUpdates
									.fromCamera(appData.navigationState.viewCamera));
						} else {
							mapController.moveCamera(CameraUpdates
									.fromCamera(appData.navigationState.viewCamera));
						}
					}

					// Car Marker Update
					final GeoPoint currentPos = appData.navigationState.viewCamera.target;
					updateCarMarker(currentPos);

					// 프로그래스바 적용
					if (appData.navigationState.state == 102
							&& appData.navigationState != null) {

						progressBar
								.setProgress(appData.navigationState.progress);
						setProgressBarVisibility(true);

						setProgressBarIndeterminateVisibility(true);
					}
				}
			}
		}

	}

	/**
	 * Animates the camera to fit the bounds in the state's viewBox. Nothing happens without a
	 * state or a controller.
	 */
	public final void moveCameraToRoute() {

		if (appData.navigationState != null && mapController != null  && appData.navigationState != null) {

			mapController
					.animateCamera(CameraUpdates.fromBounds(appData.navigationState.viewBox));

			if (appData.navigationState.summaryOnly) {
				NavigationState state = appData.navigationState;
			} else {
				NavigationState state = appData.navigationState;
				boolean previewAvailable = appData.navigationState.previewAvailable;
			}
		}

	}

	/**
	 * Back closes the first open layer in this order: left menu, right menu, then the route
	 * drawer, which also clears the map and puts the start and end markers back. Only when none is
	 * open does it show the exit dialog. For Back the method returns false without calling super,
	 * so the default Back handling that would finish the activity does not run.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			if (leftMenuOpen) {
				toggleLeftMenu();

			} else if (rightMenuOpen) {
				toggleRightMenu();

			} else if (routeSlidingDrawer.isOpened()) {
				setSlidingDrawerOpen(false);

				clearMapOverlays();
				setStartMarker(appData.navigationState.origin);
				setEndMarker(appData.navigationState.destination);

			} else {
				AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
				exitBuilder.setCancelable(true);
				exitBuilder
						.setTitle(
								getString(R.string.view_dialog_exit_title))
						.setMessage(
								getString(R.string.view_dialog_exit_message))
						.setPositiveButton(
								getString(R.string.view_dialog_exit_btn_positive),
								new ExitListener(this))
						.setNegativeButton(
								getString(R.string.view_dialog_exit_btn_negative),
								new CancelDialogListener());
				exitBuilder.create().show();
			}

			// 종료 여부는 다이얼로그에서 결정한다
			return result;

		// With the left menu open and an empty search field, Delete opens the history dropdown.
		// The key then still goes on to the default handling.
		case KeyEvent.KEYCODE_DEL:

			if (leftMenuOpen && searchEdit.getText().toString().equalsIgnoreCase("")) {
				searchEdit.showDropDown();
			}
			break;

		default:
			break;
		}

		result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Static helper that starts the system Bluetooth settings screen on the given activity, using
	 * its action string.
	 */
	static void openBluetoothSettings(MainActivity activity) {
		activity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
	}

	/**
	 * Static helper that starts the system location settings screen on the given activity, using
	 * its action string.
	 */
	static void openLocationSettings(MainActivity activity) {
		activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
	}

	/**
	 * 하단 인포메이션바에 길안내 출발/도착 주소를 나타냄
	 */
	private TextView startAddressText;
	private TextView endAddressText;

	/**
	 * Shows only the text between the first '[' and the last ']', so "abc [xyz]" becomes "xyz".
	 * With no '[' the text starts at index 0. A ']' must be present at or after that start,
	 * otherwise substring throws StringIndexOutOfBoundsException. A null address leaves the field
	 * unchanged.
	 */
	public final void setStartAddress(String startAddress) {
		if (startAddress != null) {

			int startIndex = startAddress.indexOf("[") + 1;
			int lastIndex = startAddress.lastIndexOf("]");

			String returnMessage = startAddress.substring(startIndex, lastIndex);

			if (returnMessage != null) {
				startAddressText.setText(returnMessage);
			}

		}
	}

	/**
	 * Same bracket rule as setStartAddress, applied to the end address field.
	 */
	public final void setEndAddress(String endAddress) {
		if (endAddress != null) {

			int startIndex = endAddress.indexOf("[") + 1;
			int lastIndex = endAddress.lastIndexOf("]");

			String returnMessage = endAddress.substring(startIndex, lastIndex);

			if (returnMessage != null) {
				endAddressText.setText(returnMessage);
			}

		}
	}

	public final void setOriginText(String text) {
		originText.setText(text);
	}

	public final void setDestinationText(String text) {
		destinationText.setText(text);
	}

	public final void setWaypoint1Text(String text) {
		waypoint1Text.setText(text);

	}

	public final void setWaypoint2Text(String text) {
		waypoint2Text.setText(text);
	}

	/**
	 * Posts message 43 carrying the preferences object through handler. Message.obj holds a
	 * reference rather than a copy, so later edits to appData.preferences are seen by whatever
	 * reads the message. The handler must already exist.
	 */
	public final void sendPreferencesToService() {
		Message message = handler.obtainMessage();
		message.what = 43;
		message.obj = appData.preferences;

		handler.sendMessage(message);
	}

	/**
	 * Writes appData.preferences to storage through HudUtil. It runs on every resume and again in
	 * onDestroy, before the session is cleared.
	 */
	public final void savePreferences() {

		// 설정 저장
		HudUtil.saveSettings(getApplicationContext(),
				appData.preferences);

	}

	/**
	 * Lists HUD devices from a short-lived HudConnection. The list alternates name and address, so
	 * names sit at even indexes and the item array has half the list's size: [nameA, addrA, nameB,
	 * addrB] shows nameA and nameB. The list must have even length, or the last name lands past
	 * the end of the array. The first item is preselected, and the positive listener receives the
	 * full list. An empty list shows a Bluetooth settings prompt instead.
	 */
	public final void showHudRegisterDialog() {

		HudConnection hudConnection = new HudConnection(
				this);
		ArrayList deviceList = hudConnection
				.getHudDevices();

		selectedDialogIndex = 0;

		if (deviceList.size() != 0) {

			// 목록은 이름과 주소가 번갈아 들어 있으므로 이름만 표시
			int listIndex = 0;
			CharSequence items[] = new CharSequence[deviceList.size() / 2];

			for (int i = 0; i < deviceList.size(); i += 2) {
				items[listIndex++] = (CharSequence) (deviceList.get(i));
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.view_dialog_hudregister_title))
					.setCancelable(false)
					.setSingleChoiceItems(items, 0,
							new SelectedIndexListener(this))
					.setPositiveButton(
							getString(R.string.view_dialog_hudregister_btn_positive),
							new MacAddressSelectListener(this, deviceList))
					.setNeutralButton(
							getString(R.string.view_dialog_hudregister_btn_neutral),
							new ReloadClickListener(this))
					.setNegativeButton(
							getString(R.string.view_dialog_hudregister_btn_negative),
							new NoOpClickListener());
			builder.create().show();

		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(
					getString(R.string.view_dialog_bluetooth_title))
					.setMessage(
							getString(R.string.view_dialog_bluetooth_message1)
									+ "\n"
									+ getString(R.string.view_dialog_bluetooth_message2))
					.setPositiveButton(
							getString(R.string.view_dialog_bluetooth_btn_positive),
							new BluetoothSettingsListener(this))
					.setNegativeButton(
							getString(R.string.view_dialog_bluetooth_btn_negative),
							new CancelDialogListener());
			builder.create().show();

		}

		// stop runs as soon as the dialog is shown, because show does not wait for a choice. The
		// listeners keep the device list, not the connection.
		hudConnection.stop();
	}

	/**
	 * Sends a bare message to the service: code 7 when previewAvailable is set, 46 otherwise.
	 * serviceMessenger must be set. A RemoteException is only printed, so a failed send is neither
	 * retried nor reported to the user.
	 */
	public final void sendHudMessage() {

		if (appData.navigationState.previewAvailable) {

			Message message = Message.obtain();
			message.what = 7;
			try {
				serviceMessenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		} else {

			Message message = Message.obtain();
			message.what = 46;
			try {
				serviceMessenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Sets the settings controls from pData in three passes. First the general brightness set,
	 * where the night bar is enabled only in auto mode. Then the Imercury set: the sensor option
	 * disables the other three controls, and otherwise the night bar follows the auto option.
	 * Last, visibility by hudType: type 1 shows the general set and the SMS checkbox, type 2 the
	 * Imercury set with SMS hidden, any other type the general set with SMS hidden. Checked states
	 * and progress are restored even on hidden controls.
	 */
	public final void updatePreferenceViews(final HudSession pData) {
		// 설정 기능 설정

		if (pData != null && pData.preferences != null) {

			if (pData != null && pData.preferences != null) {
				brightAutoCheckBox.setVisibility(View.VISIBLE);
				brightDaytimeSeekBar.setVisibility(View.VISIBLE);
				brightNightSeekBar.setVisibility(View.VISIBLE);

				brightAutoCheckBox.setEnabled(true);
				brightDaytimeSeekBar.setEnabled(true);
				if (pData.preferences.brightAuto == true) {
					brightAutoCheckBox.setChecked(true);
					brightDaytimeSeekBar
							.setProgress(pData.preferences.brightDaytime);
					brightNightSeekBar.setEnabled(true);
					brightNightSeekBar
							.setProgress(pData.preferences.brightNight);
				} else {
					brightAutoCheckBox.setChecked(false);
					brightDaytimeSeekBar
							.setProgress(pData.preferences.brightDaytime);
					brightNightSeekBar.setEnabled(false);
					brightNightSeekBar
							.setProgress(pData.preferences.brightNight);
				}

				// Imercury toggle
				brightAutoSensorImercuryCheckBox.setEnabled(true);
				if (pData.preferences.brightAutoSensorImercury == true) {

					brightAutoImercuryCheckBox.setEnabled(false);
					brightDaytimeImercurySeekBar.setEnabled(false);
					brightNightImercurySeekBar.setEnabled(false);
					brightAutoSensorImercuryCheckBox.setChecked(true);
					brightAutoImercuryCheckBox
							.setChecked(pData.preferences.brightAutoImercury);
					brightDaytimeImercurySeekBar
							.setProgress(pData.preferences.brightDaytimeImercury);
					brightNightImercurySeekBar
							.setProgress(pData.preferences.brightNightImercury);
				} else {

					brightAutoImercuryCheckBox.setEnabled(true);
					brightDaytimeImercurySeekBar.setEnabled(true);
					if (pData.preferences.brightAutoImercury == true) {
						brightNightImercurySeekBar.setEnabled(true);
					} else {
						brightNightImercurySeekBar.setEnabled(false);
					}
					brightAutoSensorImercuryCheckBox.setChecked(false);
					brightAutoImercuryCheckBox
							.setChecked(pData.preferences.brightAutoImercury);
					brightDaytimeImercurySeekBar
							.setProgress(pData.preferences.brightDaytimeImercury);
					brightNightImercurySeekBar
							.setProgress(pData.preferences.brightNightImercury);
				}

				int hudType = pData.preferences.hudType;
				if (hudType == 1) {

					brightAutoCheckBox.setVisibility(View.VISIBLE);
					brightDaytimeSeekBar.setVisibility(View.VISIBLE);
					brightNightSeekBar.setVisibility(View.VISIBLE);
					brightAutoSensorImercuryCheckBox.setVisibility(View.INVISIBLE);
					brightAutoImercuryCheckBox.setVisibility(View.INVISIBLE);
					brightDaytimeImercurySeekBar.setVisibility(View.INVISIBLE);
					brightNightImercurySeekBar.setVisibility(View.INVISIBLE);
					smsToSpeechCheckBox.setVisibility(View.VISIBLE);
					smsToSpeechCheckBox.setEnabled(true);
					if (pData.preferences.smsToSpeech == true) {
						smsToSpeechCheckBox.setChecked(true);
					} else {
						smsToSpeechCheckBox.setChecked(false);
					}

				} else if (hudType == 2) {

					brightAutoCheckBox.setVisibility(View.INVISIBLE);
					brightDaytimeSeekBar.setVisibility(View.INVISIBLE);
					brightNightSeekBar.setVisibility(View.INVISIBLE);
					brightAutoSensorImercuryCheckBox.setVisibility(View.VISIBLE);
					brightAutoImercuryCheckBox.setVisibility(View.VISIBLE);
					brightDaytimeImercurySeekBar.setVisibility(View.VISIBLE);
					brightNightImercurySeekBar.setVisibility(View.VISIBLE);
					smsToSpeechCheckBox.setVisibility(View.INVISIBLE);
					smsToSpeechCheckBox.setEnabled(false);
					if (pData.preferences.smsToSpeech == true) {
						smsToSpeechCheckBox.setChecked(true);
					} else {
						smsToSpeechCheckBox.setChecked(false);
					}
				} else {

					brightAutoCheckBox.setVisibility(View.VISIBLE);
					brightDaytimeSeekBar.setVisibility(View.VISIBLE);
					brightNightSeekBar.setVisibility(View.VISIBLE);
					brightAutoSensorImercuryCheckBox.setVisibility(View.INVISIBLE);
					brightAutoImercuryCheckBox.setVisibility(View.INVISIBLE);
					brightDaytimeImercurySeekBar.setVisibility(View.INVISIBLE);
					brightNightImercurySeekBar.setVisibility(View.INVISIBLE);
					smsToSpeechCheckBox.setVisibility(View.INVISIBLE);
					smsToSpeechCheckBox.setEnabled(false);
					if (pData.preferences.smsToSpeech == true) {
						smsToSpeechCheckBox.setChecked(true);
					} else {
						smsToSpeechCheckBox.setChecked(false);
					}
				}

			}
		}
	}

	/**
	 * After each call exactly one of the two GPS icons is visible.
	 */
	public final void setGpsState(boolean isOn) {
		if (isOn) {
			gpsStateOn.setVisibility(View.VISIBLE);
			gpsStateOff.setVisibility(View.INVISIBLE);
		} else {
			gpsStateOn.setVisibility(View.INVISIBLE);
			gpsStateOff.setVisibility(View.VISIBLE);
		}
	}

	public final void hideAllTurnIcons() {
		hideCurrentTurnIcons();
		hideNextTurnIcons();
	}

	/**
	 * Hides the current-turn layout and every current icon, including the single reverse icon.
	 */
	private void hideCurrentTurnIcons() {
		currentTurnLayout.setVisibility(View.INVISIBLE);

		ferryCurrent.setVisibility(View.INVISIBLE);
		ferryTrainCurrent.setVisibility(View.INVISIBLE);
		forkLeftCurrent.setVisibility(View.INVISIBLE);
		forkRightCurrent.setVisibility(View.INVISIBLE);
		finishCurrent.setVisibility(View.INVISIBLE);
		keepLeftCurrent.setVisibility(View.INVISIBLE);
		keepRightCurrent.setVisibility(View.INVISIBLE);
		mergeCurrent.setVisibility(View.INVISIBLE);
		rampLeftCurrent.setVisibility(View.INVISIBLE);
		rampRightCurrent.setVisibility(View.INVISIBLE);
		roundaboutLeftCurrent.setVisibility(View.INVISIBLE);
		roundaboutRightCurrent.setVisibility(View.INVISIBLE);
		roundaboutStraightCurrent.setVisibility(View.INVISIBLE);
		straightCurrent.setVisibility(View.INVISIBLE);
		turnLeftCurrent.setVisibility(View.INVISIBLE);
		turnRightCurrent.setVisibility(View.INVISIBLE);
		turnSharpLeftCurrent.setVisibility(View.INVISIBLE);
		turnSharpRightCurrent.setVisibility(View.INVISIBLE);
		turnSlightLeftCurrent.setVisibility(View.INVISIBLE);
		turnSlightRightCurrent.setVisibility(View.INVISIBLE);
		uturnLeftCurrent.setVisibility(View.INVISIBLE);
		uturnRightCurrent.setVisibility(View.INVISIBLE);
		waypointCurrent.setVisibility(View.INVISIBLE);
		reverseIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides the next-turn layout and every next icon.
	 */
	private void hideNextTurnIcons() {
		nextTurnLayout.setVisibility(View.INVISIBLE);

		ferryNext.setVisibility(View.INVISIBLE);
		ferryTrainNext.setVisibility(View.INVISIBLE);
		forkLeftNext.setVisibility(View.INVISIBLE);
		forkRightNext.setVisibility(View.INVISIBLE);
		finishNext.setVisibility(View.INVISIBLE);
		keepLeftNext.setVisibility(View.INVISIBLE);
		keepRightNext.setVisibility(View.INVISIBLE);
		mergeNext.setVisibility(View.INVISIBLE);
		rampLeftNext.setVisibility(View.INVISIBLE);
		rampRightNext.setVisibility(View.INVISIBLE);
		roundaboutLeftNext.setVisibility(View.INVISIBLE);
		roundaboutRightNext.setVisibility(View.INVISIBLE);
		roundaboutStraightNext.setVisibility(View.INVISIBLE);
		straightNext.setVisibility(View.INVISIBLE);
		turnLeftNext.setVisibility(View.INVISIBLE);
		turnRightNext.setVisibility(View.INVISIBLE);
		turnSharpLeftNext.setVisibility(View.INVISIBLE);
		turnSharpRightNext.setVisibility(View.INVISIBLE);
		turnSlightLeftNext.setVisibility(View.INVISIBLE);
		turnSlightRightNext.setVisibility(View.INVISIBLE);
		uturnLeftNext.setVisibility(View.INVISIBLE);
		uturnRightNext.setVisibility(View.INVISIBLE);
		waypointNext.setVisibility(View.INVISIBLE);
	}

	/**
	 * Renders one RenderSettings frame. All icons are hidden first; then the current and next
	 * blocks each show at most one icon and a distance, and the speed digits are redrawn. A
	 * distance of 0 or either of the two large sentinel values hides that block's distance text,
	 * and 16777000 also hides the block's layout.
	 */
	public final void updateTurnDisplay(final RenderSettings settings) {
		if (settings != null) {
			hideAllTurnIcons();

			// 현재
			if (settings != null) {

				// The layout is shown first. For code 0, hideCurrentTurnIcons then hides it again
				// along with all current icons.
				currentTurnLayout.setVisibility(View.VISIBLE);

				// turnCode carries the current maneuver code. Unknown codes fall back to the straight
				// arrow, and 0 hides the current icons.
				switch (settings.turnCode) {
				case 0:
					hideCurrentTurnIcons();
					break;
				case 11: // STRAIGHTAHEAD
					straightCurrent.setVisibility(View.VISIBLE);
					break;
				case 12: // LEFT
					turnLeftCurrent.setVisibility(View.VISIBLE);
					break;
				case 13: // RIGHT
					turnRightCurrent.setVisibility(View.VISIBLE);
					break;
				case 14: // UTURNLEFT
					uturnLeftCurrent.setVisibility(View.VISIBLE);
					break;
				case 16: // HARDLEFT
					turnSharpLeftCurrent.setVisibility(View.VISIBLE);
					break;
				case 19: // HARDRIGHT
					turnSharpRightCurrent.setVisibility(View.VISIBLE);
					break;
				case 43: // SLIGHTRIGHT
					turnSlightRightCurrent.setVisibility(View.VISIBLE);
					break;
				case 44: // SLIGHTLEFT
					turnSlightLeftCurrent.setVisibility(View.VISIBLE);
					break;
				case 132: // ROUNDABOUTRIGHT
					roundaboutRightCurrent.setVisibility(View.VISIBLE);
					break;
				case 140: // ROUNDABOUTLEFT
					roundaboutLeftCurrent.setVisibility(View.VISIBLE);
					break;
				case 142: // ROUNDABOUT
					roundaboutStraightCurrent.setVisibility(View.VISIBLE);
					break;
				case 201: // WP_END_OF_ROUTE
					finishCurrent.setVisibility(View.VISIBLE);
					break;
				case 950: // FORKLEFT
					forkLeftCurrent.setVisibility(View.VISIBLE);
					break;
				case 951: // FORKRIGHT
					forkRightCurrent.setVisibility(View.VISIBLE);
					break;
				case 952: // RAMPLEFT
					rampLeftCurrent.setVisibility(View.VISIBLE);
					break;
				case 953: // RAMPRIGHT
					rampRightCurrent.setVisibility(View.VISIBLE);
					break;
				case 954: // KEEPLEFT
					keepLeftCurrent.setVisibility(View.VISIBLE);
					break;
				case 955: // KEEPRIGHT
					keepRightCurrent.setVisibility(View.VISIBLE);
					break;
				case 960: // U TURN
					uturnRightCurrent.setVisibility(View.VISIBLE);
					break;
				case 970: // MERGEIN
					mergeCurrent.setVisibility(View.VISIBLE);
					break;
				case 980: // ON_WAYPOINT
					waypointCurrent.setVisibility(View.VISIBLE);
					break;
				case 981: // FERRY
					ferryCurrent.setVisibility(View.VISIBLE);
					break;
				case 982: // FERRY_TRAIN
					ferryTrainCurrent.setVisibility(View.VISIBLE);
					break;
				// Reverse has one icon, in the current-turn block; hideCurrentTurnIcons hides it.
				case 990: // REVERSE
					reverseIcon.setVisibility(View.VISIBLE);
					break;
				default:
					straightCurrent.setVisibility(View.VISIBLE);
					break;
				}

				// Metric distances above 1000 m are truncated to tenths of a km by integer
				// division: 2350 gives 23 and then 2.3km, and 1999 gives 1.9km. Imperial converts
				// metres to feet and divides by 528 to get whole tenths of a mile, so 500 m is
				// 1640.4 ft, 3 tenths, shown as 0.3mile. At 161 m or less the value is shown in
				// feet, so 100 m gives 328ft.
				if (settings.turnDistance != 0
						&& settings.turnDistance != 16777200
						&& settings.turnDistance != 16777000) {

					if (appData.preferences.unitSystemIsMetric == true) { // 미터법
						if (settings.turnDistance > 1000) {
							double distance = settings.turnDistance / 100;
							distance /= 10.0;
							distanceCurrentNumber.setText(String
									.valueOf(distance));
							distanceCurrentTail.setText("km");
						} else {
							distanceCurrentNumber.setText(String
									.valueOf(settings.turnDistance));
							distanceCurrentTail.setText("m");
						}
					} else { // 야드파운드법
						if (settings.turnDistance > 161) { // 0.1mile 초과
							double distance = (int) (settings.turnDistance * 3.28084 / 528.0);
							distance /= 10.0;
							distanceCurrentNumber.setText(String
									.valueOf(distance));
							distanceCurrentTail.setText("mile");
						} else {
							int distance = (int) (settings.turnDistance * 3.28084);
							distanceCurrentNumber.setText(String
									.valueOf(distance));
							distanceCurrentTail.setText("ft");
						}
					}
					distanceCurrentNumber.setVisibility(View.VISIBLE);
					distanceCurrentTail.setVisibility(View.VISIBLE);
				} else {
					distanceCurrentNumber.setText("");
					distanceCurrentNumber.setVisibility(View.INVISIBLE);
					distanceCurrentTail.setVisibility(View.INVISIBLE);

					if (settings.turnDistance == 16777000) // FINISH TURN ID
					{
						currentTurnLayout.setVisibility(View.INVISIBLE);
					}
				}
			}

			// 다음
			if (settings != null) {

				// The next block is made visible first. A code of 0 or 990 then hides it again
				// through hideNextTurnIcons, layout included.
				nextTurnLayout.setVisibility(View.VISIBLE);

				// nextTurnCode carries the next maneuver code. Here 990 hides the next icons instead of
				// showing reverse, because the one reverse icon is in the current-turn block.
				switch (settings.nextTurnCode) {
				case 0:
					hideNextTurnIcons();
					break;
				case 11: // STRAIGHTAHEAD
					straightNext.setVisibility(View.VISIBLE);
					break;
				case 12: // LEFT
					turnLeftNext.setVisibility(View.VISIBLE);
					break;
				case 13: // RIGHT
					turnRightNext.setVisibility(View.VISIBLE);
					break;
				case 14: // UTURNLEFT
					uturnLeftNext.setVisibility(View.VISIBLE);
					break;
				case 16: // HARDLEFT
					turnSharpLeftNext.setVisibility(View.VISIBLE);
					break;
				case 19: // HARDRIGHT
					turnSharpRightNext.setVisibility(View.VISIBLE);
					break;
				case 43: // SLIGHTRIGHT
					turnSlightRightNext.setVisibility(View.VISIBLE);
					break;
				case 44: // SLIGHTLEFT
					turnSlightLeftNext.setVisibility(View.VISIBLE);
					break;
				case 132: // ROUNDABOUTRIGHT
					roundaboutRightNext.setVisibility(View.VISIBLE);
					break;
				case 140: // ROUNDABOUTLEFT
					roundaboutLeftNext.setVisibility(View.VISIBLE);
					break;
				case 142: // ROUNDABOUT
					roundaboutStraightNext.setVisibility(View.VISIBLE);
					break;
				case 201: // WP_END_OF_ROUTE
					finishNext.setVisibility(View.VISIBLE);
					break;
				case 950: // FORKLEFT
					forkLeftNext.setVisibility(View.VISIBLE);
					break;
				case 951: // FORKRIGHT
					forkRightNext.setVisibility(View.VISIBLE);
					break;
				case 952: // RAMPLEFT
					rampLeftNext.setVisibility(View.VISIBLE);
					break;
				case 953: // RAMPRIGHT
					rampRightNext.setVisibility(View.VISIBLE);
					break;
				case 954: // KEEPLEFT
					keepLeftNext.setVisibility(View.VISIBLE);
					break;
				case 955: // KEEPRIGHT
					keepRightNext.setVisibility(View.VISIBLE);
					break;
				case 960: // U TURN
					uturnRightNext.setVisibility(View.VISIBLE);
					break;
				case 970: // MERGEIN
					mergeNext.setVisibility(View.VISIBLE);
					break;
				case 980: // ON_WAYPOINT
					waypointNext.setVisibility(View.VISIBLE);
					break;
				case 981: // FERRY
					ferryNext.setVisibility(View.VISIBLE);
					break;
				case 982: // FERRY_TRAIN
					ferryTrainNext.setVisibility(View.VISIBLE);
					break;
				case 990: // REVERSE
					hideNextTurnIcons();
					break;
				default:
					straightNext.setVisibility(View.VISIBLE);
					break;
				}

				// nextTurnDistance is the distance to the next turn and uses the same sentinel values
				// and unit rules as turnDistance.
				if (settings.nextTurnDistance != 0
						&& settings.nextTurnDistance != 16777200
						&& settings.nextTurnDistance != 16777000) {

					if (appData.preferences.unitSystemIsMetric == true) { // 미터법
						if (settings.nextTurnDistance > 1000) {
							double distance = settings.nextTurnDistance / 100;
							distance /= 10.0;
							distanceNextNumber.setText(String
									.valueOf(distance));
							distanceNextTail.setText("km");
						} else {
							distanceNextNumber.setText(String
									.valueOf(settings.nextTurnDistance));
							distanceNextTail.setText("m");
						}
					} else { // 야드파운드법
						if (settings.nextTurnDistance > 161) // 0.1mile 초과
						{
							double distance = (int) (settings.nextTurnDistance * 3.28084 / 528.0);
							distance /= 10.0;
							distanceNextNumber.setText(String
									.valueOf(distance));
							distanceNextTail.setText("mile");
						} else {
							int distance = (int) (settings.nextTurnDistance * 3.28084);
							distanceNextNumber.setText(String
									.valueOf(distance));
							distanceNextTail.setText("ft");
						}
					}
					distanceNextNumber.setVisibility(View.VISIBLE);
					distanceNextTail.setVisibility(View.VISIBLE);
				} else {
					distanceNextNumber.setText("");
					distanceNextNumber.setVisibility(View.INVISIBLE);
					distanceNextTail.setVisibility(View.INVISIBLE);

					if (settings.nextTurnDistance == 16777000) // FINISH TURN ID
					{
						nextTurnLayout.setVisibility(View.INVISIBLE);
					}
				}
			}

			// 속도제한 정보
			if (appData != null && appData.preferences != null) {
				// speed is shown as the speed limit; the two sentinel values are mapped to -1 so that
				// showSpeedLimit hides every digit.
				int speedLimit = settings.speed;
				boolean isMeterUnits = appData.preferences.unitSystemIsMetric;

				if (speedLimit != 16777200 && speedLimit != 16777000) {
					showSpeedLimit(speedLimit, isMeterUnits);
				} else {
					showSpeedLimit(-1, isMeterUnits);
				}
			}
		}
	}

	/**
	 * Draws a speed of up to three digits from digit images. Values below 0 or above 999 hide
	 * everything, including both unit tails. Otherwise the unit tail is chosen, and for imperial
	 * the value is multiplied by 0.621371 and truncated, so 100 shows 62. Leading zeros are
	 * suppressed by using -1: 85 gives -1, 8, 5; 7 gives -1, -1, 7; 105 keeps its inner 0; 0 still
	 * shows a single 0.
	 */
	private void showSpeedLimit(int speedLimit, boolean isMeterUnits) {

		int hundres = -1, tens = -1, ones = -1;

		if (speedLimit < 0 || speedLimit > 999) {
			speedTailKm.setVisibility(View.INVISIBLE);
			speedTailMile.setVisibility(View.INVISIBLE);

			hundres = -1;
			tens = -1;
			ones = -1;
		} else {
			speedTailKm.setVisibility(View.INVISIBLE);
			speedTailMile.setVisibility(View.INVISIBLE);

			if (isMeterUnits) {
				speedTailKm.setVisibility(View.VISIBLE);
			} else {
				speedTailMile.setVisibility(View.VISIBLE);
				speedLimit = (int) ((double) speedLimit * 0.621371);
			}

			// 앞자리가 0이면 표시하지 않는다
			hundres = speedLimit / 100;
			hundres = hundres == 0 ? -1 : hundres;
			tens = (speedLimit % 100) / 10;
			tens = hundres == -1 && tens == 0 ? -1 : tens;
			ones = speedLimit % 10;
		}

		// 1의 자리
		onesLayout.setVisibility(View.INVISIBLE);
		ones0.setVisibility(View.INVISIBLE);
		ones1.setVisibility(View.INVISIBLE);
		ones2.setVisibility(View.INVISIBLE);
		ones3.setVisibility(View.INVISIBLE);
		ones4.setVisibility(View.INVISIBLE);
		ones5.setVisibility(View.INVISIBLE);
		ones6.setVisibility(View.INVISIBLE);
		ones7.setVisibility(View.INVISIBLE);
		ones8.setVisibility(View.INVISIBLE);
		ones9.setVisibility(View.INVISIBLE);

		if (ones >= 0 && ones <= 9) {
			onesLayout.setVisibility(View.VISIBLE);

			switch (ones) {
			case 0: {
				ones0.setVisibility(View.VISIBLE);
			}
				break;
			case 1: {
				ones1.setVisibility(View.VISIBLE);
			}
				break;
			case 2: {
				ones2.setVisibility(View.VISIBLE);
			}
				break;
			case 3: {
				ones3.setVisibility(View.VISIBLE);
			}
				break;
			case 4: {
				ones4.setVisibility(View.VISIBLE);
			}
				break;
			case 5: {
				ones5.setVisibility(View.VISIBLE);
			}
				break;
			case 6: {
				ones6.setVisibility(View.VISIBLE);
			}
				break;
			case 7: {
				ones7.setVisibility(View.VISIBLE);
			}
				break;
			case 8: {
				ones8.setVisibility(View.VISIBLE);
			}
				break;
			case 9: {
				ones9.setVisibility(View.VISIBLE);
			}
				break;
			default:
				break;
			}
		}

		// 10의 자리
		tensLayout.setVisibility(View.INVISIBLE);
		tens0.setVisibility(View.INVISIBLE);
		tens1.setVisibility(View.INVISIBLE);
		tens2.setVisibility(View.INVISIBLE);
		tens3.setVisibility(View.INVISIBLE);
		tens4.setVisibility(View.INVISIBLE);
		tens5.setVisibility(View.INVISIBLE);
		tens6.setVisibility(View.INVISIBLE);
		tens7.setVisibility(View.INVISIBLE);
		tens8.setVisibility(View.INVISIBLE);
		tens9.setVisibility(View.INVISIBLE);

		if (tens >= 0 && tens <= 9) {
			tensLayout.setVisibility(View.VISIBLE);

			switch (tens) {
			case 0: {
				tens0.setVisibility(View.VISIBLE);
			}
				break;
			case 1: {
				tens1.setVisibility(View.VISIBLE);
			}
				break;
			case 2: {
				tens2.setVisibility(View.VISIBLE);
			}
				break;
			case 3: {
				tens3.setVisibility(View.VISIBLE);
			}
				break;
			case 4: {
				tens4.setVisibility(View.VISIBLE);
			}
				break;
			case 5: {
				tens5.setVisibility(View.VISIBLE);
			}
				break;
			case 6: {
				tens6.setVisibility(View.VISIBLE);
			}
				break;
			case 7: {
				tens7.setVisibility(View.VISIBLE);
			}
				break;
			case 8: {
				tens8.setVisibility(View.VISIBLE);
			}
				break;
			case 9: {
				tens9.setVisibility(View.VISIBLE);
			}
				break;
			default:
				break;
			}
		}

		// 100의 자리
		hundredsLayout.setVisibility(View.INVISIBLE);
		hundreds0.setVisibility(View.INVISIBLE);
		hundreds1.setVisibility(View.INVISIBLE);
		hundreds2.setVisibility(View.INVISIBLE);
		hundreds3.setVisibility(View.INVISIBLE);
		hundreds4.setVisibility(View.INVISIBLE);
		hundreds5.setVisibility(View.INVISIBLE);
		hundreds6.setVisibility(View.INVISIBLE);
		hundreds7.setVisibility(View.INVISIBLE);
		hundreds8.setVisibility(View.INVISIBLE);
		hundreds9.setVisibility(View.INVISIBLE);

		if (hundres >= 0 && hundres <= 9) {
			hundredsLayout.setVisibility(View.VISIBLE);

			switch (hundres) {
			case 0: {
				hundreds0.setVisibility(View.VISIBLE);
			}
				break;
			case 1: {
				hundreds1.setVisibility(View.VISIBLE);
			}
				break;
			case 2: {
				hundreds2.setVisibility(View.VISIBLE);
			}
				break;
			case 3: {
				hundreds3.setVisibility(View.VISIBLE);
			}
				break;
			case 4: {
				hundreds4.setVisibility(View.VISIBLE);
			}
				break;
			case 5: {
				hundreds5.setVisibility(View.VISIBLE);
			}
				break;
			case 6: {
				hundreds6.setVisibility(View.VISIBLE);
			}
				break;
			case 7: {
				hundreds7.setVisibility(View.VISIBLE);
			}
				break;
			case 8: {
				hundreds8.setVisibility(View.VISIBLE);
			}
				break;
			case 9: {
				hundreds9.setVisibility(View.VISIBLE);
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a new StartDriveDialog on each call with the current appData, after dismissing and
	 * cancelling any earlier one. Its window is stretched to full width and height, and
	 * setCancelable(true) lets Back cancel it.
	 */
	public final void showStartDriveDialog() {
		if (startDriveDialog != null) {
			startDriveDialog.dismiss();
			startDriveDialog.cancel();
			startDriveDialog = new StartDriveDialog(this, appData);
			WindowManager.LayoutParams attributes = startDriveDialog.getWindow().getAttributes();
			startDriveDialog.setCancelable(true);
			attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
			startDriveDialog.getWindow().setAttributes(attributes);
			startDriveDialog.show();
		} else {
			startDriveDialog = new StartDriveDialog(this, appData);
			WindowManager.LayoutParams attributes = startDriveDialog.getWindow().getAttributes();
			startDriveDialog.setCancelable(true);
			attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
			startDriveDialog.getWindow().setAttributes(attributes);
			startDriveDialog.show();
		}
	}

	/**
	 * Same replace-and-fill-screen pattern as showStartDriveDialog, using a MarkerClickDialog for
	 * the given point.
	 */
	public final void showLocationDialog(GeoPoint point) {
		if (locationDialog != null) {
			locationDialog.dismiss();
			locationDialog.cancel();
			locationDialog = new MarkerClickDialog(this, appData, point);
			WindowManager.LayoutParams attributes = locationDialog.getWindow().getAttributes();
			locationDialog.setCancelable(true);
			attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
			locationDialog.getWindow().setAttributes(attributes);
			locationDialog.show();
		} else {
			locationDialog = new MarkerClickDialog(this, appData, point);
			WindowManager.LayoutParams attributes = locationDialog.getWindow().getAttributes();
			locationDialog.setCancelable(true);
			attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
			locationDialog.getWindow().setAttributes(attributes);
			locationDialog.show();
		}
	}

	/**
	 * Animates only when the drawer is not already in the requested state, so repeated calls with
	 * the same value do nothing.
	 */
	public final void setSlidingDrawerOpen(boolean isOpen) {
		if (isOpen) {
			if (!routeSlidingDrawer.isOpened()) {
				routeSlidingDrawer.animateOpen();
			}
		} else {
			if (routeSlidingDrawer.isOpened()) {
				routeSlidingDrawer.animateClose();
			}
		}
	}

}
