/*
 * Loads the shipped tle directory and doppler.sqf from the working directory and checks which
 * satellites pair up. It then tracks AO-7 from a fixed station until one update arrives. A
 * listener that adds each event to a queue lets the test thread wait, with poll, up to 60 seconds
 * for the first event.
 */
package miverix;

import static org.junit.Assert.*;

import miverix.event.OrekitSatelliteEventSource;
import miverix.event.SatelliteUpdateEvent;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TrackingTest
{
    @Test
    public void shippedDataTracksAO7() throws Exception
    {
        SatelliteDirectory dir = new SatelliteDirectory(new File("tle"), new File("doppler.sqf"));
        dir.loadSatellites();
        // Only names found in both sources appear, ordered by sorted TLE file name and then by
        // their place in each file.
        assertArrayEquals(new String[] {"AO-7", "ISS"}, dir.getSatelliteNames());
        assertNull(dir.getSatellite(null));
        assertNull(dir.getSatellite("NO-84"));

        Satellite sat = dir.getSatellite("AO-7");
        // The SQF uplink in kHz times 1000: 432150 kHz gives 432150000 Hz.
        assertEquals(432150000, sat.getUpLinkHz(), 0);
        // Station at 45° N, 75° W and altitude 0, with the angles passed in radians.
        OrekitSatelliteEventSource source = new OrekitSatelliteEventSource(sat, Math.toRadians(45), Math.toRadians(-75), 0, sat.getUpLinkHz(), 1);
        BlockingQueue<SatelliteUpdateEvent> events = new LinkedBlockingQueue<>();
        source.addEventListener(events::add);
        source.start();
        SatelliteUpdateEvent evt = events.poll(60, TimeUnit.SECONDS);
        // Stopped before the assertions so a failing one leaves no tracking thread running.
        source.stop();

        assertNotNull("no tracking event", evt);
        assertEquals("AO-7", evt.getName());
        assertTrue(evt.getAz() >= 0 && evt.getAz() < 360);
        assertTrue(evt.getEl() >= -90 && evt.getEl() <= 90);
        // AO-7's orbital speed (about 7 km/s) bounds the shift at 432.15 MHz to about 10 kHz
        assertTrue(Math.abs(evt.getDopplerShift()) > 0 && Math.abs(evt.getDopplerShift()) < 10500);
    }
}
