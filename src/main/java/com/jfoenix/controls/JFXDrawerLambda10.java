package com.jfoenix.controls;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class JFXDrawerLambda10 implements ChangeListener<Number> {

    private final JFXDrawer drawer;

    private JFXDrawerLambda10(JFXDrawer drawer) {
        this.drawer = drawer;
    }

    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        JFXDrawer._lambda$initListeners$7(drawer, observable, oldValue, newValue);
    }

    public static ChangeListener<Number> lambdaFactory$(JFXDrawer drawer) {
        return new JFXDrawerLambda10(drawer);
    }
}
