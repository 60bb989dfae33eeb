/*
 * Hooks the participants screen into the fragment lifecycle. onCreate makes a private notifier
 * current, registers this fragment on it and fetches the service and adapter beans. onViewCreated
 * fires that notifier, so onViewChanged binds the list, filter and add button, hooks the button
 * click and runs afterViewsViewParticipantsFragment.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ParticipantAdapter_;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService_;
import com.pelnonix.schoolinfocore.service.ConversationService_;
import com.pelnonix.schoolinfocore.service.LoadingDialogService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewParticipantsFragment_
    extends ViewParticipantsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the notifier that was current before, so it can be put back once this fragment's
        // setup is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs while this fragment's notifier is current, so its listener registration goes
        // there. It also runs before super.onCreate, so the beans are already assigned when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups in those windows
        // give null fields.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class wins. The fixed layout is inflated only when the
        // parent returns null, and it is not attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_view_participants, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After teardown these fields stay null until onViewChanged binds them again for a new
        // view.
        contentView_ = null;
        participantList = null;
        participantFilter = null;
        addButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appThemeService = AppThemeService_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        conversationService = ConversationService_.getInstance_(getActivity());
        participantAdapter = ParticipantAdapter_.getInstance_(getActivity());
        userProfileService = UserProfileService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        loadingDialogService = LoadingDialogService_.getInstance_(getActivity());
        confirmDialogService = ConfirmDialogService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Use builder().build() instead of constructing the parent class, so the fragment gets the
     * view binding and bean setup above.
     */
    public static com.pelnonix.schoolinfocore.fragment.conversation.ViewParticipantsFragment_ .FragmentBuilder_ builder() {
        return new com.pelnonix.schoolinfocore.fragment.conversation.ViewParticipantsFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        participantList = ((RecyclerView) hasViews.internalFindViewById(R.id.viewParticipantListView));
        participantFilter = ((SearchView) hasViews.internalFindViewById(R.id.viewParticipantFilter));
        addButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.addParticipantButton));
        {
            // The button is looked up again as a plain View. The null check skips the click wiring
            // when the layout has no such id.
            View viewId = ((View) hasViews.internalFindViewById(R.id.addParticipantButton));
            if (viewId!= null) {
                viewId.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewParticipantsFragment_ .this.onAddParticipantClick();
                    }

                }
                );
            }
        }
        // Runs last, so the parent's after-views code can rely on all three view fields and the
        // click handler being set.
        afterViewsViewParticipantsFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<com.pelnonix.schoolinfocore.fragment.conversation.ViewParticipantsFragment_ .FragmentBuilder_, ViewParticipantsFragment>
    {


        @Override
        public ViewParticipantsFragment build() {
            ViewParticipantsFragment_ fragment_ = new ViewParticipantsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
