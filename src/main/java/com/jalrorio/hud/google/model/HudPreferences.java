/*
 * Holds the user and device settings of the HUD app: speech, notification display, units,
 * brightness values and connection info, plus a table of notification source package names. The
 * Context constructor reads six string-array resources, concatenates them into allPackages,
 * assigns each package a priority in packagePriorities, then drops the six source arrays. The
 * no-argument constructor skips all of that, so allPackages and packagePriorities stay null there.
 * toString renders a subset of the settings as a single line of name[value] pairs.
 */
package com.jalrorio.hud.google.model;

import android.content.Context;

import com.jalrorio.hud.google.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class HudPreferences {

	private Context context = null;
	public	String latestFirmwareVersion = "V1.0.7 2014.09.011";
	public boolean useTts = true;
	public int ttsLanguage = 0;

	public int handshakeStep = 2;

	public boolean displayIncomingCallNumber = true;       //  显示来电号码
	public boolean displayReceivedSms = true;       //  显示接收到得短信
	public boolean smsToSpeech = true;      //  接收到短信后转为声音
	
	
	public boolean serialCheckPending = true;
	public boolean firmwareVersionCheckPending = true;
	public boolean buildVersionCheckPending = true;
	public boolean awaitingFirstReply = true;
	
	public int hudType = 0;
	
	public boolean unitSystemIsMetric = true;	//	定义长度单位   true-公制 false=>英制

	public boolean brightAuto = true;
	public boolean brightAutoSensorImercury = true;   //  使用环境亮度传感器
	public boolean brightAutoImercury = true;       //  自动调节亮度
	public int brightDaytime = 255;      //  设置白天亮度
	public int brightNight = 100;        //  设置黑夜亮度
	public int brightDaytimeImercury = 255;      //  设置白天亮度
	public int brightNightImercury = 100;        //  设置黑夜亮度
	public int brightCur = 255;
	public int brightCurImercury = 255;
	public double sunriseTime = 10 * 60;
	public double sunsetTime = 30 * 60;

	public String macAddress = "00:00:00:00:00:00";      //  mac address
	public String macName = "none";        //  mac name

	public String[] allPackages;
	private String[] smsPackages;
	private String[] snsPackages;
	private String[] mailPackages;
	private String[] callPackages;
	private String[] infoPackages;
	private String[] musicPackages;
	/**
	 * Raw lists with no element type; both constructors seed wordHistory with "Z-NAV".
	 */
	public ArrayList wordHistory = new ArrayList();
    public ArrayList historyPairs = new ArrayList();
    public ArrayList homeAddresses = new ArrayList();
    public ArrayList companyAddresses = new ArrayList();
    public ArrayList mirrorApps = new ArrayList();
    /**
     * Filled only by the Context constructor through buildPriorityMap; maps a package name to its
     * priority number.
     */
    public Map<String, Integer> packagePriorities;
    public Map<String, String> labelToPackage = null;
    public Map packageFlags;
    public String[] defaultPackages;
	
	
	/**
	 * Leaves every package array and packagePriorities null; only wordHistory is seeded.
	 */
	public HudPreferences() {
		wordHistory.add("Z-NAV");
	}
	
	/**
	 * Reads the six arrays from resources; getStringArray throws if a resource id cannot be found.
	 */
	public HudPreferences( Context context ) {
		wordHistory.add("Z-NAV");
		this.context = context;
    	smsPackages = this.context.getResources().getStringArray( R.array.notify_list_sms_packageName );
    	snsPackages = this.context.getResources().getStringArray( R.array.notify_list_sns_packageName );
    	mailPackages = this.context.getResources().getStringArray( R.array.notify_list_mail_packageName );
    	callPackages = this.context.getResources().getStringArray( R.array.notify_list_call_packageName );
    	infoPackages = this.context.getResources().getStringArray( R.array.notify_list_info_packageName );
    	musicPackages = this.context.getResources().getStringArray( R.array.notify_list_music_packageName );
    	
        // Sized to the sum of the six lengths, so the copy loops fill it exactly in the order sms,
        // sns, mail, call, info, music. For example, lengths 2, 3 and 1 with zeros elsewhere give
        // start offsets 0, 2 and 5 and six slots.
        allPackages = new String[smsPackages.length + snsPackages.length + mailPackages.length + callPackages.length + infoPackages.length + musicPackages.length];
        
        // offset is advanced after each loop by the length just copied; the sms loop writes from
        // index 0 directly.
        int offset = 0;
        
        for( int i = 0; i < smsPackages.length; i++ ) {
            allPackages[i] = smsPackages[i];
        }
        offset += smsPackages.length;
        for( int i = 0; i < snsPackages.length; i++ ) {
            allPackages[offset+i] = snsPackages[i];
        }
        offset += snsPackages.length;
        for( int i = 0; i < mailPackages.length; i++ ) {
            allPackages[offset+i] = mailPackages[i];
        }
        offset += mailPackages.length;
        for( int i = 0; i < callPackages.length; i++ ) {
            allPackages[offset+i] = callPackages[i];
        }
        offset += callPackages.length;
        for( int i = 0; i < infoPackages.length; i++ ) {
            allPackages[offset+i] = infoPackages[i];
        }
        offset += infoPackages.length;
        for( int i = 0; i < musicPackages.length; i++ ) {
            allPackages[offset+i] = musicPackages[i];
        }

        // Must run before the source arrays are nulled below, because buildPriorityMap iterates
        // over them; afterwards only allPackages and packagePriorities keep the names.
        buildPriorityMap();
        smsPackages = null;
        snsPackages = null;
        mailPackages = null;
        callPackages = null;
        infoPackages = null;
        musicPackages = null;
	}
	
	/**
	 * Built by repeated string concatenation; it covers the speech, notification, unit,
	 * brightness, time, connection and HUD type settings but none of the package tables.
	 */
	@Override
	public final String toString() {
		String stringStructPreference = "";
		stringStructPreference += "StructPreference - ";
		stringStructPreference += ( "useTTs[" + this.useTts + "], " );
		stringStructPreference += ( "tts_language[" + this.ttsLanguage + "], " );
		stringStructPreference += ( "displayIncomingCallNumber[" + this.displayIncomingCallNumber + "], " );
		stringStructPreference += ( "displayReceivedSMS[" + this.displayReceivedSms + "], " );
		stringStructPreference += ( "smsToSpeech[" + this.smsToSpeech + "], " );
		stringStructPreference += ( "unitSystemIsMetric[" + this.unitSystemIsMetric + "], " );
		stringStructPreference += ( "brightAuto[" + this.brightAuto + "], " );
		stringStructPreference += ( "brightDaytime[" + this.brightDaytime + "], " );
		stringStructPreference += ( "brightNight[" + this.brightNight + "], " );
		stringStructPreference += ( "brightCur[" + this.brightCur + "], " );
		stringStructPreference += ( "msunriseTime[" + this.sunriseTime + "], " );
		stringStructPreference += ( "msunsetTime[" + this.sunsetTime + "], " );
		stringStructPreference += ( "macAddress[" + this.macAddress + "], " );
		stringStructPreference += ( "macName[" + this.macName + "], " );
		
		stringStructPreference += ( "hudType[" + this.hudType + "], " );
		stringStructPreference += ( "brightAuto_sensor_imercury[" + this.brightAutoSensorImercury + "], " );
		stringStructPreference += ( "brightAuto_imercury[" + this.brightAutoImercury + "], " );
		stringStructPreference += ( "brightDaytime_imercury[" + this.brightDaytimeImercury + "], " );
		stringStructPreference += ( "brightNight_imercury[" + this.brightNightImercury + "], " );
		stringStructPreference += ( "brightCur_imercury[" + this.brightCurImercury + "], " );
		
		return stringStructPreference;
	}
	
	/**
	 * sms packages get 0 and the first sns packages the next numbers, then call 6, music 7, mail 8
	 * and info 10. A name listed in more than one array keeps the value of the last put, so the
	 * order of these loops decides which wins, with music last.
	 */
	private void buildPriorityMap() {
        packagePriorities = new HashMap();
        for( String name : smsPackages ) {
                packagePriorities.put( name, 0 );
        }
        {
            // The first five sns packages get 1 through 5 and all later ones get 9. With seven
            // entries, prio runs 1 to 5, the next ++prio reaches 6, which exceeds 5 and resets to
            // 9, and each later increment to 10 resets to 9 again, giving 1, 2, 3, 4, 5, 9, 9.
            int prio = 1;
            for( String name : snsPackages ) {
                packagePriorities.put( name, prio );
                if( ++prio > 5 ) prio = 9;
            }
        }
        for( String name : mailPackages ) {
                packagePriorities.put( name, 8 );
        }
        for( String name : callPackages ) {
                packagePriorities.put( name, 6 );
        }
        for( String name : infoPackages ) {
                packagePriorities.put( name, 10 );
        }
        for( String name : musicPackages ) {
                packagePriorities.put( name, 7 );
        }
	}
	
}
