/*
 * Fills a map marker's info window from a location or contact record: name, street address, a
 * formatted city/state/zip line, and an image loaded with Glide. When the image finishes loading
 * while the window is open, the window is hidden and shown again so it reappears with the image.
 * The two bind methods differ only in how the image URL is built and in whether the
 * additional-info line is shown.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.androidmapsextensions.Marker;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.util.ContextUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.map_info_window)
public class MapInfoWindow extends RelativeLayout {

	/**
	 * Kept so the Glide requests and the context validity check use the context the view was
	 * created with.
	 */
	private Context context;
	
	@ViewById(R.id.infoWindowTitle)
	protected TextView title;
	
	@ViewById(R.id.infoWindowAdditionalInfo)
	protected TextView info;
	
	@ViewById(R.id.infoWindowAddress1)
	protected TextView addressLine1;
	
	@ViewById(R.id.infoWindowAddress2)
	protected TextView addressLine2;
	
	@ViewById(R.id.infoWindowImage)
	protected ImageView image;
	
	
	public MapInfoWindow(Context context) {
		super(context);
		this.context = context;
	}
	
	public void bind(LocationDataNode locationDataNode, Marker marker) {
		
		// Skips the image load when there is no icon URL or ContextUtils reports the context
		// unusable.
		if(!StringUtils.isNullOrEmpty(locationDataNode.getPushPinIconUrl()) && !ContextUtils.isContextInvalid(context)) {
			String imageUrl = UrlUtils.getAbsoluteUrl(locationDataNode.getPushPinIconUrl());

			GlideApp.with(context).load(imageUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							// Returning false lets Glide go on with its normal failure handling
							// for the target.
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							// Re-shows the window only if it is still open, so the new image
							// appears in it. Closed windows are left closed.
							if (marker != null && marker.isInfoWindowShown()) {
								marker.hideInfoWindow();
								marker.showInfoWindow();
							}

							return false;
						}
					}).into(image);
		}
		
		String city = locationDataNode.getCity() == null ? "" : locationDataNode.getCity();
		String state = locationDataNode.getState() == null ? "" : locationDataNode.getState();
		String zip = locationDataNode.getZip() == null ? "" : locationDataNode.getZip();
		
		// Traced: city "Springfield", state null and zip "12345" give "Springfield,,12345". That
		// becomes "Springfield,12345" and then "Springfield, 12345".
		String locationString = city + "," + state + "," + zip;
		
		// Only collapses adjacent commas left by an empty field. Spacing is added afterwards so
		// the replacements do not interfere.
		locationString = locationString.replace(",,", ",");
		locationString = locationString.replace(",", ", ");
		
		if(locationString.startsWith(",")) {
			locationString = locationString.substring(1);
		}
		
		// Drops a trailing separator left by an empty zip: "Springfield,IL," becomes "Springfield,
		// IL, " and then "Springfield, IL".
		if(locationString.endsWith(", ")) {
			locationString = locationString.substring(0, locationString.length() - 2);
		}
		
		title.setText(locationDataNode.getName());
		addressLine1.setText(locationDataNode.getAddress());
		addressLine2.setText(locationString);
		
		// The extra line is hidden when there is no additional info, so it takes no space in the
		// window.
		if(StringUtils.isNullOrEmpty(locationDataNode.getAdditionalInfo())) {
			info.setVisibility(GONE);
		} else {
			info.setVisibility(VISIBLE);
			info.setText(locationDataNode.getAdditionalInfo());
		}
	}
	
	/**
	 * Contact variant: the image URL comes from getFileResourceUrl, not getAbsoluteUrl, and the
	 * additional-info line is always hidden.
	 */
	public void bind(ContactDataNode contactDataNode, Marker marker) {
		
		if(!StringUtils.isNullOrEmpty(contactDataNode.getImage()) && !ContextUtils.isContextInvalid(context)) {
			String imageUrl = UrlUtils.getFileResourceUrl(contactDataNode.getImage());

			GlideApp.with(context).load(imageUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							if (marker != null && marker.isInfoWindowShown()) {
								marker.hideInfoWindow();
								marker.showInfoWindow();
							}

							return false;
						}
					}).into(image);
		}
		
		// Same city/state/zip formatting as the location variant, so both produce identical second
		// address lines.
		String city = contactDataNode.getCity() == null ? "" : contactDataNode.getCity();
		String state = contactDataNode.getState() == null ? "" : contactDataNode.getState();
		String zip = contactDataNode.getZip() == null ? "" : contactDataNode.getZip();
		
		String locationString = city + "," + state + "," + zip;
		
		locationString = locationString.replace(",,", ",");
		locationString = locationString.replace(",", ", ");
		
		if(locationString.startsWith(",")) {
			locationString = locationString.substring(1);
		}
		
		if(locationString.endsWith(", ")) {
			locationString = locationString.substring(0, locationString.length() - 2);
		}
		
		title.setText(contactDataNode.getName());
		addressLine1.setText(contactDataNode.getAddress());
		addressLine2.setText(locationString);
		
		info.setVisibility(GONE);
	}
}
