/*
 * Shows a student's badges in a ListView, one row per badge. getView inflates item_student_badge
 * only when ListView has no row to reuse, and keeps the row's views in a ViewHolder stored as the
 * row's tag. Each bind sets the badge name, the current theme's text color and the picture, which
 * SiaGlide loads from the badge's file resource URL. setBadges swaps the whole list.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.StudentBadge;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The badges on a student ID card, one row each with the badge's picture and name (layout
 * item_student_badge). Tapping a row is handled by the screen, which shows the badge large.
 */
@EBean
public class StudentBadgeAdapter extends BaseAdapter {

    @RootContext
    protected Context context;

    @Bean
    protected AppThemeService appThemeService;

    private List<StudentBadge> badges = new ArrayList<>();

    /**
     * Null clears the list. The caller notifies the adapter.
     */
    public void setBadges(List<StudentBadge> badges) {
        // The caller's list is kept as the same reference, not copied, so later changes to it show
        // up on the next notify.
        this.badges = badges == null ? new ArrayList<>() : badges;
    }

    @Override
    public int getCount() {
        return badges.size();
    }

    @Override
    public StudentBadge getItem(int position) {
        return badges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are used as ids, so an id follows the row's place in the list, not the badge.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_student_badge, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = convertView.findViewById(R.id.studentBadgeImage);
            viewHolder.name = convertView.findViewById(R.id.studentBadgeName);
            // Reused rows find their ViewHolder through this tag, so findViewById runs only once
            // per inflated row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StudentBadge badge = getItem(position);
        viewHolder.name.setText(badge.getName());
        // The color is read on every bind, so rebound rows pick up a theme change.
        viewHolder.name.setTextColor(appThemeService.getCurrentAppTheme().getTextColor());
        SiaGlide.load(context, viewHolder.image, UrlUtils.getFileResourceUrl(badge.getImageUrl()));

        return convertView;
    }

    private static class ViewHolder {
        private ImageView image;
        private TextView name;
    }
}
