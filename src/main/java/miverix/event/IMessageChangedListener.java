/*
 * Single-method callback contract that hands an implementer one string.
 */
package miverix.event;

public interface IMessageChangedListener
{
    void messageChanged(String s);
}
