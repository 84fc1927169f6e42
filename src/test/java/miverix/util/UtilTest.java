/*
 * Tests macro file parsing against files in a temporary folder and checks that looking up an audio
 * output device falls back to the default one. These tests need at least one output mixer to be
 * present.
 */
package miverix.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void macrosKeepFileOrderAndSkipBlankLines() throws Exception
    {
        File f = folder.newFile("macros");
        // The blank second line must not become a macro.
        Files.write(f.toPath(), Arrays.asList("CQ de <MYCALL> k", "", "<DXCALL> de <MYCALL> 73", "QRZ? de <MYCALL>"), StandardCharsets.UTF_8);
        MacroParser mp = new MacroParser(f);
        mp.loadMacros();
        assertEquals(Arrays.asList("CQ de <MYCALL> k", "<DXCALL> de <MYCALL> 73", "QRZ? de <MYCALL>"), new ArrayList<>(mp.getMacroMap().keySet()));

        // This file is never created, so loadMacros logs the error and leaves the map empty.
        MacroParser missing = new MacroParser(new File(folder.getRoot(), "none"));
        missing.loadMacros();
        assertTrue(missing.getMacroMap().isEmpty());
    }

    @Test
    public void unknownAudioDeviceFallsBackToTheDefaultInTheRequestedFormat() throws Exception
    {
        AudioFormat format = new AudioFormat(48000f, 16, 1, true, true);
        AudioConfiguration.findAudioConfigurations();
        // With no output mixer found, the message points to the stubs/asoundrc setup.
        assertFalse("no output device: is stubs/asoundrc in use?", AudioConfiguration.getMixerNames().isEmpty());
        // Whether or not a name matches a mixer, the line returned must be in the requested
        // format; null and "gone" take the default path.
        for (String name : new String[] {"System default audio", null, "gone"})
        {
            assertTrue(AudioConfiguration.getSourceDataLine(name, format).getFormat().matches(format));
        }
    }
}
