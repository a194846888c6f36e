/*
 * Gathers the presenter bindings of one host class and turns them into a generated binder source.
 * Callers add entries with addPBField and then call generatePBClass. This emits
 * HostName$$PresenterBinder in the host's package, implementing PresenterBinder<Host>. Its
 * bindPresenter(host) creates each presenter in the order added, attaches the host as its view and
 * stores the presenter in the named host field.
 */
package com.android.component.mvp.compiler.model;

import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;

public class BindPresenterClass {
    /**
     * Each entry, in the order added, becomes one create-attach-assign group in the generated
     * method.
     */
    private List<BindPresenterElement> fields = new ArrayList<>();

    private TypeElement mClassElement;
    private Elements mElementUtils;

    public BindPresenterClass(TypeElement classElement, Elements elementUtils) {
        this.mClassElement = classElement;
        this.mElementUtils = elementUtils;
    }

    public void addPBField(BindPresenterElement field) {
        if (field != null) {
            fields.add(field);
        }
    }

    public JavaFile generatePBClass() {
        MethodSpec.Builder bindPresenterMethodBuilder = MethodSpec.methodBuilder("bindPresenter")
                .addModifiers(Modifier.PUBLIC)
                .addParameter(TypeName.get(mClassElement.asType()), "host", Modifier.FINAL)
                .addAnnotation(Override.class)
                .returns(TypeName.VOID);

        // A single MvpPresenter local is reused by every binding; with no bindings, the method
        // only declares it.
        bindPresenterMethodBuilder.addCode(CodeBlock.builder()
                .addStatement("$T presenter = null", BindPresenterElement.MVP_PRESENTER)
                .build());

        for (BindPresenterElement field : fields) {
            CodeBlock.Builder bindPresenterCodeBlock = CodeBlock.builder();
            bindPresenterCodeBlock.addStatement("presenter = new $T()", field.getFieldType());
            bindPresenterCodeBlock.addStatement("presenter.attachView(host)");
            // For field mPresenter of type com.app.MainPresenter this emits host.mPresenter =
            // (MainPresenter) presenter. The field must be reachable from the binder's package,
            // and the presenter needs an accessible no-arg constructor.
            bindPresenterCodeBlock.addStatement("host.$N = ($T) presenter", field.getFieldName(), field.getFieldType());

            bindPresenterMethodBuilder.addCode(bindPresenterCodeBlock.build());
        }

        // The name is the host's simple name plus $$PresenterBinder, for example
        // MainActivity$$PresenterBinder.
        TypeSpec binderClass = TypeSpec.classBuilder(mClassElement.getSimpleName() + "$$PresenterBinder")
                .addModifiers(Modifier.PUBLIC, Modifier.FINAL)
                .addSuperinterface(ParameterizedTypeName.get(BindPresenterElement.PRESENTER_BINDER, TypeName.get(mClassElement.asType())))
                .addMethod(bindPresenterMethodBuilder.build())
                .build();

        // Placing the binder in the host's package lets the generated code assign package-private
        // host fields.
        return JavaFile.builder(getPackageName(mClassElement), binderClass).build();
    }

    public String getPackageName(TypeElement type) {
        // Resolved through Elements, so a nested host still yields its enclosing package.
        return mElementUtils.getPackageOf(type).getQualifiedName().toString();
    }

    private static String getClassName(TypeElement type, String packageName) {
        int packageLen = packageName.length() + 1;
        return type.getQualifiedName().toString().substring(packageLen).replace('.', '$');
    }
}
