package com.calnolor.video.player;

/**
 * 播放器状态: what the engine reads back from a player's GetStatus; 0 there means no player.
 */
public enum PlayerStatus {
	Player_Status_Buffering(1),
	Player_Status_Playing(2),
	Player_Status_Paused(3),
	Player_Status_Finished(4),
	Player_Status_Error(5);

	private final int status;

	private PlayerStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
