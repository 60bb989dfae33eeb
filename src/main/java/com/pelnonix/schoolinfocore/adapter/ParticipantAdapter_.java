/*
 * Subclass of the participant adapter that sets its context and makes loadParticipants,
 * showEmptyView, showListView and changeSelectionForFilteredItems run on the main thread. A call
 * already on the main thread runs at once. A call from another thread is posted with no delay, so
 * it returns before the work is done, and a read made right after, such as getSelectedUserIds, can
 * still see the old state.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;

public final class ParticipantAdapter_
    extends ParticipantAdapter
{

    private Context context_;

    private ParticipantAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ParticipantAdapter_ getInstance_(Context context) {
        return new ParticipantAdapter_(context);
    }

    private void init_() {
        // The superclass uses this context to build the LinearLayoutManager in init; the
        // constructor sets it before any init call can happen.
        context = context_;
    }

    /**
     * Swaps the context used by later init calls.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void loadParticipants(final List<ConversationParticipantModel> participants) {
        // Each override here compares the calling thread with the main looper's thread to choose
        // between a direct call and a posted one.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadParticipants(participants);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ParticipantAdapter_.super.loadParticipants(participants);
                }
            }, 0L);
        }
    }

    @Override
    protected void showEmptyView() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showEmptyView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ParticipantAdapter_.super.showEmptyView();
                }
            }, 0L);
        }
    }

    @Override
    protected void showListView() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showListView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ParticipantAdapter_.super.showListView();
                }
            }, 0L);
        }
    }

    @Override
    public void changeSelectionForFilteredItems(final boolean selected) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.changeSelectionForFilteredItems(selected);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ParticipantAdapter_.super.changeSelectionForFilteredItems(selected);
                }
            }, 0L);
        }
    }

}
