package com.cydenix.ereader.pz;

/** Something laid out in a paragraph of the text. */
public abstract class ZLTextElement {
}
