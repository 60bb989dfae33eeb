/*
 * Generated subclass that wires MenuAdapter's dependencies: each getInstance_ call makes a new
 * adapter, and init_ fills menuProvider, copies the context into the inherited field and then runs
 * afterInject.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.util.MenuProvider_;

public final class MenuAdapter_ extends MenuAdapter {
  private Context context_;

  private MenuAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static MenuAdapter_ getInstance_(Context context) {
    return new MenuAdapter_(context);
  }

  private void init_() {
    menuProvider = MenuProvider_.getInstance_(context_);
    context = context_;
    afterInject();
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
