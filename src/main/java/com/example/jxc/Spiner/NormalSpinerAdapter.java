/*
 * Specializes AbstractSpinerAdapter to String items and only passes the context up to it.
 */
package com.example.jxc.Spiner;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String>{


	public NormalSpinerAdapter(Context context) {
		super(context);
	}

	
}
