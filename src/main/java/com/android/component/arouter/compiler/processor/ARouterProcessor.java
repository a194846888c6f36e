/*
 * Annotation processor that, in each round, collects classes marked @ARouter keyed by their path.
 * For the first plain class marked @ARouterClass, it then writes one wrapper per route and one
 * factory that maps paths to wrappers. The arouterTypes map is the only state shared between the
 * methods, and it is cleared at the start of each round. process must therefore fill it through
 * processARouter before processARouterClass reads it. Each wrapper's instance(Bundle) builds a new
 * route object, gives it the bundle as arguments and returns it typed as the @ARouterClass base.
 * Both generators name wrappers through wrapperClassName, so factory entries point at exactly the
 * classes the wrapper step writes.
 */
package com.android.component.arouter.compiler.processor;

import com.android.component.arouter.compiler.annotion.ARouter;
import com.android.component.arouter.compiler.annotion.ARouterClass;
import com.google.auto.service.AutoService;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;
import javax.tools.Diagnostic;

@AutoService(Processor.class)
public class ARouterProcessor extends AbstractProcessor {

    /**
     * Maps a route path to its route class for the current round. Being a HashMap, it emits
     * wrappers and factory entries in no fixed order, and a repeated path keeps only the class
     * iterated last.
     */
    private Map<String, TypeElement> arouterTypes = new HashMap<>();

    private Filer mFiler;
    private Messager mMessager;
    /**
     * Used to look up a route class's package when naming its wrapper.
     */
    private Elements mElementsUtils;

    /**
     * The framework calls this once before any round, so the cached utilities are set before
     * process uses them.
     */
    @Override
    public synchronized void init(ProcessingEnvironment processingEnvironment) {
        super.init(processingEnvironment);
        mFiler = processingEnvironment.getFiler();
        mElementsUtils = processingEnvironment.getElementUtils();
        mMessager = processingEnvironment.getMessager();
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        // Holds canonical names because javac matches supported annotation types by fully
        // qualified name.
        Set<String> types = new LinkedHashSet<>();
        types.add(ARouter.class.getCanonicalName());
        types.add(ARouterClass.class.getCanonicalName());
        return types;
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Declares support for whatever the running compiler supports, so newer source levels are
        // accepted without a version warning.
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnvironment) {
        processARouter(roundEnvironment);
        processARouterClass(roundEnvironment);
        // Returning true claims both annotations, so later processors are not offered them.
        return true;
    }

    /**
     * Writes one wrapper per collected route, each implementing the wrapper interface typed by the
     * annotated base class. For a route class named Home this emits HomeARouterClassWrapper in
     * Home's package.
     */
    private void generateARouterClass(TypeElement element) {
        // Each route yields its own source file; a failed write is reported and the loop moves on
        // to the next route.
        for (String key : arouterTypes.keySet()) {
            TypeElement arouterType = arouterTypes.get(key);

            // Named by string, so the processor needs no Android classes on its own classpath;
            // only the generated source resolves it.
            ClassName bundleClass = ClassName.get("android.os", "Bundle");

            MethodSpec instanceMethod = MethodSpec.methodBuilder("instance")
                    .addModifiers(Modifier.PUBLIC, Modifier.FINAL)
                    .addAnnotation(Override.class)
                    .addStatement("$T fragment = new $T()", arouterType, arouterType)
                    .addStatement("fragment.setArguments($N)", "bundle")
                    .addStatement("return fragment")
                    .addParameter(bundleClass, "bundle")
                    .returns(TypeName.get(element.asType()))
                    .build();

            ClassName wrapperTypeName = ClassName.get("com.android.component.router.wrapper", "ARouterClassWrapper");

            // For base com.app.BaseFragment this becomes
            // ARouterClassWrapper<com.app.BaseFragment>.
            ParameterizedTypeName typeName = ParameterizedTypeName.get(wrapperTypeName, TypeName.get(element.asType()));

            ClassName wrapperClassName = wrapperClassName(arouterType);

            TypeSpec typeSpec = TypeSpec.classBuilder(wrapperClassName.simpleName())
                    .addSuperinterface(typeName)
                    .addModifiers(Modifier.FINAL, Modifier.PUBLIC)
                    .addMethod(instanceMethod)
                    .build();

            JavaFile javaFile = JavaFile.builder(wrapperClassName.packageName(), typeSpec).build();
            try {
                // Creating a file whose name was already written in this compilation makes the
                // Filer throw, which lands in the catch.
                javaFile.writeTo(processingEnv.getFiler());
            } catch (Exception e) {
                // An ERROR diagnostic makes the compilation fail, with the exception text in the
                // message.
                mMessager.printMessage(Diagnostic.Kind.ERROR, "generateComponentWrapperClasses error: " + e);
            }
        }
    }

    private void processARouter(RoundEnvironment roundEnvironment) {
        // Cleared so each round maps only the routes annotated in that round's elements.
        arouterTypes.clear();
        Set<? extends Element> elements = roundEnvironment.getElementsAnnotatedWith(ARouter.class);
        if (elements.size() > 0) {
            for (Element element : elements) {
                // ElementType.TYPE also allows interfaces, enums and annotation types; these are
                // skipped, so the cast below only ever sees classes.
                if (element.getKind() != ElementKind.CLASS) continue;
                // The path string is the map key, so two classes with equal paths collapse into
                // one entry.
                String key = element.getAnnotation(ARouter.class).path();
                arouterTypes.put(key, (TypeElement) element);
            }
        }
    }

    private void processARouterClass(RoundEnvironment roundEnvironment) {
        Set<? extends Element> elements = roundEnvironment.getElementsAnnotatedWith(ARouterClass.class);
        if (elements.size() > 0) {
            for (Element element : elements) {
                // Interfaces and other non-class kinds carrying @ARouterClass are passed over, so
                // the first plain class is the one used.
                if (element.getKind() != ElementKind.CLASS) continue;
                generateARouterClass((TypeElement) element);

                generateARouterClassFactory((TypeElement) element);
                // only the first annotated class gets the wrapper and factory classes
                break;
            }
        }
    }

    /**
     * The wrapper generated for a route class: RouteNameARouterClassWrapper in the route class's
     * package. The wrappers and the factory both name it through here.
     */
    private ClassName wrapperClassName(TypeElement arouterType) {
        // For com.app.ui.Home this gives com.app.ui.HomeARouterClassWrapper; a nested Outer.Home
        // also yields a top-level HomeARouterClassWrapper.
        return ClassName.get(mElementsUtils.getPackageOf(arouterType).getQualifiedName().toString(),
                arouterType.getSimpleName() + "ARouterClassWrapper");
    }

    /**
     * The factory maps every route path to its wrapper class.
     */
    private void generateARouterClassFactory(TypeElement element) {
        // It is generated as a protected final @Override, so the factory superclass must declare
        // initARouterClassMap with a matching signature, or the output will not compile.
        MethodSpec.Builder initARouterMethodBuilder = MethodSpec.methodBuilder("initARouterClassMap")
                .addModifiers(Modifier.PROTECTED, Modifier.FINAL).addAnnotation(Override.class);

        for (String key : arouterTypes.keySet()) {
            TypeElement arouterType = arouterTypes.get(key);
            // Path "/home" for com.app.Home emits routerUrls.put("/home",
            // com.app.HomeARouterClassWrapper.class); the emitted code expects a routerUrls member
            // reachable from the subclass.
            initARouterMethodBuilder.addStatement("routerUrls.put($S, $T.class)", key, wrapperClassName(arouterType));
        }

        ClassName factoryTypeName = ClassName.get("com.android.component.router.factory", "ARouterClassFactory");

        ParameterizedTypeName typeName = ParameterizedTypeName.get(factoryTypeName, TypeName.get(element.asType()));

        // Base class BaseFragment gives BaseFragmentClassFactory.
        String factoryName = element.getSimpleName() + "ClassFactory";

        TypeSpec typeSpec = TypeSpec.classBuilder(factoryName)
                .superclass(typeName).addModifiers(Modifier.FINAL, Modifier.PUBLIC)
                .addMethod(initARouterMethodBuilder.build())
                .build();

        // Unlike the wrappers, which sit in each route's package, the factory always goes into one
        // fixed package.
        JavaFile javaFile = JavaFile.builder("com.android.component.router.factory", typeSpec).build();
        try {
            javaFile.writeTo(processingEnv.getFiler());
        } catch (Exception e) {
            // Here a write failure goes only to standard output, so no diagnostic is raised and
            // the build goes on.
            System.out.println("generateComponentWrapperClasses error: " + e);
        }
    }
}
