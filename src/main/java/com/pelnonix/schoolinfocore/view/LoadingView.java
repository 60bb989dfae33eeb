/*
 * Shows a loading layout whose message is either the text passed to the constructor or, when none
 * is given, the please_wait string, applied once the views are bound.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.loading_view)
public class LoadingView extends LinearLayout {

	@ViewById(R.id.loadingText)
	protected TextView textView;
	
	/**
	 * Stays null with the one-argument constructor. afterViewsLoadingView then replaces it with
	 * the fallback text.
	 */
	private String text;
	public LoadingView(Context context) {
		super(context);
	}

	
	public LoadingView(Context context, String text) {
		super(context);
		this.text = text;
	}
	
	@AfterViews
	protected void afterViewsLoadingView()
	{
		// Null and empty text both fall back to the please_wait string.
		if (!StringUtils.isNullOrEmpty(text))
		{
			textView.setText(text);
		}
		else
		{
            text = getContext().getString(R.string.please_wait);
			textView.setText(text);
		}		
	}
	
}
