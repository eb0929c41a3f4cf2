/*
 * Scans an EPUB container document for a rootfile element and keeps its full-path attribute, the
 * package document's location, which getRootPath then hands back.
 */
package com.cydenix.ereader.pf;

import com.cydenix.ereader.pz.ZLStringMap;
import com.cydenix.ereader.pz.ZLXMLReaderAdapter;

class ContainerFileReader extends ZLXMLReaderAdapter {
	private String myRootPath;

	public String getRootPath() {
		return myRootPath;
	}

	@Override
	public boolean startElementHandler(String tag, ZLStringMap xmlattributes) {
		// The tag match ignores case; the handler returns true only when the rootfile carries a
		// full-path, and false otherwise.
		if ("rootfile".equalsIgnoreCase(tag)) {
			myRootPath = xmlattributes.getValue("full-path");
			if (myRootPath != null) {
				return true;
			}
		}
		return false;
	}
}
