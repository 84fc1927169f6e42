package miverix;

/** Instances of this class represent Macro expressions, which can be substituted in the sendbuffer. 
 * 
 *
 */
public class Macro
{
    /**
     * The text is stored as given and never changed, so a Macro always sends exactly what it was
     * built with.
     */
    private final String text;

    /** New instance of the Macro class. 
     * 
     * @param text Text content of the Macro expression. This will be sent. No expansion will be performed.
     */
    public Macro(String text)
    {
        this.text = text;
    }

    /**
     * @return the text
     */
    public String getText()
    {
        return text;
    }
}
