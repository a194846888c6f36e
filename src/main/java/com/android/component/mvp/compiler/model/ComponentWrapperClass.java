/*
 * Collects the component entries for one declared type, each made of a resource id, an
 * initial-hidden flag and a type element. addConfig appends to all three lists together, so index
 * i refers to the same entry in each. The size of getContainers() bounds the index that getResId
 * and isInitHidden accept.
 */
package com.android.component.mvp.compiler.model;

import com.squareup.javapoet.ClassName;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;

public class ComponentWrapperClass {

    private List<Integer> resIds = new ArrayList<Integer>();
    private List<Boolean> hiddens = new ArrayList<Boolean>();
    private List<TypeElement> typeElements = new ArrayList<TypeElement>();

    private TypeMirror typeMirror;

    public ComponentWrapperClass(TypeMirror typeMirror) {
        this.typeMirror = typeMirror;
    }

    public void addConfig(int resId, boolean isInitHidden, TypeElement typeElement) {
        resIds.add(resId);
        hiddens.add(isInitHidden);
        typeElements.add(typeElement);
    }

    public String getTypeName() {
        String fullTypeName = typeMirror.toString();
        // Keeps the text after the last dot, so com.app.MainView gives MainView; with no dot,
        // lastIndexOf returns -1 and the whole string is kept.
        return fullTypeName.substring(fullTypeName.lastIndexOf(".") + 1);
    }

    /**
     * The package of the type's class, also for a nested class or the unnamed package.
     */
    public String getPackageName() {
        // Throws ClassCastException unless the mirror is a declared type such as a class or
        // interface.
        return ClassName.get((TypeElement) ((DeclaredType) typeMirror).asElement()).packageName();
    }

    public TypeMirror getType() {
        return typeMirror;
    }

    public List<TypeElement> getContainers() {
        // Returns the backing list itself, so changes made by a caller alter this object.
        return typeElements;
    }

    public int getResId(int i) {
        // Unboxes the stored Integer; i must be below getContainers().size().
        return resIds.get(i);
    }

    public boolean isInitHidden(int i) {
        return hiddens.get(i);
    }
}
