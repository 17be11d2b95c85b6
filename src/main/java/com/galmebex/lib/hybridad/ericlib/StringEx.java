/*
 * Keeps one mutable string and treats it as items joined by a caller-given splitter. add appends
 * an item, hasThisString checks for a whole item, and remove rebuilds the list through add without
 * the matching items. The other methods repeat the text, strip trailing line feeds or wrap it with
 * leading margins. Mutators change the held string and return this instance for chaining.
 */
package com.galmebex.lib.hybridad.ericlib;

import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;

public class StringEx {

    private String mString;

    // constructor
    public StringEx() {
        this("");
    }
    public StringEx (String s) {
        super();
        if (s == null) {
            // Null is rejected, so the later isEmpty() and concatenation calls always work on a
            // real string.
            throw(new IllegalArgumentException());
        }
        mString = s;
    }

    // public method
    public StringEx add (String item, String splitter) {
        if (!item.isEmpty()) {
            // The splitter is placed only between items, so adding "a" then "b" with "," gives
            // "a,b". An empty item is skipped.
            mString = (mString.isEmpty()) ? item : mString + splitter + item;
        }
        return(this);
    }

    public boolean hasThisString (String item, String splitter) {
        // Wrap both the source and the item with the splitter, so that only a whole item matches
        return((splitter + mString + splitter).indexOf(splitter + item + splitter) >= 0);
    }

    public StringEx remove (String item, String splitter) {
        if (!hasThisString(item, splitter)) {
            return(this);
        }

        final StringEx output = new StringEx();
        // splitter is quoted so that split() uses it literally, like add() and hasThisString().
        // Every occurrence of item is dropped, and empty parts disappear through add().
        final String[] parts = mString.split(java.util.regex.Pattern.quote(splitter));
        for (int ii = 0; ii < parts.length; ii ++) {
            if (!parts[ii].equals(item)) {
                output.add(parts[ii], splitter);
            }
        }
        mString = output.toString();
        return(this);
    }

    public StringEx repeat (int count) {
        // Each of count NUL characters is replaced by the held text, so "ab" with count 3 becomes
        // "ababab". A count of 0 gives "", and a negative count throws.
        mString = new String(new char[count]).replace("\0", mString);
        return(this);
    }

    public SpannableString toIndentedText(int firstLineIndent, int remainingIndent) {
        final SpannableString returnString = new SpannableString(mString);
        final LeadingMarginSpan.Standard leadingSpan = new LeadingMarginSpan.Standard(firstLineIndent, remainingIndent);
        returnString.setSpan(leadingSpan, 0, mString.length(), 0);
        return(returnString);
    }

    @Override
    public String toString () {
        return(mString);
    }

    public StringEx trimLineFeed () {
        if (!mString.isEmpty()) {
            // Strips every trailing "\n", so "a\n\n" becomes "a". A trailing "\r" stops the loop.
            while (!mString.isEmpty() && mString.substring(mString.length() - 1, mString.length()).equals("\n")) {
                mString = mString.substring(0, mString.length() - 1);
            }
        }

        return(this);
    }
}
