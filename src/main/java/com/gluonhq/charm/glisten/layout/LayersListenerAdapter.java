/*
 * Mirrors every change to a MobileLayoutPane's layers list onto that pane's children, and tells
 * each added or removed Layer which pane owns it; the pane registers it through forPane in its
 * constructor.
 */
package com.gluonhq.charm.glisten.layout;

import java.util.List;

import javafx.collections.ListChangeListener;

/**
 * Keeps the pane's children and each layer's owning pane in sync with the pane's layers.
 */
final class LayersListenerAdapter implements ListChangeListener {
    private final MobileLayoutPane pane;

    private LayersListenerAdapter(MobileLayoutPane pane) {
        this.pane = pane;
    }

    @Override
    public final void onChanged(ListChangeListener.Change change) {
        // One change can hold several ranges, and a replaced element is both added and removed, so
        // both branches are checked for each range.
        while (change.next()) {
            if (change.wasAdded()) {
                pane.getChildren().addAll(change.getAddedSubList());
                List<Layer> addedSubList = change.getAddedSubList();
                // initialize() runs before setMobileLayoutPane, so an override still sees the pane
                // the layer had before this add.
                for (Layer layer : addedSubList) {
                    layer.initialize();
                    layer.setMobileLayoutPane(pane);
                }
            }
            if (change.wasRemoved()) {
                pane.getChildren().removeAll(change.getRemoved());
                List<Layer> removed = change.getRemoved();
                // Each removed layer is disposed first, then unlinked by setting its pane to null.
                for (Layer layer : removed) {
                    layer.dispose();
                    layer.setMobileLayoutPane(null);
                }
            }
        }
    }

    public static ListChangeListener forPane(MobileLayoutPane pane) {
        return new LayersListenerAdapter(pane);
    }
    
}
