/*
 * A list cell view, inflated from a layout through AndroidAnnotations, whose slots (header, body,
 * center, bottom and footer texts, left, right, body and top-right images, and a badge) start
 * hidden and are shown one at a time by the setters. After the views are bound, setupLayout
 * records the image layout defaults and calls prepare, which hides every slot and restores those
 * defaults so a recycled cell can be bound again from a clean state. The code relies on the order
 * prepare, then the setters, then onBindFinished: onBindFinished reads the visibilities the
 * setters left and stores the model that the shopping-cart click reports. Colors and padding come
 * from the AppTheme read once after injection.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.glide.GlideRequest;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.sia_cell)
public class SiaCell extends LinearLayout {

	@ViewById(R.id.siaCellContainer)
	protected SiaShadowLayout container;
	@ViewById(R.id.siaCellHeader)
	protected TextView headerTV;
	@ViewById(R.id.siaCellCenterText)
	protected TextView centerTV;
	@ViewById(R.id.siaCellBody)
	protected TextView bodyTV;
	@ViewById(R.id.siaCellBodyHeader)
	protected TextView bodyHeaderTV;
	@ViewById(R.id.siaCellBodyImage)
	protected ImageView bodyImage;
	@ViewById(R.id.siaCellBottom)
	protected TextView bottomTV;
	@ViewById(R.id.siaCellLeftFooter)
	protected TextView leftFooterTV;
	@ViewById(R.id.siaCellRightFooter)
	protected TextView rightFooterTV;
    @ViewById(R.id.siaCellLeftImage)
    protected ImageView leftImageView;
    @ViewById(R.id.siaCellRightImage)
    protected ImageView rightImageView;
    @ViewById(R.id.siaCellRightTopImage)
    protected ImageView topRightImage;
	@ViewById(R.id.siaCellFooterContainer)
	protected LinearLayout footerContainer;
	@ViewById(R.id.siaCellContent)
	protected LinearLayout content;
	@ViewById(R.id.badgeView)
	protected TextView badgeView;
	@ViewById(R.id.textHolder)
	protected RelativeLayout textHolder;

	@Bean
	protected OrganizationManager organizationManager;
    @Bean
    protected AppThemeService appThemeService;

	/**
	 * Filled in initAfterViews and read by the setters for content padding, navbar colors and text
	 * color, so it is null until injection has run.
	 */
	private AppTheme appTheme;
	/**
	 * Set only by onBindFinished; the shopping-cart click reads it when the click happens, so the
	 * listener gets the latest bound model, or null before the first onBindFinished.
	 */
	private ISiaCellModel model;
	private Context context;
	/**
	 * Set by showNavigationArrow and cleared by resetImageState; onBindFinished tints the right
	 * image only while this is true.
	 */
	private boolean isNavigationArrowVisible;
	private int position = -1;
    /**
     * Optional request supplied by the caller that setBodyImage prefers over SiaGlide; prepare
     * never clears it, so it stays in use across rebinds.
     */
    private GlideRequest<Drawable> bodyImageRequest;
	/**
	 * Snapshot of the inflated layout's values, taken in setupLayout; setLeftImage with a badge
	 * changes the left image's top margin, and setShoppingCartImage changes the right image's
	 * size, margin, padding, background and clickability; resetImageState writes these saved
	 * values back.
	 */
	private int leftImageTopMargin;
	private Drawable rightImageBackground;
	/**
	 * resetImageState builds a new drawable from this state instead of reusing the saved instance,
	 * because setBackgroundColor in setShoppingCartImage can recolor a ColorDrawable background in
	 * place.
	 */
	private Drawable.ConstantState rightImageBackgroundState;
	private boolean rightImageClickable;
	private int rightImageWidth;
	private int rightImageHeight;
	private int rightImageRightMargin;
	/**
	 * Left, top, right, bottom: the argument order of setPadding.
	 */
	private final int[] rightImagePadding = new int[4];

	public SiaCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SiaCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SiaCell(Context context) {
		super(context);
		init(context);
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(final int position) {
		this.position = position;
	}

    public void setBodyImageRequest(GlideRequest<Drawable> bodyImageRequest) {
        this.bodyImageRequest = bodyImageRequest;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() { return rightImageView; }

    public TextView getHeaderTV() { return headerTV; }

    public TextView getBodyHeaderTV() { return bodyHeaderTV; }

    public TextView getBodyTV() { return bodyTV; }

    public TextView getCenterTV() { return centerTV; }

    public TextView getBottomTV() { return bottomTV; }

    public TextView getLeftFooterTV() { return leftFooterTV; }

    public TextView getRightFooterTV() { return rightFooterTV; }

    public RelativeLayout getTextHolder() { return textHolder; }

    public ImageView getBodyImage() { return bodyImage; }

    public OrganizationManager getOrganizationManager() { return organizationManager; }

	/**
	 * Keeps the context for Glide, dpToPx and drawable lookups, and makes the cell fill the width
	 * and wrap its height.
	 */
	private void init(Context context) {
		this.context = context;
	    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

    /**
     * Runs after the beans are injected; the theme is read only here, so later theme changes reach
     * an existing cell only if this runs again.
     */
    @AfterInject
    protected void initAfterViews() {
        appTheme = organizationManager.getAppTheme();
    }

	/**
	 * Must run before any setter changes the views, or the snapshot would hold changed values that
	 * prepare would then restore.
	 */
	@AfterViews
	protected void setupLayout() {
		leftImageTopMargin = ((RelativeLayout.LayoutParams) leftImageView.getLayoutParams()).topMargin;
		rightImageBackground = rightImageView.getBackground();
		rightImageBackgroundState = rightImageBackground == null ? null : rightImageBackground.getConstantState();
		rightImageClickable = rightImageView.isClickable();
		RelativeLayout.LayoutParams rightLp = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
		rightImageWidth = rightLp.width;
		rightImageHeight = rightLp.height;
		rightImageRightMargin = rightLp.rightMargin;
		rightImagePadding[0] = rightImageView.getPaddingLeft();
		rightImagePadding[1] = rightImageView.getPaddingTop();
		rightImagePadding[2] = rightImageView.getPaddingRight();
		rightImagePadding[3] = rightImageView.getPaddingBottom();
		prepare();
	}

	public void setHeaderText(String headerText) {
		setHeaderText(headerText, null);
	}

	/**
	 * A null typefaceStyle leaves the current typeface. Showing the header matters to
	 * setLeftImage, which picks the badge margins from the header's visibility, so the header
	 * should be set first.
	 */
	public void setHeaderText(String headerText, Integer typefaceStyle) {
		headerTV.setVisibility(View.VISIBLE);
		headerTV.setText(headerText);
		setTypefaceStyle(headerTV, typefaceStyle);
	}

	public void setBodyHeaderText(String bodyHeaderText) {
		setBodyHeaderText(bodyHeaderText, null);
	}

	public void setBodyHeaderText(String bodyHeaderText, Integer typefaceStyle) {
		bodyHeaderTV.setVisibility(View.VISIBLE);
		bodyHeaderTV.setText(bodyHeaderText);
		setTypefaceStyle(bodyHeaderTV, typefaceStyle);
	}

	public void setBodyText(String bodyText) {
		setBodyText(bodyText, null);
	}

	public void setBodyText(String bodyText, Integer typefaceStyle) {
		bodyTV.setVisibility(View.VISIBLE);
		bodyTV.setText(bodyText);
		setTypefaceStyle(bodyTV, typefaceStyle);
	}

	public void setCenterText(String centerText) {
		setCenterText(centerText, null);
	}

	public void setCenterText(String centerText, Integer typefaceStyle) {
		setCenterText(centerText, typefaceStyle, false);
	}

	/**
	 * With fill, the view becomes full width and 50dp tall with centered text (it only centers if
	 * it has no layout params yet); prepare's setupCenterText puts back wrap_content and START
	 * gravity.
	 */
	public void setCenterText(String centerText, Integer typefaceStyle, boolean fill) {
		centerTV.setVisibility(View.VISIBLE);
		centerTV.setText(centerText);
		setTypefaceStyle(centerTV, typefaceStyle);
		if (fill) {
			if (centerTV.getLayoutParams() != null) {
				centerTV.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				centerTV.getLayoutParams().height = DisplayUtils.dpToPx(50, context);
			}
			centerTV.setGravity(Gravity.CENTER);
		}
	}

	public void setBottomText(String bottomText) {
		setBottomText(bottomText, null);
	}

	public void setBottomText(String bottomText, Integer typefaceStyle) {
		bottomTV.setVisibility(View.VISIBLE);
		bottomTV.setText(bottomText);
		setTypefaceStyle(bottomTV, typefaceStyle);
	}

	public void setLeftFooterText(String leftFooterText) {
		setLeftFooterText(leftFooterText, null);
	}

	/**
	 * The footer container is also shown here because hideAll hides it together with both footer
	 * texts.
	 */
	public void setLeftFooterText(String leftFooterText, Integer typefaceStyle) {
		footerContainer.setVisibility(VISIBLE);
		leftFooterTV.setVisibility(View.VISIBLE);
		leftFooterTV.setText(leftFooterText);
		setTypefaceStyle(leftFooterTV, typefaceStyle);
	}

	public void setRightFooterText(String rightFooterText) {
		setRightFooterText(rightFooterText, null);
	}

	public void setRightFooterText(String rightFooterText, Integer typefaceStyle) {
		footerContainer.setVisibility(VISIBLE);
		rightFooterTV.setVisibility(View.VISIBLE);
		rightFooterTV.setText(rightFooterText);
		setTypefaceStyle(rightFooterTV, typefaceStyle);
	}

	/**
	 * Loads a resource id straight into the view through Glide, without changing the scale type or
	 * the badge. The text holder's minimum height is set to the image's layout height so the row
	 * is never shorter than the image.
	 */
	public void setLeftImage(int imageId) {
		leftImageView.setVisibility(View.VISIBLE);
		textHolder.setMinimumHeight(leftImageView.getLayoutParams().height);

		Glide.with(context).load(imageId).into(leftImageView);
	}

	public void setLeftImage(String imageUrl) {
		setLeftImage(imageUrl, true, false, 0, null);
	}

    public void setLeftImage(String imageUrl, Runnable onLoadRunnable) {
        setLeftImage(imageUrl, true, false, 0, onLoadRunnable);
    }

	public void setLeftImage(String imageUrl, int badgeCount) {
		setLeftImage(imageUrl, true, false, badgeCount, null);
	}

	public void setLeftImage(String imageUrl, boolean isFileResource) {
		setLeftImage(imageUrl, isFileResource, false, 0, null);
	}

	public void setLeftImageWithCircleCrop(String imageUrl) {
		setLeftImage(imageUrl, true, true, 0, null);
	}

	/**
	 * Starts with CENTER scaling. A null or empty URL is passed to SiaGlide as null, and a
	 * non-empty one is first turned into a file-resource URL when isFileResource is true. A
	 * badgeCount of zero or less hides the badge. For example, with a count of 3 and the header
	 * hidden, the badge shows "3" with a 0dp top margin and the image is pushed down 15dp; with
	 * the header visible, the badge gets a 15dp top margin.
	 */
	public void setLeftImage(String imageUrl, boolean isFileResource, boolean circleCrop,
                             int badgeCount, Runnable onLoadRunnable) {
		leftImageView.setScaleType(ImageView.ScaleType.CENTER);
		leftImageView.setVisibility(View.VISIBLE);
		textHolder.setMinimumHeight(leftImageView.getLayoutParams().height);

		if (!StringUtils.isNullOrEmpty(imageUrl)) {
			if (isFileResource) {
				imageUrl = UrlUtils.getFileResourceUrl(imageUrl);
			}
		} else {
			imageUrl = null;
		}

        SiaGlide.load(context, leftImageView, imageUrl, null, true, circleCrop, true, onLoadRunnable, null, null);

        if (badgeCount <= 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams badgeLayoutParams = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();

            if (headerTV.getVisibility() == GONE) {
                badgeLayoutParams.topMargin = DisplayUtils.dpToPx(0, context);
                // prepare restores this margin from leftImageTopMargin.
                imageLayoutParams.topMargin = DisplayUtils.dpToPx(15, context);
            } else {
                badgeLayoutParams.topMargin = DisplayUtils.dpToPx(15, context);
            }

            badgeView.setText(String.valueOf(badgeCount));
            badgeView.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * The image's height is capped at the screen height divided by 1.6; for example, a 1600px
	 * screen gives 1000px. The image starts with CENTER scaling, switches to FIT_CENTER once
	 * loaded, and is hidden if loading fails.
	 */
	public void setBodyImage(String imageUrl, boolean sizeToWidth, boolean isFileResource) {
		bodyImage.setScaleType(ImageView.ScaleType.CENTER);
		bodyImage.setVisibility(View.VISIBLE);
		bodyImage.setMaxHeight(Math.round(DisplayUtils.getScreenHeight() / 1.6f));

		int contentPadding = DisplayUtils.dpToPx(appTheme.getContentPadding(), context);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bodyImage.getLayoutParams();
		// Negative left and right margins equal to the theme's content padding widen the image by
		// that padding on each side; for example, 16dp at density 2 gives -32px on each side.
		layoutParams.rightMargin = layoutParams.leftMargin = -contentPadding;

		if (!StringUtils.isNullOrEmpty(imageUrl)) {
			if (isFileResource) {
				imageUrl = UrlUtils.getFileResourceUrl(imageUrl);
			}
		} else {
			imageUrl = null;
		}

		// A request supplied by the caller takes precedence over SiaGlide when there is a URL. With
		// sizeToWidth, the screen width is sent as the "width" query parameter.
		if (bodyImageRequest != null && imageUrl != null) {
			GlideUrl glideUrl = (sizeToWidth) ?
					new GlideUrlWithQueryParameter(imageUrl, "width", String.valueOf(DisplayUtils.getScreenWidth())) :
					new GlideUrl(imageUrl);

			// Both callbacks return false, so Glide still applies the result or error to the
			// target after they run.
			bodyImageRequest.load(glideUrl).listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					if (bodyImage == null) return false;
					bodyImage.setVisibility(GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					if (bodyImage == null) return false;
					bodyImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					return false;
				}
			}).into(bodyImage);
		} else {
			SiaGlide.load(context, bodyImage, imageUrl, DisplayUtils.getScreenWidth(), true, false, sizeToWidth,
					() -> {
						if (bodyImage == null) return;
						bodyImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					},
					() -> {
						if (bodyImage == null) return;
						bodyImage.setVisibility(GONE);
					}, null);
		}
	}

	/**
	 * The cart drawable is wrapped and mutated before tinting, so the tint stays on this copy. The
	 * view becomes a 50dp square with 10dp padding and a 10dp right margin on a navbar-colored
	 * background, and the text holder's minimum height becomes 50dp. resetImageState undoes all of
	 * this.
	 */
	public void setShoppingCartImage(final ISiaCellClickListener clickListener) {
		rightImageView.setVisibility(View.VISIBLE);
		Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.shopping_cart));
		DrawableCompat.setTint(drawable.mutate(), appTheme.getNavbarTextColor());
		rightImageView.setImageDrawable(drawable);
		rightImageView.setBackgroundColor(appTheme.getNavbarColor());
		int sizeInPixels = DisplayUtils.dpToPx(50, context);
		int paddingInPixels = DisplayUtils.dpToPx(10, context);
		rightImageView.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
		lp.width = sizeInPixels;
		lp.height = sizeInPixels;
		lp.rightMargin = paddingInPixels;
		rightImageView.setLayoutParams(lp);
		textHolder.setMinimumHeight(sizeInPixels);

		if (clickListener != null) {
			rightImageView.setClickable(true);
			// animateClick runs the callback, which reads the model field when the click happens.
			rightImageView.setOnClickListener(v -> AnimationHelper.animateClick(rightImageView,
					() -> clickListener.onClick(model, SiaCell.this)));
		}
	}

	public void setRightImage(String imageUrl) {
		setRightImage(imageUrl, true);
	}

	/**
	 * An empty or null URL returns before the view is made visible, so the right image keeps the
	 * visibility prepare gave it.
	 */
	public void setRightImage(String imageUrl, boolean isFileResource) {
		if (StringUtils.isNullOrEmpty(imageUrl)) return;

		rightImageView.setVisibility(View.VISIBLE);

		if (isFileResource) {
			imageUrl = UrlUtils.getFileResourceUrl(imageUrl);
		}

		SiaGlide.load(context, rightImageView, imageUrl);
	}

	/**
	 * Only sets the icon; the text-color tint is applied later in onBindFinished, based on the
	 * flag.
	 */
	public void showNavigationArrow() {
		isNavigationArrowVisible = true;
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setImageResource(R.drawable.navigation_next_item);
	}

	public void hideTopRightImage() {
		topRightImage.setVisibility(View.GONE);
	}

	/**
	 * Tints the icon with the navbar color and makes it a 25dp square with no top or right margin;
	 * prepare only hides it and leaves the size and margins as they were set.
	 */
	public void showTopRightImage(int drawable) {
		Drawable image = ContextCompat.getDrawable(context, drawable);

		ImageUtils.setColorFilter(image, appTheme.getNavbarColor());

		topRightImage.setImageDrawable(image);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topRightImage.getLayoutParams();

		lp.width = lp.height = DisplayUtils.dpToPx(25, context);
		lp.topMargin = 0;
		lp.rightMargin = 0;

		topRightImage.setVisibility(View.VISIBLE);
	}

    public void showTopRightImage(int drawable, int sizeInPixels, int topMargin, int rightMargin) {
        Drawable image = ContextCompat.getDrawable(context, drawable);

        ImageUtils.setColorFilter(image, appTheme.getNavbarColor());

        topRightImage.setImageDrawable(image);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topRightImage.getLayoutParams();

        lp.width = lp.height = sizeInPixels;
        lp.topMargin = topMargin;
        lp.rightMargin = rightMargin;

        topRightImage.setVisibility(View.VISIBLE);
    }

	/**
	 * hideAll, then fresh text-holder anchoring (which brings back rules onBindFinished may have
	 * removed), then the center-text defaults, then the image defaults, then the container theme.
	 */
	public void prepare() {
		hideAll();
		setupTextHolderLayout();
		setupCenterText();
		resetImageState();

		appThemeService.setTheme(container);
	}

	private void resetImageState() {
		isNavigationArrowVisible = false;
		rightImageView.clearColorFilter();
		((RelativeLayout.LayoutParams) leftImageView.getLayoutParams()).topMargin = leftImageTopMargin;
		rightImageView.setOnClickListener(null);
		rightImageView.setClickable(rightImageClickable);
		ViewCompat.setBackground(rightImageView, rightImageBackgroundState != null
				? rightImageBackgroundState.newDrawable(getResources()) : rightImageBackground);
		rightImageView.setPadding(rightImagePadding[0], rightImagePadding[1], rightImagePadding[2], rightImagePadding[3]);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
		lp.width = rightImageWidth;
		lp.height = rightImageHeight;
		lp.rightMargin = rightImageRightMargin;
		rightImageView.setLayoutParams(lp);
	}

	/**
	 * New layout params each time, so no rule from an earlier bind survives. The text holder sits
	 * below the header and between the two images. START_OF and END_OF are added only on API 17
	 * and above, where those rules exist.
	 */
	private void setupTextHolderLayout() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.siaCellHeader);

		layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.siaCellRightImage);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.siaCellLeftImage);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			layoutParams.addRule(RelativeLayout.START_OF, R.id.siaCellRightImage);
			layoutParams.addRule(RelativeLayout.END_OF, R.id.siaCellLeftImage);
		}

		textHolder.setLayoutParams(layoutParams);
	}

	private void setupCenterText() {
		centerTV.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		centerTV.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		centerTV.setGravity(Gravity.START);
	}

	/**
	 * Changes only visibility; texts, drawables and layout changes stay until a setter or
	 * resetImageState replaces them.
	 */
	public void hideAll() {
		headerTV.setVisibility(View.GONE);
		bodyHeaderTV.setVisibility(View.GONE);
		bodyTV.setVisibility(View.GONE);
		centerTV.setVisibility(View.GONE);
		bottomTV.setVisibility(View.GONE);
		leftImageView.setVisibility(View.GONE);
		rightImageView.setVisibility(View.GONE);
		leftFooterTV.setVisibility(View.GONE);
		rightFooterTV.setVisibility(View.GONE);
		footerContainer.setVisibility(View.GONE);
		badgeView.setVisibility(View.GONE);
		bodyImage.setVisibility(View.GONE);
		topRightImage.setVisibility(View.GONE);
	}

	/**
	 * Tints the navigation arrow with the theme's text color using SRC_IN, which keeps the icon's
	 * shape and replaces its color.
	 */
	public void onBindFinished(ISiaCellModel cellModel) {
		this.model = cellModel;

		if (isNavigationArrowVisible) {
			rightImageView.setColorFilter(appTheme.getTextColor(), PorterDuff.Mode.SRC_IN);
		}

		if (leftImageView.getVisibility() == View.GONE
				&& bodyTV.getVisibility() == View.VISIBLE
				&& rightImageView.getVisibility() == View.VISIBLE) {
			// If there is only body text and a right image, let the text span the full width.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textHolder.getLayoutParams();
			// An anchor id of 0 removes the rule; for example, with the left image gone and both
			// the body text and the right image visible, the text holder loses its side anchors
			// and stays only below the header.
			layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				layoutParams.addRule(RelativeLayout.START_OF, 0);
				layoutParams.addRule(RelativeLayout.END_OF, 0);
			}
			textHolder.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Only NORMAL (0) through BOLD_ITALIC (3) are applied, and other values are ignored. Passing a
	 * null typeface means the style is applied to the default font family, not to the view's
	 * current family.
	 */
	private void setTypefaceStyle(TextView view, Integer typefaceStyle) {
	    if (typefaceStyle == null) return;

	    if (typefaceStyle >= Typeface.NORMAL && typefaceStyle <= Typeface.BOLD_ITALIC) {
            view.setTypeface(null, typefaceStyle);
        }
    }
}
