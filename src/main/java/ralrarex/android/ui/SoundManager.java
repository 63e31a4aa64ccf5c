package ralrarex.android.ui;

import java.util.HashMap;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Volumes of the two channels (0 BGM, 1 sound effects, 0..255, each mutable) and the sound
 * effects, played through SoundPool from the assets sound/ID.ogg.
 */
public final class SoundManager
{
    private static SoundManager instance;
    private final int[] volume = {255, 255}, applied = {255, 255};
    private final boolean[] mute = new boolean[2];
    private SoundPool pool;
    private final HashMap<Integer, Integer> loaded = new HashMap<Integer, Integer>();

    public static SoundManager getInstance()
    {
        if(instance == null)
            instance = new SoundManager();
        return instance;
    }

    public void setVolume(int channel, int level)
    {
        volume[channel] = level;
    }

    public void setMute(int channel, boolean on)
    {
        mute[channel] = on;
    }

    /** Makes the volumes and mutes set since take effect. */
    public void apply()
    {
        for(int c = 0; c < 2; c++)
            applied[c] = mute[c] ? 0 : volume[c];
    }

    /** Plays sound effect id at the effect channel's volume; a missing sound stays silent. */
    public void playSound(int id)
    {
        if(applied[1] == 0)
            return;
        try
        {
            if(pool == null)
                pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            Integer sound = loaded.get(id);
            if(sound == null)
            {
                AssetFileDescriptor fd = IApplication.getInstance().getAssets().openFd("sound/" + id + ".ogg");
                sound = pool.load(fd, 1);
                loaded.put(id, sound);
            }
            float v = applied[1] / 255f;
            pool.play(sound, v, v, 1, 0, 1f);
        }
        catch(Exception e)
        {
            loaded.put(id, 0);
        }
    }
}
