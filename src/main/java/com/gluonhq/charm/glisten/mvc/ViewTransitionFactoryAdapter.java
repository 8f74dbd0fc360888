package com.gluonhq.charm.glisten.mvc;

import java.util.function.Function;

/**
 * Function that hands its argument to View.applyShowTransitionFactory for the wrapped view;
 * arguments that are not Functions fail the cast.
 */
final class ViewTransitionFactoryAdapter implements java.util.function.Function {
    
    private final View view;
    
    private ViewTransitionFactoryAdapter(View view) {
      this.view = view;
   }
    
    @Override
    public final Object apply(Object function) {
        // Called by Optional.map in getShowTransition with the view's factory; the result is that
        // factory applied to the wrapped view.
        return View.applyShowTransitionFactory(this.view, (java.util.function.Function)function);
    }
    
    /**
     *
     * @param view view
     * @return Factory created Function
     */
    public static Function create(View view) {
      return new ViewTransitionFactoryAdapter(view);
   }
}
