/*
 * Callback interface through which the voice-recording and user-preset screens reach the main pad
 * screen. Its methods cover playback, recording, export, kit and background changes, voice mode,
 * the storage permission, interstitials and the remove-ads purchase.
 */
package br.com.dalvelio.hiphopbeatz;

public interface PadController {
    void pauseAll();

    void setActiveGroup(int group);

    /**
     * UserPresetActivity passes pad 0 to 14 with group 0, 1 or 2.
     */
    void selectUserPad(int pad, int group);

    void playEvent(int group, int pad, int state);

    void playTracks(String[] lines, boolean export);

    boolean exportMp3(String name, long length);

    void openRecordScreen();

    void showBackground(int background);

    void recordEvent(int group, int pad, int state);

    void stopVoiceMode();

    void openRecordVoice(int pad);

    void exportEvent(int group, int pad, int state);

    void clearPadSelection();

    void assignSample(int pad);

    void startRecording();

    boolean ensureStoragePermission(int mode);

    void stopExport();

    void reloadKit();

    boolean isVoiceMode();

    void finishExport();

    void cycleBackground();

    int getSelectedGroup();

    void openMenu();

    void showInterstitial();

    void showKitDialog();

    void toggleVoiceMode();

    RecordPlayer getRecordPlayer();

    void purchaseRemoveAds();
}
