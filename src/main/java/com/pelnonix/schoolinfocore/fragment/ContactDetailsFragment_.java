/*
 * Concrete subclass of ContactDetailsFragment that builder() creates: it wires services, the API
 * client and the category subscription adapter, binds the contact-details layout into inherited
 * fields and attaches button click handlers. onCreate installs this instance's notifier around
 * init_ so that onViewChanged is registered. onViewCreated later fires onViewChanged, which finds
 * the views, sets the listeners, then runs afterViewsContentFragmentBase and
 * afterViewsContactDetailsFragment. subscribe runs the inherited request on a background executor,
 * while subscribeDone is moved onto the main thread. The save-contact menu item is routed to
 * actionSaveContactSelected.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactNewsfeedCategorySubscriptionAdapter_;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactDetailsFragment_
  extends ContactDetailsFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Argument key shared by the builder's title() and injectFragmentArguments_.
   */
  public final static String TITLE_ARG = "title";

  private View contentView_;
  /**
   * Receives the listener registered during init_, so that onViewCreated can deliver onViewChanged
   * to this fragment.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this instance's notifier only for the duration of init_, then restores whichever
    // notifier was active before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Dependencies are assigned before super.onCreate runs; unlike the calendars fragment, no
    // after-inject hook follows them.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Lookups made before the view exists, or after it is destroyed, return null.
    if (contentView_ == null) {
      return null;
    }
    return ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Falls back to inflating fragment_contact_details unattached when the superclass returns no
      // view.
      contentView_ = inflater.inflate(R.layout.fragment_contact_details, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Each field bound in onViewChanged is nulled here, so a newly bound view field has to be
    // added in both places.
    contentView_ = null;
    contactDetailsHeaderContainer = null;
    contactDetailsImage = null;
    contactDetailsTitle = null;
    contactDetailsName = null;
    contactDetailsOrganizationName = null;
    contactDetailsCategoriesListContainer = null;
    contactDetailsCategoriesList = null;
    contactDetailsButtonPhone = null;
    contactDetailsButtonEmail = null;
    contactDetailsButtonWeb = null;
    contactDetailsButtonFacebook = null;
    contactDetailsButtonTwitter = null;
    contactDetailsExtension = null;
    bioWrapper = null;
    bioWebView = null;
    contactDetailsContainer = null;
    contactDetailsMapTab = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
    organizationManager = OrganizationManager_.getInstance_(getActivity());
    firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
    apiClient = ApiClient_.getInstance_(getActivity());
    toaster = Toaster_.getInstance_(getActivity());
    contentManager = ContentManager_.getInstance_(getActivity());
    // Must be assigned before afterViewsContactDetailsFragment runs, which happens in
    // onViewChanged well after init_.
    contactCategorySubscriptionAdapter = ContactNewsfeedCategorySubscriptionAdapter_.getInstance_(getActivity());
    appThemeService = AppThemeService_.getInstance_(getActivity());
    // Service lookup is the last step of init_.
    networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding waits until the superclass has processed the created view.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static ContactDetailsFragment_.FragmentBuilder_ builder() {
    return new ContactDetailsFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Header, image, text fields, category list, action buttons, bio web view and map tab are
    // looked up from the current view; any id missing from the layout leaves its field null.
    contactDetailsHeaderContainer = hasViews.internalFindViewById(R.id.contactDetailsHeaderContainer);
    contactDetailsImage = ((ImageView) hasViews.internalFindViewById(R.id.contactDetailsImage));
    contactDetailsTitle = ((TextView) hasViews.internalFindViewById(R.id.contactDetailsTitle));
    contactDetailsName = ((TextView) hasViews.internalFindViewById(R.id.contactDetailsName));
    contactDetailsOrganizationName = ((TextView) hasViews.internalFindViewById(R.id.contactDetailsOrganizationName));
    contactDetailsCategoriesListContainer = hasViews.internalFindViewById(R.id.contactDetailsCategoriesListContainer);
    contactDetailsCategoriesList = ((ListView) hasViews.internalFindViewById(R.id.contactDetailsCategoriesList));
    contactDetailsButtonPhone = ((ImageButton) hasViews.internalFindViewById(R.id.contactDetailsButtonPhone));
    contactDetailsButtonEmail = ((ImageButton) hasViews.internalFindViewById(R.id.contactDetailsButtonEmail));
    contactDetailsButtonWeb = ((ImageButton) hasViews.internalFindViewById(R.id.contactDetailsButtonWeb));
    contactDetailsButtonFacebook = ((ImageButton) hasViews.internalFindViewById(R.id.contactDetailsButtonFacebook));
    contactDetailsButtonTwitter = ((ImageButton) hasViews.internalFindViewById(R.id.contactDetailsButtonTwitter));
    contactDetailsExtension = ((TextView) hasViews.internalFindViewById(R.id.contactDetailsExtension));
    bioWrapper = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.bioWebViewWrapper));
    bioWebView = ((WebView) hasViews.internalFindViewById(R.id.bioWebView));
    contactDetailsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.contactDetailsContainer));
    contactDetailsMapTab = ((LinearLayout) hasViews.internalFindViewById(R.id.contactDetailsMapTab));
    // A listener is attached only when its button exists. For example, a layout without the
    // Twitter button leaves the field null and sets no handler. Facebook and Twitter route to the
    // methods named setContactDetailsButton...Click.
    if (contactDetailsButtonPhone != null) {
      contactDetailsButtonPhone.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          contactDetailsButtonPhoneClick();
        }
      }
      );
    }
    if (contactDetailsButtonEmail != null) {
      contactDetailsButtonEmail.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          contactDetailsButtonEmailClick();
        }
      }
      );
    }
    if (contactDetailsButtonWeb != null) {
      contactDetailsButtonWeb.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          contactDetailsButtonWebClick();
        }
      }
      );
    }
    if (contactDetailsButtonFacebook != null) {
      contactDetailsButtonFacebook.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          setContactDetailsButtonFacebookClick();
        }
      }
      );
    }
    if (contactDetailsButtonTwitter != null) {
      contactDetailsButtonTwitter.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          setContactDetailsButtonTwitterClick();
        }
      }
      );
    }
    // The after-views hooks run only after every listener is attached, the base hook first.
    afterViewsContentFragmentBase();
    afterViewsContactDetailsFragment();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // Absent arguments or an absent key leave title unchanged.
      if (args_.containsKey(TITLE_ARG)) {
        title = args_.getString(TITLE_ARG);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the save-contact item is consumed here, returning true; every other item falls through
    // to the superclass.
    if (item.getItemId() == R.id.actionSaveContact) {
      actionSaveContactSelected();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void subscribeDone(final ApiOperationResult response, final int id, final boolean isSubscribe) {
    // Runs directly on the main thread, or is posted there with zero delay, so the inherited
    // result handler can touch views regardless of which thread the request finished on.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.subscribeDone(response, id, isSubscribe);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          // The super call skips this override, so the task does not repeat the thread check.
          ContactDetailsFragment_ .super.subscribeDone(response, id, isSubscribe);
        }
      }, 0L);
    }
  }

  @Override
  protected void subscribe(final int id, final boolean isSubscribe) {
    // Returns at once; the inherited subscribe runs as a background task with zero delay and empty
    // id and serial, so callers must not expect its effects when this call returns.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ContactDetailsFragment_ .super.subscribe(id, isSubscribe);
        } catch (Throwable e) {
          // A failure inside the background subscribe is passed to the default uncaught-exception
          // handler instead of being kept inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<ContactDetailsFragment_.FragmentBuilder_, ContactDetailsFragment> {


    @Override
    public ContactDetailsFragment build() {
      // The builder's arguments go onto a new subclass instance, which is what actually gets
      // displayed.
      ContactDetailsFragment_ fragment_ = new ContactDetailsFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    /**
     * The title travels in the arguments bundle and is copied into title by
     * injectFragmentArguments_ during onCreate.
     */
    public ContactDetailsFragment_.FragmentBuilder_ title(String title) {
      args.putString(TITLE_ARG, title);
      return this;
    }

  }

}
