package miverix.dsp;

/** Interface for TX-listeners
 * 
 *
 */
public interface ITxListener 
{
    /** Occurs when {@link Character} is sent. 
     * 
     * <p><strong>NOTE: this may occur <i>before</i> the {@link Character} has been emitted.</strong>
     * 
     * @param c {@link Character} that has been sent (or queued).
     * 
     */
    void TxCharacterSent (Character c);
}
