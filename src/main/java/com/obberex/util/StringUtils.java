package com.obberex.util;

import java.util.Vector;

/**
 * Helpful methods that should be part of Java's String class but aren't
 *
 */
public class StringUtils
{
    /**
     * Returns true if this String is blank - i.e. every character is white space.
     */
    public static boolean isBlank(String s)
    {
        // A null string throws NullPointerException; an empty string counts as blank.
        for (int i = 0; i < s.length(); i++)
        {
            if ( !Character.isWhitespace( s.charAt(i) ) )
                return false;
        }
        return true;
    }

    /**
     * Provides the lines in this text.  EOL characters are removed.
     */
    public static String[] splitLines(String s)
    {
        Vector<String> v = new Vector<String>();
        int last = 0;
        while (last < s.length())
        {
            int nLast = s.indexOf('\n', last);
            int rLast = s.indexOf('\r', last);
            // Takes whichever of '\n' or '\r' comes first, or -1 when neither remains. A "\r\n"
            // pair therefore yields an extra empty line: "a\r\nb" gives {"a", "", "b"}.
            int end = nLast == -1 ? ( rLast == -1 ? -1 : rLast ) : ( rLast == -1 ? nLast : Math.min(nLast, rLast) );
            if (end == -1)
            {
                v.add(s.substring(last));
                last = s.length();
            }
            else
            {
                v.add(s.substring(last, end));
                // A trailing terminator adds no empty last line: "a\n" gives {"a"}, and "" gives
                // an empty array.
                last = end + 1;
            }
        }
        return v.toArray(new String[v.size()]);
    }

    /**
     * Replaces every occurrence of target in s with replacement.
     * @see String#replaceAll
     */
    public static String replaceAll(String s, String target, String replacement)
    {
        if (s == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (replacement == null) throw new NullPointerException();

        // Equal target and replacement leave s unchanged.
        if (target.equals(replacement)) return s;

        //otherwise, call indexOf repeatedly, continuing after each inserted replacement
        int start = 0;
        while (true)
        {
            int index = s.indexOf(target, start);
            if (index == -1 || start > s.length()) return s;
            s = s.substring(0, index) + replacement + s.substring(index + target.length());
            // Resume after the inserted text so it is never matched again: replacing "a" with "aa"
            // in "aaa" gives "aaaaaa". An empty target also steps over one character, as
            // String.replace does: "" with "x" in "ab" gives "xaxbx".
            start = index + replacement.length() + (target.length() == 0 ? 1 : 0);
        }
    }    
    
}
