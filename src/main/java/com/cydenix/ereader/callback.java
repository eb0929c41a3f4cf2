package com.cydenix.ereader;

/** What a popup is told to do once it has closed; the popups are closed with none. */
public interface callback {
}
