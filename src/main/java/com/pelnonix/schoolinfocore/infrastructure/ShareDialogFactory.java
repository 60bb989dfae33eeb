package com.pelnonix.schoolinfocore.infrastructure;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ShareDialogFactory {

    /**
     * Something the user can send to others: a news item, an event, an assignment or the app
     * itself.
     */
    public interface ICanBeShared {
        String getShareBody();

        /**
         * String resource for the share sheet's title.
         */
        int getShareDialogTitleId();

        String getShareSubject();

        /**
         * Added on its own line after the body; null or empty adds nothing.
         */
        String getShareLink();
    }

    @RootContext
    protected Context context;

    /**
     * Opens the system share sheet with the item as plain text. The subject is used by apps that
     * have one, such as mail.
     */
    public void showShareDialogFor(ICanBeShared item) {
        if (item == null) {
            return;
        }

        String body = item.getShareBody() == null ? "" : item.getShareBody();
        String link = item.getShareLink();
        if (!StringUtils.isNullOrWhiteSpace(link)) {
            body = StringUtils.isNullOrEmpty(body) ? link : body + "\n" + link;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (!StringUtils.isNullOrEmpty(item.getShareSubject())) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.getShareSubject());
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);

        Intent chooser = Intent.createChooser(shareIntent, context.getString(item.getShareDialogTitleId()));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_for_action, Toast.LENGTH_SHORT).show();
        }
    }
}
