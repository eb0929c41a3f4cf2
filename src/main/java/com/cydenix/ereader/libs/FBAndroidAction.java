package com.cydenix.ereader.libs;

import com.cydenix.ereader.EPUBReader;
import com.cydenix.ereader.pf.FBReaderApp;
import com.cydenix.ereader.pz.ZLApplication;

/** An action of the reader that works on its activity and its open book. */
public abstract class FBAndroidAction extends ZLApplication.ZLAction {
    protected final EPUBReader BaseActivity;
    protected final FBReaderApp Reader;

    protected FBAndroidAction(EPUBReader baseActivity, FBReaderApp fbreader) {
        BaseActivity = baseActivity;
        Reader = fbreader;
    }
}
