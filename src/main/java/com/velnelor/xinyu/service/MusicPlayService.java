/*
 * Plays music in the background with a single MediaPlayer. Commands arrive as ApiResult events on
 * the main thread; a new audio is reset into the player and prepared asynchronously, and
 * onPrepared starts it once audio focus is granted. The paused flag here is mirrored into
 * MusicPlayerManager. Starting, pausing and resuming redraw an ongoing notification whose buttons
 * broadcast back to ActionReceiver. A one-second timer reports position and duration, errors are
 * retried with a counter before the player is released, and after release every command is
 * ignored.
 */
package com.velnelor.xinyu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.velnelor.xinyu.App;
import com.velnelor.xinyu.R;
import com.velnelor.xinyu.activity.MainActivity;
import com.velnelor.xinyu.result.EventTracker;
import com.velnelor.xinyu.fragment.PlaylistFragment;
import com.velnelor.xinyu.model.AudioModel;
import com.velnelor.xinyu.result.ApiResult;
import com.velnelor.xinyu.support.player.MusicPlayerManager;
import com.velnelor.xinyu.support.utils.AppConfig;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicPlayService extends Service implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	public MediaPlayer mediaPlayer;// 媒体播放器对象
	/**
	 * Each action is the product id plus a suffix; class initialization reads App.instance, so the
	 * application object must already exist.
	 */
	private static final String playAction = App.instance
			.getString(R.string.product_id) + "MUSIC_PLAY";
	private static final String pauseAction = App.instance
			.getString(R.string.product_id) + "MUSIC_PAUSE";
	private static final String stopAction = App.instance
			.getString(R.string.product_id) + "MUSIC_STOP";
	private static final String playNextAction = App.instance
			.getString(R.string.product_id) + "MUSIC_PLAYNEXT";
	private AudioManager audioManager;
	private NotificationManager notificationManager;
	private Notification notification;
	private ActionReceiver actionReceiver;
	private Timer timer = new Timer();
	private AudioModel currentAudio;// 当前播放音频对象
	/**
	 * Counts player errors for the current audio; it goes back to 0 when a new audio arrives.
	 */
	private int errorCount = 0;
	/**
	 * True after pause or stopPlayback, false once playback starts; it picks the notification's
	 * play or pause button and gates resume.
	 */
	private boolean paused = false;

	/*
	 * 计时器
	 */
	TimerTask progressTask = new TimerTask() {

		@Override
		public void run() {
			// Runs on the Timer's own thread, so it only posts to progressHandler, which reads the
			// player on the thread that created the service.
			if (null != mediaPlayer && mediaPlayer.isPlaying()) {
				progressHandler.sendEmptyMessage(0);
			}

		}
	};

	Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer == null) {
				return;
			}
			int currentDuration = mediaPlayer.getCurrentPosition();
			int totalDuration = mediaPlayer.getDuration();
			// Nothing is sent while the duration is unknown or playback is paused. Example: at
			// 30000 ms of 180000 ms the data is "30000,180000".
			if (totalDuration > 0 && mediaPlayer.isPlaying()) {
				EventTracker.sendData(400000,
						currentDuration + "," + totalDuration);
			}
		}
	};

	AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			// Only a permanent loss pauses and drops focus; transient losses are ignored, and
			// focus is requested again in onPrepared.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					pause();
				}
				audioManager.abandonAudioFocus(audioFocusListener);
			}
		}
	};

	private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Headphones unplugged: pauses only while actually playing.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY
					.equals(intent.getAction()) && mediaPlayer != null && mediaPlayer.isPlaying()) {
				pause();
			}
		}
	};

	private class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The close button stops playback here; pause and play are forwarded to EventTracker
			// with the same codes that onEvent handles as 400040 and 400090.
			if (action.equals(stopAction)) {
				stopPlayback();
			} else if (action.equals(pauseAction)) {
				EventTracker.send(400040);
			} else if (action.equals(playAction)) {
				EventTracker.send(400090);
			} else if (action.equals(playNextAction)) {
				EventTracker.send(400061);
			}
		}
	}

	private void stopPlayback() {
		// Unlike pause(), the notification is removed and not redrawn.
		notificationManager.cancel(-1);
		mediaPlayer.pause();
		paused = true;
		MusicPlayerManager.getInstance().setPaused(true);
	}

	private void initNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		// The notification object is built once and reused by every redraw; FLAG_ONGOING_EVENT
		// keeps it from being swiped away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
	}

	/**
	 * currentAudio must be set, because its name is read.
	 */
	private void updateNotification() {
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_music);
		contentView.setTextViewText(R.id.musicNotifyName,
				currentAudio.getName());
		Intent playPauseIntent = new Intent();
		// While paused the button shows play and sends playAction; otherwise it shows pause and
		// sends pauseAction.
		if (paused) {
			contentView.setImageViewResource(R.id.musicPlay,
					R.drawable.notification_play);
			playPauseIntent.setAction(playAction);
		} else {
			contentView.setImageViewResource(R.id.musicPlay,
					R.drawable.notification_pause);
			playPauseIntent.setAction(pauseAction);
		}
		// Play/pause and next share request code 0 but differ by action, so they stay separate
		// PendingIntents; close uses code 1 with FLAG_ONE_SHOT.
		contentView
				.setOnClickPendingIntent(
						R.id.musicPlay,
						PendingIntent.getBroadcast(MusicPlayService.this, 0,
								playPauseIntent, 0));

		Intent playNextIntent = new Intent();
		playNextIntent.setAction(playNextAction);
		contentView.setOnClickPendingIntent(
				R.id.musicNext,
				PendingIntent.getBroadcast(MusicPlayService.this, 0,
						playNextIntent, 0));

		Intent stopIntent = new Intent();
		stopIntent.setAction(stopAction);
		contentView.setOnClickPendingIntent(
				R.id.musicClose,
				PendingIntent.getBroadcast(MusicPlayService.this, 1,
						stopIntent, PendingIntent.FLAG_ONE_SHOT));
		notification.tickerText = currentAudio.getName();
		notification.icon = R.drawable.ic_launcher;
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this,
				MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pi;
		notification.contentView = contentView;
		// Id -1 matches the cancel calls in stopPlayback and onDestroy, and each notify replaces
		// the previous one.
		notificationManager.notify(-1, notification);
	}

	/**
	 * Needs a non-null player and currentAudio; its callers check for playback or a set audio
	 * first.
	 */
	public void pause() {
		mediaPlayer.pause();
		paused = true;
		MusicPlayerManager.getInstance().setPaused(true);
		updateNotification();
	}

	public void play() {
		try {

			MobclickAgent.onEvent(App.instance,
					App.instance.getString(R.string.umeng_play));
			mediaPlayer.setOnCompletionListener(this);
			// reset returns the player to idle from any state, which a new setDataSource requires.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(currentAudio.getUrl());
			mediaPlayer.prepareAsync(); // 进行缓冲
			// The manager is marked unpaused at once, while the local paused flag changes only
			// when onPrepared really starts playback.
			MusicPlayerManager.getInstance().setPaused(false);
			// With firstPage 1 the stored page is index / 20 + 1, so index 19 gives page 1 and
			// index 20 gives page 2.
			EventTracker.send(400130);
			// Saves the audio as JSON and its page. Example: index 5 with firstPage 2 gives (5 +
			// 20) / 20 + 1 = 2.
			AppConfig.getInstance().put("nowPlayingAudio", new Gson().toJson(this.currentAudio));
			// page of the current audio, 20 audios per page
			AppConfig.getInstance().put("nowPlayingPage", (MusicPlayerManager.getInstance().getCurrentIndex() + (PlaylistFragment.firstPage - 1) * 20) / 20 + 1);
		} catch (IllegalArgumentException e) {
			// A failure is only printed; an exception before the saves skips them, and nothing
			// here retries.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops and frees the player and nulls the field, after which onEvent and the progress timer
	 * do nothing; a second call does nothing.
	 */
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Acts on the UI's and the notification's commands; nothing once the player is released.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ApiResult result) {
		if (mediaPlayer == null) {
			return;
		}
		switch (result.getCode()) {
		// These three codes load a new audio from the event data, which must be an AudioModel. The
		// error count restarts so each audio gets its own retries.
		case 400030:
		case 400060:
		case 400070:
			if (result.getData() != null) {
				currentAudio = (AudioModel) result.getData();
				errorCount = 0;
				play();
			}
			break;
		case 400040:
			if (currentAudio != null) {
				pause();
			}
			break;
		case 400090:
			// Resumes without reloading and without requesting audio focus again.
			if (paused && currentAudio != null) {
				mediaPlayer.start();
				paused = false;
				MusicPlayerManager.getInstance().setPaused(false);
				updateNotification();
			}
			break;
		case 400020:
			// The data is a percent string. Example: a duration of 240000 ms and "25" seek to
			// 240000 * 25 / 100 = 60000 ms.
			mediaPlayer.seekTo(mediaPlayer.getDuration()
					* Integer.parseInt((String) result.getData()) / 100);
			break;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Forwards the buffered percent, for example "45", under code 400010.
		EventTracker.sendData(400010, "" + percent);
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		MobclickAgent
				.onEvent(App.instance, App.instance.getString(R.string.umeng_play_succ));
		// Resets the progress to "0,0" under the same code the timer uses.
		EventTracker
				.sendData(400000, "0" + "," + 0);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);
		mediaPlayer = new MediaPlayer();
		actionReceiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(playAction);
		filter.addAction(pauseAction);
		filter.addAction(stopAction);
		filter.addAction(playNextAction);
		registerReceiver(actionReceiver, filter);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer.setLooping(true); // 循环播放
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		IntentFilter noisyFilter = new IntentFilter(
				AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(noisyReceiver, noisyFilter);
		// The first progress check runs at once, then every 1000 ms.
		timer.schedule(progressTask, 0, 1000);
		// Must run before any updateNotification, which only later events or callbacks can
		// trigger.
		initNotification();
	}

	@Override
	public void onDestroy() {
		// Cancelling first stops the timer's progress checks before the player is released.
		timer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		unregisterReceiver(actionReceiver);
		notificationManager.cancel(-1);
		EventBus.getDefault().unregister(this);
		unregisterReceiver(noisyReceiver);
		noisyReceiver = null;
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		// Every error retries play(). Errors 1 and 2 reuse the url, error 3 switches to urls[1],
		// error 4 retries it, and error 5 releases the player. errorCount restarts with each audio.
		errorCount++;
		if (errorCount > 2 && errorCount < 4) {
			// The third error switches the url, so urls needs at least two entries.
			currentAudio.setUrl(currentAudio.getUrls()[1]);
		}
		if (errorCount > 4) {
			MobclickAgent.onEvent(App.instance,
					App.instance.getString(R.string.umeng_play_error));
			release();
			return true;
		}
		play();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Callbacks from any other player are ignored. If focus is refused, the audio stays
		// prepared but silent and paused keeps its value.
		if (mp == mediaPlayer) {
			int status = audioManager.requestAudioFocus(audioFocusListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mediaPlayer.start();
				paused = false;
				updateNotification();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from a system restart, and super is not called.
		if (intent == null) {
			return START_STICKY_COMPATIBILITY;
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
