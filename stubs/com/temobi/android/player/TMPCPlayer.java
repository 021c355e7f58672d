/*
 * Forwards MediaPlayer's callbacks to the engine-style listeners and keeps a numeric state. A
 * start before preparation sets the buffering state and prepares asynchronously, and the prepared
 * callback then seeks and starts. A stop resets the MediaPlayer and sets the same url again, so
 * the next start prepares anew.
 */
package com.temobi.android.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Stand-in for the Temobi native player engine (TMPCPlayer), which is not available. It plays
 * through android.media.MediaPlayer and reports through the engine's listener interfaces.
 * States: 0 idle, 5 buffering, 6 playing, 7 paused, 8 stopped, 9 completed, 10 error.
 */
public class TMPCPlayer
{
	public static boolean IS_DEBUG_MODE = false;
	public static int DEBUG_PRINT_INFO_DELAY = 1;

	public interface OnPreparedListener
	{
		void onPrepared(TMPCPlayer mp);
	}

	public interface OnSeekCompleteListener
	{
		void onSeekComplete(TMPCPlayer mp);
	}

	public interface OnBufferingUpdateListener
	{
		void onBufferingBegin(TMPCPlayer mp);

		void onBufferingComplete(TMPCPlayer mp);

		void onBufferingUpdate(TMPCPlayer mp, int percent);
	}

	public interface OnCompletionListener
	{
		void onCompletion(TMPCPlayer mp);
	}

	public interface OnErrorListener
	{
		boolean onError(TMPCPlayer mp, int what, int extra);
	}

	public interface OnVideoSizeChangedListener
	{
		void onVideoSizeChanged(TMPCPlayer mp, int width, int height);
	}

	public interface OnCurrentPositionListener
	{
		void onCurrentPosition(TMPCPlayer mp, int position);
	}

	private final MediaPlayer mPlayer = new MediaPlayer();
	private final String mUrl;
	private int mState = 0;
	private boolean mPrepared = false;
	private int mStartPosition = -1;
	private OnPreparedListener mPreparedListener;
	private OnSeekCompleteListener mSeekListener;
	private OnBufferingUpdateListener mBufferingListener;
	private OnCompletionListener mCompletionListener;
	private OnErrorListener mErrorListener;
	private OnVideoSizeChangedListener mSizeListener;
	private OnCurrentPositionListener mPositionListener;
	/** while playing, the engine reports its position every second */
	private final Handler mTicker = new Handler(Looper.getMainLooper());
	private final Runnable mTick = new Runnable()
	{
		public void run()
		{
			if (mState == 6)
			{
				if (mPositionListener != null)
				{
					mPositionListener.onCurrentPosition(TMPCPlayer.this, mPlayer.getCurrentPosition());
				}
				mTicker.postDelayed(this, 1000);
			}
		}
	};

	private TMPCPlayer(String url)
	{
		mUrl = url;
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				mPrepared = true;
				if (mPreparedListener != null)
				{
					mPreparedListener.onPrepared(TMPCPlayer.this);
				}
				if (mBufferingListener != null)
				{
					mBufferingListener.onBufferingComplete(TMPCPlayer.this);
				}
				if (mStartPosition >= 0)
				{
					if (mStartPosition > 0)
					{
						mPlayer.seekTo(mStartPosition);
					}
					mPlayer.start();
					playing();
				}
			}
		});
		mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
		{
			public void onSeekComplete(MediaPlayer mp)
			{
				if (mSeekListener != null)
				{
					mSeekListener.onSeekComplete(TMPCPlayer.this);
				}
				// the engine reports where it plays from once a seek is done
				if (mPositionListener != null)
				{
					mPositionListener.onCurrentPosition(TMPCPlayer.this, mp.getCurrentPosition());
				}
			}
		});
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
		{
			public void onBufferingUpdate(MediaPlayer mp, int percent)
			{
				if (mBufferingListener != null)
				{
					mBufferingListener.onBufferingUpdate(TMPCPlayer.this, percent);
				}
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				mState = 9;
				if (mCompletionListener != null)
				{
					mCompletionListener.onCompletion(TMPCPlayer.this);
				}
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				mState = 10;
				// the engine's code 5 is a network error, 4 a stream that does not open
				int code = what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? 5 : 4;
				return mErrorListener != null && mErrorListener.onError(TMPCPlayer.this, code, extra);
			}
		});
		mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
		{
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
			{
				if (mSizeListener != null)
				{
					mSizeListener.onVideoSizeChanged(TMPCPlayer.this, width, height);
				}
			}
		});
	}

	/**
	 * @param mode 1 plays the url as a stream
	 */
	public static TMPCPlayer createPlayer(String packageName, String url, byte mode, String proxyHost,
			int proxyPort, SurfaceHolder holder) throws java.io.IOException
	{
		TMPCPlayer player = new TMPCPlayer(url);
		player.mPlayer.setDataSource(url);
		if (holder != null)
		{
			player.mPlayer.setDisplay(holder);
		}
		return player;
	}

	public void SetRenderParam(String rendertype, String format)
	{
	}

	public void SetDisplayOutside(boolean outside)
	{
	}

	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		mPlayer.setScreenOnWhilePlaying(screenOn);
	}

	public void start()
	{
		start(0);
	}

	/**
	 * Starts at ms; before the stream is prepared it is prepared first.
	 */
	public void start(int ms)
	{
		if (mPrepared)
		{
			if (ms > 0)
			{
				mPlayer.seekTo(ms);
			}
			mPlayer.start();
			playing();
		}
		else if (mState != 5)
		{
			// a negative position starts where the stream starts (live)
			mStartPosition = Math.max(ms, 0);
			mState = 5;
			if (mBufferingListener != null)
			{
				mBufferingListener.onBufferingBegin(this);
			}
			mPlayer.prepareAsync();
		}
	}

	private void playing()
	{
		mState = 6;
		mTicker.removeCallbacks(mTick);
		mTicker.post(mTick);
	}

	public boolean isPausable()
	{
		return mPrepared;
	}

	public void pause()
	{
		if (mState == 6)
		{
			mPlayer.pause();
			mState = 7;
		}
	}

	/** Closes the stream; start() opens it again. */
	public void stop()
	{
		mPlayer.reset();
		try
		{
			mPlayer.setDataSource(mUrl);
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
		mPrepared = false;
		mState = 8;
	}

	public void release()
	{
		mPlayer.release();
		mPrepared = false;
		mState = 0;
	}

	public void setDisplay(SurfaceHolder holder)
	{
		mPlayer.setDisplay(holder);
	}

	public int State()
	{
		return mState;
	}

	public int getDuration()
	{
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	public boolean isSeekable()
	{
		return mPrepared && mPlayer.getDuration() > 0;
	}

	public void seekTo(int ms)
	{
		mPlayer.seekTo(ms);
		if (mPositionListener != null)
		{
			mPositionListener.onCurrentPosition(this, ms);
		}
	}

	public int getVideoWidth()
	{
		return mPrepared ? mPlayer.getVideoWidth() : 0;
	}

	public int getVideoHeight()
	{
		return mPrepared ? mPlayer.getVideoHeight() : 0;
	}

	public void setOnPreparedListener(OnPreparedListener l)
	{
		mPreparedListener = l;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l)
	{
		mSeekListener = l;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l)
	{
		mBufferingListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l)
	{
		mCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l)
	{
		mErrorListener = l;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l)
	{
		mSizeListener = l;
	}

	public void setOnCurrentPositionListener(OnCurrentPositionListener l)
	{
		mPositionListener = l;
	}
}
