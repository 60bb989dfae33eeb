/*
 * Shows one level of a form tree as a filterable list whose adapter is rooted at parentForm.
 * Tapping a branch opens a child instance for that node, and tapping a leaf opens the form's web
 * address in a WebFragment, with the selected language's gTran parameter appended. The parent has
 * to be set before injection completes, because afterInjectFormsFragment hands it to the adapter
 * only then. Both resume and destroy record the forms content as seen for the current
 * organization.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.FormListItemAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class FormsFragment extends OfflineFragmentBase {
    @Bean
    protected FormListItemAdapter formsAdapter;
    @Bean
    protected PreferencesManager preferencesManager;
    //Data
    private FormDataNode parentForm;
    /**
     * When null or empty, onResume leaves the toolbar title as it is.
     */
    private String fragmentTitle = null;

    //Setters-Getters
    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    public FormDataNode getParentForm() {
        return parentForm;
    }

    public void setParentForm(FormDataNode parentForm) {
        this.parentForm = parentForm;
    }

    //Lifecycle Methods
    @AfterInject
    protected void afterInjectFormsFragment() {
        // A null parent, as at the top level, leaves the adapter's parent node untouched.
        if (parentForm != null) {
            formsAdapter.setParentNode(parentForm);
        }
    }

    @AfterViews
    protected void afterViewsFormsFragment() {
        final FormsFragment fragment = this;
        formsAdapter.setSiaCellClickListener((siaModelBase, cell) -> {
            FormDataNode tappedForm = (FormDataNode) siaModelBase;
            // Empty nodes do nothing when tapped.
            if (tappedForm.isEmpty()) {
                return;
            }

            if (tappedForm.isLeaf()) {
                openForm(tappedForm);
            } else {
                // setParentForm is called right after build and before the fragment is opened, so
                // the child's onCreate and after-inject hook already see the parent.
                FormsFragment childFragment = FormsFragment_.builder().build();
                childFragment.setParentForm(tappedForm);
                childFragment.setFragmentTitle(tappedForm.getName());
                fragment.mainActivity.openFragment(childFragment, true);
            }
        });

        // The filter is enabled only when the adapter calls back after initialising, and items are
        // loaded only after initAdapter.
        formsAdapter.initAdapter(recyclerView, () -> fragment.enableFilter(fragment.formsAdapter));
        formsAdapter.loadItems();
    }

    //Methods
    private void openForm(FormDataNode form) {
        // Without a network connection the service shows a toast and nothing is opened.
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }
        WebFragment fragment = buildFormViewerFragment(form, preferencesManager);
        mainActivity.openFragment(fragment, true);
    }

    public static WebFragment buildFormViewerFragment(FormDataNode form, PreferencesManager preferencesManager) {
        String formUrl = UrlUtils.getAbsoluteUrl(form.getFormUrl());
        String languageGTranCode = preferencesManager.getSelectedLanguageGTranCode();
        // Both checks require position > 0, so a '?' or "gTran=" at index 0 is not counted. For
        // example, with code "fr", ".../form" becomes ".../form?gTran=fr" and ".../form?id=1"
        // becomes ".../form?id=1&gTran=fr", while a URL that already contains "gTran=" is left
        // unchanged.
        boolean hasQueryString = formUrl != null && formUrl.indexOf('?') > 0;
        boolean hasGTranParam = formUrl != null && formUrl.indexOf("gTran=") > 0;
        if ((languageGTranCode != null) && !hasGTranParam) {
            formUrl = String.format("%s%s%s", formUrl, hasQueryString ? "&" : "?", "gTran=" + preferencesManager.getSelectedLanguageGTranCode());
        }
        WebFragment formFragment = WebFragment_.builder().disableOrientationDetection(true).build();
        formFragment.setUrl(formUrl);
        formFragment.setZoomable(false);
        formFragment.setTitle(form.getName());
        return formFragment;
    }

    //Lifecycle Methods

    @Override
    public void onResume() {
        super.onResume();

        if (!StringUtils.isNullOrEmpty(fragmentTitle)) {
            setToolBarTitle(fragmentTitle);
        }

        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.FORMS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null check guards the adapter before it is torn down.
        if (formsAdapter != null) {
            formsAdapter.onDestroy();
        }
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.FORMS);
    }
}
