package miverix.util;

import miverix.Macro;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the macros file: each non-blank line is one Macro, kept in file order and keyed by its text.
 */
public class MacroParser
{
    private final File file;
    /**
     * Keyed by the whole line, so a repeated line keeps its first position and holds the later
     * Macro.
     */
    private final Map<String, Macro> macroMap = new LinkedHashMap<>();

    public MacroParser(File file)
    {
        this.file = file;
    }

    /**
     * A missing or unreadable file is logged and leaves no macros.
     */
    public void loadMacros()
    {
        try
        {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
            {
                if (!line.trim().isEmpty())
                {
                    // The line is kept untrimmed. Trimming is only used for the blank test.
                    macroMap.put(line, new Macro(line));
                }
            }
        }
        catch (IOException ex)
        {
            // readAllLines fails before any line is added, so this call adds nothing. Macros from
            // an earlier call stay.
            Logger.getLogger(MacroParser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public Map<String, Macro> getMacroMap()
    {
        return macroMap;
    }
}
