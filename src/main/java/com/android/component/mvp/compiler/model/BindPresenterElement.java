/*
 * Holds one presenter binding: the host class element, the presenter type, and the name of the
 * host field that receives the presenter. BindPresenterClass reads the field name and type when it
 * writes assignments. The two ClassName constants name the runtime binder interface and the
 * presenter base type.
 */
package com.android.component.mvp.compiler.model;

import com.android.component.mvp.compiler.annotion.BindPresenters;
import com.squareup.javapoet.ClassName;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

public class BindPresenterElement {

    private TypeMirror mPresenterType;
    private String mPresenterName;
    private TypeElement mClassElement;
    /**
     * Referenced by name only, so the processor compiles without these runtime classes present.
     */
    public static final ClassName PRESENTER_BINDER = ClassName.get("com.android.component.mvp.mvp.presenter", "PresenterBinder");
    public static final ClassName MVP_PRESENTER = ClassName.get("com.android.component.mvp.mvp.presenter", "MvpPresenter");

    public BindPresenterElement(Element element, TypeMirror presenterType, String presenterName) {
        // Any element that is not a plain class is rejected with IllegalArgumentException before
        // any field is set.
        if (element.getKind() != ElementKind.CLASS) {
            throw new IllegalArgumentException(String.format("Only field can be annotated with @%s",
                    BindPresenters.class.getSimpleName()));
        }

        mPresenterName = presenterName;
        mPresenterType = presenterType;
        mClassElement = (TypeElement) element;
    }

    public String getFieldName() {
        return mPresenterName;
    }

    public TypeElement getTypeElement() {
        return mClassElement;
    }

    /**
     * This is the host class's type; getFieldType gives the presenter's.
     */
    public TypeMirror getClassType() {
        return mClassElement.asType();
    }

    public TypeMirror getFieldType() {
        return mPresenterType;
    }

}
