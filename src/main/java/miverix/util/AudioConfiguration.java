package miverix.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * The audio output devices: the mixers that offer a SourceDataLine, by name.
 */
public class AudioConfiguration
{
    /**
     * Shared by all callers and filled only by findAudioConfigurations. A later mixer with an
     * existing name replaces the earlier entry but keeps its position.
     */
    private static final Map<String, Mixer.Info> mixers = new LinkedHashMap<>();

    public static void findAudioConfigurations()
    {
        // Cleared first, so a repeated call drops devices that are no longer listed.
        mixers.clear();
        for (Mixer.Info info : AudioSystem.getMixerInfo())
        {
            // Only mixers that can play out are kept.
            if (AudioSystem.getMixer(info).isLineSupported(new Line.Info(SourceDataLine.class)))
            {
                mixers.put(info.getName(), info);
            }
        }
    }

    public static Set<String> getMixerNames()
    {
        // A live view that changes with the next findAudioConfigurations.
        return mixers.keySet();
    }

    /**
     * @return an unopened line in that format from the mixer of that name; for any other name,
     * null among them, a line of the system default
     */
    public static SourceDataLine getSourceDataLine(String name, AudioFormat format) throws LineUnavailableException
    {
        // Before findAudioConfigurations has run, every name falls back to the default.
        Mixer.Info info = mixers.get(name);
        if (info == null)
        {
            return AudioSystem.getSourceDataLine(format);
        }
        return AudioSystem.getSourceDataLine(format, info);
    }
}
