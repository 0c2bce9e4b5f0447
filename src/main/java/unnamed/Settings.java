/*
 * Holds the sound and vibration switches in static fields, loaded from and saved to the "settings"
 * record store as two bytes, and plays the game's MIDI sounds through a single Player. At most one
 * sound plays at a time: playSound closes the current Player first, and every stop leaves player
 * null. load must run before vibrate, because it is what stores the Display.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound and vibration settings, kept in a record store, and the game's sounds: 0 title and
 * menu music, 1 level complete, 2 combo, 3 game over, 4 music in play, from /0.mid to /4.mid.
 */
public final class Settings {

    private static final String STORE = "settings";

    /**
     * The MIDlet's Display, which vibrates.
     */
    private static Display display;

    private static boolean soundOn = true;
    private static boolean vibrationOn = true;
    private static Player player;

    /**
     * Called as the game starts: keeps the Display and reads back the saved settings.
     */
    static void load(Display aDisplay) {
        display = aDisplay;
        // With no store yet, both switches keep their default of on.
        if (RecordStoreUtil.storeExists(STORE)) {
            byte[] data = RecordStoreUtil.getRecord(STORE, 1);
            soundOn = data[0] != 0;
            vibrationOn = data[1] != 0;
        }
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    /**
     * Switching sound off stops what is playing.
     */
    public static void setSound(boolean aOn) {
        soundOn = aOn;
        if (!aOn) {
            Settings.stopSound();
        }
    }

    public static boolean isVibrationOn() {
        return vibrationOn;
    }

    public static void setVibration(boolean aOn) {
        vibrationOn = aOn;
    }

    public static void vibrate() {
        // vibrationOn is not checked here; the call vibrates for 200 ms whatever the switch says.
        display.vibrate(200);
    }

    /**
     * When sound is on, stops what plays and plays sound aId, looping when aLoop is true. A sound
     * that cannot be opened or played stays silent.
     */
    public static void playSound(int aId, boolean aLoop) {
        if (!soundOn) {
            return;
        }
        // Closing the old Player first keeps two sounds from overlapping.
        Settings.stopSound();
        try {
            player = Manager.createPlayer(RecordStoreUtil.openResource("/" + aId + ".mid"), "audio/midi");
            // A loop count of -1 repeats without end, and 1 plays once.
            player.setLoopCount(aLoop ? -1 : 1);
            player.start();
        } catch (Exception e) {
            // Any failure, from opening the resource to starting playback, closes a half-made
            // Player and leaves player null.
            Settings.stopSound();
        }
    }

    public static void stopSound() {
        if (player != null) {
            player.close();
            // Setting player to null makes a second stop a no-op.
            player = null;
        }
    }

    /**
     * Writes sound and vibration to the record store.
     */
    public static void save() {
        // One byte per switch, 1 for on; load reads any non-zero byte back as on.
        byte[] data = new byte[] { (byte) (soundOn ? 1 : 0), (byte) (vibrationOn ? 1 : 0) };
        if (!RecordStoreUtil.storeExists(STORE)) {
            RecordStoreUtil.createStore(STORE);
            RecordStoreUtil.addRecord(STORE, data);
        } else {
            RecordStoreUtil.setRecord(STORE, 1, data);
        }
    }
}
