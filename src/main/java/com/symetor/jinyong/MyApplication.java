/*
 * Application class that adds nothing to the EPUBRAp it extends.
 */
package com.symetor.jinyong;

import com.cydenix.ereader.libs.EPUBRAp;

public class MyApplication extends EPUBRAp {
}
