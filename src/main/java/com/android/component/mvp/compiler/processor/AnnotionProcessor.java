/*
 * Generates Java sources at compile time from the component and MVP annotations. Each call to
 * process runs a fixed sequence: it first reads the round's @BindPresenters, @BindConfig,
 * @BindContainer and @BindComponent elements into the instance maps, each step clearing its map
 * first so only the current round counts. It then writes presenter binder files, container
 * wrappers, component wrappers and finally one ConfigClassFactoryImpl whose initClzMap registers
 * them all. Container wrappers must be generated before the factory, because the factory reads the
 * wrapper names they record in mContainerWrapperMap.
 */
package com.android.component.mvp.compiler.processor;

import com.android.component.mvp.compiler.annotion.BindComponent;
import com.android.component.mvp.compiler.annotion.BindConfig;
import com.android.component.mvp.compiler.annotion.BindContainer;
import com.android.component.mvp.compiler.annotion.BindPresenter;
import com.android.component.mvp.compiler.annotion.BindPresenters;
import com.android.component.mvp.compiler.annotion.Component;
import com.android.component.mvp.compiler.model.BindPresenterClass;
import com.android.component.mvp.compiler.model.BindPresenterElement;
import com.android.component.mvp.compiler.model.ComponentWrapperClass;
import com.google.auto.service.AutoService;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.CodeBlock.Builder;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.WildcardTypeName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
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
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.tools.Diagnostic.Kind;

/**
 * 注解处理器
 */
@AutoService(Processor.class)
public class AnnotionProcessor extends AbstractProcessor {

	/**
	 * Package of the generated ConfigClassFactoryImpl, and of the ConfigClassFactory and
	 * ComponentConfig types the generated code refers to.
	 */
	private static final String CONFIG_FACTORY_PACKAGE_NAME = "com.android.component.mvp.fragment.config";
	/**
	 * Package of the ContainerWrapper interface that container wrappers implement; the wrappers
	 * themselves are written into their container's own package.
	 */
	private static final String CONTAINER_WRAPPER_PACKAGE_NAME = "com.android.component.mvp.fragment.container";

	/**
	 * Set once in init, which runs before any process call; only the presenter binder step uses
	 * mFiler, while the other generators call processingEnv.getFiler().
	 */
	private Filer mFiler;
	private Elements mElementsUtils;
	private Messager mMessager;

	@Override
	public synchronized void init(ProcessingEnvironment processingEnvironment) {
		super.init(processingEnvironment);
		mFiler = processingEnvironment.getFiler();
		mElementsUtils = processingEnvironment.getElementUtils();
		mMessager = processingEnvironment.getMessager();
	}

	@Override
	public Set<String> getSupportedAnnotationTypes() {
		Set<String> types = new LinkedHashSet<>();
		// @BindPresenter is not listed on its own; its instances are reached through the value
		// array of @BindPresenters in processBindPresenter.
		types.add(BindPresenters.class.getCanonicalName());
		
		types.add(BindConfig.class.getCanonicalName());
		types.add(BindContainer.class.getCanonicalName());
		types.add(BindComponent.class.getCanonicalName());
		types.add(Component.class.getCanonicalName());
		
		return types;
	}

	@Override
	public SourceVersion getSupportedSourceVersion() {
		return SourceVersion.latestSupported();
	}

	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnvironment) {
		
		processBindPresenter(roundEnvironment);
		
		setupBindConfigMap(roundEnvironment);
		setupBindContainerMap(roundEnvironment);
		setupConfigComponentsMap(roundEnvironment);
		
		generatePresenterBinderJavaFiles();
		
		generateContainerWrapperClasses();
		generateComponentWrapperClasses();
		
		generateConfigClassFactoryImplJaveFiles();
		
		// Returning true claims these annotation types, so they are not offered to later
		// processors.
		return true;
	}
	
	
	private Map<TypeElement, TypeMirror> mBindConfigMap = new HashMap<TypeElement, TypeMirror>();
	/**
	 * Maps a container type to the ClassName of its generated wrapper;
	 * generateContainerWrapperClasses fills it and the factory generator reads it.
	 */
	private Map<TypeMirror, ClassName> mContainerWrapperMap = new HashMap<TypeMirror, ClassName>();
	private void setupBindConfigMap(RoundEnvironment roundEnvironment) {
		mBindConfigMap.clear();
		Set<? extends Element> elements = roundEnvironment.getElementsAnnotatedWith(BindConfig.class);
		for(Element element: elements) {
			BindConfig bindConfig = element.getAnnotation(BindConfig.class);
			try {
				// Reading a Class-valued annotation member during processing throws
				// MirroredTypeException, whose TypeMirror carries the named type; the map entry is
				// written only in that catch branch.
				bindConfig.config();
			} catch(MirroredTypeException e) {
				TypeMirror typeMirror = e.getTypeMirror();
				mBindConfigMap.put((TypeElement) element, typeMirror);
			} 
		}
	}
	
	private Map<TypeElement, TypeMirror> mBindContainerMap = new HashMap<TypeElement, TypeMirror>();
	private void setupBindContainerMap(RoundEnvironment roundEnvironment) {
		mBindContainerMap.clear();
		Set<? extends Element> elements = roundEnvironment.getElementsAnnotatedWith(BindContainer.class);
		for(Element element: elements) {
			BindContainer bindContainer = element.getAnnotation(BindContainer.class);
			try {
				// Same MirroredTypeException idiom as setupBindConfigMap, here for the container
				// member.
				bindContainer.container();
			} catch(MirroredTypeException e) {
				TypeMirror typeMirror = e.getTypeMirror();
				mBindContainerMap.put((TypeElement) element, typeMirror);
			} 
		}
	}
	
	/**
	 * Keyed by qualified class name so that all presenters declared on one class collect into a
	 * single BindPresenterClass.
	 */
	private Map<String, BindPresenterClass> mBindPresenterClasses = new HashMap<String, BindPresenterClass>();
	private void processBindPresenter(RoundEnvironment roundEnvironment) {
		mBindPresenterClasses.clear();
		Set<? extends Element> elements = roundEnvironment.getElementsAnnotatedWith(BindPresenters.class);
		for(Element element: elements) {
			// Only classes are processed, which also guarantees the TypeElement cast in
			// generateBindPresenterClass succeeds.
			if (element.getKind() != ElementKind.CLASS) 
				continue;
			
			BindPresenter[] presenters = element.getAnnotation(BindPresenters.class).value();
			for(BindPresenter presenter: presenters) {
				try {
					presenter.presenter();
				} catch(MirroredTypeException e) {
					// Each BindPresenter becomes one field entry holding the host element,
					// presenter type and name; two presenters on class A give one model for A with
					// two fields.
					BindPresenterElement field = new BindPresenterElement(element, e.getTypeMirror(), presenter.name());
					BindPresenterClass bindPresenterClass = generateBindPresenterClass(element);
					bindPresenterClass.addPBField(field);
				}
			}
		}
	}
	
	/**
	 * Get-or-create lookup by qualified name: the first presenter on a class creates and stores
	 * the model, later ones reuse it.
	 */
	private BindPresenterClass generateBindPresenterClass(Element element) {
		TypeElement classElement = (TypeElement)element;
		String fullClassName = classElement.getQualifiedName().toString();
		BindPresenterClass clazz = mBindPresenterClasses.get(fullClassName);
		if (clazz == null) {
			clazz = new BindPresenterClass(classElement, mElementsUtils);
			mBindPresenterClasses.put(fullClassName, clazz);
		}
		return clazz;
	}
	
	private Map<TypeElement, List<TypeMirror>> mConfigComponents = new HashMap<TypeElement, List<TypeMirror>>();
	/**
	 * One wrapper model per component type, collecting a config entry from every class that lists
	 * that component.
	 */
	private Map<TypeMirror, ComponentWrapperClass> mComponentWrapperMap = new HashMap<TypeMirror, ComponentWrapperClass>();
	private void setupConfigComponentsMap(RoundEnvironment roundEnvironment) {
		mConfigComponents.clear();
		mComponentWrapperMap.clear();
		Set<? extends Element> elements = roundEnvironment.getElementsAnnotatedWith(BindComponent.class);		
		for(Element element: elements) {
			if (element.getKind() != ElementKind.CLASS) 
				continue;
			
			BindComponent bindComponent = element.getAnnotation(BindComponent.class);
			Component[] components = bindComponent.value();
			List<TypeMirror> componentTypes = new ArrayList<TypeMirror>();
			for(Component component :components) {
				try {
					component.component();
				} catch(MirroredTypeException e) {
					componentTypes.add(e.getTypeMirror());
					
					// Get-or-create: if component X is listed by class A with res r1 and by class
					// B with res r2, the second pass finds A's wrapper and ends with two configs.
					ComponentWrapperClass componentWrapperClass = mComponentWrapperMap.get(e.getTypeMirror());
					if (componentWrapperClass == null) {
						componentWrapperClass = new ComponentWrapperClass(e.getTypeMirror());
					} 
					componentWrapperClass.addConfig(component.res(), component.initHidden(), (TypeElement) element);
					// For an existing wrapper this put stores the same object again; it only
					// matters for a newly created one.
					mComponentWrapperMap.put(e.getTypeMirror(), componentWrapperClass);
				}
			}
			// A class whose Component array is empty still gets an entry, with an empty list.
			mConfigComponents.put((TypeElement) element, componentTypes);
		}
	}
	
	private void generatePresenterBinderJavaFiles() {
		try{
			for(Entry<String, BindPresenterClass> item: mBindPresenterClasses.entrySet()) {
				String fullClassName = item.getKey();
				info("generate PresenterBinder java file %s",fullClassName);
				BindPresenterClass clazz = item.getValue();
				// A single try wraps the whole loop, so an exception on one class ends the loop
				// and later classes get no binder file in that call; only a stack trace is
				// printed.
				clazz.generatePBClass().writeTo(mFiler);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void generateContainerWrapperClasses() {
		mContainerWrapperMap.clear();
		// One ContainerWrapper implementation is generated per BindConfig-annotated class that an
		// activity binds.
		for(Entry<TypeElement, TypeMirror> entry: mBindConfigMap.entrySet()) {
			// The container class
			TypeElement containerType = entry.getKey();
			
			// Stays null when no @BindContainer names this class, which skips it below.
			BindContainer bindContainer = null;
			// Find the BindContainer annotation that names this container
			for(Entry<TypeElement, TypeMirror> containers: mBindContainerMap.entrySet()) {
				// Matches by text: the BindContainer's TypeMirror string is compared to the
				// qualified name, for example both reading com.app.MainContainer.
				if (containers.getValue().toString().equals(containerType.getQualifiedName().toString())) {
					bindContainer = containers.getKey().getAnnotation(BindContainer.class);
					break;
				}
			}
			// No activity binds this container, so nothing would use its wrapper.
			if (bindContainer == null)
				continue;
			
			
			// Generated instance() calls new with no arguments, so each container needs an
			// accessible no-argument constructor.
			CodeBlock instanceCodeBlock = CodeBlock.builder()			
												.addStatement("$T container = new $T()", containerType, containerType)
												.addStatement("return container")
												.build();
			MethodSpec instanceMethod = MethodSpec.methodBuilder("instance")
												.addAnnotation(Override.class)
												.addModifiers(Modifier.PUBLIC, Modifier.FINAL)
												.addCode(instanceCodeBlock)
												.returns(TypeName.get(containerType.asType()))
												.build();
			
			CodeBlock resourceCodeBlock = CodeBlock.builder()			
												.addStatement("return $L", bindContainer.res())
												.build();
			
			MethodSpec resourceMethod = MethodSpec.methodBuilder("resourceId")
												.addAnnotation(Override.class)
												.addModifiers(Modifier.PUBLIC, Modifier.FINAL)
												.addCode(resourceCodeBlock)
												.returns(TypeName.INT)
												.build(); 
			
			// The wrapper implements ContainerWrapper parameterized by the container, e.g.
			// ContainerWrapper<MainContainer> for MainContainerWrapper.
			ClassName containerWrapperType = ClassName.get(CONTAINER_WRAPPER_PACKAGE_NAME, "ContainerWrapper");
			ParameterizedTypeName typeName = ParameterizedTypeName.get(containerWrapperType, 
																TypeName.get(containerType.asType()));
			
			String containerWrapperName = containerType.getSimpleName().toString() + "Wrapper";
			TypeSpec typeSpec = TypeSpec.classBuilder(containerWrapperName)
					.addSuperinterface(typeName)
					.addModifiers(Modifier.FINAL, Modifier.PUBLIC)
					.addMethod(instanceMethod)
					.addMethod(resourceMethod)
					.build();
			
			// The container's package, also for a nested container, so the wrapper is generated
			// next to its container.
			String containerPackageName = mElementsUtils.getPackageOf(containerType).getQualifiedName().toString();
			// Keyed by the container's own TypeMirror; the factory looks it up with the TypeMirror
			// taken from a @BindContainer member.
			mContainerWrapperMap.put(containerType.asType(), ClassName.get(containerPackageName, containerWrapperName));
			JavaFile javaFile = 
                    JavaFile.builder(containerPackageName, typeSpec).build();
			try {
				// Write failures are printed to standard output and the loop continues; no
				// compiler diagnostic is raised.
				javaFile.writeTo(processingEnv.getFiler());
			}catch (Exception e) {
				System.out.println("generateContainerWrapperClasses error: " + e);
			}
		}
		
		
		
	}
	
	/**
	 * For each component type, emits a final class named after the component plus Wrapper, in the
	 * component's package, extending AbstractComponentWrapper of that component.
	 */
	private void generateComponentWrapperClasses() {
		
		ClassName componentConfigClass = ClassName.get(CONFIG_FACTORY_PACKAGE_NAME, "ComponentConfig");
		
		for(Entry<TypeMirror, ComponentWrapperClass> entry: mComponentWrapperMap.entrySet()) {
			ComponentWrapperClass componentWrapper = entry.getValue();
			Builder builder = CodeBlock.builder();
			List<TypeElement> typeElements = componentWrapper.getContainers();
			// Container, resource id and initHidden are each read at the same index i of the
			// wrapper model.
			for(int i = 0; i < typeElements.size(); i ++) {
				TypeElement type = typeElements.get(i);
				int resId  = componentWrapper.getResId(i);
				boolean isInitHidden = componentWrapper.isInitHidden(i);
				 
				// For container A with res 5 and initHidden true this emits
				// this.mConfigs.put(A.class, new ComponentConfig(5, true)); mConfigs is not
				// declared here, so it comes from the superclass.
				builder.addStatement("this.mConfigs.put($T.class, new $T($L, $L))", 
						               type, componentConfigClass, resId, isInitHidden);
			}
			MethodSpec constructorMethod = MethodSpec.constructorBuilder()
                    .addModifiers(Modifier.PUBLIC)
                    .addStatement("super()")
                    .addCode(builder.build())
                    .build();
			
			// createInstance calls new with no arguments, so each component needs an accessible
			// no-argument constructor.
			MethodSpec createInstanceMethod = MethodSpec.methodBuilder("createInstance")
				    .addModifiers(Modifier.PUBLIC, Modifier.FINAL)
				    .addAnnotation(Override.class)
                    .addStatement("return new $T()", componentWrapper.getType())
                    .returns(TypeName.get(componentWrapper.getType()))
                    .build();
			
			
			ClassName abstractWrapperType = ClassName.get("com.android.component.mvp.fragment", "AbstractComponentWrapper");
			ParameterizedTypeName typeName = ParameterizedTypeName.get(abstractWrapperType, 
																TypeName.get(componentWrapper.getType()));
			
			// This name and getPackageName must match the ClassName rebuilt in
			// generateConfigClassFactoryImplJaveFiles for mComponentWrappers.
			String componentWrapperName = componentWrapper.getTypeName() + "Wrapper";
			TypeSpec typeSpec = TypeSpec.classBuilder(componentWrapperName)
					.superclass(typeName)
					.addModifiers(Modifier.FINAL, Modifier.PUBLIC)
					.addMethod(constructorMethod)
					.addMethod(createInstanceMethod)
					.build();
			
			
			JavaFile javaFile = 
                    JavaFile.builder(componentWrapper.getPackageName(), typeSpec).build();
			try {
				javaFile.writeTo(processingEnv.getFiler());
			}catch (Exception e) {
				System.out.println("generateComponentWrapperClasses error: " + e);
			}
		}
	}
	
	/**
	 * Collects every registration from the maps into the body of one initClzMap method and writes
	 * it as ConfigClassFactoryImpl.
	 */
	private void generateConfigClassFactoryImplJaveFiles() {
		Builder codeBlock = CodeBlock.builder();
		// Registers each @BindContainer host class with the wrapper class of the container it
		// names.
		for(Entry<TypeElement, TypeMirror> entry: mBindContainerMap.entrySet()) {
			TypeElement type = entry.getKey();
			TypeMirror typeMirror = entry.getValue();
			// The value is the wrapper ClassName recorded by generateContainerWrapperClasses for
			// the BindContainer's container type; a container without BindConfig has none.
			ClassName containerWrapper = mContainerWrapperMap.get(typeMirror);
			if (containerWrapper == null) {
				// Printed as an ERROR through the Messager, which fails compilation; the entry is
				// skipped so the remaining statements are still built.
				error("%s binds container %s, which has no @BindConfig", type, typeMirror);
				continue;
			}
			codeBlock.addStatement("mActivityConfigs.put($T.class, $T.class)", type, containerWrapper);
		}
		for(Entry<TypeElement, TypeMirror> entry: mBindConfigMap.entrySet()) {
			TypeElement type = entry.getKey();
			TypeMirror typeMirror = entry.getValue();
			// Maps a @BindConfig container class to its config class literal.
			codeBlock.addStatement("mContainerConfigs.put($T.class, $T.class)", type, typeMirror);
		}
		

		for(Entry<TypeMirror, ComponentWrapperClass> entry: mComponentWrapperMap.entrySet()) {
			ComponentWrapperClass componentWrapper = entry.getValue();
			String componentWrapperName = componentWrapper.getTypeName() + "Wrapper";
			// Rebuilds the wrapper ClassName the same way generateComponentWrapperClasses named
			// it.
			ClassName type = ClassName.get(componentWrapper.getPackageName(), componentWrapperName);
			codeBlock.addStatement("mComponentWrappers.put($T.class, $T.class)", componentWrapper.getType(), type);
		}

		// Numbers the generated local lists so each has a distinct name inside the single
		// initClzMap body.
		int index = 1;
		for(Entry<TypeElement, List<TypeMirror>> entry: mConfigComponents.entrySet()) {
			List<TypeMirror> types = entry.getValue();
			ParameterizedTypeName iComponentClass = ParameterizedTypeName.get(ClassName.get(Class.class),
					WildcardTypeName.subtypeOf(ClassName.get("com.android.component.mvp.fragment", "IComponent")));
			ParameterizedTypeName listType = ParameterizedTypeName.get(ClassName.get(ArrayList.class),
																iComponentClass);

			// With two @BindComponent classes this emits list1 and list2, each filled with
			// add(X.class) per component and then put into mCompontents under its class.
			codeBlock.addStatement("$T list$L = new $T()", listType, index, ArrayList.class);
			for(TypeMirror item: types) {
				codeBlock.addStatement("list$L.add($T.class)", index, item);
			}
			codeBlock.addStatement("mCompontents.put($T.class, list$L)", entry.getKey(), index);
			index ++;
		}
		MethodSpec initClzMapMethod = MethodSpec.methodBuilder("initClzMap")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC, Modifier.FINAL)
                 .returns(TypeName.VOID)
                .addCode(codeBlock.build())
                .build();

		TypeName configClassFactoryTypeName = ClassName.get(CONFIG_FACTORY_PACKAGE_NAME, "ConfigClassFactory");
		// The class name and package are fixed, so every process call targets the same source
		// file.
		TypeSpec typeSpec = TypeSpec.classBuilder("ConfigClassFactoryImpl")
				.superclass(configClassFactoryTypeName)
				.addModifiers(Modifier.FINAL, Modifier.PUBLIC)
				.addMethod(initClzMapMethod)
				.build();

		JavaFile javaFile =
                JavaFile.builder(CONFIG_FACTORY_PACKAGE_NAME, typeSpec).build();
		try {
			javaFile.writeTo(processingEnv.getFiler());
		}catch (Exception e) {
			// Failure is printed to standard output only, so compilation goes on without the
			// factory.
			System.out.println("generateConfigClassFactoryImplJaveFiles error: " + e);
		}
	}
	
	/**
	 * msg goes through String.format, so a literal percent sign must be doubled; ERROR kind makes
	 * the compilation fail.
	 */
	private void error(String msg, Object... args) {
		mMessager.printMessage(Kind.ERROR, String.format(msg, args));
    }
	/**
	 * Reported as a NOTE, which does not affect the compilation result.
	 */
	private void info(String msg, Object... args) {
		mMessager.printMessage(Kind.NOTE, String.format(msg, args));
    }
}
