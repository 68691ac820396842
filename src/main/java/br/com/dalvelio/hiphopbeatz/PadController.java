package br.com.dalvelio.hiphopbeatz;

/**
 * Callbacks that the dialog activities use to drive pads and sounds; they reach it through static
 * setListener fields.
 */
public interface PadController {
    void stopAll();

    void selectTrack(int index);

    void setPadActive(int pad, int state);

    void setPadState(int pad, int sound, int index);

    void setSources(String[] sources, boolean hold);

    boolean hasPendingSound(String key, long timestamp);

    void refresh();

    void togglePadState(int pad);

    void setPadVolume(int volume, int layer, int index);

    void pause();

    void cancelPad(int pad);

    void updatePad(int pad, int sound, int index);

    void clearAll();

    void clearPad(int pad);

    void startAll();

    boolean isPadActive(int pad);

    void release();

    void reload();

    boolean isMuted();

    void updateAllPads();

    void loadSounds();

    int getTrackCount();

    void initPads();

    void resume();

    void setupPack();

    void setupDefaultSoundPack();

    PresetData getPresetData();

    void startActivities();
}
