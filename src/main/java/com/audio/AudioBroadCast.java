/*
 * Plays an asset sound once, starting from the constructor. The completion listener releases the
 * player once playback ends.
 */
package com.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放提示音，播放完成后释放
 */
public class AudioBroadCast {

	public AudioBroadCast(AssetFileDescriptor afd) throws IOException {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (IOException e) {
			// Playback never started, so onCompletion will not release the player; it is released
			// here before the exception is rethrown.
			player.release();
			throw e;
		}
	}
}
