/*
 * Keeps one shared observer that forwards playback calls to a single SysPlayer, which exists only
 * after InitObserver is called with the "sys" provider. Most forwarding methods use the player
 * field with no null check, so InitObserver("sys") must succeed before them and after any
 * DeInitObserver. Only GetStatus, GetVideoWidth and GetVideoHeight check for a missing player.
 */
package com.calnolor.video.sysPlayer;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;

public class SysPlayerObserver {
	
	public static final String PROVIDER_SYS = "sys";
	
	private static SysPlayerObserver instance = null;
	
	private SysPlayer player;
	
	private String ACTIVE_PROVIDER = null;
	
	private VenusActivity venusHandle = null;
	
	private SysPlayerObserver(VenusActivity va){
		venusHandle = va;
	}
		
	/**
	 * The activity is used only on the first call, which builds the instance; later calls ignore
	 * their argument.
	 */
	public static SysPlayerObserver getInstance(VenusActivity va) {
		Util.Trace("PlayerObserver::getInstance1-------------------");
		if (instance == null) {
			instance = new SysPlayerObserver(va);
			Util.Trace("PlayerObserver::getInstance2");
		} 
		return instance;
	}
	
	public boolean InitObserver(String provider)
	{
		Util.Trace("InitObserver "+provider);
		
		// The provider is stored even when it is not "sys", so getPlayerProvider reports it
		// although this call returns false.
		ACTIVE_PROVIDER = provider;
		
		Util.Trace("InitObserver ----ACTIVE_PROVIDER--"+ACTIVE_PROVIDER);
		if(PROVIDER_SYS.equals(ACTIVE_PROVIDER)) {
			// A player that already exists is reused when InitObserver runs again, so repeated
			// calls do not create a second one.
			if(player == null)
				player = new SysPlayer(venusHandle);
			venusHandle.javaSetMediaplayerType(9);
			Util.Trace("InitObserver ----player--"+player);
			return true;
		}
		return false;
	}
	
	public void DeInitObserver()
	{
		
		// Clearing both fields means every later forwarding call that dereferences the player
		// needs a fresh InitObserver("sys").
		ACTIVE_PROVIDER = null;
		if(player != null){
			player.playerRelease();
			player = null;
		}
		
	}
	
	public String getPlayerProvider(){
		return ACTIVE_PROVIDER;
	}
	
	public boolean Create(int nLeft, int nTop, int nWidth, int nHeight)
	{
		Util.Trace("playObserver ----Create--"+nLeft+","+nTop+","+nWidth+","+nHeight);	
		return player.playerCreate(nLeft, nTop, nWidth, nHeight);
	}
	
	/**
	 * Unlike DeInitObserver, this releases the player but keeps the field and provider set.
	 */
	public boolean Release()
	{
		return player.playerRelease();
	}
	public boolean MoveWindow(int nLeft, int nTop, int mWidth, int nHeight)
	{
		player.playerMoveWindow(nLeft, nTop,mWidth, nHeight);
		return true;
	}
	
	public boolean FullScreen(boolean bFullScreen)
	{
		return player.FullScreen(bFullScreen);
		
	}

	public boolean Open(String strUrl, int nTime, int nNetworkType)
	{
		Util.Trace("Open ----IN--"+strUrl);
		// Only the URL and start time reach the player; nNetworkType is not passed on.
		return player.playerOpen(strUrl, nTime);
	}
		
	public boolean Play()
	{
		return player.playerPlay();
	}	
	
	public boolean Pause()
	{
		Util.Trace("PlayerWD ----Pause");
		return player.playerPause();
	}
	
	public boolean Stop()
	{
		return player.playerStop();
	}
	
	public boolean Seek(int nSecond)
	{
		return player.playerSeek(nSecond);
	}
	
	public int GetVolume()
	{
		return player.playerGetVolume();
	}
	
	public int SetVolume(int nVolume)
	{
		return player.playerSetVolume(nVolume);
	}
	
	public boolean DrawPicture(short[] pixels, int nSize, int[] pnWidth,
			int[] pnHeight, int[] pbFullScreen, int[] pnStatus)
	{
		return true;
	}
	
	public int GetCurTime()
	{
		return player.playerGetCurTime();
	}
	
	public int GetTotalTime()
	{
		return player.playerGetTotalTime();
	}
	public int GetBufferPercent()
	{
		return player.playerGetBufferPercent();
	}
	
	public int GetPlayerState2(int pnState)
	{
		return 0;
	}
	
	public int GetStatus(){
		// -1 marks "no player", separate from any status the player reports; the status is read
		// twice, once for the trace.
		if(player == null)
			return -1;
		Util.Trace("PlayerWD ----GetStatus--"+player.playerGetStatus());
		return player.playerGetStatus();
	}
	
	public boolean Show(boolean bShow) {
		return player.playerShow(bShow);
	}
	
	public boolean UpdateSurface()
	{
		player.UpdateSurface();
		return true;
	}
	
	public boolean BeginShow()
	{
		return true;
	}
	
	public int GetRawPicture(int[] rawPixels)
	{
		return 0;
	}
	
	public boolean EndShow()
	{
		return true;		
	}
	
	public int GetVideoWidth()
	{
		// 0 stands in for the width while no player exists.
		return player == null ? 0 : player.playerGetWidth();
	}
	
	public int GetVideoHeight()
	{
		return player == null ? 0 : player.playerGetHeight();
	}
}
