/*
 * Callback contract for receiving SatelliteUpdateEvent objects pushed by an event source.
 */
package miverix.event;

public interface ISatelliteEventSink
{
    void SatelliteUpdateEventOccured(SatelliteUpdateEvent evt);
}
