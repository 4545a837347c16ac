// Stand-in for the Music app's playback service interface (outside code, not part of this app):
// only the members WidgetStatusUpdate calls, to bind the player and show what is playing.
package com.android.music;

interface IMediaPlaybackService {
	boolean isPlaying();
	String getTrackName();
	String getArtistName();
}
