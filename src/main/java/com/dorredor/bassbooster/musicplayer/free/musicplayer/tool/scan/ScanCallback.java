/*
 * Receives events from SdCardScanTask: start, error and finish, each folder visited, running song
 * counts and a timed progress value.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.scan;

public interface ScanCallback {
  public void onScanError();

  public void onScanStarted();

  public void onScanFinished();

  public void onFolderScanned(String dir);

  public void onSongFound(int count);

  public void onSongsCounted(int count);

  public void onProgress(int progress);
}
