package com.cynerel.ireader.vedio;

import android.view.View;
import android.widget.MediaController;

/**
 * Playback controller contract modelled on MediaController's show and hide API. showOnce anchors
 * and shows in one call. Playback is driven through a MediaController.MediaPlayerControl.
 */
public interface IMediaController {

	/**
	 * Set the view that acts as the anchor for the control view.
	 * 
	 * @param view
	 *            The view to which to anchor the controller when it is visible.
	 */
	public void setAnchorView(View view);

	/**
	 * Show the controller once, anchored to the given view.
	 * 
	 * @param view
	 *            The view to which to anchor the controller.
	 */
	public void showOnce(View view);

	/**
	 * Set the MediaPlayerControl interface to be used to control the
	 * MediaController.
	 * 
	 * @param player
	 *            A MediaPlayerControl.
	 */
	void setMediaPlayer(MediaController.MediaPlayerControl player);

	/**
	 * @param enabled
	 *            Whether or not the controller should be enabled.
	 */
	void setEnabled(boolean enabled);

	/**
	 * Show the controller on screen.
	 */
	public void show();

	/**
	 * Show the controller on screen for the given time.
	 * 
	 * @param timeout
	 *            The timeout in milliseconds.
	 */
	public void show(int timeout);

	/**
	 * Remove the controller from the screen.
	 */
	public void hide();

	/**
	 * Check whether the controller is currently visible.
	 */
	public boolean isShowing();

}
