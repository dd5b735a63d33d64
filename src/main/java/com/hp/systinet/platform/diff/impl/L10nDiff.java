/*
 * Localized diff message whose text comes from the diffmessages bundle in its own package,
 * optionally prefixed by an error number once setErrNo is called.
 */
package com.hp.systinet.platform.diff.impl;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public class L10nDiff extends L10n {

    private static final long serialVersionUID = 2711114217621837162L;
    private final static String BUNDLE_NAME = L10nDiff.class.getPackage().getName() + ".diffmessages";
    
	/**
	 * -1 means no error number; getString then returns the plain bundle text.
	 */
	private int errNo = -1;
	
    public L10nDiff(String key) {
        super(key);
    }
    
    public L10nDiff(String key, Object[] arguments) {
        super(key, arguments);
    }
	
	public L10nDiff(String key, Object arg) {
		this(key, new Object[] {arg});
	}
	
	public String getString(Locale l) {
		if(this.errNo == -1) {
			return super.getString(l);			
		} else {
			// With errNo 42, the message becomes "[42] " followed by the localized text.
			return "[" + this.errNo + "] " + super.getString(l);
		}
	}

	public int getErrNo() {
		return this.errNo;
	}

	public void setErrNo(int errNo) {
		this.errNo = errNo;
	}	
	
    protected ResourceBundle getBundle(Locale l) {
        return ResourceBundle.getBundle(BUNDLE_NAME, l);
    }
}
