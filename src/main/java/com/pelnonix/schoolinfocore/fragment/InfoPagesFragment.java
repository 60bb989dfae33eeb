/*
 * Shows the info pages below one parent node and navigates on tap: a node with children opens
 * another instance of this list for that node, a leaf opens the single-page web view fragment, and
 * an empty node does nothing. The parent node and title are plain fields set through setters. The
 * parent is handed to the adapter after injection, and the title is applied to the toolbar on each
 * resume.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.InfoPageAdapter;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class InfoPagesFragment extends OfflineFragmentBase {

    @Bean
    protected InfoPageAdapter infoPageAdapter;
    private InfoPageDataNode parentInfoPage;
    private String fragmentTitle = null;

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    public InfoPageDataNode getParentInfoPage() {
        return parentInfoPage;
    }

    public void setParentInfoPage(InfoPageDataNode parentInfoPage) {
        this.parentInfoPage = parentInfoPage;
    }

    @AfterInject
    protected void afterInjectInfoPagesFragment() {
        // Runs during onCreate, so setParentInfoPage must be called before the fragment is
        // attached; a null parent leaves the adapter's parent untouched.
        if (parentInfoPage != null)
            infoPageAdapter.setParentNode(parentInfoPage);
    }

    @AfterViews
    protected void afterViewsInfoPagesFragment() {
        final InfoPagesFragment fragment = this;

        infoPageAdapter.setSiaCellClickListener(
                (ISiaCellModel model, SiaCell cell) -> {
                    final InfoPageDataNode infoPageDataNode =(InfoPageDataNode) model;

                    if (infoPageDataNode.isEmpty())
                        return;

                    if (!infoPageDataNode.isLeaf()) {
                        //Open a list of the child pages.
                        InfoPagesFragment infoPagesFragment = InfoPagesFragment_.builder().build();
                        // Both setters are called before openFragment, so the values are in place
                        // when the new fragment's onCreate and onResume read them.
                        infoPagesFragment.setParentInfoPage(infoPageDataNode);
                        infoPagesFragment.setFragmentTitle(infoPageDataNode.getName());

                        fragment.mainActivity.openFragment(infoPagesFragment, true);

                    } else {
                        //Single page, open web view
                        InfoPageFragment infoPageFragment =
                                InfoPageFragment_.builder().
                                        infoPageId(infoPageDataNode.getNodeId()).
                                        title(infoPageDataNode.getName()).
                                        build();
                        fragment.mainActivity.openFragment(infoPageFragment, true);
                    }
                });

        // Filtering is switched on from the callback handed to initAdapter, not directly in this
        // method.
        infoPageAdapter.initAdapter(recyclerView, () -> {
            fragment.enableFilter(fragment.infoPageAdapter);
        });

        infoPageAdapter.loadItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so that coming back from a child list restores this level's
        // title; a null or empty title leaves the toolbar as it is.
        if (!StringUtils.isNullOrEmpty(fragmentTitle))
            setToolBarTitle(fragmentTitle);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Guarded because the adapter field is only set once injection has run.
        if (infoPageAdapter != null)
            infoPageAdapter.onDestroy();
    }
}
