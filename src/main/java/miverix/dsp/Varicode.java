/*
 * Maps single characters to Varicode bit strings, held as text of '0' and '1' characters in a
 * fixed table filled once in a static block. Each lookup appends two zero bits that separate one
 * character from the next. A null input gives a single idle bit instead, and anything not in the
 * table is sent with the pattern stored under "?". DbpskDDS turns these strings into samples one
 * bit at a time.
 */
package miverix.dsp;

import java.util.HashMap;

/** Varicode implementation */
public class Varicode {
    /**
     * Keys are one-character strings, so only single characters match an entry.
     */
    private static final HashMap<String,String> m=new HashMap<>();
    /**
     * IDLE is returned unchanged for null input, so it carries no trailing separator bits.
     */
    public static final String IDLE="0";
    public static final String CARRIER="1";
    static
    {
        m.put("\n","11101");
	m.put("\r","11111");
	m.put(" ","1");
	m.put("!","111111111");
	m.put("\"","101011111");
	m.put("#","111110101");
	m.put("$","111011011");
	m.put("%","1011010101");
	m.put("&","1010111011");
	m.put("'","101111111");
	m.put("(","11111011");
	m.put(")","11110111");
	m.put("*","101101111");
	m.put("+","111011111");
	m.put(",","1110101"); 
	m.put("-","110101");
	m.put(".","1010111");
	m.put("/","110101111");
	m.put("0","10110111");
	m.put("1","10111101");
	m.put("2","11101101");
	m.put("3","11111111");
	m.put("4","101110111");
	m.put("5","101011011");
	m.put("6","101101011");
	m.put("7","110101101");
	m.put("8","110101011");
	m.put("9","110110111");
	m.put(":","11110101"); 
	m.put(";","110111101");
	m.put("<","111101101");
	m.put("=","1010101"); 
	m.put(">","111010111");
	m.put("?","1010101111");
	m.put("@","1010111101");
	m.put("A","1111101");
	m.put("B","11101011");
	m.put("C","10101101");
	m.put("D","10110101");
	m.put("E","1110111");
	m.put("F","11011011");
	m.put("G","11111101");
	m.put("H","101010101");
	m.put("I","1111111");
	m.put("J","111111101");
	m.put("K","101111101");
	m.put("L","11010111");
	m.put("M","10111011");
	m.put("N","11011101");
	m.put("O","10101011");
	m.put("P","11010101");
	m.put("Q","111011101");
	m.put("R","10101111");
	m.put("S","1101111");
	m.put("T","1101101");
	m.put("U","101010111");
	m.put("V","110110101");
	m.put("W","101011101");
	m.put("X","101110101");
	m.put("Y","101111011");
	m.put("Z","1010101101");
	m.put("[","111110111");
	m.put("\\","111101111");
	m.put("]","111111011");
	m.put("^","1010111111");
	m.put("_","101101101");
	m.put("`","1011011111");
	m.put("a","1011");
	m.put("b","1011111");
	m.put("c","101111");
	m.put("d","101101");
	m.put("e","11");
	m.put("f","111101");
	m.put("g","1011011");
	m.put("h","101011");
	m.put("i","1101");
	m.put("j","111101011");
	m.put("k","10111111");
	m.put("l","11011");
	m.put("m","111011");
	m.put("n","1111");
	m.put("o","111");
	m.put("p","111111");
	m.put("q","110111111");
	m.put("r","10101");
	m.put("s","10111");
	m.put("t","101");
	m.put("u","110111");
	m.put("v","1111011");
	m.put("w","1101011");
	m.put("x","11011111");
	m.put("y","1011101");
	m.put("z","111010101");
	m.put("{","1010110111");
	m.put("|","110111011");
	m.put("}","1010110101");
	m.put("~","1011010111");
    }
    /** Get pattern for character, followed by two idle bits
     * @param c Character
     * @return Varicode in binary (as string)
     */
    public static String getPattern(char c) {
        return getPattern(c + "");
    }
    /** Get pattern for text, followed by two idle bits
     * @param s String
     * @return Varicode in binary (as string)
     */
    public static String getPattern(String s)
    {
    // Null yields just "0", one bit long. DbpskDDS uses this as the idle fill between characters.
    if (s==null) return IDLE;
        String rVal = m.get(s);
        // The lookup matches the whole string, so "ab" or a character outside the table, such as
        // 'é', returns null. Either falls back to the "?" pattern, so the result is never null.
        if (rVal==null) rVal=m.get("?");

        // Every pattern gets two zero bits appended to end the character; for example, "e" gives
        // its stored bits followed by "00".
        rVal+="00";
    return rVal;
    }
    
}
