/*
 * Stand-in for Minecraft's formatted character sequence (the game cannot be had here): one line of
 * text as Font.split produces it.
 */
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The characters of the sequence. */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
