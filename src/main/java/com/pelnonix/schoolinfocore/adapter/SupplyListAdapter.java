package com.pelnonix.schoolinfocore.adapter;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.event.ShoppingCartClickedEvent;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.List;

import org.androidannotations.annotations.EBean;

import retrofit2.Response;

/**
 * The current organization's supply lists, loaded from the server. Each cell carries a shopping
 * cart button; tapping it posts ShoppingCartClickedEvent for that list, while tapping the rest of
 * the cell goes to the cell click listener.
 */
@EBean
public class SupplyListAdapter extends GenericAsyncAdapter<SupplyList> {

    @Override
    protected List<SupplyList> beginLoadInternal() {
        try {
            Response<List<SupplyList>> response = apiClient.instance().getSupplyLists(organizationManager.getCurrentOrgId()).execute();
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SiaViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof SiaCellViewHolder) {
            SiaCell cell = ((SiaCellViewHolder) holder).getSiaCell();
            // The cart takes the right image's place; a tint left there by a navigation arrow is
            // removed so the cart keeps its own colours.
            cell.getRightImageView().clearColorFilter();
            cell.setShoppingCartImage((model, siaCell) -> Bus.post(new ShoppingCartClickedEvent((SupplyList) model)));
        }
    }
}
