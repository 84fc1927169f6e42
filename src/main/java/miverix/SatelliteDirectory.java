package miverix;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The satellites that have both a TLE set in the tle directory and a line in the Doppler.SQF file.
 */
public class SatelliteDirectory
{
    private final File tleDir;
    private final File sqfFile;
    private final Map<String, Satellite> satellites = new LinkedHashMap<>();

    public SatelliteDirectory(File tleDir, File sqfFile)
    {
        this.tleDir = tleDir;
        this.sqfFile = sqfFile;
    }

    /**
     * Reads every file in the tle directory as three-line TLE sets (name, line 1, line 2) and the
     * SQF file as lines of name,downlink kHz,uplink kHz,... The first line of a name wins.
     */
    public void loadSatellites() throws IOException
    {
        // The uplink in Hz by trimmed name. The SQF gives kHz, so an uplink of 432150 is stored as
        // 432150000.
        Map<String, Double> upLinks = new HashMap<>();
        for (String line : Files.readAllLines(sqfFile.toPath(), StandardCharsets.ISO_8859_1))
        {
            String[] fields = line.split(",");
            // Lines with fewer than three fields are skipped. A later line for a name already seen
            // is ignored. A third field that is not a number throws NumberFormatException.
            if (fields.length > 2 && !upLinks.containsKey(fields[0].trim()))
            {
                upLinks.put(fields[0].trim(), Double.parseDouble(fields[2].trim()) * 1000);
            }
        }

        File[] files = tleDir.listFiles();
        if (files == null)
        {
            throw new IOException("Cannot list " + tleDir.getAbsolutePath());
        }
        // Files are read in sorted path order. So when two files hold the same name, the first
        // file wins, and getSatelliteNames keeps that order.
        Arrays.sort(files);
        for (File f : files)
        {
            if (!f.isFile())
            {
                continue;
            }
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1))
            {
                if (!line.trim().isEmpty())
                {
                    lines.add(line.trim());
                }
            }
            // A trailing group of one or two lines is ignored.
            for (int i = 0; i + 2 < lines.size(); i += 3)
            {
                String name = lines.get(i);
                // The name must match the trimmed SQF name exactly. A set with no uplink is
                // dropped.
                if (upLinks.containsKey(name) && !satellites.containsKey(name))
                {
                    satellites.put(name, new Satellite(name, lines.get(i + 1), lines.get(i + 2), upLinks.get(name)));
                }
            }
        }
    }

    /**
     * @return the satellite of that name, or null for an unknown or null name
     */
    public Satellite getSatellite(String name)
    {
        return satellites.get(name);
    }

    public String[] getSatelliteNames()
    {
        return satellites.keySet().toArray(new String[0]);
    }
}
